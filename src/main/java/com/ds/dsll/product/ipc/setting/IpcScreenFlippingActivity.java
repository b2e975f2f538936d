/*
 * Previews and saves the image flip mode of an IPC device. The three mode buttons set mode on the
 * screen only, and refreshUI redraws a picture from resources and highlights the chosen button.
 * initView requests the current mode, which comes back as event 121 and replaces mode. The save
 * button sends mode through the session, and event 122 shows the toast "修改成功！" (changed
 * successfully). Nothing reaches the device until save is pressed.
 */
package com.ds.dsll.product.ipc.setting;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcSession;

public class IpcScreenFlippingActivity extends BaseActivity {
    public String p2pId;
    public IpcSession session;
    public final DisposeArray disposeArray = new DisposeArray(1);
    public ImageView iv_screen;
    public TextView tv_mode_normal;
    public TextView tv_mode_horizontal;
    public TextView tv_mode_vertical;
    /**
     * Loaded once in initView from a mipmap; each preview is built from this unflipped original,
     * so flips never stack.
     */
    public Bitmap bitmap;
    /**
     * Holds 0 for normal, 1 for horizontal mirror and 2 for vertical mirror; the preview starts
     * unflipped until the device reply or a button press changes it.
     */
    public int mode = 0;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.tv_mode_normal) {
            mode = 0;
            refreshUI();
        } else if (id == R.id.tv_mode_horizontal) {
            mode = 1;
            refreshUI();
        } else if (id == R.id.tv_mode_vertical) {
            mode = 2;
            refreshUI();
        } else if (id == R.id.tv_save) {
            // Without a session the current choice is only previewed, never sent.
            if (session == null) return;
            session.setSetMirror(mode);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_screen_flipping;
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose();
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        session = IpcManager.INSTANCE.getSession(p2pId);
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 121:
                        // The payload is cast straight to int, and a value outside 0 to 2 leaves
                        // the preview and the buttons as they were.
                        mode = (int) eventInfo.arg2;
                        refreshUI();
                        break;
                    case 122:
                        ToastUtil.show(getApplicationContext(),"修改成功！");
                        break;
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView center_text_view = findViewById(R.id.center_text_view);
        center_text_view.setText("画面翻转");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        iv_screen = findViewById(R.id.iv_screen);
        tv_mode_normal = findViewById(R.id.tv_mode_normal);
        tv_mode_normal.setOnClickListener(this);
        tv_mode_horizontal = findViewById(R.id.tv_mode_horizontal);
        tv_mode_horizontal.setOnClickListener(this);
        tv_mode_vertical = findViewById(R.id.tv_mode_vertical);
        tv_mode_vertical.setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        // The cast requires that this mipmap decodes as a BitmapDrawable.
        bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ico_product_doorsensor_normal)).getBitmap();
        iv_screen.setImageBitmap(bitmap);

        if (session != null) {
            session.getGetMirror();
        }
    }

    /**
     * Exactly one of the three buttons gets white text on the highlighted background, and the
     * other two get the unselected colors. The preview is rebuilt from bitmap each time.
     */
    private void refreshUI() {
        if (mode == 0) {
            iv_screen.setImageBitmap(bitmap);
            tv_mode_normal.setTextColor(getColor(R.color.white));
            tv_mode_normal.setBackgroundResource(R.drawable.new_bc_ff0090ff_25dp);
            tv_mode_horizontal.setTextColor(getColor(R.color.HomeFirstColor));
            tv_mode_horizontal.setBackgroundResource(R.drawable.new_bc_ffe9e9eb_25dp);
            tv_mode_vertical.setTextColor(getColor(R.color.HomeFirstColor));
            tv_mode_vertical.setBackgroundResource(R.drawable.new_bc_ffe9e9eb_25dp);
        } else if (mode == 1) {
            iv_screen.setImageBitmap(toHorizontalMirror(bitmap));
            tv_mode_normal.setTextColor(getColor(R.color.HomeFirstColor));
            tv_mode_normal.setBackgroundResource(R.drawable.new_bc_ffe9e9eb_25dp);
            tv_mode_horizontal.setTextColor(getColor(R.color.white));
            tv_mode_horizontal.setBackgroundResource(R.drawable.new_bc_ff0090ff_25dp);
            tv_mode_vertical.setTextColor(getColor(R.color.HomeFirstColor));
            tv_mode_vertical.setBackgroundResource(R.drawable.new_bc_ffe9e9eb_25dp);
        } else if (mode == 2) {
            iv_screen.setImageBitmap(toVerticalMirror(bitmap));
            tv_mode_normal.setTextColor(getColor(R.color.HomeFirstColor));
            tv_mode_normal.setBackgroundResource(R.drawable.new_bc_ffe9e9eb_25dp);
            tv_mode_horizontal.setTextColor(getColor(R.color.HomeFirstColor));
            tv_mode_horizontal.setBackgroundResource(R.drawable.new_bc_ffe9e9eb_25dp);
            tv_mode_vertical.setTextColor(getColor(R.color.white));
            tv_mode_vertical.setBackgroundResource(R.drawable.new_bc_ff0090ff_25dp);
        }
    }


    /**
     * Scaling x by -1 maps a 100x50 picture onto x from -100 to 0, and createBitmap moves the
     * transformed bounds back to the origin. The result is again 100x50, mirrored left to right.
     * Filtering is on, and each call allocates a new bitmap.
     */
    private Bitmap toHorizontalMirror(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix m = new Matrix();
        m.postScale(-1, 1);   //镜像水平翻转
        return Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
    }


    /**
     * Works like toHorizontalMirror but scales y by -1, so a 100x50 picture comes back 100x50,
     * flipped top to bottom.
     */
    private Bitmap toVerticalMirror(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix m = new Matrix();
        m.postScale(1, -1);   //镜像垂直翻转
        return Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
    }
}
