/*
 * Wraps an OrderedMaterialDialog that the constructor builds once from the message, a single
 * positive button and an optional title. The setters pass straight through to that dialog, and
 * show gives it a priority that sets its turn among the ordered dialogs.
 */
package com.rentedex.cmp.manager.updateapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;

/**
 * A one-button message about the app packages (an update under way, a failed update), shown in
 * its turn among the screen's dialogs.
 */
public class ZIPUpdateDialog {
    private final OrderedMaterialDialog dialog;

    public ZIPUpdateDialog(Activity activity, String message, String title, String button) {
        OrderedMaterialDialog.Builder builder = new OrderedMaterialDialog.Builder(activity);
        // With an empty or null title, no title is set.
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        dialog = (OrderedMaterialDialog) builder.content(message).positiveText(button).build();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show(int priority) {
        dialog.show(priority, false);
    }
}
