package com.rentedex.cmp.common.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The app's fragment base: the intent it was opened with, visibility listeners and the hooks its hosts call. */
public abstract class LifecycleFragment extends Fragment {
    private Intent intent;
    private boolean hideStatic;
    private final List<VisibleListener> visibleListeners = new ArrayList<>();
    /** Set by a host that shows the fragment as a page of its own (tablet layout); it removes the page. */
    public OnRootRemoveNotifier onRootRemoveNotifier;

    public interface VisibleListener {
        void onVisible(boolean visible);
    }

    public interface OnRootRemoveNotifier {
        void onRemove(int requestCode, int resultCode, Intent data);
    }

    /** The view that stands in for the status bar at the top of a page. */
    public static class FakeStatusHolder {
        public final View view;

        public FakeStatusHolder(View view) {
            this.view = view;
        }
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setHideStatic(boolean hideStatic) {
        this.hideStatic = hideStatic;
    }

    public boolean isHideStatic() {
        return hideStatic;
    }

    public void addOnVisibleListener(VisibleListener listener) {
        visibleListeners.add(listener);
    }

    public void removeOnVisibleListener(VisibleListener listener) {
        visibleListeners.remove(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (VisibleListener listener : new ArrayList<>(visibleListeners)) {
            listener.onVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (VisibleListener listener : new ArrayList<>(visibleListeners)) {
            listener.onVisible(false);
        }
    }

    public FakeStatusHolder getFakeStatus() {
        return null;
    }

    public void onKeyBoardChange(boolean isShow, int keyboardHeight) {
    }

    /** The back key; true when the fragment handled it. */
    public boolean handlePhysicalBack() {
        return false;
    }

    public abstract String getScreenShotPageTitle();
}
