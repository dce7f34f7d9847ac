/*
 * Response holder for adding a signature; Jackson fills signId from the SignId key.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class AddSmsSignResult extends BaseResult {

    /**
     * 签名 Id
     */
    @JsonProperty("SignId")
    private String signId;
}
