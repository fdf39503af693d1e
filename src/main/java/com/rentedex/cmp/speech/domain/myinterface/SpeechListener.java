/*
 * Callbacks that a listening session reports to its listener: speech start and end, volume with
 * its data, text results and errors.
 */
package com.rentedex.cmp.speech.domain.myinterface;

/**
 * Callbacks of a dictation or synthesis session of VoiceEngine.
 */
public interface SpeechListener {

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onVolumeChanged(int volume, byte[] data);

    /**
     * @param isLast true for the whole text of a long session, and for each result of a short one
     */
    void resultDate(String text, boolean isLast);

    void onError(String error);
}
