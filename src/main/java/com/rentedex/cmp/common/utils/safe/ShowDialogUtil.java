/*
 * Builds a one-button alert with the common tip title and the caller's message, and shows it with
 * no callback. Unlike SignCheckUtile.check, it does not switch threads, so it runs on the caller's
 * thread.
 */
package com.rentedex.cmp.common.utils.safe;

import android.app.Activity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.util.Collections;

/** The "device not bound" notice. */
public class ShowDialogUtil {
    public static void showBindingDialog(Activity activity, String message) {
        CMPDialogEntity entity = new CMPDialogEntity();
        entity.setTitle(activity.getString(R.string.common_tip));
        entity.setMessage(message);
        entity.setButtonTitles(Collections.singletonList(activity.getString(R.string.common_sure)));
        CMPDialogUtile.showAlertView(activity, entity, null);
    }
}
