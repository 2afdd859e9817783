/*
 * Opens ChangePasswordActivity the way a user does, from the settings screen's row, for an account
 * stored through JobSteps, then fills in the old, new and repeated passwords and saves. A correct
 * old password must show the success message, reach the backend's change_password body and leave
 * the new password in the local store. A wrong one must show the old-password error and leave the
 * stored password as it was.
 */
package com.lanvotor.selledor.controler.setting;

import android.app.Application;
import android.content.Intent;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password from the settings screen, with the old one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The intent is taken from the application's started-activity queue, so the screen is built
     * with whatever extras the settings screen put on it.
     */
    private ChangePasswordActivity openFromSettings(String phone, String password) throws Exception {
        JobSteps.storeUser(phone, password);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_modify_password_layout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    private static void change(ChangePasswordActivity screen, String oldPassword, String newPassword) {
        JobSteps.type(screen, R.id.old_password, oldPassword);
        JobSteps.type(screen, R.id.new_password, newPassword);
        // The repeat field always gets the new password, so these tests never hit a mismatch
        // between the two.
        JobSteps.type(screen, R.id.again_password, newPassword);
        screen.findViewById(R.id.save_password).performClick();
    }

    @Test
    public void theNewPasswordIsSetOnTheServerAndKeptForTheNextLogin() throws Exception {
        ChangePasswordActivity screen = openFromSettings("13800006001", "old6001");
        change(screen, "old6001", "new6001");
        JobSteps.awaitMessage(screen.getString(R.string.change_password_success));

        assertTrue(backend.lastBody("change_password").contains("\"oldPassword\":\"old6001\""));
        // BaseApplication's user is cleared before reading back, so the check is made against
        // UserService's stored record rather than a user still held in memory.
        BaseApplication.setUser(null);
        assertEquals("new6001", new UserService(app).getAllUser().getPassword());
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndTheStoredOneKept() throws Exception {
        ChangePasswordActivity screen = openFromSettings("13800006002", "old6002");
        change(screen, "wrong", "new6002");
        JobSteps.awaitMessage(screen.getString(R.string.change_password_oldpwd_error));

        BaseApplication.setUser(null);
        assertEquals("old6002", new UserService(app).getAllUser().getPassword());
    }
}
