/*
 * Goes through the settings screen with a stored account. The two checkboxes flip the static
 * AppConfig flags and store them in their own shared-preference files, and a logged line is
 * uploaded through UploadLogActivity to the backend. Confirming the logout dialog returns to the
 * splash screen with the account gone from both BaseApplication and UserService.
 */
package com.lanvotor.selledor.controler.setting;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.util.AppConfig;
import com.selledor.service.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: the two switches, uploading the log file, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        app = RuntimeEnvironment.getApplication();
        // The flags are static and set before the screen is built, so the clicks below start from
        // known values: flexible on, fast test off.
        AppConfig.ISASSISANTFLEXIBLE = true;
        AppConfig.ISFASTTEST = false;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void switchesAreKeptTheLogIsUploadedAndLoggingOutClearsTheAccount() throws Exception {
        JobSteps.storeUser("13800008001", "pw8001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        CheckBox flexible = (CheckBox) setting.findViewById(R.id.assisant_flexible);
        assertTrue(flexible.isChecked());
        flexible.performClick();
        setting.findViewById(R.id.assisant_fastable).performClick();
        assertFalse(AppConfig.ISASSISANTFLEXIBLE);
        assertTrue(AppConfig.ISFASTTEST);
        // Each flag lives in a preference file named like its key. The defaults are chosen
        // opposite to the expected values, so a missing entry fails the check.
        assertFalse(app.getSharedPreferences("configInfoFlag", 0).getBoolean("configInfoFlag", true));
        assertTrue(app.getSharedPreferences("configTestFlag", 0).getBoolean("configTestFlag", false));

        // Writes a marked line through LogUtil, so the uploaded body can be checked for it.
        LogUtil.i("SettingActivityTest", "log line 8001");
        setting.findViewById(R.id.mine_error_layout).performClick();
        Intent next = nextStarted();
        assertEquals(UploadLogActivity.class.getName(), next.getComponent().getClassName());
        UploadLogActivity upload = Robolectric.buildActivity(UploadLogActivity.class, next).setup().get();
        upload.findViewById(R.id.error_relayout).performClick();
        JobSteps.awaitMessage("上报成功");
        assertTrue(backend.lastBody("upload_app_log/").contains("log line 8001"));

        // Logging out needs the confirmation dialog's positive button, and idling the looper runs
        // the work it posts before the started activity is read.
        setting.findViewById(R.id.setting_quit_layout).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(BaseApplication.getUser_2());
        assertNull(new UserService(app).getAllUser());
    }
}
