/*
 * Runs BindDeviceActivity the way RegisterActivity opens it, against the BackendStandIn and the
 * ReaderStandIn readers each test installs. One test scans a QR code through a real
 * CaptureActivity fed a generated preview frame, then binds the reader. It checks the stored
 * Device and the bind_device request body. The other test checks both refusal messages: one for a
 * code already bound to another account, one for a reader that is not in range. setUp clears the
 * user and the device held by BaseApplication, so neither carries over between tests.
 */
package com.lanvotor.selledor.controler.device;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.login.RegisterActivity;
import com.lanvotor.selledor.controler.other.PracticeActivity;
import com.lanvotor.selledor.controler.scan.CaptureActivity;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.BindDeviceRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding a reader after registering: its code, scanned or typed, gives the reader's Bluetooth name
 * (device_name); the reader is searched for and, once found, bound to the account (bind_device) and
 * stored with its PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceActivityTest {

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        context = RuntimeEnvironment.getApplication();
        BaseApplication.setUser(null);
        BaseApplication.setDevice(null);
    }

    /** The screen as RegisterActivity opens it. */
    private BindDeviceActivity openAfterRegistering() {
        // The fromActivity extra marks the screen as opened after registration, and it is later
        // passed on to PracticeActivity.
        Intent intent = new Intent(context, BindDeviceActivity.class)
                .putExtra("fromActivity", RegisterActivity.class.getName());
        return Robolectric.buildActivity(BindDeviceActivity.class, intent).setup().get();
    }

    /** A preview frame (NV21) whose picture is the QR code of the text. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // The code is rendered as a height-by-height square in the frame's top-left corner. For a
        // 640x480 frame that is a 480x480 block, with white columns to its right.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
        // 640x480 needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Every byte starts at 255, so the luma outside the code is white. The chroma bytes are
        // never touched, since barcode decoding reads only luma.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < height; x++) {
                // Only the luma plane is written, with row y starting at y*width. For example,
                // x=10, y=2 sets byte 1290, which becomes 0 for a dark module and 255 for a light
                // one.
                frame[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void scannedCodeFindsTheReaderBindsItAndStoresIt() throws Exception {
        JobSteps.storeUser("13700002001", "123456");
        backend.addDevice("SD200001", "ADX200001", "6543");
        new ReaderStandIn("ADX200002", "1111").install(); // a neighbour's reader, also in range
        // Both readers are in range. The bind must pick ADX200001, the Bluetooth name the backend
        // gives for SD200001, and ignore the neighbour's reader.
        new ReaderStandIn("ADX200001", "6543").install();
        BindDeviceActivity screen = openAfterRegistering();

        screen.findViewById(R.id.device_scan).performClick();
        // The scan button starts CaptureActivity for a result, and the test builds that activity
        // itself from the recorded intent.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        // The test calls surfaceCreated on every callback registered on the preview's holder
        // itself, as a real surface would trigger it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Setting the preview size to 640x480 makes the size the capture screen reads match the
        // frame built below.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        // The frame is passed straight to onPreviewFrame, as if the camera had delivered it.
        capture.onPreviewFrame(frameShowing("SD200001", 640, 480), camera);
        // A successful decode finishes the capture screen. Its result code and intent are then
        // handed back to the bind screen by hand, as the system would do.
        JobSteps.await(capture::isFinishing);
        shadowOf(screen).receiveResult(scan.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        assertEquals("SD200001", ((EditText) screen.findViewById(R.id.device_text)).getText().toString());

        screen.findViewById(R.id.device_button).performClick();
        // After binding, PracticeActivity is started, and it receives the bind screen as its
        // fromActivity.
        Intent next = JobSteps.started(PracticeActivity.class.getName());

        assertEquals(BindDeviceActivity.class.getName(), next.getStringExtra("fromActivity"));
        // The stored device must combine the scanned code with the Bluetooth name and PIN the
        // backend gave for it, and it must belong to the stored user.
        Device device = new DeviceService(context).queryDevice();
        assertEquals("SD200001", device.getDeviceCode());
        assertEquals("ADX200001", device.getBtName());
        assertEquals("6543", device.getBtPin());
        assertEquals("13700002001", device.getUser().getUsername());
        assertTrue(backend.lastBody("bind_device").contains("SD200001"));
    }

    /** device_name answers code 6 for a reader bound elsewhere; a reader out of reach is given up on. */
    @Test
    public void readerOfAnotherAccountOrOutOfReachIsNotBound() throws Exception {
        backend.addDevice("SD200002", "ADX200002", "1111");
        String other = backend.addAccount("13700002002", "123456");
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to record success.
        final boolean[] bound = {false};
        BindDeviceRequest request = new BindDeviceRequest();
        request.setDeviceCode("SD200002");
        // Binds SD200002 to a second account directly through the home ApiRest. This makes the
        // later attempt meet a reader that is already taken.
        new ApiRest(context).buildBindDevice(other, request, new ApiRestCallBack<Map<String, String>>(context) {
            @Override
            public void onSucceed(BaseResBean<Map<String, String>> baseRes) {
                bound[0] = true;
            }
        });
        JobSteps.await(() -> bound[0]);
        JobSteps.storeUser("13700002003", "123456");
        backend.addDevice("SD200003", "ADX200003", "2222");
        // Only a reader with an unrelated name is in range, so the search for ADX200003 finds
        // nothing.
        new ReaderStandIn("ADX299999", "3333").install();
        BindDeviceActivity screen = openAfterRegistering();
        EditText code = (EditText) screen.findViewById(R.id.device_text);

        code.setText("SD200002");
        screen.findViewById(R.id.device_button).performClick();
        JobSteps.awaitMessage("该设备已被其他用户使用");

        code.setText("SD200003");
        screen.findViewById(R.id.device_button).performClick();
        JobSteps.awaitMessage("没有找到该设备，请确认设备已经通电并开启，并将手机靠近设备");
        // Neither refusal may leave a device in the local database.
        assertNull(new DeviceService(context).queryDevice());
    }
}
