/*
 * A started, unbound service whose only work is to keep a SpeechOffTimeBrodcast receiver
 * registered for the SPEECH_OFF action from its creation to its destruction.
 */
package com.rentedex.cmp.speech.ui.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.rentedex.cmp.m3_base.xiaozi.receiver.SpeechOffTimeBrodcast;

/**
 * Runs while the assistant is on; SpeechOffTimeBrodcast turns it off.
 */
public class SpeechMyServerOpen extends Service {

    private final SpeechOffTimeBrodcast speechOff = new SpeechOffTimeBrodcast();

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(speechOff, new IntentFilter(SpeechOffTimeBrodcast.SPEECH_OFF));
    }

    @Override
    public void onDestroy() {
        // Unregistering mirrors the registration in onCreate; the receiver field is final, so both
        // calls use the same object.
        unregisterReceiver(speechOff);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
