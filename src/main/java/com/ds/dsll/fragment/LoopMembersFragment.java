/*
 * Inflates the loop-members layout, finds its list view and its add text, and attaches a click
 * listener to the add text.
 */
package com.ds.dsll.fragment;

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
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoopMembersFragment extends Fragment {

    public View view;
    public ListView lv_xhcy;
    public TextView tv_xhcy_add;
    /**
     * Both fields are final: token stays the empty string, and mapList always refers to the same
     * list instance.
     */
    public final String token="";
    public final List<Map<String,Object>> mapList=new ArrayList<>();
    public SharePerenceUtils sharePerenceUtils;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated each time the view is created, and the listener is attached again
        // to the new view.
        view = inflater.inflate(R.layout.fragment_loop_members,container,false);
        lv_xhcy=(ListView) view.findViewById(R.id.lv_xhcy);
        tv_xhcy_add=(TextView) view.findViewById(R.id.tv_xhcy_add);
        tv_xhcy_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击添加循环成员

            }
        });
        return view;

    }
}
