/*
 * Wraps the Rong IM SDK (RongIM and RongIMClient) in one process-wide singleton that opens chats,
 * connects, clears history and syncs notification and read state. initRong checks the
 * server-issued config and saves the token and app key to the app's SharedPreferences. It then
 * chooses a public or private server and calls init, which sets up vendor push, message types,
 * item templates, the connection listener and the EventBus handler. Last it calls connect, which
 * logs in and installs the user and group info providers. Most later entry points first call
 * isRongInit, which looks for the token saved under "TOKEN" + serverID + userID. Results go back
 * through a CMPResultCallback or a Cordova CallbackContext.
 */
package com.rentedex.rongyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.dao.RongDataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.dao.UCConfigProvider;
import com.rentedex.push.entity.PushConfigParm;
import com.rentedex.push.utiles.DevTokenUtile;
import com.rentedex.push.utiles.PushUtile;
import com.rentedex.rongyun.entity.RongConfigEntity;
import com.rentedex.rongyun.eventbus.CMPRongEventbusHandler;
import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.rongyun.message.FolderMessage;
import com.rentedex.rongyun.message.ForwarderMessage;
import com.rentedex.rongyun.message.LittleBroadcastMessage;
import com.rentedex.rongyun.message.MOaMessage;
import com.rentedex.rongyun.message.MessageSettingMsg;
import com.rentedex.rongyun.message.OACreateGroupTaskMsg;
import com.rentedex.rongyun.message.RCImMessage;
import com.rentedex.rongyun.message.RecallEditMessage;
import com.rentedex.rongyun.message.ShakeWinMessage;
import com.rentedex.rongyun.message.SignMessage;
import com.rentedex.rongyun.message.UcSystemMessage;
import com.rentedex.rongyun.plugin.DefExtensionModule;
import com.rentedex.rongyun.provider.BusinessCardMessageProvider;
import com.rentedex.rongyun.provider.CMPGifMessageProvider;
import com.rentedex.rongyun.provider.CMPMOaMessageProvider;
import com.rentedex.rongyun.provider.CMPReferenceMessageItemProvider;
import com.rentedex.rongyun.provider.CMPRobotAtMessageProvider;
import com.rentedex.rongyun.provider.CMPRobotMessageProvider;
import com.rentedex.rongyun.provider.CMPRongGroupNotificationMessageItemProvider;
import com.rentedex.rongyun.provider.FileFolderMessageProvider;
import com.rentedex.rongyun.provider.ForwarderMessageItemProvider;
import com.rentedex.rongyun.provider.GroupReadStatusMessageProvider;
import com.rentedex.rongyun.provider.LittleBroadcastMessageProvider;
import com.rentedex.rongyun.provider.MergeTransmitMessageProvider;
import com.rentedex.rongyun.provider.OACardMessageProvider;
import com.rentedex.rongyun.provider.QuoteMessageProvider;
import com.rentedex.rongyun.provider.RCImMessageProvider;
import com.rentedex.rongyun.provider.RecallEditMessageProvider;
import com.rentedex.rongyun.provider.ShakeWinMessageProvider;
import com.rentedex.rongyun.provider.SignMessageProvider;
import com.rentedex.rongyun.provider.VideoMessageProvider;
import com.rentedex.rongyun.utile.GroupMessageUtile;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;

import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.message.CMPRobotAtMessage;
import io.rong.imkit.message.CMPRobotMessage;
import io.rong.imkit.message.ClearMsgRemoteTextMessage;
import io.rong.imkit.message.ClearMsgTextMessage;
import io.rong.imkit.message.FileStatusReceiptMessage;
import io.rong.imkit.message.GroupReadStatusMessage;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.message.VideoMessage;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.Event;
import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.notification.M3HWPush;
import io.rong.push.notification.M3OPPOPush;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushFactory;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * 融云管理类
 */
public class RongyunManager {

    private static final String TAG = RongyunManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads; getInstance returns this object, and initRong reaches
     * init, connect and the icon toggles through it.
     */
    private static final RongyunManager instance = new RongyunManager();
    /**
     * Built in init only on its first run and registered with the default EventBus only if not
     * already registered, so repeated init calls reuse one handler and do not subscribe twice.
     */
    private static CMPRongEventbusHandler cmpRongEventbusHandler;
    /**
     * Unread total for group and private conversations, written only by CMPIUnReadMessageObserver;
     * it stays 0 until initRong has added that observer and the SDK has reported a count.
     */
    public static int unReadCount = 0;

    public static RongyunManager getInstance() {
        return instance;
    }

    /**
     * 打开融云消息列表单聊界面
     */
    public void startPrivateChat(Activity activity, String targetId, String title) {
        // Same as the four-argument form with a null Bundle.
        startPrivateChat(activity, targetId, title, null);
    }

    public void startPrivateChat(Activity activity, String targetId, String title, Bundle bundle) {
        // Private chats are a thin case of startConversation, so they get the same isRongInit
        // check.
        startConversation(activity, Conversation.ConversationType.PRIVATE, targetId, title, bundle);
    }

