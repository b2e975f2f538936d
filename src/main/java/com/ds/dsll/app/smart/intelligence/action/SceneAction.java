/*
 * Action that runs a scene, or an automation for any sceneType other than 1, described as 执行 plus
 * the SceneBean name plus 场景.
 */
package com.ds.dsll.app.smart.intelligence.action;

import com.ds.dsll.app.smart.intelligence.bean.SceneBean;

import org.json.JSONObject;

public class SceneAction extends BaseAction {

    public String name;

    public SceneAction(String deviceId, String deviceName, int seqNo, int sceneType, SceneBean sceneBean) {
        // sceneType 1 maps to CMD_TYPE_SCENE; 0, 2 or any other value maps to CMD_TYPE_AUTO.
        super(deviceId, deviceName, seqNo, sceneType == 1 ? CMD_TYPE_SCENE : CMD_TYPE_AUTO, sceneBean);
    }

    /**
     * @param deviceName 名字
     * @param sceneType  1:scene 其他:自动化
     */
    public SceneAction(String deviceId, String deviceName, int seqNo, int sceneType, int sceneId, String sceneName) {
        super(deviceId, deviceName, seqNo, sceneType == 1 ? CMD_TYPE_SCENE : CMD_TYPE_AUTO, new SceneBean(sceneId, sceneName));
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

    }

    @Override
    public String getDesc() {

        // commandParam must be a non-null SceneBean because its name is read directly; that name
        // is also kept in the name field.
        SceneBean bean = (SceneBean) commandParam;
        name = bean.name;
        return getPrefix() + " " + bean.name + " 场景";
    }

    @Override
    public String getPrefix() {
        return "执行";
    }
}
