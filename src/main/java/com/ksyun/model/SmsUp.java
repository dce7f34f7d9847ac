/*
 * One pulled reply as Jackson reads it from capitalised JSON keys; Lombok @Data supplies getters,
 * setters, equals and toString.
 */
package com.ksyun.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 短信回复上行
 */
@Data
public class SmsUp {

    // 回复方号码
    @JsonProperty("Mobile")
    private String mobile;

    @JsonProperty("Content")
    private String content;

    @JsonProperty("ExtId")
    private String extId;

    @JsonProperty("ReceiveTime")
    private String receiveTime;
}
