/*
 * Exposes the MiniComm and MiniNet native libraries to Java through native instance methods, so
 * callers need a MiniSdkBase object even though the class holds no Java state. The methods cover
 * large-transfer requests, client connections and network sends, encoding and audio input, RTP
 * streams, P2P and ICE exchange, dialogues with KCP streams, device-manager requests, fMP4 writing
 * and playback. Results come back as returned numbers and strings, or through this package's
 * callback interfaces, which callers pass to the registration methods.
 */
package com.ixretro.sdk.base;

public class MiniSdkBase {

	static {
		// Runs once at class initialization, before any native method can be bound, and loads
		// MiniComm before MiniNet. If either library cannot be found, System.loadLibrary throws
		// UnsatisfiedLinkError and class initialization fails. Later uses of the class then fail
		// with NoClassDefFoundError.
		System.loadLibrary("MiniComm");
		System.loadLibrary("MiniNet");
	}

	public MiniSdkBase() {
	}

	// keeps the low 32 bits as an unsigned value
	public static long getUint32(long value) {
		// Masking with 0xFFFFFFFFL drops the upper 32 bits and any sign extension, so -1L becomes
		// 4294967295 and 0x100000005L becomes 5.
		return value & 0xFFFFFFFFL;
	}

	/**
	 * Passes the IBigTranOver callback object to native code. Jni_ClientBigReqPut,
	 * Jni_ClientBigCancelReq, Jni_ClientBigTimeOutCheck and Jni_ClientBigOnMsg make up the rest of
	 * this large-transfer group.
	 */
	public native void Jni_IniClientBigTranMgr(
			IBigTranOver IBigTranOverObject);

	public native int Jni_ClientBigReqPut(long reqId, String remoteId,
			String orgData);

	public native void Jni_ClientBigCancelReq(long reqId, String remoteId,
			long taskId);

	public native void Jni_ClientBigTimeOutCheck();

	public native int Jni_ClientBigOnMsg(long reqId, String orgData);

	public native void Jni_IniMiniDump(String orgData);

	public native void Jni_SetAudioVol(int audioVol);

	/**
	 * Jni_FreeClient takes no arguments, so the Java side names no particular client when freeing.
	 */
	public native int Jni_CreateClient(IClient IClientObject, int createMode);

	public native void Jni_FreeClient();

	public native void Jni_ReiniCommuni();

	public native int Jni_ConnectTurnOrDev(String remoteInfo, int remotePort);

	public native long Jni_DisconTurnOrDev(long signalId);

	/**
	 * Returns a long of the same type as the hSignal parameter of Jni_Net_SendData, which sends a
	 * whole byte array with no separate length argument.
	 */
	public native long Jni_Net_ConnectSyn(String strIp, int nPort);

	public native long Jni_Net_SendData(long hSignal, byte[] pData);

	public native long Jni_Net_GetReqId();

	public native int Jni_IniX264Params(int nDevWidth, int nDevHeight,
			int nDevFrameRate);

	public native int Jni_CloseX264Encoder();

	public native int Jni_RecordedDataIsAvailable(byte[] pRecoredData,
			int nLen, int nPerSimleBytes, int nChannel, int nSSsrc,
			int nSampleRate, int nHw, int nAlc);

	public native long Jni_GetTickCount();

	public native int Jni_I420ToRgb24(byte[] src_y, int src_stride_y,
			byte[] src_u, int src_stride_u, byte[] src_v, int src_stride_v,
			byte[] dst_frame, int dst_stride_frame, int width, int height);

	public native int Jni_PutVideoStream(int nRecvDataLen, int nW, int nH,
			byte[] data, int nKey, long ts);

	public native int Jni_PutYuvForRtcVideo(byte[] y, int nStrideY,
			byte[] u, int nStrideU, byte[] v, int nStrideV);

	/**
	 * Takes one buffer and its length instead of three planes with separate strides, as
	 * Jni_PutYuvForRtcVideo does.
	 */
	public native int Jni_PutYuvForRtcVideo2(byte[] pUiData, int nDataLen);

	public native long Jni_IsConnectTurnOrDev(String strRmoteDevId);

	/**
	 * Attaches an IMiniAvCallData callback and an arbitrary user object to the stream named by two
	 * longs; Jni_RtcOp_CommDelVStreamCall takes the same pair.
	 */
	public native int Jni_RtcOp_CommSetVStreamCall(long xSrc, long gRcID,
			IMiniAvCallData IMiniAvCallDataObject, Object UserData);

	public native int Jni_RtcOp_CommDelVStreamCall(long xSrc, long gRcID);

	/**
	 * Jni_RtcOp_CloseRecRtpStream, Jni_RtcOp_SetCallRecRtpStream,
	 * Jni_RtcOp_CancelAvCallRecRtpStream and Jni_RtcOp_GetRtpStreamStatus take only the SSRC, so
	 * later calls address this stream by SSRC alone.
	 */
	public native int Jni_RtcOp_RecRtpStream(String strSdp, int nVlocaPrt,
			long nSsrc, String strSdp2, int nLen, IMiniAvCallData IMiniAvCallDataObject, Object UserData);

