/*
 * Calls skip at once when there is no user or no gesture password. Otherwise it asks for the
 * password in a dialog and reports onSuccess or onFailed.
 */
package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/** The gate before a stored login is used: the user's gesture password when one is set, else skipped. */
public class CheckAuthUtil {
    public static final int TOUCH_TYPE_GESTURE = 1;

    public interface CallBack {
        void skip();

        void onSuccess();

        void onFailed(int touchType);

        boolean needDismissWhenSuccess();
    }

    public static void check4login(Activity activity, CallBack callBack) {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // A user with isSetGesture on but an empty stored password is skipped too.
        if (user == null || !user.isSetGesture() || TextUtils.isEmpty(user.getGesturePassword())) {
            callBack.skip();
            return;
        }
        // Only the dialog moves to the UI thread; skip runs on the caller's thread.
        activity.runOnUiThread(() -> {
            EditText input = new EditText(activity);
            // Only digits can be typed, and they are masked.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setHint(R.string.gesture_verify_hint);
            // The dialog is not cancelable, so only its buttons end the check. Cancel reports
            // onFailed with TOUCH_TYPE_GESTURE, just like a wrong entry.
            new AlertDialog.Builder(activity).setTitle(R.string.gesture_verify_title).setView(input).setCancelable(false)
                    .setPositiveButton(R.string.common_sure, (d, w) -> {
                        // The stored password is kept encoded, so the input is encoded the same
                        // way before the comparison.
                        if (user.getGesturePassword().equals(AndroidDesUtil.encode(input.getText().toString()))) {
                            callBack.onSuccess();
                        } else {
                            callBack.onFailed(TOUCH_TYPE_GESTURE);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, (d, w) -> callBack.onFailed(TOUCH_TYPE_GESTURE))
                    .show();
        });
    }
}
