/*
 * Tests CMPShellPlugin's checkVersion and version actions, and the cloud-build update prompt,
 * against a local OaServer. setUp starts the server, adds a route that answers with non-JSON, logs
 * in through MainScreen, opens a server session for user 1001 and then opens main; tearDown stops
 * the server and clears the session. server() repoints the stored server record at a chosen update
 * URL, answer() polls the WebView for the plugin's callback, and cloudBuild() marks the installed
 * package as a cloud build.
 */
package com.rentedex.cmp.ui.main;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import oa.OaServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CMPShellPlugin's update check and OtherCheckUtil's cloud-build check against the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellUpdateTest {
    private OaServer oa;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        oa = OaServer.start();
        // Any request under /bad/ gets an unparsable reply, which checkVersion reports as code
        // 58001.
        OaServer.route("/bad/", (server, request) -> "not json");
        MainScreen.login("{\"serverID\":\"s1\",\"userID\":\"1001\",\"userName\":\"张三\",\"setGesture\":true,\"passwordStrong\":true}");
        // the user's session: the main screen's own requests to the server are answered, not refused (401)
        SessionInfo session = new SessionInfo();
        session.setJsessionId(oa.openSession("1001"));
        session.setBaseUrl(oa.url());
        CookieManager.setSession(session);
        main = MainScreen.open();
    }

    @After
    public void tearDown() {
        oa.stop();
        CookieManager.setSession(null);
    }

    private void server(String updateUrl) {
        // The record points serverurl at the live server, gives it an empty contextPath and sets
        // updateServer.url to the address under test.
        ServerInfoManager.setServerInfo(new Gson().fromJson("{\"serverID\":\"s1\",\"serverurl\":\"" + oa.url() + "\",\"contextPath\":\"\",\"serverVersion\":\"8.1.1\","
                + "\"updateServer\":{\"url\":\"" + updateUrl + "\"}}", ServerInfo.class));
    }

    private String answer() throws InterruptedException {
        WebView view = (WebView) main.getCurPage().getWebView().getView();
        // Polls up to 100 times at 50 ms (about 5 seconds), idling the main looper each round,
        // until some JavaScript has been evaluated. It relies on MainScreen.exec having cleared
        // the previous answer to "", and it returns "" if nothing arrives.
        for (int i = 0; i < 100 && shadowOf(view).getLastEvaluatedJavascript().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void checkVersionGivesTheDecryptedDownloadUrlOrFails() throws Exception {
        server(oa.url() + "/update");
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        String js = answer();
        // true and 1 mark a success callback to cb1.
        assertTrue(js, js.startsWith("cordova.callbackFromNative('cb1',true,1,"));
        // The URL is compared with its slashes escaped as "\/", the way it appears inside the JSON
        // argument.
        assertTrue(js, js.contains("\"downloadurl\":\"" + oa.url().replace("/", "\\/")));
        server(oa.url() + "/bad");
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        assertTrue(answer().contains("\"code\":58001"));
    }

    /** The answer is worked out from the app's client version (4.7.4): an older one is offered the newer version ("4", "3" when forced), the same one nothing ("2"). */
    @Test
    public void checkVersionAnswersFromTheClientVersion() throws Exception {
        server(oa.url() + "/update");
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        assertTrue(answer().contains("\"msgcode\":\"4\""));
        // The server's data is changed live, so the next request sees it without a restart. force
        // is still true when lastversion is changed, and the answer is "2" even so.
        oa.data.getJSONObject("clientUpdate").put("force", true);
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        assertTrue(answer().contains("\"msgcode\":\"3\""));
        oa.data.getJSONObject("clientUpdate").put("lastversion", "4.7.4");
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        assertTrue(answer().contains("\"msgcode\":\"2\""));
    }

    private void cloudBuild() {
        // The package's meta-data is edited in place so the app reads build_channel "cloud".
        // metaData can be null, so a Bundle is created first.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("build_channel", "cloud");
        server(oa.url() + "/update");
    }

    private static MaterialDialog updateDialog(Object shown) throws InterruptedException {
        // Polls up to 40 times at 50 ms while the latest dialog is still the one passed in. If no
        // new dialog appears, that same object is returned, which is how a missing offer is
        // detected.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == shown; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** A cloud build's main screen offers the newer version once: declined, it is not offered again there. */
    @Test
    public void mainScreenOffersANewerCloudVersionUntilDeclined() throws Exception {
        cloudBuild();
        Object before = ShadowDialog.getLatestDialog();
        MainScreen.open();
        MaterialDialog dialog = updateDialog(before);
        assertEquals("发现新版本4.8.0，是否现在更新", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        MainScreen.open();
        // assertSame passes only if reopening main raised no new dialog within the wait.
        assertSame(dialog, updateDialog(dialog));
    }

    /** The cloud-build check that the server answers with a failure code fails on the about page. */
    @Test
    public void cloudCheckRefusedByTheServerFails() throws Exception {
        cloudBuild();
        // The cloud-build endpoint answers with failure code 1. The finally block removes the
        // route again so other tests get the normal answer.
        OaServer.route("/rest/cloudBuild/version/latest", (server, request) -> "{\"code\":1,\"message\":\"no build\"}");
        try {
            // The about page is loaded so the check runs from there, as it would for the user.
            main.getCurPage().getWebView().loadUrl(oa.url() + "/m3/my-about.html");
            MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
            // false and 9 mark the failure callback, which carries the plugin's fixed failure
            // message.
            assertEquals("cordova.callbackFromNative('cb1',false,9,[\"检测失败\"],false);", answer());
        } finally {
            OaServer.route("/rest/cloudBuild/version/latest", null);
        }
    }

    @Test
    public void cloudBuildOffersTheNewerVersionOnTheAboutPage() throws Exception {
        cloudBuild();
        main.getCurPage().getWebView().loadUrl(oa.url() + "/m3/my-about.html");
        assertTrue(MainScreen.exec(main, "CMPShellPlugin", "version", "[{}]").contains("4.7.4（定制版）"));
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        // Waits up to about 5 seconds for a MaterialDialog to appear.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本4.8.0，是否现在更新", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Declining leaves the about page loaded.
        assertEquals(oa.url() + "/m3/my-about.html", MainScreen.loadedUrl(main.getCurPage()));
        // With the server stopped, the check cannot reach it and returns the same failure callback
        // as the refused check.
        oa.stop();
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        assertEquals("cordova.callbackFromNative('cb1',false,9,[\"检测失败\"],false);", answer());
    }
}
