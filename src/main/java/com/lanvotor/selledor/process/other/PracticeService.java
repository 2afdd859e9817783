/*
 * Answers two questions about the practice run, which is identified by the reagent stored under
 * "MOCK" in BaseApplication's reagent map: which test plan result belongs to it, and whether a
 * data result for it has reached status 2. Both build a fresh entity as an example and query the
 * DAO for rows matching it.
 */
package com.lanvotor.selledor.process.other;

import android.content.Context;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestPlanResult;

import java.util.List;

public class PracticeService {

	private Context context;
	private TestPlanResultDao testPlanResultDao;
	private TestDataResultDao testDataResultDao;
	
	public PracticeService(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		testPlanResultDao = new TestPlanResultDao(context);
		testDataResultDao = new TestDataResultDao(context);
	}

	/**
	 * Returns the first matching plan result, or null when none match.
	 */
	public TestPlanResult getPracticeTesting(){
		TestPlanResult practiceTestResult = new TestPlanResult();
		practiceTestResult.setBaseReagent(BaseApplication.getReagentMap().get("MOCK"));
		List<TestPlanResult> practice = testPlanResultDao.queryForMatching(practiceTestResult);
		if (practice != null && practice.size() > 0) {
			return practice.get(0);
		}
		return null;
	}
	
	public boolean isPracticeTested(){
		TestDataResult practiceTestDataResult = new TestDataResult();
		practiceTestDataResult.setReagentBaseReagent(BaseApplication.getReagentMap().get("MOCK"));
		// Only rows with status 2 count as a finished practice; any other status leaves the result
		// false.
		practiceTestDataResult.setStatus(2);
		List<TestDataResult> finishPractice = testDataResultDao.queryForMatching(practiceTestDataResult);
		if (finishPractice != null && finishPractice.size() > 0) {
			return true;
		}
		return false;
	}
}
