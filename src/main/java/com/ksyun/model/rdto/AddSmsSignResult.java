package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson fills signId from the SignId key through the annotated field.
 */
public class AddSmsSignResult extends BaseResult {

    /**
     * 签名 Id
     */
    @JsonProperty("SignId")
    private String signId;
}
