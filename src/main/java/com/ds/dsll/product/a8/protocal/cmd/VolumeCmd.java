/*
 * Builds a volume payload and decodes the lock's reply. A type of 0 selects sub code 02, and any
 * other value selects 06. Each comes after length 03 and code 10 and is followed by the volume
 * byte.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.Utils;

public class VolumeCmd extends Cmd93 {
    public int volume = 0;
    public int type = 0;//0：提示等 1：报警等

    public VolumeCmd(String p2pId, int cmdId, int volume, int type) {
        super(p2pId, cmdId, null, CmdType.SetVolume);
        this.volume = volume;
        this.type = type;
    }

    @Override
    public String getDataString() {
        if (type == 0) {
            return String.format("%02X", 3) + "1002" + String.format("%02X", volume);
        } else {
            return String.format("%02X", 3) + "1006" + String.format("%02X", volume);
        }
    }

    /**
     * Reads the length from characters 6 to 8 and takes the encrypted data from character 14 up to
     * (len+4)*2. It decrypts that data with the bind key and vector, then returns 0 when the
     * decoded text has 00 at offset 10, otherwise -1.
     */
    public int parseResponse(String response) {
        int len = Integer.parseInt(response.substring(6, 8), 16);

        String data = response.substring(14, (len + 4) * 2);

        LogUtil.d("pcm", "response data:" + data);

        String decodeData = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), data, vector);

        if (decodeData.startsWith("00", 10)) {
            return 0;
        } else {
            return -1;
        }
    }
}
