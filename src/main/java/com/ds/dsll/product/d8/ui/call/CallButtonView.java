/*
 * Compound button made of an icon and a label inflated from view_call_button. The Action set on it
 * picks both the label and the icon, and CallActivity reads that Action on each click. XML
 * attributes can set an initial image, background, text and text size.
 */
package com.ds.dsll.product.d8.ui.call;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ds.dsll.R;

public class CallButtonView extends LinearLayout {

    public ImageView imageView;
    public TextView textView;
    public Action action;

    /**
     * Cancel and Hangup share the hang-up icon and differ only in their label.
     */
    public enum Action {
        Hangup, Answered, VoiceCall, Cancel
    }

    public CallButtonView(Context context) {
        this(context, null);
    }

    public CallButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public Action getAction() {
        return action;
    }

    /**
     * A null action is stored but leaves the text and icon unchanged.
     */
    public void setAction(Action action) {
        this.action = action;
        if (action == Action.Answered) {
            setTextView(R.string.action_answer);
            setImg(R.mipmap.ico_on_call);
        } else if (action == Action.Hangup) {
            setTextView(R.string.action_hangup);
            setImg(R.mipmap.ico_hang_up);
        } else if (action == Action.VoiceCall) {
            setTextView(R.string.action_voice_call);
            setImg(R.mipmap.ico_voice);
        } else if (action == Action.Cancel) {
            setTextView(R.string.action_cancel);
            setImg(R.mipmap.ico_hang_up);
        }
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        LinearLayout.inflate(context, R.layout.view_call_button, this);
        this.imageView = this.findViewById(R.id.btn_iv);
        this.textView = this.findViewById(R.id.btn_tv);

        //获取自定义属性值
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CallButtonView);
        try {
            // Attributes are read by their position in the CallButtonView styleable: 0 background,
            // 1 text, 2 text size, 3 image. An id of 0 means the attribute is unset.
            int imageSrcResId = typedArray.getResourceId(3, 0);
            int textSrcResId = typedArray.getResourceId(1, 0);
            int drawableBackground = typedArray.getResourceId(0, 0);
            // The default converts 0 sp, which is 0, so a size is applied only when the attribute
            // gives a positive value; the float is cut to whole pixels.
            int textViewSize = (int) typedArray.getDimension(2,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0, getResources().getDisplayMetrics()));

            if (imageSrcResId > 0) {
                // The background is set only together with an image.
                setImageView(imageSrcResId, drawableBackground);
            }
            if (textSrcResId > 0) {
                setTextView(textSrcResId);
            }

            if (textViewSize > 0) {
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            typedArray.recycle();
        }
    }

    /**
     * 设置讲图片的Res
     *
     * @param imageViewId
     */
    public void setImageView(@DrawableRes int imageViewId, @DrawableRes int backgroundId) {
        this.imageView.setImageResource(imageViewId);
        this.imageView.setBackgroundResource(backgroundId);
    }

    public void setImg(@DrawableRes int imageViewId) {
        this.imageView.setImageResource(imageViewId);
    }

    public void setTextView(int textViewId) {
        this.textView.setText(textViewId);
    }

}
