/*
 * Calls the message-list plugin through MainScreen.exec the way the page's script does, and reads
 * the first object of the JSON array in its answer. Messages from two other clients create a
 * private conversation and a group conversation. Paging by timestamp and count returns the newest
 * first, and each page's timeStamp is the cursor for the next page.
 */
package com.rentedex.rongyun;

import static com.rentedex.rongyun.ImTestSupport.client;
import static com.rentedex.rongyun.ImTestSupport.connected;
import static com.rentedex.rongyun.ImTestSupport.send;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreen;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message-list plugin as the main screen's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class CMPMsgListPluginTest {

    private static JSONObject answer(MainActivity main, String args) throws Exception {
        // exec returns script text, so the array is cut from its first [ to its last ] before
        // parsing.
        String js = MainScreen.exec(main, "CMPMsgListPlugin", "msgListPlugin", args);
        return new JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1)).getJSONObject(0);
    }

    @Test
    public void pagesThroughPrivateAndGroupConversations() throws Exception {
        Activity activity = connected("9.0.1", "http://127.0.0.1:9");
        send(client("im-1002", "Android"), Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("a"));
        Message last = send(client("im-1003", "Android"), Conversation.ConversationType.GROUP, "g1", TextMessage.obtain("b"));
        MainScreen.login("{serverID:'s1',userID:'1001',userName:'张三'}");
        MainActivity main = MainScreen.open();
        // count 1 returns only the group chat, whose message is the newest, and that message's
        // sent time becomes timeStamp.
        JSONObject page = answer(main, "[{timestamp:0,count:1}]");
        assertEquals(last.getSentTime(), page.getLong("timeStamp"));
        assertEquals("g1", page.getJSONArray("data").getJSONObject(0).getString("targetId"));

        // Passing that timeStamp with count 10 returns only the older private chat.
        JSONArray next = answer(main, "[{timestamp:" + page.getLong("timeStamp") + ",count:10}]").getJSONArray("data");
        assertEquals(1, next.length());
        assertEquals("1002", next.getJSONObject(0).getString("targetId"));

        // After the IM logout, the plugin answers with code 14001 instead of data.
        RongyunManager.getInstance().logout(activity);
        assertEquals(14001, answer(main, "[{}]").getInt("code"));
    }
}
