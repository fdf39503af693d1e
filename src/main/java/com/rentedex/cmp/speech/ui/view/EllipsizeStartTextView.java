/*
 * Shortens text that overflows its line limit or measured height by keeping the leading visible
 * lines, then the ellipsis text, then the last mEllipsizeIndex characters of the full text.
 * mOriginText always holds the full text, so each measure pass cuts from the full string and never
 * from an already shortened one. mEnableUpdateOriginText is cleared while the view sets its own
 * shortened text. Trimming steps back by code points and removes a character-style span whole
 * rather than splitting it. setAdaptiveText is a separate path that, once the view has a width,
 * replaces the text with "..." and a tail sized from how many characters fit on one line.
 */
package com.rentedex.cmp.speech.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.widget.TextView;

import io.rong.common.RLog;
import io.rong.imkit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EllipsizeStartTextView extends AppCompatTextView {

    private static final String TAG = "EllipsizeTextView";
    private static final String DEFAULT_ELLIPSIZE_TEXT = "...";
    /**
     * Copy of the line limit; 0 or less disables the line-count check in isExceedMaxLine.
     */
    private int mMaxLines;
    /**
     * Set on each measure; setText requests a new layout only when the last width spec was
     * EXACTLY.
     */
    private boolean mIsExactlyMode;
    private CharSequence mEllipsizeText;
    private CharSequence mOriginText;
    /**
     * Number of trailing characters kept after the ellipsis; defaults to 100 from the attributes.
     */
    private int mEllipsizeIndex;
    private boolean mEnableUpdateOriginText = true;

    public EllipsizeStartTextView(Context context) {
        this(context, null);
    }

    public EllipsizeStartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The parent constructor sets the layout's text before mEnableUpdateOriginText is
        // initialized, so setText skipped it.
        mOriginText = getText();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);
        mEllipsizeIndex = ta.getInt(R.styleable.EllipsizeTextView_RCEllipsizeIndex, 100);
        mEllipsizeText = ta.getText(R.styleable.EllipsizeTextView_RCEllipsizeText);
        if (mEllipsizeText == null) {
            mEllipsizeText = DEFAULT_ELLIPSIZE_TEXT;
        }
        ta.recycle();
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Skips the superclass call when the limit is unchanged, so setting the limit to 0 at the
        // start never reaches it.
        if (mMaxLines != maxlines) {
            super.setMaxLines(maxlines);
            mMaxLines = maxlines;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass must measure first so that getLayout reflects the current text and
        // getMeasuredHeight is valid for isOutOfBounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            mIsExactlyMode = widthMode == MeasureSpec.EXACTLY;
            Layout layout = getLayout();
            // If the full text is shorter than mEllipsizeIndex, subSequence gets a negative start
            // and throws; the catch logs it and the text stays as laid out.
            if (layout != null && (isExceedMaxLine(layout) || isOutOfBounds(layout))) {
                adjustEllipsizeEndText(layout);
            }
        } catch (Exception e) {
            RLog.d(TAG, "onMeasure:" + e);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // While adjustEllipsizeEndText runs, the flag is false, so the shortened text is shown but
        // mOriginText keeps the full string.
        if (mEnableUpdateOriginText) {
            mOriginText = text;
        }
        super.setText(text, type);
        // Forces another measure pass so the new text is checked and shortened again.
        if (mIsExactlyMode) {
            requestLayout();
        }
    }

    private boolean isExceedMaxLine(Layout layout) {
        return layout.getLineCount() > mMaxLines && mMaxLines > 0;
    }

    private boolean isOutOfBounds(Layout layout) {
        // True when the laid-out text is taller than the content area inside the vertical padding.
        return layout.getHeight() > getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Example: with 150 characters and mEllipsizeIndex 100, the tail is characters 50 to 150. The
     * head is cut at the end of the last line that fits. If that line's width plus the ellipsis
     * and tail widths exceeds the available width, characters are trimmed from the end of the head
     * to make room.
     */
    private void adjustEllipsizeEndText(Layout layout) {
        CharSequence originText = mOriginText;
        CharSequence ellipsizeAppendText = originText.subSequence(mOriginText.length() - mEllipsizeIndex, mOriginText.length());
        int inputWidth = layout.getWidth() - getPaddingLeft() - getPaddingRight();
        // computeMaxLineCount returns how many lines fit; subtracting 1 turns it into the index of
        // the last visible line, never below 0.
        int maxLineCount = Math.max(1, computeMaxLineCount(layout)) - 1;
        int lastLineWidth = (int) (layout.getLineWidth(maxLineCount));
        int lastLineEnd = layout.getLineEnd(maxLineCount);
        // The extra 1 pixel absorbs rounding from the two float widths cast to int.
        int ellipsizeMeasuredWidth = (int) (Layout.getDesiredWidth(mEllipsizeText, this.getPaint()) + Layout.getDesiredWidth(ellipsizeAppendText, this.getPaint())) + 1;

        // Keeps the setText and append calls below from replacing mOriginText with the shortened
        // text; the flag is restored at the end.
        mEnableUpdateOriginText = false;
        if (lastLineWidth + ellipsizeMeasuredWidth > inputWidth) {
            int extraWidth = lastLineWidth + ellipsizeMeasuredWidth - inputWidth;
            // Only the text up to the end of the last visible line is trimmed, starting from its
            // end.
            int removedCharacterCount = computeRemovedEllipsizeEndCharacterCount(extraWidth, originText.subSequence(0, lastLineEnd));
            setText(originText.subSequence(0, lastLineEnd - removedCharacterCount));
            append(mEllipsizeText);
            append(ellipsizeAppendText);
        } else {
            setText(originText.subSequence(0, lastLineEnd));
            append(mEllipsizeText);
            append(ellipsizeAppendText);
        }
        mEnableUpdateOriginText = true;
    }

    private int computeMaxLineCount(Layout layout) {
        // Despite its name, this holds the content height. The loop returns the index of the first
        // line whose bottom exceeds it, which equals the number of lines that fully fit. Example:
        // height 100 and line bottoms 40, 80, 120 return 2.
        int totalPaddingBottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (totalPaddingBottom < layout.getLineBottom(i)) {
                return i;
            }
        }
        return layout.getLineCount();
    }

    /**
     * Moves the cut back one code point at a time and measures everything after it, stopping once
     * that width reaches extraWidth. The result is in chars from the cut to the end. Example:
     * extraWidth 25 with 10px characters stops after 3 steps at 30px and returns 3.
     */
    private int computeRemovedEllipsizeEndCharacterCount(int extraWidth, CharSequence lastLineText) {
        if (TextUtils.isEmpty(lastLineText)) {
            return 0;
        }
        List<Range<Integer>> styleRanges = computeCharacterStyleRanges(lastLineText);
        String lastLineString = lastLineText.toString();
        // A full-length subSequence keeps the spans, so the measured width includes their styling.
        CharSequence lastLineStringWidth = lastLineText.subSequence(0, lastLineText.length());
        int start = lastLineText.length();
        // end counts code points while start is a char index; offsetByCodePoints converts between
        // them, so surrogate pairs are never split.
        int end = lastLineString.codePointCount(0, lastLineText.length());
        int xOffset = 0;
        while (end > 0 && extraWidth > xOffset) {
            start = lastLineString.offsetByCodePoints(0, --end);
            Range<Integer> containRange = computeCharacterStyleRange(styleRanges, start);
            if (containRange != null) {
                // When the cut falls inside a styled span, it jumps to the span's start so the
                // whole span is removed.
                start = containRange.getLower();
                end = lastLineString.codePointCount(0, start);
            }
            xOffset = (int) Layout.getDesiredWidth(lastLineStringWidth.subSequence(start, lastLineStringWidth.length()), this.getPaint());
        }
        return lastLineText.length() - lastLineString.offsetByCodePoints(0, end);
    }

    private Range<Integer> computeCharacterStyleRange(List<Range<Integer>> ranges, int index) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        for (Range<Integer> range : ranges) {
            // Range.contains is half-open, so an index equal to a span's end is not inside that
            // span.
            if (range.contains(index)) {
                return range;
            }
        }
        return null;
    }

    /**
     * Builds one Range for each CharacterStyle span in the text; an empty list means no cut is
     * ever widened.
     */
    private List<Range<Integer>> computeCharacterStyleRanges(CharSequence text) {
        SpannableStringBuilder textSpannable = SpannableStringBuilder.valueOf(text);
        CharacterStyle[] styleSpans = textSpannable.getSpans(0, textSpannable.length(), CharacterStyle.class);
        if (styleSpans == null || styleSpans.length == 0) {
            return Collections.emptyList();
        }
        List<Range<Integer>> ranges = new ArrayList<>();
        for (CharacterStyle style : styleSpans) {
            ranges.add(new Range<>(textSpannable.getSpanStart(style), textSpannable.getSpanEnd(style)));
        }
        return ranges;
    }

    /**
     * The setters do not request a layout; new values take effect on the next measure.
     */
    public void setEllipsizeText(CharSequence ellipsizeText, int ellipsizeIndex) {
        this.mEllipsizeText = ellipsizeText;
        this.mEllipsizeIndex = ellipsizeIndex;
    }

    public void setEllipsizeTextNum(int ellipsizeIndex) {

        this.mEllipsizeIndex = ellipsizeIndex;
    }

    /**
     * 自适应
     *
     * @param str 要显示的内容
     */
    public void setAdaptiveText(final String str) {

        // Posting defers the work to the message queue, because adaptiveText reads getWidth().
        post(new Runnable() {
            @Override
            public void run() {
                setText(str);
                adaptiveText(EllipsizeStartTextView.this);
            }
        });
    }

    /**
     * 自适应文字的方法
     *
     * @param textView 文字的控件
     */
    private void adaptiveText(TextView textView) {

        String newString = textView.getText().toString();// 原来的字符串
        Paint paint = textView.getPaint();// 获取画笔
        float specificationWidth = textView.getWidth()
                - textView.getPaddingLeft() - textView.getPaddingRight();// 计算出文本框的宽度
        // Count ends as the index of the first character at which the running width reaches the
        // available width; it stays 0 when the whole string fits.
        int Count = 0;
        float deviation = 0;
        for (int i = 0; i != newString.length(); i++) {// 循环进行累计累加
            deviation += paint.measureText(String.valueOf(newString
                    .charAt(i)));
            // 这里不断的累加上一个字符的宽度与前面所有字符总像素的合
            if (deviation >= specificationWidth) {
                Count = i;
                break;
            }
        }
        // Example: Count 10 and length 30 give 20 < 32, so the text becomes "..." plus
        // substring(13), a 17-character tail. This setText also replaces mOriginText, because the
        // flag is true here.
        if ((Count > 6)) {// 如果大于6个字才进行下面的操作
            if ((Count * 2) < (newString.length() + 2)) {
                textView.setText("..."
                        + newString.substring(newString.length() - (Count * 2)
                        + 3));
            }
        }
    }


    /**
     * Half-open interval: lower is included and upper is excluded. The constructor throws when
     * lower is greater than upper.
     */
    public static final class Range<T extends Comparable<? super T>> {
        private final T mLower;
        private final T mUpper;

        public Range(T lower, T upper) {
            mLower = lower;
            mUpper = upper;

            if (lower.compareTo(upper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public T getLower() {
            return mLower;
        }

        public T getUpper() {
            return mUpper;
        }

        public boolean contains(T t) {
            return t.compareTo(mLower) >= 0 && t.compareTo(mUpper) < 0;
        }
    }

}
