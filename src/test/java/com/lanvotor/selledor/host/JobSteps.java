package com.lanvotor.selledor.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.process.manager.UserService;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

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

    /** Starts the app as after a failed sync, so the start syncs everything; returns the screen it opens. */
    public static Activity startSyncingAll() throws Exception {
        new SynchronizeService(RuntimeEnvironment.getApplication()).editorSharedPreferences(true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return AppStart.showNextActivity(20000);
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
