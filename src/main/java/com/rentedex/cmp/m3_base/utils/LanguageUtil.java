/*
 * Chooses the UI language for the app and its Cordova web views from three sources: the system
 * locale, a tag saved on the current server record, and the server's supported languages
 * intersected with the languages this client ships. reFreshLocalServerIntersectionLanguages must
 * fill that intersection before attachBaseContext can check a saved tag against it; while it is
 * empty, the saved or system tag is used unchecked. The chosen tag is written to
 * CordovaWebViewImpl.languageTag and applied through setLocale to both the given and the
 * application Resources. Saved tags and language lists live on ServerInfo records handled by
 * ServerInfoManager.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONObject;

public class LanguageUtil {

    /**
     * Caches the system language tag, such as zh_CN, zh_TW or en, on the first attachBaseContext
     * call. It is computed before setLocale overrides the default locale, which is why it is
     * computed only once. Until then it is empty, so getFixedCurLanguageTag can return an empty
     * string.
     */
    private static String systemDef = "";

    /**
     * Tags this client can display. Only server languages that match one of these exactly enter
     * the intersection list.
     */
    private static final String[] LocaleSupportLanguages = new String[]{"zh_CN","zh_TW","en","ko","ru","ja","ms","ar","lo"};

    /**
     * Returned directly by getLocalServerIntersectionLanguages, so callers see the contents of
     * later refreshes.
     */
    private static  ArrayList<LanguageBean> localServerIntersectionLanguages = new ArrayList<>();


    public static Context attachBaseContext(Context context){
        if(systemDef.isEmpty()){
            systemDef = Locale.getDefault().getLanguage();
            // Chinese is split into simplified and traditional. When a script subtag is present it
            // decides: Hant gives zh_TW and Hans gives zh_CN. Otherwise any country other than CN
            // counts as traditional, so zh with country HK becomes zh_TW. getScript is called only
            // on API 21 and later.
            if(Locale.getDefault().getLanguage().equals("zh")){
                if(Build.VERSION.SDK_INT >= 21){
                    if(Locale.getDefault().getScript().toLowerCase().contains("hant")){
                        systemDef += "_TW";
                    }else if(Locale.getDefault().getScript().toLowerCase().contains("hans")){
                        systemDef += "_CN";
                    }else{
                        if(!Locale.getDefault().getCountry().equals("CN")){
                            systemDef += "_TW";
                        }else{
                            systemDef += "_CN";
                        }
                    }
                }else {
                    if (!Locale.getDefault().getCountry().equals("CN")) {
                        systemDef += "_TW";
                    } else {
                        systemDef += "_CN";
                    }
                }
            }
        }
        // Older servers without i18n support fall back to English for non-Chinese systems
        if (ServerInfoManager.getServerInfo() != null
                && !ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1) && !isLowSupport()
                && !systemDef.startsWith("zh")){
            CordovaWebViewImpl.languageTag = "(cmpLanguage:en)";
            return setLocale(context,getLocaleByLanguageTag("en"));
        }
        // A tag saved on the current server takes priority, and an empty saved tag means the
        // system tag is used.
        String lang = getCurLanguageTag();
        if (lang.isEmpty())
            lang = systemDef;
        boolean contain = false;
        for (LanguageBean bean : localServerIntersectionLanguages){
            if (bean.lang.equals(lang)){
                contain = true;
                break;
            }
        }
        // If the chosen tag is not offered by the server, the server default replaces it. The
        // saved tag is then cleared, so later calls start again from the system tag. An empty
        // intersection skips this check and keeps the tag as it is.
        if (!contain && localServerIntersectionLanguages.size()>0){
            lang = getDef(localServerIntersectionLanguages).lang;
            saveLanguageTag("");
        }
        CordovaWebViewImpl.languageTag = "(cmpLanguage:"+lang+")";
        return setLocale(context,getLocaleByLanguageTag(lang));
    }

    /**
     * Returns the first entry marked default, or else the first entry. The list must not be empty,
     * because get(0) throws on an empty list; the callers check size first.
     */
    private static LanguageBean getDef(ArrayList<LanguageBean> localServerIntersectionLanguages){
        LanguageBean bean = null;
        for (LanguageBean def : localServerIntersectionLanguages){
            if (def.ddefault){
                bean = def;
                break;
            }
        }
        bean = bean==null?localServerIntersectionLanguages.get(0):bean;

        return bean;

    }

    public static String getDefTag(){
        return localServerIntersectionLanguages.size()>0?getDef(localServerIntersectionLanguages).lang:"";
    }

    public static ArrayList<LanguageBean> getLocalServerIntersectionLanguages(){
        return localServerIntersectionLanguages;
    }

    public static void reFreshLocalServerIntersectionLanguages(ArrayList<LanguageBean> langList){
        // The list is cleared before filtering, so a null argument leaves it empty. Order and
        // duplicates from langList are kept.
        localServerIntersectionLanguages.clear();
        if (langList==null)
            return;
        for (LanguageBean bean : langList){
            for (String supported : LocaleSupportLanguages){
                if (AndroidUtil.isStringEqual(bean.lang,supported)){
                    localServerIntersectionLanguages.add(bean);
                    break;
                }
            }
        }
    }


    private static Context setLocale(Context context,Locale language) {
        Resources resources = context.getResources();
        Resources resourceForApplication = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        Configuration configForApplication = resourceForApplication.getConfiguration();
        Locale.setDefault(language);
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(language);
            configForApplication.setLocale(language);
        } else {
            config.locale = language;
            configForApplication.locale = language;
        }
        // On API 24 and later a new configuration context is created and returned, so callers must
        // use the returned Context. On older versions the original context comes back with its
        // Resources updated in place.
        if (Build.VERSION.SDK_INT >= 24) {
            context = context.createConfigurationContext(config);
            context.getResources().updateConfiguration(config,resources.getDisplayMetrics());
        }
        context.getApplicationContext().getResources().updateConfiguration(configForApplication,resources.getDisplayMetrics());
        return context;
    }

    public static boolean isLocalSaveLanguageInSupportList(Context context){
        String lang = getCurLanguageTag();
        if (lang.isEmpty())return false;
        boolean contain = false;
        for (LanguageBean language : localServerIntersectionLanguages) {
            if (language.lang.equals(lang)){
                contain = true;break;
            }
        }
        if (!contain){
            // When the saved tag is not offered, the server default locale is applied instead. If
            // the intersection is empty, the empty tag maps to Locale.ENGLISH. The saved tag
            // itself is not changed here.
            setLocale(context,getLocaleByLanguageTag(localServerIntersectionLanguages.size()>0?getDef(localServerIntersectionLanguages).lang:""));
        }
        return contain;
    }

    public static String getCurLanguageTag(){
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null || serverInfo.getLanguageTag() == null)
            return "";
        return serverInfo.getLanguageTag();
    }

    public static String getFixedCurLanguageTag(){
        String languageTag = getCurLanguageTag();
        if(languageTag.isEmpty())
            languageTag = systemDef;
        return languageTag;
    }

    public static void saveLanguageTag(String tag){
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null)
            return;
        ArrayList<ServerInfo> serverInfos = ServerInfoManager.getServerInfoList();
        for (ServerInfo server : serverInfos){
            if(server == null)
                continue;

            // Every stored record with the current server's ID gets the tag, and a record is
            // persisted only when its tag actually changes. resetServerInfo runs even when nothing
            // changed.
            if (server.getServerID().equals(serverInfo.getServerID())){
                if (!tag.equals(server.getLanguageTag())) {
                    server.setLanguageTag(tag);
                    ServerInfoManager.setServerInfoByRealm(server.getRealmObj(),false);
                }
            }
        }

        ServerInfoManager.resetServerInfo();
    }

    public static void saveServerLanguageList(String string){
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null){
            return;
        }
        // The raw language-list string is stored only when it differs from the one already saved.
        if (!string.equals(serverInfo.getSupportLanguageTags())) {
            serverInfo.setSupportLanguageTags(string);
            ServerInfoManager.setServerInfo(serverInfo);
        }
    }

    public static ArrayList<LanguageBean> getServerLanguageList(){
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null || serverInfo.getSupportLanguageTags() == null){
            return new ArrayList<>();
        }
        // The stored string is parsed into LanguageBean objects, and its default key maps to
        // ddefault through @SerializedName.
        return AndroidUtil.mapToObjArray(serverInfo.getSupportLanguageTags(),LanguageBean.class);
    }

    /**
     * Tags are split on underscores. en gives Locale(en), zh_TW gives Locale(zh, TW), and a
     * three-part tag a_b_c becomes language a, country c and variant b. An empty tag or any other
     * number of parts falls back to English.
     */
    private static Locale getLocaleByLanguageTag(String lang){
        Locale locale = Locale.ENGLISH;
        String[] langSplit = lang.split("_");
        if(langSplit.length==1 && !langSplit[0].isEmpty()){
            locale = new Locale(langSplit[0]);
        }
        if(langSplit.length==2){
            locale = new Locale(langSplit[0],langSplit[1]);
        }
        if(langSplit.length==3){
            locale = new Locale(langSplit[0],langSplit[2],langSplit[1]);
        }
        return locale;
    }

    public static boolean isLanguageTagInSupportList(String lang){
        boolean contain = false;
        for (LanguageBean language : localServerIntersectionLanguages) {
            if (language.lang.equals(lang)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    public static class LanguageBean{
        String lang;
        String name;
        @SerializedName("default")
        boolean ddefault;
    }


    private static String i18n;
    public static void clear(){
        i18n = null;
    }
    /**
     * The i18n value is read once from the stored server result and cached until clear is called.
     * If parsing throws, the cache stays null and the read is tried again on the next call. Only
     * the exact string 1 counts as true.
     */
    public static boolean isLowSupport(){
        if(null == i18n ){
            try {
                JSONObject json = new JSONObject(ServerInfoManager.getServerInfo().getServerResult());
                i18n = json.optJSONObject("updateServer").optString("i18n");
            }catch (Exception e){

            }
        }
        return "1".equals(i18n);
    }
}
