/*
 * Compares the SHA-1 fingerprints of the installed package's signing certificates with a string
 * resource. When none matches, it shows a one-button warning with no callback. check may be called
 * from any thread, because only the dialog step is posted with runOnUiThread.
 */
package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.security.MessageDigest;
import java.util.Collections;

/** The APK signature check: a signing certificate other than the app's (R.string.app_sign_sha1) is warned about. */
public class SignCheckUtile {
    public static void check(Activity activity) {
        // One matching certificate is enough, and then nothing is shown.
        if (signedAsExpected(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            CMPDialogEntity entity = new CMPDialogEntity();
            entity.setTitle(activity.getString(R.string.secure_warning));
            entity.setMessage(activity.getString(R.string.secure_warning_sign_content));
            entity.setButtonTitles(Collections.singletonList(activity.getString(R.string.common_sure)));
            CMPDialogUtile.showAlertView(activity, entity, null);
        });
    }

    static boolean signedAsExpected(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            String expected = activity.getString(R.string.app_sign_sha1);
            // A null signatures array iterates as empty, so the method returns false and the
            // warning shows.
            for (Signature signature : info.signatures == null ? new Signature[0] : info.signatures) {
                StringBuilder sha1 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA1").digest(signature.toByteArray())) {
                    // Each byte becomes two upper-case hex digits, joined by colons: the bytes
                    // 0x0A, 0xFF, 0x03 give "0A:FF:03". The resource must use exactly this form to
                    // match.
                    sha1.append(sha1.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                if (expected.equals(sha1.toString())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // This is reached both when no certificate matched and when any step threw, for example a
        // missing SHA1 digest. Either way the warning shows.
        return false;
    }
}
