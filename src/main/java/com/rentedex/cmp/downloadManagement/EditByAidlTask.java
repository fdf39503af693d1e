/*
 * A Runnable whose only action is one debug line through LogUtils.d. The line names the file path,
 * the activity's simple class name and the service's string form.
 */
package com.rentedex.cmp.downloadManagement;

import android.app.Activity;

import com.rentedex.cmp.common.utils.LogUtils;

import java.io.File;

import cn.wps.moffice.service.OfficeService;

/**
 * Runs after a document was handed to WPS through its service: notes which document WPS has open.
 */
public class EditByAidlTask implements Runnable {
    private final OfficeService officeService;
    private final File file;
    private final Activity activity;

    public EditByAidlTask(OfficeService officeService, File file, Activity activity) {
        this.officeService = officeService;
        this.file = file;
        this.activity = activity;
    }

    @Override
    public void run() {
        // file and activity must be non-null, or run throws NullPointerException.
        LogUtils.d("WPS opened " + file.getPath() + " for " + activity.getClass().getSimpleName() + " via " + officeService);
    }
}
