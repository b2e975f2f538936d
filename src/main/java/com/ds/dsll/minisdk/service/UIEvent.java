/*
 * Integer event codes, implicitly public static final, grouped by range: device and list
 * notifications, 300s for device requests, 1000s for PTZ movement and zoom, and 2000s for media
 * actions.
 */
package com.ds.dsll.minisdk.service;

public interface UIEvent {
   static int LocalDevNotify = 0 ;
   static  int OpenLocalDevVideo = 1 ;
   static  int GetUserDevList     = 200 ;
   static  int nNeedConnectedServer = 10 ;
    static  int nUpdateRemoteDev  = 201 ;

   static int GetDevSdp = 300 ;
   static int GetDevCandis = 301 ;
   static int ReqGetDevSd = 310 ;

    /**
     * Direction codes run 1000–1003, and the zoom codes are 1010 and 1011.
     */
    static int Ptz_Left  = 1000;
    static int Ptz_Right = 1001;
    static int Ptz_Top   = 1002;
    static int Ptz_Down  = 1003;
    static int Ptz_ZoomFar  = 1010;
    static int Ptz_ZoomIn   = 1011;
    static int P2P_Err   = 1011;

   static  int nVideo_Screenshot =  2000 ;
   static  int nDev_Audio        =  2001 ;
   static  int nDev_Voice        =  2002 ;
   static  int nDevRecordVideo  =  2003 ;
   static int ReqVideoChnloadAudio = 302 ;
   static int ReqVideoChnDevTalk = 303 ;
}
