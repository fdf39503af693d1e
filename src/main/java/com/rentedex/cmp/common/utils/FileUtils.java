/*
 * Two blocking file helpers that report failure with false instead of throwing. writeInfoTosd
 * replaces a file under the app's external files folder. copyFile copies one path to another after
 * creating the target's folders. Both close their streams through try-with-resources, also on
 * error.
 */
package com.rentedex.cmp.common.utils;

import com.rentedex.cmp.common.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File helpers. */
public class FileUtils {
    /** Writes a text file into the app's external files folder (a diagnostic record); false on failure. */
    public static boolean writeInfoTosd(String fileName, String content) {
        File dir = BaseApplication.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        if (dir == null) {
            return false;
        }
        // Opened without append, so an earlier file of the same name is replaced.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String source, String target) {
        File to = new File(target);
        if (to.getParentFile() != null) {
            // The mkdirs result is not checked. A folder that still does not exist makes opening
            // the output throw, which returns false.
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
