/*
 * Calls CMPShellPlugin actions through PluginHost.exec, which returns the JavaScript the plugin
 * sends back. Each test checks the callback id, success flag, status and payload inside that
 * script.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CMPShellPluginTest {
    private AppCompatActivity activity;
    private PluginHost host;

    @Before
    public void setUp() {
        // Server info is static, so it is reset to keep an earlier test's server out of view.
        ServerInfoManager.resetServerInfo();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host = new PluginHost(activity);
    }

    @Test
    public void versionAndChannel() {
        // In callbackFromNative the arguments are the callback id, success, status, payload and
        // keepCallback; status 1 is Cordova's OK.
        assertTrue(host.exec("CMPShellPlugin", "version", "[{}]").contains("'cb1',true,1,[{\"value\":\"4.7.4\""));
        assertEquals("cordova.callbackFromNative('cb1',true,1,[\"standard\"],false);", host.exec("CMPShellPlugin", "channel", "[]"));
    }

    @Test
    public void checkVersionWithoutServerOrUpdateServerFails() {
        // Status 9 is Cordova's ERROR. The -1111 code comes back both with no server and with a
        // server at version 8.0.
        assertTrue(host.exec("CMPShellPlugin", "checkVersion", "[{}]").contains("'cb1',false,9,[{\"code\":-1111"));
        ServerInfoManager.setServerInfo(new Gson().fromJson("{\"serverID\":\"s1\",\"serverurl\":\"http://127.0.0.1:9\",\"serverVersion\":\"8.0\"}", ServerInfo.class));
        assertTrue(host.exec("CMPShellPlugin", "checkVersion", "[{}]").contains("'cb1',false,9,[{\"code\":-1111"));
    }

    @Test
    public void openDownloadUrlOpensOnlyWebAddresses() {
        // A non-http scheme returns nothing and starts no activity.
        assertNull(host.exec("CMPShellPlugin", "openDownloadUrl", "[{\"url\":\"ftp://x/app.apk\"}]"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        host.exec("CMPShellPlugin", "openDownloadUrl", "[{\"url\":\"http://127.0.0.1:9/app.apk\"}]");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:9/app.apk", intent.getDataString());
    }
}
