/*
 * A compound button for call screens. It inflates an icon above a label and fills them from XML
 * attributes at construction. Later, setAction can swap both to one of four preset call actions.
 * The public imageView and textView fields are assigned only in init, so every setter depends on a
 * constructor having run first.
 */
package com.ds.dsll.rtc.ui.call;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.ds.dsll.R;

public class CallButtonView extends LinearLayout {

    public enum Action{
        Hangup,
        Answered,
        VoiceCall,
        Cancel
    }

    public CallButtonView(Context context) {
        this(context, null);
    }

    public CallButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ImageView imageView;
    public TextView textView;
    public CallButtonView.Action action;

    /**
     * Runs from the three-argument constructor, which the other two reach by chaining, so the
     * child views exist before any setter can be called.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        inflate(context, R.layout.view_call_button, this);
        imageView = findViewById(R.id.btn_iv);
        textView = findViewById(R.id.btn_tv);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CallButtonView);
        try {
            // Attribute indices within R.styleable.CallButtonView
            int iconResId = a.getResourceId(2, 0);
            int downImageSrc = a.getResourceId(0, 0);
            int actionResId = a.getResourceId(1, 0);

            // A resource id of 0 is the default when an attribute is absent, so only attributes
            // the layout actually sets overwrite the inflated defaults. With no icon, the down
            // drawable is ignored as well.
            if(iconResId > 0){
                setImageView(iconResId, downImageSrc);
            }

            if(actionResId > 0){
                setTextView(actionResId);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            a.recycle();
        }
    }

    public CallButtonView.Action getAction(){
        return action;
    }

    /**
     * Stores the action, then swaps the label and the icon. Cancel reuses the hang-up icon with
     * its own label, and null matches no branch, so the views stay as they were.
     */
    public void setAction(CallButtonView.Action action) {
        this.action = action;
        if(action == CallButtonView.Action.Answered){
            setTextView(R.string.action_answer);
            setImg(R.mipmap.ico_on_call);
        }else if(action == CallButtonView.Action.Hangup){
            setTextView(R.string.action_hangup);
            setImg(R.mipmap.ico_hang_up);
        }  else if(action == CallButtonView.Action.VoiceCall) {
            setTextView(R.string.action_voice_call);
            setImg(R.mipmap.ico_voice);
        }else if(action == CallButtonView.Action.Cancel){
            setTextView(R.string.action_cancel);
            setImg(R.mipmap.ico_hang_up);
        }
    }

    /**
     * The second drawable goes to the background, behind the icon, rather than replacing it.
     */
    public void setImageView(@DrawableRes int iconId, @DrawableRes int downBgId){
        imageView.setImageResource(iconId);
        imageView.setBackgroundResource(downBgId);
    }


    public void setImg(@DrawableRes int iconId){
        imageView.setImageResource(iconId);
    }

    public void setTextView(int actionId){
        textView.setText(actionId);
    }
}
