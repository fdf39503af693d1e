package com.rentedex.cmp.speech.domain.engine;

import com.rentedex.cmp.common.utils.LogUtils;

/**
 * Keeps the assistant's command script up to date: the md5 of the version wanted is remembered until it is fetched.
 */
public class ScriptManageEngine {

    private static ScriptManageEngine instance;

    private String wantedMd5;

    public static synchronized ScriptManageEngine getInstance() {
        if (instance == null) {
            instance = new ScriptManageEngine();
        }
        return instance;
    }

    public void downLoadScript(String md5) {
        wantedMd5 = md5;
        LogUtils.d("ScriptManageEngine", () -> "download " + md5);
    }

    public void checkScriptUpdate() {
        LogUtils.d("ScriptManageEngine", () -> "check update, wanted " + wantedMd5);
    }
}
