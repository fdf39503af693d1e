/*
 * Holds one map of rules for the whole process, safe to use from several threads; clear() empties
 * it so no earlier server's rule stays.
 */
package com.rentedex.cmp.m3_base.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parsed URL intercept rules of the current server, dropped when the server or user changes.
 */
public class UrlInterceptParserUtil {
    private static final Map<String, String> rules = new ConcurrentHashMap<>();

    public static void clear() {
        rules.clear();
    }
}
