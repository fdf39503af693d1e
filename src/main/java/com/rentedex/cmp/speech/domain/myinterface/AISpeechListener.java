/*
 * Callback contract for a speech session: recording start and end, volume levels, recognized text
 * tagged with a type code, dialogue and chat results, wake-up status, and errors given either as a
 * string code or a JSON object.
 */
package com.rentedex.cmp.speech.domain.myinterface;

import com.rentedex.cmp.speech.baiduunit.model.CommunicateResponse;
import com.rentedex.cmp.speech.data.model.ChatVo;

import org.json.JSONObject;

public interface AISpeechListener {

    void state(int state);

    /**
     * 小致数据
     */
    void resultDate(String pText,int type);

    void resultUnitData(CommunicateResponse response,boolean isFormicRobo);

    void resultChatData(ChatVo chatVo,String clickJS);

    void isWeakUp(boolean haveWeakUp);

    /**
     * 音量回调
     * @param volume
     * @param data
     */
    void onVolumeChanged(int volume, byte[] data);

    /**
     * 开始录音。
     */
    void onBeginOfSpeech();

    /**
     * 结束录音。
     */
    void onEndOfSpeech();

    void onError(String error);

    void onError(JSONObject error);

}
