package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * P8 网关快捷按键设置
 */
public class P8BtnSettingBean extends BaseResponse {

    public DataBean data;

    public static class DataBean implements Serializable {
        public int gatewayDeviceConfigId;
        public int leftButtonSceneId;
        public int rightButtonSceneId;
        public String switchDeviceId;
        public ButtonSceneBean leftButtonScene;
        public ButtonSceneBean rightButtonScene;
        public List<GatewayDeviceDTOListBean> gatewayDeviceDTOList;

        public static class ButtonSceneBean implements Serializable {
            public String alias;
        }

        public static class GatewayDeviceDTOListBean implements Serializable {
            public String deviceName;
        }
    }
}
