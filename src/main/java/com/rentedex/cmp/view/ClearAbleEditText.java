/*
 * Builds a horizontal row of a single-line EditText, which takes the remaining width, and a clear
 * icon shown only while there is text and the view is enabled. Text access, selection, watchers,
 * the click listener and focus are forwarded to the inner EditText, so callers treat the row like
 * the field. The icon's own watcher is added first, so watchers added later run after it.
 */
package com.rentedex.cmp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 带清除按钮的输入框：android:hint 与 android:inputType 交给内部的 EditText
 */
public class ClearAbleEditText extends LinearLayout {
    private final EditText edit;
    private final ImageView clear;

    public ClearAbleEditText(Context context) {
        this(context, null);
    }

    public ClearAbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setBackground(null);
        // Indexes 0 and 1 below follow the order of this array, so hint must stay first and
        // inputType second.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        edit.setHint(a.getText(0));
        // Without an inputType in the layout, plain text is used.
        edit.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        // The TypedArray is recycled only after both reads.
        a.recycle();
        // Width 0 with weight 1 gives the field all the width the icon does not take.
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clear = new ImageView(context);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setContentDescription("clear");
        clear.setVisibility(GONE);
        // Clearing goes through setText, so the watcher below sees empty text and hides the icon
        // again.
        clear.setOnClickListener(v -> edit.setText(""));
        addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // isEnabled is the row's state, not the EditText's; the icon is updated only on
                // the next text change, not when the enabled state changes.
                clear.setVisibility(s.length() > 0 && isEnabled() ? VISIBLE : GONE);
            }
        });
    }

    public EditText getEdit() {
        return edit;
    }

    public Editable getText() {
        return edit.getText();
    }

    public void setText(CharSequence text) {
        edit.setText(text);
    }

    public void setSelection(int index) {
        edit.setSelection(index);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Click listeners are set on the inner field, so tapping the clear icon does not trigger
        // them.
        edit.setOnClickListener(l);
    }

    @Override
    public boolean isFocused() {
        // Focus is reported for the inner field, because focus lands there and not on the row.
        return edit.isFocused();
    }
}
