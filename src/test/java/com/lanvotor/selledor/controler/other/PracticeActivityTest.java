/*
 * Runs a practice test end to end. An account, a stored device and a paper are set up on the
 * backend object from AppStart, and a ReaderStandIn is installed with a strip and a picture. The
 * practice screen's start button then leads through three start screens to the countdown screen.
 * The countdown service is started by hand and reported as running, back is refused, and the test
 * waits for the finish fragment before checking PracticeService's stored state.
 */
package com.lanvotor.selledor.controler.other;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.testing.CountDownTestingActivity;
import com.lanvotor.selledor.controler.testing.TestFinishFragment;
import com.lanvotor.selledor.controler.testing.TestFirstActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.process.other.PracticeService;
import com.lanvotor.selledor.service.CountDownTestingService;
import com.lanvotor.selledor.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Practice: the mock strip's test, from the practice screen to its result. */
@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    /**
     * Runs at both ends of the test, so a reader link left open by another test does not carry
     * into this one, nor this one's into the next.
     */
    @Before
    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    @Test
    public void practiceRunsTheMockTestToItsResult() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = AppStart.backend();
        String token = backend.addAccount("13800000025", "123456");
        BaseApplication.setUser(null);
        // The fast-test switch is static, so the value set here stays in force for later tests in
        // the same process.
        AppConfig.ISFASTTEST = false;
        User user = new User();
        user.setUsername("13800000025");
        user.setToken(token);
        new UserService(app).createUser(user);
        // The device is registered in local storage and on the backend with the same three values,
        // and the reader is built with the same name and code, so every side sees one device.
        JobSteps.storeDevice("D22025", "ADX-22025", "2225");
        backend.addDevice("D22025", "ADX-22025", "2225");
        backend.addPaper("000303", 2);
        ReaderStandIn reader = new ReaderStandIn("ADX-22025", "2225");
        reader.install();
        reader.setStrip("9000303X");
        reader.setPicture(new byte[2000]);

        Activity practice = Robolectric.buildActivity(PracticeActivity.class, new Intent(app, PracticeActivity.class)
                .putExtra("fromActivity", TestHomeActivity.class.getName())).setup().get();
        Button button = practice.findViewById(R.id.practice_button);
        assertEquals(practice.getString(R.string.practice_button_start), button.getText().toString());
        button.performClick();
        Activity first = AppStart.showNextActivity(5000);
        assertTrue(String.valueOf(first), first instanceof TestFirstActivity);
        first.findViewById(R.id.startTestButton).performClick();
        AppStart.showNextActivity(5000).findViewById(R.id.startTestButton_two).performClick();
        Activity third = AppStart.showNextActivity(5000);
        Button start = third.findViewById(R.id.startTestButton);
        // The start button on the third screen is clicked only after JobSteps.await sees it
        // enabled.
        JobSteps.await(start::isEnabled);
        start.performClick();
        FragmentActivity countdown = (FragmentActivity) AppStart.showNextActivity(20000);
        assertTrue(String.valueOf(countdown), countdown instanceof CountDownTestingActivity);
        // Robolectric only records the service the countdown screen asked to start. It is built
        // here from that intent and driven through create and onStartCommand, with flags 0 and
        // start id 1.
        Robolectric.buildService(CountDownTestingService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Makes ActivityManager list the countdown service as running, for any code that asks the
        // system which services are up.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CountDownTestingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        // a practice test can't be left while it runs
        countdown.onBackPressed();
        assertEquals("正在测试不能退出！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Scans the fragments attached to the countdown screen and returns the last
        // TestFinishFragment found, or null while none has been added yet.
        Fragment finished = JobSteps.await(() -> {
            Fragment found = null;
            for (Fragment fragment : countdown.getSupportFragmentManager().getFragments()) {
                found = fragment instanceof TestFinishFragment ? fragment : found;
            }
            return found;
        });
        assertTrue(AppStart.texts(finished.getView()).toString(), AppStart.texts(finished.getView()).contains("练习完成"));
        // After the finish, PracticeService reports the practice as done and holds no practice in
        // progress.
        assertTrue(new PracticeService(app).isPracticeTested());
        assertNull(new PracticeService(app).getPracticeTesting());
    }
}
