/*
 * Drives two prompts on a main activity after login. checkGesturePassword offers a
 * gesture-password setup dialog when the stored user has not set one. checkPwdStrength shows a
 * password-change alert when the stored password is expired or weak, or when the authentication
 * method must change. Both flows share the static showSmartPOP flag: it is cleared while one of
 * their dialogs is up and set back to true when that dialog is dismissed. checkPwdStrength also
 * requests a speech message ticket, either at once for offline login or after its alert is
 * dismissed, and uses count so the dismiss path requests it only once per check.
 */
package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.ui.GestureEditDialog;
import com.rentedex.cmp.ui.mokey.Mokey_Manger;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.util.ArrayList;
import java.util.List;

public class MainActivityUtile {
    //标识已经检查过 密码强弱
    public static boolean hasCheckPwd = false;
    //整个流程的中 只执行一次
    public static int count = 0;
    /**
     * Shared with the dismiss handlers below: false while a dialog from this class is pending or
     * open, true again once it is dismissed.
     */
    public static boolean showSmartPOP = true;
    /**
     * Shows the gesture editor on the UI thread for the given user. Once inputComplete fires, with
     * any result, the user is flagged as having set a gesture and is saved, so
     * checkGesturePassword will not reopen the editor for that stored user.
     */
    private static void openGestureDialog(final Activity context, final UserInfo mUserInfo) {
        // Read before posting the runnable, so the dialog opens in the activity's current
        // requested orientation.
        final int requestedOrientation = context.getRequestedOrientation();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GestureEditDialog gestureEditDialog = new GestureEditDialog(context, requestedOrientation, false, true, mUserInfo.getUserName());
                gestureEditDialog.setGestureEditResultCallback(new GestureEditDialog.GestureEditResultCallback() {
                    @Override
                    public void inputComplete(GestureEditDialog.SetResult result) {
                        // Only a type 1 result carries a password to store. For other types the
                        // stored gesture password is left as it was, but the user is still flagged
                        // below.
                        if (result.getType() == 1) {
                            String password = result.getResult();
                            String gesturePassword = "";
                            try {
                                // The raw gesture is stored encoded through AndroidDesUtil. If
                                // encoding throws, the empty string set above is stored instead.
                                gesturePassword = AndroidDesUtil.encode(password);
                            } catch (Exception e) {

                            }
                            mUserInfo.setGesturePassword(gesturePassword);
                        }
                        mUserInfo.setSetGesture(true);
                        CMPUserInfoManager.setUserInfo(mUserInfo);
                    }
                });
                gestureEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showSmartPOP = true;
                    }
                });
                gestureEditDialog.show(9999);
            }
        });
        // Cleared straight after posting the runnable, so the flag stays false until the dialog's
        // dismiss listener restores it.
        showSmartPOP = false;
    }

    public static void checkGesturePassword(Activity context) {
        // Wake-up starts before the user check, so it runs even when no user is stored.
        XiaoZhiUtil.startWeakUp(context);
        UserInfo mUserInfo = CMPUserInfoManager.getUserInfo();
        if (mUserInfo != null) {
            if (!mUserInfo.isSetGesture()) {
                openGestureDialog(context, mUserInfo);
            }
        }
    }

    /**
     * Returns without a dialog in four cases: offline login (after requesting the message ticket),
     * Mokey_Manger offline login, a stored show_rp of true, or no stored user.
     */
    public static void checkPwdStrength(final Activity context) {
        // count is reset on every call, so the dismiss handler below can request the message
        // ticket once for this check.
        hasCheckPwd = true;
        count = 0;
        //离线登陆也得执行这个接口
        if (CMPUserInfoManager.isOffLineLogin()) {
            SpeechAuthManager.getMessageTicket();
            return;
        }
        if (Mokey_Manger.isOffLineLogin) {
            return;
        }
        final UserInfo mUserInfo = CMPUserInfoManager.getUserInfo();
        String showRp = LocalDataUtile.getDataForKey("show_rp",false);
        // show_rp is saved as true when the alert is shown, so once that value is stored the alert
        // is not offered again.
        if("true".equals(showRp)){
            return;
        }
        if (mUserInfo == null) {
            return;
        }
        //my-account-pwd.html?passwordChangeForce=1   重置密码

        //密码是否过期
        boolean isOvertime = mUserInfo.isPasswordOvertime();
        //是否是安全密码
        final boolean isStrong = mUserInfo.isPasswordStrong();
        //强制修改密码
        final boolean isForce = mUserInfo.isPasswordChangeForce();
        //是否需要修改认证方式
        boolean isMethodChange = mUserInfo.isPasswordMethodChange();

        // A forced change alone does not trigger the alert. It only changes the URL and
        // cancelability when one of these three conditions holds.
        if (isOvertime || !isStrong || isMethodChange) {

            CMPDialogEntity mEntity = new CMPDialogEntity();
            if (isMethodChange) {
                mEntity.setMessage(context.getResources().getString(R.string.login_verify_message_method_change));
            } else {
                mEntity.setMessage(context.getResources().getString(R.string.login_verify_message));
            }
            mEntity.setTitle(context.getResources().getString(R.string.login_verify_title));
            List<String> mStrings = new ArrayList<>();
            mStrings.add(context.getResources().getString(R.string.login_verify_ok));
            mEntity.setButtonTitles(mStrings);

            OrderedMaterialDialog mDialog = CMPDialogUtile.getOrderedAlertView(context, mEntity, new CMPDialogUtil.DilagOnClickButton() {
                @Override
                public void buttonOnClick(Dialog dialog, int which) {
                    // The path is built from the latest "my" version under "m3" plus the password
                    // page. When forced it ends in
                    // /layout/my-account-pwd.html?passwordChangeForce=1.
                    String urlPath = MAppManager.getLatestVersion("my", "m3") + "/layout/my-account-pwd.html";
                    if (isForce) {
                        urlPath += "?passwordChangeForce=1";
                    }
                    Intent intent = new Intent(context, ChangePwsWebViewActivity.class);
                    intent.putExtra("url", urlPath);
                    // When both version checks pass, the second put overwrites the first, leaving
                    // useNativebanner false.
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
                        intent.putExtra("useNativebanner", true);
                    }
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
                        intent.putExtra("useNativebanner", false);
                    }
                    intent.putExtra("passwordChangeForce", isForce);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                    dialog.dismiss();
                }

                @Override
                public void dismiss() {
                    CMPDialogUtil.DilagOnClickButton.super.dismiss();
                    showSmartPOP = true;
                    // checkPwdStrength set count to 0, so the ticket is requested on the first
                    // dismissal only, even if dismiss is called again.
                    if (count == 0) {
                        count++;
                        //放到dialog消失后请求去获取
                        SpeechAuthManager.getMessageTicket();
                    }
                }
            });
            // A forced change cannot be closed by back or by an outside touch.
            if (isForce) {
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
            }
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Recorded on show rather than on creation, so an alert held back by the judge
                    // below is not yet marked as shown.
                    LocalDataUtile.saveDataForKey("show_rp","true",true,false);
                }
            });
            mDialog.setShowJudge(new OrderedMaterialDialog.Judge() {
                @Override
                public boolean judge() {
                    // The alert may appear only while no app update is in progress.
                    return !CMPCheckUpdate.isUpdating();
                }
            }).show(9998,false,true);
            // Set as soon as show is called, whether or not the judge has let the dialog appear
            // yet. The dismiss handler sets it back to true.
            showSmartPOP = false;
        }
    }
}
