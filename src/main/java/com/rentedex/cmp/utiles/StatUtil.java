/*
 * Builds a per-login identifier from the stored server and user records and passes it to
 * AndroidDesUtil.encode; nothing happens when either record is missing.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

public class StatUtil {

    public static void reportMultiAccount(){
        ServerInfo mServerInfo = ServerInfoManager.getServerInfo();
        if(mServerInfo==null){
            return;
        }
        UserInfo mLoginAccount = CMPUserInfoManager.getUserInfo();
        if (mLoginAccount == null) {
            return;
        }
        String serviceId = mServerInfo.getServerID();
        String userId = mLoginAccount.getUserID();
        String orgAccountId = mLoginAccount.getAccountID();

        String uuid = "";
        try {
            // The identifier joins the first 7 characters of the server ID, the first 4 of the
            // user ID and the first 7 of the account ID with underscores. A shorter or null ID
            // throws, and the empty catch skips the rest quietly.
            uuid+=serviceId.substring(0,7);
            uuid+="_";
            uuid+=userId.substring(0,4);
            uuid+="_";
            uuid+=orgAccountId.substring(0,7);
            AndroidDesUtil.encode(uuid);
        }catch (Exception e){}
    }

    public static void removeMultiAccount(){

    }

}
