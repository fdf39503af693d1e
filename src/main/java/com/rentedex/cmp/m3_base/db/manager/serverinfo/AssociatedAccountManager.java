/*
 * Holds associated accounts as a Gson-encoded list in private preferences. The list is loaded
 * lazily into a static field that every method shares under the class lock, and each change writes
 * the whole list back.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.uc.AppContext;

import java.util.ArrayList;

/**
 * 关联账号的保存：每台服务器一个关联账号，以其服务器id为键
 */
public class AssociatedAccountManager {
    private static final String PREFS = "associated_account";
    private static final String KEY = "accounts";
    private static ArrayList<AssociatedAccount> accounts;

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ArrayList<AssociatedAccount> getAccounts() {
        // getAccounts returns this live list, so a caller's changes to it reach the store at the
        // next write.
        if (accounts == null) {
            accounts = new Gson().fromJson(prefs().getString(KEY, "[]"), new TypeToken<ArrayList<AssociatedAccount>>() {
            }.getType());
        }
        return accounts;
    }

    /** Saves the account under its server's id, in place of the one stored under oldKey. */
    public static synchronized void save(AssociatedAccount account, String oldKey) {
        // Both the old key and the new server id are cleared first, so renaming or re-saving
        // leaves a single entry. Example: oldKey "a" and serverId "b" remove the entries keyed "a"
        // and "b", then add the account keyed "b".
        delete(oldKey);
        delete(account.serverId);
        account.pKey = account.serverId;
        getAccounts().add(account);
        store();
    }

    public static synchronized void delete(String pKey) {
        for (int i = getAccounts().size() - 1; i >= 0; i--) {
            // The loop goes through getAccounts, so accounts is loaded by the time it is read. A
            // null key removes nothing but still rewrites the store.
            if (pKey != null && pKey.equals(accounts.get(i).pKey)) {
                accounts.remove(i);
            }
        }
        store();
    }

    /** Drops what is held in memory; the next read comes from the store. */
    public static synchronized void reset() {
        accounts = null;
    }

    private static void store() {
        prefs().edit().putString(KEY, new Gson().toJson(accounts)).apply();
    }
}
