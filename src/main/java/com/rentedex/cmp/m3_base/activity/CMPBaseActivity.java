/*
 * Gives every page the app's language by wrapping its base context, and calls an orientation hook
 * from onCreate. It offers helpers for full screen and for a floating assistant button laid over
 * the content. It also shows the session-ended alert that HandlerCommonErrorUtile posts to the UI
 * thread, and subclasses supply a screenshot title.
 */
package com.rentedex.cmp.m3_base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

/** The app's activity base: language context, screen orientation, full screen and the assistant button. */
public abstract class CMPBaseActivity extends AppCompatActivity {
    /** The floating voice-assistant button, when the page has one. */
    protected View robotButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping happens before the activity is created, so resources resolve in the chosen
        // language. A subclass can change it through getCmpLanguageContext.
        super.attachBaseContext(getCmpLanguageContext(newBase));
    }

    protected Context getCmpLanguageContext(Context context) {
        return LanguageUtil.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientationByScreen();
    }

    /**
     * Empty here; subclasses override it to set the orientation, and onCreate calls it after
     * super.onCreate.
     */
    protected void setOrientationByScreen() {
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Shows the floating assistant button over the page's content, adding it the first time. */
    public void showRobortButton() {
        if (robotButton == null) {
            ViewGroup content = findViewById(android.R.id.content);
            // Inflated with the content view as parent so it gets the right layout params, then
            // added by hand as the last child, so it is drawn above the page's own views. Later
            // calls only show it again.
            View overlay = getLayoutInflater().inflate(R.layout.speech_robort_button, content, false);
            content.addView(overlay);
            robotButton = overlay.findViewById(R.id.iv_speech_robort);
        }
        robotButton.setVisibility(View.VISIBLE);
    }

    public void hideRobortButton() {
        // Before the first show there is no button, so nothing happens.
        if (robotButton != null) {
            robotButton.setVisibility(View.GONE);
        }
    }

    /** The session has ended: its alert (a page may hold it back), whose button leads to the login screen. */
    public void showSessionInvalidAlert(CMPDialogEntity entity) {
        // Whichever button is pressed opens the login screen and finishes this page.
        CMPDialogUtile.showAlertView(this, entity, false, index -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }

    /** The page's title for a screenshot record. */
    protected abstract String getScreenShotPageTitle();
}
