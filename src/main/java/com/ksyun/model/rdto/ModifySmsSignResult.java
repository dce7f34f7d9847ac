/*
 * Response holder for modifying a signature; it echoes the Id, name, numeric type and description,
 * each read by Jackson from PascalCase keys.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class ModifySmsSignResult extends BaseResult {

    /**
     * 签名 Id
     */
    @JsonProperty("SignId")
    private String signId;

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
     * 签名描述
     */
    @JsonProperty("Description")
    private String description;


}
