/*
 * Loads an image with the same session headers that OkHttpRequestUtil sends, by wrapping the
 * address in a GlideUrl.
 */
package com.rentedex.cmp.lib_http.utile;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.rentedex.cmp.lib_http.glide.GlideApp;

import java.util.Map;

/** Images of the server that need the login session (its cookie and token go with the request). */
public class GlideUtils {
    public static void loadWithSession(Context context, String url, ImageView view) {
        // The headers are copied from the session when this is called, so a later login does not
        // change a load that has already started.
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        for (Map.Entry<String, String> header : HeaderUtile.getDefHander().entrySet()) {
            headers.addHeader(header.getKey(), header.getValue());
        }
        GlideApp.with(context).load(new GlideUrl(url, headers.build())).into(view);
    }
}
