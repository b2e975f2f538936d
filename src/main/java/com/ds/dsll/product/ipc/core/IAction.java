package com.ds.dsll.product.ipc.core;

import androidx.fragment.app.FragmentManager;

import com.ds.dsll.product.ipc.protocol.AudioCfgBean;
import com.ds.dsll.product.ipc.protocol.VideoCfgBean;

public interface IAction {
    /**
     * Dialog choices are sent as chn1PicWh in SetVideoCfg. The dialog only yields 480P, 720P and
     * 1080P.
     */
    int RE_RATIO_240        = 0; // 240P
    int RE_RATIO_480        = 1; // 480P
    int RE_RATIO_720P       = 2; // 720P
    int RE_RATIO_1080P      = 3; // 1080P
    int RE_RATIO_2K         = 4; // 2K
    int RE_RATIO_4K         = 5; // 4K
    int RE_RATIO_UNDEF      = -1;// undefined

    int RE_RATION_H_DEF     = 100;// H_DEF

    /**
     * restart ipc
     */
    void restart();

    /**
     * set ipc resolution
     * @param isSuperMan passed to the resolution dialog
     * @param videoCfg video config
     */
    void setResolution(FragmentManager manager, boolean isSuperMan, VideoCfgBean.Data videoCfg);

    /**
     * set ipc defend
     */
    void defend();

    /**
     * set ipc rotate
     * @param rotate rotate
     */
    void rotate(Rotate rotate);

    /**
     * set ipc volume
     * @param volume volume
     * @param audioCfgBean audioCfg
     */
    void setVolume(Volume volume, AudioCfgBean.Data audioCfgBean);

    /**
     * get ipc volume
     */
    void getVolume();

    enum Volume {
        /**
         * setVolume writes value to both AiVol and AoVol. A leading zero makes a literal octal. 00
         * is still 0, but a digit 8 or 9 written this way would not compile.
         */
        High(100), Middle(66), Low(33), Mute(00);
        public final int value;
        Volume( int value ) { this.value = value;}
        public int getValue() { return value;}
    }

    enum Rotate {
        /**
         * cmd goes out as the Cmd field of a DevCMD request. 01 is octal, so it equals 1.
         */
        Resume(01), Left(22), Right(23), Up(20), Down(21);
        public final int cmd;
        Rotate( int cmd ) { this.cmd = cmd;}
        public int getCmd() { return cmd;}
    }
}
