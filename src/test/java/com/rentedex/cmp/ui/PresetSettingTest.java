/*
 * Checks that a server address stored in shared preferences before the app's onCreate is still in
 * force when a start without auto-login reaches the login screen. StoredPresetApp writes the
 * value, LoadActivity runs, and the test then builds the LoginActivity that LoadActivity started
 * and reads its server label.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.rentedex.cmp.ui.LoadActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;

/** The preset server setting, stored before the app starts, holds on a start that ends before the privacy step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PresetSettingTest.StoredPresetApp.class)
public class PresetSettingTest {
    static final String PRESET = "http://127.0.0.1:9";

    /** The app of a device where the setting was stored before this start. */
    public static class StoredPresetApp extends SpeechApp {
        @Override
        public void onCreate() {
            // The value is written before super.onCreate() so that SpeechApp's own start-up code
            // already finds it stored.
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString("preset_server_addr", PRESET).apply();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // PRESET_SERVER_ADDR is a static that lives on across tests in the same process, so it is
        // put back here and nothing this start leaves in it carries over.
        LoadActivity.PRESET_SERVER_ADDR = "http://oa.example:19820";
    }

    @Test
    public void startWithoutAutoLoginShowsThePresetSetting() throws Exception {
        // no stored server (a server kept by an earlier test's process is dropped)
        ServerInfoManager.resetServerInfo();
        // With autoLogin false, LoadActivity goes on to LoginActivity, and nextStarted picks up
        // that intent.
        Robolectric.buildActivity(LoadActivity.class, new Intent().putExtra("autoLogin", false)).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        assertEquals(login.getString(R.string.login_server) + ": " + PRESET, ((TextView) login.findViewById(R.id.tv_login_server)).getText().toString());
    }
}
