/*
 * Wraps the VPN security SDK in one lazily created singleton that caches the address, user,
 * password and SPA code of the last successful login and drives login, logout and secondary
 * authentication. A login runs loginVPNCall, then sureInitVPNSDK, then setSpaConfig, then
 * realLoginVPNCall, which installs an SDK auth listener and starts password auth. The listener
 * reports results and progress to the caller's M3SFAuthResultListener. needProgress turns progress
 * into SMS-code or device-binding dialogs whose input goes back through doSecondaryAuth.
 * Per-server settings are stored and read through SaveVPNUtils, and isChange compares them with
 * the cached session to decide on a reconnect. Several methods clear the SDK's logout listeners
 * before registering their own, and a global one clears the cache and sends the top activity to
 * the login page on any logout not started by the user.
 */
package com.rentedex.cmp.vpn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.sangfor.sdk.SFMobileSecuritySDK;
import com.sangfor.sdk.SFUemSDK;
import com.sangfor.sdk.base.SFAuthDeviceMessage;
import com.sangfor.sdk.base.SFAuthResultListener;
import com.sangfor.sdk.base.SFAuthStatus;
import com.sangfor.sdk.base.SFAuthType;
import com.sangfor.sdk.base.SFBaseMessage;
import com.sangfor.sdk.base.SFChangePswMessage;
import com.sangfor.sdk.base.SFGetPswStrategyListener;
import com.sangfor.sdk.base.SFLogoutListener;
import com.sangfor.sdk.base.SFLogoutType;
import com.sangfor.sdk.base.SFRegetSmsListener;
import com.sangfor.sdk.base.SFSDKExtras;
import com.sangfor.sdk.base.SFSDKMode;
import com.sangfor.sdk.base.SFSDKOptions;
import com.sangfor.sdk.base.SFSetSpaConfigListener;
import com.sangfor.sdk.base.SFSmsMessage;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.VPNDialogUtil;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.uc.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 深信服VPN工具类
 */
public class SangForVPNUtils {

    /**
     * Separator that packs two values into one message string. It joins SMS tips with the
     * countdown seconds, a password policy with the modify-password text, or the bind-wait text
     * with the SDK tips. doSmsSecondAuth splits on it, and it contains no regex metacharacters, so
     * String.split matches it literally.
     */
    public static final String spacer = "@vpnReturn@";

    /**
     * Int value of the device-binding auth type, the same value that needProgress routes to
     * doDeviceReason.
     */
    public static int BIND_AUTH_DEVICE_VALUE = SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE.intValue();

    /**
     * Wall-clock millis of the last successful startAutoTicket in authLoginVPN. It starts at 0, so
     * the first registerVPNLoad always falls through to SaveVPNUtils.checkVPNInfo.
     */
    private long authTime;

    /**
     * Runs once, from the holder class. The SDK is initialized here only when the current server
     * already has stored VPN settings, and the global logout listener is registered in every case.
     */
    private SangForVPNUtils() {
        initVPNSDK();
        registerGlobalLogoutListener();
    }

