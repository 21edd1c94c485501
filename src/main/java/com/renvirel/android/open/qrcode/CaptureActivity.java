/*
 * Keeps at most one frame in flight. A one-shot preview callback is armed only at the start and
 * after a failed decode, so frames never pile up on the decode thread. Opening the camera and
 * creating the surface may happen in either order, and whichever comes second starts the preview.
 * The decode thread lives from onCreate to onDestroy. The camera is opened in onResume and
 * released in onPause.
 */
package com.renvirel.android.open.qrcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.constants.Constants;
import com.renvirel.android.open.feed.util.LogUtils;

import java.io.IOException;

/**
 * Scans a code with the camera: preview frames go one at a time to a decode thread, which decodes
 * them with zxing; a decoded frame reaches onHandleDecode on the main thread, a failed one asks
 * for the next frame. The camera is held only while the screen is in front.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Identifies the permission prompt. The prompt pauses this screen, and the following onResume
     * checks the permission again.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * Null while the screen is not resumed or when opening failed.
     */
    private Camera camera;
    /**
     * Set between surfaceCreated and surfaceDestroyed. The preview starts only when both this and
     * the camera exist.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Runs on its own thread, so zxing's work stays off the main thread.
     */
    private Handler decodeHandler;
    /**
     * Used only on the decode thread and reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Bound to the main looper, so decode results are handled where the camera and views may be
     * touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.ID_DECODE_SUCCEEDED) {
                Bundle data = msg.getData();
                // The Result travels in obj; the thumbnail and its scale factor travel in the
                // bundle.
                onHandleDecode((Result) msg.obj, (Bitmap) data.getParcelable("barcode_bitmap"),
                        data.getFloat("barcode_scaled_factor"));
            } else if (msg.what == Constants.ID_DECODE_FAILED) {
                // A miss re-arms the callback for the next frame, which keeps the loop going. A
                // success does not re-arm it, so decoding stops.
                requestFrame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);

        // Started here and stopped only by the ID_QUIT message from onDestroy.
        HandlerThread decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.ID_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == Constants.ID_QUIT) {
                    // Ends the thread. Messages sent to decodeHandler afterwards are dropped.
                    getLooper().quit();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            // Opens the first back-facing camera. It throws when the camera is busy, and the
            // screen then stays without a preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.e("camera unavailable: " + e.getMessage());
            return;
        }
        // If the surface already exists, start now; otherwise surfaceCreated starts the preview.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Drops results still waiting on the main thread. A failure the decode thread posts later
        // still arrives, which is why requestFrame checks the camera for null.
        mainHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            // Disarms the one-shot callback so no further frame goes to the decode thread.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null tells requestFrame and surfaceCreated that the camera is released.
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Sent as a message, so the thread quits only after any decode already queued.
        decodeHandler.sendEmptyMessage(Constants.ID_QUIT);
        super.onDestroy();
    }

    private void startPreview() {
        try {
            // A failure is only logged, and the preview is still started.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            LogUtils.e("preview display: " + e.getMessage());
        }
        camera.startPreview();
        // Arms the first frame; later frames are armed only after a miss.
        requestFrame();
    }

    private void requestFrame() {
        if (camera != null) {
            // One-shot: the camera delivers a single frame and then clears the callback.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The buffer carries no dimensions, so the preview size is read for each frame and travels
        // in arg1 and arg2.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.obtainMessage(Constants.ID_DECODE, size.width, size.height, data).sendToTarget();
    }

    /** On the decode thread: an NV21 frame's luminance through zxing. */
    private void decode(byte[] data, int width, int height) {
        // The crop spans the whole frame, with no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the reader's setup across frames instead of rebuilding it each
            // time.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            int thumbWidth = source.getThumbnailWidth();
            // renderThumbnail returns ARGB pixels of a down-scaled copy, whose row stride equals
            // its width.
            Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), 0, thumbWidth, thumbWidth,
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            Message message = mainHandler.obtainMessage(Constants.ID_DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", thumbnail);
            // Thumbnail width over frame width, e.g. 320 / 640 = 0.5. Result points can be
            // multiplied by it to land on the thumbnail.
            bundle.putFloat("barcode_scaled_factor", (float) thumbWidth / width);
            message.setData(bundle);
            message.sendToTarget();
        } catch (ReaderException e) {
            // Only a ReaderException counts as a miss, covering not-found, checksum and format
            // errors.
            mainHandler.sendEmptyMessage(Constants.ID_DECODE_FAILED);
        } finally {
            // Clears the reader's per-decode state after a hit or a miss, before the next frame.
            reader.reset();
        }
    }

    /**
     * A code was decoded; scanning stops. Subclasses act on the result.
     */
    public void onHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // The base class only logs. The preview keeps running, but no further frame is decoded.
        LogUtils.d("decoded " + rawResult.getBarcodeFormat() + ": " + rawResult.getText());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Whichever arrives second, this surface or the camera, starts the preview.
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the reference is cleared; the camera is released in onPause.
        surfaceHolder = null;
    }
}
