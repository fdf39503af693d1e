/*
 * A plain Serializable record of an account on another server, stored as Gson JSON by
 * AssociatedAccountManager.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import java.io.Serializable;

/**
 * 关联账号：另一台服务器上的账号
 */
public class AssociatedAccount implements Serializable {
    /** The account's key: the id of its server when it was saved. */
    public String pKey;
    /**
     * AssociatedAccountManager copies this into pKey on each save.
     */
    public String serverId;
    public String schema;
    public String ip;
    public String port;
    public String loginName;
    public String password;
    public String desc;
    public boolean fromAssAcc;

    public boolean isFromAssAcc() {
        return fromAssAcc;
    }

    public void setFromAssAcc(boolean fromAssAcc) {
        this.fromAssAcc = fromAssAcc;
    }
}
