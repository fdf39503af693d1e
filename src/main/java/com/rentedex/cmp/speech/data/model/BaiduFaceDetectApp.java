package com.rentedex.cmp.speech.data.model;

/**
 * Keys of the Baidu face detection app.
 */
public class BaiduFaceDetectApp {
    private String faceDetectAPIKey;
    private String faceDetectSecretKey;

    public String getFaceDetectAPIKey() {
        return faceDetectAPIKey;
    }

    public String getFaceDetectSecretKey() {
        return faceDetectSecretKey;
    }
}
