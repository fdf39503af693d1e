/*
 * Stand-in for the SangFor mobile VPN SDK's main entry (com.sangfor.sdk.SFUemSDK): only the
 * members the app calls. It runs the authentication steps (password, SMS code, password renewal,
 * device-bind application) against the in-process SFGateway and reports them, on the main thread,
 * to the listeners the app registers.
 */
package com.sangfor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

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

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SFUemSDK {
    private static final SFUemSDK INSTANCE = new SFUemSDK();
    private static final int SMS_COUNTDOWN = 60;

    private Context context;
    private final Map<SFSDKOptions, String> options = new EnumMap<>(SFSDKOptions.class);
    private final SFConfig config = new SFConfig();
    private final SFAuth auth = new SFAuth();
    private final List<SFLogoutListener> logoutListeners = new ArrayList<>();
    private final Set<String> spaOpened = new HashSet<>();
    private SFAuthResultListener authListener;
    private SFAuthStatus status = SFAuthStatus.AuthStatusNone;
    private SFGateway gateway;
    private SFGateway.Account account;
    private SFAuthType pending;
    private String smsCode;
    private boolean smsDone;
    private int session;

    public static SFUemSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void initSDK(Context ctx, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {
        context = ctx.getApplicationContext();
    }

    public SFConfig getSFConfig() {
        return config;
    }

    public SFAuth getSFAuth() {
        return auth;
    }

    public synchronized SFAuthStatus getAuthStatus() {
        return status;
    }

    public synchronized void setAuthResultListener(SFAuthResultListener listener) {
        authListener = listener;
    }

    public synchronized void registerLogoutListener(SFLogoutListener listener) {
        logoutListeners.add(listener);
    }

    public synchronized void clearLogoutListeners() {
        logoutListeners.clear();
    }

    public synchronized void logout() {
        if (status == SFAuthStatus.AuthStatusAuthOk) {
            end(SFLogoutType.LOGOUT_TYPE_USER_ACTIVE, text("已注销", "Logged out"));
        }
    }

    public static void setSpaConfig(String json, SFSetSpaConfigListener listener) {
        INSTANCE.spaConfig(json, listener);
    }

    private synchronized void spaConfig(String json, SFSetSpaConfigListener listener) {
        String address = "";
        String secret = "";
        try {
            JSONObject o = new JSONObject(json);
            address = o.optString("loginAddress");
            secret = o.optString("spaSecret");
        } catch (Exception ignored) {
        }
        SFGateway g = SFGateway.find(address);
        SFBaseMessage m;
        if (g == null) {
            m = message(null, 2001, text("无法连接VPN服务器", "Cannot reach the VPN server"));
        } else if (!g.spaSecret.isEmpty() && !g.spaSecret.equals(secret)) {
            m = message(null, 20003, text("SPA授权码错误", "Wrong SPA code"));
        } else {
            spaOpened.add(g.address);
            m = message(null, 0, "");
        }
        String url = address;
        post(() -> listener.onSetSpaConfig(url, m));
    }

    synchronized void startPasswordAuth(String url, String user, String pw) {
        SFGateway g = SFGateway.find(url);
        if (context == null) {
            fail(SFAuthType.AUTH_TYPE_PASSWORD, 10, text("SDK未初始化", "SDK not initialised"));
        } else if (g == null || (!g.spaSecret.isEmpty() && !spaOpened.contains(g.address))) {
            fail(SFAuthType.AUTH_TYPE_PASSWORD, 2001, text("无法连接VPN服务器", "Cannot reach the VPN server"));
        } else if (g.accounts.get(user) == null || !g.accounts.get(user).password.equals(pw)) {
            status = SFAuthStatus.AuthStatusNone;
            fail(SFAuthType.AUTH_TYPE_PASSWORD, 75500000, text("用户名或密码错误", "Wrong user name or password"));
        } else {
            status = SFAuthStatus.AuthStatusAuthing;
            gateway = g;
            account = g.accounts.get(user);
            smsDone = false;
            next();
        }
    }

    /** The next step the account still owes, or success when none is left. */
    private void next() {
        SFGateway.Account a = account;
        if (a.phone != null && !smsDone) {
            pending = SFAuthType.AUTH_TYPE_SMS;
            smsCode = SFGateway.sendSms();
            progress(new SFSmsMessage(gateway.address, text("验证码已发送至", "Code sent to ") + a.phone, SMS_COUNTDOWN));
        } else if (a.expired) {
            pending = SFAuthType.AUTH_TYPE_RENEW_PASSWORD;
            progress(new SFChangePswMessage(gateway.address, gateway.policy, text("密码已过期，请修改密码", "Your password has expired")));
        } else if (a.bindDevice != null && !a.bound) {
            pending = SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE;
            progress(bindMessage(a.applied ? 3 : 0));
        } else {
            pending = null;
            status = SFAuthStatus.AuthStatusAuthOk;
            saveTicket(a);
            int id = ++session;
            if (gateway.sessionSeconds > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> timeout(id), gateway.sessionSeconds * 1000L);
            }
            SFBaseMessage m = message(SFAuthType.AUTH_TYPE_PASSWORD, 0, text("认证成功", "Authenticated"));
            post(() -> {
                SFAuthResultListener l = listener();
                if (l != null) l.onAuthSuccess(m);
            });
        }
    }

    public synchronized void doSecondaryAuth(SFAuthType type, Map<String, String> params) {
        if (account == null || type != pending) {
            fail(type, 75500001, text("认证已超时，请重新登录", "The authentication timed out"));
        } else if (type == SFAuthType.AUTH_TYPE_SMS) {
            if (smsCode.equals(params.get("svpn_inputsms"))) {
                smsDone = true;
                next();
            } else {
                fail(type, 75500000, text("验证码错误", "Wrong code"));
            }
        } else if (type == SFAuthType.AUTH_TYPE_RENEW_PASSWORD) {
            String newPw = params.get("newpsw");
            if (!account.password.equals(params.get("pripsw"))) {
                fail(type, 75500000, text("原密码错误", "Wrong old password"));
            } else if (!gateway.meetsPolicy(newPw) || newPw.equals(account.password)) {
                fail(type, 75500002, text("新密码不符合密码策略", "The new password does not meet the policy"));
            } else {
                account.password = newPw;
                account.expired = false;
                next();
            }
        } else {
            account.applied = true;
            if ("approve".equals(account.bindDevice)) {
                account.bound = true;
                next();
            } else {
                progress(bindMessage("reject".equals(account.bindDevice) ? 1 : 3));
                account = null;
                pending = null;
                status = SFAuthStatus.AuthStatusNone;
            }
        }
    }

    private SFAuthDeviceMessage bindMessage(int state) {
        String tips = state == 0 ? text("该设备未绑定，请填写申请原因", "This device is not bound: give a reason to apply")
                : state == 1 ? text("设备绑定申请已被拒绝", "The binding was refused")
                : text("设备绑定申请已提交，等待管理员审批", "The binding waits for the administrator");
        return new SFAuthDeviceMessage(gateway.address, state, tips);
    }

    public synchronized void getPswStrategy(SFGetPswStrategyListener listener) {
        String policy = gateway == null ? "" : gateway.policy;
        post(() -> listener.onGetPswStrategy(policy, ""));
    }

    /** Logs in again with the ticket of the last successful login while its account still holds. */
    synchronized boolean startAutoTicket() {
        if (context == null) {
            return false;
        }
        SharedPreferences p = context.getSharedPreferences("sangfor_sdk", Context.MODE_PRIVATE);
        SFGateway g = SFGateway.find(p.getString("url", ""));
        SFGateway.Account a = g == null ? null : g.accounts.get(p.getString("user", ""));
        if (a == null || a.expired || (a.bindDevice != null && !a.bound)
                || a.password.hashCode() != p.getInt("pw", 0) || (!g.spaSecret.isEmpty() && !spaOpened.contains(g.address))) {
            return false;
        }
        gateway = g;
        account = a;
        status = SFAuthStatus.AuthStatusAuthOk;
        session++;
        return true;
    }

    private void saveTicket(SFGateway.Account a) {
        context.getSharedPreferences("sangfor_sdk", Context.MODE_PRIVATE).edit()
                .putString("url", gateway.address).putString("user", a.user).putInt("pw", a.password.hashCode()).apply();
    }

    private synchronized void timeout(int id) {
        if (id == session && status == SFAuthStatus.AuthStatusAuthOk) {
            end(SFLogoutType.LOGOUT_TYPE_SESSION_TIMEOUT, text("VPN会话已超时", "The VPN session timed out"));
        }
    }

    private void end(SFLogoutType type, String why) {
        status = SFAuthStatus.AuthStatusNone;
        account = null;
        pending = null;
        session++;
        if (type == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE && context != null) {
            context.getSharedPreferences("sangfor_sdk", Context.MODE_PRIVATE).edit().clear().apply();
        }
        List<SFLogoutListener> listeners = new ArrayList<>(logoutListeners);
        SFBaseMessage m = message(null, 0, why);
        post(() -> {
            for (SFLogoutListener l : listeners) l.onLogout(type, m);
        });
    }

    private void progress(SFBaseMessage m) {
        post(() -> {
            SFAuthResultListener l = listener();
            if (l != null) l.onAuthProgress(m.currentAuthType, m);
        });
    }

    private void fail(SFAuthType type, long code, String why) {
        SFBaseMessage m = message(type, code, why);
        post(() -> {
            SFAuthResultListener l = listener();
            if (l != null) l.onAuthFailed(m);
        });
    }

    private synchronized SFAuthResultListener listener() {
        return authListener;
    }

    private SFBaseMessage message(SFAuthType type, long code, String why) {
        return new SFBaseMessage(type, code, why, gateway == null ? "" : gateway.address);
    }

    private String text(String zh, String en) {
        return "en_US".equals(options.get(SFSDKOptions.OPTIONS_KEY_AUTH_LANGUAGE)) ? en : zh;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public synchronized String toString() {
        return "SFUemSDK{status=" + status + ", gateway=" + (gateway == null ? "" : gateway.address)
                + ", user=" + (account == null ? "" : account.user) + ", options=" + options + "}";
    }

    public class SFConfig {
        public void setOptions(SFSDKOptions key, String value) {
            synchronized (SFUemSDK.this) {
                options.put(key, value);
            }
        }
    }

    public class SFAuth {
        public void regetSmsCode(SFRegetSmsListener listener) {
            synchronized (SFUemSDK.this) {
                boolean ok = pending == SFAuthType.AUTH_TYPE_SMS;
                if (ok) smsCode = SFGateway.sendSms();
                SFSmsMessage m = new SFSmsMessage(gateway == null ? "" : gateway.address,
                        ok ? text("验证码已重新发送", "Code sent again") : text("认证已超时，请重新登录", "The authentication timed out"), SMS_COUNTDOWN);
                post(() -> listener.onRegetSmsCode(ok, m));
            }
        }
    }
}
