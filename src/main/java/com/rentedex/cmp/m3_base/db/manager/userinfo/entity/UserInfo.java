/*
 * A plain bean that CMPUserInfoManager stores as one element of its JSON array. Every field
 * becomes a JSON key, so renaming a field leaves data already stored unread under the old name. A
 * user is identified by serverID together with userID, and setUserInfo replaces an entry only when
 * both match. The class has no logic of its own. It mirrors values from the login answer (member
 * ids, password policy, token) along with client-side login state such as the login type,
 * auto-login and gesture settings.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** A stored user of a server: login data (account, password, phone, token DES-encoded), ids and password policy. */
public class UserInfo {
    /** How the user logged in last. */
    public enum LoginType {
        /**
         * Gson stores a constant by its name, so renaming a constant makes values already stored
         * read back as null.
         */
        account, phone, phoneVerifyTabByMsg, TYPE_IP
    }

    private String loginResult;
    private String phoneNumber;
    private String loginName;
    private String smsCode;
    private LoginType loginType;
    /**
     * Together with userID, this is the key CMPUserInfoManager uses to find and replace this
     * entry.
     */
    private String serverID;
    private String loginUrl;
    private String userPassword;
    private boolean nextAutoLogin;
    private String token;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String tokenExpired;
    private boolean setGesture;
    private String gesturePassword;
    private String partJobUserInfo;
    private String statisticId;
    private boolean forceLogin;
    /**
     * This is also the value written under current_<serverID> when the user is set as current.
     */
    private String userID;
    private String userName;
    private String jessionId;
    private String accountID;
    private String departmentID;
    private String levelID;
    private String postID;
    /**
     * Starts as false for a new UserInfo, unlike ServerUserConfig, whose passwordStrong starts as
     * true. Code copying the policy across must therefore set it explicitly.
     */
    private boolean passwordStrong;
    private boolean passwordMethodChange;
    private boolean passwordOvertime;
    private boolean passwordChangeForce;
    private boolean devBindingForce;
    private String accShortName;

    public String getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(String loginResult) {
        this.loginResult = loginResult;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getServerID() {
        return serverID;
    }

    /**
     * Changing serverID or userID on an object already stored changes which entry the next
     * setUserInfo replaces.
     */
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public boolean isNextAutoLogin() {
        return nextAutoLogin;
    }

    public void setNextAutoLogin(boolean nextAutoLogin) {
        this.nextAutoLogin = nextAutoLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(String tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public boolean isSetGesture() {
        return setGesture;
    }

    /**
     * The doubled "set" follows the bean naming rule for the boolean field setGesture. Gson reads
     * fields directly, so the name does not affect the stored JSON.
     */
    public void setSetGesture(boolean setGesture) {
        this.setGesture = setGesture;
    }

    public String getGesturePassword() {
        return gesturePassword;
    }

    public void setGesturePassword(String gesturePassword) {
        this.gesturePassword = gesturePassword;
    }

    public String getPartJobUserInfo() {
        return partJobUserInfo;
    }

    public void setPartJobUserInfo(String partJobUserInfo) {
        this.partJobUserInfo = partJobUserInfo;
    }

    public String getStatisticId() {
        return statisticId;
    }

    public void setStatisticId(String statisticId) {
        this.statisticId = statisticId;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Changed before setUserInfo, this also changes the id recorded as the server's current user.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJessionId() {
        return jessionId;
    }

    public void setJessionId(String jessionId) {
        this.jessionId = jessionId;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getLevelID() {
        return levelID;
    }

    public void setLevelID(String levelID) {
        this.levelID = levelID;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public boolean isPasswordStrong() {
        return passwordStrong;
    }

    public void setPasswordStrong(boolean passwordStrong) {
        this.passwordStrong = passwordStrong;
    }

    public boolean isPasswordMethodChange() {
        return passwordMethodChange;
    }

    public void setPasswordMethodChange(boolean passwordMethodChange) {
        this.passwordMethodChange = passwordMethodChange;
    }

    public boolean isPasswordOvertime() {
        return passwordOvertime;
    }

    public void setPasswordOvertime(boolean passwordOvertime) {
        this.passwordOvertime = passwordOvertime;
    }

    public boolean isPasswordChangeForce() {
        return passwordChangeForce;
    }

    public void setPasswordChangeForce(boolean passwordChangeForce) {
        this.passwordChangeForce = passwordChangeForce;
    }

    public boolean isDevBindingForce() {
        return devBindingForce;
    }

    public void setDevBindingForce(boolean devBindingForce) {
        this.devBindingForce = devBindingForce;
    }

    public String getAccShortName() {
        return accShortName;
    }

    public void setAccShortName(String accShortName) {
        this.accShortName = accShortName;
    }
}
