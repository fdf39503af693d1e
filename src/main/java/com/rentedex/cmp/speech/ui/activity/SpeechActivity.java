/*
 * Each time the screen comes to the front it shows a listening hint and starts a short VoiceEngine
 * session with itself as listener, and it cancels that session when paused. Results replace the
 * text, and errors are turned into readable text.
 */
package com.rentedex.cmp.speech.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rentedex.cmp.speech.R;
import com.rentedex.cmp.speech.baiduasr.control.ErrorTranslation;
import com.rentedex.cmp.speech.domain.engine.VoiceEngine;
import com.rentedex.cmp.speech.domain.myinterface.SpeechListener;

/**
 * The assistant screen: listens while it is in front and shows what it heard.
 */
public class SpeechActivity extends Activity implements SpeechListener {

    private TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        tvText = findViewById(R.id.tv_speech_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvText.setText(R.string.speech_listening);
        VoiceEngine.getInstance().startShortListening(this);
    }

    @Override
    protected void onPause() {
        // Cancelling before super.onPause stops the session while this activity is still its
        // listener; onResume starts a fresh one.
        VoiceEngine.getInstance().cancelListening();
        super.onPause();
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
    }

    @Override
    public void resultDate(String text, boolean isLast) {
        tvText.setText(text);
    }

    @Override
    public void onError(String error) {
        // A one-character error is read as a digit code for ErrorTranslation, so "3" gives
        // recogError(3); any longer string shows the network error text instead.
        tvText.setText(error.length() == 1 ? ErrorTranslation.recogError(Integer.parseInt(error)) : getString(R.string.speech_net_error));
    }
}
