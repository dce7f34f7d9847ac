/*
 * postForm sends the parameters as a form body, and both get variants append them to the query
 * string; all three hand the reply to read, which maps its body to the requested type or throws
 * IllegalStateException.
 */
package com.ksyun.util.http;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import okhttp3.HttpUrl;

import java.util.Map;

/**
 * 经 HttpClientUtil 发出请求，把 JSON 响应体映射为结果类型（无论 http 状态码，错误响应也带 Code 与 Message）
 */
public final class HttpUtils {

    /**
     * Unknown fields are ignored, so extra fields in a reply do not fail the mapping.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private HttpUtils() {}

    public static <T> T postForm(String url, Map<String, String> params, Class<T> type) {
        return read(url, HttpClientUtil.post(url, null, params), MAPPER.constructType(type));
    }

    public static <T> T get(String url, Map<String, String> params, Class<T> type) {
        return read(url, HttpClientUtil.get(withQuery(url, params)), MAPPER.constructType(type));
    }

    public static <T> T get(String url, Map<String, String> params, TypeReference<T> type) {
        return read(url, HttpClientUtil.get(withQuery(url, params)), MAPPER.constructType(type));
    }

    private static String withQuery(String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // addQueryParameter encodes each name and value, so callers pass them unencoded.
        params.forEach(builder::addQueryParameter);
        return builder.build().toString();
    }

    private static <T> T read(String url, SimpleHttpResponse response, JavaType type) {
        // Set only on a transport failure, when there is no status or body to read.
        if (response.getException() != null) {
            throw new IllegalStateException("no reply from " + url, response.getException());
        }
        try {
            // A null body makes Jackson throw IllegalArgumentException, which is caught below
            // together with parse errors.
            return MAPPER.readValue(response.getBody(), type);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new IllegalStateException("reply from " + url + " (HTTP " + response.getStatus() + ") is not JSON", e);
        }
    }
}
