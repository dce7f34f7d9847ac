/*
 * Result of a batch send: the caller's ExtId echoed back plus one SmsResult per message; unlike
 * its sibling results it does not extend BaseResult.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class SendDiffSmsResult {

    /**
     * 调用侧添加的扩展信息，对应输入参数的 ExtId，方便用户对短信进行索引
     */
    @JsonProperty("ExtId")
    private String extId;

    /**
     * 短信列表
     */
    @JsonProperty("SmsList")
    private List<SmsResult> smsList;

}
