// Stand-in for the Baidu TTS SDK (com.baidu.tts.client): synthesis and playback callbacks.
package com.baidu.tts.client;

/**
 * The SDK listener also has onSynthesizeDataArrived.
 */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
