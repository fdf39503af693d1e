/*
 * Robolectric tests for IM jobs that call the OA server: the login connecting the IM with the
 * user's settings, joining a group by share code, combined-forward titles and upload, forward
 * permissions, file-to-message mapping and loading the group read state. start() registers the OA
 * IM routes, starts an OaServer, gets an activity from loggedIn and puts a session for user 1001
 * on CookieManager. stop() logs the IM client out and stops the server. connect() starts
 * RongyunManager with an IM config. Result collects callback outcomes, so await can poll until one
 * arrives.
 */
package com.rentedex.rongyun;

import static com.rentedex.rongyun.ImTestSupport.await;
import static com.rentedex.rongyun.ImTestSupport.client;
import static com.rentedex.rongyun.ImTestSupport.loggedIn;
import static com.rentedex.rongyun.ImTestSupport.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.rongyun.utile.ChatHistoryUtil;
import com.rentedex.rongyun.utile.FileMessageUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.rongyun.utile.UcPermissionUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.GroupReadStatusMessage;
import io.rong.imkit.message.VideoMessage;
import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oa.OaImRoutes;
import oa.OaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IM jobs that go through the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImOaJobsTest {
    private OaServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The routes are registered before OaServer.start(), and the setup keeps that order.
        OaImRoutes.register();
        server = OaServer.start();
        // The activity returned here is the context for connect(), the share-code joins and the
        // cache-dir files.
        activity = loggedIn("9.0.1", server.url());
        SessionInfo session = new SessionInfo();
        // The token comes from the server's openSession for user 1001, so HTTP calls that read the
        // CookieManager session act as that user.
        session.setToken(server.openSession("1001"));
        CookieManager.setSession(session);
    }

    /** The login screen's login connects the IM with the user's settings; another device's login drops it. */
    @Test
    public void theLoginConnectsTheImWithTheUsersSettings() throws Exception {
        // Server info and session are cleared and the preset address points at this server, so the
        // login screen must run its whole flow against the test server.
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
        LoadActivity.PRESET_SERVER_ADDR = server.url();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.rentedex.cmp.R.id.et_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(com.rentedex.cmp.R.id.et_login_password)).setText("Abc12345");
        login.findViewById(com.rentedex.cmp.R.id.btn_login).performClick();
        // MainActivity is built from the intent the login click started, so its setup work runs
        // before the await that follows.
        Robolectric.buildActivity(MainActivity.class, LoadActivityTest.nextStarted(MainActivity.class)).setup();
        // The await only ends once the IM is connected and the user's saved setting has put
        // conversation 1003 on DO_NOT_DISTURB.
        await(() -> RongyunManager.getInstance().isRongConnection()
                && RongUtile.getConversationStatus("1003") == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        assertEquals("1001", RongIMClient.getInstance().getCurrentUserId());
        assertEquals(server.url().replace("http://", ""), RongIMClient.getNaviServer());
        // messages are received 08:00-22:00 only
        Object[] quiet = new Object[2];
        // onSuccess fills the array, and onError leaves quiet[0] null so the await below keeps
        // polling.
        RongIMClient.GetNotificationQuietHoursCallback read = new RongIMClient.GetNotificationQuietHoursCallback() {
            @Override
            public void onSuccess(String startTime, int spanMinutes) {
                quiet[0] = startTime;
                quiet[1] = spanMinutes;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        };
        // The quiet-hours query is issued again on every poll until a success has filled quiet[0].
        await(() -> {
            RongIMClient.getInstance().getNotificationQuietHours(read);
            return quiet[0] != null;
        });
        // A start of 22:00:00 with a span of 600 minutes (10 hours) ends at 08:00 the next
        // morning.
        assertArrayEquals(new Object[]{"22:00:00", 600}, quiet);

        // A second Android client signing in as the same IM user must drop this device's
        // connection. The cached error code 1005 is then cleared so it does not leak into later
        // checks.
        client("im-1001", "Android");
        assertFalse(RongyunManager.getInstance().isRongConnection());
        assertEquals(1005, HandlerCommonErrorUtile.getCachedErrorInfo().getInt("code"));
        HandlerCommonErrorUtile.clearCachedErrorInfo();
    }

    @After
    public void stop() {
        RongIMClient.getInstance().logout();
        server.stop();
    }

    private void connect() throws Exception {
        RongyunManager.getInstance().initRong(activity, ImTestSupport.config("{token:'im-1001',ucRongAppKey:'oa-im'}"));
    }

    /**
     * Success values and CMPErrorCode errors go into one list in arrival order. Tests wait for it
     * to be non-empty and then inspect element 0.
     */
    private static class Result<T> implements CMPResultCallback<T> {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            got.add(result);
        }

        @Override
        public void onError(CMPErrorCode error) {
            got.add(error);
        }
    }

    @Test
    public void joiningAGroupByQrCodeOpensItsChat() throws Exception {
        connect();
        // Group g2 lists only member 1002, so user 1001 is not a member until the join succeeds.
        server.data.getJSONArray("groups").put(new JSONObject("{id:'g2',name:'新群',members:['1002']}"));
        Result<Boolean> joined = new Result<>();
        RongyunManager.getInstance().addGroupByShareCode(activity, "{type:'zhixin',targetid:'g2'}", joined);
        await(() -> !joined.got.isEmpty());
        assertEquals(Boolean.TRUE, joined.got.get(0));
        // The chat that was opened is recognised by the path /conversation/group in the data of
        // the started intent.
        assertEquals("/conversation/group", shadowOf(activity).getNextStartedActivity().getData().getPath());
        // The send only succeeds if the join made 1001 a member.
        assertTrue(sentToGroup("g2"));

        // A second join of the same group still reports TRUE, so a duplicate join is not an error.
        Result<Boolean> again = new Result<>();
        RongyunManager.getInstance().addGroupByShareCode(activity, "{type:'zhixin',targetid:'g2'}", again);
        await(() -> !again.got.isEmpty());
        assertEquals(Boolean.TRUE, again.got.get(0));

        Result<Boolean> missing = new Result<>();
        // g9 is not in the server data, and the join fails with CMPErrorCode 1000.
        RongyunManager.getInstance().addGroupByShareCode(activity, "{type:'zhixin',targetid:'g9'}", missing);
        await(() -> !missing.got.isEmpty());
        assertEquals(1000, ((CMPErrorCode) missing.got.get(0)).getCode());
    }

    /** Whether the relay takes my message into the group (it refuses non-members). */
    private static boolean sentToGroup(String groupId) {
        // The sent status is read right after sendMessage returns, so the check depends on the
        // call having set it by then.
        Message message = Message.obtain(groupId, Conversation.ConversationType.GROUP, TextMessage.obtain("大家好"));
        RongIMClient.getInstance().sendMessage(message, null, null, null);
        return message.getSentStatus() == Message.SentStatus.SENT;
    }

    @Test
    public void combinedForwardIsTitledBuiltAndStored() throws Exception {
        connect();
        // The text ends in a surrogate pair, U+1F600, which is checked later in its encoded form.
        Message text = send(client("im-1002", "Android"), Conversation.ConversationType.PRIVATE, "1001",
                TextMessage.obtain("周报\uD83D\uDE00"));
        // This cache lookup starts a user-info fetch. The await then waits until RongUtile has the
        // record, so the title can use display names.
        RongContext.getInstance().getUserInfoFromCache("1002");
        await(() -> RongUtile.getUserInfo("1002") != null);
        List<Message> selected = Arrays.asList(ImTestSupport.history(Conversation.ConversationType.PRIVATE, "1002").get(0));
        // A private record is titled with the peer's name and then the own name.
        assertEquals("李四和张三的聊天记录", ChatHistoryUtil.getConbimeMessageTitle(selected, "1002",
                Conversation.ConversationType.PRIVATE, activity));
        // The first call starts loading group g1, and the await repeats the call until the info is
        // there.
        Rongtest.getGroupInfo("g1");
        await(() -> Rongtest.getGroupInfo("g1") != null);
        assertEquals("项目组的聊天记录", ChatHistoryUtil.getConbimeMessageTitle(selected, "g1",
                Conversation.ConversationType.GROUP, activity));

        String[] answer = new String[1];
        // The handler stores the response or the error's text, so the await ends either way. An
        // error then fails on the JSON parse or the missing "data".
        ChatHistoryUtil.generalChatHistory(selected, "g1", Conversation.ConversationType.GROUP, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(JSONObject error) {
                answer[0] = String.valueOf(error);
            }
        });
        await(() -> answer[0] != null);
        assertEquals("cm1", new JSONObject(answer[0]).getJSONObject("data").getString("id"));
        JSONObject posted = new JSONObject(server.posted("/rest/uc/rong/chatmessage/create").get(0));
        assertEquals("group", posted.getString("receiverType"));
        assertEquals("周报[/u1f600]", posted.getJSONArray("data").getJSONObject(0).getString("content"));
        // createDate is the original message's sent time in milliseconds, as a string.
        assertEquals(String.valueOf(text.getSentTime()), posted.getJSONArray("data").getJSONObject(0).getString("createDate"));

        Message card = Message.obtain("1002", Conversation.ConversationType.PRIVATE,
                BusinessCardMessage.obtain("王五", null, null, "1003", null));
        Message gif = Message.obtain("1002", Conversation.ConversationType.PRIVATE, GIFMessage.obtain(Uri.parse("file:///x.gif")));
        Message video = Message.obtain("1002", Conversation.ConversationType.PRIVATE, VideoMessage.obtain(Uri.parse("http://h/v.mp4"), 3));
        // A business card may not be forwarded singly. A combined forward with a video is allowed,
        // but one with a GIF is not.
        assertFalse(UcPermissionUtil.hasSingleForwardPermission(card));
        assertTrue(UcPermissionUtil.hasConbimeForwardPermission(Arrays.asList(selected.get(0), video)));
        assertFalse(UcPermissionUtil.hasConbimeForwardPermission(Arrays.asList(selected.get(0), gif)));

        // Both files hold the same single byte, so the type is chosen by the extension: .png gives
        // ImageMessage, .docx gives FileMessage of type "docx", and a missing file gives null.
        File png = new File(activity.getCacheDir(), "a.png");
        File doc = new File(activity.getCacheDir(), "plan.docx");
        Files.write(png.toPath(), new byte[]{1});
        Files.write(doc.toPath(), new byte[]{1});
        assertTrue(FileMessageUtil.obtainMessageContentByFile(png.getPath()) instanceof ImageMessage);
        assertEquals("docx", ((FileMessage) FileMessageUtil.obtainMessageContentByFile(doc.getPath())).getType());
        assertNull(FileMessageUtil.obtainMessageContentByFile(new File(activity.getCacheDir(), "gone.mp4").getPath()));
    }

    @Test
    public void groupReadStateIsLoadedCountedAndFollowed() throws Exception {
        connect();
        // The saved config carries the read-state flag '1' and the util's own value is cleared
        // before refreshData. With "0" set instead, at the end, refreshData leaves the member list
        // empty.
        LocalDataUtile.saveDataForKey("config_allinfo_key", "{zxGroupMsgReadState:'1'}", true, true);
        CMPGroupMemberUtil.setZxGroupMsgReadState(null);
        List<Boolean> calls = new ArrayList<>();
        CMPGroupMemberUtil.refreshData("g1", calls::add);
        await(() -> !calls.isEmpty());
        assertEquals(Boolean.TRUE, calls.get(0));
        assertEquals(2, CMPGroupMemberUtil.getMemberList().size());
        // At the current time neither of the two members has read, so both count as unread.
        assertEquals(2, CMPGroupMemberUtil.getUnReadCount(System.currentTimeMillis()));
        // The refresh posts this member's last time under the key "triggertiem", spelled as the
        // server expects it.
        assertTrue(new JSONObject(server.posted("/rest/uc/rong/groups/putGroupMemberLastTime").get(0)).has("triggertiem"));

        long readAt = System.currentTimeMillis();
        // Member 1002 reports reading at readAt. For any time before that, such as readAt - 1,
        // 1002 counts as read and the unread count drops from 2 to 1.
        send(client("im-1002", "Android"), Conversation.ConversationType.GROUP, "g1", new GroupReadStatusMessage(
                ("{groupid:'g1',memid:'1002',lasttime:'" + readAt + "'}").getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, CMPGroupMemberUtil.getUnReadCount(readAt - 1));

        CMPGroupMemberUtil.clearData();
        // After clearData there is no member data, and getUnReadCount returns -1.
        assertEquals(-1, CMPGroupMemberUtil.getUnReadCount(readAt));
        CMPGroupMemberUtil.setZxGroupMsgReadState("0");
        CMPGroupMemberUtil.refreshData("g1", calls::add);
        // This is checked straight after refreshData without an await: with the flag "0", no
        // members are loaded.
        assertTrue(CMPGroupMemberUtil.getMemberList().isEmpty());
    }
}
