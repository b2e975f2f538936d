/*
 * Holds clip parameters that are set one by one, then copies the matching samples of each track
 * into a new MPEG-4 using MediaExtractor and MediaMuxer. All setters must run before clip, and
 * times are in milliseconds. A first pass finds the earliest key-frame time across all tracks. A
 * second pass writes each track in turn, with times shifted so the output starts at that key
 * frame.
 */
package com.ds.dsll.product.ipc.video.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts the part [startTime, endTime) (milliseconds) out of an mp4 without re-encoding: every
 * track's samples in that range are copied into workingPath/outName, starting at the key frame
 * at or before startTime.
 */
public class VideoClip {
    public String filePath;
    public String workingPath;
    public String outName;
    public long startTime;
    public long endTime;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Throws IOException when the source or the output cannot be opened. The extractor and the
     * muxer are released even when it fails.
     */
    public void clip() throws IOException {
        File dir = new File(workingPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(filePath);
            muxer = new MediaMuxer(new File(dir, outName).getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] outTracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that any track declares,
            // so the single shared buffer is at least that large.
            int maxSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every source track is added, in source order, before start. The muxer accepts no
                // new tracks after start.
                outTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Converts milliseconds to the microseconds MediaExtractor uses, so 1500 ms becomes
            // 1500000 us.
            long startUs = startTime * 1000;
            long endUs = endTime * 1000;
            long firstUs = -1;
            // This first pass only measures. The smallest key-frame time at or before the start,
            // across all tracks, becomes the zero point, so the tracks keep their offsets to each
            // other.
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long t = extractor.getSampleTime();
                // A negative sample time means the track has no sample there, so the track does
                // not affect the zero point.
                if (t >= 0 && (firstUs < 0 || t < firstUs)) {
                    firstUs = t;
                }
                extractor.unselectTrack(i);
            }
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                // Tracks are written one after another, not interleaved. Each is read from its key
                // frame at or before startUs.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    long sampleUs = extractor.getSampleTime();
                    // Stops at end of stream (negative size) or at the first sample at or past
                    // endUs, so endTime is exclusive.
                    if (size < 0 || sampleUs >= endUs) {
                        break;
                    }
                    // Reached only when the first pass found no sample in any track.
                    if (firstUs < 0) {
                        firstUs = sampleUs;
                    }
                    info.offset = 0;
                    info.size = size;
                    // For example, with startTime 10000 ms and a key frame at 8000000 us, firstUs
                    // is 8000000, and a sample at 9000000 is written at 1000000.
                    info.presentationTimeUs = sampleUs - firstUs;
                    // Key frames keep their flag so the output can be seeked, and every other flag
                    // is dropped.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(outTracks[i], buffer, info);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
