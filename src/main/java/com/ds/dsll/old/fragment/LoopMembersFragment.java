/*
 * Inflates the loop-members screen and keeps its list view and add button in public fields. The
 * add button gets a click listener whose body is empty, and no adapter is attached to the list
 * here. The screen therefore shows only what the layout itself provides.
 */
package com.ds.dsll.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 循环成员
 */
public class LoopMembersFragment extends Fragment {
    public View          view;
    public ListView      lv_xhcy;
    public TextView      tv_xhcy_add;


    public final String token      = "";
    /**
     * Final and created empty; nothing here adds entries to it or hands it to lv_xhcy.
     */
    public final List<Map<String, Object>> mapList  = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_loop_members, container, false);

        lv_xhcy = (ListView) view.findViewById(R.id.lv_xhcy);
        tv_xhcy_add = (TextView) view.findViewById(R.id.tv_xhcy_add);

        tv_xhcy_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

}
