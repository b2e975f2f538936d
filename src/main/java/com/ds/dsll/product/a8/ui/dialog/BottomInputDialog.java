/*
 * Bottom dialog that collects a phone number, either typed in or picked from the device contacts,
 * and posts it with a code to the server. initView reads the code, the message text and the device
 * id from the fragment arguments. The confirm button validates the number and opens an edit sheet;
 * only that sheet's submit action calls sendSms. The contacts button requests READ_CONTACTS
 * through PermissionX and opens a phone picker. The picker's result comes back in onActivityResult
 * and fills the input field.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.view.ActionSheet;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class BottomInputDialog extends BaseBottomDialog {

    /**
     * Read with BottomKeyDialog.KEY_PWD, so callers must put the code under that key.
     */
    public String pwdCode;
    public EditText inputEt;
    public String pwdMessage;
    public String deviceId;

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        rootView.findViewById(R.id.sure_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_select_contacts).setOnClickListener(this);
        inputEt = rootView.findViewById(R.id.input_account);

        // Arguments are optional; without them pwdCode, pwdMessage and deviceId stay null.
        Bundle bundle = getArguments();
        if(bundle != null){
            pwdCode = bundle.getString(BottomKeyDialog.KEY_PWD);
            pwdMessage = bundle.getString("key_message");
            deviceId = bundle.getString("deviceId");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else if (v.getId() == R.id.sure_btn) {
            commit();
        } else if(v.getId() == R.id.tv_select_contacts){
            readContacts();
        }

    }

    private void commit() {
        final String phone = inputEt.getText().toString().trim();

        // The trimmed text is passed through RegexUtils.checkPhoneNum. The returned value, not the
        // raw input, is what gets validated and used as the recipient.
        final String relNum = RegexUtils.checkPhoneNum(phone);
        if (RegexUtils.isMobileExact(relNum)) {
            // The sheet title names the recipient. Only index 200 triggers the request, so any
            // other result from the sheet sends nothing.
            ActionSheet.showEditSheet(getContext(), "分享给：" + relNum, "发送", pwdMessage, new ActionSheet.OnActionSheetEditSelected() {
                @Override
                public void onLiner(View actionSheet, int index, String text) {
                    // 200: submit button of the edit sheet
                    if (index == 200) {
                        sendSms(relNum,pwdCode);
                    }
                }
            },true, null);
        } else {
            // An invalid number only shows a format-error toast; no sheet opens and nothing is
            // posted.
            Toast.makeText(getContext(), "手机号码格式有误", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_input;
    }


    /**
     * Ties the picker launched in readContacts to its result in onActivityResult; results with any
     * other request code are ignored there.
     */
    public static final int REQUEST_CONTACTS_CODE = 1101;



    private void readContacts() {
        PermissionX.init(this)
                //动态请求读取联系人的权限
                .permissions(Manifest.permission.READ_CONTACTS)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        // The phone_v2 directory type makes the picker list phone-number rows. The
                        // returned Uri therefore points at one number row, which onActivityResult
                        // queries.
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(intent, REQUEST_CONTACTS_CODE);
                    }
                });
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACTS_CODE) {
            if (data == null) {
                return;
            }
            //处理返回的data,获取选择的联系人信息
            Uri uri = data.getData();
            // Only the NUMBER column is requested, so index 0 below is that column.
            Cursor cursor = getContext().getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // If the cursor is empty, the input stays unchanged. Otherwise spaces and hyphens are
            // removed, so "123 456-7890" becomes "1234567890" before it is shown.
            if (cursor.moveToFirst()) {
                // 取得电话号码
                String phoneNumber = cursor.getString(0).replace(" ", "");
                phoneNumber = phoneNumber.replace("-", "");

                inputEt.setText(phoneNumber);
            }
            cursor.close();
        }
    }

    /**
     * Posts code, deviceId, phone and an empty time to HttpUrl.SENDCODE, with the user's token as
     * a header. Failures are only logged. On a response the dialog is dismissed first. A body
     * without a status key is then read as a result: code 0 shows a success toast and any other
     * code shows its msg. A missing or non-integer code throws on the cast, is caught, and shows a
     * parse-failure toast. A body with a status key shows a fetch-failure toast.
     */
    private void sendSms(final String phone, String code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("code", code);
            params.put("deviceId", deviceId);
            params.put("phone", phone);
            params.put("time", "");

            Map<String, String> headParams = new HashMap<>();
            headParams.put("token", UserData.INSTANCE.getToken());
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, params,headParams, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismiss();
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
