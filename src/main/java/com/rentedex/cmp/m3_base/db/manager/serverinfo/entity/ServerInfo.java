/*
 * Describes one server site as plain fields that GsonUtil turns into the JSON ServerInfoManager
 * stores; getRealmObj wraps that JSON with the id for storage. The address getters build on each
 * other: the full address comes from serverurl or from scheme, host and port, and the REST base
 * adds the context path.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import android.text.TextUtils;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;

/** A server site: its address, context path, version and the user's settings for it (stored as JSON). */
public class ServerInfo {
    private String serverID;
    private String serverurl;
    private String scheme;
    private String host;
    private String port;
    private String contextPath;
    private String hint;
    private String serverVersion;
    private String orgCode;
    private String phoneNumber;
    private String cloudId;
    private String addType;
    private String languageTag;
    private String supportLanguageTags;
    private UpdateServer updateServer;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /** scheme://host:port */
    public String getServerurl() {
        if (TextUtils.isEmpty(serverurl) && !TextUtils.isEmpty(host)) {
            return ServerInfoManager.getServerUrl(scheme, host, port, null);
        }
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    /** The address the REST paths ("/rest/...") of the server hang on. */
    public String getServerurlForRentedex() {
        return getServerurl() + getContextPath();
    }

    public String getBaseUrl() {
        return getServerurl();
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getContextPath() {
        // An empty or unset context path falls back to a fixed default.
        return TextUtils.isEmpty(contextPath) ? "/rentedex" : contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getHint() {
        return hint;
    }

    public ServerInfoManager.ServerVersion getServerVersion() {
        // A new wrapper is made on each call; a null version compares below every VERSION
        // constant.
        return new ServerInfoManager.ServerVersion(serverVersion);
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public boolean isFromCloud() {
        // Only the exact value "fromCloud" counts, so a null addType gives false.
        return "fromCloud".equals(addType);
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public String getSupportLanguageTags() {
        return supportLanguageTags;
    }

    public void setSupportLanguageTags(String supportLanguageTags) {
        this.supportLanguageTags = supportLanguageTags;
    }

    public UpdateServer getUpdateServer() {
        return updateServer;
    }

    /** The server's JSON as stored. */
    public String getServerResult() {
        // Serializes every field, updateServer included, so the stored JSON holds the whole
        // object.
        return GsonUtil.toJson(this);
    }

    public ServerInfoRealmObject getRealmObj() {
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(serverID);
        // Setting the id alongside the JSON lets ServerInfoManager match and replace entries
        // without parsing the JSON.
        object.setJsonString(getServerResult());
        return object;
    }
}
