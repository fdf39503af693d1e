/*
 * Callbacks from the server settings page to its host: go back, save a server from addresses, or
 * delete one by id.
 */
package com.rentedex.cmp.ui.serversite.listener;

/**
 * 服务器设置页面的宿主回调
 */
public interface ServerSiteOperatListener {
    void back();

    /** urls: the addresses to verify in turn, e.g. the http and the https form of one server. */
    void saveServerInfo(String hint, String... urls);

    void deleteServerInfo(String serverID);
}
