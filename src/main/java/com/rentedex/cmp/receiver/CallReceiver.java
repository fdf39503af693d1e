package com.rentedex.cmp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Keeps the phone's call state (idle, ringing, in a call) while a web page is open.
 */
public class CallReceiver extends BroadcastReceiver {
    /** TelephonyManager.EXTRA_STATE_IDLE, _RINGING or _OFFHOOK. */
    public static String callState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state != null) {
            callState = state;
        }
    }
}
