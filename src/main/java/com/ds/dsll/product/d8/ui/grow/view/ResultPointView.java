/*
 * Compound view showing five tappable points as a rating from 1 to 5. Tapping point n marks points
 * 1 through n as selected and clears the rest. It also stores n in score and reports it to the
 * Callback. setPoint draws a given score without touching score or calling the callback, so it can
 * show a value that is already known. Selection is carried by View.setSelected on each point.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ds.dsll.R;

public class ResultPointView extends LinearLayout implements View.OnClickListener {
    /**
     * The points in order from one to five. They are filled from the layout in init and must exist
     * there, since each one is given a click listener straight away.
     */
    public ImageView iv1,iv2,iv3,iv4,iv5;
    /**
     * Last rating chosen by a tap; it is 0 until the first tap, and setPoint does not change it.
     */
    public int score = 0 ;
    public Callback callback;

    public ResultPointView(Context context) {
        this(context, null);
    }

    public ResultPointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, which is why findViewById can be called on it.
        inflate(context, R.layout.layout_result_point,this);
        iv1 = findViewById(R.id.point_1);
        iv2 = findViewById(R.id.point_2);
        iv3 = findViewById(R.id.point_3);
        iv4 = findViewById(R.id.point_4);
        iv5 = findViewById(R.id.point_5);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        iv5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // For example, tapping point 3 selects points 1 to 3, clears points 4 and 5, and sets
        // score to 3.
        if (id == R.id.point_1) {
            iv1.setSelected(true);
            iv2.setSelected(false);
            iv3.setSelected(false);
            iv4.setSelected(false);
            iv5.setSelected(false);
            score = 1 ;
        }else if (id == R.id.point_2) {
            iv1.setSelected(true);
            iv2.setSelected(true);
            iv3.setSelected(false);
            iv4.setSelected(false);
            iv5.setSelected(false);
            score = 2 ;
        }else if (id == R.id.point_3){
            iv1.setSelected(true);
            iv2.setSelected(true);
            iv3.setSelected(true);
            iv4.setSelected(false);
            iv5.setSelected(false);
            score = 3 ;

        }else if (id == R.id.point_4){
            iv1.setSelected(true);
            iv2.setSelected(true);
            iv3.setSelected(true);
            iv4.setSelected(true);
            iv5.setSelected(false);
            score = 4 ;
        }else if (id == R.id.point_5) {
            iv1.setSelected(true);
            iv2.setSelected(true);
            iv3.setSelected(true);
            iv4.setSelected(true);
            iv5.setSelected(true);
            score = 5 ;
        }
        // Runs after every tap on a point, even when the same point is tapped again and the score
        // is unchanged.
        if (callback != null)
            callback.onScore(score);
    }
    public interface Callback{
        void onScore(int score);
    }
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Only 0 to 5 are handled: 0 clears all points and n selects the first n, while any other
     * value leaves the current selection as it is. Unlike a tap, the score field keeps its old
     * value and no callback fires.
     */
    public void setPoint(int score){
        switch (score){
            case 0:
                iv1.setSelected(false);
                iv2.setSelected(false);
                iv3.setSelected(false);
                iv4.setSelected(false);
                iv5.setSelected(false);
                break;
            case 1:
                iv1.setSelected(true);
                iv2.setSelected(false);
                iv3.setSelected(false);
                iv4.setSelected(false);
                iv5.setSelected(false);
                break;
            case 2:
                iv1.setSelected(true);
                iv2.setSelected(true);
                iv3.setSelected(false);
                iv4.setSelected(false);
                iv5.setSelected(false);
                break;
            case 3:
                iv1.setSelected(true);
                iv2.setSelected(true);
                iv3.setSelected(true);
                iv4.setSelected(false);
                iv5.setSelected(false);
                break;
            case 4:
                iv1.setSelected(true);
                iv2.setSelected(true);
                iv3.setSelected(true);
                iv4.setSelected(true);
                iv5.setSelected(false);
                break;
            case 5:
                iv1.setSelected(true);
                iv2.setSelected(true);
                iv3.setSelected(true);
                iv4.setSelected(true);
                iv5.setSelected(true);
                break;

        }
    }
}
