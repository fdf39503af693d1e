/*
 * Asks the user to accept the privacy terms in a modal dialog and reports the choice through a
 * listener. isShowCustomPrivacyByCloud first decides from manifest meta-data whether the gate
 * applies at all. showPrivacyProtectionCheck then shows the dialog, and the caller acts on
 * buttonOnClick.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.utiles.MainifestUtile;

/** The privacy gate shown before the app starts its services. */
public class PrivacyProtectionCheckUtil {
    public interface DilagOnClickButton {
        /** The user asks for the policy's text. */
        void protocolDetail();

        /**
         * Called once with the final choice, after the dialog has been dismissed: true for agree,
         * false for disagree.
         */
        void buttonOnClick(boolean agree);
    }

    /** A customised (cloud) build may turn the gate off with manifest meta-data show_privacy = "false". */
    public static boolean isShowCustomPrivacyByCloud(Context context) {
        // equals is called on the constant, so a null from getMetaValue or any text other than
        // exactly "false" makes this return true and keeps the gate on.
        return !"false".equals(MainifestUtile.getMetaValue(context, "show_privacy"));
    }

    public static void showPrivacyProtectionCheck(Activity activity, DilagOnClickButton listener) {
        // cancelable(false) and autoDismiss(false) keep the dialog up until agree or disagree is
        // pressed: back presses and outside taps do not close it, and the detail button leaves it
        // open.
        new MaterialDialog.Builder(activity)
                .title(R.string.common_privacy_title)
                .content(R.string.common_privacy_content)
                .positiveText(R.string.common_privacy_agree)
                .negativeText(R.string.common_privacy_disagree)
                .neutralText(R.string.common_privacy_detail)
                .cancelable(false)
                .autoDismiss(false)
                .onPositive((dialog, which) -> {
                    // Dismissed by hand because autoDismiss is off, and the listener is called
                    // only after the dialog is gone.
                    dialog.dismiss();
                    listener.buttonOnClick(true);
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    listener.buttonOnClick(false);
                })
                .onNeutral((dialog, which) -> listener.protocolDetail())
                .show();
    }
}
