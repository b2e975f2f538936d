/*
 * Player callback contract, handed to native code when MiniSdkBase.Jni_Player_CreatePlayer is
 * called.
 */
package com.ixretro.sdk.base;

public interface IPlayerCall {

    void OnShowTipStr(String strInfo);
    void OnRenderBk(int bAutoBk);//'特殊的黑屏背景
    void OnPlayErr(String strInfo,int nErrCode);
    void OnFrame(int nDevWidth, int nDevHeight, int width, byte[] yByte,
                 byte[] uByte, byte[] vByte, int align);
}
