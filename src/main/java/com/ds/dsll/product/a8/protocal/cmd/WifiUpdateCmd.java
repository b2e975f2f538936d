/*
 * Builds the Wi-Fi firmware update payload: length byte, code 35, then the URL as ASCII hex
 * written over a zero-filled 64-byte field.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.LogUtil;

public class WifiUpdateCmd extends Cmd93{
    public final String newVersionUrl;

    public WifiUpdateCmd(String p2pid, int id, String bleBindKey, String newVersionUrl) {
        super(p2pid, id, bleBindKey, CmdType.WifiFwUpdate);
        this.newVersionUrl = newVersionUrl;
    }

    @Override
    public String getDataString() {
        String urlHexStr = DataConvertUtils.StringToASCII(newVersionUrl);
        StringBuilder data = new StringBuilder("00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
        // The URL hex overwrites the start of the 128-character zero field, so a shorter URL keeps
        // trailing zeros. Decimal 65 formats as 41: the code byte plus 64 bytes.
        data.replace(0, urlHexStr.length(), urlHexStr);
        LogUtil.d("wifi URL 补0："+data);
        String lenStr = "65";
        return String.format("%02X", Integer.parseInt(lenStr))+"35"+data;
    }
}
