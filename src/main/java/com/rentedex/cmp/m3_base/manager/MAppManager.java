/*
 * Checks the app packages through CMPCheckUpdate and maps an app id to the file URI of its folder.
 */
package com.rentedex.cmp.m3_base.manager;

import android.net.Uri;

import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The app packages (the web apps) installed for the current server by CMPCheckUpdate.
 */
public class MAppManager {
    /** The package update's progress as the update dialog shows it. */
    public static String updateProcess = "";

    /** Packages are installed for the server, each in its folder. */
    public static boolean checkAppDownloadComplete() {
        // Each entry is cast to a Map and read for "appId"; any other element type throws
        // ClassCastException.
        List<Object> apps = CMPCheckUpdate.installedApps();
        for (Object app : apps) {
            // String.valueOf turns a missing appId into the text "null", which is then looked up
            // as a folder name.
            File folder = CMPCheckUpdate.appFolder(String.valueOf(((Map<?, ?>) app).get("appId")));
            if (folder == null || !folder.isDirectory()) {
                return false;
            }
        }
        // An empty list gives false, so having no apps installed never counts as complete.
        return !apps.isEmpty();
    }

    /** The address of the installed version of an app's package (owner: its bundle, e.g. "m3"), "" if none. */
    public static String getLatestVersion(String appId, String owner) {
        File folder = CMPCheckUpdate.appFolder(appId);
        // owner is not read. The result is the folder as a file URI, or "" when CMPCheckUpdate
        // gives no folder.
        return folder == null ? "" : Uri.fromFile(folder).toString();
    }
}
