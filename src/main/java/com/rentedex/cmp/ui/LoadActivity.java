/*
 * Runs the launch screen: it decides whether to open the home screen directly, log in silently, or
 * hand over to the manual login screen. onCreate starts a background thread that runs the privacy
 * consent, then SDK setup and the root and emulator checks, then the guide, then launch-source
 * parsing (push, deep link or extras). After that come the gesture check and the token or
 * credential login through the VPN listener. The requestOk map is shared across threads and
 * records which steps have finished. Every path that leaves this screen passes through either
 * reallyToMain or reallyToLogin, and both of them finish this activity.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import channel.other.tool.ChannelUtil;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.google.gson.Gson;
import com.lahm.library.EasyProtectorLib;
import com.permission.AndPermission;
import com.sangfor.sdk.base.SFAuthType;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.BuildChannelUtil;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.common.utils.RootCheckUtils;
import com.rentedex.cmp.common.utils.SignCheckUtile;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.utils.safe.ShowDialogUtil;
import com.rentedex.cmp.common.utils.screen.DisplayCutoutUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.skinlibrary.view.SkinThemeManager;
import com.rentedex.cmp.m3_base.utils.CMPCacheUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.updateapp.AutomergeHtmlUtile;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPZipCopyUtil;
import com.rentedex.cmp.manager.updateapp.LogUUUU;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.pm.PMLoginUtil;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.serversite.AccountMsgManager;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.CheckAuthUtil;
import com.rentedex.cmp.utiles.MainifestUtile;
import com.rentedex.cmp.utiles.PresetIPUtil;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.SangForVPNUtils;
import com.rentedex.cmp.vpn.SaveVPNUtils;
import com.rentedex.push.manager.CMPHuaweiConnectManager;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.rentedex.uc.AppContext;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.notification.RongBridgeActivity;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class LoadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static and mutable: checkLauncher overwrites it with a serverUrl taken from launch
     * parameters. The new value stays for the rest of the process, so later launches also see it.
     * presetLogin and thirdLogin use it to build the list of server URLs to verify.
     */
    public static String PRESET_SERVER_ADDR = "http://oa.example:19820";

    /**
     * Request code for GuideActivity; onActivityResult matches it to resume the launch flow once
     * the guide closes.
     */
    private final static int C_RequestKey_showGuide = 1002;
    private final static int C_CHECK_ROOT_ = 1004;
    private final static int C_CHECK_EMULATOR = 1005;
    /**
     * Message code for LoadHandler. checkLauncher sends it when launched with the
     * requestDeviceBind extra, and the login error path sends it on code -3010; both end in the
     * device-bind dialog.
     */
    private final static int C_LoginAction_requestDeviceBind = 7;

    /**
     * Decoded from the "loginType" preferences in getLastLoginInfo. It selects how saved
     * credentials are filled in, and "phone" or "mokey" also change how login and retry behave.
     */
    private String mLastLoginType;
    private boolean isAutoLogin, isMokey;
    //可写的应用标志
    private String readOnly;
    private Parcelable pushData;
    /**
     * Raw push JSON string; forwarded unchanged to the main screen when the launch came from a
     * push.
     */
    private String pushOptions;
    /**
     * fastLogin becomes true once a token or interface login succeeds. It is then passed to
     * toMainActivity so the main screen knows the login was a fast one.
     */
    private boolean isPush = false, fastLogin = false;
    /**
     * Third-party login payload from a deep link or the loginParams extra, URL-decoded when
     * possible. While it is non-empty, the gesture check is skipped and a stored session is not
     * reused. It is cleared on login success and on server-verification or login failure.
     */
    private String loginParmeter;
    /**
     * Supplied by OrderedDialogWrapper when the guide is shown. It must be notified when
     * GuideActivity returns so that queued ordered dialogs can continue.
     */
    private OrderedDialogWrapper.OnDismissListener guideDismissListener;

    /**
     * Holds saved credentials and login-mode flags built by getLastLoginInfo. loginWithVPN copies
     * them into the listener it actually uses. When it is null, the flow goes to the manual login
     * screen.
     */
    private LoginUtile.LoginListener mLoginListener;
    private final String TAG = "LOADaCTIVITY";

    /**
     * Created in onCreate on the main thread, so the root, emulator and device-bind dialogs
     * triggered from background threads are shown on the UI thread.
     */
    public LoadHandler mHandler;
    /**
     * True only when launch parameters carried a serverUrl. thirdLogin then verifies that server,
     * and presetLogin verifies it even when a server is already saved.
     */
    private boolean presetFromThird = false;
    /**
     * Starts true and is false only while the gesture or biometric check is pending.
     * hasPermissionToMain refuses to open the main screen in that window, so a racing login cannot
     * skip the check.
     */
    private AtomicBoolean isAuthRight = new AtomicBoolean(true);

    /**
     * The theme and full-screen mode are set before super.onCreate. When autoLogin is false, the
     * method only schedules the login screen and never sets a layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SkinThemeManager.initTheme();
        LoadLogUtils.timeLog("登录页面启动", true);
        LoadLogUtils.loadLog("进入登录页面。。。。。");
        LogUtils.stopLogIfOverTime();
        DisplayCutoutUtil.openFullScreenModel(LoadActivity.this);
        super.onCreate(savedInstanceState);
        LoadLogUtils.loadLog("登录页面预加载完成。。。。。");
        LoadLogUtils.loadLog("登录页面开始加载。。。。。");

        // Clears any state left from an earlier paperless-login attempt so that intiM3datauprage
        // starts fresh.
        PMLoginUtil.getInstance().reset();//非e签宝登录直接重置
        mHandler = new LoadHandler(this);
        // The extra defaults to true, so a plain launch runs the full automatic flow. Only an
        // explicit false skips straight to the login screen after 600 ms.
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin", true);
        AppContext.getInstance().isLoad = true;

        if (!autoLogin) {
            // The offline-package step is marked done at once so that any path reaching
            // toMainActivity does not wait on an update that will never run.
            requestOk.put(KEY_UPDATE_ZIP, true);
            mHandler.postDelayed(this::showLogin, 600);
            return;
        }
        // With no saved server there is nothing to update, so the update gate is opened
        // immediately.
        if (ServerInfoManager.getServerInfo() == null) {
            requestOk.put(KEY_UPDATE_ZIP, true);
        }
        LoadLogUtils.timeLog("后台登录耗时", false);
        // Starts the chain on a worker thread: privacy consent, then SDK setup, the root check,
        // the guide and launch-source parsing. The layout below is set while that thread runs.
        addTaskByID(99);
        setContentView(DeviceUtils.isPad(LoadActivity.this) ? R.layout.acitivity_login_pad : R.layout.acitivity_login_new);

        CMPCheckUpdate.isUpdateShow.set(false);
        // Resets the update-dialog flag, because hasPermissionToMain refuses to navigate while it
        // is true.
        loadNotePageImage();
    }

    private boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        LoadLogUtils.timeLog("登录页面显示", true);
    }

    /**
     * @Description 检查启动应用来源，是否是推送消息开启
     */
    private void checkLauncher(Intent intent) {
        // Runs on a worker thread. It fills isPush, pushData, pushOptions and loginParmeter from
        // the intent, then chooses the next step: jump to the main screen for a push, device
        // binding, paperless login, or the normal login chain.
        LoadLogUtils.loadLog("登录信息验证开始。。。。。");
        isPush = isFromPush(intent);

        if (!isPush) {
            // 通过 rentedex://m3?loginParams=xxxxx&gotoParams=XX 链接启动
            Uri uri = intent.getData();
            if (uri != null) {
                if ("rentedex".equals(uri.getScheme())
                        && "m3".equals(uri.getAuthority())) {
                    Set<String> queryParamNames = uri.getQueryParameterNames();
                    // A link with no query parameters leaves loginParmeter unchanged.
                    if (queryParamNames != null && queryParamNames.size() > 0) {

                        String login = uri.getQueryParameter("loginParams");
                        String go = uri.getQueryParameter("gotoParams");
                        int size = queryParamNames.size();
                        // Example: with loginParams=a and gotoParams=b the expected size is 2, so
                        // only the decoded loginParams value is used. A link with loginParams plus
                        // any other key fails the size test, and every parameter is then
                        // serialized into a JSON map.
                        int expectedSize = null == go ? 1 : 2;
                        if (size == expectedSize && null != login) {
                            loginParmeter = login;

                            try {
                                loginParmeter = URLDecoder.decode(login, "utf-8");
                            } catch (Exception ignored) {
                            }

                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            for (String key : queryParamNames) {
                                map.put(key, uri.getQueryParameter(key));
                            }
                            loginParmeter = GsonUtil.toJson(map);
                        }
                    }
                    // A bare deep link without login data, arriving while other screens are open,
                    // just closes this screen and leaves the existing task in front.
                    if (StringUtils.isEmpty(loginParmeter)) {
                        if (BaseApplication.getInstance().getActivityStack().size() > 1) {
                            this.runOnUiThread(() -> finish());
                            return;
                        }
                    }
                }
            } else {
                // Non-deep-link launches can pass the same payload as a plain string extra; a
                // failed URL-decode keeps the raw value.
                String options = intent.getStringExtra("loginParams");
                if (!TextUtils.isEmpty(options)) {

                    loginParmeter = options;
                    try {
                        loginParmeter = URLDecoder.decode(options, "utf-8");
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // 登录参数中带有服务器地址时，使用该地址
        try {
            // A null or non-JSON loginParmeter throws and is ignored. A non-empty serverUrl
            // switches the preset address and marks it as coming from the launch parameters.
            String serverUrl = new JSONObject(loginParmeter).optString("serverUrl");
            if (!serverUrl.isEmpty()) {
                PRESET_SERVER_ADDR = serverUrl;
                presetFromThird = true;
            }
        } catch (Exception ignored) {
        }
        // 撤销栈里除登录页还有别的 -- 且 Push ！！！ 且 ( 栈顶不是消息中心  |  且次栈顶也不是消息中心   |  栈大小不等于2)！！！
        if (BaseApplication.getInstance().getActivityStack().size() > 1
                && isPush
                && (!(BaseApplication.getInstance().getTopActivity() instanceof RongBridgeActivity)
                && !(BaseApplication.getInstance().getSecTopActivity() instanceof RongBridgeActivity)
                || BaseApplication.getInstance().getActivityStack().size() != 2)) {
            // 直接调到首页，让首页处理。
            this.runOnUiThread(() -> {
                requestOk.put(KEY_UPDATE_ZIP, true);
                toMainActivity("", false, false);

                finish();
            });

            return;
        }

        // 登录报文存在，则撤销所有其他非登录页面
        if (!TextUtils.isEmpty(loginParmeter)) {
            // Runs on the UI thread because other activities are finished here. This screen itself
            // is kept, so it can carry on with the new login payload.
            this.runOnUiThread(() -> {
                List<Activity> activityStack = BaseApplication.getInstance().getActivityStack();
                for (Activity activity : activityStack) {
                    // 只关闭登录页之外的页面
                    if (!(activity instanceof LoadActivity)) {
                        activity.finish();
                    }
                }

            });
        }

        // When the Huawei service check returns true, this flow stops here.
        if (CMPHuaweiConnectManager.checkHuaweiService(this)) {
            return;
        }

        boolean isRequestDeviceBind = getIntent().getBooleanExtra("requestDeviceBind", false);
        if (isRequestDeviceBind) {
            mHandler.sendEmptyMessage(C_LoginAction_requestDeviceBind);
            return;
        }
        // Reached only after the push, Huawei and device-bind cases have been ruled out.
        intiM3datauprage();
    }

    LoginUtile.LoginListener loginListener;

    private boolean loginFailedLast = false;

    /**
     * Called on a worker thread from addTaskByID(99), so the dialog is posted to the UI thread.
     * When no dialog is needed, privacyProtectionSuccess runs directly on that worker thread.
     */
    private void showPrivacyProtection() {
        LoadLogUtils.loadLog("进入登录页面，判断隐私协议。。。。。");
        if (isShowPrivacyProtection()) {
            this.runOnUiThread(() ->
                    PrivacyProtectionCheckUtil.showPrivacyProtectionCheck(this, new PrivacyProtectionCheckUtil.DilagOnClickButton() {
                        @Override
                        public void protocolDetail() {
                            startActivity(new Intent(getApplication(), PrivacyProtectionActivity.class));
                        }

                        @Override
                        public void buttonOnClick(boolean agree) {
                            // Agreeing stores the flag first, so the dialog is not shown again on
                            // later launches, and then continues the flow. Declining goes to
                            // showTip, which can reopen this dialog.
                            if (agree) {
                                privacyProtectionAgree();
                                privacyProtectionSuccess();
                            } else
                                showTip();
                        }
                    }));
        } else privacyProtectionSuccess();
    }

    /**
     * Third-party SDKs and crash reporting start only after consent is given or not needed. The
     * root and emulator checks run on their own thread, and checkGuide continues the main chain on
     * the current thread.
     */
    final void privacyProtectionSuccess() {
        CrashReport.initCrashReport(getApplicationContext(), getApplicationContext().getString(R.string.crashAppId), false);
        PresetIPUtil.initPresetIp();

        LogUtils.initEnv(SpeechApp.getCurProcessName(getApplicationContext()),
                AndPermission.hasPermissionNew(this, Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE")));

        LoadLogUtils.loadLog("判断隐私协议， 开启友盟等第三方SDK初始化以及登录数据回填。。。。。");
        addTaskByID(-222);
        checkGuide();
    }

    /**
     * When the device is bound for paperless login, that SSO attempt decides the route. On failure
     * the state is reset and the normal login runs; on success LoginActivity is opened with
     * pm_logined. The normal path is not run in parallel.
     */
    private void intiM3datauprage() {

        if (PMLoginUtil.getInstance().isDeviceBinded()) {
            PMLoginUtil.getInstance().init(this, new PMLoginUtil.OnPMLoginListener() {
                @Override
                public void onFailed() {
                    PMLoginUtil.getInstance().reset();

                    operLogin();
                }

                @Override
                public void onSuccess() {
                    Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
                    intent.putExtra("pm_logined", true);
                    startActivity(intent);
                }
            });

            PMLoginUtil.getInstance().paperlessSSOLogin();

            return;
        }

        operLogin();
    }

    /**
     * A serverUrl from the launch parameters takes priority. Otherwise a saved server leads to the
     * gesture and session checks, and no server leads to the manual login screen.
     */
    private void operLogin() {
        if (thirdLogin())
            return;

        if (ServerInfoManager.getServerInfo() != null) {
            checkGesture();
        } else {
            showLogin();
        }
    }

    final void privacyProtectionAgree() {
        // Writes false so that isShowPrivacyProtection returns false on later launches.
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).apply();
    }

    private boolean isShowPrivacyProtection() {// 判断是否需要再显示
        // The cloud switch is consulted first; when it says no, the local flag is not read.
        boolean isShowByCloud = PrivacyProtectionCheckUtil.isShowCustomPrivacyByCloud(LoadActivity.this);
        if (!isShowByCloud)
            return false;//从云端判断是否需要展示隐私协议

        return SpeechApp.getInstance().getSharedPreferences().getBoolean("IS_SHOW_PRIVACY_SYSTEM", true);
    }

    /**
     * Returns true for a RongCloud push message, or for a JSON options extra that passes the
     * server-ID check. As side effects it stores pushData and pushOptions and replaces
     * NotifierIntentUtils.mapOptions, which is set to null on every false path before parsing
     * ends.
     */
    private boolean isFromPush(Intent intent) {
        pushData = intent.getParcelableExtra("data");
        if (pushData != null && pushData instanceof PushNotificationMessage) {
            return true;
        } else {
            pushOptions = intent.getStringExtra("options");
            if (pushOptions == null || "".equals(pushOptions.trim())) {
                NotifierIntentUtils.mapOptions = null;
                return false;
            }
            try {
                Gson gson = new Gson();
                // When the options wrap an appData entry, that entry is parsed again and replaces
                // the outer map. Example: {"appData":"{\"serverId\":\"s1\"}"} ends up as
                // {serverId=s1}.
                NotifierIntentUtils.mapOptions = gson.fromJson(pushOptions, Map.class);
                Map map = NotifierIntentUtils.mapOptions;
                if (map.containsKey("appData")) {
                    Object appData = map.get("appData");
                    if (appData != null) {
                        map = gson.fromJson(appData.toString(), Map.class);
                        NotifierIntentUtils.mapOptions = map;
                    }
                }

            } catch (Exception e) {
                // Malformed options show a toast with the raw text and treat the launch as a
                // normal one.
                AndroidUtil.toastShort(getTString(R.string.param_format_error) + pushOptions);
                NotifierIntentUtils.mapOptions = null;
                return false;
            }
            Map map = NotifierIntentUtils.mapOptions;
            // Gson returns null for input such as "null". The options text is non-empty here, so
            // the launch still counts as a push and is marked read-only.
            if (map == null) {
                if (!TextUtils.isEmpty(pushOptions)) {
                    readOnly = "readonly";
                    return true;
                } else {
                    return false;
                }
            }
            // A push aimed at another server, or arriving when no server is saved, is treated as a
            // normal launch and not routed to the message.
            if (map.containsKey("serverId")) {
                String pushServerId = map.get("serverId").toString();
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                if (serverInfo == null) {
                    return false;
                }
                String remoteServerId = serverInfo.getServerID();
                if (!pushServerId.equals(remoteServerId)) {
                    return false;
                }
            }
            if (map.containsKey("readOnly")) {
                readOnly = map.get("readOnly").toString();
            }
            return true;
        }
    }

    private void checkGesture() {
        LoadLogUtils.loadLog("登录数据回填结束，手势密码验证。。。。。");
        // Login payloads from a third party may belong to a different account, so the gesture
        // check would not apply to them.
        if (!TextUtils.isEmpty(loginParmeter)) //当有第三方启动参数的时候, 说明有可能换账号登录，所以这时候就不验证手势了
        {
            checkTokenSession();
            return;
        }
        // Blocks hasPermissionToMain until CheckAuthUtil reports back. Every callback restores the
        // flag before continuing.
        isAuthRight.set(false);
        CheckAuthUtil.check4login(this, new CheckAuthUtil.CallBack() {
            @Override
            public void skip() {
                isAuthRight.set(true);
                checkTokenSession();
            }

            @Override
            public void onSuccess() {
                isAuthRight.set(true);
                checkTokenSession();
            }

            @Override
            public void onFailed(int touchType) {
                // On a failed check the user is sent to manual login, and pending ordered dialogs
                // are cleared so none of them appear over the login screen.
                isAuthRight.set(true);
                showLogin();
                OrderedDialogShowUtil.clear(LoadActivity.this);
            }

            @Override
            public boolean needDismissWhenSuccess() {
                return false;
            }
        });
    }


    /**
     * Reuses the stored session only when a user exists, is not forced to log in again, has no
     * third-party payload, and the token checks out. Otherwise it falls back to a credential login
     * built from saved data.
     */
    private void checkTokenSession() {
        LoadLogUtils.loadLog("手势密码验证结束， 开始验证session。。。。。");
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // 如果用户被强制退出，则触发重新登录
        if (userInfo == null || userInfo.isForceLogin() || !StringUtils.isEmpty(loginParmeter) || !CookieManager.isTokenOk(true)) {
            getLastLoginInfo();
            return;
        }

        SangForVPNUtils.getInstance().registerVPNLoad(new M3VPNContract.M3SFAuthResultListener() {
            @Override
            public void onAuthResultCallback(boolean success, long errorCode, String message, String authDomain) {
                // The offline-package check starts once the VPN step has reported. That keeps the
                // KEY_UPDATE_ZIP gate moving on every branch below.
                runOnUiThread(() -> checkUpload());
                // Success, VPN code -1111, or no network at all all continue with the stored
                // token. Any other VPN failure leads to the login screen.
                if (success) {
                    tokenLogin();
                    return;
                } else if (-1111 == errorCode) {
                    tokenLogin();
                    return;
                } else if ("none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                    tokenLogin();
                    return;
                }
                runOnUiThread(() -> showLogin());
            }

            @Override
            public void onAuthProgress(int status, long errorCode, String message, String authDomain) {
                VPNInfoData info = SaveVPNUtils.getVPN(ServerInfoManager.getServerInfo().getServerID(), null);
                // 密码过期
                if (status == SFAuthType.AUTH_TYPE_RENEW_PASSWORD.intValue()) {
                    if (null != info)
                        runOnUiThread(() -> {
                            // 修改密码
                            Intent dirInt = new Intent(LoadActivity.this, VPNChangPWActivity.class);
                            dirInt.putExtra("vpnurl", info.urlVPN);
                            dirInt.putExtra("vpnusername", info.userNameVPN);
                            dirInt.putExtra("spa", info.spaCode);
                            dirInt.putExtra("oldpw", info.pwVPN);
                            dirInt.putExtra("policy", message);
                            LoadActivity.this.startActivityForResult(dirInt, 2000);
                        });
                    return;
                }
                SangForVPNUtils.getInstance().needProgress(status, message, LoadActivity.this);


            }

            @Override
            public void onPreShowDialog(boolean show) {

            }
        });
    }

    /**
     * With no network it goes offline after a 200 ms pause. Otherwise it runs the post-login work
     * on a new LoginUtile, moves to the main screen as a fast login, and calls ucLogin one second
     * later on whatever activity is then on top.
     */
    public void tokenLogin() {
        if ("none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
            try {
                // Thread.sleep blocks whichever thread delivered the VPN callback for 200 ms
                // before continuing.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            offlineLogin(null);
        } else {
            fastLogin = true;
            LoginActivity.loginUtile = new LoginUtile(LoadActivity.this);
            LoginActivity.loginUtile.doAfterLogin(null, true, true);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            toMainActivity("", true, false);
            RxJavaKt.delayThenRunOnUiThread(1000, () -> {
                CMPBackgroundRequestsManager.ucLogin(SpeechApp.getInstance().getTopActivity());
                return null;
            });
            // Recording the login outcome stops delayOfficeToMain from treating the login as still
            // pending.
            requestOk.put(KEY_LOGIN, true);
        }
    }

    /**
     * Shown after the privacy agreement is declined. Button 0 reopens the agreement, and any other
     * button closes this screen.
     */
    final void showTip() {
        CMPDialogEntity tips = new CMPDialogEntity();
        tips.setMessage(getString(R.string.common_privacy_show));
        List titles = new ArrayList();
        titles.add(getTString(R.string.common_privacy_sure));
        titles.add(getTString(R.string.common_privacy_cancel));
        tips.setButtonTitles(titles);
        CMPDialogUtile.showAlertView(LoadActivity.this, tips, false, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int position) {
                if (position == 0)
                    showPrivacyProtection();
                else finish();

            }

        });
    }

    /**
     * 开启后台线程池
     */
    private void openThreadPool() {
        // Named for the thread pool but only starts checkLauncher on a new thread. It is used
        // after the guide returns and after a VPN password change.
        addTaskByID(-111);//检测启动状态
    }

    /**
     * Each known ID starts a new plain thread; unknown IDs do nothing. Task -222 also pauses the
     * associated-message polling before the root and emulator checks.
     */
    public void addTaskByID(final int taskID) {
        switch (taskID) {
            case 99:
                new Thread(
                        () -> showPrivacyProtection()
                ).start();
                break;
            case -111://检查来源
                new Thread(
                        () -> checkLauncher(getIntent())
                ).start();
                break;
            case -222://走完首次引导后 检测root,Emulator
                new Thread(() -> {
                    //暂停工作圈轮询
                    AccountMsgManager.stopPollAssociatedMsg();
                    initRootEmulator();
                    LoadLogUtils.loadLog("友盟等第三方SDK初始化完成。。。。。");

                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Keys of requestOk: a login outcome was recorded; the main screen was opened; the login
     * screen was opened; the offline package step finished; navigation is waiting on that step.
     */
    private static final String KEY_LOGIN = "login";
    private static final String KEY_TO_MAIN = "toMain";
    private static final String KEY_TO_LOGIN = "toLogin";
    private static final String KEY_UPDATE_ZIP = "updateZIP";
    private static final String KEY_WAIT_UPDATE_ZIP = "waitUpdateZIP";

    /**
     * Written from the UI thread, worker threads and VPN callbacks, so a concurrent map is used.
     * The presence of a key, not its value, drives most checks.
     */
    private final ConcurrentHashMap<String, Boolean> requestOk = new ConcurrentHashMap();

    /**
     * The map-SDK privacy flags are set before the main screen can use the map. Their exceptions
     * are ignored.
     */
    private void toMainActivity(String hideIds, boolean fastLogin, boolean offline) {
        LoadLogUtils.loadLog("登录成功后， 开始准备进入首页。。。。。");

        try {
            //高德地图
            MapsInitializer.updatePrivacyShow(this, true, true);
            // 同意隐私权限
            MapsInitializer.updatePrivacyAgree(this, true);
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
        } catch (Exception e) {
        }

        //等离线包更新结束了再做跳转，不然数据可能会有问题
        if (!requestOk.containsKey(KEY_UPDATE_ZIP)) {
            requestOk.put(KEY_WAIT_UPDATE_ZIP, true);
            // Polls every 500 ms until the package step records KEY_UPDATE_ZIP, then navigates
            // once. KEY_WAIT_UPDATE_ZIP also tells delayOfficeToMain not to start an offline login
            // meanwhile.
            RxJavaKt.intervalUntilSuccess(500, true, this, null, integer -> {
                if (requestOk.containsKey(KEY_UPDATE_ZIP)) {
                    hasPermissionToMain(hideIds, fastLogin, offline);
                    return true;
                }
                return false;
            });
        } else {
            hasPermissionToMain(hideIds, fastLogin, offline);
        }
    }


    /**
     * Any one guard is enough to abandon navigation: the auth check still running, an update
     * dialog showing, the main screen already opened, or GuideActivity on top. Callers do not
     * retry, except for the polling started in toMainActivity, which stops after one attempt.
     */
    protected void hasPermissionToMain(String hideIds, boolean fastLogin, boolean offline) {
        if (!isAuthRight.get()) {
            LogUtils.d("offline", "to mian failed authing");
            return;
        } else if (CMPCheckUpdate.isUpdateShow.get()) {
            // 有更新提示
            LogUtils.d("offline", "to mian failed show updating");
            return;
        } else if (requestOk.containsKey(KEY_TO_MAIN)) {
            LogUtils.d("offline", "to mian failed toMained");
            return;
        } else if (BaseApplication.getInstance().getTopActivity() instanceof GuideActivity) {
            LogUtils.d("offline", "to mian failed guiding");
            return;
        }
        CMPUserInfoManager.setIsOffLineLogin(offline);
        // An offline entry cancels the update check and flags offline mode for RepeatLoginUtil
        // before the main screen starts.
        if (offline) {
            CMPCheckUpdate.cancel();
            RepeatLoginUtil.setIsOffice(true);
        }

        reallyToMain(hideIds, fastLogin);

    }

    private void reallyToMain(String hideIds, boolean fastLogin) {
        // isVpnOut, when set, blocks navigation to the main screen entirely.
        if (isVpnOut) {
            return;
        }
        LoadLogUtils.loadLog("准备进入首页 -> 同步V5数据到H5。。。。。");
        UrlInterceptParserUtil.clear();
        // The flag is set before the activity starts, so a second caller racing in through
        // hasPermissionToMain or the error handler stops at its KEY_TO_MAIN check.
        requestOk.put(KEY_TO_MAIN, true);
        Intent intent = new Intent();
        // Pad layouts get PadMainActivity and everything else gets MainActivity; push data travels
        // only on the push path.
        if (FeatureSupportControl.isPadLayout(LoadActivity.this)) {
            intent.setClass(this, PadMainActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        intent.putExtra("isPush", isPush);
        if (isPush) {
            intent.putExtra("data", pushData);
            intent.putExtra("pushOptions", pushOptions);
            // Records when a push-driven login happened; a normal launch removes any earlier
            // value.
            CMPCacheUtil.set("pushLoginTime", System.currentTimeMillis());
        } else {
            CMPCacheUtil.remove("pushLoginTime");
        }
        intent.putExtra("readOnly", readOnly);
        intent.putExtra("hideIds", hideIds);
        intent.putExtra("fastLogin", fastLogin);
        //首次进入app，添加flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LogUtils.i("=======================================toMainActivity================" + System.currentTimeMillis());
        LoadLogUtils.timeLog("后台登录耗时", true);

        // The start and finish are posted to the UI thread because this method is often reached
        // from worker threads or VPN callbacks.
        runOnUiThread(() -> {
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        });
        LoadLogUtils.loadLog("准备进入首页 -> 跳转页面MainActivity。。。。。");

        // 保存红点，首次进入工作页面,给暂存不是第一次登录
        LocalDataUtile.saveDataForKey("show_rp", "false", true, false);

    }

    /**
     * desc:        获取设备验证申请
     */
    private void requestDeviceBind() {
        // Asks the user to request device binding. A successful request that returns true goes to
        // manual login; cancelling or dismissing goes there as well.
        CMPDialogEntity content = new CMPDialogEntity();
        content.setTitle(getTString(R.string.common_tip));
        content.setMessage(getTString(R.string.login_bindtip));
        List titles = new ArrayList();
        titles.add(getTString(R.string.common_sure));
        titles.add(getTString(R.string.common_cancel));
        content.setButtonTitles(titles);
        CMPDialogUtile.showAlertView(LoadActivity.this, content, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int position) {
                if (position == 0) {
                    LoginUtile.requestDeviceBind(LoadActivity.this, true, "", new CMPResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            if (data)
                                showLogin();
                        }

                        @Override
                        public void onError(CMPErrorCode error) {

                        }
                    });
                } else {
                    showLogin();
                }
            }

            @Override
            public void dismiss() {
                showLogin();
            }
        });
    }

    /**
     * Runs on the task -222 worker thread. The signature check is skipped for cloud builds, and
     * the dialogs are posted through mHandler so they appear on the UI thread.
     */
    private void initRootEmulator() {//检测Root
        if (!BuildChannelUtil.isCloudBuild())//是云端打包，不进行检测
            SignCheckUtile.check(LoadActivity.this);
        // A rooted device shows only the root warning and returns before the emulator check.
        // Without a handler the root result is dropped and the emulator check still runs.
        if (RootCheckUtils.isDeviceRooted()) {// 设备是否root
            if (null != mHandler) {
                mHandler.sendEmptyMessage(C_CHECK_ROOT_);
                return;
            }
        }
        try {
            // Huawei devices skip the emulator detection; any exception from the detector is
            // ignored.
            if (!DeviceUtils.isHUAWEI()
                    && EasyProtectorLib.checkIsRunningInEmulator(this, o -> LogUtils.i(TAG, o))
                    && null != mHandler) {//是否用模拟器运行M3
                mHandler.sendEmptyMessage(C_CHECK_EMULATOR);
            }
        } catch (Exception e) {
        }
    }

    //Root提示
    public void showRootMsg() {
        // A warning with a single confirm button; the flow continues whichever way the dialog is
        // closed.
        CMPDialogEntity content = new CMPDialogEntity();
        content.setTitle(getTString(R.string.secure_warning));
        content.setMessage(getTString(R.string.secure_warning_root_content));
        List titles = new ArrayList();
        titles.add(getTString(R.string.common_sure));
        content.setButtonTitles(titles);
        CMPDialogUtile.showAlertView(LoadActivity.this, content, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int position) {
                dialog.dismiss();
            }
        });
    }


    // 返回指定资源文字
    public String getTString(int rid) {
        return getResources().getString(rid);
    }

    //模拟器提示
    public void showEmulatorMsg() {
        // Same single-button warning as the root dialog, shown when emulator detection reports
        // true.
        CMPDialogEntity content = new CMPDialogEntity();
        content.setTitle(getTString(R.string.secure_warning));
        content.setMessage(getTString(R.string.secure_warning_emulator_content));
        List titles = new ArrayList();
        titles.add(getTString(R.string.common_sure));
        content.setButtonTitles(titles);
        CMPDialogUtile.showAlertView(LoadActivity.this, content, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int position) {
                dismiss();
            }
        });
    }

    private void checkGuide() {
        // When the guide has not finished, it is queued as an ordered dialog with ID 9996 so that
        // it does not overlap other ordered dialogs. The launch check then runs only after
        // GuideActivity returns; otherwise it runs at once on the current thread.
        if (!GuideActivity.isGuideFinish()) {
            new OrderedDialogWrapper(9996, true,
                    true).setActivity(LoadActivity.this)
                    .setOnShowCommandListener(onDismissListener -> {
                        guideDismissListener = onDismissListener;
                        Intent intent = new Intent(LoadActivity.this,
                                GuideActivity.class);
                        startActivityForResult(intent, C_RequestKey_showGuide);
                    }).show();
        } else {
            checkLauncher(getIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case C_RequestKey_showGuide:
                if (guideDismissListener != null) {
                    guideDismissListener.notifyDismiss();
                }
                Activity topActivity = BaseApplication.getInstance().getTopActivity();
                if (topActivity instanceof GuideActivity) {
                    BaseApplication.getInstance().getActivityStack().remove(topActivity);
                }
                openThreadPool();
                break;
            case 2000:// VPN密码修改页返回：新密码存入当前服务器的VPN信息后继续，放弃修改则去登录页
                // For request 2000, a successful result rerun through openThreadPool restarts the
                // whole launch check from checkLauncher.
                String serverId = ServerInfoManager.getServerInfo().getServerID();
                VPNInfoData vpn = SaveVPNUtils.getVPN(serverId, this);
                if (resultCode == 2000 && data != null && vpn != null) {
                    SaveVPNUtils.saveVPN(serverId, vpn.spaCode, vpn.urlVPN, vpn.userNameVPN, data.getStringExtra("pw"), this);
                    openThreadPool();
                } else {
                    showLogin();
                }
                break;
        }
    }

    /**
     * @return key标识
     * @description 返回分享的key
     */
    public String getAppkey() {
        // Reads application meta-data from the manifest; returns whatever MainifestUtile finds for
        // the key.
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appKey");
    }

    /**
     * @return secret 加密键
     * @description 返回分享的secret
     */
    public String getAppSecret() {
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appSecret");
    }

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a closed
     * screen alive. Messages arriving after destruction are dropped.
     */
    private static class LoadHandler extends Handler {
        WeakReference<LoadActivity> mActivity;

        LoadHandler(LoadActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null)
                return;
            LoadActivity aty = mActivity.get();
            if (aty == null || aty.isDestroyed()) return;

            switch (msg.what) {
                case C_LoginAction_requestDeviceBind:
                    aty.requestDeviceBind();
                    break;
                case C_CHECK_ROOT_:// 检查是否root
                    aty.showRootMsg();
                    break;
                case C_CHECK_EMULATOR://是否用模拟器运行M3
                    aty.showEmulatorMsg();
                    break;
            }
        }
    }


    /**
     * Chooses the splash background. An empty custom background uses the bundled loading image.
     * For servers that pass the V_7_1_SP1 version compare, the value is JSON resolved by
     * getSuitableImageUrl and prefixed with the server URL.
     */
    private void loadNotePageImage() {
        LoadLogUtils.loadLog("引导图片开始加载。。。。。");
        ImageView mainView = findViewById(R.id.iv_main_bg);
        String bg = CMPBackgroundRequestsManager.getStartStyle().getBg();
        //判断当前activity是否处于活动状态
        if (isDestroyed()) {  return; }
        LoadLogUtils.timeLog("自定义图片：" + bg, true);
        if (TextUtils.isEmpty(bg)) {
            ChannelUtil.getBaseInterface().fixXyOfLoadImage(mainView);
            GlideApp.with(this).load(R.drawable.icon_loading).into(mainView);
        } else {
            if (!TextUtils.isEmpty(bg) && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
                bg = getSuitableImageUrl(bg);
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                if (null != serverInfo && !StringUtils.isEmpty(bg)) {
                    bg = serverInfo.getServerurl() + bg;
                }
            }
            LoadLogUtils.timeLog("自定义图片：" + bg, true);
            // An empty result after resolution, for example no matching device-type object, falls
            // back to the bundled image.
            if (!TextUtils.isEmpty(bg)) {
                GlideApp.with(this)
                        .asBitmap()
                        .load(bg).into(mainView);
            } else {
                GlideApp.with(this).load(R.drawable.icon_loading).into(mainView);
            }
        }
    }

    /**
     * 根据屏幕比例获取合适的图片url
     */
    private String getSuitableImageUrl(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject padObject = jsonObject.optJSONObject("pad");
            JSONObject phoneObject = jsonObject.optJSONObject("phone");
            String realUrl = "";
            // In landscape the ratio is inverted so that it compares against portrait keys.
            // Example: 2340x1080 gives 2.1667, which becomes 0.4615.
            float resolutionRatio = (float) DisplayUtil.getScreenWidth(LoadActivity.this) / DisplayUtil.getScreenHeight(LoadActivity.this);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resolutionRatio = 1 / resolutionRatio;
            }
            // Starting at 100 guarantees the first entry is taken. Later entries replace it only
            // with a strictly smaller difference, so on ties the earlier entry wins.
            float minResolutionRatiValue = 100;//屏幕分辨率差之最小值
            if (DeviceUtils.isPad(LoadActivity.this)) {
                if (padObject != null) {
                    Map<String, String> backgroundMap = GsonUtil.fromJson(padObject, Map.class);

                    Set<String> keySet = backgroundMap.keySet();
                    for (Object resolution : keySet) {
                        String[] resolutions = resolution.toString().split("\\*");
                        //屏幕尺寸是 宽 * 高
                        float resolutionRatio1 = Float.valueOf(resolutions[0]) / Float.valueOf(resolutions[1]);
                        // Example: screen ratio 0.4615 with keys 1080*1920 (0.5625) and 1080*2400
                        // (0.45) gives differences 0.101 and 0.0115, so the 1080*2400 URL is
                        // chosen.
                        if (Math.abs(resolutionRatio1 - resolutionRatio) < minResolutionRatiValue) {
                            minResolutionRatiValue = Math.abs(resolutionRatio1 - resolutionRatio);
                            realUrl = backgroundMap.get(resolution);
                        }
                    }
                }
            } else {
                if (phoneObject != null) {
                    Map<String, String> backgroundMap = GsonUtil.fromJson(phoneObject, Map.class);

                    Set<String> keySet = backgroundMap.keySet();
                    for (Object resolution : keySet) {
                        String[] resolutions = resolution.toString().split("\\*");
                        float resolutionRatio1 = Float.valueOf(resolutions[0]) / Float.valueOf(resolutions[1]);
                        if (Math.abs(resolutionRatio1 - resolutionRatio) < minResolutionRatiValue) {
                            minResolutionRatiValue = Math.abs(resolutionRatio1 - resolutionRatio);
                            realUrl = backgroundMap.get(resolution);
                        }
                    }
                }
            }
            return realUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every branch eventually records KEY_UPDATE_ZIP, on success, error, exception, or when
     * nothing is pending. toMainActivity waits on that key, so a new branch must set it too.
     */
    final void checkUpload() {

        CMPCheckUpdate.DownloadListener listener = new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadStart() {
            }

            @Override
            public void isDownloadFinish(boolean hasUpdate) {
                requestOk.put(KEY_UPDATE_ZIP, true);
            }

            @Override
            public void isDownloadError(int code) {
                requestOk.put(KEY_UPDATE_ZIP, true);
            }


        };
        //true表示启动app，强制更新离线包
        if (CMPCheckUpdate.isFirstCheck()) {
            // The first check passes true, which the existing comment describes as forcing the
            // offline package update at launch; the listener opens the gate when it finishes or
            // fails.
            LogUUUU.showT("loadactivity 第一次下载，强制更新策略");
            CMPCheckUpdate.check(listener, 10000, true);
        } else {
            // Clears the copy failure flag before a new copy attempt.
            CMPZipCopyUtil.INSTANCE.setFailTag(false);
            if (CMPBackgroundCheckUpdate.hasUpdateZip()) {
                LogUUUU.showT("后台更新策略： 同步包到指定路径");
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long time = System.currentTimeMillis();
                            // The copy runs on its own thread. Whatever the result, the background
                            // update tag is reset to "false" so the same package is not copied
                            // again. A successful copy also merges the customized HTML, and merge
                            // errors are only logged.
                            CMPZipCopyUtil.INSTANCE.startCopy(ServerInfoManager.getServerInfo().getServerID(), isOk -> {
                                if (isOk) {
                                    requestOk.put(KEY_UPDATE_ZIP, true);
                                    CMPBackgroundCheckUpdate.setUpdateTag("false");
                                    LogUUUU.showT("后台更新策略： 同步包成功。 时间==" + (System.currentTimeMillis() - time));
                                    try {
                                        AutomergeHtmlUtile.automereHtml(AutomergeHtmlUtile.getMereInfo());
                                    } catch (Exception e) {
                                        LogUtils.e("合并客开代码错误" + e.getMessage());
                                    }
                                } else {
                                    CMPBackgroundCheckUpdate.setUpdateTag("false");
                                    LogUUUU.showT("后台更新策略： 同步包失败。 ");
                                    requestOk.put(KEY_UPDATE_ZIP, true);
                                }
                            });
                        } catch (Exception e) {
                            CMPBackgroundCheckUpdate.setUpdateTag("false");
                            LogUUUU.showT("后台更新策略： 同步包失败。 " + e.getMessage());
                            requestOk.put(KEY_UPDATE_ZIP, true);
                        }

                    }
                });
                th.start();
            } else {
                requestOk.put(KEY_UPDATE_ZIP, true);
                LogUUUU.showT("后台更新策略： 没有需要同步的包");
            }

        }
    }

    /**
     * Enters the main screen without the network only when the saved state is complete. It
     * requires a usable session (a JSESSIONID that is not "null" when there is no token, or a
     * valid token), an unexpired token, downloaded apps, a cached nav bar, no third-party payload,
     * and a last login type other than "mokey". Otherwise, and whenever face ID is set up, it
     * shows manual login.
     */
    private void offlineLogin(CMPErrorCode code) {
        if (CMPUserInfoManager.checkHasFaceID()) {
            showLogin();
            return;
        }
        ServerInfoManager.VERSION version = ServerInfoManager.VERSION.V_6_1_SP2;
        if (ServerInfoManager.versionCompare(version) //按照服务端版本号判断登录是否失效
                && CookieManager.getSession() != null
                && (StringUtils.isEmpty(CookieManager.getSession().getToken())
                && CookieManager.getSession().getJsessionId() != null
                && !CookieManager.getSession().getJsessionId().equals("null")
                || !StringUtils.isEmpty(CookieManager.getSession().getToken())
                && CookieManager.isTokenOk()
        )
                && !LoginUtile.checkTokenExpired()
                && MAppManager.checkAppDownloadComplete()
                && TextUtils.isEmpty(loginParmeter)
                && NavBarUtile.getLocalNavBar() != null
                && !"mokey".equals(AndroidKt.getDecodedString(getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType"))
        ) {
            // Skipped when the main screen was already opened. The three AppConfingManager flags
            // are set as if their requests had returned, so offline startup does not wait on them.
            if (!requestOk.containsKey(KEY_TO_MAIN)) {
                //走离线登录
                AppConfingManager.configBack = true;
                AppConfingManager.applistBack = true;
                AppConfingManager.userBack = true;
                CMPUserInfoManager.setIsOffLineLogin(true);
                //暂时只能往前走，所以直接在这里调通讯录得了
                CMPBackgroundRequestsManager.ucLogin(this);
                CMPCheckUpdate.cancel();
                // Navigation is delayed 200 ms and runs as offline, which makes
                // hasPermissionToMain cancel updates and mark offline mode.
                AndroidUtil.delayThenRunOnUiThread(200, () -> toMainActivity("", false, true));


            }
        } else {
            showLogin();
        }
    }

    /**
     * Records the login mode for this attempt. The phone-login retry in onError calls this again
     * with auto set to true.
     */
    private void login(boolean auto) {
        isMokey = "mokey".equals(mLastLoginType);
        isAutoLogin = auto;
        loginWithVPN(auto, isMokey);
    }

    public boolean isVpnOut = false;

    /**
     * Sets up a credential login that runs only after the VPN step reports back. The login itself
     * starts inside onAuthResultCallback, together with a 10-second offline fallback.
     */
    private void loginWithVPN(final boolean auto, final boolean mokey) {
        LogUtils.dStack(TAG, () -> "=======================================登录=================" + System.currentTimeMillis());
        String userName = null;
        String userPW = null;

        // Saved credentials are used only when a last login type is known and getLastLoginInfo
        // built a listener.
        if (!TextUtils.isEmpty(mLastLoginType)) {
            if (mLoginListener != null) {
                userName = mLoginListener.account;
                userPW = mLoginListener.passWord;
            }
        }

        //M3 登录前判断即时通讯信息
        if (MainActivity.hasMain) {
            CMPChatPlugin.doLogoutThings(LoadActivity.this, true);
        }

        LoginActivity.loginUtile = new LoginUtile(LoadActivity.this);
        final String accountName = userName;
        loginListener = new LoginUtile.LoginListener() {
            boolean isServerChange = false;

            // When the server is unreachable or there is no network after the interface call, it
            // falls back to offline login. Otherwise it navigates first as a fast login and then
            // runs the post-login work.
            @Override
            protected void onLoginInterfaceSuccess() {
                LoadLogUtils.loadLog("登录成功后，回调回来。");
                if (LoginActivity.loginUtile != null) {
                    if ("disconnect".equals(ConnectionManager.getCmpNetinfo().getServerStatus()) ||
                            "none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                        offlineLogin(null);
                    } else {
                        fastLogin = true;
                        toMainActivity("", true, false);
                        requestOk.put(KEY_LOGIN, true);
                        LoginActivity.loginUtile.doAfterLogin(null, false, true);
                    }
                }
            }

            @Override
            public void onServerChange(CMPResultCallback<Boolean> callback) {
                // Accepts a server change at once; the recorded flag makes onError call
                // handleServerChange.
                isServerChange = true;
                callback.onSuccess(true);
            }

            // Clears the third-party payload so that it is not reused, then navigates on the UI
            // thread.
            @Override
            public void onSuccess() {
                LoadActivity.this.runOnUiThread(() -> {
                            loginParmeter = null;
                            toMainActivity("", fastLogin, false);
                            requestOk.put(KEY_LOGIN, true);
                        }
                );
            }

            @Override
            public void onError(final CMPErrorCode error) {
                if (isFinishing() || isDestroyed()) return;
                if (isServerChange) handleServerChange();
                // Code -10086 ends the handling with no further action.
                if (error.getCode() == -10086) return;
                runOnUiThread(() -> {
                    //有可能在回连失败后，回吊登录接口，此时如果有main，就不应该刷新UI
                    if (requestOk.containsKey(KEY_TO_MAIN)) return;
                    // 如果没有密码失效，并且网络失效、NetWork或禁止访问，就让首页检测网络
                    if (auto && (error.getCode() == 13 || error.getCode() == -1001 || error.getCode() == -1009)) {
                        offlineLogin(error);
                        requestOk.put(KEY_LOGIN, false);
                        return;
                    }
                    // The server message may be JSON carrying its own "code". A non-JSON message
                    // leaves code at 0, so only error.getCode() is compared below.
                    JSONObject json = null;
                    int code = 0;
                    try {
                        json = new JSONObject(error.getMessage());
                        code = Integer.parseInt(json.getString("code"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // -3010, whether as the error code or inside the message, leads to the
                    // device-bind request dialog. -3005 shows the binding dialog with the server
                    // message.
                    if (-3010 == error.getCode() || -3010 == code) {
                        mHandler.sendEmptyMessage(C_LoginAction_requestDeviceBind);
                        requestOk.put(KEY_LOGIN, false);
                        return;
                    } else if (-3005 == error.getCode()) {// 设备未绑定
                        requestOk.put(KEY_LOGIN, false);
                        ShowDialogUtil.showBindingDialog(LoadActivity.this, error.getMessage());
                        return;

                    } else if (-3202 == error.getCode()) {
                        // For -3202, the saved password is cleared only for the stored user whose
                        // encoded login name matches this account, and the session token is
                        // emptied. The flow then continues to the login screen, because -3202 is
                        // excluded from the retry.
                        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                        if (userInfo != null) {
                            try {
                                String loginName = AndroidDesUtil.encode(accountName);
                                if (loginName.equals(userInfo.getLoginName())) {
                                    userInfo.setUserPassword("");
                                    CMPUserInfoManager.setUserInfo(userInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SessionInfo session = CookieManager.getSession();
                        if (session != null) {
                            session.setToken("");
                            CookieManager.setSession(session);
                        }
                    }

                    //手机号登录失败时重试一次
                    if (loginParmeter == null && "phone".equals(mLastLoginType) && !loginFailedLast && -3202 != error.getCode() && 2 != error.getCode() && error.getCode() != -3203) {
                        loginFailedLast = true;
                        LoadActivity.this.login(true);
                        return;
                    }
                    showLogin();
                    requestOk.put(KEY_LOGIN, false);
                    loginParmeter = null;
                });
            }

            private void handleServerChange() {
            }

            @Override
            public void doubleVerifyLogin(String account, String verify) {
                Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public CordovaWebView onGetWebView() {
                return null;
            }

            @Override
            public void onIntercept() {

            }

            @Override
            public void onFinishIntercept() {

            }
        };
        // Copies the mode flags and, when present, the saved login options into the listener that
        // LoginUtile will use.
        loginListener.isAuto = auto;
        loginListener.isPhoneLoginFaildLast = loginFailedLast;
        loginListener.account = userName;
        loginListener.passWord = userPW;
        loginListener.isMokey = mokey;
        loginListener.threeLoginPar = loginParmeter;
        loginListener.onlyLogin = true;
        if (mLoginListener != null) {
            loginListener.ignoreDoubleVerify = mLoginListener.ignoreDoubleVerify;
            loginListener.isPhoneLogin = mLoginListener.isPhoneLogin;
            loginListener.isPhoneVerifyLogin = mLoginListener.isPhoneVerifyLogin;
            loginListener.orgCode = mLoginListener.orgCode;
            loginListener.isPhoneVerifyLoginByMsg = mLoginListener.isPhoneVerifyLoginByMsg;
            loginListener.isDoubleVerifyByMsg = mLoginListener.isDoubleVerifyByMsg;
            loginListener.verify = mLoginListener.verify;
            loginListener.token = mLoginListener.token;
            loginListener.tokenExpire = mLoginListener.tokenExpire;
        }
        // One-element array so that the callbacks below can share and replace the progress dialog
        // reference.
        final Dialog[] dialogs = new Dialog[1];
        SangForVPNUtils.getInstance().registerVPNLoad(new M3VPNContract.M3SFAuthResultListener() {
            @Override
            public void onAuthResultCallback(boolean success, long errorCode, String message, String authDomain) {
                // The progress dialog is dismissed, and the offline-package check is started,
                // before the result is examined.
                runOnUiThread(() -> AndroidKt.safetyDismiss(dialogs[0]));
                runOnUiThread(() -> {
                    checkUpload();
                });
                // Success and code -1111 continue with the login and start the 10-second offline
                // fallback.
                if (success) {
                    if (LoginActivity.loginUtile != null && loginListener != null) {
                        LoginActivity.loginUtile.login(loginListener);
                    }
                    //等待10秒，没有走完登录就要离线登录
                    delayOfficeToMain();
                    return;
                } else if (-1111 == errorCode) {
                    if (LoginActivity.loginUtile != null && loginListener != null) {
                        LoginActivity.loginUtile.login(loginListener);
                    }
                    //等待10秒，没有走完登录就要离线登录
                    delayOfficeToMain();
                    return;
                } else if (1608001 == errorCode) {
                    // These three VPN codes only show a toast. No login, fallback or navigation
                    // follows, so the user stays on this screen.
                    ToastCommonUtil.showToast("vpn:" + message);
                    return;
                } else if (1602003 == errorCode) {
                    ToastCommonUtil.showToast("vpn:" + message);
                    return;
                } else if (errorCode == 30000001L) {
                    ToastCommonUtil.showToast("vpn:" + message);
                    return;
                }
                // Other VPN failures show the message and the login screen while a network exists.
                // Without a network the login is still attempted, with the offline fallback.
                runOnUiThread(() -> {
                    String networkType = ConnectionManager.getCmpNetinfo().getNetworkType();
                    if (!"none".equals(networkType)) {
                        ToastCommonUtil.showToast("VPN:" + message);
                        showLogin();
                    } else {
                        if (LoginActivity.loginUtile != null && loginListener != null) {
                            LoginActivity.loginUtile.login(loginListener);
                        }
                        //等待10秒，没有走完登录就要离线登录
                        delayOfficeToMain();
                    }
                });

            }

            @Override
            public void onAuthProgress(int status, long errorCode, String message, String authDomain) {
                // The progress dialog is dismissed before any password-change screen or dialog is
                // shown.
                runOnUiThread(() -> {
                    AndroidKt.safetyDismiss(dialogs[0]);
                    VPNInfoData info = SaveVPNUtils.getVPN(ServerInfoManager.getServerInfo().getServerID(), null);
                    // 密码过期
                    if (status == SFAuthType.AUTH_TYPE_RENEW_PASSWORD.intValue()) {
                        if (null != info) {
                            runOnUiThread(() -> {
                                // 修改密码
                                Intent dirInt = new Intent(LoadActivity.this, VPNChangPWActivity.class);
                                dirInt.putExtra("vpnurl", info.urlVPN);
                                dirInt.putExtra("vpnusername", info.userNameVPN);
                                dirInt.putExtra("spa", info.spaCode);
                                dirInt.putExtra("oldpw", info.pwVPN);
                                dirInt.putExtra("policy", message);
                                LoadActivity.this.startActivityForResult(dirInt, 2000);
                            });
                        }
                    } else if (status == SangForVPNUtils.BIND_AUTH_DEVICE_VALUE) {
                        //登录过期 弹出提示框
                        VPNDialogUtil.showAlertDialogOneClick(LoadActivity.this, "", getResources().getString(R.string.vpn_login_expired), false, false, new VPNDialogUtil.DialogCall() {
                            @Override
                            public void callButton(String clickButton, Dialog dialog, CountDownTimer countDownTimer) {
                                LoadActivity.this.showLogin();
                            }
                        });
                    } else {
                        SangForVPNUtils.getInstance().needProgress(status, message, LoadActivity.this);
                    }
                });

            }

            @Override
            public void onPreShowDialog(boolean show) {
                runOnUiThread(() -> {
                    // Only one progress dialog is created per login attempt, even when the SDK
                    // asks to show it more than once.
                    if (show && dialogs[0] == null) {
                        dialogs[0] = CMPDialogUtile.showProgressDialog(LoadActivity.this,
                                getResources().getString(R.string.vpn_login_hint), true);
                    }
                });
            }
        });
    }

    /**
     * Skipped when face ID is set up. After 10 seconds, an unreported login is marked false. If
     * navigation is waiting on the package update, or the login screen has opened, nothing more
     * happens; otherwise an offline login is tried, and offlineLogin itself skips when the main
     * screen is already open.
     */
    final void delayOfficeToMain() {
        if (CMPUserInfoManager.checkHasFaceID()) {
            return;
        }
        runOnUiThread(() -> AndroidUtil.delayThenRunOnUiThread(10000, LoadActivity.this, () -> {
            if (!requestOk.containsKey(KEY_LOGIN))
                requestOk.put(KEY_LOGIN, false);
            if (requestOk.containsKey(KEY_WAIT_UPDATE_ZIP)) {
                return;
            }
            if (!requestOk.containsKey(KEY_TO_LOGIN)) {
                offlineLogin(null);
            }
        }));
    }

    /**
     * Verifies the preset server first when none is saved or when the address came from launch
     * parameters. A successful verification always logs in with auto set to false, and a failure
     * clears the payload and shows manual login. Otherwise it logs in directly with the given auto
     * flag.
     */
    private void presetLogin(boolean isAuto) {
        LoadLogUtils.loadLog("获取最后登录IP，账号信息结束， 开始准备登录（登录数据拼接）。。。。。");
        if (!PRESET_SERVER_ADDR.equals("") && (ServerInfoManager.getServerInfo() == null || presetFromThird)) {
            String [] presetServerList = null;
            if (!PRESET_SERVER_ADDR.startsWith("http")&& !PRESET_SERVER_ADDR.startsWith("https")){
                 presetServerList = new String[]{"http://" + PRESET_SERVER_ADDR, "https://" + PRESET_SERVER_ADDR};
            }else {
                presetServerList=new String[]{PRESET_SERVER_ADDR};
            }
            ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
            params.context=getBaseContext();
            params.presetSwitchIfExists = true;
            params.urls=presetServerList;
            params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                @Override
                public void onSuccess(ServerInfoRealmObject serverInfo) {
                    CertificatesHelper.reFreshCertificates();
                    doAfter();
                }

                @Override
                public void onError(int code, String msg) {

                    loginParmeter = null;
                    AndroidUtil.toastShort(msg);
                    showLogin();
                }
                private void doAfter() {
                    login(false);
                }

            };
            ServerSiteCheckUtil.verifyServer(params);
        } else {
            login(isAuto);
        }
    }

    /**
     * 回填最后一个登陆账户的信息
     */
    private void getLastLoginInfo() {
        LoadLogUtils.loadLog("验证session结束， 获取最后登录IP，账号信息。。。。。");
        SharedPreferences sp = getSharedPreferences("loginType", Context.MODE_PRIVATE);
        try {
            mLastLoginType = AndroidKt.getDecodedString(sp, "lastLoginType");
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(mLastLoginType)) {
            mLoginListener = new LoginUtile.LoginListener() {
                @Override
                protected void onSuccess() {

                }

                @Override
                protected void onError(CMPErrorCode code) {

                }
            };
            // The current user's encoded login name and password are decoded as defaults. A
            // password that cannot be decoded becomes an empty string, not null.
            UserInfo userInfo = CMPUserInfoManager.getUserInfo(false);
            if (userInfo != null) {
                String account = userInfo.getLoginName();
                if (!TextUtils.isEmpty(account)) {
                    try {
                        account = AndroidDesUtil.decode(account);
                    } catch (Exception e) {
                        e.printStackTrace();
                        account = null;
                    }
                    String password = userInfo.getUserPassword();
                    if (!TextUtils.isEmpty(password)) {
                        try {
                            password = AndroidDesUtil.decode(password);
                        } catch (Exception e) {
                            e.printStackTrace();
                            password = null;
                        }
                    }
                    if (password == null)
                        password = "";
                    mLoginListener.account = account;
                    mLoginListener.passWord = password;
                }
            }

            // Maps the stored type string to a case number. An unknown type stays -1, keeps the
            // default credentials and still proceeds to automatic login.
            int type = -1;
            if ("org".equals(mLastLoginType)) {
                type = 2;
            } else if ("phone".equals(mLastLoginType)) {
                type = 1;
            } else if ("mokey".equals(mLastLoginType)) {
                type = 0;
            } else if ("phoneVerify".equals(mLastLoginType)) {
                type = 3;
            } else if ("smsLogin".equals(mLastLoginType)) {
                type = 4;
            } else if ("doubleVerify".equals(mLastLoginType)) {
                type = 5;
            } else if ("ip".equals(mLastLoginType)) {
                type = 6;
            }
            // These reset values apply to every type before the case-specific fields are set.
            mLoginListener.verify = "";
            mLoginListener.orgCode = "";
            mLoginListener.isPhoneVerifyLogin = false;
            mLoginListener.isPhoneLogin = false;
            switch (type) {
                // Phone login fills the phone number only when the stored userId matches the
                // current user. When that user has no password saved, the user lists of all
                // servers are searched for an entry with the same decoded phone number.
                case 1: {
                    mLoginListener.isPhoneLogin = true;
                    String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumber");
                    if (!StringUtils.isEmpty(phoneNumber)) {
                        String userId = AndroidKt.getDecodedString(sp, "userId");
                        //手机登录时，ID与当前用户不同不回填账号
                        if (userInfo != null) {
                            String userID = userInfo.getUserID();
                            if (userId.equals(userID)) {
                                String password = "";

                                try {
                                    password = AndroidDesUtil.decode(CMPUserInfoManager.getUserInfoByID(userId).getUserPassword());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (StringUtils.isEmpty(password) && ServerInfoManager.getServerInfoList() != null) {
                                    for (Iterator<ServerInfo> iterator = ServerInfoManager.getServerInfoList().iterator(); iterator.hasNext(); ) {
                                        ServerInfo serverInfo = iterator.next();
                                        List<UserInfo> userInfoList = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                                        for (int i = 0; i < userInfoList.size(); i++) {
                                            UserInfo tempUserInfo = userInfoList.get(i);
                                            try {
                                                if (phoneNumber.equals(AndroidDesUtil.decode(tempUserInfo.getPhoneNumber()))) {
                                                    if (!StringUtils.isEmpty(tempUserInfo.getUserPassword()))
                                                        password = AndroidDesUtil.decode(tempUserInfo.getUserPassword());
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                mLoginListener.account = phoneNumber;
                                mLoginListener.passWord = password;
                            }
                        }
                    }
                    break;
                }
                // Organization login loads the user by saved server ID and user ID; each value
                // keeps its stored form if decoding fails.
                case 2: {
                    String orgCode = AndroidKt.getDecodedString(sp, "orgCode");
                    if (!StringUtils.isEmpty(orgCode)) {
                        mLoginListener.orgCode = orgCode;
                        String serverID = AndroidKt.getDecodedString(sp, "serverID");
                        String userID = AndroidKt.getDecodedString(sp, "userID");
                        userInfo = CMPUserInfoManager.getUserInfoByServerIDAndUserId(serverID, userID);
                        if (userInfo != null) {
                            String password = userInfo.getUserPassword();
                            String account = userInfo.getLoginName();
                            try {
                                password = AndroidDesUtil.decode(password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                account = AndroidDesUtil.decode(account);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mLoginListener.account = account;
                            mLoginListener.passWord = password;
                        }
                    }
                    break;
                }
                // Nulling the listener for the "mokey" type sends the flow to the manual login
                // screen below.
                case 0: {
                    mLoginListener = null;
                    break;
                }
                // The SMS phone search takes the saved password of a stored user whose decoded
                // phone number matches.
                case 3: {
                    mLoginListener.isPhoneVerifyLogin = true;
                    mLoginListener.isPhoneVerifyLoginByMsg = true;
                    String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumberSMS");
                    if (!StringUtils.isEmpty(phoneNumber) && ServerInfoManager.getServerInfoList() != null) {
                        String password = "";
                        for (Iterator<ServerInfo> iterator = ServerInfoManager.getServerInfoList().iterator(); iterator.hasNext(); ) {
                            ServerInfo serverInfo = iterator.next();
                            List<UserInfo> userInfoList = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                            for (int i = 0; i < userInfoList.size(); i++) {
                                UserInfo tempUserInfo = userInfoList.get(i);
                                try {
                                    if (phoneNumber.equals(AndroidDesUtil.decode(tempUserInfo.getPhoneNumber()))) {
                                        if (!StringUtils.isEmpty(tempUserInfo.getUserPassword()))
                                            password = AndroidDesUtil.decode(tempUserInfo.getUserPassword());
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mLoginListener.account = phoneNumber;
                        mLoginListener.passWord = password;
                    }
                    break;
                }
                case 4: {
                    mLoginListener.isPhoneVerifyLogin = true;
                    mLoginListener.isPhoneVerifyLoginByMsg = true;
                    String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumber");
                    if (!StringUtils.isEmpty(phoneNumber) && ServerInfoManager.getServerInfoList() != null) {
                        String token = "", tokenExpire = "";
                        // The labeled break stops at the first user with a matching phone number,
                        // across all servers, and takes that user's token and expiry.
                        search:
                        for (Iterator<ServerInfo> iterator = ServerInfoManager.getServerInfoList().iterator(); iterator.hasNext(); ) {
                            ServerInfo serverInfo = iterator.next();
                            List<UserInfo> userInfoList = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                            for (int i = 0; i < userInfoList.size(); i++) {
                                UserInfo tempUserInfo = userInfoList.get(i);
                                try {
                                    if (phoneNumber.equals(AndroidDesUtil.decode(tempUserInfo.getPhoneNumber()))) {
                                        token = tempUserInfo.getToken();
                                        tokenExpire = tempUserInfo.getTokenExpired();
                                        break search;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mLoginListener.verify = null;
                        mLoginListener.account = phoneNumber;
                        mLoginListener.token = token;
                        mLoginListener.tokenExpire = tokenExpire;
                        mLoginListener.isPhoneVerifyLoginByMsg = true;
                    }
                    break;
                }
                case 5: {
                    mLoginListener.isDoubleVerifyByMsg = true;
                    String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumber");
                    if (!StringUtils.isEmpty(phoneNumber) && ServerInfoManager.getServerInfoList() != null) {
                        String token = "", tokenExpire = "";
                        search:
                        for (Iterator<ServerInfo> iterator = ServerInfoManager.getServerInfoList().iterator(); iterator.hasNext(); ) {
                            ServerInfo serverInfo = iterator.next();
                            List<UserInfo> userInfoList = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                            for (int i = 0; i < userInfoList.size(); i++) {
                                UserInfo tempUserInfo = userInfoList.get(i);
                                try {
                                    if (phoneNumber.equals(AndroidDesUtil.decode(tempUserInfo.getPhoneNumber()))) {
                                        token = tempUserInfo.getToken();
                                        tokenExpire = tempUserInfo.getTokenExpired();
                                        break search;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mLoginListener.verify = null;
                        mLoginListener.account = phoneNumber;
                        mLoginListener.token = token;
                        mLoginListener.tokenExpire = tokenExpire;
                    }
                    break;
                }
                // For the "ip" type, only the double-verification skip is set; the default
                // credentials are kept.
                case 6: {
                    mLoginListener.ignoreDoubleVerify = true;
                    break;
                }
            }

        }

        // Without a known type or a usable listener the user logs in manually; otherwise the
        // preset server is checked before logging in.
        if (TextUtils.isEmpty(mLastLoginType) || mLoginListener == null) {
            showLogin();
        } else {
            presetLogin(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 显示登录框
     */
    final void showLogin() {
        // Every route to manual login goes through here.
        reallyToLogin();
    }

    private void reallyToLogin() {
        // Forwards the showVerify and requestDeviceBind extras only when this launch carried them.
        // KEY_TO_LOGIN stops the delayed offline fallback from acting afterwards.
        Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
        if (getIntent().hasExtra("showVerify")) {
            intent.putExtra("showVerify", getIntent().getBooleanExtra("showVerify", false));
        }
        if (getIntent().hasExtra("requestDeviceBind")) {
            intent.putExtra("requestDeviceBind", getIntent().getBooleanExtra("requestDeviceBind", false));
        }
        runOnUiThread(() -> {
            startActivity(intent);
            requestOk.put(KEY_TO_LOGIN, true);
            finish();
        });
    }

    private boolean thirdLogin() {
        // Starts server verification for an address that came from launch parameters and returns
        // true, so operLogin stops; the login then follows asynchronously. Returns false when no
        // such address exists.
        if (!PRESET_SERVER_ADDR.equals("") && presetFromThird) {
            String [] presetServerList = null;
            if (!PRESET_SERVER_ADDR.startsWith("http")&& !PRESET_SERVER_ADDR.startsWith("https")){
                presetServerList = new String[]{"http://" + PRESET_SERVER_ADDR, "https://" + PRESET_SERVER_ADDR};
            }else {
                presetServerList=new String[]{PRESET_SERVER_ADDR};
            }
            ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
            params.context=getBaseContext();
            params.presetSwitchIfExists = true;
            params.urls=presetServerList;
            params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                @Override
                public void onSuccess(ServerInfoRealmObject serverInfo) {
                    CertificatesHelper.reFreshCertificates();
                    doAfter();
                }

                @Override
                public void onError(int code, String msg) {

                    loginParmeter = null;
                    AndroidUtil.toastShort(msg);
                    showLogin();
                }
                private void doAfter() {
                    login(false);
                }

            };
            ServerSiteCheckUtil.verifyServer(params);
            return true;
        }
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial back press is consumed, so back does nothing on this screen; key
        // repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View view) {
    }
}
