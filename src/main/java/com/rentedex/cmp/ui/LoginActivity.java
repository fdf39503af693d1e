/*
 * onCreate restores the last login kind from the "loginType" preferences and wires the kind
 * spinner, server row and login button, then checkIntent fills in the server and account. login()
 * runs the current server's VPN first when it has one, checks the fields, and verifies the preset
 * server when none is stored. It then hands a LoginListener built from the kind to a new
 * LoginUtile held in the static loginUtile. On success the listener writes the keys for the next
 * start and toMain replaces the task with the main screen. Server-site edits come back through the
 * ServerSiteOperatListener methods, which re-verify the server and redraw its row.
 */
package com.rentedex.cmp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.utils.safe.ShowDialogUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.ui.serversite.fragment.ServerSiteAddFragmentNew;
import com.rentedex.cmp.ui.serversite.listener.ServerSiteOperatListener;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.SangForVPNUtils;
import com.rentedex.cmp.vpn.SaveVPNUtils;
import com.sangfor.sdk.base.SFAuthType;

import org.apache.cordova.CordovaWebView;

import java.util.Arrays;

/**
 * The login screen: the current server (the stored one, else the preset address), the login kind with its fields,
 * and the login through LoginUtile. The server row opens the server-site page.
 */
public class LoginActivity extends CMPBaseWebActivity implements ServerSiteOperatListener {
    /** The running login, shared with LoadActivity. */
    public static LoginUtile loginUtile;
    /** The login kinds of the kind choice, as LoadActivity reads them from lastLoginType. */
    private static final String[] KINDS = {"ip", "phone", "phoneVerify", "smsLogin", "org", "mokey"};

