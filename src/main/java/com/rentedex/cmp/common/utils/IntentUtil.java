package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/** Intent builders; the app's intent utilities extend it. */
public class IntentUtil {

    /** Plays a local video file in a player app, through the app's FileProvider. */
    public static Intent getVideoFileIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProviderUtil.setIntentDataAndType(context, intent, "video/*", new File(path), false);
        return intent;
    }
}
