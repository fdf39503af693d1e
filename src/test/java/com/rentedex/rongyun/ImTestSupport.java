package com.rentedex.rongyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.entity.RongConfigEntity;

import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

/** The IM as the app has it after login: user 1001 of server s1, on the relay with the OA data's users and group g1. */
public class ImTestSupport {

    /** Server s1 of the given version at url, user 1001 logged in, relay emptied, IM not connected. */
    static Activity loggedIn(String serverVersion, String url) throws Exception {
        IMServer.reset();
        RongIMClient.getInstance().logout();
        ServerInfoManager.setServerInfo(new Gson().fromJson("{serverID:'s1',serverurl:'" + url
                + "',serverVersion:'" + serverVersion + "'}", ServerInfo.class));
        CMPUserInfoManager.setUserInfo(new Gson().fromJson("{serverID:'s1',userID:'1001',userName:'张三'}", UserInfo.class));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static RongConfigEntity config(String json) {
        return new Gson().fromJson(json, RongConfigEntity.class);
    }

    /** Logged in and connected to the IM under key1 (as on a later start: no wait for a new key). */
    static Activity connected(String serverVersion, String url) throws Exception {
        Activity activity = loggedIn(serverVersion, url);
        SpeechApp.getInstance().getSharedPreferences().edit().putString("m3_rong_appkey", "key1").commit();
        RongyunManager.getInstance().initRong(activity, config("{token:'im-1001',ucRongAppKey:'key1',uc_deployment:'public'}"));
        return activity;
    }

    /** A second client on the relay (another device or another user). */
    static RongIMClient client(String token, String platform) {
        RongIMClient client = new RongIMClient(platform);
        client.open(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
            }
        });
        return client;
    }

    static Message send(RongIMClient client, Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        client.sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        return message;
    }

    static List<Message> history(Conversation.ConversationType type, String targetId) {
        List<Message> out = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(type, targetId, 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                out.addAll(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                throw new AssertionError(e);
            }
        });
        return out;
    }

    /** A callback context that keeps what the plugin answers. */
    static CallbackContext capture(List<PluginResult> results) {
        return new CallbackContext("test", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
    }

    /** Runs the main looper until the condition holds (HTTP answers come through it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The conversation the forward picker (started by the chat) lists under that name or id gets the forward; the chat gets the result. */
    static void forwardTo(Activity chat, String target) throws Exception {
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ContactForwardActivity chooser = Robolectric.buildActivity(ContactForwardActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (target.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        LoadActivityTest.waitFor(chooser::isFinishing);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, null);
    }
}
