/*
 * Builds the app's download and attachment folders, turns names into usable file names, and copies
 * single files or whole folder trees.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 应用的文件目录：下载目录、附件目录
 */
public class FilePathUtils {

    private static File dir(Context context, String name) {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        // The result of mkdirs is ignored, because it is also false when the folder already
        // exists. The File is returned even if creating it failed.
        dir.mkdirs();
        return dir;
    }

    /**
     * 下载的图片、文件
     */
    public static File getDownload(Context context) {
        return dir(context, "download");
    }

    /**
     * 附件（视频、文件）
     */
    public static File getAttachment(Context context) {
        return dir(context, "attachment");
    }

    /**
     * 可作文件名的名字：路径分隔符等字符换成 "_"
     */
    public static String getFileName(String name) {
        // Replaces each of \ / : * ? " < > | with "_", so "a/b:c.txt" becomes "a_b_c.txt"; null
        // becomes "".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * 复制目录（含子目录）或单个文件
     */
    public static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            // listFiles returns null for an unreadable folder or on an I/O error, in which case
            // the loop copies nothing.
            File[] children = src.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                // Each child is copied under its own name, so the folder structure is kept.
                copyDirectory(children[i], new File(dst, children[i].getName()));
            }
        } else {
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            // REPLACE_EXISTING overwrites a file already at dst; java.nio.file.Files needs Android
            // API level 26 or later.
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
