/*
 * One shared instance keeps the listener set by init until reset clears it. Scanning a QR code
 * that carries a pmAccount marks the device as bound by writing pm_bound_account.
 * paperlessSSOLogin always reports failure to the listener.
 */
package com.rentedex.cmp.ui.main.pm;

import android.app.Activity;

import com.rentedex.cmp.SpeechApp;

import org.json.JSONObject;

/**
 * The paperless-meeting (PM) single sign-on: a device bound to a meeting room logs in through the room's
 * PM service. A device is bound when the setting pm_bound_account holds the room account; otherwise
 * the normal login runs.
 */
public class PMLoginUtil {
    private static final PMLoginUtil instance = new PMLoginUtil();
    private OnPMLoginListener listener;

    public interface OnPMLoginListener {
        void onFailed();

        void onSuccess();
    }

    public static PMLoginUtil getInstance() {
        return instance;
    }

    public void reset() {
        listener = null;
    }

    public boolean isDeviceBinded() {
        return SpeechApp.getInstance().getSharedPreferences().getString("pm_bound_account", null) != null;
    }

    /** A meeting-room QR code carries the room account (pmAccount): scanning it binds this device to the room. */
    public boolean isPMQrCode(String hostPort, JSONObject json) {
        String account = json.optString("pmAccount");
        // optString returns "" for a missing key, so a code without pmAccount is not a PM code and
        // binds nothing.
        if (account.isEmpty()) {
            return false;
        }
        SpeechApp.getInstance().getSharedPreferences().edit().putString("pm_bound_account", account).apply();
        return true;
    }

    public void init(Activity activity, OnPMLoginListener listener) {
        this.listener = listener;
    }

    /** There is no PM service in this build: the SSO login reports failure and the normal login runs. */
    public void paperlessSSOLogin() {
        // Does nothing before init or after reset.
        if (listener != null) {
            listener.onFailed();
        }
    }
}
