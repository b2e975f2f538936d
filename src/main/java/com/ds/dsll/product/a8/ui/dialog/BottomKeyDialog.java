/*
 * Bottom dialog that shows a generated temporary lock password with a product icon and builds a
 * shareable text from it. initView reads the password, device id, name, type and product number
 * from the arguments and composes message. The copy action puts that message on the clipboard. The
 * share button hands message, password and device id to BottomShareChooseDialog. Close and confirm
 * both just dismiss.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.product.a8.tool.IcoManager;

public class BottomKeyDialog extends BaseBottomDialog {

    /**
     * BottomInputDialog reads its code with this key, and BottomShareChooseDialog declares the
     * same value.
     */
    public static final String KEY_PWD = "key_pwd";
    public String pwdCode,deviceId;
    public String name;
    public ImageView icoProduct;
    public String message;
    /**
     * Read from key_type. A value of 1 makes the message state unlimited uses; any other value
     * states one use.
     */
    public int type;
    public String productNo;

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        rootView.findViewById(R.id.sure_btn).setOnClickListener(this);
        rootView.findViewById(R.id.share_btn).setOnClickListener(this);
        icoProduct=rootView.findViewById(R.id.ico_product);
        rootView.findViewById(R.id.tv_copy).setOnClickListener(v -> makeCopy());
        TextView mPwd = rootView.findViewById(R.id.pwd_code);
        Bundle bundle = getArguments();
        if(bundle != null){
            pwdCode = bundle.getString(KEY_PWD);
            deviceId = bundle.getString("deviceId");
            name=bundle.getString("name");
            type=bundle.getInt("key_type");
            productNo=bundle.getString("productNo");
            mPwd.setText(pwdCode);
        }
        // Runs even when there are no arguments, in which case IcoManager receives a null
        // productNo.
        icoProduct.setImageResource(IcoManager.getIcoOfGenTempPwd(productNo));
        // The validity period in the text is fixed; only the use count changes with type.
        message=  "【星河智能】<" + name + ">您的门锁临时密码为：" + pwdCode + "\n有效时间：10分钟\n有效次数："+(type==1?"无限次\n":"1次\n")+ "请妥善保管您的密码";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn||v.getId()==R.id.sure_btn) {
            dismiss();
        }else if(v.getId()==R.id.share_btn){
            sharePwd();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_key;
    }

    private void sharePwd(){
        BottomShareChooseDialog chooseDialog=new BottomShareChooseDialog();
        Bundle bundle=new Bundle();
        // Type 0 selects the temporary-password sharing case in BottomShareChooseDialog.
        bundle.putInt(BottomShareChooseDialog.KEY_TYPE,0);
        bundle.putString(BottomShareChooseDialog.KEY_MESSAGE,message);
        bundle.putString(BottomShareChooseDialog.KEY_PWD,pwdCode);
        bundle.putString("deviceId",deviceId);
        chooseDialog.setArguments(bundle);
        // Uses the parent fragment manager, so the chooser is shown alongside this dialog rather
        // than as its child.
        chooseDialog.show(getParentFragmentManager(),"share");
    }

    private void makeCopy() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("tempPwd", message);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
    }

}
