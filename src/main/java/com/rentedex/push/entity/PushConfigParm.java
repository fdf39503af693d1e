/*
 * Gson fills this from the server's data object, whose keys must match the field names.
 */
package com.rentedex.push.entity;

/**
 * The user's push settings from the OA server: whether messages are received at all, and the
 * daily window (HH:mm) in which they are received. Outside it the IM stays quiet.
 */
public class PushConfigParm {
    /**
     * A missing useReceive stays false, which the manager treats as do not disturb.
     */
    private boolean useReceive;
    private String startReceiveTime;
    private String endReceiveTime;

    public boolean isUseReceive() {
        return useReceive;
    }

    public String getStartReceiveTime() {
        return startReceiveTime;
    }

    public String getEndReceiveTime() {
        return endReceiveTime;
    }
}
