/*
 * Request body for a verification code: it holds the mobile number and a key that the constructor
 * builds and encrypts.
 */
package com.ds.dsll.module.http.bean.request;

import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;

public class GetVCodeBean {

    public String key;
    public String mobile;
    public GetVCodeBean(String mobile) {
        this.mobile =mobile;
        // Joins a constant, an underscore and the current time in whole seconds; integer division
        // drops the milliseconds, so 12345678 ms gives 12345.
        String k = "YOUR_APP_SECRET" + "_" + System.currentTimeMillis() / 1000;
        LogUtil.d("GetVCodeBean, building key");
        try {
            // Converts the text with Utils.toGBK, then encrypts it with key and vector bytes
            // parsed from the hex strings in HttpUrl.
            key =  AESUtils.encryptHexString(Utils.toGBK(k), DataConvertUtils.hexStringToBytes(HttpUrl.secretKey)
                    ,DataConvertUtils.hexStringToBytes(HttpUrl.vectors));
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so the constructor either sets key or throws.
            throw new RuntimeException(e);
        }
        LogUtil.d("GetVCodeBean, key encrypted");
    }
}
