/*
 * A MaterialDialog that is also a queue item. show(priority, …) stores the priority and enqueues
 * the dialog, and the queue later calls doShow, which performs the real dialog show. dismiss
 * reports back so the next queued item can appear. The Builder keeps its activity and returns its
 * own type from the overridden setters, so a chain ends in an OrderedMaterialDialog.
 */
package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/** A MaterialDialog that waits its turn in the app's dialog queue. */
public class OrderedMaterialDialog extends MaterialDialog implements OrderedDialogShowUtil.Item {
    private final Activity activity;
    private int priority;
    /**
     * When null, canShow imposes no condition.
     */
    private Judge judge;

    /** Decides whether the dialog may show now. */
    public interface Judge {
        boolean judge();
    }

    protected OrderedMaterialDialog(Builder builder) {
        super(builder);
        // The queue checks this activity for finishing before showing the dialog.
        activity = builder.activity;
    }

    public OrderedMaterialDialog setShowJudge(Judge judge) {
        this.judge = judge;
        return this;
    }

    public void show(int priority, boolean cancelOthers) {
        show(priority, cancelOthers, false);
    }

    public void show(int priority, boolean cancelOthers, boolean waitForOthers) {
        // The priority is set before enqueue because next may read it during that call.
        this.priority = priority;
        OrderedDialogShowUtil.enqueue(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This runs after the real dismiss, so this dialog has closed before the next one shows.
        // It also drops the dialog from the queue if it never showed.
        OrderedDialogShowUtil.dismissed(this);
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
        // Consulted only when the queue looks for a next item, not re-checked afterwards.
        return judge == null || judge.judge();
    }

    @Override
    public void doShow() {
        // This is the plain dialog show. The queue has already recorded this item as the showing
        // one.
        super.show();
    }

    public static class Builder extends MaterialDialog.Builder {
        private final Activity activity;

        public Builder(@NonNull Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public Builder title(@NonNull CharSequence title) {
            super.title(title);
            return this;
        }

        @Override
        public Builder titleGravity(@NonNull GravityEnum gravity) {
            super.titleGravity(gravity);
            return this;
        }

        @Override
        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            super.canceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        @Override
        public Builder cancelable(boolean cancelable) {
            super.cancelable(cancelable);
            return this;
        }

        @Override
        public OrderedMaterialDialog build() {
            return new OrderedMaterialDialog(this);
        }
    }
}
