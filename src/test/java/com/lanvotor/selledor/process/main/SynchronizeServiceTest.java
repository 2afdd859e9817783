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
import java.util.Date;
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
        backend.setVersion("1.0.0", "http://127.0.0.1/none.apk");
        Application app = RuntimeEnvironment.getApplication();
        User user = JobSteps.storeUser("13800000161", "123456");
        BaseApplication.setUser(null);
        BaseApplication.setUserInfo(null);
        backend.setClientInfo(user.getUsername(), "{\"nickname\":\"小红\",\"cycle\":28,\"preferTestTime\":870}");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String missed = dayFormat.format(new Date(System.currentTimeMillis() - 86400000L)) + " 14:30:00";
        String next = dayFormat.format(new Date(System.currentTimeMillis() + 86400000L)) + " 14:30:00";
        backend.setTestData(user.getUsername(), "[{\"createTime\":\"2020-01-01 08:00:00\",\"num\":1,\"finished\":false,"
                + "\"testData\":[{\"createTime\":\"2020-01-03 08:00:00\",\"code\":0,\"comment\":\"\",\"num\":2,"
                + "\"testType\":\"sperm\",\"paperData\":[]}]}]");
        backend.setTestSchedule(user.getUsername(), "[{\"createTime\":\"2020-01-01 08:00:00\",\"num\":1,\"testPlan\":"
                + "[{\"sid\":1,\"startDate\":\"" + missed + "\",\"expectedEndDate\":\"" + next + "\",\"num\":1,"
                + "\"testType\":\"egg_quality\",\"schedule\":[{\"planTime\":\"" + missed + "\",\"testPaper\":\"FSH\","
                + "\"timeout\":7200,\"num\":1,\"ptype\":\"normal\",\"finished\":false},{\"planTime\":\"" + next
                + "\",\"testPaper\":\"FSH\",\"timeout\":7200,\"num\":2,\"ptype\":\"normal\",\"finished\":false}]}]}]");

        assertTrue(JobSteps.startSyncingAll() instanceof TestHomeActivity);
        assertEquals("test_type=sperm", backend.lastQuery("finish_test"));
        List<TestDataStage> stages = new TestDataStageDao(app).queryForAll();
        TestDataStage sperm = stages.get(0).getBaseTestType().getTestTypeEnName().equals("sperm") ? stages.get(0) : stages.get(1);
        assertEquals(Integer.valueOf(2), sperm.getStatus());
        assertEquals(Integer.valueOf(300), sperm.getServerCode());

        SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        beijing.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String planDate = beijing.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(missed)).replace(" ", "%20");
        assertEquals("test_type=egg_quality&plan_date=" + planDate, backend.lastQuery("report_missed_test/1"));
        List<TestDataResult> results = new TestDataResultDao(app).queryForAll();
        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(503), results.get(0).getServerCode());
        assertEquals("egg_quality", results.get(0).getStorgeTestDataStage().getBaseTestType().getTestTypeEnName());
        List<TestPlanResult> plans = new TestPlanResultDao(app).queryForAll();
        assertEquals(1, plans.size());
        assertEquals(Integer.valueOf(2), plans.get(0).getServerNum());
    }
}
