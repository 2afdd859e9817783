package com.lanvotor.selledor.controler.testing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.service.CountDownTestingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stopping a running test from its countdown screen. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTestingActivityTest {

    /**
     * Runs both before and after each test, so a reader link left open by an earlier test or by
     * this one never reaches the next.
     */
    @Before
    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    /**
     * Set by startSpermTest and destroyed by each test itself once the stop has happened.
     */
    private ServiceController<CountDownTestingService> service;

    /**
     * An account with its reader, whose captures so far opened the sperm stage, on the server and
     * on the phone; then a sperm test begun from the home screen's sperm card, up to its countdown.
     */
    private ActivityController<CountDownTestingActivity> startSpermTest(BackendStandIn backend, String username,
            String deviceCode, String btName, String blePassword) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The token the backend issues is stored with the user, so the later capture and the app's
        // requests are made under this account.
        String token = backend.addAccount(username, "123456");
        // Drops the cached user, so the app reads the user created next from the database.
        BaseApplication.setUser(null);
        User user = new User();
        user.setUsername(username);
        user.setToken(token);
        new UserService(app).createUser(user);
        JobSteps.storeDevice(deviceCode, btName, blePassword);
        backend.addDevice(deviceCode, btName, blePassword);
        new ReaderStandIn(btName, blePassword).install();
        // An earlier capture with a 100-byte zero picture, so the server already holds results for
        // this stage when the test is stopped.
        JobSteps.sendCapture(token, "sperm", "91A2301X", new byte[100]);
        TestDataStage stage = new TestDataStage();
        // Status 1 on a sperm stage; the first test expects the stop to change it to 2.
        stage.setStatus(1);
        stage.setBaseTestType(BaseApplication.getTestTypeMap().get("sperm"));
        new TestDataStageDao(app).create(stage);

        TestingParamVo param = new TestingParamVo();
        param.setTestType(BaseApplication.getTestTypeMap().get("sperm"));
        Activity third = Robolectric.buildActivity(TestThirdActivity.class, new Intent(app, TestThirdActivity.class)
                .putExtra("testingParam", param).putExtra("fromActivity", TestHomeActivity.class.getName()))
                .setup().get();
        Button start = third.findViewById(R.id.startTestButton);
        // Polls until the button is enabled, which happens once the reader is ready.
        JobSteps.await(start::isEnabled);
        start.performClick();
        // The intent the start button launched; building the countdown from it gives the screen
        // the same extras.
        Intent next = JobSteps.started(CountDownTestingActivity.class.getName());
        ActivityController<CountDownTestingActivity> countdown =
                Robolectric.buildActivity(CountDownTestingActivity.class, next).setup();
        // Runs the work the countdown's setup posted, so the plan rows exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the test wrote 30 plan rows; both tests expect 0 after the stop.
        assertEquals(30, new TestPlanResultDao(app).queryForAll().size());
        service = Robolectric.buildService(CountDownTestingService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Lists the service among the running services, for code that checks it through
        // ActivityManager.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CountDownTestingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        return countdown;
    }

    @Test
    public void stoppedSpermTestIsClosedWithTheServersVerdict() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = AppStart.backend();
        Activity countdown = startSpermTest(backend, "13800000023", "D22023", "ADX-22023", "2223").get();

        countdown.findViewById(R.id.quit_test_button).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the app stops the countdown service, then checks that it was that service.
        Intent stopped = JobSteps.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertEquals(CountDownTestingService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        Activity home = AppStart.showNextActivity(10000);
        String closed40 = "{\"status\":40,\"deviceNo\":\"ADX-22023\"";
        // The status report can arrive after the home screen shows, so this waits for a body
        // starting with status 40 and this reader's name.
        JobSteps.await(() -> backend.lastBody("device_status").startsWith(closed40));

        assertTrue(String.valueOf(home), home instanceof TestHomeActivity);
        assertTrue(backend.lastBody("device_status"), backend.lastBody("device_status").startsWith(closed40));
        // The stop deletes all 30 plan rows and marks the single stage as closed with status 2.
        assertEquals(0, new TestPlanResultDao(app).queryForAll().size());
        TestDataStage closed = new TestDataStageDao(app).queryForAll().get(0);
        assertEquals(Integer.valueOf(2), closed.getStatus());
        // the verdict from the stage's results: a low concentration is abnormal
        assertEquals(Integer.valueOf(210), closed.getServerCode());
        assertEquals("本阶段检测结果异常", closed.getOverSuggest());
    }

    @Test
    public void leavingTheCountdownWhileItStopsEndsTheStopWithoutACrash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = AppStart.backend();
        ActivityController<CountDownTestingActivity> countdown =
                startSpermTest(backend, "13800000024", "D22024", "ADX-22024", "2224");
        // A copy-on-write list, because crashes may be added from background threads while the
        // main thread reads the list.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records uncaught exceptions from any thread instead of ending the run; the finally block
        // puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            countdown.get().findViewById(R.id.quit_test_button).performClick();
            // the server answers the stop only once the user has left the screen
            synchronized (backend) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // The screen goes through pause, stop and destroy inside the block, so it is
                // already gone before the lock on the backend is released.
                countdown.pause().stop().destroy();
            }
            // The latest dialog after confirming is the stop's progress dialog; when it closes,
            // the stop has ended.
            Dialog progress = ShadowDialog.getLatestDialog();
            JobSteps.await(() -> !progress.isShowing());
            // The extra 500 ms and the looper idle let late callbacks run against the destroyed
            // screen, so any crash they cause is recorded.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        service.destroy();

        assertEquals(Collections.emptyList(), crashes);
        assertEquals(0, new TestPlanResultDao(app).queryForAll().size());
    }
}
