package com.rentedex.cmp.common.utils;

import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider (authority LogUtils.APPLICATION_ID + ".FileProvider", paths in
 * res/xml/file_provider_paths.xml); getUriForFile(Context, String, File) is FileProvider's.
 */
public class ContentUriProvider extends FileProvider {
}