	public native int Jni_RtcOp_CloseRecRtpStream(long nSsrc);

	public native int Jni_RtcOp_SendRtpStream(String strIp, int lPort,
			long nSsrc, String strSdp, int nLen);

	public native int Jni_RtcOp_CloseSendRtpStream(long nSsrc);

	public native int Jni_RtcOp_SetCallRecRtpStream(long nSsrc, IMiniAvCallData IMiniAvCallDataObject, Object UserData);

	public native int Jni_RtcOp_CancelAvCallRecRtpStream(long nSsrc);

	public native int Jni_RtcOp_GetRtpStreamStatus(long nSsrc);

	public native void Jni_SearchMiniDev();

	public native int Jni_GetDevAudioEnType(String strUserId);

	public native void Jni_RtcOp_EnableDevEcho(int nEnable);

	public native int Jni_RtcOp_GetDevEcho();

	public native long Jni_GetDevVideoSSrc1(String strUserId);

	public native long Jni_GetDevAudioSSrcIn(String strUserId);

    public native int Jni_RtcOp_GetMovementModel();

	public native void Jni_RtcOp_SetMovementModel(int nMode);

	public native long Jni_GenSsrc();

	public native void Jni_RtcOp_EnableEcho(int nEnable);

	public native int Jni_RtcOp_GetEcho();

	public native String Jni_RtcOp_GetRecStats(long nSsrc);

	/**
	 * The P2P receive calls below take the same nMode and user id pair as this one when they set
	 * ICE info, add candidates, read the SDP or close.
	 */
	public native long Jni_RtcOp_P2pCreateRec(int nMode, String strUserId, String strSdp);

	public native int Jni_RtcOp_P2pRec_SetIceInfo(int nMode, String strUserId, String strUfrag,  String strPassword,  String strFinger,  String candidates);

	public native int Jni_RtcOp_P2pRec_Close(int nMode, String strUserId);

	public native int Jni_RtcOp_P2pRec_GetTranMethod(int nMode, String strUserId);

	public native String Jni_RtcOp_P2pRec_GetSelfCandinfo(int nMode, String strUserId);

	public native int Jni_RtcOp_P2pRec_AddRemoteCandinfo(int nMode, String strUserId, String strCandinfo);

	public native String Jni_RtcOp_P2pRec_GetSdp(int nMode, String strUserId);

	public native int Jni_RtcOp_P2pSend_CreateAudioOverVideoChn(int nMode, String strUserId, long nSsrc);

    public native int Jni_RtcOp_P2pRecAudioByVideoChn(String strUserId, int nSsrc);

    public native long Jni_RtcOp_P2pSetSdpRec(int nMode, String strUserId, String strSdp);

	/**
	 * Returns a long dialogue value, and the Jni_RtcOp_Comm* stream, candidate, ICE safety,
	 * listener, KCP and close calls all take a long nTBDes of that type.
	 */
	public native long Jni_RtcOp_CommCreateDialogue(String strCallerId, String strCalleeId, String strAuthData, String strMediaInfoData, String strVStreamInfo, int bFromCaller);

	public native int Jni_RtcOp_CommCloseDialogue(long nTBDes);

	/**
	 * Video and audio stream creation both return a long of the same type as the nVStreamId
	 * parameter of Jni_RtcOp_CommCloseAvStream.
	 */
	public native long Jni_RtcOp_CommCreateVideoStream(long nTBDes, long nPt, int nWidth, int nHeight, int nMaxBandWidth);

	public native long Jni_RtcOp_CommCreateAuidoStream(long nTBDes, long nPt, int nMsPerFrame, int nCodeC, int bRecMic);

	public native long Jni_RtcOp_CommCloseAvStream(long nTBDes, long nVStreamId);

	public native String Jni_RtcOp_CommGetSelfCandinfo(long nTBDes);

    public native long Jni_RtcOp_CommAddRemoteCandinfo(long nTBDes, String strCandinfo);

    /**
     * A KCP stream is named by nTBDes plus an int session id, the same pair that
     * Jni_RtcOp_CommSendKcpData and Jni_RtcOp_CommDelDataKcpStream take.
     */
    public native int Jni_RtcOp_CommCreateKcpStream(long nTBDes, int nSessionId, int nMaxSndChunkLen);

	public native String Jni_RtcOp_CommGetDigIceSafetyInfo(long nTBDes);

	public native int Jni_RtcOp_CommSetDigIceSafetyInfo(long nTBDes, String strSafeInfo);

	public native int Jni_RtcOp_CommSetRtcIceLis(long nTBDes, IRtcIceLis irtcIceLis);

	public native int Jni_RtcOp_CommSendKcpData(long nTBDes, int nSessionId, int nLen, byte[] UiData, int nBufLen);

