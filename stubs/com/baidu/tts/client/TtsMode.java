// Stand-in for the Baidu TTS SDK (com.baidu.tts.client): synthesis modes.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX
}
