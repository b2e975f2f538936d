/*
 * Wraps a ready-made hex payload. getDataString returns the constructor's content unchanged, so
 * the caller supplies the length byte and the codes.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class SimpleCmd93 extends Cmd93 {
    public String content;

    public SimpleCmd93(String p2pId, int cmdId, String bleBindKey, CmdType cmdType, String content) {
        super(p2pId, cmdId, bleBindKey, cmdType);
        this.content = content;
    }

    @Override//直接返回指令内容，
    public String getDataString() {
        return content;
    }
}
