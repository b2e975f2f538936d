/*
 * Defines a button view made of an image and a text label, whose look comes either from XML
 * attributes at construction or from one of the Action values. init inflates the child layout,
 * looks up both children, and applies the image and text only when their resource ids are
 * positive. setAction then records the action and swaps in a matching label and icon, and
 * getAction returns it so a click handler can tell what the button currently means.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ds.dsll.R;

/**
 * <pre>
 *     desc   : 通话 / 录音 按钮（图片 + 文字）
 * </pre>
 */
public class CallButtonView extends LinearLayout {

    /**
     * Several actions share an icon: Cancel reuses the hang-up image, StartRecord and ResumeRecord
     * share the record image, and TryListen and PlayRecord share the listen image, so only the
     * label tells them apart.
     */
    public enum Action{
        Hangup, Answered, VoiceCall, Cancel,
        StartRecord,StopRecord,TryListen, Save,ResumeRecord,PlayRecord,DeleteRecord
    }

    public ImageView imageView;

    public TextView textView;

    public Action action ;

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

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_call_button, this);


        imageView = findViewById(R.id.btn_iv);
        textView = findViewById(R.id.btn_tv);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CallButtonView);
        try {
            // styleable indices: 0 = background, 1 = text, 3 = image
            int img_res = typedArray.getResourceId(3, 0);
            int txt_res_id = typedArray.getResourceId(1, 0);
            int img_bg_res = typedArray.getResourceId(0, 0);

            // The background id is applied only together with an image. When no background
            // attribute is set it stays 0, and setBackgroundResource(0) clears any existing
            // background.
            if (img_res > 0) {
                setImageView(img_res, img_bg_res);
            }

            if (txt_res_id > 0) {
                setTextView(txt_res_id);
            }
        } finally {
            // The finally block recycles the array even if a lookup throws.
            typedArray.recycle();
        }
    }

    private void setImg(@DrawableRes int img_res){
        imageView.setImageResource(img_res);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        // The action is stored before the views change. A null action is stored as it is and
        // leaves the image and text untouched, because no branch matches it.
        this.action = action;
        if (action == Action.Answered){
            setTextView(R.string.on_call);
            setImg(R.mipmap.ico_on_call);
        }else if (action == Action.Hangup){
            setTextView(R.string.hang_up);
            setImg(R.mipmap.ico_hang_up);
        }else if (action == Action.VoiceCall){
            setTextView(R.string.voice_call);
            setImg(R.mipmap.ico_voice);
        }else if (action == Action.Cancel){
            setTextView(R.string.comm_cancel);
            setImg(R.mipmap.ico_hang_up);
        }else if (action == Action.StartRecord){
            setTextView(R.string.start_record);
            setImg(R.mipmap.ico_voice_record);
        }else if (action == Action.StopRecord){
            setImg(R.mipmap.ico_stop_record);
            setTextView(R.string.stop_record);
        }else if (action == Action.TryListen){
            setImg(R.mipmap.ico_listen);
            setTextView(R.string.try_listen);
        }else if (action == Action.Save){
            setImg(R.mipmap.ico_save);
            setTextView(R.string.comm_save);
        }else if (action == Action.ResumeRecord){
            setTextView(R.string.resume_record);
            setImg(R.mipmap.ico_voice_record);
        }else if (action == Action.PlayRecord){
            setImg(R.mipmap.ico_listen);
            setTextView(R.string.play_record);
        }else if (action == Action.DeleteRecord){
            setImg(R.mipmap.ico_del_record);
            setTextView(R.string.comm_delete);
        }
    }

    public void setImageView(@DrawableRes int img_res, @DrawableRes int bgRes){
        imageView.setImageResource(img_res);
        imageView.setBackgroundResource(bgRes);
    }

    public void setTextView(int txt_res){
        textView.setText(txt_res);
    }
}
