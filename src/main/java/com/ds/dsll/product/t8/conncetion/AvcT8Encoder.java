/*
 * Encodes camera frames to H.264 on a background thread and passes the output to a native stream
 * call. Callers hand frames to putYUVData, which keeps one in three and places them in a static,
 * bounded queue that every instance shares. The thread started by startEncoderThread takes frames
 * from that queue, rotates them 270 degrees, swaps the chroma byte order and feeds them to the
 * MediaCodec set up in the constructor. Encoded buffers are drained after each input. The last
 * codec-config buffer is stored and put in front of key frames before they reach
 * Jni_PutVideoStream. stopThread ends the loop and releases the codec once.
 */
package com.ds.dsll.product.t8.conncetion;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.ixretro.sdk.base.MiniSdkBase;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * AvcT8Encoder, yuv data callback put in
 * encode h264 data, then send through the  Jni_PutVideoStream method
 *
 * */
public class AvcT8Encoder {
    /**
     * Created and started in the constructor; the encoder thread uses it until stopEncoder
     * releases it.
     */
    public MediaCodec mediaCodec;
    /**
     * Dimensions of incoming frames before rotation. The codec and the stream call get them
     * swapped, because a 270-degree rotation turns a width-by-height frame into a height-by-width
     * one.
     */
    public int m_width;
    public int m_height;
    public int m_framerate;
    /**
     * Last buffer the codec flagged as codec config; copied in front of each key frame before it
     * is sent.
     */
    public byte[] configbyte;

    public BufferedOutputStream outputStream;

    /**
     * Timeout in microseconds for each dequeueOutputBuffer wait, which is 12 ms.
     */
    public final int TIMEOUT_USEC = 12000;

    public final MiniSdkBase mSdk = new MiniSdkBase();

    /**
     * Capacity of the queue below. putYUVData uses the literal 20 as its drop threshold, so the
     * two must change together.
     */
    public static final int yuvQueueSize = 20;//yuv队列大小

    //待编码视频缓冲队列
    public static  ArrayBlockingQueue<byte[]> YUVQueue = new ArrayBlockingQueue<>(yuvQueueSize);

    /**
     * Builds an AVC encoder at 10 fps and 300 kbps, with one key frame per second and YUV420
     * semi-planar input. The format is given height as width and width as height to match frames
     * after rotation, so a 640x480 frame is encoded as 480x640.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public AvcT8Encoder(int width, int  height)
    {
        m_width = width;
        m_height = height;
        m_framerate = 10;

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_height, m_width);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 300000);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_framerate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);


        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();

        }
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
    }
    /**
     * Copies the luma plane, then swaps the two bytes of each interleaved chroma pair, turning
     * NV21's V,U order into NV12's U,V order. Luma is width*height bytes and chroma is the next
     * width*height/2 bytes; for a 4x2 frame, bytes 8..11 are chroma. Returns unchanged if either
     * array is null.
     */
    private void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
        if (nv21 == null || nv12 == null) return;

