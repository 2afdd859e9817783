/*
 * Checks the sync that runs at start against server data this phone has not synced yet. A stored
 * user is set up, and a cycle start three days back and a sperm capture are posted through the
 * app's own API calls. The app is then started flagged to sync everything. The test then reads the
 * local tables and the queries the backend received: the sperm stage closed with finish_test, the
 * egg-quality item reported missed with its plan date, and one plan left.
 */
package com.lanvotor.selledor.process.main;

import android.app.Application;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sync at start: a plan left untested is reported missed, and a sperm stage left open is closed. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeServiceTest {

    @Test
    public void startSyncReportsMissedPlansAndClosesAnOpenSpermStage() throws Exception {
        BackendStandIn backend = AppStart.backend();
        // Each start-based test here gives the backend a version before the splash screen runs.
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/none.apk");
        Application app = RuntimeEnvironment.getApplication();
        User user = JobSteps.storeUser("13800000161", "123456");
        // storeUser left the user in the database; clearing both statics means no user is cached
        // on BaseApplication when the start runs.
        BaseApplication.setUser(null);
        BaseApplication.setUserInfo(null);
        // The client info begins with a 28-day cycle; sendCycleStart then changes it through the
        // app's own call.
        backend.setClientInfo(user.getUsername(), "{\"nickname\":\"小红\",\"cycle\":28}");
        // on the server, unsynced: a cycle begun three days ago, whose egg-quality day has passed, and a sperm capture
        JobSteps.sendCycleStart(user.getToken(), 3, "14:30");
        JobSteps.sendCapture(user.getToken(), "sperm", "91A1601X", new byte[100]);

        // startSyncingAll marks the last sync as failed, starts the splash screen and waits up to
        // 20 s for the next screen, which must be home.
        assertTrue(JobSteps.startSyncingAll() instanceof TestHomeActivity);
        // The open sperm stage is closed by a finish_test call whose query holds only the test
        // type.
        assertEquals("test_type=sperm", backend.lastQuery("finish_test"));
        List<TestDataStage> stages = new TestDataStageDao(app).queryForAll();
        // The stage table holds the sperm stage and the egg-quality stage; the sperm one is picked
        // by type name rather than by position.
        TestDataStage sperm = stages.get(0).getBaseTestType().getTestTypeEnName().equals("sperm") ? stages.get(0) : stages.get(1);
        assertEquals(Integer.valueOf(2), sperm.getStatus());
        assertEquals(Integer.valueOf(210), sperm.getServerCode());

        // both egg-quality strips are reported missed, which closes their stage; the ovulation test stays
        List<TestDataResult> results = new TestDataResultDao(app).queryForAll();
        // Of the three results, the third is read as the missed egg-quality one.
        assertEquals(3, results.size());
        TestDataResult missed = results.get(2);
        assertEquals(Integer.valueOf(503), missed.getServerCode());
        assertEquals("egg_quality", missed.getStorgeTestDataStage().getBaseTestType().getTestTypeEnName());
        assertEquals(Integer.valueOf(2), missed.getStorgeTestDataStage().getStatus());
        assertEquals(Integer.valueOf(210), missed.getStorgeTestDataStage().getServerCode());
        SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        beijing.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // The expected date is the plan time printed in Asia/Shanghai, with the one space between
        // date and time written as %20, so "…-dd 14:30:00" becomes "…-dd%2014:30:00".
        String planDate = beijing.format(missed.getPlanTime()).replace(" ", "%20");
        assertEquals("test_type=egg_quality&plan_date=" + planDate,
                backend.lastQuery("report_missed_test/" + missed.getServerNum()));
        List<TestPlanResult> plans = new TestPlanResultDao(app).queryForAll();
        // A single plan is left, and its reagent is LH: this is the ovulation test that stays.
        assertEquals(1, plans.size());
        assertEquals("LH", plans.get(0).getBaseReagent().getReagentEnName());
    }
}
