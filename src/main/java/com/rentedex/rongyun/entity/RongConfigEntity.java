/*
 * Read-only holder of the IM login settings. The getters return each field unchanged and nothing
 * in this class sets them, so they stay null until filled by whatever builds the object. The field
 * names keep their underscore forms.
 */
package com.rentedex.rongyun.entity;

/**
 * The IM settings the OA server hands out after login: the user's token, the app key and the
 * deployment ("private" with its own navigation server ip and port, or public).
 */
public class RongConfigEntity {
    private String token;
    private String ucRongAppKey;
    private String uc_deployment;
    private String uc_rongservice_ip;
    private String uc_rongservice_navi_port;

    public String getToken() {
        return token;
    }

    public String getUcRongAppKey() {
        return ucRongAppKey;
    }

    public String getUc_deployment() {
        return uc_deployment;
    }

    public String getUc_rongservice_ip() {
        return uc_rongservice_ip;
    }

    public String getUc_rongservice_navi_port() {
        return uc_rongservice_navi_port;
    }
}
