/*
 * Parent of the result classes here, which add their payload fields; Lombok @Data generates the
 * accessors.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 每个响应都带的请求 Id、返回码（成功为 OK）与说明
 */
@Data
public class BaseResult {

    @JsonProperty("RequestId")
    private String requestId;

    @JsonProperty("Code")
    private String code;

    @JsonProperty("Message")
    private String message;
}
