/*
 * Exercises how a saved language tag is checked against the languages that both the server and the
 * app support. The tag is then applied to the app's locale and appended to the web pages' user
 * agent. Setup logs in, stores three server languages with zh_CN as the default, and computes
 * their overlap with the local list.
 */
package com.rentedex.cmp.m3_base.utils;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreen;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {

    @Before
    public void setUp() {
        LanguageUtil.clear();
        MainScreen.login("{\"serverID\":\"s1\",\"userID\":\"u1\",\"setGesture\":true,\"passwordStrong\":true}");
        LanguageUtil.saveServerLanguageList("[{\"lang\":\"zh_CN\",\"name\":\"简体中文\",\"default\":true},{\"lang\":\"en\",\"name\":\"English\"},{\"lang\":\"fr\",\"name\":\"Français\"}]");
        LanguageUtil.reFreshLocalServerIntersectionLanguages(LanguageUtil.getServerLanguageList());
    }

    @Test
    public void savedTagIsAppliedAndHandedToPages() {
        // Only two of the three server languages survive the overlap, and fr, used below, is the
        // one left out.
        assertEquals(2, LanguageUtil.getLocalServerIntersectionLanguages().size());
        LanguageUtil.saveLanguageTag("en");
        assertEquals("en", LanguageUtil.getCurLanguageTag());
        MainActivity main = MainScreen.open();
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Pages learn the tag from the suffix on the user agent.
        WebView page = (WebView) main.getCurPage().getWebView().getView();
        assertTrue(page.getSettings().getUserAgentString().endsWith(" (cmpLanguage:en)"));
    }

    @Test
    public void unsupportedTagFallsBackToTheDefaultAndIsCleared() {
        LanguageUtil.saveLanguageTag("fr");
        assertFalse(LanguageUtil.isLanguageTagInSupportList("fr"));
        // Attaching a base context resolves the tag. fr is unsupported, so the default zh_CN is
        // used and written to CordovaWebViewImpl.languageTag, and the saved tag is emptied.
        LanguageUtil.attachBaseContext(RuntimeEnvironment.getApplication());
        assertEquals("(cmpLanguage:zh_CN)", CordovaWebViewImpl.languageTag);
        assertEquals("", LanguageUtil.getCurLanguageTag());
        assertTrue(LanguageUtil.isLanguageTagInSupportList(LanguageUtil.getDefTag()));
    }

    /** An old server without i18n: the app is in English, and so are the pages told. */
    @Test
    public void oldServerIsEnglishForPagesToo() {
        ServerInfoManager.setServerInfo(new Gson().fromJson("{\"serverID\":\"s1\",\"serverurl\":\"http://127.0.0.1:9\",\"serverVersion\":\"7.0\"}", ServerInfo.class));
        LanguageUtil.saveLanguageTag("zh_CN");
        // The static tag is preset to zh_CN, so an English suffix below can only come from opening
        // the main screen.
        CordovaWebViewImpl.languageTag = "(cmpLanguage:zh_CN)";
        MainActivity main = MainScreen.open();
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(((WebView) main.getCurPage().getWebView().getView()).getSettings().getUserAgentString().endsWith(" (cmpLanguage:en)"));
    }
}
