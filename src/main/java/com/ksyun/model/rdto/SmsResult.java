/*
 * Per-message outcome inside a multi-message send reply; its code and message describe this entry
 * alone, apart from the reply's own.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * SendDiffSmsResult 中一条短信的发送结果
 */
@Data
public class SmsResult {

    @JsonProperty("Mobile")
    private String mobile;

    /**
     * 短信系统生成的 Id
     */
    @JsonProperty("Sid")
    private String sid;

    @JsonProperty("Code")
    private String code;

    @JsonProperty("Message")
    private String message;
}
