/*
 * Turns broadcasts of one action into calls on a NavBarListener, picking the call by the type
 * extra and reading that type's own extras. The listener is fixed at construction. There is no
 * no-argument constructor, so the receiver can only be registered in code together with its
 * listener.
 */
package com.rentedex.cmp.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The tab bar requests of the pages (action "CMP.ShowNavBroadReciever", extra "type"), handed to
 * the main screen that registered it.
 */
public class ShowNavBroadReciever extends BroadcastReceiver {
    /**
     * onReceive never checks the action; only the IntentFilter used at registration limits
     * broadcasts to it.
     */
    public static final String ACTION = "CMP.ShowNavBroadReciever";
    public static final String C_sShowNavBroadReciever_Type_Show = "CMP.ShowNavBroadReciever_show";
    public static final String C_sShowNavBroadReciever_Type_DefaulIndex = "CMP.ShowNavBroadReciever_defaultIndex";
    public static final String C_sShowNavBroadReciever_Type_Badge = "CMP.ShowNavBroadReciever_badge";
    public static final String C_sShowNavBroadReciever_Type_AddMask = "CMP.ShowNavBroadReciever_addMask";
    public static final String C_sShowNavBroadReciever_Type_RemoveMask = "CMP.ShowNavBroadReciever_removeMask";

    public interface NavBarListener {
        /**
         * hideIds is passed through as received, possibly null.
         */
        void showTabBar(String hideIds);

        void setDefaultIndex(String appID);

        void setBadge(String appID, boolean show);

        void addMask(String color);

        void removeMask();
    }

    private final NavBarListener listener;

    public ShowNavBroadReciever(NavBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or unknown type matches no branch and the broadcast is ignored. equals is
        // called on the constants, so a null type throws nothing.
        String type = intent.getStringExtra("type");
        if (C_sShowNavBroadReciever_Type_Show.equals(type)) {
            listener.showTabBar(intent.getStringExtra("hideIds"));
        } else if (C_sShowNavBroadReciever_Type_DefaulIndex.equals(type)) {
            listener.setDefaultIndex(intent.getStringExtra("appID"));
        } else if (C_sShowNavBroadReciever_Type_Badge.equals(type)) {
            // A badge request without the show extra hides the badge, since show defaults to
            // false.
            listener.setBadge(intent.getStringExtra("appID"), intent.getBooleanExtra("show", false));
        } else if (C_sShowNavBroadReciever_Type_AddMask.equals(type)) {
            listener.addMask(intent.getStringExtra("color"));
        } else if (C_sShowNavBroadReciever_Type_RemoveMask.equals(type)) {
            listener.removeMask();
        }
    }
}
