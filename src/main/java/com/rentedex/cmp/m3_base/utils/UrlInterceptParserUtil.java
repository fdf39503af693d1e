package com.rentedex.cmp.m3_base.utils;

import java.util.concurrent.ConcurrentHashMap;

/** Cache of the parsed web-page interception rules; a new login clears it. */
public class UrlInterceptParserUtil {
    public static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    public static void clear() {
        cache.clear();
    }
}
