/*
 * Drives the legacy android.hardware.Camera for the local video of a call and hands each preview
 * frame to an AvcT8Encoder. initCameraInfo finds the front and back camera ids, openCamera opens
 * one and sets its display rotation, and startPreview creates the encoder, configures NV21 at the
 * requested size and starts the preview, whose frames arrive in onPreviewFrame. start runs the
 * encoder thread, and close stops the encoder, the preview and the camera in that order. The
 * camera and the encoder are shared fields, so the calls must follow this order.
 */
package com.ds.dsll.product.t8.conncetion;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.Nullable;

import com.ds.dsll.module.base.util.LogUtil;

import java.io.IOException;
import java.util.List;

public class CameraT8Session implements Camera.PreviewCallback {


    public final Context mContext;

    /**
     * Created by startPreview and cleared by close, so frames are only encoded between those two
     * calls.
     */
    public AvcT8Encoder avcCodec;

    @Nullable
    public Camera.CameraInfo mFrontCameraInfo = null;
    public int mFrontCameraId = -1;
    @Nullable
    public Camera.CameraInfo mBackCameraInfo = null;
    public int mBackCameraId = -1;

    /**
     * The camera currently open; -1 and null once closeCamera has run.
     */
    public int mCameraId = -1;
    public Camera.CameraInfo mCameraInfo;
    @Nullable
    public Camera mCamera;


    public CameraT8Session(Context context) {
        this.mContext = context;

    }



    /**
     * With several cameras facing the same way, the highest index wins; a facing value that is
     * neither front nor back is skipped.
     */
    public void initCameraInfo() {
        int numCameras = Camera.getNumberOfCameras();
        for(int i = 0; i < numCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
                mBackCameraInfo = info;
            } else if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
                mFrontCameraInfo = info;
            }
        }
    }


    /**
     * Example: a front camera with orientation 270 at ROTATION_90 gives (270 + 90) % 360 = 0, then
     * (360 - 0) % 360 = 0. A back camera with orientation 90 at ROTATION_0 gives (90 - 0 + 360) %
     * 360 = 90. An unknown rotation value counts as 0 degrees.
     */
    private int getCameraDisplayOrientation(Camera.CameraInfo info, int rotationRes) {
        int degrees = 0;
        Log.d("wzd", "rotation:" + rotationRes);
        switch (rotationRes) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;

            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        LogUtil.d("pcm", "rotation degree:" + result);
        return result;
    }


    /**
     * Prefers the front camera, falls back to the back one, and throws when initCameraInfo found
     * neither.
     */
    public int getCameraId() {
        if(hasFrontCamera()) {
            return mFrontCameraId;
        } else if(hasBackCamera()) {
            return mBackCameraId;
        }
        throw new RuntimeException("No available camera id found.");
    }

    private boolean hasBackCamera() {
        return mBackCameraId != -1;
    }

    private boolean hasFrontCamera() {
        return mFrontCameraId != -1;
    }

    /**
     * Needs an open camera; returns the first size with the smallest width, or null when no sizes
     * are listed.
     */
    public Camera.Size getCameraSize() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> supportedList = parameters.getSupportedPreviewSizes();
        Camera.Size cSize = null;
        int minW = 0;
        if (supportedList.size() > 0) {
            for (Camera.Size size : supportedList) {
                if (minW == 0 || minW > size.width) {
                    minW = size.width;
                    cSize = size;
                }
            }
        }
        return cSize;
    }



    /**
     * Needs startPreview to have created avcCodec first.
     */
    public void start() {
        Log.d("wzd", "start()");
        avcCodec.startEncoderThread();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The null check covers frames that arrive after close has cleared the encoder.
        if (avcCodec != null) {
            avcCodec.putYUVData(data, data.length);
        }
    }

    public void openCamera(int CameraId, int rotationRes) {
        // Opening twice is a no-op, so a new rotation takes effect only after closeCamera.
        if (mCamera != null) {
            return;
        }
        mCamera = Camera.open(CameraId);
        mCameraId = CameraId;
        // Any id that is not the front id is given the back camera's info.
        mCameraInfo = CameraId == mFrontCameraId ? mFrontCameraInfo : mBackCameraInfo;
        LogUtil.d("pcm", "Camera["+ CameraId +"] has been opened.");
        mCamera.setDisplayOrientation(getCameraDisplayOrientation(mCameraInfo, rotationRes));
    }

    public void startPreview(SurfaceHolder surfaceHolder, int width, int height) {
        Camera mCamera;
        mCamera = this.mCamera;
        // The encoder is built once, at the first preview size, and reused until close.
        if (avcCodec == null) {
            avcCodec = new AvcT8Encoder(width, height);
        }
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
            Camera.Parameters parameters = mCamera.getParameters();
            List<Integer> formatList = parameters.getSupportedPreviewFormats();
            // NV21 is requested only when supported; otherwise the camera's current format is
            // kept.
            if(formatList.contains(ImageFormat.NV21)) {
                parameters.setPreviewFormat(ImageFormat.NV21);
            }
            // The size is not checked against getSupportedPreviewSizes, so setParameters can
            // reject an unsupported size.
            parameters.setPreviewSize(width, height);
            mCamera.setParameters(parameters);

            if (surfaceHolder != null) {
                try {
                    mCamera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            LogUtil.d("pcm", "start Preview");
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if(mCamera != null) {
            // The callback is removed before stopping, so no more frames reach onPreviewFrame.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            LogUtil.d("pcm","stopPreview() called");
        }
    }

    public void closeCamera() {
        if(mCamera != null) {
            mCamera.release();
            mCameraId = -1;
            mCameraInfo = null;
            mCamera = null;
        }

    }

    /**
     * The encoder is stopped first, then the preview and finally the camera is released;
     * startPreview afterwards creates a new encoder.
     */
    public void close() {
        if (avcCodec != null) {
            avcCodec.stopThread();
            avcCodec = null;
        }

        stopPreview();
        closeCamera();
    }

}
