/*
 * Exercises the database layer through the app's services, on the database opened at startup.
 * setUp empties the user tables through MoreService.quitClear, so each test starts with no rows.
 * The helpers period, stage and result create linked rows: a stage points to a period and a test
 * type, and a result points to a stage and a reagent. The tests cover the single user's create,
 * update and clear cycle, history ordering and deletion, the reference tables seeded at startup,
 * and the query conditions the services build.
 */
package com.lanvotor.selledor.db;

import android.app.Application;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.dao.BaseReagentDao;
import com.lanvotor.selledor.db.dao.BaseTestTypeDao;
import com.lanvotor.selledor.db.dao.TestDataPeriodDao;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.process.history.HistoryService;
import com.lanvotor.selledor.process.main.CurrentPeriodTestDataService;
import com.lanvotor.selledor.process.manager.MoreService;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.process.other.PracticeService;
import com.lanvotor.selledor.process.testmain.TestHomeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The database layer as the app's services use it, on the database BaseApplication.onCreate opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private Application app;

    @Before
    public void setUp() {
        // The application Robolectric created for the test, so the app's own startup has already
        // opened and seeded the database.
        app = RuntimeEnvironment.getApplication();
        // The logout clear: every user table emptied, cached user dropped.
        new MoreService(app).quitClear();
    }

    @Test
    public void userServiceStoresReadsAndClearsTheOneUser() {
        UserService users = new UserService(app);
        // With no user row the service returns null, not an empty user.
        assertNull(users.getAllUser());

        User user = new User();
        user.setUsername("13800000000");
        user.setPassword("secret");
        user.setToken("t1");
        // createUser returns the number of rows written and sets the generated id on the object,
        // which is 1 on an emptied table.
        assertEquals(1, users.createUser(user));
        assertEquals(Integer.valueOf(1), user.getId());

        // Splash: the cached user is gone, the stored one comes back.
        BaseApplication.setUser(null);
        // With the cache cleared, getUser_2 falls back to the stored row.
        User stored = BaseApplication.getUser_2();
        assertEquals("13800000000", stored.getUsername());
        assertEquals("secret", stored.getPassword());
        assertEquals("t1", stored.getToken());

        // A new token (ApiRestCallBack checks update != 0).
        stored.setToken("t2");
        // modifyUser returns 1 for the one row it updated.
        assertEquals(1, users.modifyUser(stored));
        BaseApplication.setUser(null);
        assertEquals("t2", users.getAllUser().getToken());

        // Logout: rows gone and the id counter reset.
        users.clear();
        assertNull(BaseApplication.getUser_2());
        User next = new User();
        next.setUsername("13900000000");
        users.createUser(next);
        assertEquals(Integer.valueOf(1), next.getId());
        // Clears the cache, so this user does not stay cached after the test.
        BaseApplication.setUser(null);
    }

    @Test
    public void historyFindsPeriodStagesAndResults() {
        BaseTestType layegg = BaseApplication.getTestTypeMap().get("layegg");
        BaseTestType pregnant = BaseApplication.getTestTypeMap().get("pregnant");
        BaseReagent lh = BaseApplication.getReagentMap().get("LH");
        TestDataPeriodDao periodDao = new TestDataPeriodDao(app);
        TestDataStageDao stageDao = new TestDataStageDao(app);
        TestDataResultDao resultDao = new TestDataResultDao(app);

        // Rows used below: a period with status 2 holding an older stage (start 1000) and a newer
        // one (start 5000), and a period with status 1 holding a third stage (start 9000). Only
        // the newer stage has two results.
        TestDataPeriod done = period(periodDao, 2);
        TestDataPeriod current = period(periodDao, 1);
        TestDataStage older = stage(stageDao, done, layegg, 2, 1000L);
        TestDataStage newer = stage(stageDao, done, pregnant, 2, 5000L);
        TestDataStage other = stage(stageDao, current, layegg, 1, 9000L);
        TestDataResult r1 = result(resultDao, newer, lh, 2);
        TestDataResult r2 = result(resultDao, newer, lh, 2);
        result(resultDao, older, lh, 2);
        result(resultDao, other, lh, 1);

        HistoryService history = new HistoryService(app);
        List<TestDataPeriod> periods = history.queryPeriodData();
        // Only the status-2 period is returned, not the status-1 one.
        assertEquals(1, periods.size());
        assertEquals(done.getId(), periods.get(0).getId());

        // Newest start time first, with the test type read back through the foreign key.
        List<TestDataStage> stages = history.queryStageByPeriodId(done.getId());
        assertEquals(2, stages.size());
        assertEquals(newer.getId(), stages.get(0).getId());
        assertEquals(older.getId(), stages.get(1).getId());
        assertEquals("pregnant", stages.get(0).getBaseTestType().getTestTypeEnName());
        // findStageData on the period gives the same rows, also newest first.
        assertEquals(stages.size(), stageDao.findStageData(done).size());
        assertEquals(newer.getId(), stageDao.findStageData(done).get(0).getId());

        List<TestDataResult> results = resultDao.findResultData(newer);
        assertEquals(2, results.size());
        assertEquals("LH", results.get(0).getReagentBaseReagent().getReagentEnName());

        // delete by id returns 1 row, and only r2 is left on that stage.
        assertEquals(1, resultDao.delete(r1.getId()));
        results = resultDao.findResultData(newer);
        assertEquals(1, results.size());
        assertEquals(r2.getId(), results.get(0).getId());

        // The full clear before a sync: empty tables, ids start again at 1.
        resultDao.clear();
        stageDao.clear();
        periodDao.clear();
        assertTrue(history.queryStageByPeriodId(done.getId()).isEmpty());
        assertTrue(resultDao.queryForAll().isEmpty());
        assertTrue(periodDao.queryForAll().isEmpty());
        // A new period after the clear gets id 1.
        assertEquals(Integer.valueOf(1), period(periodDao, 1).getId());
    }

    @Test
    public void syncBaseDataSeedsTheReferenceTablesOnce() {
        BaseReagentDao reagentDao = new BaseReagentDao(app);
        BaseTestTypeDao testTypeDao = new BaseTestTypeDao(app);
        List<BaseTestType> types = testTypeDao.queryForAll();
        int reagentRows = reagentDao.queryForAll().size();
        // Startup seeded 7 test types and 8 reagents.
        assertEquals(7, types.size());
        assertEquals(8, reagentRows);

        // The maps hold the stored rows (their ids are the foreign keys the app writes).
        for (BaseTestType type : types) {
            BaseTestType mapped = BaseApplication.getTestTypeMap().get(type.getTestTypeEnName());
            assertEquals(type.getId(), mapped.getId());
        }
        for (String name : new String[] { "sperm", "male_fsh", "mock_test", "egg_quality", "layegg",
                "pregnant", "embryo" }) {
            assertNotNull(name, BaseApplication.getTestTypeMap().get(name));
        }
        for (BaseReagent reagent : reagentDao.queryForAll()) {
            assertEquals(reagent.getId(),
                    BaseApplication.getReagentMap().get(reagent.getReagentEnName()).getId());
        }
        // TestPlanResultDao.findResultPlanByWoman takes reagent ids 1-3 as the male and practice ones.
        assertEquals("SEMEN", BaseApplication.getReagentIdToName().get(1));
        assertEquals("MFSH", BaseApplication.getReagentIdToName().get(2));
        assertEquals("MOCK", BaseApplication.getReagentIdToName().get(3));

        // A second seeding leaves both counts unchanged.
        BaseApplication.syncBaseData(app);
        assertEquals(7, testTypeDao.queryForAll().size());
        assertEquals(reagentRows, reagentDao.queryForAll().size());
    }

    @Test
    public void matchingProbesAndConditionMaps() {
        TestDataPeriodDao periodDao = new TestDataPeriodDao(app);
        TestDataStageDao stageDao = new TestDataStageDao(app);
        TestDataResultDao resultDao = new TestDataResultDao(app);
        BaseTestType layegg = BaseApplication.getTestTypeMap().get("layegg");
        BaseReagent mock = BaseApplication.getReagentMap().get("MOCK");

        // queryForFirst: null when nothing matches, else the match.
        TestHomeService home = new TestHomeService(app);
        // On empty tables queryPeriodData gives null; with periods of status 2 and 1 it picks the
        // status-1 period.
        assertNull(home.queryPeriodData());
        TestDataPeriod done = period(periodDao, 2);
        TestDataPeriod current = period(periodDao, 1);
        assertEquals(current.getId(), home.queryPeriodData().getId());

        // A foreign object in a queryForMatching probe matches by its id.
        PracticeService practice = new PracticeService(app);
        TestDataStage stage = stage(stageDao, current, layegg, 1, 1000L);
        result(resultDao, stage, mock, 1);
        // A practice result with status 1 does not count; one with status 2 does.
        assertFalse(practice.isPracticeTested());
        result(resultDao, stage, mock, 2);
        assertTrue(practice.isPracticeTested());

        // Two conditions joined with AND: type and status 1.
        stage(stageDao, done, layegg, 2, 2000L);
        assertEquals(stage.getId(), new CurrentPeriodTestDataService(app).getTestDataStage(layegg).getId());

        // An empty condition map adds no where clause: every period.
        assertEquals(2, periodDao.findPeriodData(new TestDataPeriod()).size());
    }

    /**
     * Creates a period with the given status and a fixed start time of 1000 ms.
     */
    private static TestDataPeriod period(TestDataPeriodDao dao, int status) {
        TestDataPeriod period = new TestDataPeriod();
        period.setStatus(status);
        period.setStartTime(new Timestamp(1000L));
        dao.create(period);
        return period;
    }

    /**
     * Creates a stage in the period, so its start time gives the history order.
     */
    private static TestDataStage stage(TestDataStageDao dao, TestDataPeriod period, BaseTestType type,
            int status, long start) {
        TestDataStage stage = new TestDataStage();
        stage.setProTestDataPeriod(period);
        stage.setBaseTestType(type);
        stage.setStatus(status);
        stage.setStartTime(new Timestamp(start));
        dao.create(stage);
        return stage;
    }

    /**
     * Creates a result with value 1.5 under the given stage and reagent.
     */
    private static TestDataResult result(TestDataResultDao dao, TestDataStage stage, BaseReagent reagent,
            int status) {
        TestDataResult result = new TestDataResult();
        result.setStorgeTestDataStage(stage);
        result.setReagentBaseReagent(reagent);
        result.setStatus(status);
        result.setValue(1.5);
        dao.create(result);
        return result;
    }
}
