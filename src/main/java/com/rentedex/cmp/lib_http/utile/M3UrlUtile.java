/*
 * Builds M3 service addresses as the server's base address, then the fixed portal prefix, then the
 * given path.
 */
package com.rentedex.cmp.lib_http.utile;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/** Paths of the server's M3 services (served under /mobile_portal). */
public class M3UrlUtile {
    public static String getVersionedUrlPath(String path) {
        return getVersionedUrlPath(ServerInfoManager.getServerInfo(), path);
    }

    public static String getVersionedUrlPath(ServerInfo serverInfo, String path) {
        // The server argument is not read, so every version gets the same prefix.
        return "/mobile_portal" + path;
    }

    /** Full address of an M3 service on the current server. */
    public static String getRequestM3Path(String path) {
        return getRequestM3Path(ServerInfoManager.getServerInfo(), path);
    }

    public static String getRequestM3Path(ServerInfo serverInfo, String path) {
        return serverInfo.getServerurl() + getVersionedUrlPath(serverInfo, path);
    }
}
