/*
 * When the surface is created, the camera opens and the preview starts. From then on, frames are
 * requested one at a time: requestFrame asks for one preview callback, and onPreviewFrame decodes
 * it. It either returns the text as the result or schedules the next request after
 * DECODE_INTERVAL. releaseCamera, called on surface loss or failure, ends the loop by clearing
 * previewing and the pending posts before it releases the camera.
 */
package com.bravitec.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码：打开后置摄像头预览，逐帧用 zxing 识别，识别到后把文字放在 extra "result"
 * 中以 RESULT_OK 返回；摄像头打不开或用户返回时不带结果结束。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Pause between two decode attempts, in milliseconds. */
    private static final long DECODE_INTERVAL = 200;

    private Camera camera;

    private MultiFormatReader reader;

    private Handler handler = new Handler();

    /**
     * True only between a started preview and releaseCamera. requestFrame checks it so that a late
     * post never touches a released camera.
     */
    private boolean previewing;

    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            if (camera != null && previewing) {
                // One-shot, so at most one frame is in flight and decoding never overlaps the next
                // frame.
                camera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Restricting the reader to QR codes means other barcode formats in view are never
        // reported.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no index picks the first back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                // No back-facing camera.
                finish();
                return;
            }
            camera.setPreviewDisplay(holder);
            // Turns the on-screen preview to portrait. The frames passed to onPreviewFrame keep
            // the sensor's own orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where it is supported. Otherwise the camera keeps its
            // default focus mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            previewing = true;
            // Starts the frame loop with an immediate request rather than waiting DECODE_INTERVAL.
            handler.post(requestFrame);
        } catch (IOException | RuntimeException e) {
            // The camera is in use or its permission was not granted.
            e.printStackTrace();
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A callback without data still schedules the next request, so the loop keeps running.
        if (data == null) {
            handler.postDelayed(requestFrame, DECODE_INTERVAL);
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null) {
            handler.postDelayed(requestFrame, DECODE_INTERVAL);
            return;
        }
        // Once a code is found, no new frame is requested. finish leads to surfaceDestroyed, which
        // releases the camera.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Decodes one NV21 preview frame; only its luminance plane is read. Returns null when the
     * frame holds no readable QR code.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            // decodeWithState reuses the hints set in onCreate instead of reading them again for
            // every frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException | IllegalArgumentException e) {
            return null;
        } finally {
            // Clears the reader's per-decode state whether or not a code was found.
            reader.reset();
        }
    }

    private void releaseCamera() {
        // Pending frame requests are removed and previewing is cleared first, so no callback
        // reaches the camera after it is released. A second call finds camera null and only clears
        // the flags.
        handler.removeCallbacks(requestFrame);
        previewing = false;
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
