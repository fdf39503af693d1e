package com.rentedex.rongyun;

import static com.rentedex.rongyun.ImTestSupport.capture;
import static com.rentedex.rongyun.ImTestSupport.client;
import static com.rentedex.rongyun.ImTestSupport.connected;
import static com.rentedex.rongyun.ImTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.rentedex.cmp.plugins.apps.CMPMsgListPlugin;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMPMsgListPluginTest {

    @Test
    public void pagesThroughPrivateAndGroupConversations() throws Exception {
        Activity activity = connected("9.0.1", "http://127.0.0.1:9");
        send(client("im-1002", "Android"), Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("a"));
        Message last = send(client("im-1003", "Android"), Conversation.ConversationType.GROUP, "g1", TextMessage.obtain("b"));
        CMPMsgListPlugin plugin = new CMPMsgListPlugin();
        List<PluginResult> results = new ArrayList<>();
        plugin.execute("msgListPlugin", new JSONArray("[{timestamp:0,count:1}]"), capture(results));
        JSONObject page = new JSONObject(results.get(0).getMessage());
        assertEquals(last.getSentTime(), page.getLong("timeStamp"));
        assertEquals("g1", page.getJSONArray("data").getJSONObject(0).getString("targetId"));

        plugin.execute("msgListPlugin", new JSONArray().put(new JSONObject().put("timestamp", page.getLong("timeStamp"))
                .put("count", 10)), capture(results));
        JSONArray next = new JSONObject(results.get(1).getMessage()).getJSONArray("data");
        assertEquals(1, next.length());
        assertEquals("1002", next.getJSONObject(0).getString("targetId"));

        RongyunManager.getInstance().logout(activity);
        assertFalse(plugin.execute("other", new JSONArray(), capture(results)));
        plugin.execute("msgListPlugin", new JSONArray("[{}]"), capture(results));
        assertEquals(14001, new JSONObject(results.get(2).getMessage()).getInt("code"));
    }
}
