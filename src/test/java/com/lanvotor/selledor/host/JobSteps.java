package com.lanvotor.selledor.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.EditText;

import com.bramefen.generalutil.TimeUtil;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.controler.testing.TestFinishFragment;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.service.CountDownTestingService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.VolleyCallBackImpl;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.ChangeClientInfoReqBean;
import com.selledor.service.api.home.reqbean.EventRequest;
import com.selledor.service.api.home.reqbean.UploadImageRequest;
import com.selledor.service.api.home.resbean.ClientInfoResponse;
import com.selledor.service.api.home.resbean.UploadPictureResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests do as the user and wait for, beside the start in {@link AppStart}. */
public final class JobSteps {

    private JobSteps() {
    }

    /**
     * Runs the main looper (where Volley delivers) until the call gives true or, if it gives
     * something else, a value; returns that. Fails after 30 s, the longest any test waits.
     */
    public static <T> T await(Callable<T> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        T value;
        while ((value = done.call()) == null || Boolean.FALSE.equals(value)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }

    /** Runs the main looper until the latest alert dialog shows the message. */
    public static void awaitMessage(String message) throws Exception {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    /** Runs the main looper until an activity of the class is started (others are passed over). */
    public static Intent started(String className) throws Exception {
        return await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(className) ? next : null;
        });
    }

    /** An account on the backend, stored on the phone as a login leaves it. */
    public static User storeUser(String username, String password) throws IOException {
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        user.setToken(AppStart.backend().addAccount(username, password));
        new UserService(RuntimeEnvironment.getApplication()).createUser(user);
        return user;
    }

    /** A reader stored on the phone as binding leaves it. */
    public static Device storeDevice(String deviceCode, String btName, String btPin) {
        Device device = new Device();
        device.setDeviceCode(deviceCode);
        device.setBtName(btName);
        device.setBtPin(btPin);
        new DeviceService(RuntimeEnvironment.getApplication()).createDevice(device);
        return device;
    }

    /** A reader the server knows, named as the account's own in its client info (cycle 28). */
    public static void bindOnServer(String username, String deviceCode, String btName, String blePassword)
            throws IOException {
        AppStart.backend().addDevice(deviceCode, btName, blePassword);
        AppStart.backend().setClientInfo(username, "{\"username\":\"" + username + "\",\"cycle\":28,\"deviceCode\":\""
                + deviceCode + "\",\"deviceNo\":\"" + btName + "\",\"blePassword\":\"" + blePassword + "\"}");
    }

    /** Home's sync icon, confirmed; runs the main looper until the sync's progress dialog is gone. */
    public static void syncByHand(Activity home) throws Exception {
        home.findViewById(R.id.home_sync).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    /** Starts the app as after a failed sync, so the start syncs everything; returns the screen it opens. */
    public static Activity startSyncingAll() throws Exception {
        new SynchronizeService(RuntimeEnvironment.getApplication()).editorSharedPreferences(true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return AppStart.showNextActivity(20000);
    }

    /**
     * A cycle started on the account as the menstruation questionnaire starts it, through the
     * app's own calls (client info, then the bleeding event), daysAgo days back with the test
     * time "HH:mm", which this phone has not synced yet.
     */
    public static void sendCycleStart(String token, int daysAgo, String testTime) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ChangeClientInfoReqBean info = new ChangeClientInfoReqBean();
        info.setLastBleeding(new SimpleDateFormat("yyyy-M-d").format(day.getTime()));
        info.setPreferTestTime(ToolUtil.getHoreTimeReturnMinuteVal(testTime));
        EventRequest event = new EventRequest();
        event.setEventId("1");
        event.setEventName("bleeding");
        event.setCreateTime(new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(day.getTime()));
        event.setTestTypes(new String[] {"sperm", "male_fsh", "egg_quality", "layegg", "pregnant", "embryo"});
        ApiRest api = new ApiRest(RuntimeEnvironment.getApplication());
        AtomicBoolean sent = new AtomicBoolean();
        api.modifyClientInfo(token, info, new VolleyCallBackImpl<ClientInfoResponse>() {
            @Override
            public void onSuccess(BaseResBean<ClientInfoResponse> bean) {
                api.buildEvent(token, event, new VolleyCallBackImpl<UploadPictureResponse>() {
                    @Override
                    public void onSuccess(BaseResBean<UploadPictureResponse> bean) {
                        sent.set(true);
                    }
                });
            }
        });
        await(sent::get);
    }

    /**
     * A capture that the app uploaded and the server analysed, as CountDownTestingService sends a
     * male test or practice (no plan time; a planned type's capture takes its first open item).
     */
    public static void sendCapture(String token, String testType, String barcode, byte[] picture) throws Exception {
        UploadImageRequest upload = new UploadImageRequest();
        upload.setTransportType(1);
        upload.setPicByte(picture);
        upload.setBarCode(barcode);
        upload.setTestType(testType);
        upload.setTestTime(URLEncoder.encode(TimeUtil.toBeijingZone(TimeUtil.getDateTime(System.currentTimeMillis())),
                "GBK"));
        AtomicBoolean sent = new AtomicBoolean();
        new ApiRest(RuntimeEnvironment.getApplication()).sendImage(upload, token, null,
                new VolleyCallBackImpl<UploadPictureResponse>() {
                    @Override
                    public void onSuccess(BaseResBean<UploadPictureResponse> bean) {
                        sent.set(true);
                    }
                });
        await(sent::get);
    }

    /**
     * A test taken from its first instruction step, with the reader in range and its strip and
     * picture set: the steps, the start once the reader is ready, and the countdown service run to
     * the finished screen. Returns the countdown screen, which shows it.
     */
    public static FragmentActivity takeTest(Activity first) throws Exception {
        first.findViewById(R.id.startTestButton).performClick();
        AppStart.showNextActivity(5000).findViewById(R.id.startTestButton_two).performClick();
        Activity third = AppStart.showNextActivity(5000);
        Button start = third.findViewById(R.id.startTestButton);
        await(() -> third.getString(R.string.btReady).contentEquals(start.getText()));
        start.performClick();
        FragmentActivity countdown = (FragmentActivity) AppStart.showNextActivity(20000);
        ServiceController<CountDownTestingService> service = Robolectric.buildService(CountDownTestingService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        await(() -> find(countdown.getSupportFragmentManager(), TestFinishFragment.class));
        service.destroy();
        return countdown;
    }

    /** The reader link is one per process: no test starts or ends with it open. */
    public static void closeReaderLink() {
        if (BluetoothDomuscopeProcess.getInstance() != null) {
            BluetoothDomuscopeProcess.getInstance().close();
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The first fragment of the type, searched through the added fragments' children too. */
    public static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
