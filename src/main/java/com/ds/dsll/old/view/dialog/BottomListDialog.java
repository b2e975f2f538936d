/*
 * Shows a full-width sheet anchored to the bottom of the screen, with a title, a list of labels
 * and a cancel action, and reports the tapped row's label together with its paired value. The host
 * must call setTitle and setList before the sheet's view is created. onViewCreated closes the
 * sheet when no callback is set and otherwise binds the list. entityList and valueList are read by
 * the same index, so valueList needs at least as many entries as entityList.
 */
package com.ds.dsll.old.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;

/**
 * A fragment representing a list of Items.
 */
public class BottomListDialog extends DialogFragment {


    public String[] entityList;
    public String[] valueList;

    /**
     * A string resource id for the title; it must name a real string when the view is bound,
     * because setText looks the id up.
     */
    public int titleResId;
    public OnSelectCallBack callBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.Theme_BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_bottom_list_dialog, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Unlike the fixed-height album sheet, the height follows the content, so a longer list
        // makes a taller sheet.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setTitle and setList are not kept when the system re-creates the sheet, and their
        // callback belongs to the old screen, so a re-created sheet closes itself.
        if (callBack == null) {
            dismiss();
            return;
        }
        initView();

        // Outside taps and back presses are ignored; only the cancel action or a row tap closes
        // the sheet.
        setCancelable(false);
    }


    public ListView listView;

    public View rootView;
    public TextView titleView;
    public TextView cancelView;

    private void initView() {
        rootView = getView();
        titleView = rootView.findViewById(R.id.title);
        cancelView = rootView.findViewById(R.id.cancel_action);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = rootView.findViewById(R.id.bottom_list);
        titleView.setText(titleResId);

        // The adapter shows entityList as given, using the item layout, which ArrayAdapter
        // requires to be a single TextView when no text view id is passed.
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.bottom_list_item, entityList);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Example: with entityList {"A","B"} and valueList {"1","2"}, tapping the second row
            // calls select("B","2") and then dismisses the sheet.
            callBack.select(entityList[i], valueList[i]);
            dismiss();
        });
    }

    public void setList(String[] entityList, String[] valueList, OnSelectCallBack callBack) {
        this.entityList = entityList;
        this.valueList = valueList;
        this.callBack = callBack;
    }

    public void setTitle(@StringRes int titleResId) {
        this.titleResId = titleResId;
    }


    public interface OnSelectCallBack {
        void select(String label, String value);
    }
}
