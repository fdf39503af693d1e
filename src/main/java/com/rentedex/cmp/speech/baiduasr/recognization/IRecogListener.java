package com.rentedex.cmp.speech.baiduasr.recognization;

/**
 * Recognizer events, as MyRecognizer reads them from the Baidu ASR event manager.
 */
public interface IRecogListener {

    void onAsrBegin();

    void onAsrEnd();

    void onAsrVolume(int volumePercent, int volume);

    void onAsrPartialResult(String[] results, RecogResult recogResult);

    void onAsrFinalResult(String[] results, RecogResult recogResult);

    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String errorMessageFromNLU, RecogResult recogResult);

    /**
     * A long-speech session (vad.endpoint-timeout 0) has ended after stop.
     */
    void onAsrLongFinish();
}
