/*
 * Shows a device's personal contacts as a list grouped by the first letter of each name, with a
 * letter side bar for jumping. initData subscribes an event observer and reads the device
 * identifiers; initView builds the list and requests the contacts from ContactViewModel by sn.
 * Event 500 rebuilds the list from the view model's data as tagged, sorted copies, and event 503
 * requests the contacts again. Tapping a row opens the detail screen and the add button opens
 * RevampActivity in add mode, both with request code 100, and an OK result triggers another
 * request.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.old.activity.base.OldBaseActivity;
import com.ds.dsll.old.utis.CharacterUtil;
import com.ds.dsll.product.t8.adapter.AddressListAdapter;
import com.ds.dsll.product.t8.bean.Contact;
import com.ds.dsll.product.t8.constant.PinyinComparator;
import com.ds.dsll.product.t8.model.ContactViewModel;
import com.ds.dsll.product.t8.view.SideBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class T8AddressListActivityOld extends OldBaseActivity implements View.OnClickListener {
    public ImageView bar_back,iv_add;
    public TextView bar_title,tvPicNull;
    public Gson mGson;
    public String token;
    public String  userId, deviceId;
    public RecyclerView rvAddressList;
    public AddressListAdapter addressListAdapter;
    public final ArrayList<Contact> list = new ArrayList<>();
    public final DisposeArray disposeArray = new DisposeArray(2);
    public SideBar sidrbar;
    public PinyinComparator pinyinComparator;
    public CharacterUtil characterParser;
    public String p2pId, sn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t8_address_list);
        initData();
        initView();
    }


    /**
     * Returns copies of the contacts, each made by a JSON round trip so that setting indexName
     * leaves the view model's objects untouched. The index is the uppercase first letter of the
     * name's pinyin when that is A to Z, otherwise "#", and a contact of type 2 gets "★" instead;
     * for example pinyin "li" gives "L" and "9x" gives "#".
     */
    private ArrayList<Contact> filledData(ArrayList<Contact> dateList) {

        ArrayList<Contact> mList = new ArrayList<>();

        for (int i = 0; i < dateList.size(); i++) {
            Contact model = JSON.parseObject(JSON.toJSONString(dateList.get(i)), Contact.class);
            //汉字转换成拼音
            String pinyin = CharacterUtil.getSelling(dateList.get(i).name);
            // An empty pinyin is grouped under "#".
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                model.indexName = sortString.toUpperCase();
            } else {
                model.indexName = "#";
            }
            if (dateList.get(i).type == 2) {
                model.indexName = "★";
            }
            mList.add(model);
        }

        return mList;

    }

    private void initData() {
        pinyinComparator = new PinyinComparator();
        characterParser = new CharacterUtil();
        // The observer is kept in slot 0 of disposeArray so that onDestroy can dispose it and stop
        // events reaching this screen after it is gone.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo data) {
                switch (data.what) {
                    case 500:
                        list.clear();
                        list.addAll(filledData(ContactViewModel.getInstance().getList()));
                        Collections.sort(list, pinyinComparator);
                        // The empty hint is shown only when the rebuilt list has no contacts.
                        if (list.size() <= 0) {
                            tvPicNull.setVisibility(View.VISIBLE);
                        } else {
                            tvPicNull.setVisibility(View.GONE);
                        }
                        addressListAdapter.setData(list);
                        break;
                    case 503:
                        // Event 503, which RevampActivity posts after an add or edit, only starts
                        // a new fetch; the list on screen changes when a 500 event is handled.
                        ContactViewModel.getInstance().getContact(sn);
                        break;
                }
            }
        });
        mGson = new Gson();
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        deviceId = getIntent().getStringExtra("deviceId");
        p2pId = getIntent().getStringExtra("p2pId");
        sn = getIntent().getStringExtra("sn");
    }

    private void initView() {
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText("个人通讯录");
        bar_back.setOnClickListener(this);
        rvAddressList = findViewById(R.id.rv_address_list);
        iv_add = findViewById(R.id.iv_add_address);
        sidrbar = findViewById(R.id.sidrbar);
        tvPicNull = findViewById(R.id.tv_pic_null);
        bar_title.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAddressList.setLayoutManager(linearLayoutManager);

        addressListAdapter = new AddressListAdapter(this);
        rvAddressList.setAdapter(addressListAdapter);
        addressListAdapter.setOnClickBack(new AddressListAdapter.onClickBack() {
            @Override
            public void clickBack(int position) {
                // The position indexes list, the same sorted copies given to the adapter, so the
                // tapped row maps to its Contact.
                startActivityForResult(new Intent(T8AddressListActivityOld.this, PersonalContactDetailActivity.class)
                        .putExtra("data", (Parcelable) list.get(position))
                        .putExtra("device_id", deviceId)
                        .putExtra("p2p_id", p2pId)
                        .putExtra("sn", sn),100);
            }
        });
        //获取通讯录
        ContactViewModel.getInstance().getContact(sn);
        //设置右侧SideBar触摸监听
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = addressListAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 leaves the list where it is; otherwise the first row for that
                // letter is scrolled to the top.
                if (position != -1) {
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen and the add screen share request code 100; only an OK result reloads,
        // which RevampActivity returns after a successful add but not after an edit.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ContactViewModel.getInstance().getContact(sn);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_image_view) {
            finish();
        } else if ( i == R.id.iv_add_address) {
            // These extra keys match what RevampActivity reads: "edit_type" set to "1" selects add
            // mode, and sn becomes the new contact's deviceId.
            startActivityForResult(new Intent(T8AddressListActivityOld.this, RevampActivity.class)
                    .putExtra("p2pId",p2pId)
                    .putExtra("edit_type", "1")
                    .putExtra("sn", sn), 100);
        }
    }



}
