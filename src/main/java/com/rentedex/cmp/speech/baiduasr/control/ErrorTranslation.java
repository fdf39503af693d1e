package com.rentedex.cmp.speech.baiduasr.control;

import android.speech.SpeechRecognizer;

/**
 * Text for the recognizer's error domains, which follow android.speech.SpeechRecognizer's codes.
 */
public class ErrorTranslation {

    public static String recogError(int errorCode) {
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "网络超时";
            case SpeechRecognizer.ERROR_NETWORK:
                return "网络问题";
            case SpeechRecognizer.ERROR_AUDIO:
                return "音频问题";
            case SpeechRecognizer.ERROR_SERVER:
                return "服务端错误";
            case SpeechRecognizer.ERROR_CLIENT:
                return "其它客户端错误";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "没有语音输入";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "没有匹配的识别结果";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "引擎忙";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "权限不足";
            default:
                return "未知错误:" + errorCode;
        }
    }
}
