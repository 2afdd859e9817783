/*
 * Covers resetting a forgotten password. The login screen's link starts ForgetPasswordActivity,
 * and a requested SMS code is read back from the backend and entered with the new password. The
 * saved change must carry the code as the verify_code query and the new password in the body. A
 * second test keeps a wrong code and changes only the phone number, to check that the two failures
 * show different messages.
 */
package com.lanvotor.selledor.controler.setting;

import android.app.Application;
import android.content.Intent;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password: from the login screen, an SMS code, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anSmsCodeSetsTheNewPassword() throws Exception {
        backend.addAccount("13800005001", "old5001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fp).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();

        JobSteps.type(forget, R.id.phone, "13800005001");
        forget.findViewById(R.id.get_sms).performClick();
        // Waits until the backend holds a code for this number before typing it in.
        JobSteps.await(() -> backend.smsCode("13800005001") != null);
        JobSteps.type(forget, R.id.sms, backend.smsCode("13800005001"));
        JobSteps.type(forget, R.id.new_forgetpassword, "new5001");
        JobSteps.type(forget, R.id.again_forgetpassword, "new5001");
        forget.findViewById(R.id.forget_save).performClick();
        JobSteps.awaitMessage("密码修改成功");

        assertEquals("verify_code=" + backend.smsCode("13800005001"), backend.lastQuery("change_password"));
        assertTrue(backend.lastBody("change_password").contains("\"password\":\"new5001\""));
    }

    @Test
    public void aWrongCodeOrAnUnknownNumberIsToldApart() throws Exception {
        backend.addAccount("13800005002", "old5002");
        // The screen is built directly, without the login screen, as this test does not need the
        // path that leads to it.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The code, new password and repeat are typed once, and only the phone changes between the
        // two saves. That ties each message to the number: first a known one with a wrong code,
        // then one with no account.
        JobSteps.type(forget, R.id.sms, "000000");
        JobSteps.type(forget, R.id.new_forgetpassword, "new5002");
        JobSteps.type(forget, R.id.again_forgetpassword, "new5002");

        JobSteps.type(forget, R.id.phone, "13800005002");
        forget.findViewById(R.id.forget_save).performClick();
        JobSteps.awaitMessage("验证码错误");
        JobSteps.type(forget, R.id.phone, "13800005999");
        forget.findViewById(R.id.forget_save).performClick();
        JobSteps.awaitMessage("用户不存在");
    }
}
