/*
 * Builds the create-user request body for a lock user and decodes the lock's reply. The body
 * depends on the inherited user type, name and time fields. Framing and encryption come from the
 * Cmd93 base through getCmd, and parseResponse reverses that step with the same bind key and
 * vector.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.Utils;

public class AddUserCmd extends UserCmd {

    /**
     * 添加用户
     *
     * @param user       用户信息
     * @param bindKey    绑定密钥
     * @param cmdCode    命令ID
     * @param vectorCode 加密向量
     */
    public AddUserCmd(User user, String bindKey, int cmdCode, String vectorCode) {
        super(user, bindKey, cmdCode, vectorCode, CmdType.CreateUser);
    }

    @Override
    public String getDataString() {
        // Type 3 is the only branch that writes the inherited time-window fields: zq, the end and
        // start strings, then start minute and hour and end minute and hour. Types 2 and 1 fill
        // that span with zeros after their type byte.
        if (user.userType == 3) {
            return String.format("%02X", 0x22) + "20" + userNameGbk
                    + "03" + "0000" + zq + endTimeStr + startTimeStr + startMinute + startHour + endMinute + endHour + "0000000000000000";
        } else if (user.userType == 2) {
            return String.format("%02X", 0x22) + "20" + userNameGbk
                    + "020000000000000000000000000000000000000000000000";
        } else if (user.userType == 1) {
            return String.format("%02X", 0x22) + "20" + userNameGbk
                    + "010000000000000000000000000000000000000000000000";
        }
        // Any other userType gives an empty body, which getCmd still frames.
        return "";
    }

    public Response parseResponse(String hex) {
        // Same slicing as Cmd93.getResponse. It skips the first 7 bytes and stops at byte 4 + L,
        // where L is the byte at hex chars 6-7; for example, L = 0x10 gives substring(14, 40).
        String hexDataStr = hex.substring(14, (4 + Integer.parseInt(hex.substring(6, 8), 16)) * 2);
        LogUtil.d("AddUserCmd", "response data:" + hexDataStr);
        byte[] data_lp = Utils.StringToByte(bleBindKey);
        String X9_data = DataUtils.getData_X9_From(data_lp, hexDataStr, vector);
        LogUtil.d("AddUserCmd", "response data desEncrypt:" + X9_data);
        Response response = new Response();
        // The status is the byte at hex chars 10-11 of the decrypted data. On success, msg holds
        // the next two bytes (chars 12-15) as hex, not text. Any status other than 00, 03 or 04
        // maps to code 3.
        if (X9_data.startsWith("00", 10)) {
            response.code = 0;
            response.msg = X9_data.substring(12, 16);
        } else if (X9_data.startsWith("03", 10)) {
            response.code = 1;
            response.msg = "用户已配满";
        } else if (X9_data.startsWith("04", 10)) {
            response.code = 2;
            response.msg = "用户已存在";
        } else {
            response.code = 3;
            response.msg = "操作失败";
        }
        return response;
    }

}
