package com.ds.dsll.product.a8.protocal.cmd;

public class ReadStatusCmd extends Cmd93 {

    /**
     * 查询A8状态
     *
     * @param bindKey    绑定密钥
     * @param cmdCode    命令ID
     * @param vectorCode 向量
     */
    public ReadStatusCmd(String bindKey, int cmdCode, String vectorCode) {
        super(bindKey, cmdCode, vectorCode, CmdType.ReadStatus);
    }

    @Override
    public String getDataString() {
        return "0112";
    }


}
