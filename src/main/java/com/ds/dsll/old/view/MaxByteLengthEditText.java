/*
 * An EditText that limits its content by encoded byte length rather than by character count. init
 * installs a single InputFilter, which recomputes the edited text on every input and shortens the
 * insertion until it fits. The filter reads encoding and maxByteLength each time it runs, so a
 * setter call applies from the next edit onward.
 */
package com.ds.dsll.old.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MaxByteLengthEditText extends EditText {

    /**
     * Byte budget for the whole field, not for each insertion; the default of 8 holds four
     * two-byte GBK characters.
     */
    public int maxByteLength = 8;

    public String encoding = "GBK"; //默认一个汉字两个字节

    public MaxByteLengthEditText(Context context) {
        super(context);
        init();
    }

    public MaxByteLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This replaces the whole filter array, so any filter the superclass constructor set, such
        // as one from a maxLength attribute, is dropped.
        setFilters(new InputFilter[]{inputFilter});
    }

    public String getEncoding() {
        return encoding;
    }

    public int getMaxByteLength() {
        return maxByteLength;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    public void setMaxByteLength(int maxByteLength) {
        this.maxByteLength = maxByteLength;
    }

    /**
     * Accepts the incoming text, trimmed from its end one character at a time until the edited
     * result is no longer than maxByteLength bytes in encoding. Returning source hands back the possibly
     * shortened text.
     */
    public final InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //超出最大长度时从末尾逐个截去输入的字符
            boolean unValid = true;
            try {
                while (unValid) {
                    // Builds the text as it would look after the edit, with dest's range
                    // dstart..dend swapped for the candidate, then measures its encoded size. For
                    // example, with max 8 and dest "abc" (3 bytes), typing three Chinese
                    // characters gives 9 bytes, so the last one is dropped and the remaining 7
                    // bytes pass.
                    unValid = new SpannableStringBuilder(dest)
                            .replace(dstart, dend, source.subSequence(start, end))
                            .toString()
                            .getBytes(encoding).length > maxByteLength;
                    if (unValid) {
                        end--;
                        source = source.subSequence(start, end);
                    }
                }
                // This may be the shortened candidate rather than the original source.
                return source;
            } catch (Exception e) {
                // An unsupported encoding name, or trimming past the start of the insertion while
                // dest alone is still too long, lands here and rejects the whole insertion.
                return "";
            }
        }
    };
}
