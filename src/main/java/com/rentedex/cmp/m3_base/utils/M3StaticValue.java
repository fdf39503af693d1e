package com.rentedex.cmp.m3_base.utils;

/** Fixed values of the client. */
public class M3StaticValue {
    /** The client's version for the server's app-list and update checks. */
    public static final String CHECK_UPDATE_VERSION = "4.7.4";
}
