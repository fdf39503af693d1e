package com.rentedex.cmp.speech.data.model;

/**
 * Root of the asset baidu.txt.
 */
public class BaiduAiConfig {
    private BaiduAppKey baiduAppKey;

    public BaiduAppKey getBaiduAppKey() {
        return baiduAppKey;
    }
}
