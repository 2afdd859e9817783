package com.lanvotor.selledor.controler.setting;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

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

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void type(ForgetPasswordActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void anSmsCodeSetsTheNewPassword() throws Exception {
        backend.addAccount("13800005001", "old5001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fp).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();

        type(forget, R.id.phone, "13800005001");
        forget.findViewById(R.id.get_sms).performClick();
        await(() -> backend.smsCode("13800005001") != null);
        type(forget, R.id.sms, backend.smsCode("13800005001"));
        type(forget, R.id.new_forgetpassword, "new5001");
        type(forget, R.id.again_forgetpassword, "new5001");
        forget.findViewById(R.id.forget_save).performClick();
        await(() -> "密码修改成功".equals(latestMessage()));

        assertEquals("verify_code=" + backend.smsCode("13800005001"), backend.lastQuery("change_password"));
        assertTrue(backend.lastBody("change_password").contains("\"password\":\"new5001\""));
    }

    @Test
    public void aWrongCodeOrAnUnknownNumberIsToldApart() throws Exception {
        backend.addAccount("13800005002", "old5002");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.sms, "000000");
        type(forget, R.id.new_forgetpassword, "new5002");
        type(forget, R.id.again_forgetpassword, "new5002");

        type(forget, R.id.phone, "13800005002");
        forget.findViewById(R.id.forget_save).performClick();
        await(() -> "验证码错误".equals(latestMessage()));
        type(forget, R.id.phone, "13800005999");
        forget.findViewById(R.id.forget_save).performClick();
        await(() -> "用户不存在".equals(latestMessage()));
    }
}
