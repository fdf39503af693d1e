/*
 * Holds one shared instance whose url is read once from the app preferences when that instance is
 * created, with a default when the setting is absent.
 */
package com.rentedex.cmp.manager.user;

import com.rentedex.cmp.SpeechApp;

/** The org-code lookup service (POST {"productCode"} -> data.domain); its address is the setting org_lookup_url. */
public class OrgInfoUtil {
    public static final OrgInfoUtil cur = new OrgInfoUtil();
    public String url = SpeechApp.getInstance().getSharedPreferences().getString("org_lookup_url", "https://org-directory.example/open/org");
}
