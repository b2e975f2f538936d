/*
 * Shows the one-time passwords whose end time has already passed. When the view is created, it
 * reads a JSON array string from the user preferences under "kaadasSp" and turns each element's
 * pwd, time, starttime and endtime into a bean. It keeps only the beans whose end time is earlier
 * than now and lists them in the swipe-menu RecyclerView, hiding the drag-delete list and the add
 * button.
 */
package com.ds.dsll.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.adapter.OneTimePadPastAdapter;
import com.ds.dsll.bean.OneTimePadListBean;
import com.ds.dsll.utis.DateUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.DragDelListView;
import com.ds.dsll.view.pickerview.TimePickerDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTimePadPastFragment extends Fragment {
    public View view;

    public String deviceId;

    public SharePerenceUtils sharePerenceUtils;

    public SwipeMenuRecyclerView lv_yjcy;
    public TextView tv_yjcy_add;
    public DragDelListView mListView;

    public String token = "";

    public OneTimePadPastAdapter oneTimePadAdapter;
    public final List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Holds only expired entries; it is cleared on every view creation, so the shown list always
     * reflects the current preference string.
     */
    public final List<OneTimePadListBean> pwdListPast = new ArrayList<>();
    public final Map<String, String> dateMap = new HashMap<>();

    public TimePickerDialog mDialogAll;
    public String formatTime;
    public String formatTime2;
    public final Map<String, String> dateMap2 = new HashMap<>();
    public String keyValue;

    public String bleNbVector;
    public String bleBindKey;
    public String mcuuid;

    public boolean isCheck;

    public OneTimePadPastFragment() {
    }

    /**
     * Only deviceId is stored from this constructor.
     */
    public OneTimePadPastFragment(int i, String deviceId) {
        this.deviceId = deviceId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_permanent_members, container, false);
        lv_yjcy = view.findViewById(R.id.lv_yjcy);
        tv_yjcy_add = view.findViewById(R.id.tv_yjcy_add);
        mListView = view.findViewById(R.id.listView);

        // The same layout carries both list widgets; this screen uses the swipe-menu list and
        // hides the drag-delete one.
        lv_yjcy.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        lv_yjcy.addItemDecoration(dividerItemDecoration);

        sharePerenceUtils = new SharePerenceUtils(getActivity());
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        String pastPwdSp = (String) sharePerenceUtils.getUserPreferences().get("kaadasSp");     //过去密码

        tv_yjcy_add.setVisibility(View.GONE);
        pwdListPast.clear();

        // A missing or empty preference string leaves the list empty and no adapter set.
        if (pastPwdSp != null && !pastPwdSp.equals("")) {
        JSONArray array = JSON.parseArray(pastPwdSp);
        for (int i = 0; i < array.size(); i++) {
            // Each element must carry all four keys, since a missing one makes get() return null
            // before toString().
            JSONObject object = JSON.parseObject(array.get(i).toString());
            String pwd = object.get("pwd").toString();
            String time = object.get("time").toString();
            String endtime = object.get("endtime").toString();
            String starttime = object.get("starttime").toString();

            OneTimePadListBean oneTimePadListBean = new OneTimePadListBean();
            oneTimePadListBean.setPwd(pwd);
            oneTimePadListBean.setTime(time);
            oneTimePadListBean.setEndtime(endtime);
            oneTimePadListBean.setStarttime(starttime);

            // If the end time can't be parsed, nowTime stays 0 and the entry is dropped, because
            // only a strictly positive difference counts as past.
            long nowTime = 0;
            try {
                long timeStamp = DateUtil.dateToStamp(endtime);
                nowTime = System.currentTimeMillis() - timeStamp;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, an end time one hour ago gives nowTime of about 3,600,000 ms and the
            // entry is added; a future end time gives a negative value and it is skipped.
            if (nowTime > 0) {
                pwdListPast.add(oneTimePadListBean);
                // The adapter is rebuilt and reattached after each kept entry, so the last one set
                // holds the full filtered list.
                oneTimePadAdapter = new OneTimePadPastAdapter(getActivity(), pwdListPast);
                lv_yjcy.setAdapter(oneTimePadAdapter);
            }
        }
     }

        return view;
    }
}
