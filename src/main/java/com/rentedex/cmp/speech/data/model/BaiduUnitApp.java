package com.rentedex.cmp.speech.data.model;

/**
 * The UNIT dialogue app of baidu.txt; an error block tells why the assistant may not run.
 */
public class BaiduUnitApp {
    private String unitAPIKey;
    private String unitAppID;
    private String unitSceneID;
    private String unitSecretKey;
    private String unitVersion;
    private String xiaozVersion;
    private String endTime;
    private BaiduAppError baiduAppError;

    public String getUnitAPIKey() {
        return unitAPIKey;
    }

    public String getUnitAppID() {
        return unitAppID;
    }

    public String getUnitSceneID() {
        return unitSceneID;
    }

    public String getUnitSecretKey() {
        return unitSecretKey;
    }

    public String getUnitVersion() {
        return unitVersion;
    }

    public String getXiaozVersion() {
        return xiaozVersion;
    }

    public String getEndTime() {
        return endTime;
    }

    public BaiduAppError getBaiduAppError() {
        return baiduAppError;
    }
}
