/*
 * A dialog that lets the user pick one of three stream resolutions and reports the choice through
 * ISelect as 0, 1 or 2. The isFull flag, fixed at construction, chooses the layout and the window
 * style, and in onStart it decides where the window sits. Picking an option highlights it, calls
 * back and dismisses the dialog, while the close button only dismisses. setSelect must be called
 * before the user picks, or the choice goes nowhere.
 */
package com.ds.dsll.product.ipc.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;

public class ResolutionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * This is set only through the constructor and is not stored in arguments, so an instance
     * re-created by the system through the no-argument constructor gets false.
     */
    public final boolean isFull;

    public ResolutionDialog(boolean isFull) {
        this.isFull = isFull;
    }

    public ResolutionDialog() {
        this(false);
    }

    public int getLayoutId() {
        if (isFull) {
            return R.layout.resolution_right_dialog;
        } else {
            return R.layout.resolution_bottom_dialog;
        }
    }

    /**
     * These are bound in onViewCreated, and their click listeners are attached only after binding,
     * so onClick never sees them as null.
     */
    public TextView r480pTv;
    public TextView r720pTv;
    public TextView r1080pTv;

    @Override
    public void onClick(View v) {
        // Each option sets its own background to the blue drawable and the other two to the grey
        // one, so exactly one option is highlighted afterwards.
        int id = v.getId();
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.re_480p) {
            r480pTv.setBackgroundResource(R.drawable.new_bc_ff0090ff_20dp);
            r720pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
            r1080pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
            // A null callback is tolerated: the highlight still changes and the dialog still
            // closes, but the choice is not reported.
            if (select != null) {
                select.selectRate(0);
            }
            dismiss();
        } else if (id == R.id.re_7200p) {
            r480pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
            r1080pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
            r720pTv.setBackgroundResource(R.drawable.new_bc_ff0090ff_20dp);
            if (select != null) {
                select.selectRate(1);
            }
            dismiss();
        } else if (id == R.id.re_1080p) {
            r480pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
            r720pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
            r1080pTv.setBackgroundResource(R.drawable.new_bc_ff0090ff_20dp);
            if (select != null) {
                select.selectRate(2);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog itself is created, which is why it is
        // called here in onCreate.
        setStyle(STYLE_NORMAL, getStyle());
        // setSelect is not kept when the system re-creates the dialog, and its callback belongs to
        // the old screen, so a re-created dialog closes itself.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public int getStyle() {
        if (isFull) {
            return R.style.Theme_BottomDialog;
        } else {
            return R.style.Theme_RightDialog;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call comes ahead
        // of inflating and returning the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//消除标题
        getDialog().getWindow().setWindowAnimations(R.style.BottomDialogAni);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size and placement are applied in onStart, once the dialog's window exists. For example,
        // with isFull false the window gets BOTTOM gravity, full width and content height, which
        // gives a sheet across the bottom of the screen.
        Window dialogWindow = this.getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        if (!isFull) {
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams. WRAP_CONTENT;  // 高度

        } else {

            lp.gravity = Gravity.RIGHT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;  // 高度
        }
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        r480pTv = view.findViewById(R.id.re_480p);
        r720pTv = view.findViewById(R.id.re_7200p);
        r1080pTv = view.findViewById(R.id.re_1080p);
        // The 1080p option always starts highlighted, because the dialog is given no current
        // resolution.
        r480pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
        r720pTv.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
        r1080pTv.setBackgroundResource(R.drawable.new_bc_ff0090ff_20dp);

        r480pTv.setOnClickListener(this);
        r720pTv.setOnClickListener(this);
        r1080pTv.setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        // With cancelling disabled, back presses and taps outside the dialog do nothing, so a
        // choice or the close button are the only ways to dismiss it apart from the re-create path
        // in onCreate.
        setCancelable(false);
    }


    /**
     * This reference is not saved across re-creation, which is why onCreate closes a re-created
     * dialog.
     */
    public ISelect select;

    public void setSelect(ISelect select) {
        this.select = select;
    }

    public interface ISelect {
        /**
         * The type is 0 for the re_480p view, 1 for re_7200p and 2 for re_1080p.
         */
        public void selectRate(int type);
    }
}
