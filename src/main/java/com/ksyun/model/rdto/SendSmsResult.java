/*
 * Response of a single send; Jackson maps Sid and ExtId onto these fields, added to whatever
 * BaseResult supplies.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SendSmsResult extends BaseResult{

    /**
     * 短信系统生成的 Id
     */
    @JsonProperty("Sid")
    private String sid;

    /**
     * 调用侧添加的扩展信息，对应输入参数的 ExtId，方便用户对短信进行索引
     */
    @JsonProperty("ExtId")
    private String extId;

}
