/*
 * Finds the installed package folders under files/m3apps/<serverId>/<appId>/<version> that hold a
 * custom folder. It then copies each custom tree over its version folder, overwriting files with
 * the same name and creating missing folders. getMereInfo gives an empty list when there is no
 * server or no such folder. automereHtml stops with an exception at the first failed copy, and
 * folders merged before that stay merged.
 */
package com.rentedex.cmp.manager.updateapp;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Customised H5 code: a package's "custom" folder holds files that replace the package's own after
 * each install. getMereInfo lists the installed packages that have one.
 */
public class AutomergeHtmlUtile {
    public static List<File> getMereInfo() {
        List<File> folders = new ArrayList<>();
        ServerInfo server = ServerInfoManager.getServerInfo();
        File root = server == null ? null : new File(BaseApplication.getInstance().getFilesDir(), "m3apps/" + server.getServerID());
        File[] apps = root == null ? null : root.listFiles();
        // A null from listFiles, for a missing root or a plain file, counts as empty, so stray
        // files at either level are skipped.
        for (File app : apps == null ? new File[0] : apps) {
            File[] versions = app.listFiles();
            for (File version : versions == null ? new File[0] : versions) {
                if (new File(version, "custom").isDirectory()) {
                    folders.add(version);
                }
            }
        }
        return folders;
    }

    public static void automereHtml(List<File> folders) throws Exception {
        for (File folder : folders) {
            merge(new File(folder, "custom"), folder);
        }
    }

    private static void merge(File from, File to) throws Exception {
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                // The folder is created before the recursion so copies inside it have a parent.
                target.mkdirs();
                merge(file, target);
            } else if (!FileUtils.copyFile(file.getPath(), target.getPath())) {
                // A copy that returns false stops the whole merge, including the folders still
                // left in the list.
                throw new Exception("merge failed: " + file);
            }
        }
    }
}
