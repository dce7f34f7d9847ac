/*
 * Reply to a template lookup, holding the Template beside the inherited result fields.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ksyun.model.Template;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class TemplateResult extends BaseResult {

    @JsonProperty("Template")
    private Template template;
}
