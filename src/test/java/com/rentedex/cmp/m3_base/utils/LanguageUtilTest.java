package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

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
        ServerInfoManager.resetServerInfo();
        LanguageUtil.clear();
        ServerInfoManager.setServerInfo(new Gson().fromJson("{\"serverID\":\"s1\",\"serverurl\":\"http://127.0.0.1:9\",\"serverVersion\":\"8.0\"}", ServerInfo.class));
        LanguageUtil.saveServerLanguageList("[{\"lang\":\"zh_CN\",\"name\":\"简体中文\",\"default\":true},{\"lang\":\"en\",\"name\":\"English\"},{\"lang\":\"fr\",\"name\":\"Français\"}]");
        LanguageUtil.reFreshLocalServerIntersectionLanguages(LanguageUtil.getServerLanguageList());
    }

    @Test
    public void savedTagIsAppliedAndHandedToPages() {
        assertEquals(2, LanguageUtil.getLocalServerIntersectionLanguages().size());
        LanguageUtil.saveLanguageTag("en");
        assertEquals("en", LanguageUtil.getCurLanguageTag());
        Context context = LanguageUtil.attachBaseContext(RuntimeEnvironment.getApplication());
        assertEquals("en", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("(cmpLanguage:en)", CordovaWebViewImpl.languageTag);
    }

    @Test
    public void unsupportedTagFallsBackToTheDefaultAndIsCleared() {
        LanguageUtil.saveLanguageTag("fr");
        assertFalse(LanguageUtil.isLanguageTagInSupportList("fr"));
        LanguageUtil.attachBaseContext(RuntimeEnvironment.getApplication());
        assertEquals("(cmpLanguage:zh_CN)", CordovaWebViewImpl.languageTag);
        assertEquals("", LanguageUtil.getCurLanguageTag());
        assertTrue(LanguageUtil.isLanguageTagInSupportList(LanguageUtil.getDefTag()));
    }
}
