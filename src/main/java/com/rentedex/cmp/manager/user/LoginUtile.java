/*
 * Runs a client login against a chosen server, then a chain of setup stages after login, and
 * reports the result to a LoginListener. login() picks a path (org-code lookup, phone lookup
 * through a cloud directory, a Mokey token, or a direct login), and each path ends in loginT,
 * which builds the encrypted request and stores the returned user and session. A successful
 * response queues stages on a three-thread pool, and each stage queues the next: load server
 * config, init app data, sync cookies into the web view, sync data to H5. Completion needs both
 * the H5 stage and the update check, tracked in requestOk, and LoginHandler delivers outcomes on
 * the main thread. Static helpers handle device binding, background requests after login and the
 * token-expiry check.
 */
package com.rentedex.cmp.manager.user;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.sm.smtool.sm3.SM3Utils;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.RsaUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.utils.safe.AndroidLoginEncoder;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.lib_offlinecontact.service.OffContactService;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerMemberEntity;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerUserConfig;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerUserEntity;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.skinlibrary.view.SkinThemeManager;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.m3_base.utils.SpeechRobotUtil;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.FaceVerifyDialog;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.mokey.MokeyCallBack;
import com.rentedex.cmp.ui.mokey.Mokey_Manger;
import com.rentedex.cmp.ui.serversite.PartJobManager;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.FaceVerifyUtil;
import com.rentedex.cmp.utiles.ShareUtil;
import com.rentedex.cmp.utiles.StatUtil;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.push.CmpPushManager;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the state of one login attempt: listener, cached outcome, the requestOk
 * completion flags and the stage thread pool. Messages sent through sendMessage and
 * sendErrorMessage reach the listener on the main thread.
 */
public class LoginUtile {

    /**
     * 登录流程完成
     */
    private static final int C_LoginAction_Success = 1000;
    //doAfterLogin
    private static final int C_LoginAction_doAfterLoginOnMain = 1;
    //登录成功后，查询服务器配置信息
    private static final int C_LoginAction_LoadAppConfig = 2;
    //加载配置信息成功后，自动执行APP数据初始化操作
    private static final int C_LoginAction_InitAppData = 3;
    //APP数据初始化后，自动初始化cookie
    private static final int C_LoginAction_SysDataToCookie = 4;
    //cookie初始化完毕，载入app配置信息
    private static final int C_LoginAction_SysDataToH5 = 5;
    /**
     * 检查更新
     */
    private static final int C_LoginAction_CheckAPPUpload = 6;
    /**
     * Public id of the UC login task. addTaskByID runs it on the pool. It is queued beside the
     * config stage after every successful login response, or alone on the fast auto-login path.
     */
    public static final int C_LoginAction_LOGIN_UC = 9;
    /**
     * 错误信息
     */
    private static final int C_LoginAction_Error = -1000;
    /**
     * LoginHandler forwards messages with this id to onError without storing them in
     * cacheErrorMsg. The -3005 login response in loginT goes through sendErrorMessage, which
     * always uses C_LoginAction_Error.
     */
    private static final int C_LoginAction_Error_Hve_binding = -3005;

    /**
     * Keys of requestOk. KEY_CHECKUPDATE marks the update check as done; auto login, relogin,
     * doAfterLogin and loadAppConfigFromService(listener) preset it to true. KEY_LOGIN marks the
     * H5 sync as done. Whichever of checkAPPUpload's finish callback and sysDateToH5's success
     * runs second sends C_LoginAction_Success.
     */
    private static final String KEY_CHECKUPDATE = "checkUpdate";
    private static final String KEY_LOGIN = "login";


    private static final String TAG = "LoginUtile";
    /**
     * A soft reference lets the activity be collected, so every activity.get() may return null.
     * That null is passed on to server verification, layout checks, language setup and the face ID
     * dialog.
     */
    private final SoftReference<Activity> activity;
    /**
     * setLoginListener, login, doAfterLogin and loadAppConfigFromService(listener) replace it.
     * loginT rewrites the credential fields of the listener given to login() in place.
     */
    private LoginListener loginListener;
    /**
     * 执行登录方法后接收信息Handler
     */
    private LoginHandler mHandler;
    /**
     * 错误状态
     */
    private CMPErrorCode cacheErrorMsg;
    /**
     * Only the C_LoginAction_Success message sets this, on the main thread. Together with
     * cacheErrorMsg it lets setLoginListener replay the outcome to a listener attached late.
     */
    private boolean loginOk;
    /**
     * Static, so it outlives instances: it holds the last failed login response. getServer and
     * loopList replay it instead of retrying, and a later success clears it.
     */
    private static CMPErrorCode cacheLastFailed;

    public boolean isFromDoubleVerify() {
        return isFromDoubleVerify;
    }

    public void setFromDoubleVerify(boolean fromDoubleVerify) {
        isFromDoubleVerify = fromDoubleVerify;
    }

    /**
     * When true, loginT passes true as the login-cookie flag of the login request, whatever
     * fromAutoLogin works out to.
     */
    private boolean isFromDoubleVerify = false;

    /**
     * Before loginOk is set, the listener is only stored. After that it is called at once and not
     * stored: onError with cacheErrorMsg when an error was recorded, otherwise onSuccess.
     */
    public void setLoginListener(LoginListener loginListener) {
        if (loginOk) {
            if (cacheErrorMsg != null) {
                loginListener.onError(cacheErrorMsg);
            } else {
                loginListener.onSuccess();
            }
        } else {
            this.loginListener = loginListener;
        }
    }

    /**
     * It is a concurrent map, but each check-then-put in the two finishing callbacks also runs
     * inside synchronized(LoginUtile.this). That way exactly one of them sees the other's flag and
     * sends success. Every loginT clears it.
     */
    private final ConcurrentHashMap<String, Boolean> requestOk = new ConcurrentHashMap<>();
    /**
     * Starts as the session found at construction and later holds the last session that sysCookie
     * wrote into the web view. sysCookie compares the current session with it to decide whether
     * cookies need writing again.
     */
    private SessionInfo beginSession;
    /**
     * Base64 access token returned by Mokey login. When it is non-empty, loginT sends it as
     * accToken with trustdo_type "mokey_m3".
     */
    private String mAccToken = "";

