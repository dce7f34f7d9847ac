/*
 * Jackson maps the capitalised JSON keys to these fields, and Lombok @Data generates the
 * accessors. SmsType and SmsTotal are Integer, so a key missing from the JSON leaves them null
 * rather than 0.
 */
package com.ksyun.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SmsReport {

    @JsonProperty("SendTime")
    private String sendTime;

    @JsonProperty("ReceiveTime")
    private String receiveTime;

    @JsonProperty("Sid")
    private String sid;

    @JsonProperty("NationCode")
    private String nationCode;

    @JsonProperty("ExtId")
    private String extId;

    @JsonProperty("Status")
    private String status;

    @JsonProperty("ErrCode")
    private String errCode;

    @JsonProperty("ErrDesc")
    private String errDesc;

    @JsonProperty("NationEnCode")
    private String nationEnCode;

    @JsonProperty("SmsType")
    private Integer smsType;

    // 接收方号码
    @JsonProperty("Mobile")
    private String mobile;

    // 发送条数
    @JsonProperty("SmsTotal")
    private Integer smsTotal;
}
