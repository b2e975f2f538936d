/*
 * A row view that inflates user_item_view into itself and exposes an icon, a name and a count. The
 * icon and name can be preset from the first two UserItemView XML attributes, and the count is set
 * at runtime through setCount.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;

public class UserItemView extends RelativeLayout{

    public final TextView nameTv,countTv;
    public final ImageView imageView;

    public UserItemView(Context context) {
        this(context,null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.user_item_view,this);
        nameTv=findViewById(R.id.pwd_name);
        countTv=findViewById(R.id.pwd_count);
        imageView=findViewById(R.id.pwd_image);
        TypedArray a =getContext().obtainStyledAttributes(attrs, R.styleable.UserItemView);
        try {
            int id1=a.getResourceId(0,0);
            int id2=a.getResourceId(1,0);
            // A resource id of 0 means the attribute is absent, so the default layout content is
            // kept.
            if (id1>0){
                setImageView(id1);
            }
            if (id2>0){
                setPwdName(id2);
            }
        }finally {
            // The finally block recycles the TypedArray even if applying an id throws.
            a.recycle();
        }
    }

    private void setImageView(int id){
        imageView.setImageResource(id);
    }

    private void setPwdName(int id){
        nameTv.setText(id);
    }

    public void setCount(String count){
        countTv.setText(count);
    }
}
