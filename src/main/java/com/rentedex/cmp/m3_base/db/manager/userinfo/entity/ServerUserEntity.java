/*
 * Gson target for the login answer's data: the member, its config and the session strings
 * (statistic id, ticket, ltoken and its expiry).
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** The "data" of the server's login answer. */
public class ServerUserEntity {
    private ServerMemberEntity currentMember;
    private ServerUserConfig config;
    private String statisticId;
    private String ticket;
    private String ltoken;
    /**
     * The underscore in the field name lets Gson match the JSON key ltoken_expired without an
     * annotation.
     */
    private String ltoken_expired;

    public ServerMemberEntity getCurrentMember() {
        return currentMember;
    }

    public ServerUserConfig getConfig() {
        return config;
    }

    public String getStatisticId() {
        return statisticId;
    }

    public String getTicket() {
        return ticket;
    }

    public String getLtoken() {
        return ltoken;
    }

    public String getLtoken_expired() {
        return ltoken_expired;
    }
}
