/*
 * Null-safe emptiness checks: null and zero-length strings count as empty, whitespace-only strings
 * do not.
 */
package com.ksyun.util.http;

public final class StringUtils {

    private StringUtils() {}

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
