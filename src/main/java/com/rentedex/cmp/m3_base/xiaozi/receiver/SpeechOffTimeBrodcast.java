/*
 * Stops the SpeechMyServerOpen service only when the broadcast carries isOpenAI set to true. A
 * missing extra reads as false, so such a broadcast does nothing.
 */
package com.rentedex.cmp.m3_base.xiaozi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;

/**
 * Turns the assistant's service off when the AI assistant takes its place (extra isOpenAI).
 */
public class SpeechOffTimeBrodcast extends BroadcastReceiver {

    public static final String SPEECH_OFF = "com.rentedex.cmp.speech.SPEECH_OFF";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("isOpenAI", false)) {
            context.stopService(new Intent(context, SpeechMyServerOpen.class));
        }
    }
}
