/*
 * Exercises RongyunManager, and the chat screens built on it, against the IM relay, using
 * ImTestSupport clients for user 1001 (this device and a PC) and for user 1002. Most tests begin
 * with loggedIn or connected for a given server version, and the version changes behaviour: on
 * 9.0.1 a clear also reaches other devices, while on 8.0 it leaves a local marker. Plugin-style
 * answers are captured into PluginResult lists. Asynchronous UI and event work is flushed by
 * idling the main looper before any assertion reads it.
 */
package com.rentedex.rongyun;

import static com.rentedex.rongyun.ImTestSupport.capture;
import static com.rentedex.rongyun.ImTestSupport.client;
import static com.rentedex.rongyun.ImTestSupport.config;
import static com.rentedex.rongyun.ImTestSupport.connected;
import static com.rentedex.rongyun.ImTestSupport.history;
import static com.rentedex.rongyun.ImTestSupport.loggedIn;
import static com.rentedex.rongyun.ImTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.rongyun.activity.ConversationActivity;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.rongyun.plugin.DefExtensionModule;

import io.realm.Realm;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.ClearMsgRemoteTextMessage;
import io.rong.imkit.message.ClearMsgTextMessage;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.MessageTag;
import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.GIFMessage;
import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RongyunManagerTest {
    private static final String NO_SERVER = "http://127.0.0.1:9";
    /**
     * The manager is a singleton; unReadCount is a static on the class and is read and set
     * directly.
     */
    private final RongyunManager manager = RongyunManager.getInstance();

    @Test
    public void initRongStoresTheSetupRegistersTypesAndConnects() throws Exception {
        Activity activity = loggedIn("9.0.1", NO_SERVER);
        // initRong takes its setup from a JSON config holding the token, the app key and the
        // deployment kind.
        manager.initRong(activity, config("{token:'im-1001',ucRongAppKey:'key1',uc_deployment:'public'}"));

        // After a successful connect the preferences hold the token, the app key and error code 0.
        assertEquals("im-1001", SpeechApp.getInstance().getSharedPreferences().getString("TOKENs11001", null));
        assertEquals("key1", SpeechApp.getInstance().getSharedPreferences().getString("m3_rong_appkey", null));
        assertEquals(0, SpeechApp.getInstance().getSharedPreferences().getInt("rong_error_code", -1));
        assertTrue(manager.isRongConnection());
        assertEquals("1001", RongIMClient.getInstance().getCurrentUserId());
        // Setup registers the app's custom types both with the native client, by object name, and
        // in the kit's template table, and it caches the user info of 1001.
        assertTrue(NativeClient.getInstance().isRegistered("OA:BusinessCard"));
        assertNotNull(RongContext.getInstance().getMessageTemplate(BusinessCardMessage.class));
        assertEquals("张三", RongContext.getInstance().getUserInfoFromCache("1001").getName());
        // the unread observer counts what 1002 sends
        send(client("im-1002", "Android"), Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("hi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RongyunManager.unReadCount);
    }

    @Test
    public void initRongRefusesAMissingTokenOrPrivateAddressAndRecordsAConnectError() throws Exception {
        Activity activity = loggedIn("9.0.1", NO_SERVER);
        try {
            // An empty token makes initRong throw, and the exception's message is checked word for
            // word.
            manager.initRong(activity, config("{token:'',ucRongAppKey:'key1'}"));
            fail();
        } catch (Exception e) {
            assertEquals("token or key is null", e.getMessage());
        }
        try {
            // A private deployment needs both an IP and a navigation port; without them initRong
            // throws.
            manager.initRong(activity, config("{token:'im-1001',ucRongAppKey:'key1',uc_deployment:'private'}"));
            fail();
        } catch (Exception e) {
            assertEquals("私有化 ip or port is null", e.getMessage());
        }
        assertEquals("im-1001", SpeechApp.getInstance().getSharedPreferences().getString("TOKENs11001", null));
        manager.initRong(activity, config("{token:'bad',ucRongAppKey:'key1',uc_deployment:'private',"
                + "uc_rongservice_ip:'127.0.0.1',uc_rongservice_navi_port:'81'}"));
        // For a private deployment, the IP and the navigation port are joined with a colon to form
        // the navigation server.
        assertEquals("127.0.0.1:81", RongIMClient.getNaviServer());
        // The relay refuses the bad token; the connect error value is saved in preferences, and
        // the manager reports no connection.
        assertEquals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT.getValue(),
                SpeechApp.getInstance().getSharedPreferences().getInt("rong_error_code", 0));
        assertFalse(manager.isRongConnection());
    }

    @Test
    public void chatsOpenOnlyWhenImIsSetUp() throws Exception {
        Activity activity = loggedIn("9.0.1", NO_SERVER);
        // Before IM is set up, starting a chat only shows the not-initialised toast and starts no
        // activity.
        manager.startPrivateChat(activity, "1002", "李四");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.zhixin_uninit), ShadowToast.getTextOfLatestToast());

        activity = connected("9.0.1", NO_SERVER);
        manager.startPrivateChat(activity, "1002", "李四");
        // A private chat opens through a custom-scheme conversation URI whose query carries the
        // target id and the URL-encoded title.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("rong://com.rentedex.cmp/conversation/private?targetId=1002&title=%E6%9D%8E%E5%9B%9B",
                intent.getData().toString());
        manager.startGroupChat(activity, "g1", "项目组");
        // Group and discussion chats differ only in the path segment after /conversation.
        assertEquals("/conversation/group", shadowOf(activity).getNextStartedActivity().getData().getPath());
        manager.startDiscussionChat(activity, "d1", "讨论");
        assertEquals("/conversation/discussion", shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    /**
     * A counted type that the app never registers; the filter test below expects it to be dropped
     * on arrival.
     */
    @MessageTag(value = "TEST:Unknown", flag = MessageTag.ISCOUNTED)
    public static class UnknownMessage extends TextMessage {
        public UnknownMessage() {
            setContent("?");
        }
    }

    @Test
    public void incomingMessagesAreFilteredAndFedToTheConversationList() throws Exception {
        connected("9.0.1", NO_SERVER);
        RongIMClient other = client("im-1002", "Android");
        send(other, Conversation.ConversationType.PRIVATE, "1001", new UnknownMessage());
        // The unregistered type never reaches the local history of the chat with 1002.
        assertTrue(history(Conversation.ConversationType.PRIVATE, "1002").isEmpty());

        send(other, Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("hello"));
        // A plain text is kept, and it also marks the conversation with 1002 as visible in the
        // Realm conversation store, where the row is found by cId.
        assertEquals(1, history(Conversation.ConversationType.PRIVATE, "1002").size());
        Realm realm = Realm.getInstance(ConversationRealmUtile.getConversationRealmConfiguration());
        assertTrue(realm.where(ConversationInfo.class).equalTo("cId", "1002").findFirst().isIsvisible());
        // Realm.getInstance opens a reference-counted instance, so it is closed once the check is
        // done.
        realm.close();
    }

    @Test
    public void historyClearedOnMyOtherDeviceIsClearedHere() throws Exception {
        connected("9.0.1", NO_SERVER);
        // One message first, so the clear has history to remove.
        send(client("im-1002", "Android"), Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("one"));
        ClearEvents subscriber = new ClearEvents();
        // Registered before the clear is sent, so the clear event is delivered to this subscriber.
        RongContext.getInstance().getEventBus().register(subscriber);
        // A ClearMsgRemoteTextMessage sent by my own PC client to 1002 arrives here as a sync from
        // my other device and empties the local conversation with 1002.
        send(client("im-1001", "PC"), Conversation.ConversationType.PRIVATE, "1002", new ClearMsgRemoteTextMessage(""));
        assertTrue(history(Conversation.ConversationType.PRIVATE, "1002").isEmpty());
        // The clear event is expected within 500 ms of looper time, so the looper is advanced by
        // that much before the subscriber is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RongContext.getInstance().getEventBus().unregister(subscriber);
        assertEquals("1002", subscriber.events.get(0).getTargetId());
    }

    /**
     * Gets MessagesClearEvent through a public onEvent method that takes that type, and keeps the
     * events in the order they came.
     */
    public static class ClearEvents {
        final List<Event.MessagesClearEvent> events = new ArrayList<>();

        public void onEvent(Event.MessagesClearEvent event) {
            events.add(event);
        }
    }

    @Test
    public void logoutNotificationsInputBarAndServerSwitch() throws Exception {
        Activity activity = connected("9.0.1", NO_SERVER);
        // isRongInit must already be true after connected.
        assertTrue(manager.isRongInit(activity));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // setDefExtensionModule leaves DefExtensionModule as the only extension module.
        RongyunManager.setDefExtensionModule();
        assertEquals(1, RongExtensionManager.getInstance().getExtensionModules().size());
        assertTrue(RongExtensionManager.getInstance().getExtensionModules().get(0) instanceof DefExtensionModule);
        // the log-out LoadActivity runs before another login
        notifications.notify(1, new Notification());
        // A posted notification and a nonzero count make it visible that the logout resets both.
        RongyunManager.unReadCount = 3;
        // Logging out through the chat plugin cancels notifications, drops the IM connection and
        // zeroes the unread count.
        CMPChatPlugin.doLogoutThings(activity, true);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(manager.isRongConnection());
        assertEquals(0, RongyunManager.unReadCount);
        // Switching to a private server takes a new app key and sets the navigation server exactly
        // as given.
        manager.swtichToPrivate("key2", "127.0.0.2:81");
        assertEquals("127.0.0.2:81", RongIMClient.getNaviServer());
    }

    @Test
    public void clearingAChatRemovesItsMessagesHereAndOnMyOtherDevices() throws Exception {
        connected("9.0.1", NO_SERVER);
        // A PC client of 1001 listens so that the clear command sent to my other devices can be
        // seen.
        RongIMClient pc = client("im-1001", "PC");
        List<Message> onPc = new ArrayList<>();
        pc.setReceiveListener((message, left) -> onPc.add(message));
        send(client("im-1002", "Android"), Conversation.ConversationType.GROUP, "g1", TextMessage.obtain("one"));
        List<PluginResult> results = new ArrayList<>();
        // mDateTime is a static of ConversationFragment; setting it to 5 makes its reset to 0 by
        // the clear visible.
        ConversationFragment.mDateTime = 5;
        // capture collects the answers into results, in the order they come.
        manager.clearGroupChat("g1", capture(results));
        // The status is compared as an int, hence the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals(0, ConversationFragment.mDateTime);
        assertTrue(history(Conversation.ConversationType.GROUP, "g1").isEmpty());
        // The last message the PC received must be the remote clear command.
        assertTrue(onPc.get(onPc.size() - 1).getContent() instanceof ClearMsgRemoteTextMessage);
    }

    @Test
    public void clearingOnAnOldServerLeavesTheLocalMarkerAndErrorsWhenLoggedOut() throws Exception {
        // Server version 8.0 changes how a clear is carried out.
        Activity activity = connected("8.0", NO_SERVER);
        send(client("im-1002", "Android"), Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("one"));
        List<PluginResult> results = new ArrayList<>();
        // On this version the clear leaves a single ClearMsgTextMessage marker in the local
        // history instead of an empty one.
        manager.clearPrivateChat("1002", capture(results));
        List<Message> left = history(Conversation.ConversationType.PRIVATE, "1002");
        assertEquals(1, left.size());
        assertTrue(left.get(0).getContent() instanceof ClearMsgTextMessage);

        // After logout the clear fails, and the second captured result is a JSON error whose code
        // is checked.
        manager.logout(activity);
        manager.clearPrivateChat("1002", capture(results));
        assertEquals(40001, new JSONObject(results.get(1).getMessage()).getInt("code"));
    }

    @Test
    public void conversationMuteStateIsSetAndRead() throws Exception {
        Activity activity = connected("9.0.1", NO_SERVER);
        List<PluginResult> results = new ArrayList<>();
        // The setter answers with a JSON-quoted "true", and g1 then reads back false.
        manager.setConversationNotificationStatus(false, "group", "g1", false, capture(results));
        assertEquals("\"true\"", results.get(0).getMessage());
        assertEquals(Boolean.FALSE, muteState());

        // After logout the setter fails with code 36009 and the getter with 36008, so muteState
        // returns the code instead of a Boolean.
        manager.logout(activity);
        manager.setConversationNotificationStatus(false, "group", "g1", true, capture(results));
        assertEquals(36009, new JSONObject(results.get(1).getMessage()).getInt("code"));
        assertEquals(36008, muteState());
    }

    /** What getConversationNotificationStatus answers for g1: whether it notifies, or the error code. */
    private Object muteState() {
        // The answer is read right after the call, so this relies on the callback running
        // synchronously; an array slot lets the anonymous class store it, and it stays null if
        // neither method ran.
        Object[] answer = new Object[1];
        manager.getConversationNotificationStatus("group", "g1", new com.rentedex.cmp.m3_base.entity.CMPResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                answer[0] = result;
            }

            @Override
            public void onError(com.rentedex.cmp.cmpex.CMPErrorCode error) {
                answer[0] = error.getCode();
            }
        });
        return answer[0];
    }

    @Test
    public void tapsOnTheAppsRowsOpenWhatTheyShow() throws Exception {
        Activity activity = connected("9.0.1", NO_SERVER);
        manager.startPrivateChat(activity, "1002", "李四");
        // The chat fragment is the first fragment of the ConversationActivity built from the
        // started intent.
        RongConversationFragment page = (RongConversationFragment) Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().getSupportFragmentManager().getFragments().get(0);
        RongIMClient lisi = client("im-1002", "Android");
        // Rows 0 to 2 are a merged record, an OA card and a GIF from 1002; row 3 will be the text
        // sent from the input bar.
        send(lisi, Conversation.ConversationType.PRIVATE, "1001", MergeTransmitMessage.obtain("聊天记录", "张三:周报", "cm1", null));
        send(lisi, Conversation.ConversationType.PRIVATE, "1001", new OACardMessage(
                "{messageCard:{messageCategory:'4',mobileOpenEnable:1,mobileUrlParam:'{id:7}'}}".getBytes(StandardCharsets.UTF_8)));
        send(lisi, Conversation.ConversationType.PRIVATE, "1001", GIFMessage.obtain(Uri.parse("file:///x.gif")));
        EditText input = page.getView().findViewById(io.rong.imkit.R.id.rc_edit_text);
        input.setText("说错了");
        // Sends the typed text as my own message, which becomes the fourth row.
        page.getView().findViewById(io.rong.imkit.R.id.rc_send_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page.getView().findViewById(io.rong.imkit.R.id.rc_list);

        // A merged record opens the page messageRecord.html, with its chat content id passed as
        // messageid in the JSON params.
        tap(list, 0);
        Uri record = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals("messageRecord.html", record.getLastPathSegment());
        assertEquals("cm1", new JSONObject(record.getQueryParameter("params")).getString("messageid"));
        // An OA card opens a URL whose params are the card's mobileUrlParam as written, with from
        // set to im-card.
        tap(list, 1);
        Uri card = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals("{id:7}", card.getQueryParameter("params"));
        assertEquals("im-card", card.getQueryParameter("from"));
        // A GIF opens the picture pager, identified by its intent action.
        tap(list, 2);
        assertEquals("io.rong.imkit.intent.action.picturepagerview2", shadowOf(activity).getNextStartedActivity().getAction());
        // my recalled text is shown for re-editing; a tap puts it back in the input
        RongIM.getInstance().recallMessage(((MessageListAdapter) list.getAdapter()).getItem(3).getMessage(), null);
        shadowOf(Looper.getMainLooper()).idle();
        tap(list, 3);
        // The text comes back with a space appended.
        assertEquals("说错了 ", input.getText().toString());
    }

    /**
     * Builds the row fresh from the adapter and clicks the first child of its content view, where
     * the row's click handler is attached.
     */
    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.findViewById(io.rong.imkit.R.id.rc_content)).getChildAt(0).performClick();
    }

    @Test
    public void readPositionGoesToMyOtherDevices() throws Exception {
        connected("9.0.1", NO_SERVER);
        // The sent time of this message becomes the timestamp of the read position.
        Message last = send(client("im-1002", "Android"), Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("one"));
        List<Message> onPc = new ArrayList<>();
        client("im-1001", "PC").setReceiveListener((message, left) -> onPc.add(message));
        // Sends my read position in the chat with 1002 as a CMPReadedMessage to my own other
        // devices.
        RongyunManager.sendCMPReadedMessage("1002", "private");
        CMPReadedMessage readed = (CMPReadedMessage) onPc.get(0).getContent();
        // The extra JSON names the conversation by item id and gives the private type as "1"; the
        // timestamp is the last message's sent time, and the message is addressed to my own id
        // 1001.
        JSONObject extra = new JSONObject(readed.getExtra());
        assertEquals("1002", extra.getString("itemId"));
        assertEquals("1", extra.getString("conversationType"));
        assertEquals(String.valueOf(last.getSentTime()), extra.getString("timestamp"));
        assertEquals("1001", onPc.get(0).getTargetId());
    }
}
