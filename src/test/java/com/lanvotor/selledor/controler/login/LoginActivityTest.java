/*
 * Logs in through LoginActivity with a phone number and password against accounts added to the
 * backend in each test. openAndLogIn opens the screen with fromActivity naming TestHomeActivity,
 * types both fields and presses login. The success test waits for the next started activity, then
 * reads what was stored locally: the account, its token and the client info's nickname. The
 * refusal test covers a wrong password, answered after a wait, and a name that fails the phone
 * check, whose message is read at once and which starts no screen.
 */
package com.lanvotor.selledor.controler.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.lanvotor.selledor.process.manager.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password, opened by a screen that wants a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        BaseApplication.setUser(null);
    }

    private static LoginActivity openAndLogIn(String phone, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("fromActivity", TestHomeActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        JobSteps.type(login, R.id.username, phone);
        JobSteps.type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheAccountSyncsAndReturnsToTheAskingScreen() throws Exception {
        backend.addAccount("13800001001", "pw1001");
        backend.setClientInfo("13800001001", "{\"username\":\"13800001001\",\"nickname\":\"小芳\","
                + "\"lastBleeding\":\"2026-11-02\",\"minCycle\":26,\"maxCycle\":31,\"commonCycle\":28}");

        openAndLogIn("13800001001", "pw1001");
        final Intent[] next = new Intent[1];
        // The login completes off the main thread, so the test polls until an activity has been
        // started. The intent is kept in a one-element array because the lambda can only write
        // through an effectively final reference.
        JobSteps.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(TestHomeActivity.class.getName(), next[0].getComponent().getClassName());
        // Clears the held user, so getAllUser below is checked without the user that
        // BaseApplication holds after the login.
        BaseApplication.setUser(null);
        User stored = new UserService(RuntimeEnvironment.getApplication()).getAllUser();
        assertEquals("13800001001", stored.getUsername());
        assertEquals("pw1001", stored.getPassword());
        // The stored token must equal the one the backend issued for this phone.
        assertEquals(backend.getToken("13800001001"), stored.getToken());
        assertEquals("小芳", new UserInfoService(RuntimeEnvironment.getApplication()).queryUserInfo().getNickName());
    }

    @Test
    public void aWrongPasswordOrANonPhoneNameIsRefusedAndNothingIsStored() throws Exception {
        backend.addAccount("13800001002", "pw1002");
        LoginActivity login = openAndLogIn("13800001002", "wrong");
        // ProgressDialog is itself an AlertDialog, so waiting until the latest one is no longer a
        // ProgressDialog means waiting for the error dialog.
        JobSteps.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(new UserService(login).getAllUser());

        // The reset stops the next check from matching the previous error dialog.
        ShadowAlertDialog.reset();
        // This 10-digit name fails the phone check. Its message is read without waiting, and no
        // screen may be started.
        openAndLogIn("2380000100", "pw1002");
        assertEquals(login.getString(R.string.register_phone_not),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
