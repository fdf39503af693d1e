// Stand-in for the IM kit (RongCloud IMKit): the icon of a file by its name's extension.
package io.rong.imkit.utils;

import android.content.Context;

import io.rong.imkit.R;

/**
 * Checks only word, excel, pdf and picture extensions, ignoring case; any other name, or a null
 * one, gets the generic icon.
 */
public class FileTypeUtils {
    public static int fileTypeImageId(Context context, String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".wps")) {
            return R.drawable.rc_file_icon_word;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx") || name.endsWith(".et")) {
            return R.drawable.rc_file_icon_excel;
        } else if (name.endsWith(".pdf")) {
            return R.drawable.rc_file_icon_pdf;
        } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")) {
            return R.drawable.rc_file_icon_picture;
        }
        return R.drawable.rc_file_icon_else;
    }
}
