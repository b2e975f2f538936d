/*
 * Displays RGB frames with OpenGL ES 2.0 by uploading them into one texture and drawing a textured
 * quad over it. update() copies each frame into a shared direct buffer under frameLock and sets
 * frameDirty. The renderer, on the GL thread, uploads that buffer only while frameDirty is set, so
 * other redraws reuse the texture already loaded. Because the render mode is when-dirty, a redraw
 * happens only after requestRender() or a surface event. The texture is allocated on the first
 * frame and again whenever the frame size changes; until a frame arrives only black is drawn.
 */
package com.ds.dsll.old.minisdk.video;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.ds.dsll.old.minisdk.common.ESShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the decoded video frames of a call or monitor session. update() takes an RGB24 frame
 * (3 bytes a pixel, rows from the top) on any thread; the surface draws the latest one on its GL
 * thread. ratio is the surface height divided by the picture height: the picture fills the width
 * and is centred vertically in a band 1/ratio of the surface high (1 fills the whole surface).
 */
public class VideoSurface extends GLSurfaceView {
    /**
     * Passes positions straight through with no matrix, since the quad already spans clip space,
     * and hands the texture coordinate on to the fragment stage.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /**
     * Four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. Where the picture lands on screen is set by the viewport, not by these values.
     */
    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // Texture rows run from the top of the picture, so t = 0 is the top edge.
    public static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Kept above zero by the float constructor; the XML constructor fixes it at 1.
     */
    public final float ratio;
    /**
     * Guards frameBuffer, frameWidth, frameHeight and frameDirty, which are shared between the
     * thread calling update() and the GL thread.
     */
    public final Object frameLock = new Object();
    /**
     * Direct, so GL can read it. It only grows, so a smaller frame reuses a larger buffer and its
     * limit marks the real size.
     */
    public ByteBuffer frameBuffer;
    public int frameWidth;
    public int frameHeight;
    /**
     * Set by update() and cleared by onDrawFrame after the upload; if several frames come between
     * two draws, only the last one is uploaded.
     */
    public boolean frameDirty;

    public VideoSurface(Context context) {
        this(context, 1f);
    }

    /**
     * Used when the view is inflated from a layout; ratio is then 1, so the picture fills the
     * whole surface.
     */
    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ratio = 1f;
        init();
    }

    public VideoSurface(Context context, float ratio) {
        super(context);
        this.ratio = ratio > 0 ? ratio : 1f;
        init();
    }

    /**
     * GLSurfaceView needs the client version before setRenderer, and accepts setRenderMode only
     * after it, so these three calls must keep this order.
     */
    private void init() {
        setEGLContextClientVersion(2);
        setRenderer(new FrameRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Copies width x height RGB24 pixels from data and asks for a redraw. Frames with too few
     * bytes are dropped.
     */
    public void update(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0) {
            return;
        }
        // Three bytes a pixel: a 640x480 frame needs 921,600 bytes. Any bytes of data beyond size
        // are ignored.
        int size = width * height * 3;
        if (data.length < size) {
            return;
        }
        synchronized (frameLock) {
            if (frameBuffer == null || frameBuffer.capacity() < size) {
                frameBuffer = ByteBuffer.allocateDirect(size);
            }
            // clear and flip leave position 0 and limit size, so the texture upload reads exactly
            // this frame from its start.
            frameBuffer.clear();
            frameBuffer.put(data, 0, size);
            frameBuffer.flip();
            frameWidth = width;
            frameHeight = height;
            frameDirty = true;
        }
        // Called outside the lock; the GL thread learns of the new frame from frameDirty, which is
        // already set above.
        requestRender();
    }

    /**
     * Its methods run on the GL thread. The program and texture live in that thread's context and
     * are created again in onSurfaceCreated whenever a new context is made.
     */
    public class FrameRenderer implements GLSurfaceView.Renderer {
        public int program;
        public int positionHandle;
        public int texCoordHandle;
        public int textureId;
        public int surfaceWidth;
        public int surfaceHeight;
        public int textureWidth;
        public int textureHeight;
        /**
         * Native-order direct buffers, built once and reused by every draw.
         */
        public final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
        public final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            // onDrawFrame draws nothing while program is 0.
            program = ESShader.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // RGB rows of odd width are not 4-byte aligned (101 pixels x 3 = 303 bytes), so an
            // alignment of 1 keeps GL from expecting padding at the end of each row.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // A new context has no texture storage yet. Zero here makes the next frame allocate it
            // with glTexImage2D and keeps draws blank until then.
            textureWidth = 0;
            textureHeight = 0;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The viewport is set to the whole surface first, so the clear blackens the bands
            // above and below the picture as well.
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (program == 0) {
                return;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            synchronized (frameLock) {
                if (frameDirty) {
                    // A frame of the same size reuses the existing storage through
                    // glTexSubImage2D; a new size, or the first frame after context creation,
                    // allocates storage.
                    if (frameWidth != textureWidth || frameHeight != textureHeight) {
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, frameWidth, frameHeight, 0,
                                GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, frameBuffer);
                        textureWidth = frameWidth;
                        textureHeight = frameHeight;
                    } else {
                        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, frameWidth, frameHeight,
                                GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, frameBuffer);
                    }
                    frameDirty = false;
                }
            }
            // No frame has been uploaded in this context yet.
            if (textureWidth == 0) {
                return;
            }
            // Example: a surface 1080 high with ratio 1.5 gives a band 720 high whose bottom sits
            // at (1080 - 720) / 2 = 180.
            int pictureHeight = (int) (surfaceHeight / ratio);
            GLES20.glViewport(0, (surfaceHeight - pictureHeight) / 2, surfaceWidth, pictureHeight);
            GLES20.glUseProgram(program);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
    }

    /**
     * glVertexAttribPointer needs a direct buffer in native order; flip sets the position back to
     * 0 so reads start at the first value.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.flip();
        return buffer;
    }
}
