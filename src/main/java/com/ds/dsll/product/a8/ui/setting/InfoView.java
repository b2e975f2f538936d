/*
 * A compound row view that inflates a key/value layout into itself and exposes its two TextViews,
 * with setKey and setValue as shortcuts for setting their text.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;

public class InfoView extends RelativeLayout {

    public final TextView paramKeyTv;

    public final TextView paramValueTv;

    public void setKey(String info) {
        paramKeyTv.setText(info);
    }

    public void setValue(String value) {
        paramValueTv.setText(value);
    }

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below find them. Both shorter constructors delegate here with null
        // attrs and style 0.
        inflate(context, R.layout.view_device_info, this);

        paramKeyTv = findViewById(R.id.param_key);
        paramValueTv = findViewById(R.id.param_value);

    }
}
