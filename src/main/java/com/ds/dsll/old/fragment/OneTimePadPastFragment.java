/*
 * Lists the one-time passwords whose end time has already passed. When the view is created, it
 * reads a JSON array stored under the "kaadasSp" user preference. Each element's pwd, time,
 * starttime and endtime become a OneTimePadListBean, and only beans whose end time is earlier than
 * the current clock are kept. The kept beans go into pwdListPast, which backs the
 * OneTimePadPastAdapter in the swipe-menu RecyclerView. The drag-delete list and the add button
 * from the shared layout stay hidden.
 */
package com.ds.dsll.old.fragment;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.OneTimePadPastAdapter;
import com.ds.dsll.old.bean.OneTimePadListBean;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.DragDelListView;
import com.ds.dsll.old.view.pickerview.TimePickerDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTimePadPastFragment extends Fragment {
    public View view;
    public SharePerenceUtils sharePerenceUtils;
    public String token="";
    public TimePickerDialog mDialogAll;
    public  String formatTime;
    public String formatTime2;
    public OneTimePadPastAdapter oneTimePadAdapter;
    public TextView tv_yjcy_add;
    public String deviceId;
    public String mcuuid;
    public SwipeMenuRecyclerView lv_yjcy;
    public final List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
    /**
     * Backing list handed to every adapter built in onCreateView, so all adapters see the same
     * entries.
     */
    public final List<OneTimePadListBean> pwdListPast=new ArrayList<>();
    public String keyValue;
    public String bleBindKey;
    public String bleNbVector;

    public final Map<String,String> dateMap=new HashMap<String,String>();

    public DragDelListView mListView;
    public boolean  isCheck;
    public final Map<String,String> dateMap2=new HashMap<String,String>();

    /**
     * Only deviceId is stored by this constructor.
     */
    public OneTimePadPastFragment(int ii,String deviceId) {
        this.deviceId = deviceId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_permanent_members, container, false);
        lv_yjcy = view.findViewById(R.id.lv_yjcy);
        tv_yjcy_add = view.findViewById(R.id.tv_yjcy_add);
        // The layout holds two lists; this fragment shows the RecyclerView and hides the
        // DragDelListView.
        mListView = (DragDelListView) view.findViewById(R.id.listView);
        lv_yjcy.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        lv_yjcy.addItemDecoration(dividerItemDecoration);
        sharePerenceUtils=new SharePerenceUtils(getActivity());
        token= UserData.INSTANCE.getToken();
        String dw = sharePerenceUtils.getUserPreferences().get("kaadasSp");
        tv_yjcy_add.setVisibility(View.GONE);
        // Cleared before parsing so that recreating the view, for example after returning from the
        // back stack, does not add the same entries twice.
        pwdListPast.clear();
        // A null or empty preference leaves the list empty and attaches no adapter at all.
        if (dw!=null&&!dw.equals("")){
            JSONArray jsonArray = JSON.parseArray(dw);
            for (int i=0;i<jsonArray.size();i++){
                // Each element is turned back into text and parsed again as an object; all four
                // keys are then read with toString, so every element needs pwd, time, endtime and
                // starttime.
                JSONObject ja = JSON.parseObject(jsonArray.get(i).toString());
                String pwd = ja.get("pwd").toString();
                String time = ja.get("time").toString();
                String endtime = ja.get("endtime").toString();
                String starttime = ja.get("starttime").toString();
                OneTimePadListBean oneTimePadListBean = new OneTimePadListBean();
                oneTimePadListBean.setPwd(pwd);
                oneTimePadListBean.setTime(time);
                oneTimePadListBean.setEndtime(endtime);
                oneTimePadListBean.setStarttime(starttime);
                // time elapsed since the end time; positive means the password has expired
                long stamp=0;
                // If endtime cannot be parsed, the exception is printed and stamp stays 0, so the
                // entry counts as not expired and is skipped.
                try {
                    stamp = DateUtil.dateToStamp(endtime);
                    long l = System.currentTimeMillis();
                    stamp=l-stamp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: an end time one hour in the past gives a stamp of 3,600,000 ms and the
                // entry is added, while an end time still ahead gives a negative value and it is
                // dropped. A new adapter over the same list is set for each kept entry, so the
                // last one set shows every kept entry.
                if (stamp>0){
                    pwdListPast.add(oneTimePadListBean);
                    oneTimePadAdapter = new OneTimePadPastAdapter(getActivity(), pwdListPast);
                    lv_yjcy.setAdapter(oneTimePadAdapter);
                }
            }
        }

        return view;
     }

    public OneTimePadPastFragment() {
    }
}
