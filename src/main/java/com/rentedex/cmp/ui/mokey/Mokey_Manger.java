package com.rentedex.cmp.ui.mokey;

/**
 * Login with the hardware key (mokey).
 */
public class Mokey_Manger {
    /** The current session was opened offline with the key. */
    public static boolean isOffLineLogin = false;
}
