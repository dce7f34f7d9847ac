/*
 * Response holder for querying a signature: status text, name, numeric type and a reason string,
 * each read by Jackson from its PascalCase key.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class QuerySmsSignResult extends BaseResult {

    /**
     * 签名状态
     */
    @JsonProperty("Status")
    private String status;

    /**
     * 签名名称
     */
    @JsonProperty("SignName")
    private String signName;

    /**
     * 签名类型
     */
    @JsonProperty("SignType")
    private Integer signType;

    /**
     * 原因
     */
    @JsonProperty("Reason")
    private String reason;


}
