package com.lanvotor.selledor.controler.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.process.manager.DeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "我的设备" from the "我的" tab: changing the bound reader for another one. */
@RunWith(RobolectricTestRunner.class)
public class ManagerDeviceActivityTest {

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        context = RuntimeEnvironment.getApplication();
        BaseApplication.setUser(null);
        BaseApplication.setDevice(null);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void boundReaderIsChangedForAnotherOne() throws Exception {
        User user = JobSteps.storeUser("13700002101", "123456");
        Device old = new Device();
        old.setUser(user);
        old.setDeviceCode("SD210001");
        old.setBtName("ADX210001");
        old.setBtPin("1111");
        new DeviceService(context).createDevice(old);
        TestDataStage practiced = new TestDataStage();
        practiced.setBaseTestType(BaseApplication.getTestTypeMap().get("mock_test"));
        practiced.setStatus(TestDataStage.STAGE_FINISH);
        new TestDataStageDao(context).create(practiced);
        backend.addDevice("SD210002", "ADX210002", "2222");
        new ReaderStandIn("ADX210002", "2222").install();

        Intent home = new Intent(context, TestHomeActivity.class)
                .putExtra("fromActivity", SplashScreenActivity.class.getName());
        TestHomeActivity homeScreen = Robolectric.buildActivity(TestHomeActivity.class, home).setup().get();
        homeScreen.findViewById(R.id.my).performClick();
        homeScreen.findViewById(R.id.mine_device_layout).performClick();
        ManagerDeviceActivity manager = open(homeScreen, ManagerDeviceActivity.class);
        assertTrue(AppStart.texts(manager.getWindow().getDecorView()).contains("我的设备"));
        manager.findViewById(R.id.device_change_layout).performClick();
        BindDeviceActivity change = open(manager, BindDeviceActivity.class);
        assertTrue(AppStart.texts(change.getWindow().getDecorView()).contains("更换设备"));
        EditText code = (EditText) change.findViewById(R.id.device_text);
        assertEquals("SD210001", code.getText().toString());

        code.setText("SD210002");
        change.findViewById(R.id.device_button).performClick();
        JobSteps.awaitMessage("设备更换成功！");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(change.isFinishing());
        Device device = new DeviceService(context).queryDevice();
        assertEquals(old.getId(), device.getId());
        assertEquals("SD210002", device.getDeviceCode());
        assertEquals("ADX210002", device.getBtName());
        assertEquals("2222", device.getBtPin());
    }
}
