/*
 * Shows one contact from the intent as labeled rows of numbers, company and position, plus its
 * recent call records and buttons to star, blacklist, edit or delete it. initView and
 * setDataToView read the fields that initData sets, so initData must run first. The star and
 * blacklist buttons change the in-memory Contact, update the button look and send an edit through
 * ContactViewModel. They then announce the change to the device over MQTT and to other screens
 * with event 503. Delete does the same with a delete request and closes the screen.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.CallLogTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.TextDrawableUtil;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.t8.adapter.CallRecordsAdapter;
import com.ds.dsll.product.t8.adapter.ContactInformationAdapter;
import com.ds.dsll.product.t8.bean.CallLogBean;
import com.ds.dsll.product.t8.bean.CallLogListBean;
import com.ds.dsll.product.t8.bean.Contact;
import com.ds.dsll.product.t8.bean.LinkmanBean;
import com.ds.dsll.product.t8.model.ContactViewModel;

import java.util.ArrayList;
import java.util.List;

public class PersonalContactDetailActivity extends BaseActivity {

  /**
   * Intent extra keys: the Contact goes under KEY_DATA and the ids as strings under the others.
   */
  public static final String KEY_DATA = "data";
  public static final String KEY_SN = "sn";
  public static final String KEY_DEVICE_ID = "device_id";
  public static final String KEY_P2P_ID = "p2p_id";
  public ContactInformationAdapter contactInformationAdapter;
  public ImageView bar_back;
  public TextView bar_title;
  public TextView tv_linkman_name;
  public RecyclerView rvLayout;
  public RecyclerView rvLookCallRecords;
  public TextView tvLookCallRecords;
  public LinearLayout llOperation;
  /**
   * First page, at most 20, of this contact's call records; replaced on each result.
   */
  public final ArrayList<CallLogBean> callLogList = new ArrayList<>();
  public CallRecordsAdapter callRecordsAdapter;
  public TextView tv_lianxiren_xingbiao;
  public TextView tv_lianxiren_bianji;
  public TextView tv_lianxiren_lahei;
  public TextView tv_lianxiren_del;

  /**
   * Set by setData, with null turned into an empty string.
   */
  public String name;
  public String deviceId;
  public String p2pId;
  public String sn;
  public String mobileNumbers;
  public String fixNumbers;
  public String inlineNumbers;

  public String number;
  /**
   * Labeled rows built by setData and given to the info adapter in setDataToView.
   */
  public final ArrayList<LinkmanBean> linkmanList = new ArrayList<>();
  public RelativeLayout rl_call_state_p2p;
  public RelativeLayout rl_call_state_pstn;
  public RelativeLayout rl_call_state_sd;
  public TextView tv_call_state_cancel;
  public final List<String> mTitleList = new ArrayList<>();
  public final List<Fragment> mViewList = new ArrayList<>();
  /**
   * The contact shown here; the star and blacklist clicks change its type and status in place
   * before sending it.
   */
  public Contact data;

  @Override
  public int getLayoutId() {
    return R.layout.activity_personal_contact_detail;
  }

  @Override
  public void initData() {
    super.initData();
    data = getIntent().getParcelableExtra(KEY_DATA);
    deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
    p2pId = getIntent().getStringExtra(KEY_P2P_ID);
    sn = getIntent().getStringExtra(KEY_SN);
    // Has to run here, because initView sets the name view from the name field that this fills.
    setData(data);
  }

  @Override
  public void initView() {
    super.initView();
    bar_back = findViewById(R.id.left_image_view);
    bar_title = findViewById(R.id.center_text_view);
    bar_back.setOnClickListener(this);
    bar_title.setOnClickListener(this);

    tv_linkman_name = findViewById(R.id.tv_linkman_name);

    tv_lianxiren_xingbiao = findViewById(R.id.tv_lianxiren_xingbiao);
    tv_lianxiren_bianji = findViewById(R.id.tv_lianxiren_bianji);
    tv_lianxiren_lahei = findViewById(R.id.tv_lianxiren_lahei);
    tv_lianxiren_del = findViewById(R.id.tv_lianxiren_del);

    rvLayout = findViewById(R.id.rv_layout);
    rvLookCallRecords = findViewById(R.id.rv_layout_call_records);
    tvLookCallRecords = findViewById(R.id.tv_look_call_records);
    llOperation = findViewById(R.id.ll_operation);
    llOperation.setOnClickListener(this);
    tvLookCallRecords.setOnClickListener(this);
    tv_lianxiren_xingbiao.setOnClickListener(this);
    tv_lianxiren_bianji.setOnClickListener(this);
    tv_lianxiren_lahei.setOnClickListener(this);
    tv_lianxiren_del.setOnClickListener(this);
    bar_title.setText(R.string.personage_address);
    tv_linkman_name.setText(name);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    rvLookCallRecords.setLayoutManager(linearLayoutManager);
    callRecordsAdapter = new CallRecordsAdapter(this);
    rvLookCallRecords.setAdapter(callRecordsAdapter);
    callRecordsAdapter.setOnMyItemClickListener(
        new CallRecordsAdapter.OnMyItemClickListener() {
          @Override
          public void ItemClick(int position) {}
        });
    // Uses sn and data.id, both set in initData.
    getCallLogs();
    // A flag of 1 hides the action bar and 0 shows it; any other value leaves the layout default.
    if (data.enterpriseFlag == 1) {
      llOperation.setVisibility(View.GONE);
    } else if (data.enterpriseFlag == 0) {
      llOperation.setVisibility(View.VISIBLE);
    }
    Log.d("devlog", "data.type:" + data.type);
    Log.d("devlog", "data.status:" + data.status);
    // Status 2 marks a blacklisted contact: the button then offers to lift it, and the star button
    // is hidden.
    if (data.status == 2) {
      tv_lianxiren_lahei.setText("解除黑名单");
      TextDrawableUtil.setTopDrawalbes(this, 8, R.mipmap.yichu, tv_lianxiren_lahei);
      tv_lianxiren_xingbiao.setVisibility(View.GONE);
    }
    // Type 2 marks a starred contact.
    if (data.type == 2) {
      tv_lianxiren_xingbiao.setText("已星标");
      TextDrawableUtil.setTopDrawalbes(this, 8, R.mipmap.mark_light, tv_lianxiren_xingbiao);
    }
  }

  @Override
  public void setDataToView() {
    super.setDataToView();
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    rvLayout.setLayoutManager(linearLayoutManager);
    contactInformationAdapter = new ContactInformationAdapter(this);
    rvLayout.setAdapter(contactInformationAdapter);
    contactInformationAdapter.setOnItemClickListener(
        new ContactInformationAdapter.OnItemClickListener() {
          @Override
          public void ItemClick(int position, int Type, String number) {}
        });
    contactInformationAdapter.setData(linkmanList);
  }

  /**
   * Publishes on topic telephone/t8/<snCode>/cmd; if no MQTT client exists, the message is dropped
   * without notice.
   */
  private void sendMsg(String msg, String snCode) {
    Log.d("devlog", "DreamSelectActivity  msg:" + msg);
    String sendTopic = "telephone/t8/" + snCode + "/cmd";
    if (AppContext.getMqtt() != null) {
      AppContext.getMqtt().sendMqttMsg(sendTopic, msg);
    }
  }

  @Override
  public void handleClick(int i) {
    super.handleClick(i);
    if (i == R.id.left_image_view) {
      finish();
    } else if (i == R.id.tv_look_call_records) {
      // CallLogActivity reads this extra as its device id, so the log it shows is for the whole
      // device sn.
      startActivity(new Intent(this, CallLogActivity.class).putExtra("deviceId", sn));
    } else if (i == R.id.tv_lianxiren_del) { // 删除
      // The delete request is started but not waited for: the update message, event 503 and finish
      // follow at once.
      ContactViewModel.getInstance().deleteContact(data);
      updateAddressList();
      EventBus.send(new EventInfo(503));
      finish();
    } else if (i == R.id.tv_lianxiren_lahei) { // 黑名单
      // Toggles status: 2 becomes 1, and any other value becomes 2; for example, status 0 becomes
      // 2 and hides the star button.
      if (data.status == 2) {
        data.status = 1;
        tv_lianxiren_lahei.setText("黑名单");
        TextDrawableUtil.setTopDrawalbes(this, 8, R.mipmap.list, tv_lianxiren_lahei);
        tv_lianxiren_xingbiao.setVisibility(View.VISIBLE);
      } else {
        data.status = 2;
        tv_lianxiren_lahei.setText("解除黑名单");
        TextDrawableUtil.setTopDrawalbes(this, 8, R.mipmap.yichu, tv_lianxiren_lahei);
        tv_lianxiren_xingbiao.setVisibility(View.GONE);
      }
      ContactViewModel.getInstance().editContact(data);
      updateAddressList();
      EventBus.send(new EventInfo(503));
    } else if (i == R.id.tv_lianxiren_bianji) { // 编辑
      // Request code 1000; onActivityResult only calls super, so changes made there are not read
      // back into this screen.
      startActivityForResult(
          new Intent(this, RevampActivity.class).putExtra("Contact", data).putExtra("edit_type", "2")
              .putExtra("p2pId", p2pId).putExtra("sn", sn),
          1000);
    } else if (i == R.id.tv_lianxiren_xingbiao) { // 星标
      // Toggles type: 2 becomes 1, and any other value becomes 2.
      if (data.type == 2) {
        data.type = 1;
        tv_lianxiren_xingbiao.setText("星标");
        TextDrawableUtil.setTopDrawalbes(this, 8, R.mipmap.mark, tv_lianxiren_xingbiao);
      } else {
        data.type = 2;
        tv_lianxiren_xingbiao.setText("已星标");
        TextDrawableUtil.setTopDrawalbes(this, 8, R.mipmap.mark_light, tv_lianxiren_xingbiao);
      }
      Log.d("devlog", "data.type:" + data.type);
      ContactViewModel.getInstance().editContact(data);
      updateAddressList();
      EventBus.send(new EventInfo(503));
    }
  }


  /**
   * Each comma-separated part becomes one row, in the order mobile, fixed line, SIP, p2p, company,
   * position; for example, mobileNumbers "a,b" gives two mobile rows. A null data adds nothing.
   */
  private void setData(Contact data) {
    if (data != null) {
      this.name = data.name != null ? data.name : "";
      this.mobileNumbers = data.mobileNumbers != null ? data.mobileNumbers : "";
      this.fixNumbers = data.fixNumbers != null ? data.fixNumbers : "";
      this.inlineNumbers = data.inlineNumbers != null ? data.inlineNumbers : "";
      Log.d("devlog", "mobileNumbers:" + mobileNumbers);
      String[] mobileNumbersList = mobileNumbers.split(",");
      String[] fixNumbersList = fixNumbers.split(",");
      String[] inlineNumbersList = inlineNumbers.split(",");
      // The isEmpty check keeps a blank field from adding a row.
      if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
        for (int i = 0; i < mobileNumbersList.length; i++) {
          LinkmanBean linkmanBean1 = new LinkmanBean();
          linkmanBean1.setMsg(mobileNumbersList[i]);
          linkmanBean1.setType("手机");
          linkmanList.add(linkmanBean1);
        }
      }
      if (fixNumbers != null && !fixNumbers.isEmpty()) {
        for (int i = 0; i < fixNumbersList.length; i++) {
          LinkmanBean linkmanBean2 = new LinkmanBean();
          linkmanBean2.setMsg(fixNumbersList[i]);
          linkmanBean2.setType("固话");
          linkmanList.add(linkmanBean2);
        }
      }
      if (inlineNumbers != null && !inlineNumbers.isEmpty()) {
        for (int i = 0; i < inlineNumbersList.length; i++) {
          LinkmanBean linkmanBean3 = new LinkmanBean();
          linkmanBean3.setMsg(inlineNumbersList[i]);
          linkmanBean3.setType("SIP");
          linkmanList.add(linkmanBean3);
        }
      }
      // Uses the contact's own p2pId, not the p2pId extra from the intent.
      if (data.p2pId != null && !data.p2pId.isEmpty()) {
        LinkmanBean linkmanBean4 = new LinkmanBean();
        linkmanBean4.setMsg(data.p2pId);
        linkmanBean4.setType("p2p");
        linkmanList.add(linkmanBean4);
      }
      if (data.belong != null && !data.belong.isEmpty()) {
        LinkmanBean linkmanBean5 = new LinkmanBean();
        linkmanBean5.setMsg(data.belong);
        linkmanBean5.setType("公司");
        linkmanList.add(linkmanBean5);
      }
      if (data.position != null && !data.position.isEmpty()) {
        LinkmanBean linkmanBean6 = new LinkmanBean();
        linkmanBean6.setMsg(data.position);
        linkmanBean6.setType("职位");
        linkmanList.add(linkmanBean6);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /** 获取通话记录*/
  private void getCallLogs() {
    // Asks for page 1 with 20 rows for device sn, with this contact's id as the third argument; a
    // failure leaves the list as it was.
    new CallLogTask(
            sn, "", String.valueOf(data.id), "1", "20", new TaskResult<CallLogListBean>() {
              @Override
              public void taskComplete(CallLogListBean result) {
                callLogList.clear();
                callLogList.addAll(result.getRows());
                callRecordsAdapter.setData(callLogList);
              }

              @Override
              public void taskFailed(int err, String msg) {}
            })
        .action();
  }

  /** 更新通讯录*/
  private void updateAddressList() {
    // Builds a D8Message from code 503, the current user id and 2, and publishes its text to the
    // topic for p2pId.
    sendMsg(new D8Message(503, UserData.INSTANCE.getUserId(), 2).toString(), p2pId);
  }
}
