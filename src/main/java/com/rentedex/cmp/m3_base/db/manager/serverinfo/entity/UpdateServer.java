/*
 * Carries the update service's address as read from the server's JSON.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

/** The server's app-update service (part of the server's JSON). */
public class UpdateServer {
    private String url;
    private String i18n;

    public String getUrl() {
        return url;
    }
}
