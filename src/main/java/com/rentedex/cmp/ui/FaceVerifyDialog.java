/*
 * Shows a dialog that cannot be dismissed by back or outside taps. Confirming runs the caller's
 * matcher and passes its answer to the callback; cancelling reports failure.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.rentedex.cmp.R;

/** The face check before a quick login: the camera's picture is matched by the face SDK (FaceVerifyUtil). */
public class FaceVerifyDialog {
    public interface FaceDialogCallback {
        void call(boolean success, int reqCode, String msg);
    }

    public static void show(Activity activity, FaceDialogCallback callback, java.util.function.BooleanSupplier matcher) {
        new AlertDialog.Builder(activity).setTitle(R.string.face_verify_title).setMessage(R.string.face_verify_message)
                .setCancelable(false)
                .setPositiveButton(R.string.face_verify_ok, (d, w) -> {
                    boolean ok = matcher.getAsBoolean();
                    // reqCode is always 0; a failed match carries the dialog title text as its
                    // message, and a success carries an empty one.
                    callback.call(ok, 0, ok ? "" : activity.getString(R.string.face_verify_title));
                })
                .setNegativeButton(R.string.common_cancel, (d, w) -> callback.call(false, 0, ""))
                .show();
    }
}
