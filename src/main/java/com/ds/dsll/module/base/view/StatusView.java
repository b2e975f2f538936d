/*
 * Two-state indicator that shows an image and a text, inflated from view_status. Both states'
 * drawable and string ids are read once from the StatusView attributes. The view starts in the on
 * state, and setStatus switches between the two pairs.
 */
package com.ds.dsll.module.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.ds.dsll.R;

public class StatusView extends RelativeLayout {

    public final ImageView statusIv;
    public final TextView statusTv;

    @DrawableRes public final int onIvId;
    @DrawableRes public final int offIvId;

    @StringRes public final int onTvId;
    @StringRes public final int offTvId;

    public StatusView(Context context) {
        this(context,null);
    }

    /**
     * Both text ids must be set in XML, since setText with resource id 0 throws
     * Resources.NotFoundException; image id 0 just clears the image.
     */
    public void setStatus(boolean isOpen) {
        if (isOpen) {
            statusTv.setText(onTvId);
            statusIv.setImageResource(onIvId);
        } else {
            statusTv.setText(offTvId);
            statusIv.setImageResource(offIvId);
        }
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StatusView(Context context, AttributeSet attrs , int defStyle){
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_status,this);

        statusIv = findViewById(R.id.status_img);
        statusTv = findViewById(R.id.status_tv);

        // attribute indices within R.styleable.StatusView
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusView);
        // Index mapping as read: 3 is the on image, 2 the off image, 1 the on text, 0 the off
        // text; missing values become 0.
        onIvId = typedArray.getResourceId(3,0);
        offIvId = typedArray.getResourceId(2,0);

        onTvId = typedArray.getResourceId(1,0);
        offTvId = typedArray.getResourceId(0,0);

        // Starts in the on state whatever the caller intends, so the on text attribute is required
        // here too.
        statusTv.setText(onTvId);
        statusIv.setImageResource(onIvId);

        typedArray.recycle();
    }

}
