/*
 * Gives subclasses a single-page screen. It builds a FrameLayout with a fixed id as the content
 * view and places the LifecycleFragment from getFragment in it, handing over the activity's
 * intent. It also lets that fragment consume the back key before the activity does.
 */
package com.rentedex.cmp.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.utils.OrientationControl;

/**
 * An activity that shows one page, the fragment getFragment() makes, opened with this activity's
 * intent. After a restart the restored page is kept unless forceCreate asks for a new one.
 */
public abstract class CMPBasePadActivity extends CMPBaseActivity {
    /**
     * Only takes effect if a subclass sets it before super.onCreate reaches the restore check.
     */
    protected boolean forceCreate;
    protected LifecycleFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientationByScreen();
        FrameLayout container = new FrameLayout(this);
        // The fixed id lets the fragment manager find the restored fragment in this container
        // after a restart.
        container.setId(R.id.page_container);
        setContentView(container);
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.page_container);
        // A restored fragment that is not a LifecycleFragment is not reused; a fresh one replaces
        // it.
        if (!forceCreate && restored instanceof LifecycleFragment) {
            fragment = (LifecycleFragment) restored;
            return;
        }
        fragment = getFragment();
        fragment.setIntent(getIntent());
        // commitNow attaches the fragment before onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.page_container, fragment).commitNow();
    }

    protected abstract LifecycleFragment getFragment();

    protected void setOrientationByScreen() {
        OrientationControl.setOrientationByScreen(this, false);
    }

    @Override
    public void onBackPressed() {
        // handlePhysicalBack returning true means the page consumed the key, so the activity does
        // not act on it.
        if (fragment != null && fragment.handlePhysicalBack()) {
            return;
        }
        super.onBackPressed();
    }
}
