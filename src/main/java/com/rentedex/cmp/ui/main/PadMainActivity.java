/*
 * Adds a side container, main_stack, to the main screen to hold pages pushed by loadStackPage. A
 * LifecycleFragment page gets a notifier that removes it and hides the container once no page is
 * left there.
 */
package com.rentedex.cmp.ui.main;

import android.support.v4.app.Fragment;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;

/**
 * The main screen of the pad layout: the tab pages, and a page opened over them on the right
 * (loadStackPage) until it removes itself.
 */
public class PadMainActivity extends MainActivity {

    public void loadStackPage(Fragment page, boolean clearStack, boolean animate) {
        View stack = findViewById(R.id.main_stack);
        if (clearStack) {
            // With clearStack, every fragment in the side container is removed, one commit each,
            // before the new page goes in.
            for (Fragment old : getSupportFragmentManager().getFragments()) {
                if (old.getId() == R.id.main_stack) {
                    getSupportFragmentManager().beginTransaction().remove(old).commitNow();
                }
            }
        }
        if (page instanceof LifecycleFragment) {
            ((LifecycleFragment) page).onRootRemoveNotifier = (requestCode, resultCode, data) -> {
                getSupportFragmentManager().beginTransaction().remove(page).commitNow();
                // The container is hidden only when no other page remains in it.
                if (getSupportFragmentManager().findFragmentById(R.id.main_stack) == null) {
                    stack.setVisibility(View.GONE);
                }
            };
        }
        // Made visible before the page is added, so the page lands in a shown container.
        stack.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().add(R.id.main_stack, page).commitNow();
    }
}
