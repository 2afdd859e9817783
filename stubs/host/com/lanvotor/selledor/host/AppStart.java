package com.lanvotor.selledor.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.process.manager.UserService;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it here: Robolectric runs the manifest's launcher,
 * SplashScreenActivity, with the backend played by {@link BackendStandIn}; the main looper runs
 * until the splash opens the next screen, which is then shown. Its texts are printed and a
 * screenshot is saved as target/start-screen.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static BackendStandIn backend;

    /** The backend stand-in, started once; the app reads its address from "selledor.api.url". */
    public static synchronized BackendStandIn backend() throws IOException {
        if (backend == null) {
            backend = new BackendStandIn();
            System.setProperty("selledor.api.url", backend.start());
            System.setProperty("selledor.wechat.url", backend.getWechatUrl());
        }
        return backend;
    }

    /** Runs the main looper until an activity is started, then shows that activity. */
    public static Activity showNextActivity(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
            Thread.sleep(50);
        }
        return null;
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
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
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
        user.setToken(backend().addAccount(username, password));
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

    /** Starts the app as after a failed sync, so the start syncs everything; returns the screen it opens. */
    public static Activity startSyncingAll() throws Exception {
        new SynchronizeService(RuntimeEnvironment.getApplication()).editorSharedPreferences(true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return showNextActivity(20000);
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

    /** The texts of the visible TextViews (buttons included) of a screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays the screen out at 480 x 800 and writes it as a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        backend();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity screen = showNextActivity(30000);
        if (screen == null) {
            throw new IllegalStateException("the splash opened no screen");
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File file = new File("target/start-screen.png");
        screenshot(screen, file);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
