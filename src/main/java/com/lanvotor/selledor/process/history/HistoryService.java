/*
 * Reads stored test history through the data-side DAOs, each built from the same Context in the
 * constructor. Every query method builds a blank entity as a template, sets one or two fields on
 * it, and hands it to a find method. Period queries filter on status 2. Stage queries filter by a
 * period id, by the stage's own id, or by a linked period with status 2.
 */
package com.lanvotor.selledor.process.history;

import android.content.Context;

import com.lanvotor.selledor.db.dao.TestDataPeriodDao;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestPlanPeriodDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.dao.TestPlanStageDao;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataStage;

import java.util.List;

public class HistoryService {
	private TestPlanPeriodDao periodPlanDao;
	private TestPlanStageDao stagePlanDao;
	private TestPlanResultDao resultPlanDao;

	private TestDataPeriodDao periodDataDao;
	private TestDataStageDao stageDataDao;
	private TestDataResultDao resultDataDao;
	
	public HistoryService(Context context){
		this.periodPlanDao = new TestPlanPeriodDao(context);
		this.stagePlanDao = new TestPlanStageDao(context);
		this.resultPlanDao = new TestPlanResultDao(context);
		this.periodDataDao = new TestDataPeriodDao(context);
		this.stageDataDao = new TestDataStageDao(context);
		this.resultDataDao = new TestDataResultDao(context);
	}
	
	public List<TestDataPeriod> queryPeriodData(){
		TestDataPeriod periodData = new TestDataPeriod();
		periodData.setStatus(2);
		return periodDataDao.findPeriodData(periodData);
	}
	/**
	 * The id goes on an otherwise blank period, which is then attached as the stage template's
	 * period, so the stage's period link is the only filter.
	 */
	public List<TestDataStage> queryStageByPeriodId(Integer periodId){
		TestDataPeriod periodData = new TestDataPeriod();
		periodData.setId(periodId);
		TestDataStage stageData = new TestDataStage();
		stageData.setProTestDataPeriod(periodData);
		List<TestDataStage> stageDatas = stageDataDao.findStageData(stageData);
		return stageDatas;
	}
	/**
	 * The template period carries status 2 rather than an id, and is linked to the stage template
	 * in the same shape queryStageByPeriodId uses.
	 */
	public List<TestDataStage> queryStageData(Integer periodId){
		TestDataPeriod periodData = new TestDataPeriod();
		periodData.setStatus(2);
		TestDataStage stageData = new TestDataStage();
		stageData.setProTestDataPeriod(periodData);
		return stageDataDao.findStageData(stageData);
	}
	/**
	 * Matches on the stage's own id, the only field set on the template, and returns the DAO's
	 * list as is.
	 */
	public List<TestDataStage> queryTestStageById(Integer stageid){
		TestDataStage stageData = new TestDataStage();
		stageData.setId(stageid);
		List<TestDataStage> stageDatas = stageDataDao.findStageData(stageData);
		return stageDatas;
	}
}