    /**
     * Dispatches an auth-progress type with its packed content. SMS goes to the code dialog,
     * device binding goes to the reason dialog, and any other type shows the content in a
     * one-button alert on the UI thread.
     */
    public void needProgress(int type, String content, Activity cur) {
        if (type == SFAuthType.AUTH_TYPE_SMS.intValue()) {
            doSmsSecondAuth(type, content, cur);
        } else if (type == SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE.intValue()) {
            doDeviceReason(type, content, cur);
        } else {
            cur.runOnUiThread(() -> VPNDialogUtil.showAlertDialogOneClick(cur, "", content, false, false, null));
        }
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen once even under concurrent calls.
     */
    private static class SingleTonHoler {
        private static SangForVPNUtils INSTANCE = new SangForVPNUtils();
    }

    public static SangForVPNUtils getInstance() {
        return SingleTonHoler.INSTANCE;
    }

    /**
     * These four fields hold the session that last authenticated. onAuthSuccess sets them, and
     * logout paths reset them to null through setVPNInfo. isSetVPN, realLoginVPNCall,
     * reconnectToCurrentVPN and preCheckVPNInfo compare against them.
     */
    private String urlVPN;
    private String userNameVPN;
    private String pwVPN;
    private String spaCode;
    /**
     * Set only by sureInitVPNSDK and initVPNSDK. initVPNSDKIPC initializes the SDK without
     * touching it, and authLoginVPN refuses to run while it is false.
     */
    private boolean isVPNInit = false;

    /**
     * 是否设置VPN
     */
    public boolean isSetVPN() {
        // The SPA code is not part of this check; URL, user and password must all be non-null.
        if (urlVPN != null && userNameVPN != null && pwVPN != null) {
            return true;
        }
        return false;
    }

    /**
     * vpn登录
     */
    public void loginVPN(String pUrl, String pUser, String pPassword) {
        // Explicit arguments win only when all three are non-null. Otherwise the cached session is
        // reused, and if that is incomplete too, no auth is started.
        if (pUrl != null && pUser != null && pPassword != null) {
            SFMobileSecuritySDK.getInstance().startPasswordAuth(pUrl, pUser, pPassword);
        } else if (urlVPN != null && userNameVPN != null && pwVPN != null) {
            SFMobileSecuritySDK.getInstance().startPasswordAuth(urlVPN, userNameVPN, pwVPN);
        }
    }

    /**
     * vpn退出
     */
    public void logoutVPN() {
        SFUemSDK.getInstance().logout();
    }

    /**
     * vpn退出
     */
    private void logoutVPN(final M3VPNContract.M3SFLogoutListener logoutCall) {
        // Only an authenticated session needs a real SDK logout. Otherwise the callback
        // immediately reports a user-active logout with code 0 and "success", so callers continue
        // the same way in both cases.
        if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            SFLogoutListener sfLogoutListener = (logoutType, message) -> {
                if (logoutType.intValue() == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                    setVPNInfo(null, null, null, null);
                }
                if (logoutCall != null) {
                    logoutCall.onLogoutCallback(logoutType.intValue(), message == null ? 0 : message.mErrCode,
                            message == null ? "" : message.mErrStr, message == null ? "" : message.mServerInfo);
                }
            };
            // Clearing the listeners also drops the global one. It is registered again only in
            // onAuthSuccess, so until the next successful login a non-user logout does not lead to
            // the login page.
            SFUemSDK.getInstance().clearLogoutListeners();
            SFUemSDK.getInstance().registerLogoutListener(sfLogoutListener);
            logoutVPN();
        } else {
            if (logoutCall != null) {
                logoutCall.onLogoutCallback(SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue(), 0, "success", "");
            }
        }
    }

    /**
     * 退出回调，提示后跳转登录页
     */
    final void toLoginPage(Activity act, String msg) {
        // A null activity or one already on the login page gets no dialog, so the login page is
        // never stacked on itself. LoadActivity is flagged with isVpnOut before the dialog
        // appears.
        if (act != null && !(act instanceof LoginActivity)) {
            if (act instanceof LoadActivity) {
                ((LoadActivity) act).isVpnOut = true;
            }
            // Built on the UI thread because this is reached from SDK listener callbacks.
            // Confirming the single button opens LoginActivity and finishes the current activity.
            act.runOnUiThread(() -> {
                CMPDialogEntity dialogEntity = new CMPDialogEntity();
                dialogEntity.setTitle(act.getString(R.string.common_tip));
                dialogEntity.setMessage("VPN:" + msg);
                List<String> btns = new ArrayList<>();
                btns.add(act.getString(R.string.common_sure));
                dialogEntity.setButtonTitles(btns);
                CMPDialogUtile.showAlertView(act, dialogEntity, false, entity -> {
                    act.startActivity(new Intent(act, LoginActivity.class));
                    act.finish();
                });
            });
        }
    }


    /**
     * The SPA code comes first here, unlike in the other credential parameter lists. Passing four
     * nulls is how every logout path clears the cached session.
     */
    private void setVPNInfo(String spaCode, String pUrl, String pUser, String pPassword) {
        this.urlVPN = pUrl;
        this.userNameVPN = pUser;
        this.pwVPN = pPassword;
        this.spaCode = spaCode;
    }

    /***
     * 保存VPN
     */
    public void saveVPN(String pServerId, Activity activity) {
        // Persists the currently cached session, possibly all nulls, under the given server ID.
        saveVPN(pServerId, spaCode, urlVPN, userNameVPN, pwVPN, activity);
    }

    /***
     * 保存VPN
     */
    public void saveVPN(String pServerId, String spaCode, String pUrl, String pUser, String pPw, Activity activity) {
        SaveVPNUtils.saveVPN(pServerId, spaCode, pUrl, pUser, pPw, activity);
    }

