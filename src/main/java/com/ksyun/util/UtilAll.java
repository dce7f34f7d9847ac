/*
 * Static helpers for the client: a map built from alternating keys and values, JSON writing with
 * unchecked errors, a strict date check, and request signing. sign merges caller parameters with
 * the common ones in key order, escapes and joins them, and adds an HMAC-SHA256 Signature over
 * that string.
 */
package com.ksyun.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.escape.Escaper;
import com.google.common.hash.Hashing;
import com.google.common.net.PercentEscaper;
import com.ksyun.constant.Consts;
import com.ksyun.util.http.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class UtilAll {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    // UTF-8 百分号编码，只保留 A-Z a-z 0-9 - _ . ~，空格为 %20
    private static final Escaper ESCAPER = new PercentEscaper("-_.~", false);

    private UtilAll() {}

    public static boolean isNullOrEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    /**
     * key, value, key, value… 组成新的可变 Map（值为 null 的一对由 sign 略去）
     */
    public static Map<String, String> buildMap(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // The test i + 1 < length drops an unpaired last key, so (a, 1, b) gives {a=1}; a repeated
        // key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static String toJson(Object o) {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("toJson failed", e);
        }
    }

    /**
     * 是否为 Consts.DatePattern 格式的真实日期
     */
    public static boolean isValidDateStr(String s) {
        // The length test rejects null and any string longer or shorter than the pattern, such as
        // unpadded fields that parsing alone might accept.
        if (s == null || s.length() != Consts.DatePattern.length()) {
            return false;
        }
        try {
            DateTimeFormat.forPattern(Consts.DatePattern).parseLocalDate(s);
            return true;
        } catch (IllegalArgumentException e) {
            // A day that does not exist, such as the 30th of February, makes Joda throw, so the
            // result is false.
            return false;
        }
    }

    /**
     * 在非空参数上加公共参数，按 key 排序、百分号编码后以 sk 做 HMAC-SHA256，结果放入 Signature
     */
    public static Map<String, String> sign(String ak, String sk, String region, String action,
                                           Map<String, String> params) {
        // A TreeMap keeps keys in case-sensitive natural order, which fixes the order of the
        // string that is signed.
        Map<String, String> signed = new TreeMap<>();
        params.forEach((k, v) -> {
            if (v != null) {
                signed.put(k, v);
            }
        });
        // Common parameters go in after the caller's, so any same-named caller entry is
        // overwritten.
        signed.put("Action", action);
        signed.put("Version", Consts.Version);
        signed.put("Accesskey", ak);
        signed.put("Service", Consts.smsServiceAction.contains(action) ? Consts.SMC_SERVICE : Consts.KSMC_SERVICE);
        signed.put("Region", region);
        signed.put("Timestamp", DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        signed.put("SignatureMethod", "HMAC-SHA256");
        signed.put("SignatureVersion", "1.0");
        // Signature is not in the map yet, so it is not signed itself; each side is UTF-8
        // percent-encoded, e.g. a space becomes %20.
        String toSign = signed.entrySet().stream()
                .map(e -> ESCAPER.escape(e.getKey()) + "=" + ESCAPER.escape(e.getValue()))
                .collect(Collectors.joining("&"));
        // The returned map then holds every signed parameter plus the lowercase hex digest.
        signed.put("Signature", Hashing.hmacSha256(sk.getBytes(StandardCharsets.UTF_8))
                .hashString(toSign, StandardCharsets.UTF_8).toString());
        return signed;
    }

}
