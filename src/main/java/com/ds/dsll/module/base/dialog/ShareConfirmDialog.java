/*
 * A confirmation dialog body that shows the product name from its arguments. When key_from is
 * "shareHome", it replaces the tips text and hides the product name.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;

public class ShareConfirmDialog extends BaseDialogFragment {

    public TextView productName;

    @Override
    public int getBodyLayoutId() {
        return R.layout.layout_confirm_shared;
    }

    @Override
    public void initView() {
        super.initView();
        productName = rootView.findViewById(R.id.product_name);
        // Arguments are required here, because a null Bundle would throw on the next line.
        Bundle data = getArguments();
        productName.setText(data.getString("product_name"));
        String from = data.getString("key_from");
        if ("shareHome".equals(from)) {
            ((TextView) rootView.findViewById(R.id.tips)).setText("你已成功加入家庭");
            productName.setVisibility(View.INVISIBLE);
        }
    }
}
