/*
 * Jackson binds the capitalised JSON keys onto these fields, and Lombok @Data supplies the
 * getters, setters, equals, hashCode and toString. Every field is a String, so numeric values such
 * as SmsType arrive as text.
 */
package com.ksyun.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SmsDetail {

    @JsonProperty("Sid")
    private String sid;

    @JsonProperty("NationCode")
    private String nationCode;

    @JsonProperty("ErrCode")
    private String errCode;

    @JsonProperty("Status")
    private String status;

    @JsonProperty("NationEnCode")
    private String nationEnCode;

    @JsonProperty("SendTime")
    private String sendTime;

    @JsonProperty("Mobile")
    private String mobile;

    @JsonProperty("ReceiveTime")
    private String receiveTime;

    @JsonProperty("ExtId")
    private String extId;

    /**
     * This is a String here, while SmsReport declares the same key as Integer.
     */
    @JsonProperty("SmsType")
    private String smsType;

    // 发送条数
    @JsonProperty("SmsTotal")
    private String smsTotal;

}
