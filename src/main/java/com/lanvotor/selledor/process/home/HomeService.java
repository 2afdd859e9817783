/*
 * Wraps plan, image and data DAO lookups, with every DAO created in the constructor from one
 * Context. Most methods pass their argument straight to a DAO find method and return its list.
 * queryResultPlan chains two lookups: it resolves a test type to its first stage plan, then
 * fetches that stage's result plans.
 */
package com.lanvotor.selledor.process.home;

import android.content.Context;

import com.lanvotor.selledor.db.dao.TestDataPeriodDao;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestImageDao;
import com.lanvotor.selledor.db.dao.TestPlanPeriodDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.dao.TestPlanStageDao;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.TestPlanStage;

import java.util.ArrayList;
import java.util.List;

public class HomeService {
	private static final String TAG = "HomeService";
	
	private Context context;
	
	private TestPlanPeriodDao periodPlanDao;
	private TestPlanStageDao stagePlanDao;
	private TestPlanResultDao resultPlanDao;
	private TestImageDao testImageDao;

	private TestDataPeriodDao periodDataDao;
	private TestDataStageDao stageDataDao;
	private TestDataResultDao resultDataDao;
	

	public HomeService(Context context){
		this.context = context;
		this.periodPlanDao = new TestPlanPeriodDao(context);
		this.stagePlanDao =  new TestPlanStageDao(context);
		this.resultPlanDao = new TestPlanResultDao(context);
		this.testImageDao = new TestImageDao(context);
		this.periodDataDao = new TestDataPeriodDao(context);
		this.stageDataDao = new TestDataStageDao(context);
		this.resultDataDao = new TestDataResultDao(context);
	
	}
	public List<TestPlanResult> getResultPlanAll (){
		return resultPlanDao.queryForAll();
	}
	
	
	/**
	 * Unlike the other stage queries, this passes a period template with status 1 to the
	 * findStageData overload that takes a period, not a stage template.
	 */
	public List<TestDataStage> getStageDataAll (){
		TestDataPeriod testDataPeriod = new TestDataPeriod();
		testDataPeriod.setStatus(1);
		return stageDataDao.findStageData(testDataPeriod);

	} 
	
	public List<TestPlanStage> getStagePlan (TestPlanStage stagePlan){
		return stagePlanDao.findStagePlan(stagePlan);
	}
	
		
	public List<TestPlanResult> getResultPlanList (TestPlanResult resultPlan){
		return resultPlanDao.findResultPlan(resultPlan);
	}
	
	public List<TestDataResult> getResultDataList (TestDataStage testDataStage){
		return resultDataDao.findResultData(testDataStage);
	}

	/**
	 * Runs a two-step lookup: first the stage plans for the test type, then the result plans of
	 * the first stage only. For example, stage plans with ids 7, 9 and 12 yield result plans for
	 * stage 7 alone.
	 */
	public List<TestPlanResult> queryResultPlan(BaseTestType testType) {
		TestPlanStage stagePlan = new TestPlanStage();
		List<TestPlanStage> stagePlans = stagePlanDao.findStagePlan(testType);
		// The template's id is set only when a stage plan matched.
		if(stagePlans.size()!=0){
			Integer stagePlanId = stagePlans.get(0).getId();
			stagePlan.setId(stagePlanId);
		}
		List<TestPlanResult> resultPlans = new ArrayList<TestPlanResult>();
		// A null id skips the second query, so the empty ArrayList built above is returned.
		if(stagePlan.getId()!=null){
			resultPlans = resultPlanDao.findResultPlan(stagePlan);
		}
		return resultPlans;
	}




	


}
