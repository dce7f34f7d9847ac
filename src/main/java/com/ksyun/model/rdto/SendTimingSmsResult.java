/*
 * Response of a scheduled send, carrying the message Sid and an AssistantId string alongside the
 * inherited BaseResult fields.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SendTimingSmsResult extends BaseResult {

    /**
     * 短信系统生成的 Id
     */
    @JsonProperty("Sid")
    private String sid;

    @JsonProperty("AssistantId")
    private String assistantId;


}
