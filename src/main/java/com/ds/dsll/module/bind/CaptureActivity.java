/*
 * Flow: surfaceCreated opens the camera and asks for one preview frame. onPreviewFrame decodes
 * that frame and asks for another when nothing is found. A decoded code goes to handleCode, which
 * sets handling and queries the server. toBind then starts the matching bind screen and finishes.
 * When the code is not found or not supported, handling is cleared and the one-shot callback is
 * re-armed. The camera is released in surfaceDestroyed and again in onDestroy, and the pending
 * query is disposed on destroy.
 */
package com.ds.dsll.module.bind;

import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.old.activity.DoorLockAddNewActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.product.a8.ui.bind.BindDoorLockActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.disposables.Disposable;

/**
 * 扫码添加设备：相机预览中识别设备二维码，按二维码内容向服务器查询设备，
 * 再按产品进入对应的绑定界面（与设备雷达列表点击相同；D8、T8、P8 网关经 MQTT 绑定）。
 * 从房间进入时（signType "choseFromRoom"）把房间名、房间 id 带给绑定界面。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public String token;
    /**
     * These defaults are replaced in initData. getStringExtra returns null for a missing extra, so
     * the fields can become null.
     */
    public String signType = "";
    public String roomId = "";
    public String roomName = "";
    public Camera camera;
    public SurfaceView previewView;
    public Disposable disposable;
    /**
     * 查询进行中不再识别新的画面
     */
    public boolean handling = false;
    /**
     * One reader is reused for every frame and reset after each decode.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        if (intent != null) {
            signType = intent.getStringExtra("signType");
            roomId = intent.getStringExtra("roomId");
            roomName = intent.getStringExtra("roomName");
        }
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.scan_add_device);
        // The activity is the listener. BaseActivity's handleClick finishes for this id.
        findViewById(R.id.left_image_view).setOnClickListener(this);
        previewView = findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. It returns null when there is none, and the
            // following call then fails into the catch below.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
            // Delivers a single frame and then unregisters. Every later frame must be requested
            // again, so only one frame is processed at a time.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            LogUtil.e("capture", "open camera: " + e);
            Toast.makeText(this, R.string.open_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Releases the camera whenever the surface goes away. surfaceCreated opens it again when
        // the surface returns.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Returns without re-arming. While a query runs no frames arrive until handleCode or
        // toBind asks for one.
        if (handling || data == null) {
            return;
        }
        // The frame has no size of its own. The decoder needs the preview size to read the bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (TextUtils.isEmpty(text)) {
            camera.setOneShotPreviewCallback(this);
        } else {
            handleCode(text);
        }
    }

    /**
     * 识别一帧 NV21 预览画面中的二维码，识别不到返回 null
     */
    public String decode(byte[] data, int width, int height) {
        try {
            // Treats the first width*height bytes, the Y plane of NV21, as luminance. It crops the
            // full frame and does not mirror it.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            // No code found and unreadable frames both give null, and the caller treats null like
            // empty text.
            return null;
        } finally {
            // Clears the reader's state in both outcomes so the next frame starts fresh.
            reader.reset();
        }
    }

    /**
     * 按二维码内容（设备编码）查询设备并进入绑定界面；查不到时提示并继续扫码
     */
    public void handleCode(String code) {
        // Set before the request, so frames arriving during the query are ignored.
        handling = true;
        disposable = HttpContext.apply(HttpContext.getApi().getDeviceRelation(code, token)).subscribeWith(new RespObserver<DeviceRelation>() {
            @Override
            public void onCompleted(int errCode, DeviceRelation deviceRelation) {
                // Success needs code 0 and a device. Anything else shows a message and resumes
                // scanning.
                if (deviceRelation != null && deviceRelation.code == 0 && deviceRelation.data != null) {
                    toBind(deviceRelation);
                } else {
                    // Shows the server's msg when there is one, otherwise the local not-found
                    // text.
                    Toast.makeText(CaptureActivity.this,
                            deviceRelation != null && !TextUtils.isEmpty(deviceRelation.msg) ? deviceRelation.msg : getString(R.string.scan_device_not_found),
                            Toast.LENGTH_SHORT).show();
                    handling = false;
                    // The camera may already be released if the surface went away during the
                    // query.
                    if (camera != null) {
                        camera.setOneShotPreviewCallback(CaptureActivity.this);
                    }
                }
            }
        });
    }

    private void toBind(DeviceRelation deviceRelation) {
        CacheActivityUtils.addActivity(this);
        DeviceRelation.DataBean device = deviceRelation.data;
        String productNo = device.productNo;
        // salesName is preferred and productName is the fallback. Only the two lock branches send
        // it.
        String productType = !TextUtils.isEmpty(device.salesName) ? device.salesName : device.productName;
        Intent intent;
        // Exact match on the product number. It sends only the mac on top of the shared extras
        // below.
        if ("doorlock_lh01".equals(productNo)) {
            intent = new Intent(this, DoorLockAddNewActivity.class);
            intent.putExtra("mac", device.mac);
        } else if (ProductType.isDsLock(productNo)) {
            intent = new Intent(this, BindDoorLockActivity.class);
            intent.putExtra("p2pId", device.p2pid);
            intent.putExtra("device_mac", device.mac);
            intent.putExtra("productNo", productNo);
        } else if (productNo != null && (productNo.contains("nas_s8") || productNo.equals("camera_d8")
                || productNo.contains("telephone_t8") || productNo.contains("gateway_p8"))) {
            // S8 joins over its access point (key_source 1); D8, T8 and the P8 gateway are told over MQTT (0).
            intent = new Intent(this, MqttBindActivity.class);
            intent.putExtra("identify", device.identify);
            intent.putExtra("key_source", productNo.contains("nas_s8") ? 1 : 0);
            intent.putExtra("deviceId", device.id);
            intent.putExtra("p2pId", device.p2pid);
            intent.putExtra("product_thumb", device.pic);
            intent.putExtra("product_name", device.productName);
            intent.putExtra("productNo", productNo);
            intent.putExtra("roomId", roomId);
            intent.putExtra("roomName", roomName);
            // This branch returns before the shared extras below, so only the extras set here are
            // sent.
            startActivity(intent);
            finish();
            return;
        } else {
            // Unsupported products do not leave the screen. Scanning resumes after the toast.
            Toast.makeText(this, R.string.scan_device_not_support, Toast.LENGTH_SHORT).show();
            handling = false;
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
            return;
        }
        // Shared extras for both lock branches, including the room details and the signType from
        // the intent.
        intent.putExtra("name", device.name);
        intent.putExtra("deviceId", device.id);
        intent.putExtra("deviceRelationType", device.deviceRelationType);
        intent.putExtra("type", "saosao");
        intent.putExtra("signType", signType);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("productName", productType);
        intent.putExtra("pic", device.pic);
        intent.putExtra("thumb", device.thumb);
        startActivity(intent);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches this activity during
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null makes a second call a no-op and makes handleCode skip re-arming.
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera again in case surfaceDestroyed did not run first. The call is a
        // no-op if it already did.
        releaseCamera();
        if (disposable != null) {
            // Disposing the subscription stops a query still in flight from calling onCompleted
            // after destroy.
            disposable.dispose();
        }
    }
}
