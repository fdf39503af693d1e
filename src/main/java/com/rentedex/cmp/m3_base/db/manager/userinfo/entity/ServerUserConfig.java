/*
 * Gson reads these password and device-binding flags from the login answer's config object,
 * together with the skin; they are read-only.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** The member's password policy and UI skin in the server's login answer. */
public class ServerUserConfig {
    /**
     * Starts as true, so an answer that omits passwordStrong counts as strong; the other flags
     * start as false.
     */
    private boolean passwordStrong = true;
    private boolean passwordHashForceReset;
    private boolean passwordOvertime;
    private boolean passwordChangeForce;
    private boolean devBindingForce;
    /**
     * Left untyped, so Gson fills it with its generic map or list form.
     */
    private Object uiSkin;

    public boolean getPasswordStrong() {
        return passwordStrong;
    }

    public boolean isPasswordHashForceReset() {
        return passwordHashForceReset;
    }

    public boolean getPasswordOvertime() {
        return passwordOvertime;
    }

    public boolean isPasswordChangeForce() {
        return passwordChangeForce;
    }

    public boolean isDevBindingForce() {
        return devBindingForce;
    }

    public Object getUiSkin() {
        return uiSkin;
    }
}
