package com.rentedex.cmp.speech.data.model;

/**
 * Keys of the Baidu Android voice app (recognition and synthesis).
 */
public class BaiduAndroidVoiceApp {
    private String androidAppID;
    private String androidAPIKey;
    private String androidSecretKey;

    public String getAndroidAppID() {
        return androidAppID;
    }

    public String getAndroidAPIKey() {
        return androidAPIKey;
    }

    public String getAndroidSecretKey() {
        return androidSecretKey;
    }
}
