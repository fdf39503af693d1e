/*
 * Holds one static queue of items and at most one showing item. enqueue and dismissed both call
 * next, and next shows an item only when none is showing. Nothing polls, so an item whose canShow
 * was false waits until the next enqueue or dismissed call. Every entry point locks the class, so
 * doShow runs inside that lock on the caller's thread.
 */
package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Shows the app's ordered dialogs one at a time: the waiting one with the highest priority comes next. */
public class OrderedDialogShowUtil {
    /** A dialog waiting in the queue. */
    public interface Item {
        int getPriority();

        Activity getActivity();

        /** False holds the dialog back for now. */
        boolean canShow();

        void doShow();
    }

    private static final List<Item> pending = new ArrayList<>();
    private static Item showing;

    public static synchronized void enqueue(Item item) {
        pending.add(item);
        next();
    }

    /** The shown dialog has gone: the next one may show. */
    public static synchronized void dismissed(Item item) {
        // Removing first also covers an item that is dismissed before it was ever shown.
        pending.remove(item);
        if (showing == item) {
            showing = null;
            next();
        }
    }

    /** Drops the waiting and shown dialogs of an activity. */
    public static synchronized void clear(Activity activity) {
        // Iterating backwards means removing by index does not skip the following item.
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (pending.get(i).getActivity() == activity) {
                pending.remove(i);
            }
        }
        if (showing != null && showing.getActivity() == activity) {
            // next is not called here, so the queue waits for the next enqueue or dismissed call.
            showing = null;
        }
    }

    private static void next() {
        if (showing != null) {
            return;
        }
        Item best = null;
        for (Item item : pending) {
            // An item without an activity counts as alive. Items of finishing activities are
            // skipped but stay pending.
            boolean alive = item.getActivity() == null || !item.getActivity().isFinishing();
            // The strict greater-than keeps the earliest of equal priorities: with pending
            // priorities 1, 5, 5, the first 5 shows.
            if (alive && item.canShow() && (best == null || item.getPriority() > best.getPriority())) {
                best = item;
            }
        }
        if (best != null) {
            pending.remove(best);
            showing = best;
            best.doShow();
        }
    }
}
