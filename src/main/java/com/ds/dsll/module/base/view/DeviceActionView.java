/*
 * Linear-layout twin of ActionView: it inflates view_device_action and reads the same ActionView
 * styleable attributes, so XML written for one works for the other. The three-argument constructor
 * does the work; the other two pass null attributes and style 0. setImageView and setText change
 * the icon and title afterwards.
 */
package com.ds.dsll.module.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;

public class DeviceActionView extends LinearLayout {

    public final ImageView imageView;
    public final TextView textView;
    public final TextView tipTextView;

    public final int defaultView;
    public final int pressedView;

    public DeviceActionView(Context context) {
        this(context,null);
    }

    public void setImageView(int res) {
        imageView.setImageResource(res);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public DeviceActionView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DeviceActionView(Context context, AttributeSet attrs , int defStyle){
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_device_action,this);

        imageView = findViewById(R.id.action_img);
        textView = findViewById(R.id.action_title);
        tipTextView = findViewById(R.id.tips);

        // attribute indices within R.styleable.ActionView
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionView);
        // Indices as read here: 0 is the title, 1 the default icon, 2 the pressed icon, 3 the tip,
        // and 4 the title color; absent resources read as 0.
        defaultView = typedArray.getResourceId(1,0);
        pressedView = typedArray.getResourceId(2,0);
        String title = typedArray.getString(0);

        if (defaultView != 0) {
            imageView.setImageResource(defaultView);
        }

        // The pressed icon is used only when no default icon is given; with neither, the image
        // view stays as the layout left it.
        if (defaultView == 0 && pressedView != 0) {
            imageView.setImageResource(pressedView);
        }

        String tip = typedArray.getString(3);
        if (!TextUtils.isEmpty(tip)) {
            tipTextView.setVisibility(VISIBLE);
            tipTextView.setText(tip);
        } else {
            // INVISIBLE keeps the tip's space reserved, unlike GONE.
            tipTextView.setVisibility(INVISIBLE);
        }

        // The fallback color is an ARGB hex string; the leading e6 is the alpha byte.
        textView.setTextColor(typedArray.getColor(4, Color.parseColor("#e6232b3b")));
        textView.setText(title);

        // Recycling must come after the last read, because the array goes back to a shared pool.
        typedArray.recycle();
    }

}
