/*
 * Swallows the back key while passwordChangeForce is set and the web page has no history; every
 * other back press goes to WebViewActivity.
 */
package com.rentedex.cmp.ui.main.utile;

import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

/**
 * The password change page (extras url, useNativebanner, passwordChangeForce). A forced change
 * can't be left with the back key from its first page.
 */
public class ChangePwsWebViewActivity extends WebViewActivity {
    @Override
    public void onBackPressed() {
        // Relies on the hosted fragment being a FragmentWeb.
        if (getIntent().getBooleanExtra("passwordChangeForce", false) && ((FragmentWeb) fragment).isCurRootPage()) {
            return;
        }
        super.onBackPressed();
    }
}
