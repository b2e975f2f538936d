// Stand-in for the phone's microphone behind MediaRecorder (opt-in: @Config(shadows = ShadowMicrophone.class)):
// Robolectric's ShadowMediaRecorder keeps the recorder's settings and states but skips the framework's prepare(), which
// opens (creates) the output file. This shadow opens it as the framework does; no sound reaches the host, so the take
// is an empty file at the path the app set.
package com.ds.dsll.stub.shadow;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        if (getOutputPath() != null) {
            try {
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
