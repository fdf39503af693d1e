package com.rentedex.rongyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.rongyun.activity.PicturePagerActivity2;

import io.rong.imkit.RongIM;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picture pager as a tap on a picture of the chat opens it, on the IM relay. */
@RunWith(RobolectricTestRunner.class)
public class PicturePagerTest {
    private static final String NO_SERVER = "http://127.0.0.1:9";

    /** Server s1 (9.0.1) chosen, user u1 logged in and connected to the relay, u2 on a second client. */
    static RongIMClient loggedInWithPeer() throws Exception {
        IMServer.reset();
        IMServer.load(new JSONObject("{users:[{id:'u1',name:'张三',imToken:'t1'},{id:'u2',name:'李四',imToken:'t2'}]}"));
        ServerInfoManager.setServerInfo(new Gson().fromJson("{serverID:'s1',serverurl:'" + NO_SERVER
                + "',serverVersion:'9.0.1'}", ServerInfo.class));
        CMPUserInfoManager.setUserInfo(new Gson().fromJson("{serverID:'s1',userID:'u1',userName:'张三'}", UserInfo.class));
        RongIM.init(RuntimeEnvironment.getApplication(), "key1");
        RongIMClient.ConnectCallback connected = new RongIMClient.ConnectCallback() {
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
        };
        RongIM.connect("t1", connected);
        RongIMClient peer = new RongIMClient("iOS");
        peer.open("t2", connected);
        return peer;
    }

    static List<Message> history() {
        List<Message> out = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "u2", 100,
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

    static Message sendPicture(RongIMClient peer, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri local = Uri.fromFile(file);
        Message message = Message.obtain("u1", Conversation.ConversationType.PRIVATE, ImageMessage.obtain(local, local, false));
        peer.sendMediaMessage(message, null, null, null);
        return message;
    }

    private static PicturePagerActivity2 open(Message message) {
        Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2").putExtra("message", message);
        PicturePagerActivity2 pager = Robolectric.buildActivity(PicturePagerActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void opensOnTheTappedPictureShowsItAndCloses() throws Exception {
        RongIMClient peer = loggedInWithPeer();
        sendPicture(peer, "a.png");
        sendPicture(peer, "b.png");
        sendPicture(peer, "c.png");
        List<Message> mine = history();
        PicturePagerActivity2 pager = open(mine.get(0));

        ViewPager viewPager = pager.findViewById(com.rentedex.cmp.R.id.viewpager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(2, viewPager.getCurrentItem());
        // the picture was downloaded from the relay and is shown
        assertTrue(new File(((ImageMessage) mine.get(0).getContent()).getLocalPath().getPath()).exists());

        pager.findViewById(io.rong.imkit.R.id.more).performClick();
        Intent grid = shadowOf(pager).getNextStartedActivity();
        assertEquals("u2", grid.getStringExtra("mTargetId"));
        assertEquals(Conversation.ConversationType.PRIVATE, grid.getSerializableExtra("mConversationType"));

        viewPager.findViewById(2).findViewById(com.rentedex.cmp.R.id.rc_photoView).performClick();
        assertTrue(pager.isFinishing());
    }
}
