/*
 * Shows the activity_canvas layout and adds a DrawView into its rl_top LinearLayout; drawArc is a
 * private helper that can paint a filled quarter-circle wedge onto a Canvas.
 */
package com.ds.dsll.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.view.DrawView;

public class CanvasActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canvas);

        LinearLayout rl_top = (LinearLayout) findViewById(R.id.rl_top);
        View view = new DrawView(this);
        view.setMinimumHeight(rl_top.getHeight());
        view.setMinimumWidth(rl_top.getWidth());
        view.invalidate();
        rl_top.addView(view);
    }

    /**
     * The band height is height / 6, computed in integer math before widening to float. For a
     * 600-pixel-high canvas, hehe is 100 and the oval spans x 20 to width-20 and y 0 to 100. The
     * canvas is then shifted down 120, and the wedge sweeps 90 degrees clockwise from the 3
     * o'clock point, closed through the oval's centre.
     */
    private void drawArc(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float hehe = height / 6;
        int width1 = 20;
        float height2 = hehe;
        RectF r = new RectF(width1, 0, width - width1, height2);

        Paint paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.my_top_back));
        paint.setStyle(Paint.Style.FILL);

        canvas.translate(0, hehe + hehe / 5);
        canvas.drawArc(r, 0, 90, true, paint);
    }
}
