/*
 * Walks from the home screen's "我的" tab into ManagerDeviceActivity and on to BindDeviceActivity to
 * swap the bound reader for another. The swap happens after a practice test has been taken and
 * synced. Helpers open whatever screen the last activity started, run a practice through
 * PracticeActivity, and install readers that show a given strip code and picture. The reader link
 * is closed before and after each test. setUp also clears BaseApplication's user and device and
 * turns AppConfig.ISFASTTEST off.
 */
package com.lanvotor.selledor.controler.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.history.HistoryActivity;
import com.lanvotor.selledor.controler.other.PracticeActivity;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "我的设备" from the "我的" tab: changing the bound reader, after the practice, for another one. */
@RunWith(RobolectricTestRunner.class)
public class ManagerDeviceActivityTest {

    private BackendStandIn backend;
    private Context context;

    @Before
    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        context = RuntimeEnvironment.getApplication();
        BaseApplication.setUser(null);
        BaseApplication.setDevice(null);
        // A static flag keeps its value across tests in the same process, so it is reset here
        // every time.
        AppConfig.ISFASTTEST = false;
    }

    /**
     * Checks that the last started activity has the expected class before building it from that
     * same intent, so a wrong navigation fails at this step.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The practice from the "我的" tab, taken to its result. */
    private static void practice(Activity home) throws Exception {
        home.findViewById(R.id.my).performClick();
        home.findViewById(R.id.mine_practice_layout).performClick();
        open(home, PracticeActivity.class).findViewById(R.id.practice_button).performClick();
        // takeTest drives the screen the practice button opens. The link is then closed, so the
        // next practice connects again.
        JobSteps.takeTest(AppStart.showNextActivity(5000));
        JobSteps.closeReaderLink();
    }

    /**
     * Installs the reader, sets the strip code it reports, and gives it a 2000-byte picture to
     * send.
     */
    private static ReaderStandIn reader(String btName, String pin, String strip) {
        ReaderStandIn reader = new ReaderStandIn(btName, pin);
        reader.install();
        reader.setStrip(strip);
        reader.setPicture(new byte[2000]);
        return reader;
    }

    @Test
    public void boundReaderIsChangedForAnotherOne() throws Exception {
        JobSteps.storeUser("13700002101", "123456");
        // The id of this local row is kept. The change must update this row instead of adding one,
        // as the later check on old.getId() requires.
        Device old = JobSteps.storeDevice("SD210001", "ADX210001", "1111");
        JobSteps.bindOnServer("13700002101", "SD210001", "ADX210001", "1111");
        backend.addDevice("SD210002", "ADX210002", "2222");
        // Each reader's strip code below contains one of these paper numbers.
        backend.addPaper("002101", 2);
        backend.addPaper("002102", 2);
        ReaderStandIn oldReader = reader("ADX210001", "1111", "9002101X");
        ReaderStandIn newReader = reader("ADX210002", "2222", "9002102X");
        Activity home = JobSteps.startSyncingAll();
        practice(home);
        // The practice result is synced by hand before the reader is changed.
        JobSteps.syncByHand(home);

        home.findViewById(R.id.mine_device_layout).performClick();
        ManagerDeviceActivity manager = open(home, ManagerDeviceActivity.class);
        assertTrue(AppStart.texts(manager.getWindow().getDecorView()).contains("我的设备"));
        manager.findViewById(R.id.device_change_layout).performClick();
        BindDeviceActivity change = open(manager, BindDeviceActivity.class);
        assertTrue(AppStart.texts(change.getWindow().getDecorView()).contains("更换设备"));
        EditText code = (EditText) change.findViewById(R.id.device_text);
        // The change screen opens with the currently bound code already filled in.
        assertEquals("SD210001", code.getText().toString());
        code.setText("SD210002");
        change.findViewById(R.id.device_button).performClick();
        JobSteps.awaitMessage("设备更换成功！");
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(change.isFinishing());
        Device device = new DeviceService(context).queryDevice();
        // Same row, now holding the second reader's code, Bluetooth name and PIN.
        assertEquals(old.getId(), device.getId());
        assertEquals("SD210002", device.getDeviceCode());
        assertEquals("ADX210002", device.getBtName());
        assertEquals("2222", device.getBtPin());
        // the practice's period is finished, and the history keeps it hidden
        home.findViewById(R.id.mine_report_layout).performClick();
        Activity history = open(home, HistoryActivity.class);
        // The "no history" notice is hidden, yet the list shows no text, because the practice
        // period exists but is not listed.
        assertEquals(View.GONE, history.findViewById(R.id.no_history).getVisibility());
        assertEquals(Collections.emptyList(), AppStart.texts(history.findViewById(R.id.periodListLayout)));

        // the next practice reads the new reader's strip, with the old reader still in range
        int oldPhotos = oldReader.photos().size();
        practice(home);
        assertEquals(oldPhotos, oldReader.photos().size());
        assertTrue(newReader.photos().toString(), newReader.photos().keySet().iterator().next().endsWith("_9002102X"));
    }
}
