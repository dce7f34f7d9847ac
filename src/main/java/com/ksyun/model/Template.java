/*
 * Template record mapped to capitalised JSON keys; templateId and type are primitives, so an
 * absent value stays 0 rather than null.
 */
package com.ksyun.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 短信模板
 */
@Data
public class Template {

    @JsonProperty("TemplateId")
    private int templateId;

    // 短信类型
    @JsonProperty("Type")
    private int type;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Content")
    private String content;

    @JsonProperty("Description")
    private String description;
}
