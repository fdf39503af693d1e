/*
 * A queue item whose showing is delegated. doShow hands the OnShowCommandListener a callback that
 * reports dismissal to OrderedDialogShowUtil. Until that callback runs, no other queued item can
 * show.
 */
package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;

/** A place in the dialog queue for something that is not a dialog (a page opened for a result). */
public class OrderedDialogWrapper implements OrderedDialogShowUtil.Item {
    private final int priority;
    private Activity activity;
    private OnShowCommandListener onShowCommandListener;

    public interface OnDismissListener {
        void notifyDismiss();
    }

    public interface OnShowCommandListener {
        /** Show now; call the listener when done. */
        void onShow(OnDismissListener onDismissListener);
    }

    public OrderedDialogWrapper(int priority, boolean cancelable, boolean canceledOnTouchOutside) {
        this.priority = priority;
    }

    /**
     * A null activity is treated as alive by the queue.
     */
    public OrderedDialogWrapper setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public OrderedDialogWrapper setOnShowCommandListener(OnShowCommandListener listener) {
        this.onShowCommandListener = listener;
        return this;
    }

    /**
     * setOnShowCommandListener must be called before this, because doShow calls the listener
     * without a null check.
     */
    public void show() {
        OrderedDialogShowUtil.enqueue(this);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public boolean canShow() {
        // Always true, so this item shows as soon as nothing is showing and it has the highest
        // priority.
        return true;
    }

    @Override
    public void doShow() {
        onShowCommandListener.onShow(() -> OrderedDialogShowUtil.dismissed(this));
    }
}