    /***
     * 获取VPN
     */
    public static VPNInfoData getVPN(String pServerId, Activity activity) {
        return SaveVPNUtils.getVPN(pServerId, activity);
    }

    /***
     * 删除VPN
     */
    public void deleteVPN(String pServerId) {
        SaveVPNUtils.deleteVPN(pServerId);
    }


    private boolean isConnectVPN() {
        if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            return true;
        }
        return false;
    }

    /**
     * Reads data.productEdition.canUseVPN from a JSON response; only the string "1" yields true.
     * For example, {"data":{"productEdition":{"canUseVPN":"1"}}} gives true and "0" gives false.
     * Malformed JSON or a missing object or key lands in the catch and also gives false.
     */
    public boolean canUseVPN(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject dataObj = obj.getJSONObject("data");
            JSONObject canUseVPN = dataObj.getJSONObject("productEdition");
            String flag = canUseVPN.getString("canUseVPN");
            if ("1".equals(flag)) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Reconnects only when the stored settings for serverId differ from the cached session. If the
     * server has no stored settings but a session is cached, isChange returns true, and the
     * session is only logged out because vpn is null. A failed re-login sends the top activity to
     * the login page with the SDK's error text.
     */
    public void reconnectToCurrentVPN(String serverId, Activity activity) {
        VPNInfoData vpn = getVPN(serverId, activity);
        if (isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpn)) {
            // When no session is authenticated, the private logoutVPN reports a user-active logout
            // immediately, so the re-login still happens.
            logoutVPN((reason, code, msg, serverInfo) -> {
                if (reason == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                    setVPNInfo(null, null, null, null);
                    if (vpn != null) {
                        loginVPNCall(vpn.spaCode, vpn.urlVPN, vpn.userNameVPN, vpn.pwVPN, new M3VPNContract.M3SFAuthResultListener() {
                            @Override
                            public void onAuthResultCallback(boolean auth, long errorCode, String errorStr, String serverInfo) {
                                if (!auth) {
                                    Activity cur = SpeechApp.getInstance().getTopActivity();
                                    toLoginPage(cur, errorStr);
                                }
                            }

                            @Override
                            public void onPreShowDialog(boolean isShow) {

                            }

                            @Override
                            public void onAuthProgress(int type, long errorCode, String errorStr, String serverInfo) {

                            }

                        });
                    }
                }
            });


        }

    }

    /**
     * The callback receives a URL, code and message. An empty SPA code skips the SDK and returns
     * code 0 with the raw URL. A URL that fails URLUtil.isValidUrl returns -2 with a localized
     * message. Otherwise the SDK gets {"loginAddress","spaSecret"} and reports back: on error the
     * raw URL is passed on, on success the SDK's URL.
     */
    private void setSpaConfig(String rawUrl, String rawSpaCode, M3VPNContract.M3SetSpaConfigCallback call) {
        if (TextUtils.isEmpty(rawSpaCode)) {
            if (call != null) {
                call.onSetSpaConfig(rawUrl, 0, null);
            }
            return;
        }
        if (!URLUtil.isValidUrl(rawUrl)) {
            if (call != null) {
                call.onSetSpaConfig("", -2, AppContext.getInstance().getString(R.string.vpn_address_no_legal));
            }
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("loginAddress", rawUrl);
            jsonObj.put("spaSecret", rawSpaCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SFUemSDK.setSpaConfig(jsonObj.toString(), new SFSetSpaConfigListener() {
            public void onSetSpaConfig(String newUrl, SFBaseMessage message) {

                if (message.mErrCode != 0) {
                    if (call != null) {
                        call.onSetSpaConfig(rawUrl, message.mErrCode, message.mErrStr);
                    }
                } else {
                    if (call != null) {
                        call.onSetSpaConfig(newUrl, message.mErrCode, message.mErrStr);
                    }
                }

            }
        });


    }

    /**
     * 登录界面 绑定VPN
     */
    public void bindVPN(String spaCode, String url, String name, String pw, M3VPNContract.M3SFAuthResultListener call) {
        // The trust-terminal option is reset to "0" and the auth language refreshed before every
        // bind, because the SDK may have been initialized elsewhere.
        SFUemSDK.getInstance().getSFConfig().setOptions(SFSDKOptions.OPTIONS_KEY_TRUST_TERMINAL_SDK, "0");
        changeLanguage();
        // With all three credentials the call is a login. Otherwise it is an unbind, and every
        // unbind path reports auth=false, even a successful logout. Callers tell the cases apart
        // by code -1111 with the logout-success or no-VPN text, versus the logout reason code with
        // the logout-error text.
        if (url != null && name != null && pw != null) {
            if (null != call) {
                // Fired before the asynchronous login starts, so the caller can show its waiting
                // UI.
                call.onPreShowDialog(true);
            }
            loginVPNCall(spaCode, url, name, pw, call);
        } else {
            if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
                SFLogoutListener logoutListener = (reason, message) -> {
                    if (reason.intValue() == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                        setVPNInfo(null, null, null, null);
                        if (call != null) {
                            call.onAuthResultCallback(false, -1111, AppContext.getInstance().getResources().getString(R.string.vpn_logout_success), null);
                        }
                    } else {
                        if (call != null) {
                            call.onAuthResultCallback(false, reason.intValue(), AppContext.getInstance().getResources().getString(R.string.vpn_logout_error), null);
                        }
                    }
                };
                SFUemSDK.getInstance().clearLogoutListeners();
                SFUemSDK.getInstance().registerLogoutListener(logoutListener);
                logoutVPN();
            } else {
                setVPNInfo(null, null, null, null);
                if (call != null) {
                    call.onAuthResultCallback(false, -1111, AppContext.getInstance().getResources().getString(R.string.vpn_no_vpn), null);
                }
            }
        }
    }

    /**
     * sureInitVPNSDK always calls back synchronously with true, so only a non-zero SPA-config code
     * stops the login. The URL returned by setSpaConfig is ignored; realLoginVPNCall uses the
     * original url.
     */
    private void loginVPNCall(String spaCode, String url, String name, String pw, M3VPNContract.M3SFAuthResultListener call) {

        sureInitVPNSDK(isReady -> setSpaConfig(url, spaCode, (newUrl, code, msg) -> {
            if (0 == code) {
                realLoginVPNCall(spaCode, url, name, pw, call);
            } else {
                if (call != null) {
                    call.onAuthResultCallback(false, code, msg, "");
                }
            }
        }));
    }

    /**
     * url, name and pw must be non-null because equals is called on them. The SPA code is not
     * compared, so re-logging with the same credentials and a different SPA code returns success
     * here without a new auth.
     */
    private void realLoginVPNCall(String spaCode, String url, String name, String pw, M3VPNContract.M3SFAuthResultListener call) {
        //已经登录成功就不重复调了
        if (SFMobileSecuritySDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk
                && url.equals(urlVPN)
                && name.equals(userNameVPN)
                && pw.equals(pwVPN)) {
            if (call != null) {
                call.onAuthResultCallback(true, 0, "", "");
            }
            return;
        }


        // A fresh listener is installed for each attempt. Success removes it, and failure leaves
        // it in place until the next setAuthResultListener call.
        SFAuthResultListener listener = new SFAuthResultListener() {
            @Override
            public void onAuthSuccess(SFBaseMessage message) {
                Log.e("aaaaaaaaaaaa", "vpn登录成功返回==" + message.mErrCode + "  " + message.mErrStr);
                // Detaches this listener and re-registers the global logout listener, which the
                // logout paths may have cleared. Only then is the new session cached.
                SFUemSDK.getInstance().setAuthResultListener(null);
                registerGlobalLogoutListener();
                setVPNInfo(spaCode, url, name, pw);
                // Closes the SMS dialog and the progress dialog that doSmsSecondAuth opened after
                // submitting a code; both are null when no SMS step happened.
                closeDialog();
                if (dialog[0] != null) {
                    dialog[0].dismiss();
                }
                if (call != null) {
                    call.onAuthResultCallback(true, 0, message.mErrStr, message.mServerInfo);
                }
                // Appends a success note with the SDK's toString to "sang.txt" through FileUtils.
                FileUtils.writeInfoTosd("sang.txt", "VPN登录成功\n" + SFUemSDK.getInstance().toString());
            }

            @Override
            public void onAuthFailed(SFBaseMessage message) {
                Log.e("aaaaaaaaaaaa", "vpn登录失败返回==" + message.mErrCode + "  " + message.mErrStr + " vpn地址: " + url);
                if (dialog[0] != null) {
                    dialog[0].dismiss();
                }
                // 认证类型为2且错误码为75500000时，改用自定义错误码
                if (message.currentAuthType.intValue() == SFAuthType.AUTH_TYPE_SMS.intValue()
                        && message.mErrCode == 75500000) {
                    message.mErrCode = 30000001;
                }
                if (call != null) {
                    call.onAuthResultCallback(false, message.mErrCode, message.mErrStr, message.mServerInfo);
                }

            }

            @Override
            public void onAuthProgress(SFAuthType authType, SFBaseMessage message) {
                Log.e("aaaaaaaaaaaa", "vpn登录二次验证返回==" + message.mErrCode + "  " + message.mErrStr);
                if (call != null) {
                    if (authType == SFAuthType.AUTH_TYPE_RENEW_PASSWORD && message instanceof SFChangePswMessage) {
                        SFChangePswMessage pwdMsg = (SFChangePswMessage) message;
                        String policyMsg = pwdMsg.policyMsg;
                        String modifyPwdMessage = pwdMsg.modifyPwdMessage;
                        String errMsg = policyMsg;
                        if (!StringUtils.isBlank(modifyPwdMessage)) {
                            errMsg += spacer + modifyPwdMessage;
                        }
                        call.onAuthProgress(authType.intValue(), message.mErrCode, errMsg, message.mServerInfo);
                    } else if (authType == SFAuthType.AUTH_TYPE_SMS) {
                        SFSmsMessage sfSmsMessage = (SFSmsMessage) message;
                        String code = sfSmsMessage.getTips();
                        int time = sfSmsMessage.getCountDown();
                        String errMsg = code + spacer + time;
                        call.onAuthProgress(authType.intValue(), message.mErrCode, errMsg, message.mServerInfo);
                    } else if (authType == SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE) {
                        SFAuthDeviceMessage msg = (SFAuthDeviceMessage) message;
                        int type = msg.getAuthDeviceInfo().getLastApplyInfo().getStatus();
                        String errMsg = msg.getAuthDeviceInfo().getTips();
                        if (type == 0) {
                            call.onAuthProgress(authType.intValue(), message.mErrCode, errMsg, message.mServerInfo);
                        } else {
                            // A binding status of 1 (rejected) or 3 (waiting) is turned into a
                            // failure with a local string and its own code. Status 3 also carries
                            // the SDK tips after the spacer. Any other non-zero status fails with
                            // the SDK's own code and text.
                            if (type == 1) {
                                message.mErrStr = AppContext.getInstance().getResources().getString(R.string.vpn_bind_rejecterr);
                                message.mErrCode = 1608001;
                            } else if (type == 3) {
                                message.mErrStr = AppContext.getInstance().getResources().getString(R.string.vpn_bind_wait) + spacer + errMsg;
                                message.mErrCode = 1602003;
                            }
                            if (call != null) {
                                call.onAuthResultCallback(false, message.mErrCode, message.mErrStr, message.mServerInfo);
                            }
                        }
                    } else {
                        // For remaining auth types the listener is detached before forwarding, so
                        // later SDK results of this attempt no longer come through it.
                        SFUemSDK.getInstance().setAuthResultListener(null);
                        call.onAuthProgress(authType.intValue(), message.mErrCode, message.mErrStr, message.mServerInfo);
                    }
                }
            }
        };
        SFUemSDK.getInstance().setAuthResultListener(listener);
        // All three arguments are non-null at this point, so loginVPN uses them rather than the
        // cached session.
        loginVPN(url, name, pw);
    }

    /**
     * vpn二次验证
     */

    private void doSmsSecondAuth(int type, String content, Activity cur) {

        // Splits the packed content on the spacer. For "code sent@vpnReturn@60", the dialog shows
        // "code sent" with a 60-second countdown. Content without the spacer is shown whole with a
        // countdown of 0, and a non-numeric second part makes parseInt throw
        // NumberFormatException.
        Map<String, String> mParams = new HashMap<>();
        String codeTime = content.split(SangForVPNUtils.spacer).length > 1 ? content.split(SangForVPNUtils.spacer)[1] : "0";
        String message = content.split(SangForVPNUtils.spacer).length > 1 ? content.split(SangForVPNUtils.spacer)[0] : content;
        int time = Integer.parseInt(codeTime);
        // The dialog result decides the action. "resend" with a timer asks the SDK for a new code
        // and restarts the countdown only on success. "cancel" returns to the login page. Any
        // other text is taken as the entered code.
        VPNDialogUtil.showMsgDialog(time, cur, message, AppContext.getInstance().getResources().getString(R.string.vpn_bind), false, true, (result, msgDialog, countDownTimer) -> {
            // Kept in the static field so onAuthSuccess can dismiss it through closeDialog.
            msDialog = msgDialog;
            if ("resend".equals(result.toString()) && countDownTimer != null) {
                SFUemSDK.getInstance().getSFAuth().regetSmsCode(new SFRegetSmsListener() {
                    @Override
                    public void onRegetSmsCode(boolean isSuccess, SFSmsMessage message) {
                        if (isSuccess) {
                            String msg = AppContext.getInstance().getResources().getString(R.string.resend_code);
                            AndroidUtil.toastShort(msg);
                            countDownTimer.start();
                        }
                    }
                });
            } else if ("cancel".equals(result.toString())) {
                // LoginActivity handles the return itself through checkIntent, with vpnBackLogin
                // true and autoLogin false. LoadActivity is replaced by a new LoginActivity, and
                // any other activity stays where it is.
                if (cur instanceof LoginActivity) {
                    Intent intent = new Intent(cur, LoginActivity.class);
                    intent.putExtra("vpnBackLogin", true);
                    intent.putExtra("autoLogin", false);
                    ((LoginActivity) cur).checkIntent(intent);
                } else if (cur instanceof LoadActivity) {
                    cur.startActivity(new Intent(cur, LoginActivity.class));
                    cur.finish();
                }
            } else {
                // The code goes out under "svpn_inputsms". The progress dialog stored in dialog[0]
                // stays up until the auth listener's success or failure dismisses it.
                mParams.put("svpn_inputsms", result.toString());
                SFUemSDK.getInstance().doSecondaryAuth(SFAuthType.AUTH_TYPE_SMS, mParams);
                dialog[0] = CMPDialogUtile.showProgressDialog(cur, AppContext.getInstance().getResources().getString(R.string.vpn_login_hint), true);
            }
        });

    }

    /**
     * Static so that the static closeDialog can reach it. It holds the last SMS dialog and is not
     * reset after dismissal.
     */
    public static Dialog msDialog;

    /**
     * One-element array so that lambdas and anonymous listeners can replace the progress dialog
     * reference.
     */
    final Dialog dialog[] = new Dialog[1];

    public static void closeDialog() {
        if (msDialog != null) {
            msDialog.dismiss();
        }
    }

    /**
     * 绑定设备输入申请原因
     */
    private void doDeviceReason(int type, String message, Activity cur) {
        // Asks for a binding reason. The answer is sent as "reason" in a device-binding secondary
        // auth, and its outcome arrives through the auth listener installed by realLoginVPNCall.
        Map<String, String> mParams = new HashMap<>();
        VPNDialogUtil.showDeviceDialog(cur, message, AppContext.getInstance().getResources().getString(R.string.vpn_bind_apply), false, true, new VPNDialogUtil.DialogCall() {
            @Override
            public void callButton(String result, Dialog dialog, CountDownTimer countDownTimer) {
                if (result.toString().equals("cancel")) {
                    // Cancelling first asks for confirmation. Only the "sure" click closes the
                    // reason dialog and leaves for the login page, and any other click keeps the
                    // reason dialog open.
                    VPNDialogUtil.showAlertDialogOneClick(cur, "", AppContext.getInstance().getResources().getString(R.string.vpn_bind_not), false, true, (clickId, alertDialog, countDown) -> {
                        if (clickId.equals("sure")) {
                            dialog.dismiss();
                            if (cur instanceof LoginActivity) {
                                Intent intent = new Intent(cur, LoginActivity.class);
                                intent.putExtra("vpnBackLogin", true);
                                intent.putExtra("autoLogin", false);
                                ((LoginActivity) cur).checkIntent(intent);
                            } else if (cur instanceof LoadActivity) {
                                cur.startActivity(new Intent(cur, LoginActivity.class));
                                cur.finish();
                            }
                        }
                    });
                } else {
                    String reason = result.toString();
                    mParams.put("reason", reason);
                    SFUemSDK.getInstance().doSecondaryAuth(SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE, mParams);
                }
            }
        });
    }

    /**
     * 获取密码强度
     */
    public String getPwStratage() {
        // The SDK delivers the password strategy asynchronously, and only to the debug log; the
        // returned string does not depend on it.
        SFUemSDK.getInstance().getPswStrategy(new SFGetPswStrategyListener() {
            @Override
            public void onGetPswStrategy(String policy, String extra) {
                LogUtils.d("s1:" + policy, "s2" + extra);
            }
        });
        return "";
    }

    /**
     * 重置密码
     */

    public void resetPw(String priPsw, String newPsw) {
        // The old and new passwords go under "pripsw" and "newpsw". The result comes back through
        // whichever SDK auth listener is installed at that moment.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("pripsw", priPsw);
        mParams.put("newpsw", newPsw);
        SFUemSDK.getInstance().doSecondaryAuth(SFAuthType.AUTH_TYPE_RENEW_PASSWORD, mParams);
    }

    /**
     * vpn地址，用户名，密码，是否有变化
     */
    public static boolean isChange(String rUrl, String rName, String rPw, String rSpaCode, VPNInfoData data) {
        // Stored URL, user and password must be non-null because equals is called on them. The
        // clause on rSpaCode alone is satisfied for any value, so the SPA code counts as changed
        // only when the stored one is non-null and differs. For example, stored (A,u,p,null)
        // against current (A,u,p,"x") is unchanged, while stored "s" against current null is
        // changed.
        if (data != null) {
            return !(data.urlVPN.equals(rUrl)
                    && data.userNameVPN.equals(rName)
                    && data.pwVPN.equals(rPw)
                    && (!TextUtils.isEmpty(rSpaCode) || (TextUtils.isEmpty(rSpaCode)))
                    && (data.spaCode == null || data.spaCode.equals(rSpaCode)));
        }
        // With nothing stored, a cached URL means a session exists that no longer has stored
        // settings, so it counts as changed; with no cached URL nothing changed.
        if (rUrl == null) {
            return false;
        }
        return true;
    }

    /**
     * 注册vpn退出回调
     */
    private void registerGlobalLogoutListener() {
        // A null reason or any reason other than a user-initiated logout clears the session and
        // sends the top activity to the login page with the SDK text or a fallback message. In
        // every case the listener then clears all logout listeners, including itself, so it fires
        // at most once per registration.
        SFLogoutListener globalLogoutListener = (reason, message) -> {
            Log.e("aaaaaaaaaaaa", "vpn全局退出返回==" + (message == null ? null : message.mErrCode + "  " + message.mErrStr));
            // 非主动退出时清空VPN信息，并提示后返回登录页
            if (reason == null || reason.intValue() != SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                setVPNInfo(null, null, null, null);
                Activity cur = AppContext.getInstance().getTopActivity();
                String errMsg = message == null ? "vpn异常退出。" : message.mErrStr;
                toLoginPage(cur, errMsg);
            }
            SFUemSDK.getInstance().clearLogoutListeners();
            urlVPN = null;
            userNameVPN = null;
        };
        SFUemSDK.getInstance().clearLogoutListeners();
        SFUemSDK.getInstance().registerLogoutListener(globalLogoutListener);
    }


    /**
     * 检测VPN是否连接，刚自动登录过则直接返回成功
     */
    public void registerVPNLoad(M3VPNContract.M3SFAuthResultListener call) {
        // Within 10,000 ms after a successful auto-ticket login, success is reported without
        // checking. For example, a call 4 s after authLoginVPN succeeds immediately, while one 12
        // s after goes to checkVPNInfo.
        if (System.currentTimeMillis() - authTime < 1000 * 10) {
            call.onAuthResultCallback(true, 0, "", "");
        } else {
            SaveVPNUtils.checkVPNInfo(call);
        }
    }


    /**
     * 检测VPN信息
     */
    public void registerVPN(M3VPNContract.M3SFAuthResultListener call) {
        SaveVPNUtils.checkVPNInfo(call);
    }

    /**
     * 登录页检测VPN信息
     */
    public void loginPageRegisterVPN(M3VPNContract.M3SFAuthResultListener call) {
        preCheckVPNInfo(call);
    }

    /**
     * 检测当前服务器的VPN信息，未连接或有变化时重新绑定VPN
     */
    public void preCheckVPNInfo(M3VPNContract.M3SFAuthResultListener call) {
        // With no current server, or no stored settings for it, the caller gets failure code -1111
        // with null text.
        if (ServerInfoManager.getServerInfo() == null) {
            if (call != null) {
                call.onAuthResultCallback(false, -1111, null, null);
            }
            return;
        }
        VPNInfoData vpn = getVPN(ServerInfoManager.getServerInfo().getServerID(), null);
        if (vpn != null) {
            // Stored settings equal to the cached session mean success when the SDK reports an
            // authenticated session, and a fresh bindVPN otherwise. A null cached URL never
            // matches, so it also leads to bindVPN.
            if (vpn.urlVPN.equals(urlVPN)
                    && vpn.userNameVPN.equals(userNameVPN)
                    && vpn.pwVPN.equals(pwVPN)) {
                if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
                    call.onAuthResultCallback(true, 0, "", "");
                } else {
                    getInstance().bindVPN(vpn.spaCode, vpn.urlVPN, vpn.userNameVPN, vpn.pwVPN, call);
                }
            } else {
                getInstance().bindVPN(vpn.spaCode, vpn.urlVPN, vpn.userNameVPN, vpn.pwVPN, call);
            }
        } else {
            if (call != null) {
                call.onAuthResultCallback(false, -1111, null, null);
            }
        }
    }

    /**
     * 当前服务器是否配置了VPN
     */
    public boolean checkCurrServiceVPN() {
        // True only when a current server exists and SaveVPNUtils returns stored settings for its
        // ID.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            return false;
        }
        VPNInfoData vpnInfoData = getVPN(ServerInfoManager.getServerInfo().getServerID(), null);
        return vpnInfoData != null;
    }

    /**
     * 初始化VPN
     */
    public void sureInitVPNSDK(M3VPNContract.M3SFInitCallback call) {
        // Idempotent initialization. It always calls back synchronously with true, and a null
        // callback throws NullPointerException.
        if (!isVPNInit) {
            HashMap<SFSDKExtras, String> mExtras = new HashMap<SFSDKExtras, String>();
            SFUemSDK.getInstance().initSDK(AppContext.getInstance().getApplicationContext(), SFSDKMode.MODE_VPN, 10, mExtras);
            SFUemSDK.getInstance().getSFConfig().setOptions(SFSDKOptions.OPTIONS_KEY_TRUST_TERMINAL_SDK, "0");
            isVPNInit = true;
        }
        call.call(true);
    }

    /***
     * 初始化VPN
     */
    private void initVPNSDK() {
        // At construction the SDK is initialized only if the current server already has stored
        // settings. Otherwise the first login initializes it through sureInitVPNSDK.
        if (!isVPNInit && checkCurrServiceVPN()) {
            HashMap<SFSDKExtras, String> mExtras = new HashMap<SFSDKExtras, String>();
            SFUemSDK.getInstance().initSDK(AppContext.getInstance().getApplicationContext(), SFSDKMode.MODE_VPN, 10, mExtras);
            SFUemSDK.getInstance().getSFConfig().setOptions(SFSDKOptions.OPTIONS_KEY_TRUST_TERMINAL_SDK, "0");
            isVPNInit = true;
            changeLanguage();
        }
    }

    /**
     * Initializes the SDK with the given context without going through the singleton. It leaves
     * isVPNInit and the trust-terminal option untouched.
     */
    public static void initVPNSDKIPC(Context ctx) {
        HashMap<SFSDKExtras, String> mExtras = new HashMap<SFSDKExtras, String>();
        SFUemSDK.getInstance().initSDK(ctx, SFSDKMode.MODE_VPN, 10, mExtras);
        changeLanguage();
    }

    /**
     * 注册监听
     */

    public void bindCallBack(SFAuthResultListener result) {
        // Replaces the SDK auth listener; the next realLoginVPNCall installs its own in its place.
        SFUemSDK.getInstance().setAuthResultListener(result);
    }

    private static void changeLanguage() {
        // English is chosen when the app language tag is "en" or when the device default language
        // displays as "English", which happens when the default locale is English. Every other
        // language gets zh_CN.
        String language = Locale.getDefault().getDisplayLanguage();
        LogUtils.e("language = " + language + "tag = " + LanguageUtil.getCurLanguageTag());
        if ("en".equals(LanguageUtil.getCurLanguageTag()) || "English".equals(language)) {
            SFUemSDK.getInstance().getSFConfig().setOptions(SFSDKOptions.OPTIONS_KEY_AUTH_LANGUAGE, "en_US");
        } else {
            SFUemSDK.getInstance().getSFConfig().setOptions(SFSDKOptions.OPTIONS_KEY_AUTH_LANGUAGE, "zh_CN");
        }
    }

    /**
     * VPN自动登录
     */
    public void authLoginVPN() {
        // Runs only after initialization and only when startAutoTicket returns true. It records
        // authTime for registerVPNLoad's 10-second window and caches no credentials.
        if (isVPNInit && SFMobileSecuritySDK.getInstance().startAutoTicket()) {
            Log.e("aaaaaaaaaaaa", "vpn自动登录成功==");
            authTime = System.currentTimeMillis();
        }
    }


}
