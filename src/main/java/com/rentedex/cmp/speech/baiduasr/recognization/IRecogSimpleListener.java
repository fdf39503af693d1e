package com.rentedex.cmp.speech.baiduasr.recognization;

/**
 * Ignores every event; subclasses override the ones they need.
 */
public class IRecogSimpleListener implements IRecogListener {

    @Override
    public void onAsrBegin() {
    }

    @Override
    public void onAsrEnd() {
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String errorMessageFromNLU, RecogResult recogResult) {
    }

    @Override
    public void onAsrLongFinish() {
    }
}
