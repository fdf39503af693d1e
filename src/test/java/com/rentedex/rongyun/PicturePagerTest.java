/*
 * Drives the whole path from a login on the login screen, through the chat screen, to
 * PicturePagerActivity2 opened by a tap on a picture. A local OA server is started before each
 * test and stopped after it. loggedInWithPeer resets the static IM, server and cookie state an
 * earlier test may have left, so each test starts with it. history, picture and sendPicture are
 * helpers the tests share. The second test swaps the RongIMClient singleton through reflection to
 * control the order in which history queries answer, and puts the real client back before any
 * assertion.
 */
package com.rentedex.rongyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.widget.EditText;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.FileProviderRoots;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.rongyun.activity.ConversationActivity;
import com.rentedex.rongyun.activity.PicturePagerActivity2;

import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


import oa.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The picture pager as a tap on a picture of the chat opens it, on the IM relay. */
@RunWith(RobolectricTestRunner.class)
public class PicturePagerTest {
    /** Leaves the IM client signed out, as the next test's login expects. */
    @After
    public void signOut() {
        RongIMClient.getInstance().logout();
    }
    /**
     * A fresh server is started for each test; loggedInWithPeer points the login screen at its
     * url.
     */
    private OaServer server;

    @Before
    public void startServer() throws Exception {
        server = OaServer.start();
        // Clears FileProviderRoots so that paths registered by an earlier test do not carry over.
        FileProviderRoots.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // Restores the preset address that loggedInWithPeer overwrote, so later tests see the
        // default again.
        LoadActivity.PRESET_SERVER_ADDR = "http://oa.example:19820";
    }

    /**
     * zhangsan (1001) logs in on the login screen against the OA stand-in, whose login connects the
     * IM (ucLogin); 1002 on a second client of the relay.
     */
    static RongIMClient loggedInWithPeer(OaServer server) throws Exception {
        // Every static singleton an earlier login touched is reset before this login: the IM
        // server, the client session, server info, the cookie session and group member data.
        IMServer.reset();
        RongIMClient.getInstance().logout();
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
        CMPGroupMemberUtil.setZxGroupMsgReadState(null);
        CMPGroupMemberUtil.clearData();
        // the IM app key of an earlier start: no wait for a new key
        SpeechApp.getInstance().getSharedPreferences().edit().putString("m3_rong_appkey", "oa-im").commit();
        // The login screen reads its server address from this static, so it must be set before the
        // activity is built.
        LoadActivity.PRESET_SERVER_ADDR = server.url();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("Abc12345");
        // The click starts an asynchronous login chain; only the wait below makes the state
        // reliable on return.
        login.findViewById(R.id.btn_login).performClick();
        // the login chain goes on to the main screen after the IM connects: it ends here, not in the next test
        LoadActivityTest.waitFor(() -> RongyunManager.getInstance().isRongConnection() && login.isFinishing());
        // A second client of the relay, logged in as 1002 on another platform; the tests use it to
        // send into the private chat with 1001.
        return ImTestSupport.client("im-1002", "iOS");
    }

