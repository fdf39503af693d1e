/*
 * A process-wide concurrent map, where putting an existing key overwrites its value.
 */
package com.rentedex.cmp.m3_base.utils;

import java.util.concurrent.ConcurrentHashMap;

/** Values kept for the life of the process. */
public class CMPCacheUtil {
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    public static void set(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so setting a null value throws
        // NullPointerException instead of clearing the key.
        cache.put(key, value);
    }


    public static void remove(String key) {
        cache.remove(key);
    }
}