	public native int Jni_RtcOp_CommDelDataKcpStream(long nTBDes, int nSessionId, int nBufLen);

	public native String Jni_RtcOp_GetH264Extensions();

	/**
	 * Most Jni_Dev_* calls take a long device-manager id and a string key, and most return a long.
	 * Jni_Dev_SendAck, Jni_Dev_SendAck2, Jni_Dev_CloseStreamInfo and Jni_Dev_ParseStreamInfo
	 * return int instead.
	 */
	public native long Jni_Dev_GetDevInfo(long nDevMgrId, String strKey);

	public native long Jni_Dev_GetCapturePic(long nDevMgrId, String strKey);

	public native long Jni_Dev_DownFile(long nDevMgrId, String strRemotePath, String strLocalPath, long nTaskID);

	public native long Jni_Dev_GetRemoteStreamInfo(long nDevMgrId, String strKey);

	public native long Jni_Dev_GetLookStreamInfo(long nDevMgrId, String strKey);

	/**
	 * Takes no manager id, only a key and an OpenRtcOutInfo object. That object's public fields
	 * hold video ports and a port count, video and audio SSRCs, a flag and a remote IP string.
	 */
	public native int Jni_Dev_ParseStreamInfo(String strKey, OpenRtcOutInfo OpenRtcCoutInfoObject);

	/**
	 * Acknowledges by sequence number here and by string key in Jni_Dev_SendAck2, with the same
	 * error code and type arguments in both.
	 */
	public native int Jni_Dev_SendAck(long nDevMgrId, long lSeq, int nErrCode, int nType);

	public native int Jni_Dev_SendAck2(long nDevMgrId, String strKey, int nErrCode, int nType);

	public native long Jni_Dev_CancelReq(long nDevMgrId, String strKey, long lSeq);

	public native int Jni_Dev_CloseStreamInfo(long nDevMgrId, String strKey);

	public native long Jni_Dev_SetCommInfo(long nDevMgrId, String strKey, String strInfo);

	public native long Jni_Dev_GetP2pSdpInfo(int nOp, long nDevMgrId, String strKey, String strUfrag, String strPass, String strFinger, String ice);

	public native long Jni_Dev_P2pSetSdpAnswer(long nDevMgrId, String strKey, int nMsg, String strSdp);

	public native long Jni_Dev_P2pCloseDialogue(long nDevMgrId, String strKey, int nMode);

	public native long Jni_Dev_P2pGetCandis(long nDevMgrId, String strKey, int nMode);

    public native long Jni_Dev_P2pAddCandidate(long nDevMgrId, String strKey, int nMsg, String strUfrag, String strPass, int nMode);

	public native long Jni_Dev_P2p_VideoChnLoadAudio(long nDevMgrId, String strKey, int nMsg, int nLen);

    public native long Jni_Dev_ActiveCmd(long nDevMgrId, String strKey, int nLen, int nType);

    public native long Jni_Dev_ReqRtcAudioPlay(long nSsrc, String strKey, int nLen, int nMsg, int nType);

	/**
	 * Returns an int of the same type that Jni_PutVideoStreamForMp4Obj and Jni_DeletefMp4Obj take
	 * as nMp4Obj.
	 */
	public native int Jni_CreateSavefMp4Obj(String strFilePath);

	public native void Jni_DeletefMp4Obj(int nMp4Obj);

	public native int Jni_PutVideoStreamForMp4Obj(int nMp4Obj, int nFrameType,
			int nTimePtsMs, byte[] UiData, int nDataLen, long unixStampMs, int lPts);

	public native void Jni_Player_Ini();

	public native void Jni_Player_SetStorePath(String strHomePath);

	/**
	 * Returns an int of the same type that the later Jni_Player_* calls and
	 * Jni_Get_NeedMorePlayData take as nPlay.
	 */
	public native int Jni_Player_CreatePlayer(IPlayerCall iplayerCall);
	
	public native void Jni_Player_DelPlayer(int nPlay);

	/**
	 * audioBuf is passed as the caller's own array object, so anything native code writes into it
	 * is visible to the caller after the call.
	 */
	public native int Jni_Get_NeedMorePlayData(int nPlay, int align,
			int nAudioStride, int nUiStride, byte[] audioBuf);

	public native int Jni_Player_GetMediaInfo(int nPlay,
			MediaInfo mediaInfoObject);

	public native int Jni_Player_OpenMedia(int nPlay,String strFile);

	public native void Jni_Player_CloseMedia(int nPlay);

	public native int Jni_Player_GetPlayerState(int nPlay);

	public native int Jni_Player_CheckReConnect(int nPlay);

	public native void Jni_Player_Seek(int nPlay,int nPos);

	public native int Jni_Player_IsReady(int nPlay);

	public native void Jni_Player_Pause(int nPlay,int bPause);

	public native void Jni_Player_ForceFlushQue(int nPlay);
	
}
