/*
 * Shows a plain AlertDialog with one confirm button and an optional cancel button; a null or
 * finishing activity gets nothing.
 */
package com.rentedex.cpm.lib_cardbag.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 确认对话框
 */
public class CardbagSureDialogUtil {

    /**
     * sure calls back with the message text; cancel only closes the dialog.
     */
    public static void showMsgDialogWithText(Activity activity, String msg, String sure, String cancel,
                                             boolean isCancelable, boolean isShowCancel, DialogCall call) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(isCancelable)
                .setPositiveButton(sure, (dialog, which) -> {
                    // The dialog closes before the callback runs, and the callback gets msg
                    // unchanged.
                    dialog.dismiss();
                    if (call != null) {
                        call.call(msg);
                    }
                });
        // With isShowCancel false the cancel text is not used, and only back can close the dialog,
        // and only when isCancelable is true.
        if (isShowCancel) {
            builder.setNegativeButton(cancel, (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    public interface DialogCall {
        void call(String text);
    }
}