    /**
     * Fetches up to 100 of the latest messages of the signed-in client's conversation. The tests
     * read the list at once, so they rely on the callback running before the return; on error the
     * list stays empty.
     */
    static List<Message> history(Conversation.ConversationType type, String targetId) {
        List<Message> out = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(type, targetId, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        out.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        return out;
    }

    /** A small PNG file in the app's cache. */
    static File picture(String name) throws Exception {
        // An 8 by 8 ARGB bitmap compressed as PNG at full quality; an existing file of the same
        // name is overwritten, and try-with-resources closes the stream so the file is complete
        // before it is returned.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Message sendPicture(RongIMClient peer, String name) throws Exception {
        Uri local = Uri.fromFile(picture(name));
        // The same local file serves as both thumbnail and picture, with false as the third flag;
        // the message goes to 1001 in a private conversation.
        Message message = Message.obtain("1001", Conversation.ConversationType.PRIVATE, ImageMessage.obtain(local, local, false));
        // Sent with no push content, no push data and no callback; the caller gets back the same
        // Message object it passed in.
        peer.sendMediaMessage(message, null, null, null);
        return message;
    }

    /** J1 to J10: a tap on a GIF in the chat opens the pager on it with the earlier pictures; the more button, tap to close. */
    @Test
    public void opensOnTheTappedPictureShowsItAndCloses() throws Exception {
        // Logs in as 1001, which also clears any static state left by earlier tests.
        RongIMClient peer = loggedInWithPeer(server);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // startPrivateChat only starts an intent from the plain activity; the chat screen is then
        // built here from that intent.
        RongyunManager.getInstance().startPrivateChat(home, "1002", "李四");
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // Three media messages from 1002: two PNGs and then a GIF, so the GIF is the newest row
        // and the third picture.
        sendPicture(peer, "a.png");
        sendPicture(peer, "b.png");
        peer.sendMediaMessage(Message.obtain("1001", Conversation.ConversationType.PRIVATE,
                GIFMessage.obtain(Uri.fromFile(picture("c.gif")))), null, null, null);
        // Lets queued main-thread work, such as message arrival and list updates, run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chat.get().findViewById(io.rong.imkit.R.id.rc_list);
        // The last adapter position holds the GIF; the first child of its content view is what a
        // user taps.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((ViewGroup) row.findViewById(io.rong.imkit.R.id.rc_content)).getChildAt(0).performClick();
        // The tap only records an intent, and the pager is built from it in the same way as the
        // chat screen.
        PicturePagerActivity2 pager = Robolectric.buildActivity(PicturePagerActivity2.class,
                shadowOf(chat.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager viewPager = pager.findViewById(com.rentedex.cmp.R.id.viewpager);
        // All three pictures of the conversation become pages. The pager opens on index 2, the GIF
        // sent last, so it orders pictures oldest first.
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(2, viewPager.getCurrentItem());
        // the picture beside it was downloaded from the relay to be shown
        List<Message> mine = history(Conversation.ConversationType.PRIVATE, "1002");
        assertTrue(new File(((ImageMessage) mine.get(1).getContent()).getLocalPath().getPath()).exists());

        // The more button starts another screen, and its intent must carry this conversation's
        // target id and type.
        pager.findViewById(io.rong.imkit.R.id.more).performClick();
        Intent grid = shadowOf(pager).getNextStartedActivity();
        assertEquals("1002", grid.getStringExtra("mTargetId"));
        assertEquals(Conversation.ConversationType.PRIVATE, grid.getSerializableExtra("mConversationType"));

        // Page views are found by an id equal to their position, so id 2 is the GIF page; a tap on
        // its GIF view closes the pager.
        viewPager.findViewById(2).findViewById(io.rong.imkit.R.id.rc_gifview).performClick();
        assertTrue(pager.isFinishing());
    }

    /** The later pictures' answer comes before the earlier ones' (the SDK answers in any order): the pager still opens on the tapped one among all. */
    @Test
    public void opensOnThePictureWhenLaterPicturesAnswerFirst() throws Exception {
        // Four PNGs from 1002, sent a to d.
        RongIMClient peer = loggedInWithPeer(server);
        for (String name : new String[]{"a.png", "b.png", "c.png", "d.png"}) {
            sendPicture(peer, name);
        }
        // The pager below must show index 2 of four, and it orders pictures oldest first, so the
        // message at history index 1 is the second newest, c.png.
        Intent tapped = new Intent().putExtra("message", history(Conversation.ConversationType.PRIVATE, "1002").get(1));
        RongIMClient client = RongIMClient.getInstance();
        // Holds back the answers to queries in the FRONT direction until the pager has been set
        // up.
        List<Runnable> earlier = new ArrayList<>();
        // Replaces the private static singleton field through reflection, so code that fetches the
        // client while the pager is set up gets this subclass instead.
        Field instance = RongIMClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new RongIMClient("Android") {
            @Override
            public void getHistoryMessages(Conversation.ConversationType type, String targetId, List<String> names, long time,
                                           int count, RongCommonDefine.GetMessageDirection direction, ResultCallback<List<Message>> callback) {
                // Each query is forwarded to the real client captured above, so the results are
                // real and only their timing changes.
                Runnable answer = () -> client.getHistoryMessages(type, targetId, names, time, count, direction, callback);
                // FRONT queries are held back and all other directions answer at once, so the
                // later pictures' answer comes first.
                if (direction == RongCommonDefine.GetMessageDirection.FRONT) {
                    earlier.add(answer);
                } else {
                    answer.run();
                }
            }
        });
        PicturePagerActivity2 pager;
        // The real client goes back in finally, even if setup throws, so no later code sees the
        // subclass.
        try {
            pager = Robolectric.buildActivity(PicturePagerActivity2.class, tapped).setup().get();
        } finally {
            instance.set(null, client);
        }
        // The test expects at least one held FRONT query, and get(0) throws if none was queued;
        // delivering it now reverses the usual order of answers.
        earlier.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = pager.findViewById(com.rentedex.cmp.R.id.viewpager);
        // With both answers in, all four pictures are pages and the tapped one is still current;
        // matching the UId checks that the index was not merely right by chance.
        assertEquals(4, viewPager.getAdapter().getCount());
        assertEquals(2, viewPager.getCurrentItem());
        assertEquals(((Message) tapped.getParcelableExtra("message")).getUId(), pager.getCurrentMessage().getUId());
    }
}
