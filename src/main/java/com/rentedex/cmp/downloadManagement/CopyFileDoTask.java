/*
 * A Runnable that, when run, passes the stored path, activity, OfficeService and WPSParams to
 * KinggridOpenFileUtils.openByKinggridIfZip. All four values are fixed at construction.
 */
package com.rentedex.cmp.downloadManagement;

import android.app.Activity;

import cn.wps.moffice.service.OfficeService;

/**
 * Opens a document's copy in WPS once it is made.
 */
public class CopyFileDoTask implements Runnable {
    private final String path;
    private final Activity activity;
    private final DownloadedFileInfoManager.WPSParams wpsParams;
    private final OfficeService officeService;

    public CopyFileDoTask(String path, Activity activity, DownloadedFileInfoManager.WPSParams wpsParams, OfficeService officeService) {
        this.path = path;
        this.activity = activity;
        this.wpsParams = wpsParams;
        this.officeService = officeService;
    }

    @Override
    public void run() {
        // A null path makes run do nothing.
        if (path != null) {
            KinggridOpenFileUtils.openByKinggridIfZip(path, activity, officeService, wpsParams);
        }
    }
}
