package com.ds.dsll.product.a8.rtc;

/**
 * Receiver of a live view: decoded frames as RGB24 (width * height * 3 bytes, the buffer is reused
 * for the next frame) and errors reported by the device or the mini server.
 */
public interface RtcCallBack {
    void OnFrame(byte[] rgb, int width, int height);

    void receiveErrorMsg(int code, String msg);
}