    public void startConversation(Activity activity, Conversation.ConversationType type, String targetId, String title
            , Bundle bundle) {
        // When the SDK is not ready, the toast form of isRongInit shows a notice and starts a
        // background connection check, and the chat is not opened.
        if (!isRongInit(activity)) {
            return;
        }
        //启动会话
        RongIM.getInstance().startConversation(activity, type, targetId, title, bundle);
    }

    /**
     * Discussion chats carry no extra Bundle.
     */
    public void startDiscussionChat(Activity activity, String targetId, String title) {
        startConversation(activity, Conversation.ConversationType.DISCUSSION, targetId, title, null);
    }

    /**
     * Joins a group from a scanned QR share code by posting its targetid as groupId to the server,
     * then opens that group chat; the callback may be null and is checked before each use.
     */
    public void addGroupByShareCode(Activity activity, String shareCode
            , CMPResultCallback<Boolean> cmpResultCallback) {
        try {
            JSONObject qrObj = new JSONObject(shareCode);
            String type = qrObj.optString("type");
            // Only QR payloads whose type is "zhixin" are handled. Other types return without
            // ever calling the callback; a payload that is not valid JSON reports the join error.
            if ("zhixin".equals(type)) {
                final String targetid = qrObj.optString("targetid");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupId", targetid);
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                // With no stored server info the base is empty, so the request goes to the bare
                // path.
                String ip = serverInfo != null ? serverInfo.getServerurlForRentedex() : "";
                // The fixed path is appended directly to the base server URL.
                String url = ip + "/rest/uc/rong/groups/joinforqr";
                OkHttpRequestUtil.postAsync("", url, jsonObject.toString()
                        , new CMPStringHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String groupName = "";
                                    // A missing code defaults to "500", so a response without one
                                    // counts as a failure.
                                    String code = jsonObject.optString("code", "500");
                                    // Only "200" and "6031" count as success; both open the chat,
                                    // so scanning a group the user is already in still leads into
                                    // it.
                                    if ("200".equals(code) || "6031".equals(code)) {
                                        //200 加入成功   6031当前用户已经加入群聊
                                        groupName = jsonObject.optString("groupName", "");
                                        // The chat is opened before the callback is told of
                                        // success; startGroupChat can still return silently if
                                        // Rong is not initialized.
                                        startGroupChat(activity, targetid, groupName);
                                        if (cmpResultCallback != null) {
                                            cmpResultCallback.onSuccess(true);
                                        }
                                    } else {
                                        //加入群聊失败
                                        String errorMessage = jsonObject.optString("message"
                                                , activity.getString(R.string.joinGroupError));
                                        if (cmpResultCallback != null) {
                                            cmpResultCallback.onError(new CMPErrorCode(1000
                                                    , errorMessage, errorMessage));
                                        }
                                    }

                                } catch (Exception e) {
                                    if (cmpResultCallback != null) {
                                        String errorMessage = activity.getString(R.string.joinGroupError);
                                        cmpResultCallback.onError(new CMPErrorCode(1000
                                                , errorMessage, e.toString()));
                                    }
                                }
                            }

                            @Override
                            public void onError(JSONObject json) {
                                if (cmpResultCallback != null) {
                                    String errorMessage = activity.getString(R.string.joinGroupError);
                                    cmpResultCallback.onError(new CMPErrorCode(1000
                                            , errorMessage, "加入群聊失败:" + json.toString()));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Reached when shareCode is not valid JSON or building the request body fails.
            if (cmpResultCallback != null) {
                cmpResultCallback.onError(new CMPErrorCode(1000, activity.getString(R.string.joinGroupError), e.toString()));
            }
        }
    }

    /**
     * 打开融云消息列表群聊界面
     *
     * @param title    例:GroupName
     */
    public void startGroupChat(Activity activity, String targetId, String title) {
        // Same readiness check as startConversation, with a toast when it fails.
        if (!isRongInit(activity)) {
            return;
        }
        // Group chats are opened without a Bundle, unlike startConversation.
        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.GROUP, targetId, title);
    }

    /**
     * Passes the flag straight to the SDK; initRong turns it on after connecting.
     */
    public void enableNewComingMessageIcon(boolean enabled) {
        RongIM.getInstance().enableNewComingMessageIcon(enabled);
    }

    /**
     * Passes the flag straight to the SDK; initRong turns it on after connecting.
     */
    public void enableUnreadMessageIcon(boolean enabled) {
        RongIM.getInstance().enableUnreadMessageIcon(enabled);
    }

    /**
     * Clears the list returned by getExtensionModules when it is non-null, then registers a new
     * DefExtensionModule.
     */
    public static void setDefExtensionModule() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null) {
            moduleList.clear();
        }
        RongExtensionManager.getInstance().registerExtensionModule(new DefExtensionModule());
    }

    /**
     * 初始化
     */
    public synchronized void initRong(Activity activity, RongConfigEntity rongConfigEntity) throws Exception {
        // Runs under this object's lock so two logins cannot interleave. Order matters: check the
        // config, save the token and key, clear push prefs, switch key if needed, set the server,
        // init, add listeners, wait, connect, then add observers. It throws when the token or key
        // is empty, or when a private deployment lacks an IP or port.
        String uc_deployment = rongConfigEntity.getUc_deployment();

        String token = rongConfigEntity.getToken();
        String ucRongAppKey = rongConfigEntity.getUcRongAppKey();
        // TextUtils.isEmpty treats null and "" alike, so either missing value stops the login
        // before anything is saved.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ucRongAppKey)) {
            throw new Exception("token or key is null");
        }
        SharedPreferences sharedPreferences = SpeechApp.getInstance().getSharedPreferences();
        // The old key is read before it is overwritten and is used twice below, to decide on
        // switchAppKey and on the wait; on first run the "" default makes any new key count as
        // changed.
        String lastKey = sharedPreferences.getString("m3_rong_appkey", "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // Per-server, per-user key: serverID "s1" and userID "u9" give "TOKENs1u9", the same key
        // isRongInit reads. Server info and user info must both be present here.
        String pushSettingInfoToken = "TOKEN" + serverInfo.getServerID() + CMPUserInfoManager.getUserInfo()
                .getUserID();
        editor.putString(pushSettingInfoToken, token);
        editor.putString("m3_rong_appkey", ucRongAppKey);
        // apply writes in the background, but the in-memory values are visible at once to the
        // reads in isRongInit.
        editor.apply();
        //清空融云推送相关的配置数据
        SharedPreferences pushSp = activity.getSharedPreferences("RongPush", Context.MODE_PRIVATE);
        SharedPreferences configSp = activity.getSharedPreferences("RongPushAppConfig", Context.MODE_PRIVATE);
        pushSp.edit().clear().apply();
        configSp.edit().clear().apply();
        // Set on the client before init and connect run.
        RongIMClient.getInstance().setDuplicateMessageConfig(RongIMClient.DuplicateType.CUID, false);

        // Switching is needed only when an SDK context already exists from an earlier init; on a
        // cold start init below uses the new key directly.
        if (RongContext.getInstance() != null && !lastKey.equals(ucRongAppKey)) {
            //如果之前已经连接其他app了,切换为另一个
            RongIMClient.getInstance().switchAppKey(ucRongAppKey);
            LogUtils.d(TAG, "切换appkey为:" + ucRongAppKey);
        }
        //保存部署环境
        sharedPreferences.edit().putString("rong_deployment", uc_deployment).apply();
        //判断是否私有化模式配置
        if ("private".equals(uc_deployment)) {
            // Private deployment needs both the navigation IP and port; a missing one throws after
            // the token and key were already saved.
            String uc_rongservice_ip = rongConfigEntity.getUc_rongservice_ip();
            String uc_rongservice_navi_port = rongConfigEntity.getUc_rongservice_navi_port();
            if (!TextUtils.isEmpty(uc_rongservice_ip) && !TextUtils.isEmpty(uc_rongservice_navi_port)) {
                // The address is "ip:port", so IP "host" and port "8090" give "host:8090"; the
                // same string is stored as "rong_ip".
                swtichToPrivate(ucRongAppKey, uc_rongservice_ip + ":" + uc_rongservice_navi_port);
                sharedPreferences.edit().putString("rong_ip", uc_rongservice_ip + ":" + uc_rongservice_navi_port)
                        .apply();
                LogUtils.d(TAG, "设置私有环境IP:" + (uc_rongservice_ip + ":" + uc_rongservice_navi_port));
            } else {
                throw new Exception("私有化 ip or port is null");
            }
        } else {
            // Public deployment uses the fixed navigation and file server hosts passed here.
            RongIM.setServerInfo("nav.cn.ronghub.com", "up.qbox.me");
        }

        //初始化融云
        getInstance().init(activity, ucRongAppKey);

        //设置接收消息的监听器
        RongIM.setOnReceiveMessageListener(new CMPRongReceiveMessageListener());
        RongIM.getInstance().setMessageInterceptor(new CMPMessageInterceptor());
        // When the key changed, the calling thread sleeps 2000 ms while still holding this
        // object's lock, so any other initRong call waits too.
        if (!lastKey.equals(ucRongAppKey)) {
            //appkey变更时等待一下再连接
            Thread.sleep(2000);
        }
        //连接融云
        getInstance().connect(activity, token);
        //监听未读数变化
        RongIM.getInstance().addUnReadMessageCountChangedObserver(new CMPIUnReadMessageObserver()
                , Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);
        // Both icon flags are enabled on each successful initRong.
        getInstance().enableNewComingMessageIcon(true);
        getInstance().enableUnreadMessageIcon(true);
        // Makes the SDK attach the sender's user info to outgoing messages.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * Points the client at the private navigation server, with an empty file server address.
     */
    public void swtichToPrivate(String appKey, String address) {
        RongIMClient.setServerInfo(address, "");
    }

    /**
     * 初始化融云
     */
    public void init(Context context, String appKey) {
        // Vendor push processors and the push config are set before RongIM.init runs.
        PushFactory.setPushProcessor(PushType.HUAWEI, new M3HWPush());
        PushFactory.setPushProcessor(PushType.OPPO, new M3OPPOPush());
        // Each vendor's app id, key or secret is read through DevTokenUtile for this context; two
        // vendors are enabled with a flag alone.
        RongPushClient.setPushConfig(new PushConfig.Builder()
                .enableMiPush(DevTokenUtile.getXiaomiAppID(context), DevTokenUtile.getXiaomiToken(context))
                .enableHWPush(true)
                .enableOppoPush(DevTokenUtile.getOPPOAppKey(context), DevTokenUtile.getOPPOAppSecret(context))
                .enableVivoPush(true)
                .enableMeiZuPush(DevTokenUtile.getMeiZuId(context), DevTokenUtile.getMeiZuKey(context))
                .build());
        // The application context is handed to the SDK so it does not hold on to the Activity.
        RongIM.init(context.getApplicationContext(), appKey);
        // Types registered without a template here have no custom item provider installed by this
        // method.
        RongIM.registerMessageType(ClearMsgTextMessage.class);
        RongIM.registerMessageType(ClearMsgRemoteTextMessage.class);

        RongIM.registerMessageType(MOaMessage.class);
        RongIM.registerMessageType(UcSystemMessage.class);
        RongIM.registerMessageType(CMPReadedMessage.class);
        RongIM.registerMessageType(FileStatusReceiptMessage.class);
        RongIM.registerMessageType(CMPRobotMessage.class);
        // From here on, most content types are registered together with the item provider that
        // draws them.
        RongIM.registerMessageTemplate(new CMPRobotMessageProvider());
        RongIM.registerMessageType(GroupReadStatusMessage.class);
        RongIM.registerMessageTemplate(new GroupReadStatusMessageProvider());
        RongIM.registerMessageType(CMPRobotAtMessage.class);
        RongIM.registerMessageTemplate(new CMPRobotAtMessageProvider());

        RongIM.registerMessageType(QuoteMessage.class);
        RongIM.registerMessageTemplate(new QuoteMessageProvider());
        RongIM.registerMessageType(ForwarderMessage.class);
        RongIM.registerMessageTemplate(new ForwarderMessageItemProvider());
        RongIM.registerMessageType(ShakeWinMessage.class);
        RongIM.registerMessageTemplate(new ShakeWinMessageProvider());
        RongIM.registerMessageType(RecallEditMessage.class);
        RongIM.registerMessageTemplate(new RecallEditMessageProvider());
        RongIM.registerMessageType(RCImMessage.class);
        RongIM.registerMessageTemplate(new RCImMessageProvider());
        RongIM.registerMessageType(LittleBroadcastMessage.class);
        RongIM.registerMessageTemplate(new LittleBroadcastMessageProvider());
        RongIM.registerMessageType(BusinessCardMessage.class);
        RongIM.registerMessageTemplate(new BusinessCardMessageProvider());
        RongIM.registerMessageType(MergeTransmitMessage.class);
        RongIM.registerMessageTemplate(new MergeTransmitMessageProvider());
        RongIM.registerMessageType(CMPReferenceMessage.class);
        RongIM.registerMessageTemplate(new CMPReferenceMessageItemProvider());
        RongIM.registerMessageType(OACardMessage.class);
        RongIM.registerMessageTemplate(new OACardMessageProvider());
        RongIM.registerMessageType(FolderMessage.class);
        RongIM.registerMessageTemplate(new FileFolderMessageProvider());
        RongIM.registerMessageType(VideoMessage.class);
        RongIM.registerMessageTemplate(new VideoMessageProvider());
        RongIM.registerMessageType(SignMessage.class);
        RongIM.registerMessageTemplate(new SignMessageProvider());

        //创建群任务
        RongIM.registerMessageType(OACreateGroupTaskMsg.class);
        // This type and OACreateGroupTaskMsg are registered without any item provider.
        RongIM.registerMessageType(MessageSettingMsg.class);
        //群通知组件
        RongIM.registerMessageTemplate(new CMPRongGroupNotificationMessageItemProvider());
        //OA消息组件
        RongIM.registerMessageTemplate(new CMPMOaMessageProvider());
        //gif消息组件
        RongIM.registerMessageTemplate(new CMPGifMessageProvider());
        //设置连接监听
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                // Only KICKED_OFFLINE_BY_OTHER_CLIENT leads to action; the other listed states
                // only log, and unlisted states do nothing.
                switch (connectionStatus) {
                    case CONNECTED: //连接成功。
                        LogUtils.d(TAG, "CONNECTED");
                        break;
                    case NETWORK_UNAVAILABLE: //网络不可用。
                        LogUtils.e(TAG, "NETWORK_UNAVAILABLE");
                        break;
                    case CONNECTING://连接中。
                        LogUtils.d(TAG, "CONNECTING");
                        break;
                    case KICKED_OFFLINE_BY_OTHER_CLIENT: //用户账户在其他设备登录，本设备会被踢掉线
                        // Reuses the shared HTTP error handler with code 1005 and the SDK's
                        // auth-error text to handle being logged in elsewhere.
                        HandlerCommonErrorUtile.handlerHttpRequestError(1005
                                , AppContext.getInstance().getString(io.rong.imkit.R.string.common_auth_error_1005)
                                , AppContext.getInstance(), false);
                        break;
                    case TOKEN_INCORRECT:
                        LogUtils.e(TAG, "TOKEN_INCORRECT");
                        break;
                }

            }
        });
        // The handler is created once and kept in a static field across init calls.
        if (cmpRongEventbusHandler == null) {
            cmpRongEventbusHandler = new CMPRongEventbusHandler();
        }

        //注册EventBus方法，对消息事件进行监听
        if (!EventBus.getDefault().isRegistered(cmpRongEventbusHandler)) {
            // Registration is guarded by isRegistered so calling init again does not add a second
            // subscription.
            EventBus.getDefault().register(cmpRongEventbusHandler);
        }
    }


    /**
     * 连接融云
     */
    public void connect(Activity activity, String token) throws InterruptedException {
        // Turns on push content display, then sends an "m3_login" broadcast that setPackage limits
        // to this app, before any connect attempt.
        PushCacheHelper.getInstance().setPushContentShowStatus(activity, true);
        Intent intent = new Intent("com.rentedex.cmp.CmpToRongNotifacationReceiver");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", "m3_login");
        activity.sendBroadcast(intent);
        final Context appContext = activity.getApplicationContext();
        //只在主进程中连接融云
        if (activity.getApplicationInfo().packageName.equals(SpeechApp.getCurProcessName(activity
                .getApplicationContext()))) {
            // Only the main process, whose name equals the package name, connects; other processes
            // still get the providers set at the end of this method.
            LogUtils.d(TAG, "开始连接融云");
            //用 token 连接融云服务器
            RongIM.connect(token,new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    Log.e(TAG,"222222222"+"用户ID:"+userId);
                    // A successful connect resets "rong_error_code" to 0, the same key onError
                    // fills.
                    LogUtils.d(TAG, "--onSuccess" + userId);
                    //清空错误标志
                    SpeechApp.getInstance().getSharedPreferences().edit().putInt("rong_error_code", 0).apply();
                    // Message-reminder config is pulled from the server only when versionCompare
                    // accepts V_8_0_SP1.
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0_SP1)) {
                        UCConfigProvider.updateUCMessageRemindConfigFromServer();
                    }
                    // A null PushConfigParm leaves the do-not-disturb setup unchanged.
                    PushConfigParm pushTipParm = PushUtile.getPushTipParm(appContext);

                    if (pushTipParm != null) {
                        // When receiving is turned off, full do-not-disturb is applied; otherwise
                        // quiet hours come from the saved receive window.
                        if (!pushTipParm.isUseReceive()) {
                            LogUtils.i(TAG, "设置免打扰");
                            RongUtile.setDoNotDisturb();
                        } else {
                            LogUtils.i(TAG, "设置免打扰时间段为" + pushTipParm.getEndReceiveTime() + " "
                                    + pushTipParm.getStartReceiveTime());
                            //endreceive 代表起始时间    startreceive 代表结束时间

                            RongUtile.setNotiQuietHours(pushTipParm.getEndReceiveTime(),
                                    pushTipParm.getStartReceiveTime());
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                    //记录错误码
                    SpeechApp.getInstance().getSharedPreferences().edit().putInt("rong_error_code", errorCode
                            .getValue()).apply();
                    // The numeric SDK error code stays in preferences until the next successful
                    // connect clears it.
                    LogUtils.d(TAG, "--onError" + errorCode);
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                }
            });
        }
        // Looks the user up locally first; on a miss it returns null at once and fetches from the
        // server, then pushes the result into the SDK cache with refreshUserInfoCache so the UI
        // updates later. Server errors are ignored.
        RongIM.setUserInfoProvider(id -> {
            UserInfo userInfo = RongUtile.getUserInfo(id);
            if (userInfo == null) {
                // A null server result is dropped, so the SDK cache is refreshed only with real
                // user info.
                RongUserInfoUtil.getUserInfoByServer(id, new CMPResultCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo serverUserInfo) {
                        if (serverUserInfo != null) {
                            RongIM.getInstance().refreshUserInfoCache(serverUserInfo);
                        }
                    }

                    @Override
                    public void onError(CMPErrorCode errorCode) {

                    }
                });
            }
            return userInfo;
        }, false);

        // Group info comes only from the local RongUtile lookup, with no server fallback.
        RongIM.setGroupInfoProvider(groupId -> RongUtile.getRongGroupInfo(groupId), false);

    }

    /**
     * 融云登出
     */
    public void logout(Activity activity) {
        // Silent check: no toast and no reconnect attempt when logging out before init.
        if (!isRongInit(activity, false)) {
            return;
        }
        LogUtils.i("rong logout~~~");
        try {
            // Any SDK exception during logout is only logged, so callers never see it.
            RongIM.getInstance().logout();
        } catch (Exception e) {
            LogUtils.e("登出融云错误" + e.toString());
        }
    }

    /**
     * 清空群聊消息记录
     */
    public void clearGroupChat(final String targetId, final CallbackContext callbackContext) {
        // Clears local messages of the group, then runs deleteMsg; both callbacks answer the
        // CallbackContext exactly once.
        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId
                , new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Resets the static date marker in ConversationFragment after the clear.
                ConversationFragment.mDateTime = 0;
                getInstance().deleteMsg(Conversation.ConversationType.GROUP, targetId);
                // Success is reported as soon as deleteMsg has been started, without waiting for
                // its async steps.
                callbackContext.success();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSONObject err = CMPToJsErrorEntityUtile.creatError(40001
                        , SpeechApp.getInstance().getString(R.string.clear_group_msg_fail)
                        , "清空群信息错误");
                // Error 40001 uses the group-clear failure text for both group and private chats.
                callbackContext.error(err);

            }
        });
    }

    /**
     * Private version of clearGroupChat; it resets the cached last message through Rongtest
     * instead of the fragment date field.
     */
    public void clearPrivateChat(final String targetId, final CallbackContext callbackContext) {
        RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, targetId
                , new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Rongtest.clearConversationLastMessage(targetId);
                getInstance().deleteMsg(Conversation.ConversationType.PRIVATE, targetId);
                callbackContext.success();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSONObject err = CMPToJsErrorEntityUtile.creatError(40001
                        , SpeechApp.getInstance().getString(R.string.clear_group_msg_fail)
                        , "清空群信息错误");
                callbackContext.error(err);
            }
        });
    }

    /**
     * Deletes a conversation's messages in one of two ways, chosen by whether the server supports
     * remote delete; every step only logs its result.
     */
    public void deleteMsg(final Conversation.ConversationType clearType, final String clearTargetId) {
        // Remote path: send a delete marker, delete local messages, and clean server history, all
        // started back to back without waiting.
        if (ServerInfoManager.canUseMsgDelete()) {
            //发送远程删除消息
            Message sendMessage = Message.obtain(clearTargetId, clearType, new ClearMsgRemoteTextMessage(""));
            RongIMClient.getInstance().sendMessage(sendMessage, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    LogUtils.d("插入远程删除数据成功" + message.getContent());
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    LogUtils.d("插入远程删除数据失败");
                }
            });
            RongIM.getInstance().deleteMessages(clearType, clearTargetId
                    , new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            LogUtils.d("删除本地消息成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            LogUtils.d("删除本地消息失败" + errorCode.getValue());
                        }
                    });
            // Server history up to the marker's sent time is cleaned.
            RongIM.getInstance().cleanHistoryMessages(clearType, clearTargetId, sendMessage.getSentTime()
                    , new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d("远端删除成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            LogUtils.d("远端删除失败" + errorCode);
                        }
                    });
        } else {
            // Local path: delete the messages, and only after that succeeds insert a local
            // outgoing ClearMsgTextMessage marker stamped with the current time.
            RongIM.getInstance().deleteMessages(clearType, clearTargetId
                    , new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            LogUtils.d("删除成功" + aBoolean);
                            // The marker is inserted as already SENT, so it is never sent over the
                            // network.
                            Message.SentStatus sentStatus = Message.SentStatus.SENT;
                            //插入清空标记消息
                            ClearMsgTextMessage textMessage = new
                                    ClearMsgTextMessage("");
                            long currentTimeMillis = System.currentTimeMillis();
                            RongIM.getInstance().insertOutgoingMessage(clearType
                                    , clearTargetId, sentStatus, textMessage, currentTimeMillis
                                    , new RongIMClient.ResultCallback<Message>() {
                                        @Override
                                        public void onSuccess(Message message) {
                                            LogUtils.d("插入删除数据成功" + message.getContent());
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            LogUtils.d("插入删除数据失败" + errorCode.getMessage());
                                        }
                                    });

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            LogUtils.d("删除失败" + errorCode);
                        }
                    });
        }
    }

    /**
     * 设置融云消息免击扰提示状态
     */
    public void setConversationNotificationStatus(boolean isLocal
            , String clearType, String clearTargetId, boolean changeNotiStatus
            , final CallbackContext callbackContext) {
        // When RongUtile.canSet refuses, the method returns without calling the CallbackContext.
        if (!RongUtile.canSet(clearTargetId, changeNotiStatus)) {
            return;
        }
        Conversation.ConversationType rongType;
        //根据servertype参数获取类型
        if (Conversation.ConversationType.GROUP.getName().equals(clearType)) {
            // Only the exact SDK names of GROUP and PRIVATE are recognised.
            rongType = Conversation.ConversationType.GROUP;
        } else if (Conversation.ConversationType.PRIVATE.getName().equals(clearType)) {
            rongType = Conversation.ConversationType.PRIVATE;
        } else {
            // Any other type string, such as "discussion" or null, falls back to PRIVATE.
            rongType = Conversation.ConversationType.PRIVATE;
        }
        final Conversation.ConversationNotificationStatus status;
        // true means notifications on (NOTIFY); false means DO_NOT_DISTURB.
        if (changeNotiStatus) {
            status = Conversation.ConversationNotificationStatus.NOTIFY;
        } else {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }
        // Local mode only records the status through RongUtile, makes no SDK call and never
        // answers the CallbackContext.
        if (isLocal) {
            RongUtile.setConversationStatus(clearTargetId, status);
            return;
        }
        // Final copy so the anonymous callback can read the resolved type.
        final Conversation.ConversationType finalRongType = rongType;
        RongIM.getInstance().setConversationNotificationStatus(rongType, clearTargetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                //更新SDK缓存
                RongContext.getInstance().setConversationNotifyStatusToCache(ConversationKey.obtain(clearTargetId, finalRongType), status);
                // The status returned by the SDK is recorded, not the one requested.
                RongUtile.setConversationStatus(clearTargetId, conversationNotificationStatus);
                // callbackContext may be null here; success and error are both guarded.
                if (callbackContext != null) {
                    callbackContext.success("true");
                }
                Log.d(TAG, "setConversationNotificationStatus() success: " + clearTargetId + "   " + conversationNotificationStatus.getValue());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "setConversationNotificationStatus() error: " + errorCode);
                if (callbackContext != null) {
                    callbackContext.error(
                            CMPToJsErrorEntityUtile.creatError(36009,
                                    SpeechApp.getInstance().getString(R.string.set_notify_fail),
                                    "设置提醒失败" + errorCode));
                }
            }
        });
    }


    /**
     * Reads whether a conversation notifies, using the same type-name mapping as the setter.
     */
    public void getConversationNotificationStatus(String clearType, String clearTargetId,
                                                  final CMPResultCallback<Boolean> callbackContext) {
        Conversation.ConversationType rongType;
        //根据servertype参数获取类型
        if (Conversation.ConversationType.GROUP.getName().equals(clearType)) {
            rongType = Conversation.ConversationType.GROUP;
        } else if (Conversation.ConversationType.PRIVATE.getName().equals(clearType)) {
            rongType = Conversation.ConversationType.PRIVATE;
        } else {
            // Any other type string falls back to PRIVATE.
            rongType = Conversation.ConversationType.PRIVATE;
        }
        RongIM.getInstance().getConversationNotificationStatus(rongType, clearTargetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus status) {
                // Any status other than NOTIFY, including DO_NOT_DISTURB, gives false.
                boolean canNotify = status == Conversation.ConversationNotificationStatus.NOTIFY;

                callbackContext.onSuccess(canNotify);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Error 36008; callbackContext must be non-null here, since unlike the setter it
                // is not checked.
                callbackContext.onError(new CMPErrorCode(36008,
                        SpeechApp.getInstance().getString(R.string.get_notify_status),
                        "获取失败" + errorCode));
            }
        });
    }


    /**
     * Added in initRong for GROUP and PRIVATE conversations; it only copies the count into
     * unReadCount.
     */
    private static class CMPIUnReadMessageObserver implements IUnReadMessageObserver {

        @Override
        public void onCountChanged(int count) {
            // Overwrites rather than adds, since the SDK reports the new total.
            unReadCount = count;
        }
    }

    /**
     * Tells the user's other clients how far a conversation has been read. The group system case
     * ("-2" user or "groupMessage" type) is sent at once with item "GroupSystemMessage", type "-1"
     * and the current time; other cases take the sent time of the newest stored message.
     */
    public static void sendCMPReadedMessage(String userId, String servertype) {
        if ("-2".equals(userId) || "groupMessage".equals(servertype)) {
            userId = "GroupSystemMessage";
            servertype = "-1";
            String time = System.currentTimeMillis() + "";
            sendCMPReadedMessage(userId, servertype, time);
            return;
        }
        // servertype is a type name here; RongUtile maps it to the SDK enum.
        final Conversation.ConversationType conversationType = RongUtile.getConversationTypeByName(servertype);
        final String finalUserId = userId;
        // Fetches only the single latest message, whose sent time becomes the read position.
        RongIM.getInstance().getLatestMessages(conversationType, finalUserId, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // An empty conversation or a logged-out user sends nothing; errors are ignored.
                if (messages != null && messages.size() > 0) {
                    if (CMPUserInfoManager.getUserInfo() == null) {
                        return;
                    }
                    Message message = messages.get(0);
                    String time = message.getSentTime() + "";
                    // The payload carries the SDK's numeric value of the type rather than the name
                    // passed in.
                    String servertype = conversationType.getValue() + "";
                    sendCMPReadedMessage(finalUserId, servertype, time);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    /**
     * Sends the read marker as a CMPReadedMessage in a private conversation whose target is the
     * current user's own ID.
     */
    private static void sendCMPReadedMessage(final String userId, String servertype, String time) {
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // No logged-in user means nothing is sent.
        if (userInfo == null) {
            return;
        }
        // Payload example:
        // {"itemId":"GroupSystemMessage","conversationType":"-1","timestamp":"<millis>","from_c":"android"};
        // every value is a string.
        JSONObject json = new JSONObject();
        try {
            json.put("itemId", userId);
            json.put("conversationType", servertype);
            json.put("timestamp", time);
            json.put("from_c", "android");
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, the marker is not sent.
            return;
        }
        CMPReadedMessage sendMessage = CMPReadedMessage.obtain("");
        sendMessage.setExtra(json.toString());
        // 以当前用户自己的userid 构建一个私聊会话，然后在会话中发送，其他端通过自定义消息识别
        Message message = Message.obtain(userInfo.getUserID()
                , Conversation.ConversationType.PRIVATE,
                sendMessage);
        // Only success is logged; a failed send is dropped without retry.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                LogUtils.i(TAG, "同步未读数消息发送成功");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });

    }

    /**
     * 清空全部通知
     */
    public void clearAllNotifications(Activity activity) {
        // Notifications are cleared only once Rong is initialized; the check shows no toast.
        if (isRongInit(activity, false)) {
            RongPushClient.clearAllNotifications(activity);
        }
    }

    /**
     * Default form shows a toast and starts a connection check on failure.
     */
    public boolean isRongInit(Activity activity) {
        return isRongInit(activity, true);
    }

    /**
     * true only when an SDK context exists and the current status is CONNECTED; a context that is
     * still connecting gives false.
     */
    public boolean isRongConnection() {
        if (RongContext.getInstance() == null || !RongIM.getInstance().getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            return false;
        }
        return true;
    }

    /**
     * Counts Rong as initialized when an SDK context exists and a token has been saved for the
     * current server and user. It needs server info and user info to be non-null. The "default"
     * fallback means no token was stored for this server and user.
     */
    public boolean isRongInit(Activity activity, boolean useToast) {
        String lastKey = SpeechApp.getInstance().getSharedPreferences().getString("TOKEN" + ServerInfoManager
                .getServerInfo()
                .getServerID() + CMPUserInfoManager.getUserInfo().getUserID(), "default");
        if (RongContext.getInstance() == null || lastKey.equals("default")) {
            if (useToast) {
                // With useToast, the user is told and a background check is started to try the
                // connection again.
                ToastCommonUtil.showToast(activity.getString(R.string.zhixin_uninit));
                CMPBackgroundRequestsManager.checkRongConnection(activity);
            }
            return false;
        }
        return true;
    }

    /**
     * Drops messages that RongUtile marks as unused before the SDK handles them any further.
     */
    private static class CMPMessageInterceptor implements RongIM.MessageInterceptor {

        @Override
        public boolean intercept(Message message) {
            if (RongUtile.handlerUnUseMessage(message)) {
                int[] ids = new int[]{message.getMessageId()};
                // Deletes the stored copy by message ID with no callback, then returns true to
                // mark it intercepted.
                RongIM.getInstance().deleteMessages(ids, null);
                return true;
            }
            return false;
        }
    }

    private static class CMPRongReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        @Override
        public boolean onReceived(Message message, int left) {
            // Runs for every received message; left is how many are still queued in the current
            // batch.
            LogUtils.e("收到消息：" + message.getExtra() + "   " + left);
            // Group handling runs first for every message, before any tag checks.
            GroupMessageUtile.onReceived(message);
            // The tag comes from the content class's annotation; content without one gives null
            // and skips both branches.
            MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class); //获得消息内容的类
            // Counted or persisted messages refresh the conversation status for their target.
            if (messageTag != null && (messageTag.flag() == MessageTag.ISCOUNTED || messageTag.flag() == MessageTag.ISPERSISTED)) {
                //这两种类型的消息需要更新会话
                RongUtile.refAllConversationNStatus(message.getTargetId());
            } else if (messageTag != null && "OA:GroupReadStatusMsg".equals(messageTag.value())) {
                //更新阅读总人数进度条
                if (CMPGroupMemberUtil.checkInGroup()) {
                    // The instanceof check guards the cast, since only the tag value was matched.
                    if (message.getContent() instanceof GroupReadStatusMessage) {
                        GroupReadStatusMessage groupReadStatusMessage = (GroupReadStatusMessage) message.getContent();
                        CMPGroupMemberUtil.refreshMember(groupReadStatusMessage.getGroupid()
                                , groupReadStatusMessage.getMemid(), groupReadStatusMessage.getRealLastTime());
                    }
                }
            }
            // Every message also goes through the meeting handler, whichever branch ran.
            RongUtile.handleMeetingMessage(message, left);

            // Remote-delete markers are handled only when the server supports remote delete.
            if (ServerInfoManager.canUseMsgDelete() && message.getContent() instanceof ClearMsgRemoteTextMessage) {
                // Markers from other senders are ignored, so only the user's own clear requests
                // wipe history.
                if (message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                    //只处理当前用户自己发出的远程删除消息
                    RongIM.getInstance().cleanHistoryMessages(message.getConversationType(), message.getTargetId()
                            , message.getSentTime(), new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    LogUtils.d("卸载重装远端删除成功");
                                    LogUtils.d("卸载重装删除方法0");
                                    // After the server clean succeeds, the local conversation
                                    // update and clear event run 500 ms later on the looper of the
                                    // thread that ran this callback.
                                    new Handler().postDelayed(() -> {
                                        LogUtils.d("卸载重装删除方法1");
                                        //清空会话中的消息
                                        ConversationInfoDao.getInstance().updateClearConversationFromUC(message);

                                        // Posting the clear event on the SDK's own EventBus tells
                                        // open conversation views to drop their messages.
                                        Event.MessagesClearEvent messagesClearEvent =
                                                new Event.MessagesClearEvent(message.getConversationType(),
                                                        message.getTargetId());
                                        RongContext.getInstance().getEventBus().post(messagesClearEvent);

                                    }, 500);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    LogUtils.d("远端删除失败" + errorCode);
                                }
                            });
                }
            }

            // The listener returns whatever RongDataSourceProvide.addRongMessage returns for this
            // message.
            if (RongDataSourceProvide.addRongMessage(message, left)) {
                return true;
            }
            return false;
        }
    }

}
