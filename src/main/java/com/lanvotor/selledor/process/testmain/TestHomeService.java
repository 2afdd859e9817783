/*
 * Queries test plans and recorded test data through six DAOs, all built from the one Context given
 * to the constructor. Plan lookups go from a test type to its stage plans, and then to the result
 * plans of the first matching stage. Data lookups go from a period to the stages of a test type;
 * when no period is given, the period with status 1 is used, which the code treats as current.
 * Each query fills a fresh entity with the fields to match and passes it to a DAO finder. The last
 * two methods turn a stage list into parallel lists of start-time strings and ids.
 */
package com.lanvotor.selledor.process.testmain;

import android.content.Context;

import com.lanvotor.selledor.db.dao.TestDataPeriodDao;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestPlanPeriodDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.dao.TestPlanStageDao;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanPeriod;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.lanvotor.selledor.util.ToolUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestHomeService {

	private TestPlanPeriodDao periodPlanDao;
	private TestPlanStageDao stagePlanDao;
	private TestPlanResultDao resultPlanDao;
	private TestDataPeriodDao periodDataDao;
	private TestDataStageDao stageDataDao;
	private TestDataResultDao resultDataDao;

	public TestHomeService(Context context) {
		periodPlanDao = new TestPlanPeriodDao(context);
		stagePlanDao = new TestPlanStageDao(context);
		resultPlanDao = new TestPlanResultDao(context);
		periodDataDao = new TestDataPeriodDao(context);
		stageDataDao = new TestDataStageDao(context);
		resultDataDao = new TestDataResultDao(context);
	}

	public List<TestPlanStage> queryStagePlan(BaseTestType type) {
		TestPlanStage stagePlan = new TestPlanStage();
		stagePlan.setBaseTestType(type);
		List<TestPlanStage> stagePlanList = stagePlanDao
				.findStagePlan(stagePlan);
		return stagePlanList;
	}

	public List<TestPlanResult> queryResultPlan(BaseTestType type) {
		TestPlanStage stagePlan = new TestPlanStage();
		stagePlan.setBaseTestType(type);
		List<TestPlanStage> stagePlanList = stagePlanDao
				.findStagePlan(stagePlan);
		// Only the first matching stage plan is used; its id is copied into the probe, which links
		// the result-plan query to that stage.
		if (stagePlanList.size() != 0) {
			stagePlan.setId(stagePlanList.get(0).getId());
		}
		TestPlanResult resultPlan = new TestPlanResult();
		resultPlan.setTestPlanStage(stagePlan);
		List<TestPlanResult> resultPlanList = new ArrayList<TestPlanResult>();

		// Without a stage id the DAO is not called and the empty list is returned.
		if (stagePlan.getId() != null)
			resultPlanList = resultPlanDao.findResultPlan(resultPlan);

		return resultPlanList;
	}

	public List<TestPlanResult> queryResultPlan(TestPlanResult planResult) {
		List<TestPlanResult> resultPlanList = resultPlanDao
				.findResultPlan(planResult);
		return resultPlanList;
	}

	public List<TestPlanResult> queryResultPlanByMan(TestPlanResult planResult) {
		// The list comes from the DAO's findResultPlanByWoman, which takes no arguments.
		List<TestPlanResult> resultPlanList = resultPlanDao
				.findResultPlanByWoman();
		return resultPlanList;
	}

	public TestDataStage queryStageData(BaseTestType type, TestDataPeriod period) {
		TestDataStage stageData = null;
		// A missing period yields null instead of querying stages across all periods.
		if (period == null) {
			return stageData;
		}
		// Only the id of the caller's period is copied into the probe, so its other fields add no
		// conditions.
		TestDataPeriod periodData = new TestDataPeriod();
		periodData.setId(period.getId());
		TestDataStage stage = new TestDataStage();
		stage.setBaseTestType(type);
		stage.setProTestDataPeriod(periodData);
		List<TestDataStage> stageList = stageDataDao.findStageData(stage);
		// Returns the first match, or null when nothing matched.
		if (stageList.size() != 0) {
			stageData = stageList.get(0);
		}
		return stageData;
	}

	public TestDataPeriod queryPeriodData() {
		// query the current period
		TestDataPeriod testDataPeriod = new TestDataPeriod();
		testDataPeriod.setStatus(1);
		return periodDataDao.queryForFirst(testDataPeriod);
	}

	public TestPlanPeriod queryPeriodPlan() {
		// All period plans are loaded and the first is returned, or null for an empty table.
		List<TestPlanPeriod> periodPlanList = periodPlanDao.queryForAll();
		TestPlanPeriod tpp = null;
		if (periodPlanList.size() != 0) {
			tpp = periodPlanList.get(0);
		}
		return tpp;
	}

	// stage data of the given type in the current period
	public List<TestDataStage> queryStageDataList(BaseTestType type) {
		TestDataPeriod testDataPeriod = new TestDataPeriod();
		testDataPeriod.setStatus(1);
		TestDataStage testDataStage = new TestDataStage();
		testDataStage.setBaseTestType(type);
		testDataStage.setProTestDataPeriod(testDataPeriod);
		List<TestDataStage> testDataStageList = stageDataDao
				.findStageData(testDataStage);
		return testDataStageList;
	}

	public List<TestDataStage> queryStageDataList(BaseTestType type,
			TestDataPeriod tdp) {
		// A null period falls back to the same status-1 probe that the single-argument overload
		// builds.
		if (tdp == null) {
			tdp = new TestDataPeriod();
			tdp.setStatus(1);
		}
		TestDataStage testDataStage = new TestDataStage();
		testDataStage.setBaseTestType(type);
		testDataStage.setProTestDataPeriod(tdp);
		List<TestDataStage> testDataStageList = stageDataDao
				.findStageData(testDataStage);
		return testDataStageList;
	}

	public List<String> queryStageDataTime(List<TestDataStage> stageDataList) {
		List<String> spermDataTime = null;
		// Null or empty input returns null, not an empty list, so callers must check for null.
		if (stageDataList != null && stageDataList.size() != 0) {
			spermDataTime = new ArrayList<String>();
			Iterator<TestDataStage> its = stageDataList.iterator();
			while (its.hasNext()) {
				TestDataStage stageData = its.next();
				// Entries keep the input order, so index i here matches index i of
				// queryStageDataIds for the same stage list.
				spermDataTime.add(ToolUtil
						.getTimeToString(stageData.getStartTime()));
			}
		}
		return spermDataTime;
	}

	public List<Integer> queryStageDataIds(List<TestDataStage> stageDataList) {
		List<Integer> spermDataIds = null;
		if (stageDataList != null && stageDataList.size() != 0) {
			spermDataIds = new ArrayList<Integer>();
			Iterator<TestDataStage> its = stageDataList.iterator();
			while (its.hasNext()) {
				TestDataStage stageData = its.next();
				spermDataIds.add(stageData.getId());
			}
		}
		return spermDataIds;
	}
}
