/*
 * Picks the add or edit fragment by server version, passes its own intent on to it, and delegates
 * the back key and the screenshot title to it.
 */
package com.rentedex.cmp.ui.serversite;

import android.os.Bundle;

import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

/**
 * 关联账号页面的宿主：服务器为 V8.0 及以上时用 versionapi.v8_0 的页面；
 * 编辑时 intent 带 "assAcc"（AssociatedAccount）
 */
public class AssociatedAccountActivity extends CMPBaseActivity {
    private LifecycleFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)
                ? new com.rentedex.cmp.versionapi.v8_0.AddAssociatedAccountFragment()
                : new AddAssociatedAccountFragment();
        fragment.setIntent(getIntent());
        // commitNow attaches the fragment before onCreate returns, so later back and title calls
        // can rely on the field being set.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when the fragment does not consume it.
        if (!fragment.handlePhysicalBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return fragment.getScreenShotPageTitle();
    }
}
