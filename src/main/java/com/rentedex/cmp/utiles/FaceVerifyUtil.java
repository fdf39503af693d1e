/*
 * Shows the face dialog on the UI thread, so it may be called from any thread, and gives it
 * FaceMatcher::matchCurrentUser as the check it runs on the captured face.
 */
package com.rentedex.cmp.utiles;

import android.app.Activity;

import com.rentedex.cmp.ui.FaceVerifyDialog;

import cn.trustdo.face.FaceMatcher;

/** Face-ID login: the dialog asks for the face, the face SDK (FaceMatcher) says whether it matches. */
public class FaceVerifyUtil {
    public static void openFaceIdVerify(Activity activity, FaceVerifyDialog.FaceDialogCallback callback) {
        activity.runOnUiThread(() -> FaceVerifyDialog.show(activity, callback, FaceMatcher::matchCurrentUser));
    }
}