    /**
     * Snapshots the current session, binds a LoginHandler to the main looper and replaces the pool
     * with a fresh three-thread one. Once closeThreadPool runs, addTaskByID queues nothing more
     * for this instance.
     */
    public LoginUtile(Activity activity) {
        this.activity = new SoftReference<>(activity);
        mHandler = new LoginHandler(this);
        beginSession = CookieManager.getSession();
        closeThreadPool();
        fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    /**
     * sysCookie sets this to false when it finds the web view cookies already present and the
     * session unchanged; nothing in this class sets it back.
     */
    public boolean resetedSession = true;

    /**
     * Entry point. It first clears the associated account, part-job state and cached HTTP error
     * info so nothing carries over from an earlier login. The branches are checked in order: an
     * org code wins over phone login, and phone login wins over Mokey.
     */
    public void login(LoginListener loginListener) {
        //重新登录，关联账号置空
        AssociatedAccountManager.reset();
        PartJobManager.reset();
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        this.loginListener = loginListener;
        //解密
        try {
            // Credentials may arrive DES-encoded, so both fields are decoded, and a value whose
            // decode throws is kept unchanged. loginT then works from plain text and encodes again
            // before sending.
            loginListener.account = AndroidDesUtil.decode(loginListener.account);
        } catch (Exception e) {
        }
        try {
            loginListener.passWord = AndroidDesUtil.decode(loginListener.passWord);
        } catch (Exception e) {
        }

        if (!StringUtils.isEmpty(loginListener.orgCode)) {
            getOrgServer(loginListener);
        } else if (loginListener.isPhoneLogin) {
            getServer(loginListener.isPhoneLoginFaildLast, loginListener.isAuto);
        } else if (loginListener.isMokey) {
            // onIntercept precedes the Mokey flow and onFinishIntercept follows its success. A
            // Mokey error calls the listener's onError directly, not through the handler, so
            // cacheErrorMsg is not set.
            loginListener.onIntercept();
            Mokey_Manger.doMokeyLogin((CMPBaseWebActivity) activity.get(), loginListener.account, new MokeyCallBack() {
                @Override
                public void onSuccess(String base64AccessToken) {
                    mAccToken = base64AccessToken;
                    loginListener.onFinishIntercept();
                    loginT(loginListener.isAuto);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    loginListener.onError(new CMPErrorCode(code, errorMsg, errorMsg));
                }
            });
        } else {
            // Plain account login: the interception state is closed, then the hash-config check
            // decides how the password is encoded.
            loginListener.onFinishIntercept();
            checkUseNewMethod(loginListener.isAuto);
        }
    }

    /**
     * Gson fills this from cloud directory entries by matching field names. addr_m3 holds
     * comma-separated candidate URLs, and cropid is compared with the cloud id stored for a known
     * phone number.
     */
    public class CloudServerInfo {
        public String cropid;
        public String addr_m3;
        String addr_oa;
        String crop;
        String time;
    }

    /**
     * 通过OrgCode获取服务器地址
     */
    public void getServerByOrgCode(String orgCode, CMPResultCallback<ServerSiteCheckUtil.Params> callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productCode", orgCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestUtil.postAsync(OrgInfoUtil.cur.url, jsonObject.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                String url = "";
                try {
                    JSONObject jsonContent = new JSONObject(content);
                    url = jsonContent.optJSONObject("data").optString("domain");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When data or domain is missing, url stays "" and split yields one element. The
                // length check then reports common_service_error with the raw content as detail.
                String[] split = url.split("/");
                if (split.length < 3) {
                    String msg = ResourcesUtile.getStringByResourcesId(R.string.common_service_error);
                    callback.onError(new CMPErrorCode(-1, msg, content));
                    return;
                }
                String serverUrl = split[0] + "/" + split[1] + "/" + split[2];
                if (serverUrl.lastIndexOf(":") < 6) {
                    if (serverUrl.contains("https")) {
                        serverUrl += ":443";
                    } else {
                        serverUrl += ":80";
                    }
                }
                ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
                params.urls = new String[]{serverUrl};
                params.contextPath = split.length > 3 ? "/" + split[3] : "/rentedex";
                callback.onSuccess(params);
            }

            @Override
            public void onError(JSONObject json) {
                // The text comes from msg, or message when msg is empty. The code comes from
                // optInt, which gives 0 when the key is absent.
                String msg = json.optString("msg");
                if (StringUtils.isEmpty(msg)) {
                    msg = json.optString("message");
                }
                callback.onError(new CMPErrorCode(json.optInt("code"), msg
                        , msg));
            }
        });

    }

    /**
     * Resolves the server from the org code and verifies it. On success it saves the server with
     * its context path and org code as the current server, refreshes certificates and lets the
     * listener react through onServerChange. Errors from either step go through sendErrorMessage.
     */
    private void getOrgServer(LoginListener loginListener) {
        getServerByOrgCode(loginListener.orgCode, new CMPResultCallback<ServerSiteCheckUtil.Params>() {
            @Override
            public void onSuccess(ServerSiteCheckUtil.Params params) {
                params.context = activity.get();

                params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                    @Override
                    public void onSuccess(ServerInfoRealmObject serverInfo) {
                        ServerInfo info = serverInfo.getServerInfo();
                        info.setContextPath(params.contextPath);
                        info.setOrgCode(loginListener.orgCode);
                        ServerInfoManager.setServerInfo(info);
                        CertificatesHelper.reFreshCertificates();
                        // loginT runs only when onServerChange calls onSuccess. The default
                        // LoginListener.onServerChange does nothing, so a listener must override
                        // it for org-code login to continue. An onError from it is dropped.
                        LoginUtile.this.loginListener.onServerChange(new CMPResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                loginT(false);
                            }

                            @Override
                            public void onError(CMPErrorCode cmpErrorCode) {

                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        sendErrorMessage(new CMPErrorCode(code, msg, msg));
                    }
                };
                ServerSiteCheckUtil.verifyServer(params);
            }

            @Override
            public void onError(CMPErrorCode cmpErrorCode) {
                sendErrorMessage(cmpErrorCode);

            }
        });
    }

    /**
     * 首先我们需要判断是否为hash。再进行登录
     *
     * @param isAuto 是否自动登录
     */
    private void checkUseNewMethod(boolean isAuto) {

        //默认先置为非hash
        CMPSharedPreferenceUtil.saveValue("isPasswordByHash", false, true, false, false);
        // Uses the current server, or the server registered under loginListener.serverId when one
        // is set.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (loginListener.serverId != null) {
            serverInfo = ServerInfoManager.getServerInfo(loginListener.serverId);
        }
        // When there is no server info or its version is below V_9_0_SP1_HASH, the config request
        // is skipped and login goes on with the non-hash flag saved just above.
        if (serverInfo == null || serverInfo.getServerVersion().compareTo(ServerInfoManager.VERSION.V_9_0_SP1_HASH) < 0) {
            loginT(isAuto);
        } else {

            String url = serverInfo.getServerurl();
            // Adds "/mobile_portal" unless the server version is above NO_PROXY_SERVICE_VERSION or
            // the URL already contains it. The request asks getAppList for its hash config only
            // (onlyHashConfig=1).
            final String psUrl = url + (
                    serverInfo.getServerVersion().compareTo(FeatureSupportControl.NO_PROXY_SERVICE_VERSION) > 0 || url.contains("/mobile_portal") ?
                            "" : "/mobile_portal");
            String urlPath = psUrl + serverInfo.getContextPath() + "/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android?onlyHashConfig=1";

            Map<String, String> defHander = HeaderUtile.getDefHander();
            defHander.put("client", FeatureSupportControl.isPadLayout(activity.get()) ? "androidpad" : "androidphone");
            defHander.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()));
            OkHttpRequestUtil.postAsync("getapplist"
                    , urlPath
                    , ""
                    , 30 * 1000
                    , "application/json"
                    , defHander
                    , false
                    , new CMPThreadStringHttpResponseHandler(true, true) {

                        @Override
                        public void onSuccess(String responseText) {
                            // The response decides the password scheme. isPasswordByHash, seed and
                            // seedId go to preferences, where loginT reads them back; missing keys
                            // are stored as false and "" through the opt methods. loginT is called
                            // only after these writes, which is why it runs inside the callback.
                            try {
                                JSONObject jsonObject = new JSONObject(responseText);
                                CMPSharedPreferenceUtil.saveValue("isPasswordByHash",
                                        jsonObject.optBoolean("isPasswordByHash"),
                                        true, false, false);
                                CMPSharedPreferenceUtil.saveValue("seed"
                                        , jsonObject.optString("seed"), true, false, false);
                                CMPSharedPreferenceUtil.saveValue("seedId"
                                        , jsonObject.optString("seedId"), true, false, false);
                                loginT(isAuto);
                            } catch (JSONException e) {
                                LogUtils.e(e.getMessage());
                                sendErrorMessage(new CMPErrorCode(-1, "登录失败", e.toString()));
                            }
                        }

                        @Override
                        public void onError(JSONObject object) {
                            LogUtils.e(object.toString());
                            // Uses the server code when present, otherwise -1, and keeps the whole
                            // body as detail.
                            sendErrorMessage(new CMPErrorCode(object.optInt("code", -1), object.optString("message"), object.toString()));
                        }
                    });
        }
    }

    /**
     * Builds the login request, sends it and handles the reply. It needs loginListener to be set
     * and a current server to exist. Every failure reaches the listener through sendErrorMessage.
     */
    private void loginT(boolean isAuto) {
        LogUtils.e("登录最终调用");
        // A third-party login JSON supplies name, password and ticket, which override the account
        // and password. If parsing fails, the fields are left as they were.
        if (!TextUtils.isEmpty(loginListener.threeLoginPar)) {
            try {
                JSONObject jsonObject = new JSONObject(loginListener.threeLoginPar);
                loginListener.account = jsonObject.optString("name");
                loginListener.passWord = jsonObject.optString("password");
                ticket = jsonObject.optString("ticket");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isPasswordByHash = CMPSharedPreferenceUtil.getBooleanValue("isPasswordByHash", true, false, false);
        String seed = CMPSharedPreferenceUtil.getStringValue("seed", true, false, false);
        String seedId = CMPSharedPreferenceUtil.getStringValue("seedId", true, false, false);
        //加密
        try {
            // passWordEncode keeps the DES form of the plain password for UserInfo in both modes.
            // The password is transformed before the account is encoded because the hash encoder
            // takes the plain account together with the seed. After this block the account holds
            // its DES-encoded value for every later use.
            loginListener.passWordEncode = AndroidDesUtil.encode(loginListener.passWord);
            if (isPasswordByHash) {
                loginListener.passWord = AndroidLoginEncoder.encode(loginListener.passWord, loginListener.account, seed);
            } else {
                loginListener.passWord = AndroidDesUtil.encode(loginListener.passWord);
            }
            loginListener.account = AndroidDesUtil.encode(loginListener.account);
        } catch (Exception e) {
            sendErrorMessage(new CMPErrorCode(-1, "拼接登录参数错误", e.toString()));
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
            return;
        }

        //移除所有忽略url
        OkHttpRequestUtil.refreshIgnore();

        //登录
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // The listener fields are already encoded at this point. A later login() call decodes them
        // again before reusing them.
        if (serverInfo == null) {
            sendErrorMessage(new CMPErrorCode(-1, getTString(activity.get(), R.string.login_error_server_null),
                    getTString(activity.get(), R.string.login_error_server_null)));
            return;
        }
        // The URL always comes from the current server, combined with the versioned path that
        // M3UrlUtile builds.
        String urlPath = serverInfo.getServerurl() + M3UrlUtile.getVersionedUrlPath("/api/verification/login");

        JSONObject params = new JSONObject();
        try {
            params.put("seedId", seedId);
            // SMS login and SMS double verify. The signature is the SM3 hash of the last four
            // characters of the decoded phone, the verify code, the device uuid and the time. For
            // a phone ending "5678", code "1234", uuid U and time T, the hash input is
            // "56781234"+U+T. A saved token takes the verify code's place, but a tokenExpire
            // (decoded epoch millis) that lies in the past aborts the login.
            if (loginListener.isPhoneVerifyLoginByMsg || loginListener.isDoubleVerifyByMsg) {
                params.put("phone_number", loginListener.account);
                params.put("name", AndroidDesUtil.encode(loginListener.userName));
                Long currentTime = System.currentTimeMillis();
                params.put("time", currentTime);
                String signature = "";
                String decodeName = AndroidDesUtil.decode(loginListener.account);
                // The decoded account needs at least four characters. A shorter one makes
                // substring throw, and the outer catch reports 拼接登录参数错误.
                String nameEnd = decodeName.substring(decodeName.length() - 4);
                if (loginListener.token == null || "".equals(loginListener.token)) {
                    if (loginListener.isPhoneVerifyLoginByMsg || loginListener.isDoubleVerifyByMsg) {
                        signature = nameEnd + loginListener.verify + DeviceUtils.getUuid(AppContext.getInstance()) + currentTime;
                        params.put("login_smsVerifyCode", loginListener.verify);
                    }
                } else {
                    if (System.currentTimeMillis() > Long.valueOf(AndroidDesUtil.decode(loginListener.tokenExpire))) {
                        sendErrorMessage(new CMPErrorCode(-1, "登录已失效，请重新登录", "token expired"));
                        return;
                    }
                    params.put("token", AndroidDesUtil.decode(loginListener.token));
                    signature = nameEnd + AndroidDesUtil.decode(loginListener.token) + DeviceUtils.getUuid(AppContext.getInstance()) + currentTime;
                }
                params.put("signature", SM3Utils.encryptOld(signature.getBytes()));
            }

            // Double verify sends only isDoubleAuth "1" here: no login_type, no password and no
            // verify-code keys from the else branch. The phone and name were already set above.
            if (loginListener.isDoubleVerifyByMsg) {
                params.put("isDoubleAuth", "1");
            } else {
                // login_type is 2 for SMS dynamic-code login, 1 for phone password login and 0
                // otherwise. Phone logins send the account as login_mobliephone, and also as name
                // when isLoginNew; all other logins send it as name.
                int loginType = 0;
                if (loginListener.isPhoneVerifyLoginByMsg) {
                    loginType = 2;
                } else if (loginListener.isPhoneLogin) {
                    loginType = 1;
                } else if (loginListener.isDoubleVerifyByMsg) {
                    loginType = 3;
                }
                params.put("login_type", loginType);
                if (loginListener.isPhoneLogin || loginListener.isPhoneVerifyLogin) {
                    params.put("login_mobliephone", loginListener.account);
                    if (loginListener.isPhoneLogin && FeatureSupportControl.isLoginNew())
                        params.put("name", loginListener.account);
                } else {
                    params.put("name", loginListener.account);
                }
                // The SMS-based modes put the verify code under "login.smsVerifyCode", and every
                // other mode uses "login.VerifyCode". An empty code adds neither key.
                if (!StringUtils.isEmpty(loginListener.verify)) {
                    if (loginListener.isPhoneVerifyLogin || loginListener.isDoubleVerifyByMsg || loginListener.isPhoneVerifyLoginByMsg) {
                        params.put("login.smsVerifyCode", loginListener.verify);
                    } else {
                        params.put("login.VerifyCode", loginListener.verify);
                    }
                }
                params.put("password", loginListener.passWord);
            }
            params.put("client", FeatureSupportControl.isPadLayout(activity.get()) ? "androidpad" : "androidphone");
            params.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()));
            params.put("timezone", DeviceUtils.getTimeZoneID());
            // ticket stays null without third-party params, and org.json's put with a null value
            // removes the key instead of adding it. The same applies to loginParams.
            params.put("ticket", ticket);
            params.put("loginParams", loginListener.threeLoginPar);
            params.put("ignoreDoubleAuth", loginListener.ignoreDoubleVerify ? "1" : "0");
            if (!StringUtils.isEmpty(mAccToken)) {
                params.put("accToken", mAccToken);
                params.put("trustdo_type", "mokey_m3");
            }
            String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChDzcjw/rWgFwnxunbKp7/4e8w"
                    + "\n/UmXx2jk6qEEn69t6N2R1i/LmcyDT1xr/T2AHGOiXNQ5V8W4iCaaeNawi7aJaRht"
                    + "\nVx1uOH/2U378fscEESEG8XDqll0GCfB1/TjKI2aitVSzXOtRs8kYgGU78f7VmDNg"
                    + "\nXIlk3gdhnzh+uoEQywIDAQAB";
            // The device uuid and the current time are each RSA-encrypted with the embedded public
            // key and Base64-encoded into deviceID and sendTime. The plain deviceCode is sent as
            // well.
            byte[] deviceIdByte = RsaUtil.encryptByPublicKey(DeviceUtils.getUuid(AppContext.getInstance()).getBytes(), key);
            byte[] sendTimeByte = RsaUtil.encryptByPublicKey((System.currentTimeMillis() + "").getBytes(), key);

            BASE64Encoder encoder = new BASE64Encoder();
            params.put("deviceID", encoder.encode(deviceIdByte));
            params.put("sendTime", encoder.encode(sendTimeByte));
        } catch (Exception e) {
            sendErrorMessage(new CMPErrorCode(-1, "拼接登录参数错误", e.toString()));
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
            return;
        }

        final String paramsString = params.toString();
        //构建一个本地cookie，为http请求区分cookie是否有效

        boolean fromAutoLogin = !StringUtils.isEmpty(loginListener.verify)
                || (
                isAuto && CookieManager.getSession() != null
                        && !StringUtils.isEmpty(CookieManager.getSession().getToken())
        );
        // Computes the flag passed to postAsync below. It is true when a verify code is present,
        // when an auto login already has a session token, or when the login comes from double
        // verify.
        boolean setLoginCookie = isFromDoubleVerify ? true : fromAutoLogin;
        // Each attempt starts with empty completion flags. Auto login and relogin mark the update
        // check as done, so completion waits only for H5. Otherwise the update check starts now
        // and runs alongside the login request.
        requestOk.clear();
        if (isAuto || loginListener.isReLogin) {
            requestOk.put(KEY_CHECKUPDATE, true);
        } else {
            checkAPPUpload();
        }

        LanguageUtil.attachBaseContext(activity.get());
        LoadLogUtils.loadLog("开始准备登录完成， 正式调用登录接口。。。。。");
        LoadLogUtils.httpLog("登录", urlPath, false);
        Map<String, String> defHander = HeaderUtile.getDefHander();
        defHander.put("client", FeatureSupportControl.isPadLayout(activity.get()) ? "androidpad" : "androidphone");
        OkHttpRequestUtil.postAsync(""
                , urlPath
                , paramsString
                , 30 * 1000
                , "application/json"
                , defHander
                , setLoginCookie
                , new CMPThreadStringHttpResponseHandler(true, true) {

                    @Override
                    public void onSuccess(String responseText) {
                        try {
                            LoadLogUtils.httpLog("登录", urlPath, true);
                            LoadLogUtils.loadLog("登录接口返回数据，开始解析数据。。。。。");
                            JSONObject jsonObject = new JSONObject(responseText);
                            // The code is read as a string. "-3005" ends with a binding error
                            // (default text 绑定失败). Any other code but "200" caches the headers,
                            // prefers the data text as detail and is kept in the static
                            // cacheLastFailed. Integer.decode on a non-numeric code throws, and
                            // the catch below turns that into 登录失败.
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            boolean isDoubleVerify = false;
                            String telNumber = "";
                            if ("-3005".equals(code)) {
                                sendErrorMessage(new CMPErrorCode(-3005,
                                        jsonObject.optString("message", "绑定失败"), ""));
                                return;
                            } else if (!"200".equals(code)) {
                                if (getResponseHeaders() != null)
                                    HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                                String errorMsg = message;
                                if (jsonObject.has("data")) {
                                    errorMsg = jsonObject.optString("data");
                                }
                                cacheLastFailed = new CMPErrorCode(Integer.decode(code), message, errorMsg);
                                sendErrorMessage(cacheLastFailed);
                                return;
                            } else {
                                if (jsonObject.has("data")) {
                                    // data comes back as a string and is parsed again.
                                    // isDoubleAuth "1" means a second factor is still required.
                                    isDoubleVerify = "1".equals(new JSONObject(jsonObject.optString("data")).optString("isDoubleAuth"));
                                    telNumber = new JSONObject(jsonObject.optString("data")).optString("telNumber");

                                }
                            }
                            //走到这里就是需要二次认证了。不去写cookie了。直接return就是了，去二次认证的页面赛
                            if (isDoubleVerify) {
                                //这里比较特殊，需要发送基础的cookie给二次认证页面并且不进行loginCookie的数据写入。
                                loginListener.doubleVerifyLogin("", telNumber);
                                // Caches the headers so the double-verify page can use the basic
                                // cookies. The placeholder session (valid time 0, jsessionId
                                // "doubleVerify") replaces the current one. No user info is saved
                                // and no stage is queued.
                                if (getResponseHeaders() != null) {
                                    HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                                }
                                SessionInfo sessionInfo = new SessionInfo();
                                sessionInfo.setBaseUrl(ServerInfoManager.getServerInfo().getServerurl());
                                sessionInfo.setTokenValidTime(0);
                                sessionInfo.setJsessionId("doubleVerify");
                                CookieManager.setSession(sessionInfo);
                                return;
                            }

                            UserInfo userInfo = new UserInfo();
                            userInfo.setLoginResult(responseText);
                            // With the new login API, the server's data.loginType decides whether
                            // this counts as phone login (1 means yes). If parsing fails, the flag
                            // stays as it was. The flag selects the UserInfo branch below.
                            if (FeatureSupportControl.isLoginNew() && loginListener.isPhoneLogin) {
                                try {
                                    JSONObject responseTextObj = new JSONObject(responseText);
                                    loginListener.isPhoneLogin = responseTextObj.optJSONObject("data").optInt("loginType") == 1;
                                } catch (Exception e) {

                                }
                            }
                            // SMS login stores the encoded phone, the encoded loginName from
                            // currentMember, the SMS code and its login type. Double verify stores
                            // the encoded tel and loginName. Password login stores the encoded
                            // account as login name with an empty phone. Phone login stores the
                            // account as phone and the response's loginName, and a missing name is
                            // only logged.
                            if (loginListener.isPhoneVerifyLoginByMsg) {
                                userInfo.setPhoneNumber(loginListener.account);
                                userInfo.setLoginName(AndroidDesUtil.encode(new JSONObject(responseText).optJSONObject("data").optJSONObject("currentMember").getString("loginName")));
                                userInfo.setSmsCode(loginListener.verify);
                                userInfo.setLoginType(UserInfo.LoginType.phoneVerifyTabByMsg);
                            } else if (loginListener.isDoubleVerifyByMsg) {
                                userInfo.setPhoneNumber(AndroidDesUtil.encode(jsonObject.has("data") ? new JSONObject(responseText).optJSONObject("data").optJSONObject("currentMember").getString("tel") : ""));
                                userInfo.setLoginName(AndroidDesUtil.encode(new JSONObject(responseText).optJSONObject("data").optJSONObject("currentMember").getString("loginName")));
                            } else if (!loginListener.isPhoneLogin && !loginListener.isPhoneVerifyLogin) {
                                userInfo.setPhoneNumber("");
                                userInfo.setLoginName(loginListener.account);
                            } else {
                                userInfo.setPhoneNumber(loginListener.account);
                                try {
                                    String loginName = new JSONObject(responseText).optJSONObject("data").optJSONObject("currentMember").getString("loginName");
                                    userInfo.setLoginName(AndroidDesUtil.encode(loginName));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            userInfo.setServerID(serverInfo.getServerID());
                            userInfo.setLoginUrl(urlPath);
                            // Only an SMS double verify that the caller chose to ignore is marked
                            // TYPE_IP.
                            if (loginListener.ignoreDoubleVerify && loginListener.isDoubleVerifyByMsg) {
                                userInfo.setLoginType(UserInfo.LoginType.TYPE_IP);
                            }

                            // Stores the DES form of the plain password, not the value that was
                            // sent, and enables the next auto login.
                            userInfo.setUserPassword(loginListener.passWordEncode);
                            userInfo.setNextAutoLogin(true);
                            if (getResponseHeaders() != null) {
                                Map<String, List<String>> headers = getResponseHeaders().toMultimap();
                                // For SMS and double-verify logins, the first "ltk" and "expire"
                                // header values become the user's token and expiry. In every mode
                                // all headers are cached for the later cookie sync.
                                if (loginListener.isPhoneVerifyLoginByMsg || loginListener.isDoubleVerifyByMsg) {
                                    if (headers.containsKey("ltk")) {
                                        userInfo.setToken(headers.get("ltk").get(0));
                                    }
                                    if (headers.containsKey("expire")) {
                                        userInfo.setTokenExpired(headers.get("expire").get(0));
                                    }
                                }
                                HeaderUtile.setCacheMapHander(headers);
                            }
                            // Writes the user record and, with createSession true, the cookie
                            // session. An exception here, such as a missing data object, is
                            // reported as 登录失败 and no stage is queued.
                            saveLoginResult(responseText, userInfo, true);
                            ConversationRealmUtile.clearConversationRealmConfiguration();
                        } catch (Exception e) {
                            sendErrorMessage(new CMPErrorCode(-1, "登录失败", e.toString()));
                            e.printStackTrace();
                            return;
                        }

                        LoadLogUtils.loadLog("是否快速登录：" + loginListener.isAuto + "--" + loginListener.onlyLogin + "--" + (CookieManager.getSession() == null ? false : true));
                        // Fast path for auto login with onlyLogin and an existing session. After
                        // an optional face ID check it calls onLoginInterfaceSuccess and queues
                        // only the UC task, so the config, cookie and H5 stages do not run. A
                        // failed face check reports -1111 directly on the listener. Every other
                        // case queues the config stage and the UC task together.
                        if (loginListener.isAuto && loginListener.onlyLogin && CookieManager.getSession() != null) {
                            boolean facePage = CMPUserInfoManager.checkHasFaceID();
                            if (facePage) {
                                FaceVerifyUtil.openFaceIdVerify(activity.get(), new FaceVerifyDialog.FaceDialogCallback() {
                                    @Override
                                    public void call(boolean success, int reqCode, String msg) {
                                        if (success) {
                                            loginListener.onLoginInterfaceSuccess();
                                            addTaskByID(C_LoginAction_LOGIN_UC);
                                        } else {
                                            loginListener.onError(new CMPErrorCode(-1111, "", ""));
                                        }
                                    }
                                });
                            } else {
                                loginListener.onLoginInterfaceSuccess();
                                addTaskByID(C_LoginAction_LOGIN_UC);
                            }
                        } else {
                            addTaskByID(C_LoginAction_LoadAppConfig);
                            addTaskByID(C_LoginAction_LOGIN_UC);
                        }
                        StatUtil.reportMultiAccount();
                    }

                    @Override
                    public void onError(JSONObject json) {
                        // The error body's message may itself be JSON with a "message" key, and if
                        // so it is unwrapped. The detail is taken from data, or from the message
                        // as it was before unwrapping. The result is cached in cacheLastFailed.
                        LoadLogUtils.loadLog("登录失败。。。。。。");
                        if (getResponseHeaders() != null) {
                            HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                        }
                        String msg = "";
                        if (json != null && json.has("message")) {
                            msg += json.optString("message");
                        }
                        int code = -1;
                        if (json != null && json.has("code")) {
                            code = json.optInt("code");
                        }
                        String errorMsg = json != null && json.has("data") ? json.optString("data") : msg;
                        try {
                            msg = new JSONObject(msg).getString("message");
                        } catch (Exception e) {
                        }
                        cacheLastFailed = new CMPErrorCode(code, msg, errorMsg);
                        sendErrorMessage(cacheLastFailed);
                    }
                });
    }

    /**
     * Filled from the third-party params in loginT and sent as "ticket". The instance keeps it
     * across loginT calls.
     */
    private String ticket;

    /**
     * Resumes post-login setup when the login response was handled elsewhere. It marks the update
     * check as done, so completion waits only for H5, and saves the portal list when isEncripedId.
     * Config loading starts on the calling thread; its success queues the rest of the chain on the
     * pool.
     */
    public void doAfterLogin(LoginListener loginlistener, boolean requestPortalFirst, boolean isEncripedId) {
        this.loginListener = loginlistener;
        LoadLogUtils.loadLog("登录接口返回数据， 开始获取配置项数据。。。。。");
        if (isEncripedId) {
            CMPSharedPreferenceUtil.saveValue("lastPortalList"
                    , NavBarUtile.getPortal());
        }
        ConversationRealmUtile.clearConversationRealmConfiguration();
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        requestOk.put(KEY_CHECKUPDATE, true);
        loadAppConfigFromService(requestPortalFirst);
    }

    /**
     * Starts the update check. A finished download counts as done whatever isSuccess says. A
     * download error ends the whole attempt.
     */
    private void checkAPPUpload() {
        CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadStart() {

            }

            @Override
            public void isDownloadFinish(boolean isSuccess) {
                // Checks KEY_LOGIN before setting KEY_CHECKUPDATE, under the same lock that
                // sysDateToH5 uses. If H5 already finished, success is sent here; otherwise
                // sysDateToH5 will see the flag set now.
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " c-1");
                    if (requestOk.containsKey(KEY_LOGIN) && requestOk.get(KEY_LOGIN)) {
                        sendMessage(C_LoginAction_Success);
                    }
                    requestOk.put(KEY_CHECKUPDATE, true);
                }
            }

            @Override
            public void isDownloadError(int errorCode) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " c-0");
                    // A download error reports common_service_error and puts the error code in the
                    // detail text.
                    sendErrorMessage(new CMPErrorCode(errorCode
                            , ResourcesUtile.getStringByResourcesId(R.string.common_service_error)
                            , "下载应用包错误" + errorCode));
                }
            }
        });
    }

    /**
     * Public entry for rerunning config loading with a new listener. It marks the update check as
     * done, so completion depends only on the H5 stage.
     */
    public void loadAppConfigFromService(LoginListener listener) {
        requestOk.put(KEY_CHECKUPDATE, true);
        this.loginListener = listener;
        loadAppConfigFromService();
    }

    public void loadAppConfigFromService() {
        loadAppConfigFromService(false);
    }

    private void loadAppConfigFromService(boolean requestPortalFirst) {
        // Passes the listener's web view, or null when there is no listener. Success queues the
        // InitAppData stage, and failure ends the attempt.
        AppConfingManager.initAPPConfigFromService(loginListener != null ? loginListener.onGetWebView() : null
                , requestPortalFirst
                , new CMPResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        addTaskByID(C_LoginAction_InitAppData);
                    }

                    @Override
                    public void onError(CMPErrorCode cmpErrorCode) {
                        LogUtils.e("error", cmpErrorCode.toString());
                        sendErrorMessage(cmpErrorCode);
                    }
                });
    }

    /**
     * Second stage: clears the conversation realm configuration, initialises app info, then queues
     * the cookie stage.
     */
    private void initAppDate() {
        LoadLogUtils.loadLog("获取配置项完成， 初始化app的缓存变量。。。。。");
        ConversationRealmUtile.clearConversationRealmConfiguration();
        ServerAppInfoManager.initAppInfo();
        addTaskByID(C_LoginAction_SysDataToCookie);
    }

    private void sysCookieManager() {
        LoadLogUtils.loadLog("缓存app的数据完成， 同步cookie开始。。。。。");
        // Without a listener or web view the cookie sync is skipped and the chain moves straight
        // to the H5 stage.
        CordovaWebView cordova = loginListener != null ? loginListener.onGetWebView() : null;
        if (cordova == null) {
            addTaskByID(C_LoginAction_SysDataToH5);
        } else {
            sysCookie(cordova, new CMPResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean b) {
                    LogUtils.d(TAG, "send sysH5");
                    addTaskByID(C_LoginAction_SysDataToH5);
                }

                @Override
                public void onError(CMPErrorCode cmpErrorCode) {
                    sendErrorMessage(cmpErrorCode);
                }
            });
        }
    }


    /**
     * Copies the current session and cached headers into the web view's cookie manager. The
     * callback gets onSuccess once cookies are in place, or onError when no session turns up.
     */
    public void sysCookie(CordovaWebView webView, CMPResultCallback<Boolean> callback) {
        //同步cookie
        SessionInfo sessionInfo = CookieManager.getSession();

        if (webView.getCookieManager() != null &&
                webView.getCookieManager().getCookie(ServerInfoManager.getServerInfo().getBaseUrl()) != null) {
            // Nothing is written when the web view already has a cookie for the server base URL
            // and the session is either null or the same one recorded in beginSession.
            if (sessionInfo == null || (beginSession != null && beginSession.equals(sessionInfo))) {
                resetedSession = false;
                if (callback != null) {
                    callback.onSuccess(true);
                }
                return;
            }
        }
        // Polls with 300 as the interval argument. Each check writes the cookies once both a
        // session and a cookie manager exist, and records that session in beginSession. Checks 1
        // to 11 (i from 0 to 10) retry. The 12th check, with i at 11, reports error 123. Returning
        // true stops the polling.
        AndroidUtil.intervalUntilSuccess(300, true, new AndroidUtil.JudgeCallback() {
            int i;

            @Override
            public boolean onJudge() {
                SessionInfo sessionInfo = CookieManager.getSession();

                ICordovaCookieManager cookieManager = webView.getCookieManager();

                if (sessionInfo != null && cookieManager != null) {
                    SetWebViewCookieUtil.setCookieToWebView(cookieManager, sessionInfo, HeaderUtile.getCacheMapHander());
                    beginSession = sessionInfo;
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                    return true;
                }
                if (i > 10) {
                    if (callback != null) {
                        callback.onError(new CMPErrorCode(123, "未知原因导致session为空，请重新登录", ""));
                    }
                    return true;
                }
                i++;
                return false;
            }
        });
    }

    private void sysDateToH5() {
        LoadLogUtils.loadLog("同步cookie开始完成， 同步数据到H5。。。。。");
        // Last stage: the current time in millis, as a string, is passed to the H5 database sync.
        final String time = System.currentTimeMillis() + "";
        ServerAppInfoManager.sysHtmlDataBase(new CMPResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " l-1");
                    // If the update check is already recorded as true, success is sent now. If
                    // KEY_CHECKUPDATE is absent, nothing is sent yet and KEY_LOGIN is set so that
                    // checkAPPUpload's finish callback sends it. A recorded false ends with
                    // update_param_error.
                    if (requestOk.containsKey(KEY_CHECKUPDATE)) {
                        if (requestOk.get(KEY_CHECKUPDATE)) {
                            sendMessage(C_LoginAction_Success);
                        } else {
                            sendErrorMessage(new CMPErrorCode(0
                                    , ResourcesUtile.getStringByResourcesId(R.string.update_param_error)
                                    , "下载应用包错误"));
                        }
                    }
                    requestOk.put(KEY_LOGIN, true);
                }
            }

            @Override
            public void onError(CMPErrorCode cmpErrorCode) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " l-0");
                    sendErrorMessage(cmpErrorCode);
                }
            }
        }, time);
    }

    /**
     * Posts the id to the main-thread handler. If there is no handler, the listener gets an error
     * with code 1000 directly on the current thread.
     */
    private void sendMessage(int state) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(state);
        } else {
            if (loginListener != null) {
                loginListener.onError(new CMPErrorCode(C_LoginAction_Success, "mHandler 为空", "mHandler 为空"));
            }
        }
    }

    /**
     * Logs the error and posts it as C_LoginAction_Error with the error as obj. LoginHandler then
     * calls onError and stores it in cacheErrorMsg.
     */
    private void sendErrorMessage(CMPErrorCode error) {
        LoadLogUtils.loadLog("错误信息：" + error.getCode() + "    " + error.getMessage());
        if (mHandler != null) {
            Message message = new Message();
            message.obj = error;
            message.what = C_LoginAction_Error;
            mHandler.sendMessage(message);
        } else {
            if (loginListener != null) {
                loginListener.onError(new CMPErrorCode(C_LoginAction_Success, "mHandler 为空", "mHandler 为空"));
            }
        }
    }

    /**
     * Static post-login setup. The speech robot broadcast is always sent. Everything else, from
     * the contact service to the push configuration, runs only when this is not an offline login.
     */
    public static void initBgRequest(Context context) {
        SpeechRobotUtil.sendLoginInSpeechRobotBroadcast(context);

        if (!CMPUserInfoManager.isOffLineLogin()) {
            //登录通讯录
            try {
                // A failure to start the contact service is swallowed so the remaining requests
                // still go out.
                Intent contactService = new Intent(context, OffContactService.class);
                context.startService(contactService);
            } catch (Exception e) {

            }
            //是否可以群发消息，是否可以分享
            ShareUtil.getSharePermission();
            //请求自定义启动页面
            CMPBackgroundRequestsManager.requestCustomStartPage(context);
            //请求登录页背景图片url
            CMPBackgroundRequestsManager.requestLoginBGPage(context);
            //请求推送配置
            CmpPushManager.getRemotePushConfig(context, new CmpPushManager.RongCallback() {
                @Override
                public void setDoNotDisturb() {
                    RongUtile.setDoNotDisturb();
                }

                @Override
                public void setNotiQuietHours(String start, String end) {
                    RongUtile.setNotiQuietHours(start, end);
                }
            });
            // "isInit" is saved once the requests have been started. The requests are
            // asynchronous, so it does not mean they have finished.
            LocalDataUtile.saveDataForKey("isInit", "true", true, false);
        }
    }

    /**
     * Binds against the current server; the overload below accepts a specific one.
     */
    public static void requestDeviceBind(Context context, boolean isPhone, String userName, CMPResultCallback<Boolean> cmpResultCallback) {
        requestDeviceBind(context, isPhone, userName, null, cmpResultCallback);
    }


    public static void requestDeviceBind(Context context, boolean isPhone, String userName, ServerInfo serverInfo, CMPResultCallback<Boolean> cmpResultCallback) {
        //加密
        try {
            // If the user name cannot be encoded, the error goes to the callback (when there is
            // one) and no request is sent.
            userName = AndroidDesUtil.encode(userName);
        } catch (Exception e) {
            if (cmpResultCallback != null) {
                cmpResultCallback.onError(new CMPErrorCode(-1, "拼接登录参数错误", e.toString()));
            }
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
            return;
        }
        final String encodeAccount = userName;
        // With no serverInfo given, both the bind URL and the version check below use the current
        // server.
        final String urlPath = serverInfo == null ? M3UrlUtile.getRequestM3Path("/api/bind/apply") :
                M3UrlUtile.getRequestM3Path(serverInfo, "/api/bind/apply");

        JSONObject params = new JSONObject();
        try {
            if (isPhone) {
                params.put("login_mobliephone", encodeAccount);
                if (FeatureSupportControl.isLoginNew())
                    params.put("loginName", encodeAccount);
            } else {
                params.put("loginName", encodeAccount);
            }
            params.put("clientName", Build.BRAND);
            params.put("longClientName", Build.BRAND + " " + Build.MODEL);
            params.put("clientNum", DeviceUtils.getUuid(AppContext.getInstance()));
            ServerInfo bindingServerInfo = serverInfo != null ? serverInfo : ServerInfoManager.getServerInfo();
            // Servers at V_7_1_SP1 or later get "androidpad" or "android" depending on the device.
            // Older servers always get "androidphone".
            params.put("clientType", bindingServerInfo.getServerVersion().compareTo(ServerInfoManager.VERSION.V_7_1_SP1) >= 0 ?
                    (DeviceUtils.isPad(BaseApplication.getInstance()) ? "androidpad" : "android") : "androidphone");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
        }

        final String paramsString = params.toString();
        OkHttpRequestUtil.postAsync(urlPath
                , paramsString
                , new CMPCheckSuccessStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseText) {
                        // With a null callback the response is ignored. Empty text, a null data
                        // field or unparsable JSON all report login_bindtip3.
                        if (cmpResultCallback == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(responseText)) {
                            cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(responseText);
                            if (jsonObject.isNull("data")) {
                                cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                                return;
                            }
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The bind fails only when resultMessage is present and successFlag is
                            // false. Otherwise resultMessage (empty if absent) is shown as a toast
                            // and the callback gets true.
                            if (data.has("resultMessage") && !data.optBoolean("successFlag")) {
                                cmpResultCallback.onError(new CMPErrorCode(-1, data.optString("resultMessage"), ""));
                            } else {
                                ToastCommonUtil.showToast(data.optString("resultMessage"));
                                cmpResultCallback.onSuccess(true);
                            }
                        } catch (Exception e) {
                            cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                        }
                    }

                    @Override
                    public void onError(JSONObject json) {
                        // Builds the error from the body's message and code, or "" and -1 when the
                        // body or a key is missing.
                        String msg = "";
                        if (json != null && json.has("message")) {
                            msg += json.optString("message");
                        }
                        int code = -1;
                        if (json != null && json.has("code")) {
                            code = json.optInt("code");
                        }
                        if (cmpResultCallback != null) {
                            cmpResultCallback.onError(new CMPErrorCode(code, msg, msg));
                        }
                    }
                });
    }

    /**
     * Resolves text through LoginActivity's own getTString when the context is one, otherwise
     * through the context. A null context gives "".
     */
    private static String getTString(Context context, int resId) {
        if (context != null) {
            if (context instanceof LoginActivity) {
                return ((LoginActivity) context).getTString(resId);
            } else {
                return context.getString(resId);
            }
        }
        return "";
    }


    /**
     * Phone login. If the last phone login failed or no server is set, and a server with a URL
     * exists, it replays cacheLastFailed or else logs in directly. With no usable server it asks
     * the cloud directory for servers. In all other cases it goes through the hash check.
     */
    private void getServer(boolean isPhoneLoginFaildLast, boolean isAuto) {
        if (isPhoneLoginFaildLast || ServerInfoManager.getServerInfo() == null) {
            if (ServerInfoManager.getServerInfo() != null && !StringUtils.isEmpty(ServerInfoManager.getServerInfo().getServerurl())) {
                if (cacheLastFailed != null) {
                    sendErrorMessage(cacheLastFailed);
                } else {
                    loginT(isAuto);
                }
            } else {
                //暂停轮询服务器列表
                stopLooping.set(true);
                //同时停止http 所有请求
                OkHttpRequestUtil.cancelRequest();
                // Looping is paused and all HTTP requests are cancelled before the lookup. looping
                // is re-enabled only when the list arrives, and the list is then tried from index
                // 0 with the last failure as the fallback error.
                getListFromCloud(loginListener.account, activity.get(), new CMPResultCallback<ArrayList<CloudServerInfo>>() {
                    @Override
                    public void onSuccess(ArrayList<CloudServerInfo> list) {
                        stopLooping.set(false);
                        loopList(list, 0, cacheLastFailed);
                    }

                    @Override
                    public void onError(CMPErrorCode cmpErrorCode) {
                        if (cacheLastFailed != null) {
                            sendErrorMessage(cacheLastFailed);
                        } else {
                            sendErrorMessage(cmpErrorCode);
                        }
                    }
                });
            }

        } else {
            checkUseNewMethod(isAuto);
        }
    }

    /**
     * Queries the cloud directory for the servers of a phone number. The request runs on an IO
     * thread and the results are delivered on the main thread. Failures are turned into localized
     * errors for the callback.
     */
    public static void getListFromCloud(String phoneNumber, Context context, CMPResultCallback<ArrayList<CloudServerInfo>> cmpResultCallback) {
        String cropId = null;
        // If a stored cloud server already belongs to this phone, results are limited to its cloud
        // id; otherwise every entry is kept.
        for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
            if (serverInfo.isFromCloud() && phoneNumber.equals(serverInfo.getPhoneNumber())) {
                cropId = serverInfo.getCloudId();
                break;
            }
        }
        final String cropIdCache = cropId;
        Observable.create((ObservableEmitter<ArrayList<CloudServerInfo>> emitter) -> {
            Map<String, String> rawParams = new HashMap<>();
            rawParams.put("mobile", phoneNumber);
            // A synchronous post with a timeout argument of 5000, sending {"mobile": phoneNumber}.
            // It blocks the IO thread, not the caller.
            String rawDataResult = OkHttpRequestUtil.postSyncString("https://cloud-directory.example/open/ip", 5000, GsonUtil.toJson(rawParams));
            JSONObject jsonObject = new JSONObject(rawDataResult);
            // Only codes from 1000 up to 1999 count as success. Any other code, or a missing one,
            // throws with the raw body so onError can read the code from it.
            if (!jsonObject.has("code") || jsonObject.optInt("code") < 1000 || jsonObject.optInt("code") >= 2000) {
                throw new Exception(rawDataResult);
            }
            ArrayList<CloudServerInfo> cloudServerInfos = GsonUtil.fromJson(jsonObject.optJSONArray("data").toString()
                    , new TypeToken<ArrayList<CloudServerInfo>>() {
                    }.getType());
            ArrayList<CloudServerInfo> cloudServerInfoList = new ArrayList<>();
            for (CloudServerInfo cloudServerInfo : cloudServerInfos) {
                // Keeps entries with a non-null addr_m3, limited to the stored cloud id when one
                // was found.
                if (cropIdCache == null || cloudServerInfo.cropid.equals(cropIdCache)) {
                    if (cloudServerInfo.addr_m3 != null) {
                        cloudServerInfoList.add(cloudServerInfo);
                    }
                }
            }
            emitter.onNext(cloudServerInfoList);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<CloudServerInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<CloudServerInfo> list) {
                        cmpResultCallback.onSuccess(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cancelled requests and closed sockets end quietly without calling the
                        // callback.
                        if (e.getMessage() != null && ("canceled".equals(e.getMessage().toLowerCase())
                                || "socket closed".equals(e.getMessage().toLowerCase()))) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(e.getMessage());
                            int code = jsonObject.optInt("code");
                            String msg = "";
                            // Codes 2001 to 2003 map to their own messages and every other code to
                            // a generic cloud error. For example, a body carrying code 2002
                            // produces cloud_login_2002 with code 2002.
                            switch (code) {
                                case 2001: {
                                    msg = getTString(context, R.string.cloud_login_2001);
                                    break;
                                }

                                case 2002: {
                                    msg = getTString(context, R.string.cloud_login_2002);
                                    break;
                                }

                                case 2003: {
                                    msg = getTString(context, R.string.cloud_login_2003);
                                    break;
                                }

                                default: {
                                    msg = getTString(context, R.string.cloud_login_common_error);
                                }
                            }
                            cmpResultCallback.onError(new CMPErrorCode(code, msg, msg));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // When the message is not JSON, timeout, unknown-host and connect
                            // failures report network_unavailable with code 11. Any other failure
                            // passes its message through with code 11.
                            if (e instanceof SocketTimeoutException
                                    || e instanceof UnknownHostException
                                    || e instanceof ConnectException
                            ) {
                                cmpResultCallback.onError(new CMPErrorCode(11, getTString(context, R.string.network_unavailable), e.getMessage()));
                            } else {
                                cmpResultCallback.onError(new CMPErrorCode(11, e.getMessage(), e.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Set by getServer before a new lookup, so a loop still running from an earlier lookup stops
     * at its next step.
     */
    private AtomicBoolean stopLooping = new AtomicBoolean();

    /**
     * Tries the cloud servers one by one, starting at index. It stops when stopLooping is set.
     * After the last entry it sends errMsg if there is one, and otherwise nothing.
     */
    private void loopList(ArrayList<CloudServerInfo> list, int index, CMPErrorCode errMsg) {
        if (stopLooping.get()) {
            return;
        }
        if (index >= list.size()) {
            if (errMsg != null) {
                sendErrorMessage(errMsg);
            }
            return;
        }
        final CloudServerInfo cloudInfo = list.get(index);
        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.context = activity.get();
        params.urls = cloudInfo.addr_m3.split(",");
        params.addType = "fromCloud";
        params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
            @Override
            public void onSuccess(ServerInfoRealmObject serverInfo) {
                ServerInfo info = serverInfo.getServerInfo();
                // A verified server that is the current one is skipped when the last login on it
                // failed with a code other than -1001 and -1009.
                if (ServerInfoManager.getServerInfo() != null && info.getServerID().equals(ServerInfoManager.getServerInfo().getServerID())
                        && cacheLastFailed != null && cacheLastFailed.getCode() != -1001
                        && cacheLastFailed.getCode() != -1009
                ) {
                    loopList(list, index + 1, errMsg);
                } else {
                    // Records the phone and cloud id on the server, makes it current and refreshes
                    // certificates. Login continues through the hash check only once the
                    // listener's onServerChange reports success.
                    info.setPhoneNumber(loginListener.account);
                    info.setCloudId(cloudInfo.cropid);
                    ServerInfoManager.setServerInfo(info);
                    CertificatesHelper.reFreshCertificates();
                    loginListener.onServerChange(new CMPResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            checkUseNewMethod(false);
                        }

                        @Override
                        public void onError(CMPErrorCode cmpErrorCode) {

                        }
                    });

                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors other than ERROR_NET and ERROR_SERVER stop the loop at once. Those two
                // move on to the next entry and keep the first error seen. Two entries failing
                // ERROR_NET then ERROR_SERVER end at index 2 and send the first error, unless an
                // earlier failure was passed in.
                if (code != ServerSiteCheckUtil.ERROR_NET && code != ServerSiteCheckUtil.ERROR_SERVER) {
                    sendErrorMessage(new CMPErrorCode(code, msg, msg));
                    return;
                }
                loopList(list, index + 1, errMsg == null ? new CMPErrorCode(code, msg, msg) : errMsg);
            }
        };
        ServerSiteCheckUtil.verifyServer(params);
    }

    /**
     * Parses the login result's data object (a missing one throws) and merges it into the stored
     * user record. When createSession is true it also writes a fresh cookie session.
     */
    public static void saveLoginResult(String result, UserInfo userInfo, boolean createSession) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        ServerUserEntity serverUserEntity = GsonUtil.fromJson(jsonObject.getJSONObject("data"), ServerUserEntity.class);
        ServerMemberEntity loginMember = serverUserEntity.getCurrentMember();
        UserInfo info = CMPUserInfoManager.getUserInfo(false);
        // When the stored user differs in server or user id, the record for the new member id is
        // loaded, or a new one is created. The cached tab settings are also dropped.
        if (info == null || info.getServerID() == null || info.getUserID() == null
                || !info.getServerID().equals(userInfo.getServerID()) || !info.getUserID().equals(loginMember.getId())) {
            if (loginMember != null) {
                info = CMPUserInfoManager.getUserInfoByID(loginMember.getId());
            }
            //避免重复删保存到数据库的设置导致崩溃
            NavBarUtile.staticTabSetting = null;
            if (info == null)
                info = new UserInfo();
            LogUtils.i("==========================================切换了用户=======================");
        }
        // The gesture flag is copied only when set, so an existing gesture setting is not cleared.
        if (userInfo.isSetGesture()) {
            info.setSetGesture(userInfo.isSetGesture());
        }
        info.setToken(userInfo.getToken());
        info.setTokenExpired(userInfo.getTokenExpired());


        info.setSmsCode(userInfo.getSmsCode());
        info.setLoginType(userInfo.getLoginType());
        //置空PartJobUserInfo 防止切换上次账号是兼职人员
        info.setPartJobUserInfo(null);
        info.setServerID(userInfo.getServerID());
        info.setLoginUrl(userInfo.getLoginUrl());
        info.setLoginName(userInfo.getLoginName());
        info.setPhoneNumber(userInfo.getPhoneNumber());
        info.setUserPassword(userInfo.getUserPassword());
        info.setNextAutoLogin(userInfo.isNextAutoLogin());
        info.setLoginResult(userInfo.getLoginResult());
        info.setStatisticId(serverUserEntity.getStatisticId());
        info.setForceLogin(userInfo.isForceLogin());
        // Member, account and password-policy fields, plus the UI skin, are updated only when the
        // response has a current member.
        if (loginMember != null) {
            info.setUserID(loginMember.getId());
            info.setUserName(loginMember.getName());
            info.setJessionId(serverUserEntity.getTicket());
            info.setAccountID(loginMember.getAccountId());
            info.setDepartmentID(loginMember.getDepartmentId());
            info.setLevelID(loginMember.getLevelId());
            info.setPostID(loginMember.getPostId());
            ServerUserConfig serverUserConfig = serverUserEntity.getConfig();
            info.setPasswordStrong(serverUserConfig.getPasswordStrong());
            info.setPasswordMethodChange(serverUserConfig.isPasswordHashForceReset());
            info.setPasswordOvertime(serverUserConfig.getPasswordOvertime());
            info.setPasswordChangeForce(serverUserConfig.isPasswordChangeForce());
            info.setDevBindingForce(serverUserConfig.isDevBindingForce());
            info.setAccShortName(loginMember.getAccShortName());
            //修改UI皮肤,存入sharePreference
            SkinThemeManager.refreshTheme(serverUserConfig.getUiSkin() == null ? "" : new Gson().toJson(serverUserConfig.getUiSkin()), info.getServerID(), true);
        }
        CMPUserInfoManager.setUserInfo(info);
        if (createSession) {
            SessionInfo sessionInfo = new SessionInfo();
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String baseURL = serverInfo != null ? serverInfo.getServerurl() : ("http://" + Uri.parse(userInfo.getLoginUrl()).getAuthority());
            sessionInfo.setBaseUrl(baseURL);
            sessionInfo.setToken(serverUserEntity.getLtoken());
            try {
                sessionInfo.setTokenValidTime(Long.parseLong(serverUserEntity.getLtoken_expired()));
            } catch (Exception e) {
                sessionInfo.setTokenValidTime(0);
            }
            sessionInfo.setJsessionId(serverUserEntity.getTicket());
            CookieManager.setSession(sessionInfo);
        }
    }


    /**
     * Reads "Accessed_Timeout" as "lastTime_interval", with lastTime in millis and interval in
     * seconds. It counts as expired once 90% of the interval has passed. For "1000_100" the limit
     * is 100*0.9*1000 = 90000 ms, so a check at 91000 or later returns true. A missing or
     * malformed value returns false.
     */
    public static boolean checkTokenExpired() {
        try {
            String result = LocalDataUtile.getDataForKey("Accessed_Timeout", false);
            String[] node = result.split("_");
            long lastTime = Long.valueOf(node[0]);
            long interval = Long.valueOf(node[1]);
            long currentTime = System.currentTimeMillis();
            long gone = (currentTime - lastTime);
            if (gone < (interval * 0.9 * 1000)) {
                //时效性判断没超时
                return false;
            }
        } catch (Exception e) {
            //没有lastTime记录，视为未超时
            return false;
        }
        LogUtils.d("offline", "tokenExpired");
        return true;

    }

    /**
     * shutdown lets already queued stages finish. Clearing the field then makes addTaskByID drop
     * any new ones.
     */
    public void closeThreadPool() {
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
            fixedThreadPool = null;
        }
    }

    /**
     * Runs a stage on the pool, not the calling thread. It does nothing once the pool is closed,
     * and ids without a case are ignored.
     */
    public void addTaskByID(int runnableId) {
        if (fixedThreadPool == null) return;
        switch (runnableId) {
            case C_LoginAction_LoadAppConfig:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadAppConfigFromService();
                    }
                });
                break;
            case C_LoginAction_InitAppData:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        initAppDate();
                    }
                });
                break;
            case C_LoginAction_SysDataToCookie:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sysCookieManager();
                    }
                });
                break;
            case C_LoginAction_SysDataToH5:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sysDateToH5();
                    }
                });
                break;
            case C_LoginAction_LOGIN_UC:
                fixedThreadPool.execute(() -> {
                    LoadLogUtils.loadLog("登录接口返回数据后， 开始准备UC登录。。。。。");
                    CMPBackgroundRequestsManager.ucLogin(SpeechApp.getInstance().getTopActivity());
                });
                break;
        }
    }

    private ExecutorService fixedThreadPool = null;

    /**
     * Bound to the main looper, so listener callbacks sent through sendMessage and
     * sendErrorMessage always run on the main thread.
     */
    private static class LoginHandler extends Handler {
        LoginUtile loginUtile;

        public LoginHandler(LoginUtile loginUtile) {
            super(Looper.getMainLooper());
            this.loginUtile = loginUtile;
        }

        @Override
        public void handleMessage(Message msg) {
            if (loginUtile == null) return;
            switch (msg.what) {
                case C_LoginAction_doAfterLoginOnMain:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onLoginInterfaceSuccess();
                    }
                    break;
                case C_LoginAction_LoadAppConfig:
                    loginUtile.loadAppConfigFromService();
                    break;
                case C_LoginAction_InitAppData:
                    loginUtile.initAppDate();
                    break;
                case C_LoginAction_SysDataToCookie:
                    loginUtile.sysCookieManager();
                    break;
                case C_LoginAction_SysDataToH5:
                    loginUtile.sysDateToH5();
                    break;
                case C_LoginAction_CheckAPPUpload:
                    loginUtile.checkAPPUpload();
                    break;
                // Success marks loginOk for late listeners and clears the static cacheLastFailed,
                // so a later phone login does not replay an old failure.
                case C_LoginAction_Success:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onSuccess();
                    }
                    loginUtile.loginOk = true;
                    cacheLastFailed = null;
                    break;
                // Stores the error so setLoginListener can replay it.
                case C_LoginAction_Error:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError((CMPErrorCode) msg.obj);
                    }
                    loginUtile.cacheErrorMsg = (CMPErrorCode) msg.obj;
                    break;
                case C_LoginAction_Error_Hve_binding:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError((CMPErrorCode) msg.obj);
                    }
                    break;
                // Any id without a case reaches the listener as 逻辑命令错误.
                default:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError(new CMPErrorCode(-1, "逻辑命令错误", "逻辑命令错误"));
                    }
                    break;
            }
        }
    }

    /**
     * Carries the login inputs and receives the callbacks. The caller sets the mode flags and
     * credentials before login(). The credential fields are rewritten during loginT, decoded then
     * encoded, so after a login they hold DES-encoded values.
     */
    public static abstract class LoginListener {
        public String serverId;
        public String account;
        public String passWord;
        public boolean isAuto;
        public String passWordEncode;
        /**
         * JSON with name, password and ticket. When present it replaces the account and password
         * in loginT and is also sent as loginParams.
         */
        public String threeLoginPar;

        protected abstract void onError(CMPErrorCode cmpErrorCode);

        /**
         * Called when the server asks for a second factor, always with an empty scanUuid and the
         * returned telNumber. The default does nothing.
         */
        public void doubleVerifyLogin(String scanUuid, String phoneNumber) {

        }

        protected abstract void onSuccess();

        public String userName;

        /**
         * 动态码登录
         */
        public boolean isPhoneVerifyLoginByMsg;
        /**
         * The verify code. Its presence changes the request keys and makes loginT pass true as the
         * login-cookie flag.
         */
        public String verify;

        /**
         * DES-encoded epoch millis. loginT compares it with the current time when a token is used.
         */
        public String tokenExpire;

        /**
         * DES-encoded token. It replaces the SMS code in SMS and double-verify logins.
         */
        public String token;

        /**
         * A non-empty value sends login() through the org-code server lookup before anything else.
         */
        public String orgCode;


        public boolean isPhoneLogin;
        public boolean isPhoneVerifyLogin;
        public boolean ignoreDoubleVerify = false;
        public boolean isDoubleVerifyByMsg;
        /**
         * When set on phone login, getServer replays cacheLastFailed or logs in directly instead
         * of querying the cloud again.
         */
        public boolean isPhoneLoginFaildLast;
        public boolean isMokey;
        /**
         * Together with isAuto and an existing session, it selects the fast path that queues only
         * the UC task.
         */
        public boolean onlyLogin;

        /**
         * Like auto login, a relogin skips the update check and marks it done.
         */
        public boolean isReLogin = false;

        /**
         * The web view used for config loading and cookie sync. The default null skips the cookie
         * sync.
         */
        protected CordovaWebView onGetWebView() {
            return null;
        }

        public void onIntercept() {
        }

        public void onFinishIntercept() {

        }

        /**
         * Must call the callback's onSuccess for login to continue after a server change. The
         * default does nothing.
         */
        protected void onServerChange(CMPResultCallback<Boolean> callback) {

        }

        /**
         * Called once the login request succeeds on the fast path, or from a
         * C_LoginAction_doAfterLoginOnMain message.
         */
        protected void onLoginInterfaceSuccess() {

        }
    }

}
