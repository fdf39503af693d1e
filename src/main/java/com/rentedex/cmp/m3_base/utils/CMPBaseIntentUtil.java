/*
 * Builds intents for the app's image gallery screen, using a custom action limited to this app's
 * own package. Both methods pass a single image shown at index 0, always enable saving, and let
 * isSend control showOptions.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.utils.IntentUtil;

public class CMPBaseIntentUtil extends IntentUtil {

    public static Intent getTouchGalleryIntent(Context context, String fileurl, String fileUrl_network, Boolean isSend){
        Intent it = new Intent("com.rentedex.touchgallery");
        it.setPackage(context.getPackageName());
        it.putExtra("showIndex", 0);
        String[] filepath = new String[1];
        filepath[0] = "file://" + fileurl;
        it.putExtra("urls", filepath);
        String[] fileUrl_networks = new String[1];
        // netUrls is added only when a network address is given.
        if (fileUrl_network != null) {
            fileUrl_networks[0] = fileUrl_network;
            it.putExtra("netUrls", fileUrl_networks);
        }
        it.putExtra("showSave", true);
        it.putExtra("showOptions", isSend);
        return it;
    }

    public static Intent getRongTouchGalleryIntent(Context context, String file, Boolean isSend){
        Intent it = new Intent("com.rentedex.touchgallery");
        it.setPackage(context.getPackageName());
        it.putExtra("showIndex", 0);
        it.putExtra("urls", new String[]{file});
        if (file != null) {
            it.putExtra("netUrls", new String[]{file});
        }
        // The rong marker sets this intent apart from getTouchGalleryIntent. Here the same
        // unprefixed file string fills both the local and the network lists.
        it.putExtra("from", "rong");
        it.putExtra("showSave", true);
        it.putExtra("showOptions", isSend);
        return it;
    }

}
