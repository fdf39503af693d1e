/*
 * Shared setup for the speech tests. newEngine clears the VoiceEngine singleton by reflection,
 * sets the system property whose text the tests then get back as recognized speech, and grants the
 * microphone, so it must run before VoiceEngine.getInstance() in each test. currentServer and
 * forgetServer set and clear the static server and session. await pumps the main looper while the
 * engine works on its own thread. RecordingCallback turns plugin results into strings that
 * assertions can compare.
 */
package com.rentedex.cmp.speech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.speech.domain.engine.VoiceEngine;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers of the speech tests: a fresh engine per test, the microphone, waiting for the recognizer. */
public class SpeechTestSupport {

    /** The engine keeps the application it was made with; each test has a new one. */
    public static void newEngine(String heard) throws Exception {
        // Nulling the static field makes the next getInstance() build a new engine instead of
        // reusing one made by an earlier test.
        Field instance = VoiceEngine.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Set before the engine is built, so the next recognition reports this text; it stays set
        // until the next call replaces it.
        System.setProperty("baidu.asr.text", heard);
        Application app = RuntimeEnvironment.getApplication();
        // Granted on every call because a test may deny it; the error test needs a later newEngine
        // to give the microphone back.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Makes a server of the given address and version the current one. */
    public static void currentServer(String url, String version) throws JSONException {
        ServerInfoRealmObject server = new ServerInfoRealmObject();
        server.setServerID("speech-test");
        server.setJsonString(new JSONObject().put("serverID", "speech-test").put("serverurl", url)
                .put("serverVersion", version).toString());
        // Reset first so no server left by an earlier test stays current.
        ServerInfoManager.resetServerInfo();
        ServerInfoManager.setServerInfoByRealm(server, true);
    }

    /** The current server and session are kept in static fields: later tests start without them. */
    public static void forgetServer() {
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
    }

    /** Runs the main looper until the condition holds (recognition starts on the engine's own thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep plus a main-looper idle, about three seconds, so
        // callbacks the engine posts to the main thread get delivered.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so a timeout fails the test instead of returning
        // quietly.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** A JS callback that keeps what it is sent: "OK {json}" or "ERROR {json}". */
    public static class RecordingCallback extends CallbackContext {
        public final List<String> results = new ArrayList<>();

        public RecordingCallback() {
            // No web view is given, since sendPluginResult is overridden and never hands results
            // on.
            super("speech", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Compared by ordinal because getStatus() returns an int.
            results.add((pluginResult.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
                    + pluginResult.getMessage());
        }

        public JSONObject json(int i) throws JSONException {
            String r = results.get(i);
            // Drops the status word up to the first space and parses the rest; a message that is
            // no JSON object throws JSONException.
            return new JSONObject(r.substring(r.indexOf(' ') + 1));
        }
    }
}