        int framesize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, framesize);
        for (int i = 0; i < framesize; i++) {
            nv12[i] = nv21[i];
        }
        for (int j = 0; j < framesize / 2; j += 2) {
            nv12[framesize + j + 1] = nv21[j + framesize];
        }
        for (int j = 0; j < framesize / 2; j += 2) {
            nv12[framesize + j] = nv21[j + framesize + 1];
        }
    }


    /**
     * Microsecond timestamp for a frame index at m_framerate, offset by 132. At 10 fps, frame 3
     * gives 132 + 3*1000000/10 = 300132. Multiplying before dividing keeps the result exact.
     */
    private long computePresentationTime(long frameIndex) {
        return 132 + frameIndex * 1000000 / m_framerate;
    }

    /**
     * Rotates by 180 degrees by reversing the luma bytes and reversing the order of the chroma
     * pairs. The two bytes inside each pair keep their order, and width and height keep their
     * roles.
     */
    public static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        int imageSize = imageWidth * imageHeight;
        int length = imageSize * 3 / 2;
        byte[] yuv = new byte[length];
        // Rotate the Y luma
        int i = 0;
        for (int x = imageSize - 1; x >= 0; x--) {
            yuv[i] = data[x];
            i++;
        }
        // Rotate the U and V color components
        for (int x = length - 1; x >= imageSize; x -= 2) {
            // x starts at the last byte, so x-1 and x form the final chroma pair, which is written
            // in order. For a 4x2 frame (length 12), the first pair written is data[10], data[11].
            yuv[i++] = data[x - 1];
            yuv[i++] = data[x];
        }
        return yuv;
    }
    /**
     * 顺时针旋转270度
     *
     * @param data
     *            原始数据
     * @param imageWidth
     *            原始图像数据宽度
     * @param imageHeight
     *            原始图像数据高度
     */
    private byte[] rotateYUV420Degree270(byte[] data, int imageWidth,
                                         int imageHeight) {
        // The output has the same byte count but is height pixels wide and width pixels tall.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        // Each source column, from rightmost to leftmost and read top to bottom, becomes one
        // output row. For a 4x2 frame, the first output row is data[3], data[7].
        for (int x = imageWidth - 1; x >= 0; x--) {
            for (int y = 0; y < imageHeight; y++) {
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }
        // Rotate the U and V color components
        i = imageWidth * imageHeight;
        final int uvHeight = imageHeight / 2;
        // Chroma pairs are walked from the rightmost pair leftwards, with x on a pair's second
        // byte. Each column of pairs becomes one output row of height/2 pairs, and each pair keeps
        // its byte order.
        for (int x = imageWidth - 1; x > 0; x -= 2) {
            for (int y = 0; y < uvHeight; y++) {
                yuv[i] = data[imageWidth * imageHeight + y * imageWidth + x - 1];
                i++;
                yuv[i] = data[imageWidth * imageHeight + y * imageWidth + x];
                i++;
            }
        }
        return yuv;
    }

    /**
     * Rotates 90 degrees clockwise: each source column, left to right and read bottom to top,
     * becomes one output row. Chroma is filled from the end of the buffer backwards, rightmost
     * pair first, which keeps each pair's byte order.
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight)
    {
        byte [] yuv = new byte[imageWidth*imageHeight*3/2];
        // Rotate the Y luma
        int i = 0;
        int x = 0,y = 0,startPos = 0;
        for(x = 0 ; x < imageWidth; x++)
        {
            startPos = (imageHeight-1) * imageWidth;
            for(y = imageHeight-1; y >= 0; y--)
            {
                yuv[i] = data[startPos+x];
                i++;
                startPos = startPos - imageWidth;
            }
        }
        // Rotate the U and V color components
        i = imageWidth * imageHeight * 3 / 2 - 1;
        for (x = imageWidth - 1; x > 0; x = x - 2) {
            for (y = 0; y < imageHeight / 2; y++) {
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
                i--;
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth)
                        + (x - 1)];
                i--;
            }
        }
        return yuv;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void stopEncoder() {
        try {
            mediaCodec.stop();
            mediaCodec.release();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts calls since the last frame that was kept; reset to 0 whenever a frame passes.
     */
    public volatile int discardCount = 0;
    public void putYUVData(byte[] buffer, int length) {

        // keep only every third frame
        discardCount++;
        // Calls 1 and 2 return here and call 3 enqueues, after which the count restarts, so one
        // call in three is kept.
        if (discardCount%3 != 0) return;
        discardCount = 0;

        // At 20 frames the oldest is dropped, so a slow encoder gets the newest frames instead of
        // a growing backlog. The array is queued by reference, and the encoder thread later
        // overwrites it in place.
        if (YUVQueue.size() >= 20) {
            YUVQueue.poll();
        }
        YUVQueue.add(buffer);
    }


    /**
     * Set by startEncoderThread and cleared by stopThread. The loop checks it once per iteration.
     */
    public volatile boolean isRuning = false;

    /**
     * Makes stopThread release the codec at most once.
     */
    private volatile boolean isEncoderReleased = false;

    /**
     * isRuning is set before start(), so the loop's first check passes.
     */
    public void startEncoderThread()
    {
        Thread EncoderThread = new Thread(new Runnable()
        {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run()
            {
                byte[] input2 = null;
                long pts = 0;
                long generateIndex = 0;


                // Runs until stopThread clears isRuning. Each pass either encodes one queued frame
                // and drains the output, or sleeps 20 ms when the queue is empty.
                while (isRuning) {
                    byte[] input = null;

                    //access yuv data from YUVQueue
                    if (YUVQueue.size() > 0)
                    {
                        input = YUVQueue.poll();
                        // Rotation writes into a new array. NV21ToNV12 then writes the rotated
                        // frame back into input with the dimensions swapped, so input is what
                        // reaches the codec.
                        input2 = rotateYUV420Degree270(input, m_width, m_height);
                        NV21ToNV12(input2, input, m_height, m_width);
                    }

                    if (input != null) {
                        try {
                            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();


                            // -1 blocks until an input buffer is free, so the loop waits on the
                            // codec instead of dropping frames here.
                            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
                            if (inputBufferIndex >= 0) {
                                // The timestamp comes from the count of frames queued, not from
                                // wall-clock time.
                                pts = computePresentationTime(generateIndex);
                                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                                inputBuffer.clear();
                                inputBuffer.put(input);
                                mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, pts, 0);
                                generateIndex += 1;
                            }

                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            // Drains every output buffer available now, waiting up to 12 ms for
                            // each. The loop ends when dequeue returns a negative status.
                            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                            while (outputBufferIndex >= 0) {
                                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                                byte[] outData = new byte[bufferInfo.size];
                                outputBuffer.get(outData);
                                // Flags are compared for equality, so a buffer takes a branch only
                                // when that single flag is set.
                                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG){
                                    configbyte = new byte[bufferInfo.size];
                                    configbyte = outData;
                                }else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME){
                                    byte[] keyframe = new byte[bufferInfo.size + configbyte.length];
                                    System.arraycopy(configbyte, 0, keyframe, 0, configbyte.length);
                                    System.arraycopy(outData, 0, keyframe, configbyte.length, outData.length);
                                    // Converts microseconds to 90 kHz ticks: 300132 / 100 = 3001,
                                    // and 3001 * 9 = 27009.
                                    long ticks = bufferInfo.presentationTimeUs / 100 * 9;


                                    mSdk.Jni_PutVideoStream(0,m_height,m_width,keyframe, keyframe.length, ticks);
                                }else{

                                    byte[] keyframe = new byte[bufferInfo.size];
                                    System.arraycopy(outData, 0, keyframe, 0, outData.length);
                                    // Reads the NAL unit type from the byte after a 4-byte start
                                    // code. Only type 1, a non-IDR slice, is sent; other types are
                                    // dropped.
                                    int nalType = outData[4] & 0x1F;
                                    if(nalType == 1) {
                                        long ticks = bufferInfo.presentationTimeUs / 100 * 9;

                                        int ret = mSdk.Jni_PutVideoStream(0,m_height,m_width,keyframe, keyframe.length, ticks);
                                        // A return of 1 from the native call makes the codec
                                        // produce a sync frame soon.
                                        if(ret == 1) {
                                            Bundle param = new Bundle();
                                            param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                                            mediaCodec.setParameters(param);
                                        }
                                    }

                                }
                                // Each output buffer goes back to the codec before the next
                                // dequeue. Rendering is false because the codec has no output
                                // surface.
                                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                            }
                        } catch (Throwable t){
                            t.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        isRuning = true;
        EncoderThread.start();

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void stopThread(){
        // Acts only once, so a second stopThread does nothing. It ends the loop and
        // releases the codec.
        if (!isEncoderReleased){
            isEncoderReleased = true;
            isRuning = false;
            stopEncoder();
        }
    }

}
