/*
 * A Realm row for one conversation of the local list, keyed by cId, with a visibility flag.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 本地会话列表中的一条会话
 */
public class ConversationInfo extends RealmObject {
    /**
     * Realm keeps one row per cId. Inserting a second object with the same cId fails unless it is
     * written with an update-style call.
     */
    @PrimaryKey
    private String cId;
    private boolean isvisible;

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public boolean isIsvisible() {
        return isvisible;
    }

    public void setIsvisible(boolean isvisible) {
        this.isvisible = isvisible;
    }
}
