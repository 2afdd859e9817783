/*
 * Checks the phone-information report end to end. The splash screen is started and the JSON body
 * the backend last received under "phone_info" is read. Then a login through LoginActivity must
 * produce a newer body that carries the user's number. setUp clears the user and the stored
 * report, both held statically on BaseApplication, so the first wait only ends once this test's
 * start has set the report again.
 */
package com.lanvotor.selledor.process.main;

import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone-information report: sent at every start, sent again with the user's number after a login. */
@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {

    /**
     * The backend from AppStart, shared by setUp and the test; lastBody gives the request bodies
     * it received.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/none.apk");
        // Without this reset, a report or user left from an earlier test in the same process would
        // end the first await at once.
        BaseApplication.setUser(null);
        BaseApplication.setPhoneInfoReqBean(null);
    }

    @Test
    public void theStartReportsThePhoneAndALoginReportsItAgainWithTheUsersNumber() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The wait runs the main looper, where the report's reply is delivered, for up to 30 s.
        JobSteps.await(() -> BaseApplication.getPhoneInfoReqBean() != null);
        JsonObject sent = JsonParser.parseString(backend.lastBody("phone_info")).getAsJsonObject();
        assertEquals(Build.MODEL, sent.get("phoneModel").getAsString());
        assertEquals(2, sent.getAsJsonObject("systemInfo").get("id").getAsInt());
        // No one has logged in yet, so the first report has no phoneNumber key.
        assertFalse(sent.has("phoneNumber"));

        // The account has to exist on the backend before the login below can succeed.
        backend.addAccount("13800010001", "pw10001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JobSteps.type(login, R.id.username, "13800010001");
        JobSteps.type(login, R.id.password, "pw10001");
        login.findViewById(R.id.login).performClick();
        // The first body is already there, so the wait keys on the number appearing in the latest
        // body rather than on any body at all.
        JobSteps.await(() -> backend.lastBody("phone_info").contains("13800010001"));
        sent = JsonParser.parseString(backend.lastBody("phone_info")).getAsJsonObject();
        // The second report carries an id, which is checked only as greater than zero.
        assertTrue(sent.get("id").getAsLong() > 0);
        assertEquals(Build.MODEL, sent.get("phoneModel").getAsString());
    }
}
