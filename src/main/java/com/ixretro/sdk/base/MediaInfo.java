package com.ixretro.sdk.base;

/**
 * Holder filled by native code in Jni_Player_GetMediaInfo. No Java code reads it, so it declares
 * no fields of its own.
 */
public class MediaInfo {

	public MediaInfo() {
	}

}
