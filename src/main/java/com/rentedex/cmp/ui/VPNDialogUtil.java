/*
 * Static builders for the VPN flow's centred dialogs, each four fifths of the screen wide: a
 * six-digit SMS code prompt with a resend countdown, a free-text device-name prompt, and a message
 * alert with confirm and optional cancel. Each method inflates a layout, switches which of its
 * sections are visible, wires the buttons and shows the dialog at once. Presses are reported
 * through DialogCall.callButton. The action string is either the entered text or one of the
 * interface constants, and it comes with the dialog and, for resend, the timer. The SMS prompt
 * keeps its timer in a static field.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.uc.AppContext;

/**
 * VPN 相关对话框工具
 */
public class VPNDialogUtil {
    /**
     * Timer of the most recently built SMS dialog; each showMsgDialog call replaces it.
     */
    private static CountDownTimer countDownTimer;

    /**
     * 展示短信验证码的dialog
     *
     * @param setTime      倒计时秒数
     * @param context      上下文
     * @param msg          展示的文本
     * @param title        标题
     * @param isCanCeAble  是否可以取消
     * @param isShowCancel 是否显示取消按钮
     * @param callDialog   按钮回调
     */
    public static void showMsgDialog(int setTime, final Activity context, String msg, String title, boolean isCanCeAble, boolean isShowCancel, final DialogCall callDialog) {
        View view = LayoutInflater.from(context).inflate(R.layout.vpn_login_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_message);
        dialog.setContentView(view);
        dialog.setCancelable(isCanCeAble);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width is 80% of the screen pixels using integer arithmetic, e.g. 1080 * 4 / 5 = 864.
        params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        view.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout msmText = view.findViewById(R.id.vpn_msmText);
        LinearLayout resaonText = view.findViewById(R.id.VPN_resaonText);
        // The SMS prompt and the device prompt share vpn_login_dialog; here the reason/input
        // section is hidden and the SMS section shown.
        resaonText.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.vpn_tv_dialog_message_title)).setText(title);
        TextView tv = view.findViewById(R.id.vpn_tv_dialog_message_msg);
        tv.setText(msg);
        final TextView vpnTvVerify = view.findViewById(R.id.vpn_tv_login_verify);
        vpnTvVerify.setText(AppContext.getInstance().getResources().getString(R.string.login_verify_get));
        final ClearAbleEditText vpnEtLoginVerify = view.findViewById(R.id.vpn_et_login_verify);
        final TextView btnSure = view.findViewById(R.id.vpn_tv_dialog_message_sure);
        // Confirm starts disabled and grey. The watcher turns it on and blue only while the code
        // is exactly 6 characters, so both 5 and 7 characters turn it off again.
        btnSure.setEnabled(false);
        btnSure.setTextColor(btnSure.getResources().getColor(R.color.sup_fc2));
        vpnEtLoginVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    //设置可用
                    btnSure.setEnabled(true);
                    btnSure.setTextColor(btnSure.getResources().getColor(R.color.card_text_blue));
                } else {
                    btnSure.setEnabled(false);
                    btnSure.setTextColor(btnSure.getResources().getColor(R.color.sup_fc2));

                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv.setVisibility(View.VISIBLE);
        msmText.setVisibility(View.VISIBLE);

        // The countdown starts as soon as the dialog is built, converting setTime seconds to
        // milliseconds with one tick per second. The label shows millisUntilFinished / 1000 as
        // whole seconds.
        countDownTimer = new CountDownTimer(setTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //修改界面
                vpnTvVerify.setEnabled(false);
                // While counting, the resend link stays disabled until onFinish enables it again
                // and restores its label and background.
                vpnTvVerify.setText(AppContext.getInstance().getResources().getString(R.string.login_verify_get_less) + "(" + millisUntilFinished / 1000 + ")");
                vpnTvVerify.setBackgroundResource(R.drawable.round6_blu_bg2);
            }

            @Override
            public void onFinish() {
                vpnTvVerify.setEnabled(true);
                vpnTvVerify.setText(AppContext.getInstance().getResources().getString(R.string.login_verify_get));
                vpnTvVerify.setTextColor(vpnTvVerify.getResources().getColor(R.color.white));
                vpnTvVerify.setBackgroundResource(R.drawable.round6_blu_bg);
            }
        };
        countDownTimer.start();
        // The dismiss listener captures a final local copy, so closing this dialog cancels its own
        // timer even after the static field points to another dialog's timer.
        final CountDownTimer timer = countDownTimer;
        dialog.setOnDismissListener(d -> timer.cancel());
        // throttleFirstClick limits resend taps. Each accepted tap shows a toast, restarts the
        // countdown and reports ACTION_RESEND with a null dialog and the timer, so the caller can
        // request a new code.
        AndroidUtil.throttleFirstClick(vpnTvVerify, v -> {
            AndroidUtil.toastShort(AppContext.getInstance().getResources().getString(R.string.login_sms_send_tips));
            countDownTimer.start();
            callDialog.callButton(DialogCall.ACTION_RESEND, null, countDownTimer);
        });
        view.findViewById(R.id.vpn_tv_dialog_message_sure).setOnClickListener(v -> {
//       动态设置接口，回调页面信息，这样回调给调用方，可以自己处理。
            String code = vpnEtLoginVerify.getText().toString();
            // Confirm passes the code itself as the action with the dialog and does not dismiss,
            // leaving the caller to close it once the code is accepted; any other input shows an
            // error toast.
            if (!TextUtils.isEmpty(code) && code.length() == 6) {
                if (callDialog != null) {
                    callDialog.callButton(code, dialog, null);
                }
            } else {
                ToastUtils.showTopToast(context, AppContext.getInstance().getResources().getString(R.string.ssdk_sms_dialog_error_desc_105));
            }
        }
        );
        //是否显示取消按钮
        if (!isShowCancel) {
            // With no cancel button, the button and its divider view are both hidden.
            view.findViewById(R.id.vpn_tv_dialog_message_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.vpn_view_dialog_message_).setVisibility(View.GONE);
        } else {
            // In this dialog, cancel dismisses before calling back with ACTION_CANCEL.
            view.findViewById(R.id.vpn_tv_dialog_message_cancel).setOnClickListener(v -> {
                        dialog.dismiss();
                        if (callDialog != null) {
                            callDialog.callButton(DialogCall.ACTION_CANCEL, dialog, null);
                        }
                    }
            );
        }
        dialog.show();
    }

    /**
     * 展示输入设备名的dialog
     *
     * @param context      上下文
     * @param devicename   提示文本，同时作为输入框的提示
     * @param title        标题
     * @param isCanCeAble  是否可以取消
     * @param isShowCancel 是否显示取消按钮
     * @param callDialog   按钮回调
     */

    public static void showDeviceDialog(final Activity context, String devicename, String title, boolean isCanCeAble, boolean isShowCancel, final DialogCall callDialog) {
        // Uses the same layout as the SMS prompt with the opposite sections visible: the message
        // text is hidden, and devicename becomes the input hint instead.
        View view = LayoutInflater.from(context).inflate(R.layout.vpn_login_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_message);
        dialog.setContentView(view);
        dialog.setCancelable(isCanCeAble);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        view.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout resaonText = view.findViewById(R.id.VPN_resaonText);
        LinearLayout msmText = view.findViewById(R.id.vpn_msmText);
        msmText.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.vpn_tv_dialog_message_title)).setText(title);
        TextView tv = view.findViewById(R.id.vpn_tv_dialog_message_msg);
        tv.setText(devicename);
        final EditText vpnEditText = view.findViewById(R.id.vpn_editText);

        tv.setVisibility(View.GONE);
        resaonText.setVisibility(View.VISIBLE);
        vpnEditText.setHint(devicename);
        view.findViewById(R.id.vpn_tv_dialog_message_sure).setOnClickListener(v -> {
            //       动态设置接口，回调页面信息，这样回调给调用方，可以自己处理。
                    String reason = vpnEditText.getText().toString();
                    // Needs at least 5 characters. On success the dialog is dismissed first and
                    // the entered name is passed as the action, e.g. "Pad01" is accepted, while
                    // "Pad" shows a toast and keeps the dialog open.
                    if (!TextUtils.isEmpty(reason) && reason.length() >= 5) {
                        dialog.dismiss();
                        if (callDialog != null) {
                            callDialog.callButton(reason, dialog, null);
                        }

                    } else {
                        ToastUtils.showTopToast(context, AppContext.getInstance().getResources().getString(R.string.vpn_bind_inputless));
                    }
                }
        );
        //是否显示取消按钮
        if (!isShowCancel) {
            view.findViewById(R.id.vpn_tv_dialog_message_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.vpn_view_dialog_message_).setVisibility(View.GONE);
        } else {
            // Unlike the other two dialogs, cancel here does not dismiss; closing is left to the
            // callback.
            view.findViewById(R.id.vpn_tv_dialog_message_cancel).setOnClickListener(v -> {
                        if (callDialog != null) {
                            callDialog.callButton(DialogCall.ACTION_CANCEL, dialog, null);
                        }

                    }
            );
        }
        dialog.show();
    }

    /**
     * 带有单按钮的title dalog，支持选择“是”“否”的信息。
     *
     * @param context
     * @param title
     * @param msg
     * @param isCanCeAble  是否可以取消
     * @param isShowCancel 是否显示取消按钮
     * @param callDialog
     */

    public static void showAlertDialogOneClick(Activity context, String title, String msg, boolean isCanCeAble, boolean isShowCancel, final DialogCall callDialog) {

        View view = LayoutInflater.from(context).inflate(R.layout.vpn_dialog_show_message_title, null);

        final Dialog dialog = new Dialog(context, R.style.dialog_message);
        dialog.setContentView(view);
        dialog.setCancelable(isCanCeAble);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        view.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) view.findViewById(R.id.vpn_tv_dialog_message_title)).setText(title);
        TextView tv = view.findViewById(R.id.vpn_tv_dialog_message_msg);
        // A blank message leaves the message view untouched and gets no prefix; otherwise
        // "timeout" would show as "VPN:timeout".
        if (!StringUtils.isBlank(msg)) {
            tv.setText("VPN:" + msg);
        }
        // Confirm dismisses before reporting ACTION_SURE, so a callback that finishes the activity
        // runs after the dialog is gone.
        view.findViewById(R.id.vpn_tv_dialog_message_sure).setOnClickListener(v -> {
            //       动态设置接口，回调页面信息，这样回调给调用方，可以自己处理。
                    dialog.dismiss();
                    if (callDialog != null) {
                        callDialog.callButton(DialogCall.ACTION_SURE, dialog, null);
                    }

                }
        );
        //是否显示取消按钮
        if (!isShowCancel) {
            view.findViewById(R.id.vpn_tv_dialog_message_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.vpn_view_dialog_message_).setVisibility(View.GONE);
        } else {
            // Cancel calls back first and dismisses afterwards, the reverse of the confirm order.
            view.findViewById(R.id.vpn_tv_dialog_message_cancel).setOnClickListener(v -> {
                        if (callDialog != null) {
                            callDialog.callButton(DialogCall.ACTION_CANCEL, dialog, null);
                        }
                        dialog.dismiss();
                    }
            );
        }
        dialog.show();
    }

    /**
     * Callback shared by all three dialogs. The action is either one of the constants or, for the
     * SMS and device prompts, the user's own input, so callers comparing against constants also
     * receive free text.
     */
    public interface DialogCall {
        String ACTION_SAVE = "save";
        String ACTION_NOT_SAVE = "not_save";
        String ACTION_DELETE_EXIT = "deleteExit";
        String ACTION_DELETE_UPLOAD = "deleteExit";
        String ACTION_CANCEL = "cancel";
        String ACTION_SURE = "sure";
        String ACTION_RESEND = "resend";

        /**
         * countDownTimer is non-null only for ACTION_RESEND, and in that case dialog is null.
         */
        void callButton(String action, Dialog dialog, CountDownTimer countDownTimer);
    }
}
