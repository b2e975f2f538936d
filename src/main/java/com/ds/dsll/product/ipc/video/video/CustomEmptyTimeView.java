/*
 * A player overlay view that inflates a layout holding a message text view, starts hidden and
 * consumes taps. It implements the player library's control-view interface: attach keeps the
 * wrapper and getView returns the view itself. Every state, progress, lock and visibility callback
 * is empty, so nothing in this class ever shows the view or changes its text.
 */
package com.ds.dsll.product.ipc.video.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.yc.video.bridge.ControlWrapper;
import com.yc.video.ui.view.InterControlView;

public class CustomEmptyTimeView extends LinearLayout implements InterControlView {

    /**
     * Null until attach is called by the controller.
     */
    public ControlWrapper mControlWrapper;
    public Context mContext;

    public TextView mTvMessage;

    public CustomEmptyTimeView(Context context) {
        super(context);
        init(context);
    }

    public CustomEmptyTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEmptyTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor funnels here; GONE keeps it hidden until shown elsewhere, and setClickable
     * makes the view consume touches instead of passing them to views beneath.
     */
    private void init(Context context) {
        this.mContext = context;
        setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true puts the layout's views directly inside this
        // LinearLayout.
        View root = inflater.inflate(R.layout.my_custom_video_empty_time, this, true);
        initFindViewById(root);// 初始化子控件
        initListener();// 初始化监听
        setClickable(true);
    }


    private void initFindViewById(View root) {
        mTvMessage = root.findViewById(R.id.tv_message);
    }

    private void initListener() {

    }


    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.mControlWrapper = controlWrapper;

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    /**
     * Playback and player state changes are ignored here, so the view keeps whatever visibility it
     * already has.
     */
    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }


}
