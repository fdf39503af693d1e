/*
 * Clears FileProvider's static sCache map through reflection. The next lookup then rebuilds the
 * provider's roots from the current test's data folders instead of reusing a previous test's
 * paths.
 */
package com.rentedex.cmp.common.utils;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** FileProvider caches its roots, and each test has another data folder. */
public class FileProviderRoots {

    public static void clear() throws Exception {
        // The field is private to the support library's FileProvider, so it is looked up by name
        // and opened with setAccessible.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
