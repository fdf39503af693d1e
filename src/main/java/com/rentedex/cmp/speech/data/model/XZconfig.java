package com.rentedex.cmp.speech.data.model;

/**
 * The assistant's keys: Baidu UNIT, the Android voice app, and the assistant version.
 */
public class XZconfig {
    private String unitAPIKey;
    private String unitAppID;
    private String unitSceneID;
    private String unitSecretKey;
    private String unitVersion;
    private String xiaozVersion;
    private String androidAppID;
    private String androidAPIKey;
    private String androidSecretKey;

    public void setUnitAPIKey(String unitAPIKey) {
        this.unitAPIKey = unitAPIKey;
    }

    public void setUnitAppID(String unitAppID) {
        this.unitAppID = unitAppID;
    }

    public void setUnitSceneID(String unitSceneID) {
        this.unitSceneID = unitSceneID;
    }

    public void setUnitSecretKey(String unitSecretKey) {
        this.unitSecretKey = unitSecretKey;
    }

    public void setUnitVersion(String unitVersion) {
        this.unitVersion = unitVersion;
    }

    public String getXiaozVersion() {
        return xiaozVersion;
    }

    public void setXiaozVersion(String xiaozVersion) {
        this.xiaozVersion = xiaozVersion;
    }

    public String getAndroidAppID() {
        return androidAppID;
    }

    public void setAndroidAppID(String androidAppID) {
        this.androidAppID = androidAppID;
    }

    public String getAndroidAPIKey() {
        return androidAPIKey;
    }

    public void setAndroidAPIKey(String androidAPIKey) {
        this.androidAPIKey = androidAPIKey;
    }

    public String getAndroidSecretKey() {
        return androidSecretKey;
    }

    public void setAndroidSecretKey(String androidSecretKey) {
        this.androidSecretKey = androidSecretKey;
    }
}
