package com.rentedex.cmp.speech.data.model;

/**
 * The Baidu apps of baidu.txt: UNIT dialogue, Android voice and face detection.
 */
public class BaiduAppKey {
    private BaiduUnitApp baiduUnitApp;
    private BaiduAndroidVoiceApp baiduAndroidVoiceApp;
    private BaiduFaceDetectApp baiduFaceDetectApp;

    public BaiduUnitApp getBaiduUnitApp() {
        return baiduUnitApp;
    }

    public BaiduAndroidVoiceApp getBaiduAndroidVoiceApp() {
        return baiduAndroidVoiceApp;
    }

    public BaiduFaceDetectApp getBaiduFaceDetectApp() {
        return baiduFaceDetectApp;
    }
}
