package com.rentedex.cmp.common.base;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/** The app's fragment base: the intent it was opened with, visibility listeners and the hooks its hosts call. */
public abstract class LifecycleFragment extends Fragment {
    private Intent intent;
    private boolean hideStatic;
    /**
     * Last reported keyboard height, 0 while hidden, kept so onKeyBoardChange fires only when the
     * measure changes.
     */
    private int keyboardHeight;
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

    /** Reports the soft keyboard's show and hide: it covers the bottom of the root view, which the window's visible frame leaves out. */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = () -> {
        View view = getView();
        if (view == null) {
            return;
        }
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int rootHeight = view.getRootView().getHeight();
        int covered = rootHeight - visible.bottom;
        // Only a cover larger than a quarter of the root counts as a keyboard, and smaller ones
        // count as 0. For example, with a root of 2000 px, a visible bottom of 1200 gives covered
        // 800 > 500, so height is 800, while a visible bottom of 1900 gives covered 100, so height
        // is 0.
        int height = covered > rootHeight / 4 ? covered : 0;
        if (height != keyboardHeight) {
            keyboardHeight = height;
            onKeyBoardChange(height > 0, height);
        }
    };

    /** A page opened with hideStatic is full screen, without its stand-in status bar. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hideStatic) {
            // The flag goes on the host activity's window and nothing in this class clears it, so
            // it outlasts this fragment's view.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FakeStatusHolder fakeStatus = getFakeStatus();
            if (fakeStatus != null) {
                fakeStatus.view.setVisibility(View.GONE);
            }
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onDestroyView() {
        // getView() is still set before super.onDestroyView(), and removing the listener here
        // stops layout callbacks from measuring a view that is gone.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners stay registered across pause and resume until removed. The list is copied
        // first so a listener may remove itself while being notified.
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

    /**
     * Called on the main thread from the layout listener, and the height is 0 whenever isShow is
     * false.
     */
    public void onKeyBoardChange(boolean isShow, int keyboardHeight) {
    }

    /** The back key; true when the fragment handled it. */
    public boolean handlePhysicalBack() {
        return false;
    }

    public abstract String getScreenShotPageTitle();
}
