package com.lanvotor.selledor.controler.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.home.HomeStageFinishFragment;
import com.lanvotor.selledor.controler.home.HomeStartTestFragment;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.service.CountDownTestingService;
import com.lanvotor.selledor.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a test: the home card, the three instruction steps, the reader (connect, strip barcode,
 * photograph, picture), the countdown service, the upload, the finished screen and the stage it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TestThirdActivityTest {

    /**
     * Created again in every setUp; reader is set by each test before it is installed.
     */
    private BackendStandIn backend;
    private ReaderStandIn reader;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/none.apk");
        BaseApplication.setUser(null);
        BaseApplication.setDevice(null);
        // A static flag, reset for every test so a value set elsewhere in the run does not change
        // this test's timing.
        AppConfig.ISFASTTEST = false;
        // Closes any link left before the test; the @After call closes this test's link.
        closeReaderLink();
    }

    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    @Test
    public void eggQualityStripsFromTheHomeCardCloseTheStageWithItsVerdict() throws Exception {
        String username = "13800000022";
        User user = JobSteps.storeUser(username, "123456");
        // the account's reader, as bind_device leaves it in the client info
        backend.addDevice("D22022", "ADX-22022", "2202");
        // The client info holds the cycle figures and the reader's code, name and password,
        // matching the device added above.
        backend.setClientInfo(username, "{\"username\":\"" + username + "\",\"cycle\":28,\"minCycle\":26,"
                + "\"maxCycle\":32,\"commonCycle\":28,\"deviceCode\":\"D22022\",\"deviceNo\":\"ADX-22022\","
                + "\"blePassword\":\"2202\"}");
        // a cycle begun yesterday with this minute as the test time: the egg-quality strips are due now
        JobSteps.sendCycleStart(user.getToken(), 1, new SimpleDateFormat("HH:mm").format(new Date()));
        // Two strip batches, 1C and 1D, one for each strip this stage's test takes.
        backend.addPaper("1C0101", 2);
        backend.addPaper("1D0101", 2);
        reader = new ReaderStandIn("ADX-22022", "2202");
        reader.install();
        reader.setStrip("91C0101X");
        // The 3000 zero bytes the reader returns as the photographed picture.
        reader.setPicture(new byte[3000]);

        // Syncs all server data and returns the home screen, whose start card opens the first
        // instruction step.
        FragmentActivity home = (FragmentActivity) JobSteps.startSyncingAll();
        JobSteps.find(home.getSupportFragmentManager(), HomeStartTestFragment.class).getView()
                .findViewById(R.id.start_test_button).performClick();
        Activity first = AppStart.showNextActivity(5000);
        assertTrue(String.valueOf(first), first instanceof TestFirstActivity);
        first.findViewById(R.id.startTestButton).performClick();
        // The second instruction step's button opens the third step.
        AppStart.showNextActivity(5000).findViewById(R.id.startTestButton_two).performClick();
        Activity third = AppStart.showNextActivity(5000);

        // the heartbeat of the connected reader readies the start button and is reported
        Button start = third.findViewById(R.id.startTestButton);
        String ready = third.getString(R.string.btReady);
        // Prefix the device status body must start with while the reader is in use: status 20 and
        // this reader's name.
        String inUse20 = "{\"status\":20,\"deviceNo\":\"ADX-22022\"";
        // String.valueOf turns a missing body into "null", which never matches the prefix, so the
        // poll keeps waiting instead of throwing.
        JobSteps.await(() -> ready.contentEquals(start.getText())
                && String.valueOf(backend.lastBody("device_status")).startsWith(inUse20));
        assertEquals(ready, start.getText().toString());
        assertTrue(backend.lastBody("device_status"), backend.lastBody("device_status").startsWith(inUse20));
        start.performClick();

        Activity countdown = AppStart.showNextActivity(20000);
        assertTrue(String.valueOf(countdown), countdown instanceof CountDownTestingActivity);
        // The third step finishes itself once the countdown opens.
        assertTrue(third.isFinishing());
        // The reader's code "91C0101X" gives the paper query the batch "1C0101".
        assertEquals("barcode=1C0101", backend.lastQuery("paperparam"));
        assertEquals(1, reader.photos().size());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Built from the intent the app itself started, so the service runs with the app's extras.
        ServiceController<CountDownTestingService> service =
                Robolectric.buildService(CountDownTestingService.class, started).create().startCommand(0, 1);

        FragmentManager fragments = ((FragmentActivity) countdown).getSupportFragmentManager();
        // Polls until the finish fragment is found, which happens after the capture is uploaded.
        JobSteps.await(() -> JobSteps.find(fragments, TestFinishFragment.class));
        assertNotNull(JobSteps.find(fragments, TestFinishFragment.class));
        // The service stopped itself after the upload, before the test destroys it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // The upload path carries the strip code, and its query names the test type.
        assertTrue(backend.lastQuery("upload_test_pic/91C0101X").contains("test_type=egg_quality"));
        List<TestDataResult> results = new TestDataResultDao(countdown).queryForAll();
        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(100), results.get(0).getServerCode());
        TestPlanResult wlh = null;
        // Keeps the last plan row whose reagent is WLH, so wlh holds the plan that the next test
        // must start with.
        for (TestPlanResult plan : new TestPlanResultDao(countdown).queryForAll()) {
            wlh = plan.getBaseReagent().getReagentEnName().equals("WLH") ? plan : wlh;
        }
        // The first notification posted announces the finished strip and the next one due.
        Notification notice = shadowOf((NotificationManager) countdown.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("1C 号测试完毕", shadowOf(notice).getContentTitle().toString());
        assertEquals("请立即进行1D测试", shadowOf(notice).getContentText().toString());

        // after the FSH strip the next step is the WLH test
        countdown.findViewById(R.id.endlhtesting_button).performClick();
        Activity next = AppStart.showNextActivity(5000);
        assertTrue(String.valueOf(next), next instanceof TestFirstActivity);
        TestingParamVo param = (TestingParamVo) next.getIntent().getSerializableExtra("testingParam");
        // The next test's parameters carry the WLH plan as their first result plan.
        assertEquals(wlh.getId(), param.getResultPlans().get(0).getId());

        // the WLH strip settles the stage's last item: the stage closes with its verdict
        reader.setStrip("91D0101X");
        // JobSteps.takeTest runs the test from its first step and returns the finish screen.
        FragmentActivity done = JobSteps.takeTest(next);
        // Only one stage row exists, and the second strip has closed it with status 2 and code
        // 200.
        TestDataStage stage = new TestDataStageDao(done).queryForAll().get(0);
        assertEquals(Integer.valueOf(2), stage.getStatus());
        assertEquals(Integer.valueOf(200), stage.getServerCode());

        // its advice, from the home card through the stage's results
        done.findViewById(R.id.endtesting_button).performClick();
        FragmentActivity home2 = (FragmentActivity) AppStart.showNextActivity(5000);
        // On the home screen the finished-stage card replaces the start card; its button opens the
        // stage's results.
        JobSteps.find(home2.getSupportFragmentManager(), HomeStageFinishFragment.class).getView()
                .findViewById(R.id.stage_finish_button).performClick();
        AppStart.showNextActivity(5000).findViewById(R.id.suggest_rela).performClick();
        Activity advice = AppStart.showNextActivity(5000);
        assertTrue(String.valueOf(advice), advice instanceof StageFinishedActivity);
        assertEquals("本阶段检测结果正常", ((TextView) advice.findViewById(R.id.stageresult)).getText().toString());
        TextView description = advice.findViewById(R.id.suggest);
        JobSteps.await(() -> description.getText().length() > 0);
        assertEquals("　　本阶段检测结果正常，请继续保持。", description.getText().toString());
    }

    /** The strip's barcode must belong to the test's reagent: a 1C (FSH) strip in a male FSH test. */
    @Test
    public void stripOfAnotherReagentIsRefused() throws Exception {
        JobSteps.storeUser("13800000222", "123456");
        JobSteps.storeDevice("D22222", "ADX-22222", "2222");
        backend.addDevice("D22222", "ADX-22222", "2222");
        backend.addPaper("1C0202", 2);
        reader = new ReaderStandIn("ADX-22222", "2222");
        reader.install();
        reader.setStrip("91C0202X");
        Activity third = startAtTheThirdStep("male_fsh");
        // Returns null while the latest dialog is a progress dialog, so the wait goes on until a
        // different alert appears.
        AlertDialog dialog = JobSteps.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                ? null : ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(third.getString(R.string.startTest_dialog_reagent_error), shadowOf(dialog).getMessage().toString());
        // The refused strip is never photographed, its batch is never queried, and no screen is
        // started.
        assertTrue(reader.photos().isEmpty());
        assertTrue(!"barcode=1C0202".equals(backend.lastQuery("paperparam")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** On a phone outside Beijing time the sperm test's first capture, due at once, is fetched and sent. */
    @Test
    public void spermTestFetchesItsFirstCaptureInAnyTimeZone() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in the finally block.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            JobSteps.storeUser("13800000322", "123456");
            JobSteps.storeDevice("D22322", "ADX-22322", "2232");
            backend.addPaper("1A0303", 2);
            reader = new ReaderStandIn("ADX-22322", "2232");
            reader.install();
            reader.setStrip("91A0303X");
            reader.setPicture(new byte[3000]);
            startAtTheThirdStep("sperm");
            assertTrue(AppStart.showNextActivity(20000) instanceof CountDownTestingActivity);
            ServiceController<CountDownTestingService> service = Robolectric.buildService(CountDownTestingService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // the capture is asked for on the main looper 3 s after its time: the looper's clock follows the wall's
            long[] clock = {System.currentTimeMillis()};
            JobSteps.await(() -> {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock[0]));
                clock[0] = now;
                return backend.lastQuery("upload_test_pic/91A0303X") != null;
            });
            assertTrue(backend.lastQuery("upload_test_pic/91A0303X").contains("test_type=sperm"));
            // Destroyed only after the upload is seen, so the service is still alive while it
            // fetches the capture.
            service.destroy();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The third step of a test of the type, started once the stored reader is ready. */
    private static Activity startAtTheThirdStep(String testType) throws Exception {
        // Unlike the other flows, the intent has no fromActivity extra; only the test type is set.
        TestingParamVo param = new TestingParamVo();
        param.setTestType(BaseApplication.getTestTypeMap().get(testType));
        Activity third = Robolectric.buildActivity(TestThirdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestThirdActivity.class)
                        .putExtra("testingParam", param)).setup().get();
        Button start = third.findViewById(R.id.startTestButton);
        JobSteps.await(start::isEnabled);
        // The click only starts the reader steps; callers wait for the next screen or dialog
        // themselves.
        start.performClick();
        return third;
    }
}
