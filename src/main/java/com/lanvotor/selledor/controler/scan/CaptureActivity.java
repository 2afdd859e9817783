/*
 * Scans a QR code or barcode from the camera preview and returns its text to the caller. The
 * surface callbacks own the camera: surfaceCreated opens it, starts the preview and requests one
 * frame, and surfaceDestroyed stops and releases it. Each frame is decoded with ZXing on a new
 * thread, and the result is handed back to the UI thread. There a miss requests the next frame and
 * a hit finishes with RESULT_OK. At most one frame is in flight, because the next is requested
 * only after the previous result arrives.
 */
package com.lanvotor.selledor.controler.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;

/**
 * 扫一扫：从相机预览帧中识别设备编号（二维码或条形码），识别到后以 String extra "deviceCode"
 * 返回 RESULT_OK；返回键取消（没有 data）
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * One reader serves every decode call. decode is synchronized and resets the reader after each
     * attempt.
     */
    private MultiFormatReader reader = new MultiFormatReader();
    /**
     * Once a code is accepted, this stops later results from setting a second result or finishing
     * again.
     */
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        TitleFragment titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleContent("扫一扫");
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Any exception from here to the end of the try, such as a camera already in use,
            // shows a toast and closes the screen.
            camera = Camera.open();
            // 竖屏显示，取景画面转90度
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous autofocus is set only when the camera lists it among its supported modes.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // A one-shot callback delivers a single frame per request, so onDecoded must ask again
            // after each miss.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives afterwards. Setting
            // camera to null makes onDecoded drop any result still on its way.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 每次取一帧（NV21）在后台线程识别，识别不到再取下一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The preview size is read here, while the camera is still open, because the worker thread
        // may finish after the camera is released.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread() {
            @Override
            public void run() {
                final String code = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(code);
                    }
                });
            }
        }.start();
    }

    private void onDecoded(String code) {
        // Drops a result that arrives after a successful scan or after the surface was destroyed.
        if (decoded || camera == null) {
            return;
        }
        if (code == null) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        decoded = true;
        Intent intent = new Intent();
        intent.putExtra("deviceCode", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 预览帧是横向的，先把亮度数据转90度，与竖屏看到的画面一致，再识别
     *
     * @return 识别出的文字，没有识别到为 null
     */
    private synchronized String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes of an NV21 frame are the luminance plane. Only that
        // plane is rotated and decoded; the colour bytes after it are never read.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Clockwise rotation: source pixel (x, y) goes to row x, column height-1-y of a
                // buffer that is height pixels wide. With width 4 and height 2, pixel (0,0) lands
                // at index 1 and pixel (3,1) at index 6.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height are swapped to match the rotated buffer. The crop covers the whole
        // frame, and false means no horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                0, 0, height, width, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on hit and on miss alike, clearing the reader's state before the next frame.
            reader.reset();
        }
    }
}
