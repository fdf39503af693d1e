/*
 * Shows the guide layout. Its start button stores GUIDE_FINISHED as true in the app's shared
 * preferences and finishes with RESULT_OK; isGuideFinish reads that flag back and gives false
 * until then.
 */
package com.rentedex.cmp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;

/** The first-run guide; "start" marks it done and returns to the splash. */
public class GuideActivity extends AppCompatActivity {
    private static final String KEY_DONE = "GUIDE_FINISHED";

    public static boolean isGuideFinish() {
        return SpeechApp.getInstance().getSharedPreferences().getBoolean(KEY_DONE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_start).setOnClickListener(v -> {
            // apply writes to disk in the background, but the in-memory value that isGuideFinish
            // reads is updated at once.
            SpeechApp.getInstance().getSharedPreferences().edit().putBoolean(KEY_DONE, true).apply();
            setResult(RESULT_OK);
            finish();
        });
    }
}
