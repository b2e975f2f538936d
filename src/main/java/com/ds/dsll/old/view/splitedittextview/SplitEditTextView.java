/*
 * Draws the code boxes itself instead of the normal EditText text. The constructor reads the box
 * count from the raw android:maxLength attribute, caps the text with a LengthFilter and prepares
 * three paints. onSelectionChanged keeps the caret at the end, so the character at index i always
 * belongs to box i. onDraw lays out equal square boxes, centred in the padded area, and outlines
 * in blue the box that takes the next character.
 */
package com.ds.dsll.old.view.splitedittextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Code input drawn as a row of boxes, one character in each. The number of boxes is
 * android:maxLength (4 when not set), and the text never gets longer than that. It is still an
 * EditText, so text watchers see every change.
 */
public class SplitEditTextView extends AppCompatEditText {
    public static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public final int mInputCount;
    public final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF mBox = new RectF();

    public SplitEditTextView(Context context) {
        this(context, null);
    }

    public SplitEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SplitEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int count = attrs == null ? 4 : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 4);
        mInputCount = count > 0 ? count : 4;
        // This replaces every earlier filter, including any set up from XML, with one
        // LengthFilter, so neither typing nor pasting can go past mInputCount characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mInputCount)});
        // Number input applies only when the layout sets no inputType, so an explicit inputType
        // wins.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        float density = getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setColor(0xFFCCCCCC);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(density);
        mFocusPaint.setColor(0xFF3D7AF5);
        // A text colour of 0 (fully transparent) falls back to black, so the digits stay visible.
        mTextPaint.setColor(getCurrentTextColor() != 0 ? getCurrentTextColor() : Color.BLACK);
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getInputCount() {
        return mInputCount;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Input always goes at the end.
        CharSequence text = getText();
        // Any caret or selection that is not at the end is moved back to the end; with long click
        // disabled, text can only be added or removed at the end.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * super.onDraw is never called, so the EditText's own text, hint and cursor are not drawn;
     * only the boxes and their characters show.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 10 * density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a width of 300 px at density 2 gives a gap of 20: (300 - 3*20) / 4 = 60,
        // and a height of 50 caps the side at 50, so total = 260 and left = paddingLeft + 20.
        float side = Math.min((width - gap * (mInputCount - 1)) / mInputCount, height);
        float total = side * mInputCount + gap * (mInputCount - 1);
        float left = getPaddingLeft() + (width - total) / 2;
        float top = getPaddingTop() + (height - side) / 2;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < mInputCount; i++) {
            float x = left + i * (side + gap);
            mBox.set(x, top, x + side, top + side);
            // With 2 of 4 characters entered, box 2 is outlined; when all boxes are full, the last
            // box stays outlined. Nothing is outlined without focus.
            boolean current = isFocused() && (i == length || (length == mInputCount && i == mInputCount - 1));
            canvas.drawRoundRect(mBox, 4 * density, 4 * density, current ? mFocusPaint : mBorderPaint);
            if (i < length) {
                // ascent is negative and descent positive, so subtracting their average from
                // centerY centres the glyph vertically in the box.
                float baseline = mBox.centerY() - (fm.ascent + fm.descent) / 2;
                canvas.drawText(String.valueOf(text.charAt(i)), mBox.centerX(), baseline, mTextPaint);
            }
        }
    }
}