    private TextView serverView;
    private EditText accountView;
    private EditText passwordView;
    /**
     * kind() indexes KINDS by this spinner's position, so the spinner's entries must list the
     * kinds in the same order and number.
     */
    private Spinner kindView;
    private EditText orgView;
    private EditText verifyView;
    private FrameLayout siteContainer;
    /** The stored server the server-site page edits; null when it adds one. */
    private String editServerID;
    /** The current server's VPN is connected for this login. */
    private boolean vpnReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        serverView = findViewById(R.id.tv_login_server);
        accountView = findViewById(R.id.et_login_account);
        passwordView = findViewById(R.id.et_login_password);
        siteContainer = findViewById(R.id.fl_login_site);
        kindView = findViewById(R.id.sp_login_kind);
        orgView = findViewById(R.id.et_login_org);
        verifyView = findViewById(R.id.et_login_verify);
        // the last login's kind is chosen again (a mokey login always comes back here)
        kindView.setSelection(Math.max(0, Arrays.asList(KINDS).indexOf(
                AndroidKt.getDecodedString(getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType"))));
        // The selection above falls back to position 0 ("ip") when indexOf gives -1. That happens
        // for "doubleVerify", which onSuccess can store but KINDS lacks. showKind then sets the
        // fields once, before the listener is attached.
        showKind();
        kindView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showKind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        serverView.setOnClickListener(v -> openServerSite());
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        checkIntent(getIntent());
    }

    /** Shows the screen for an intent: fields from the last user, then the device-bind request or the PM login. */
    public void checkIntent(Intent intent) {
        if (intent.getBooleanExtra("vpnBackLogin", false)) {
            // a cancelled VPN step (SMS code, device bind) comes back with autoLogin=false: the screen stays as it is
            return;
        }
        // The server row and account are refreshed before the pm_logined or device-bind branch
        // runs; the account decodes through decoded(), which keeps the raw value on failure.
        showServer();
        UserInfo user = CMPUserInfoManager.getUserInfo();
        if (user != null && !TextUtils.isEmpty(user.getLoginName())) {
            accountView.setText(decoded(user.getLoginName()));
        }
        // A PM login goes straight to the main screen and takes precedence over a device-bind
        // request in the same intent.
        if (intent.getBooleanExtra("pm_logined", false)) {
            toMain();
        } else if (intent.getBooleanExtra("requestDeviceBind", false)) {
            requestDeviceBind();
        }
    }

    private void showServer() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        // A stored server shows its URL; with no stored server, the preset address is shown, or
        // the "none" text when the preset is empty.
        serverView.setText(getString(R.string.login_server) + ": "
                + (server != null ? server.getServerurl() : TextUtils.isEmpty(LoadActivity.PRESET_SERVER_ADDR)
                ? getString(R.string.login_server_none) : LoadActivity.PRESET_SERVER_ADDR));
    }

    private String kind() {
        return KINDS[kindView.getSelectedItemPosition()];
    }

    /** The fields of the chosen kind; the verification code also when the start asks for it (showVerify). */
    private void showKind() {
        String kind = kind();
        boolean sms = "phoneVerify".equals(kind) || "smsLogin".equals(kind);
        accountView.setHint(sms || "phone".equals(kind) ? R.string.login_phone : R.string.login_account);
        // For smsLogin and mokey the password is hidden, and login() then does not require it,
        // because its emptiness check only applies while the field is visible.
        passwordView.setVisibility("smsLogin".equals(kind) || "mokey".equals(kind) ? View.GONE : View.VISIBLE);
        orgView.setVisibility("org".equals(kind) ? View.VISIBLE : View.GONE);
        // login(String, String) reads the code only while this field is visible, so a hidden field
        // sends null as verify.
        verifyView.setVisibility(sms || getIntent().getBooleanExtra("showVerify", false) ? View.VISIBLE : View.GONE);
    }

    private void openServerSite() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        siteContainer.setVisibility(FrameLayout.VISIBLE);
        // editServerID is remembered so that saveServerInfo replaces this server instead of adding
        // one; with no stored server it is null and the page opens in add mode.
        editServerID = server == null ? null : server.getServerID();
        // commitNow places the fragment synchronously in the container, which has already been
        // made visible.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_login_site, ServerSiteAddFragmentNew.newInstance(
                server == null ? ServerSiteAddFragmentNew.C_sServerSite_OPR_TYPE_ADD : ServerSiteAddFragmentNew.C_sServerSite_OPR_TYPE_EDITE,
                server == null ? null : server.getServerID(), false)).commitNow();
    }

    private void login() {
        // After VPN success, loginPageVPN sets vpnReady and calls login() again, which then passes
        // this guard; the reset below makes the next tap go through the VPN again.
        if (!vpnReady && SangForVPNUtils.getInstance().checkCurrServiceVPN()) {
            loginPageVPN();
            return;
        }
        vpnReady = false;
        String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // the SMS kinds send their verification code: an empty one is an empty field too
        boolean smsKind = "phoneVerify".equals(kind()) || "smsLogin".equals(kind());
        // && binds tighter than ||, so the check fails on an empty account, on an empty password
        // while that field is visible, or on an SMS kind with a blank code.
        if (account.isEmpty() || password.isEmpty() && passwordView.getVisibility() == View.VISIBLE
                || smsKind && verifyView.getText().toString().trim().isEmpty()) {
            ToastCommonUtil.showToast(R.string.login_empty);
            return;
        }
        // the phone number finds its server in the cloud directory, the org code through its lookup
        if (ServerInfoManager.getServerInfo() != null || "phone".equals(kind()) || "org".equals(kind())) {
            login(account, password);
            return;
        }
        // no stored server: the preset address is verified first (http and https when it has no scheme)
        String preset = LoadActivity.PRESET_SERVER_ADDR;
        // A null update key stores the verified preset as a new server, and the login then runs on
        // the UI thread; a failed verification only shows a toast.
        saveServerInfoThen(null, null, preset.startsWith("http") ? new String[]{preset} : new String[]{"http://" + preset, "https://" + preset},
                () -> login(account, password));
    }

    /** The current server's VPN first (its SMS and device-bind steps on this screen); the login follows its success. */
    private void loginPageVPN() {
        SangForVPNUtils.getInstance().loginPageRegisterVPN(new M3VPNContract.M3SFAuthResultListener() {
            @Override
            public void onAuthResultCallback(boolean auth, long errorCode, String errorStr, String serverInfo) {
                // Both results move to the UI thread before they touch views or start activities.
                runOnUiThread(() -> {
                    if (auth) {
                        vpnReady = true;
                        login();
                    } else {
                        ToastCommonUtil.showToast("VPN:" + errorStr);
                    }
                });
            }

            @Override
            public void onAuthProgress(int type, long errorCode, String errorStr, String serverInfo) {
                runOnUiThread(() -> {
                    // Without a stored VPN record for the current server, a password-renewal
                    // request falls through to needProgress like the other steps.
                    VPNInfoData info = SaveVPNUtils.getVPN(ServerInfoManager.getServerInfo().getServerID(), null);
                    if (type == SFAuthType.AUTH_TYPE_RENEW_PASSWORD.intValue() && info != null) {
                        // an expired VPN password is changed on its screen, as at the start (LoadActivity)
                        Intent change = new Intent(LoginActivity.this, VPNChangPWActivity.class);
                        change.putExtra("vpnurl", info.urlVPN);
                        change.putExtra("vpnusername", info.userNameVPN);
                        change.putExtra("spa", info.spaCode);
                        change.putExtra("oldpw", info.pwVPN);
                        change.putExtra("policy", errorStr);
                        // Request code 2000 is the one onActivityResult checks.
                        startActivityForResult(change, 2000);
                    } else {
                        SangForVPNUtils.getInstance().needProgress(type, errorStr, LoginActivity.this);
                    }
                });
            }

            @Override
            public void onPreShowDialog(boolean isShow) {
            }
        });
    }

    /** The VPN password change (2000): the new password goes into the current server's VPN record and the login goes on; given up, the screen stays. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code must also be 2000 and data must be present; otherwise nothing happens
        // and the screen stays as it is.
        if (requestCode == 2000 && resultCode == 2000 && data != null) {
            String serverId = ServerInfoManager.getServerInfo().getServerID();
            VPNInfoData vpn = SaveVPNUtils.getVPN(serverId, this);
            // The record keeps its SPA code, URL and user name, with the "pw" extra as its new
            // password. login() then starts the VPN authentication again, because vpnReady is
            // still false.
            SaveVPNUtils.saveVPN(serverId, vpn.spaCode, vpn.urlVPN, vpn.userNameVPN, data.getStringExtra("pw"), this);
            login();
        }
    }

    private void login(String account, String password) {
        // listener(account) also keeps the typed account, which the double-verify prompt later
        // uses as the user name.
        LoginUtile.LoginListener listener = listener(account);
        listener.account = account;
        listener.passWord = password;
        // the kind's fields, as LoadActivity sets them for its next login
        String kind = kind();
        listener.isPhoneLogin = "phone".equals(kind);
        // Both phone-verify flags come from the same test, so they are always equal for this first
        // attempt.
        listener.isPhoneVerifyLogin = listener.isPhoneVerifyLoginByMsg = "phoneVerify".equals(kind) || "smsLogin".equals(kind);
        // orgCode is null for every kind except org, and onSuccess stores it encoded.
        listener.orgCode = "org".equals(kind) ? orgView.getText().toString().trim() : null;
        listener.isMokey = "mokey".equals(kind);
        listener.verify = verifyView.getVisibility() == View.VISIBLE ? verifyView.getText().toString().trim() : null;
        loginUtile = new LoginUtile(this);
        loginUtile.login(listener);
    }

    private LoginUtile.LoginListener listener(String loginName) {
        return new LoginUtile.LoginListener() {
            @Override
            protected void onSuccess() {
                // the keys of LoadActivity's next login of this kind: the phone kinds find the user (its password or
                // SMS token) by the phone number, the phone login also by its id, the org login by server and user
                String type = isDoubleVerifyByMsg ? "doubleVerify" : kind();
                UserInfo user = CMPUserInfoManager.getUserInfo();
                // The phone numbers are stored unencoded and only for their kinds, with null
                // otherwise, while the other keys go through AndroidDesUtil.encode. The user id is
                // written under both spellings.
                getSharedPreferences("loginType", Context.MODE_PRIVATE).edit()
                        .putString("lastLoginType", AndroidDesUtil.encode(type))
                        .putString("phoneNumber", Arrays.asList("phone", "smsLogin", "doubleVerify").contains(type) ? user.getPhoneNumber() : null)
                        .putString("phoneNumberSMS", "phoneVerify".equals(type) ? user.getPhoneNumber() : null)
                        .putString("userId", AndroidDesUtil.encode(user.getUserID()))
                        .putString("userID", AndroidDesUtil.encode(user.getUserID()))
                        .putString("serverID", AndroidDesUtil.encode(user.getServerID()))
                        .putString("orgCode", AndroidDesUtil.encode(orgCode)).apply();
                toMain();
            }

            @Override
            protected void onError(CMPErrorCode error) {
                // Code -3010 offers device binding, -3005 shows the binding dialog, and -10086
                // stays silent; any other code shows its message, or the code itself when the
                // message is empty, so code -1 with no message shows "-1".
                if (error.getCode() == -3010) {
                    requestDeviceBind();
                } else if (error.getCode() == -3005) {
                    ShowDialogUtil.showBindingDialog(LoginActivity.this, error.getMessage());
                } else if (error.getCode() != -10086) {
                    ToastCommonUtil.showToast(TextUtils.isEmpty(error.getMessage()) ? String.valueOf(error.getCode()) : error.getMessage());
                }
            }

            @Override
            public void doubleVerifyLogin(String scanUuid, String phoneNumber) {
                // The SMS prompt must run on the UI thread; loginName is the account typed for the
                // first attempt.
                runOnUiThread(() -> askSmsCode(loginName, phoneNumber));
            }

            @Override
            protected void onServerChange(CMPResultCallback<Boolean> callback) {
                // A server change is always accepted at once.
                callback.onSuccess(true);
            }

            @Override
            public CordovaWebView onGetWebView() {
                return null;
            }
        };
    }

    /** Second factor: the SMS code sent to the user's phone (as the server shows it), then the login again with it. */
    private void askSmsCode(String account, String phoneNumber) {
        EditText code = new EditText(this);
        // A numeric keyboard is used for the SMS code.
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        new android.app.AlertDialog.Builder(this).setTitle(phoneNumber).setView(code)
                .setPositiveButton(R.string.common_sure, (d, w) -> {
                    LoginUtile.LoginListener listener = listener(account);
                    listener.isDoubleVerifyByMsg = true;
                    // The second attempt logs in with the phone number as account, the typed name
                    // as userName and the entered code as verify, without a password or kind
                    // flags. Cancelling simply closes the prompt.
                    listener.account = phoneNumber;
                    listener.userName = account;
                    listener.verify = code.getText().toString();
                    loginUtile = new LoginUtile(this);
                    loginUtile.login(listener);
                })
                .setNegativeButton(R.string.common_cancel, null).show();
    }

    private void requestDeviceBind() {
        CMPDialogEntity content = new CMPDialogEntity();
        content.setTitle(getTString(R.string.common_tip));
        content.setMessage(getTString(R.string.login_bindtip));
        content.setButtonTitles(Arrays.asList(getTString(R.string.common_sure), getTString(R.string.common_cancel)));
        // The account is read when the dialog opens, not when its button is tapped.
        String account = accountView.getText().toString().trim();
        CMPDialogUtile.showAlertView(this, content, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                // Index 0 is the confirm button, first in the button list above.
                if (index == 0) {
                    LoginUtile.requestDeviceBind(LoginActivity.this, false, account, new CMPResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                        }

                        @Override
                        public void onError(CMPErrorCode error) {
                            ToastCommonUtil.showToast(error.getMessage());
                        }
                    });
                }
            }
        });
    }

    private void toMain() {
        // the main screen's location upload needs AMap's privacy consent, as on LoadActivity's way
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        // Pad layouts get PadMainActivity, other devices MainActivity.
        Intent intent = new Intent(this, FeatureSupportControl.isPadLayout(this) ? PadMainActivity.class : MainActivity.class);
        // Clearing the task, together with finish, keeps back from returning to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public String getTString(int resId) {
        return getResources().getString(resId);
    }

    private static String decoded(String value) {
        try {
            // Any RuntimeException from decoding returns the input unchanged, so a name stored
            // unencoded is still shown.
            return AndroidDesUtil.decode(value);
        } catch (RuntimeException e) {
            return value;
        }
    }

    // the server-site page (ServerSiteAddFragmentNew) reports here

    @Override
    public void back() {
        // Removes the fragment in the site container, hides the container, and redraws the server
        // row with whatever is now stored.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fl_login_site)).commitNow();
        siteContainer.setVisibility(FrameLayout.GONE);
        showServer();
    }

    @Override
    public void saveServerInfo(String hint, String... urls) {
        // Verification uses editServerID, so an edited address replaces the stored server, and on
        // success the page closes through back().
        saveServerInfoThen(editServerID, hint, urls, this::back);
    }

    private void saveServerInfoThen(String updateServerKey, String hint, String[] urls, Runnable then) {
        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.context = this;
        params.hint = hint;
        // an edited address replaces the stored server
        params.updateServerKey = updateServerKey;
        params.urls = urls;
        params.presetSwitchIfExists = true;
        params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
            @Override
            public void onSuccess(ServerInfoRealmObject object) {
                // The verified server becomes current, and its VPN record is saved or deleted by
                // isSetVPN so that no earlier VPN setting stays attached to it.
                ServerInfoManager.setServerInfoByRealm(object, true);
                if (SangForVPNUtils.getInstance().isSetVPN()) {
                    SangForVPNUtils.getInstance().saveVPN(object.getServerID(), LoginActivity.this);
                } else {
                    SangForVPNUtils.getInstance().deleteVPN(object.getServerID());
                }
                // then is back() for the site page, or the login for the preset address; it never
                // runs after an error.
                runOnUiThread(then);
            }

            @Override
            public void onError(int code, String msg) {
                ToastCommonUtil.showToast(msg);
            }
        };
        ServerSiteCheckUtil.verifyServer(params);
    }

    @Override
    public void deleteServerInfo(String serverID) {
        ServerInfoManager.deleteServerInfo(serverID);
        // Deleting a server also removes its VPN record and closes the page.
        SangForVPNUtils.getInstance().deleteVPN(serverID);
        back();
    }

    @Override
    protected String getScreenShotPageTitle() {
        return getString(R.string.login);
    }
}
