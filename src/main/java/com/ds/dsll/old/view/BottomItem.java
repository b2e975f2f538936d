/*
 * Defines a bottom-bar item view that inflates its own icon, title and dot children and reads its
 * two icon resources and its title from XML attributes once, at construction. Callers then switch
 * between the checked and unchecked looks with setChecked and show or hide the dot with setDot.
 * The one- and two-argument constructors chain into the three-argument one, which is the only
 * place the final fields are assigned.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ds.dsll.R;

/**
 * <pre>
 *     desc   : 底部 item（图标、标题、红点）
 * </pre>
 */
public class BottomItem extends RelativeLayout {

    public final ImageView imageView;
    public final TextView  textView;
    /**
     * Both drawable ids are read once from XML and stay 0 when the attribute is absent.
     */
    public final int       uncheckRes;
    public final int       checkRes;
    public final View      dotRed;


    public BottomItem(Context context) {
        this(context, null);
    }

    public void setChecked(boolean isChecked) {
        if (isChecked) {
            imageView.setImageResource(checkRes);
            // The checked and unchecked states differ in both icon and title colour; both colour
            // strings are fully opaque ARGB values.
            textView.setTextColor(Color.parseColor("#ff00bfe7"));
        } else {
            imageView.setImageResource(uncheckRes);
            textView.setTextColor(Color.parseColor("#ff666666"));
        }
    }

    public void setDot(boolean is) {
        if (is) {
            dotRed.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space in the layout, so toggling it never
            // shifts the icon or title.
            dotRed.setVisibility(INVISIBLE);
        }
    }

    public BottomItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomItem(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_bottom_item, this);

        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.title);
        dotRed = findViewById(R.id.red_dot);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BottomItem);

        // styleable indices: 0 = checked icon, 1 = unchecked icon, 2 = title
        uncheckRes = typedArray.getResourceId(1, 0);
        checkRes = typedArray.getResourceId(0, 0);
        String title = typedArray.getString(2);

        // Resource id 0 means the attribute was not set. The unchecked icon goes to the foreground
        // image here, the same image that setChecked replaces.
        if (uncheckRes != 0) {
            imageView.setImageResource(uncheckRes);
        }
        textView.setText(title);


        // Recycling must come after every read from the TypedArray, since the array cannot be used
        // once recycled.
        typedArray.recycle();
    }
}
