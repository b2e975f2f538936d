package com.ixretro.sdk.base;

/**
 * Plain holder of public mutable fields. Unset numbers read 0 and mstrIp_ reads as an empty
 * string, never null.
 */
public class OpenRtcOutInfo {

	public int mnPort1_ = 0;//"video RTP port"
	public int mnPort2_ = 0;//"video RTCP port" 
	public int mnPortCount_ = 0;//"video has this many ports ( mnPort+i)" 
	public long mnVideoSsrc1_ = 0;//"video first rtp ssrc"
	public long mnAudioSsrcIn_ = 0;// "audio first rtp ssrc"
	public int mnFlag_ = 0;//"is enable audio?"
	public String mstrIp_ = "";//"remote ip"

}
