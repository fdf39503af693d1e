/*
 * Pairs a server id with the ServerInfo JSON stored for it, and parses that JSON when asked.
 */
package com.rentedex.cmp.m3_base.db.object;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/** A stored server: its id and the JSON of its ServerInfo. */
public class ServerInfoRealmObject {
    private String serverID;
    private String jsonString;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * Parses a new ServerInfo on every call, so changes to the result are lost unless they are
     * written back into jsonString.
     */
    public ServerInfo getServerInfo() {
        ServerInfo info = GsonUtil.fromJson(jsonString, ServerInfo.class);
        // Fills in serverID only when the JSON lacks one, so an id inside the JSON wins over this
        // object's field; a null parse result is returned as is.
        if (info != null && info.getServerID() == null) {
            info.setServerID(serverID);
        }
        return info;
    }
}
