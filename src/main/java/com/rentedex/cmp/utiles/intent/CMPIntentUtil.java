/*
 * Builds a file URL inside the app's folder and adds the non-empty arguments as query parameters.
 * It then starts WebViewActivity with that URL in the "url" extra.
 */
package com.rentedex.cmp.utiles.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.WebViewActivity;

import java.io.File;

/**
 * Opens a server app (an installed H5 package) in the web page screen: its page
 * (layout/&lt;page&gt;.html, else index.html) with params, from and action as the query.
 */
public class CMPIntentUtil {
    public static void startAppWebview(Context context, String appId, String params, String from) {
        // Opens index.html with no action.
        startAppWebview(context, appId, params, from, null, null);
    }

    public static void startAppWebview(Context context, String appId, String params, String from, String page, String action) {
        // Without a folder for the appId the path is resolved from the root, for example
        // /index.html.
        File folder = CMPCheckUpdate.appFolder(appId);
        // A page of "detail" gives layout/detail.html; a null or empty page gives index.html.
        String path = TextUtils.isEmpty(page) ? "index.html" : "layout/" + page + ".html";
        Uri.Builder url = Uri.fromFile(new File(folder == null ? new File("/") : folder, path)).buildUpon();
        // Empty values are left out, and appendQueryParameter encodes each value.
        if (!TextUtils.isEmpty(params)) {
            url.appendQueryParameter("params", params);
        }
        if (!TextUtils.isEmpty(from)) {
            url.appendQueryParameter("from", from);
        }
        if (!TextUtils.isEmpty(action)) {
            url.appendQueryParameter("action", action);
        }
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", url.build().toString());
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
