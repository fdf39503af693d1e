/*
 * A dialog built in code from a title with the user name, a hint line, a square GestureLockView
 * and an optional skip link. The view collects dot indexes while the finger moves and, when the
 * finger lifts, hands the string to onPatternDrawn, which checks its length and compares it with
 * the first drawing. A match, or a tap on skip, goes through complete, which calls the callback if
 * one is set and dismisses the dialog.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;

/**
 * Sets a user's gesture password: a pattern of at least 4 dots of a 3x3 grid, drawn twice the same
 * way, is the result (type 1, the dots' indexes 0-8 in order). Skipping gives type 0 and "".
 */
public class GestureEditDialog extends Dialog {
    public static final int TYPE_SKIP = 0;
    public static final int TYPE_SET = 1;

    public interface GestureEditResultCallback {
        void inputComplete(SetResult result);
    }

    public static class SetResult {
        private final int type;
        private final String result;

        SetResult(int type, String result) {
            this.type = type;
            this.result = result;
        }

        public int getType() {
            return type;
        }

        public String getResult() {
            return result;
        }
    }

    private final TextView hintView;
    private GestureEditResultCallback callback;
    private String firstPattern;

    /** orientation: the screen's requested orientation, kept while the dialog shows. */
    public GestureEditDialog(Activity activity, int orientation, boolean cancelable, boolean canSkip, String userName) {
        super(activity);
        // The orientation is requested on the owning activity, not on the dialog, and nothing here
        // restores it on dismiss.
        activity.setRequestedOrientation(orientation);
        setCancelable(cancelable);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(activity.getString(R.string.gesture_set_title) + (userName == null ? "" : " " + userName));
        title.setTextSize(18);
        root.addView(title);
        hintView = new TextView(activity);
        root.addView(hintView);
        GestureLockView lockView = new GestureLockView(activity);
        root.addView(lockView, new LinearLayout.LayoutParams(dp(270), dp(270)));
        if (canSkip) {
            TextView skip = new TextView(activity);
            skip.setText(R.string.gesture_skip);
            skip.setTextColor(Color.parseColor("#1F85EC"));
            skip.setPadding(pad, pad, pad, pad);
            skip.setOnClickListener(v -> complete(TYPE_SKIP, ""));
            root.addView(skip);
        }
        setContentView(root);
    }

    /**
     * Rounds dp to pixels: 270dp at density 2.75 is 742.5 pixels, plus 0.5 gives 743.
     */
    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setGestureEditResultCallback(GestureEditResultCallback callback) {
        this.callback = callback;
    }

    /** priority: the dialog's rank among the screen's start-up dialogs. */
    public void show(int priority) {
        show();
    }

    /**
     * A drawing that is too short keeps any stored first pattern, while a second drawing that
     * differs clears it so the user starts over. For example, with "0125" stored, a second "0125"
     * completes with type 1, but "0124" resets.
     */
    void onPatternDrawn(String pattern) {
        if (pattern.length() < 4) {
            hintView.setText(R.string.gesture_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            hintView.setText(R.string.gesture_draw_again);
        } else if (firstPattern.equals(pattern)) {
            complete(TYPE_SET, pattern);
        } else {
            firstPattern = null;
            hintView.setText(R.string.gesture_not_same);
        }
    }

    private void complete(int type, String result) {
        // Without a callback the result is dropped, but the dialog still closes.
        if (callback != null) {
            callback.inputComplete(new SetResult(type, result));
        }
        dismiss();
    }

    /** The 3x3 grid of dots the pattern is drawn on. */
    class GestureLockView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holds the current drawing as digit characters, one per dot in touch order, and is
         * emptied on each lift.
         */
        private final StringBuilder pattern = new StringBuilder();

        GestureLockView(Context context) {
            super(context);
            paint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The touch maps to a column and a row by thirds of the view: at a width of 270
            // pixels, x = 200 gives 600 / 270, so column 2. Math.max avoids dividing by zero
            // before layout.
            int col = (int) (event.getX() * 3 / Math.max(getWidth(), 1));
            int row = (int) (event.getY() * 3 / Math.max(getHeight(), 1));
            // The dot index row * 3 + col is a single digit from 0 to 8, so indexOf on its string
            // finds it, and each dot is taken only once per drawing.
            if (col >= 0 && col < 3 && row >= 0 && row < 3 && pattern.indexOf(String.valueOf(row * 3 + col)) < 0) {
                pattern.append(row * 3 + col);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                String drawn = pattern.toString();
                // The builder is cleared before the callback so that the next drawing, and the
                // redraw after this event, start empty.
                pattern.setLength(0);
                onPatternDrawn(drawn);
            }
            invalidate();
            return true;
        }

        private float center(int index, int size) {
            // Gives the centre of a third: with size 270, index 0, 1 and 2 give 45, 135 and 225.
            return size * (2 * index + 1) / 6f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < 9; i++) {
                boolean on = pattern.indexOf(String.valueOf(i)) >= 0;
                paint.setColor(on ? Color.parseColor("#1F85EC") : Color.LTGRAY);
                // The dot radius is a twelfth of the width; dots in the current drawing are
                // coloured and the rest are grey.
                canvas.drawCircle(center(i % 3, getWidth()), center(i / 3, getHeight()), getWidth() / 12f, paint);
            }
            paint.setColor(Color.parseColor("#1F85EC"));
            for (int i = 1; i < pattern.length(); i++) {
                // Each pair of consecutive characters is turned back into dot indexes and joined
                // by a line, in drawing order.
                int a = pattern.charAt(i - 1) - '0', b = pattern.charAt(i) - '0';
                canvas.drawLine(center(a % 3, getWidth()), center(a / 3, getHeight()),
                        center(b % 3, getWidth()), center(b / 3, getHeight()), paint);
            }
        }
    }
}
