/*
 * Receives one video frame as separate Y, U and V buffers with their lengths.
 */
package com.ds.dsll.minisdk.service;

public interface IVideoListener
{
    void OnFrame(String devid ,int width, int height, int nFrameType,  byte[] pBufY, int nLenY,byte[] pBufU, int nLenU,byte[] pBufV, int nLenV);
}
