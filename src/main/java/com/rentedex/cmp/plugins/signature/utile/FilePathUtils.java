package com.rentedex.cmp.plugins.signature.utile;

/**
 * Path helpers of the signature plugin.
 */
public class FilePathUtils {

    /** The extension after the last dot of the file name, without the dot; "" when there is none. */
    public static String getFileSuffix(String path) {
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
