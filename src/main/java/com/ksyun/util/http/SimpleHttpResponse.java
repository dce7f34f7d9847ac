/*
 * newHttpResponse copies the status and body text, then closes the OkHttp response; Error keeps
 * only the exception, leaving status 0 and body null.
 */
package com.ksyun.util.http;

import lombok.Getter;
import okhttp3.Response;

import java.io.IOException;

/**
 * 一次 http 调用的结果：状态码与响应体文本，或调用失败的异常
 */
@Getter
public class SimpleHttpResponse {

    private int status;
    private String body;
    private IOException exception;

    public static SimpleHttpResponse newHttpResponse(Response res) throws IOException {
        // Closing releases the connection even when reading the body throws.
        try (Response r = res) {
            SimpleHttpResponse response = new SimpleHttpResponse();
            response.status = r.code();
            response.body = r.body() == null ? null : r.body().string();
            return response;
        }
    }

    public static SimpleHttpResponse Error(IOException e) {
        SimpleHttpResponse response = new SimpleHttpResponse();
        response.exception = e;
        return response;
    }
}
