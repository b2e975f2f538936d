/*
 * Empty class with no fields or methods.
 */
package com.ds.dsll.rtc.audio;

public class AudioSession {
}
