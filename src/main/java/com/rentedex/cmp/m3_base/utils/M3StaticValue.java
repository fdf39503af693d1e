package com.rentedex.cmp.m3_base.utils;

/**
 * Fixed values of the client.
 */
public class M3StaticValue {
    /** The client version the update server and the app list are asked about. */
    public static final String CHECK_UPDATE_VERSION = "4.7.4";
}
