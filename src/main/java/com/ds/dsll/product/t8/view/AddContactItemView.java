/*
 * Builds one editable contact-number row from a layout, with a type icon, an input field and a
 * delete button, and reports to an OnEvent listener. Text edits call onClickAdd once, when a
 * single character is first typed, and call del when the field is emptied. The delete button
 * clears the field and calls del just once. setType picks the icon and hint for the number kind.
 */
package com.ds.dsll.product.t8.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ds.dsll.R;

public class AddContactItemView extends LinearLayout {
    public ImageView ivType;
    public ImageView ivDel;
    public EditText evContent;
    /**
     * Receives del and onClickAdd; while it is null, text edits and delete clicks notify nobody.
     */
    public OnEvent event;
    public int inputType;
    /**
     * 0 until the first onClickAdd, then 1; this class never sets it back, so each view reports
     * add at most once.
     */
    public int addType = 0;

    public AddContactItemView(Context context) {
        this(context, null);
    }

    public AddContactItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddContactItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.item_view_contact_add, this);
        ivType = findViewById(R.id.iv_type);
        ivDel = findViewById(R.id.iv_del);
        evContent = findViewById(R.id.ev_content);

        ivDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (event != null) {
                    // The listener is detached while the text is cleared, so the resulting
                    // onTextChanged (empty content, count 0) does not call del; it is restored and
                    // del then runs exactly once.
                    OnEvent current = event;
                    event = null;
                    evContent.setText("");
                    event = current;
                    current.del();
                }
            }
        });
        evContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // count is the number of inserted characters, so empty content with count 0 means
                // the text was deleted down to nothing, e.g. backspacing "5" to "".
                if (content.isEmpty() && count == 0) {
                    if (event != null) {
                        event.del();
                    }
                } else if (!content.isEmpty() && count == 1) {
                    // Notify only once, when the first character is typed
                    if (event != null && addType == 0) {
                        // Only a one-character insertion gets here, so pasting or setting a longer
                        // number in one step never calls onClickAdd.
                        event.onClickAdd();
                        addType = 1;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public String getContent() {
        // Trimmed, so a field holding only spaces returns an empty string.
        return evContent.getText().toString().trim();
    }

    public int getType() {
        return inputType;
    }

    /**
     * Runs through the text watcher like typing: with a listener set, a one-character value can
     * trigger onClickAdd and an empty value on a filled field triggers del.
     */
    public void setContent(String tel) {
        evContent.setText(tel);
    }

    public void setEvent(OnEvent event) {
        this.event = event;
    }

    public void setImageType(int type) {
        // 8 and 0 equal View.GONE and View.VISIBLE; any other value leaves the delete button as it
        // is.
        if (type == 8) {
            ivDel.setVisibility(View.GONE);
        } else if (type == 0) {
            ivDel.setVisibility(View.VISIBLE);
        }
    }

    public void setNumber(String number) {
        evContent.setText(number);
    }

    // 0: mobile, 1: fixed line, 2: SIP
    public void setType(int inputType) {
        // Stored even outside 0 to 2, where icon and hint stay unchanged; fixed line and SIP share
        // one icon.
        this.inputType = inputType;
        if (this.inputType == 0) {
            ivType.setImageResource(R.mipmap.ico_lianxiren_bj_sjh);
            evContent.setHint(R.string.hint_input_mobile);
        } else if (this.inputType == 1) {
            ivType.setImageResource(R.mipmap.ico_lianxiren_bj_dh);
            evContent.setHint(R.string.hint_input_fix);
        } else if (this.inputType == 2) {
            ivType.setImageResource(R.mipmap.ico_lianxiren_bj_dh);
            evContent.setHint(R.string.hint_input_sip);
        }
    }

    public interface OnEvent {

        void del();

        void onClickAdd();
    }
}
