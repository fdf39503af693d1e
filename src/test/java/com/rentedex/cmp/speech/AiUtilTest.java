/*
 * Tests AiUtil against a local OA server. initAIInfo fetches and stores the AI switch and voice
 * keys, setBaiDuKeyData copies the stored keys into an XZconfig, and openAIPage opens the
 * assistant page in StackWebViewActivity. SpeechTestSupport keeps the current server in shared
 * state, so tearDown forgets it after each test.
 */
package com.rentedex.cmp.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.speech.data.model.XZconfig;
import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;
import com.rentedex.cmp.speech.ui.ai.AiUtil;
import com.rentedex.cmp.ui.StackWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oa.OaServer;

@RunWith(RobolectricTestRunner.class)
public class AiUtilTest {

    @After
    public void tearDown() {
        SpeechTestSupport.forgetServer();
    }

    private static String stored(String key) {
        return LocalDataUtile.getDataForKey(key, true, true);
    }

    @Test
    public void aiSwitchAndVoiceKeysComeFromTheServer() throws Exception {
        OaServer server = OaServer.start();
        try {
            // Registers the server URL and a server version as current; initAIInfo sends its
            // request to this server.
            SpeechTestSupport.currentServer(server.url(), "9.0.1");
            SessionInfo session = new SessionInfo();
            session.setJsessionId(server.openSession("1001"));
            CookieManager.setSession(session);
            Robolectric.buildService(SpeechMyServerOpen.class).create();

            AiUtil.initAIInfo();
            // Storing happens asynchronously, so the test waits for baiduKey before reading the
            // switch.
            SpeechTestSupport.await(() -> stored("baiduKey") != null);
            assertEquals("true", stored("keyOpenAI"));
            XZconfig config = new XZconfig();
            // setBaiDuKeyData fills the config from the stored keys, which must equal the server's
            // aiAssistant values.
            AiUtil.setBaiDuKeyData(config);
            assertEquals(server.data.getJSONObject("aiAssistant").getString("androidAppId"), config.getAndroidAppID());
            assertEquals(server.data.getJSONObject("aiAssistant").getString("androidSecretKey"), config.getAndroidSecretKey());
            // SPEECH_OFF with isOpenAI turns the old assistant's service off.
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(SpeechMyServerOpen.class.getName(), stopped.getComponent().getClassName());
        } finally {
            server.stop();
        }
        // An unreachable server turns the switch off.
        AiUtil.initAIInfo();
        // Polled until the stored switch reads false.
        SpeechTestSupport.await(() -> "false".equals(stored("keyOpenAI")));
    }

    @Test
    public void aiPageOpensInTheStackWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // openAIPage starts StackWebViewActivity with a StackPageInfo extra; the test then builds
        // that activity from the same intent.
        AiUtil.openAIPage(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StackWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("pageInfo") instanceof StackPageInfo);

        StackWebViewActivity page = Robolectric.buildActivity(StackWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(com.rentedex.cmp.R.id.wv_stack_web);
        // The page's web view loads the assistant's fixed native page address, its title bar is
        // hidden and the activity stays open.
        assertEquals("http://assistant.v5.cmp/v/htmls/native.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(com.rentedex.cmp.R.id.tv_stack_web_title).getVisibility());
        assertFalse(page.isFinishing());
    }
}
