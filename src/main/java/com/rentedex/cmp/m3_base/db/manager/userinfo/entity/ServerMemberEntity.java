/*
 * Gson fills these member fields from the login answer's currentMember object. All are read-only
 * strings, left null when the answer omits them, and the ids are never parsed as numbers here.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** The logged-in member in the server's login answer. */
public class ServerMemberEntity {
    private String id;
    private String name;
    private String accountId;
    private String departmentId;
    private String levelId;
    private String postId;
    private String accShortName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getPostId() {
        return postId;
    }

    public String getAccShortName() {
        return accShortName;
    }
}
