/*
 * Bottom-anchored dialog that shows a fixed set of fifteen scene icons in a five-column grid and
 * reports the chosen one to a caller-supplied callback. onCreate applies the bottom-dialog theme,
 * and onCreateView inflates the layout without a title bar. onStart pins the window to the screen
 * bottom at full width. onViewCreated wires the close and confirm buttons and fills the adapter.
 * On confirm, the selection is read back from the adapter, handed to the itemClickBack listener,
 * and the dialog is closed.
 */
package com.ds.dsll.old.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SceneBottomBean;
import com.ds.dsll.module.base.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description Scene Dialog
 */

public class SceneBottomDialog extends DialogFragment {

    public RecyclerView rvSceneBottom;
    /**
     * Final and held for the fragment's whole lifetime, so it outlives any recreated view;
     * onViewCreated clears it before refilling it.
     */
    public final List<SceneBottomBean> list = new ArrayList<>();
    public ImageView ivClose;
    public TextView tvAffirm;
    /**
     * Created in onViewCreated; the confirm handler reads the current selection from it rather
     * than from this dialog.
     */
    public SceneBottomAdapter sceneBottomAdapter;
    /**
     * Receives the confirmed selection and is set through setItemClickBack; the confirm handler
     * calls it directly, so it must be assigned before the confirm button is tapped.
     */
    public itemClickBack itemClickBack;

    /**
     * Appends fifteen entries in order, each pairing a mipmap drawable id with a name equal to
     * that resource's name, so list positions 0 to 14 map to ico_changjing_1 through
     * ico_changjing_15. It only appends and never clears, so callers must clear the list first to
     * avoid duplicates.
     */
    private void setData() {

        SceneBottomBean sceneBottomBean = new SceneBottomBean();
        sceneBottomBean.img = R.mipmap.ico_changjing_1;
        sceneBottomBean.name = "ico_changjing_1";
        SceneBottomBean sceneBottomBean1 = new SceneBottomBean();
        sceneBottomBean1.img = R.mipmap.ico_changjing_2;
        sceneBottomBean1.name = "ico_changjing_2";
        SceneBottomBean sceneBottomBean2 = new SceneBottomBean();
        sceneBottomBean2.img = R.mipmap.ico_changjing_3;
        sceneBottomBean2.name = "ico_changjing_3";
        SceneBottomBean sceneBottomBean3 = new SceneBottomBean();
        sceneBottomBean3.img = R.mipmap.ico_changjing_4;
        sceneBottomBean3.name = "ico_changjing_4";
        SceneBottomBean sceneBottomBean4 = new SceneBottomBean();
        sceneBottomBean4.img = R.mipmap.ico_changjing_5;
        sceneBottomBean4.name = "ico_changjing_5";
        SceneBottomBean sceneBottomBean5 = new SceneBottomBean();
        sceneBottomBean5.img = R.mipmap.ico_changjing_6;
        sceneBottomBean5.name = "ico_changjing_6";
        SceneBottomBean sceneBottomBean6 = new SceneBottomBean();
        sceneBottomBean6.img = R.mipmap.ico_changjing_7;
        sceneBottomBean6.name = "ico_changjing_7";
        SceneBottomBean sceneBottomBean7 = new SceneBottomBean();
        sceneBottomBean7.img = R.mipmap.ico_changjing_8;
        sceneBottomBean7.name = "ico_changjing_8";
        SceneBottomBean sceneBottomBean8 = new SceneBottomBean();
        sceneBottomBean8.img = R.mipmap.ico_changjing_9;
        sceneBottomBean8.name = "ico_changjing_9";
        SceneBottomBean sceneBottomBean9 = new SceneBottomBean();
        sceneBottomBean9.img = R.mipmap.ico_changjing_10;
        sceneBottomBean9.name = "ico_changjing_10";
        SceneBottomBean sceneBottomBean10 = new SceneBottomBean();
        sceneBottomBean10.img = R.mipmap.ico_changjing_11;
        sceneBottomBean10.name = "ico_changjing_11";
        SceneBottomBean sceneBottomBean11 = new SceneBottomBean();
        sceneBottomBean11.img = R.mipmap.ico_changjing_12;
        sceneBottomBean11.name = "ico_changjing_12";
        SceneBottomBean sceneBottomBean12 = new SceneBottomBean();
        sceneBottomBean12.img = R.mipmap.ico_changjing_13;
        sceneBottomBean12.name = "ico_changjing_13";
        SceneBottomBean sceneBottomBean13 = new SceneBottomBean();
        sceneBottomBean13.img = R.mipmap.ico_changjing_14;
        sceneBottomBean13.name = "ico_changjing_14";
        SceneBottomBean sceneBottomBean14 = new SceneBottomBean();
        sceneBottomBean14.img = R.mipmap.ico_changjing_15;
        sceneBottomBean14.name = "ico_changjing_15";


        // Insertion order sets the grid order: with five columns, the first five beans fill the
        // first row.
        list.add(sceneBottomBean);
        list.add(sceneBottomBean1);
        list.add(sceneBottomBean2);
        list.add(sceneBottomBean3);
        list.add(sceneBottomBean4);
        list.add(sceneBottomBean5);
        list.add(sceneBottomBean6);
        list.add(sceneBottomBean7);
        list.add(sceneBottomBean8);
        list.add(sceneBottomBean9);
        list.add(sceneBottomBean10);
        list.add(sceneBottomBean11);
        list.add(sceneBottomBean12);
        list.add(sceneBottomBean13);
        list.add(sceneBottomBean14);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, because DialogFragment applies
        // it when it creates the dialog after onCreate.
        this.setStyle(STYLE_NORMAL, R.style.Theme_BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The dialog already exists when onCreateView runs, so its title bar can be removed here
        // before the content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.
                fragment_scene_bottom_list_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are changed after super.onStart, by which point the dialog and its
        // window are present.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The fixed 387 dp height goes through DisplayUtil.dip2px with the current context, while
        // MATCH_PARENT width lets the sheet span the screen.
        layoutParams.height = DisplayUtil.dip2px(getContext(), 387);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvSceneBottom = getView().findViewById(R.id.rv_scene_bottom);

        ivClose = getView().findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through the icon reports nothing to the listener.
                dismiss();
            }
        });

        tvAffirm = getView().findViewById(R.id.tv_affirm);
        tvAffirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection lives in the adapter, so its getPath and getName alone decide what
                // the caller receives.
                itemClickBack.back(sceneBottomAdapter.getPath(), sceneBottomAdapter.getName());

                dismiss();
            }
        });

        //add data to list
        list.clear();
        // Clearing first matters when the view is recreated: the list field persists, so calling
        // setData again without the clear would leave thirty entries.
        setData();


        // GridLayoutManager is a LinearLayoutManager subclass; with a span count of 5, the fifteen
        // items lay out as three rows of five.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 5);
        // With vertical orientation the five spans are columns, and each further item wraps onto a
        // new row.
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSceneBottom.setLayoutManager(linearLayoutManager);
        sceneBottomAdapter = new SceneBottomAdapter();
        rvSceneBottom.setAdapter(sceneBottomAdapter);
        // The adapter is attached to the RecyclerView first and handed the filled list afterwards.
        sceneBottomAdapter.setData(list);
    }

    /**
     * Call this right after creating the dialog so the confirm button has a target.
     */
    public void setItemClickBack(SceneBottomDialog.itemClickBack itemClickBack) {
        this.itemClickBack = itemClickBack;
    }

    /**
     * Callback for the confirmed choice; path and name are the two values read from the adapter.
     */
    public interface itemClickBack {
        void back(int path, String name);
    }
}
