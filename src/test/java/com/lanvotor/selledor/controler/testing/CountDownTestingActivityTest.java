package com.lanvotor.selledor.controler.testing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stopping a running test from its countdown screen. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTestingActivityTest {

    @Before
    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    @Test
    public void stoppedSpermTestIsClosedWithTheServersVerdict() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = AppStart.backend();
        String token = backend.addAccount("13800000023", "123456");
        BaseApplication.setUser(null);
        User user = new User();
        user.setUsername("13800000023");
        user.setToken(token);
        new UserService(app).createUser(user);
        JobSteps.storeDevice("D22023", "ADX-22023", "2223");
        backend.addDevice("D22023", "ADX-22023", "2223");
        new ReaderStandIn("ADX-22023", "2223").install();
        // the captures analysed so far opened the sperm stage, on the server and on the phone
        JobSteps.sendCapture(token, "sperm", "91A2301X", new byte[100]);
        TestDataStage stage = new TestDataStage();
        stage.setStatus(1);
        stage.setBaseTestType(BaseApplication.getTestTypeMap().get("sperm"));
        new TestDataStageDao(app).create(stage);

        // a sperm test, begun from the home screen's sperm card
        TestingParamVo param = new TestingParamVo();
        param.setTestType(BaseApplication.getTestTypeMap().get("sperm"));
        Activity third = Robolectric.buildActivity(TestThirdActivity.class, new Intent(app, TestThirdActivity.class)
                .putExtra("testingParam", param).putExtra("fromActivity", TestHomeActivity.class.getName()))
                .setup().get();
        Button start = third.findViewById(R.id.startTestButton);
        JobSteps.await(start::isEnabled);
        start.performClick();
        Activity countdown = AppStart.showNextActivity(20000);
        assertEquals(30, new TestPlanResultDao(app).queryForAll().size());
        ServiceController<CountDownTestingService> service = Robolectric.buildService(CountDownTestingService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CountDownTestingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        countdown.findViewById(R.id.quit_test_button).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent stopped = JobSteps.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertEquals(CountDownTestingService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        Activity home = AppStart.showNextActivity(10000);
        String closed40 = "{\"status\":40,\"deviceNo\":\"ADX-22023\"";
        JobSteps.await(() -> backend.lastBody("device_status").startsWith(closed40));

        assertTrue(String.valueOf(home), home instanceof TestHomeActivity);
        assertTrue(backend.lastBody("device_status"), backend.lastBody("device_status").startsWith(closed40));
        assertEquals(0, new TestPlanResultDao(app).queryForAll().size());
        TestDataStage closed = new TestDataStageDao(app).queryForId(stage.getId());
        assertEquals(Integer.valueOf(2), closed.getStatus());
        // the verdict from the stage's results: a low concentration is abnormal
        assertEquals(Integer.valueOf(210), closed.getServerCode());
        assertEquals("本阶段检测结果异常", closed.getOverSuggest());
    }
}
