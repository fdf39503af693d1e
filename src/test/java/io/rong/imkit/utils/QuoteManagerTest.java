/*
 * Tests QuoteManager, the singleton that keeps the message being quoted and gives each message a
 * reply type. Quoting stores a JSON extra that describes the message and tells the registered
 * QuoteRefresh about it. The reply type depends on the server version set through
 * ServerInfoManager, on the content type and on the send state.
 */
package io.rong.imkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuoteManagerTest {

    /**
     * Every test message is a sent private message with target 1002 and UId uid-1, so only the
     * content or a changed state varies.
     */
    private static Message message(MessageContent content) {
        Message message = Message.obtain("1002", Conversation.ConversationType.PRIVATE, content);
        message.setUId("uid-1");
        message.setSentStatus(Message.SentStatus.SENT);
        return message;
    }

    /**
     * Sets the server info from JSON; only serverVersion varies between calls.
     */
    private static void server(String version) {
        ServerInfoManager.setServerInfo(new Gson().fromJson("{serverID:'s1',serverurl:'http://127.0.0.1:9',serverVersion:'"
                + version + "'}", ServerInfo.class));
    }

    @Test
    public void addQuoteKeepsTheQuoteAndTellsTheInputBar() throws Exception {
        QuoteManager manager = QuoteManager.getInstance();
        // The callback registered after create is told of every quote, and a third addQuote after
        // destory still reaches it, making two entries.
        manager.create();
        List<Message> told = new ArrayList<>();
        manager.registerCall(new QuoteManager.QuoteRefresh() {
            @Override
            public void addNewQuote(Message message, boolean showSoftInput) {
                told.add(message);
            }

            @Override
            public void deleteQuote() {
            }
        });
        Message text = message(TextMessage.obtain("明天开会"));
        manager.addQuote(text, true);
        assertSame(text, told.get(0));
        // The extra carries the quoted text, the simple name of the content type and the message
        // UId.
        JSONObject extra = new JSONObject(manager.getmExtra());
        assertEquals("明天开会", extra.getString("content"));
        assertEquals("TextMessage", extra.getString("messageType"));
        assertEquals("uid-1", extra.getString("messageUId"));

        // A picture has no text to quote, so its content is the localized image label.
        manager.addQuote(message(ImageMessage.obtain(null, Uri.parse("file:///a.png"), true)), false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rc_plugin_image),
                new JSONObject(manager.getmExtra()).getString("content"));

        manager.destory();
        manager.addQuote(text, true);
        assertEquals(2, told.size());
    }

    @Test
    public void replyTypeDependsOnServerVersionTypeAndSendState() {
        QuoteManager manager = QuoteManager.getInstance();
        server("8.2");
        // On 8.2 a sent text gets reply type 1 and a picture gets 0.
        assertEquals(1, manager.getReplayType(UIMessage.obtain(message(TextMessage.obtain("a")))));
        assertEquals(0, manager.getReplayType(UIMessage.obtain(message(ImageMessage.obtain(null, null, true)))));
        server("9.0.1");
        // On 9.0.1 a picture gets 2; a file gets 0 until it has a media URL, and 2 once it has
        // one.
        assertEquals(2, manager.getReplayType(UIMessage.obtain(message(ImageMessage.obtain(null, null, true)))));
        FileMessage file = new FileMessage(new byte[0]);
        assertEquals(0, manager.getReplayType(UIMessage.obtain(message(file))));
        file.setMediaUrl(Uri.parse("http://127.0.0.1:9/f"));
        assertEquals(2, manager.getReplayType(UIMessage.obtain(message(file))));
        Message failed = message(TextMessage.obtain("a"));
        failed.setSentStatus(Message.SentStatus.FAILED);
        // A text whose send failed gets 0 on 9.0.1.
        assertEquals(0, manager.getReplayType(UIMessage.obtain(failed)));
        server("8.1.1");
        // On 8.1.1 even a sent text gets 0.
        assertEquals(0, manager.getReplayType(UIMessage.obtain(message(TextMessage.obtain("a")))));
    }
}
