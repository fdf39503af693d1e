// Stand-in for the IM kit (RongCloud IMKit): the names the chat rows show. Users and groups come
// from the kit's cache and the app's info providers (RongContext); group nicknames are kept here.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, GroupUserInfo> groupUsers = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo(String userId) {
        return RongContext.getInstance() == null ? null : RongContext.getInstance().getUserInfoFromCache(userId);
    }

    public Group getGroupInfo(String groupId) {
        return RongContext.getInstance() == null ? null : RongContext.getInstance().getGroupInfoFromCache(groupId);
    }

    public synchronized GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return groupUsers.get(groupId + "/" + userId);
    }

    public synchronized void setGroupUserInfo(GroupUserInfo info) {
        groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
    }
}
