/*
 * Assembles test data for the current period. The constructor builds the DAOs and caches the data
 * period with status 1 and the first plan period found. Query methods build template entities
 * around those cached periods and ask the result DAOs for matching rows. When a cached period is
 * null they fetch it again, and return null if it is still missing. buildTestFinishVo combines
 * several of these lookups into one TestFinishVo, and bulidTestingParamVo reshapes that into a
 * TestingParamVo that carries only the next plan.
 */
package com.lanvotor.selledor.process.main;

import android.content.Context;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.dao.TestDataPeriodDao;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestImageDao;
import com.lanvotor.selledor.db.dao.TestPlanPeriodDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.dao.TestPlanStageDao;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanPeriod;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.lanvotor.selledor.entity.vo.TestFinishVo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.bramefen.generalutil.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当期测试数据逻辑处理
 *
 */
public class CurrentPeriodTestDataService {
	
	private static final String TAG = "CurrentPeriodTestDataService";
	
	private Context context;
	
	private TestPlanPeriodDao periodPlanDao;
	private TestPlanStageDao stagePlanDao;
	private TestPlanResultDao resultPlanDao;
	private TestImageDao testImageDao;

	private TestDataPeriodDao periodDataDao;
	private TestDataStageDao stageDataDao;
	private TestDataResultDao resultDataDao;
	
	/**
	 * Cached current data period, set in init and refetched by the getters while it is null; once
	 * non-null, no method here replaces it.
	 */
	private TestDataPeriod testDataPeriod;
	/**
	 * Cached plan period; getCurrentPeriodPlan writes this field itself as well as returning it.
	 */
	private TestPlanPeriod testPlanPeriod;
	
	public CurrentPeriodTestDataService(Context context){
		this.context = context;
		this.init();
	}
	
	/**
	 * The DAOs must be created before the two period lookups at the end, because those lookups go
	 * through periodDataDao and periodPlanDao.
	 */
	private void init(){
		this.stagePlanDao =  new TestPlanStageDao(this.context);
		this.periodPlanDao = new TestPlanPeriodDao(this.context);
		this.resultPlanDao = new TestPlanResultDao(this.context);
		this.testImageDao = new TestImageDao(this.context);
		this.periodDataDao = new TestDataPeriodDao(this.context);
		this.stageDataDao = new TestDataStageDao(this.context);
		this.resultDataDao = new TestDataResultDao(this.context);
		
		testDataPeriod = this.getCurrentPeriodData();
		testPlanPeriod = this.getCurrentPeriodPlan();
	}
	
	/**
	 * 构建完成测量测试的结果，供测量完成后数据分析
	 * @param baseTestType
	 * @return
	 */
	public TestFinishVo buildTestFinishVo(BaseTestType baseTestType, List<TestDataResult> currentResultDataList, int testState){
		// Gathers the stage, results, plans and next plan for one test type. When
		// currentResultDataList is null, the current period's results for this test type are used.
		TestFinishVo testFinishVo = new TestFinishVo();
		// Each setter below runs its own DAO query, so one call can issue five queries. The stage
		// comes from the status-1 stage lookup by test type, not from the cached period.
		testFinishVo.setTestType(baseTestType);
		testFinishVo.setStageData(this.getTestDataStage(baseTestType));
		testFinishVo.setResultDataList(this.getALLTestDataResult(baseTestType));
		testFinishVo.setResultPlanList(this.getAllTestPlanResult(baseTestType));
		testFinishVo.setNextResultPlan(this.getNextTestPlanResult(baseTestType));
		testFinishVo.setTestState(testState);
		if(currentResultDataList == null){
			testFinishVo.setCurrentResultDataList(this.getLastTestDataResult(baseTestType));
		}else{
			testFinishVo.setCurrentResultDataList(currentResultDataList);
		}
		return testFinishVo;
	}

	/**
	 * 根据测量完成的结果构建检测参数
	 * @param testFinishVo
	 * @return
	 */
	public TestingParamVo bulidTestingParamVo(TestFinishVo testFinishVo){
		TestingParamVo testingParamVo = new TestingParamVo();
		testingParamVo.setTestType(testFinishVo.getTestType());
		testingParamVo.setResultDatas(testFinishVo.getResultDataList());
		List<TestPlanResult> testPlanResultList = new ArrayList<TestPlanResult>();
		// The list always holds exactly one element, the next plan, which is null when
		// getNextTestPlanResult found none.
		testPlanResultList.add(testFinishVo.getNextResultPlan());
		testingParamVo.setResultPlans(testPlanResultList);
		testingParamVo.setStageData(testFinishVo.getStageData());
		return testingParamVo;
	}
	 
	/**
	 * 获取当期，全部项目测量的结果
	 * @return
	 */
	public List<TestDataResult> getALLTestDataResult(){
		// A null test type means no type filter, so results of every test type in the current
		// period are returned.
		return this.getALLTestDataResult(null);
	}
	/**
	 * 获取当期，根据检测项目获得当期的测量结果
	 * @return
	 */
	public List<TestDataResult> getALLTestDataResult(BaseTestType baseTestType){
		// The period lookup is retried once; null, not an empty list, signals that no status-1
		// period exists.
		if(this.testDataPeriod == null){
			this.testDataPeriod = this.getCurrentPeriodData();
			if(this.testDataPeriod == null){
				return null;
			}
		}
		TestDataStage stageData = new TestDataStage();
		if(baseTestType != null){
			stageData.setBaseTestType(baseTestType);
		}
		stageData.setProTestDataPeriod(testDataPeriod);
		return resultDataDao.findResultData(stageData);
	}
	
	/**
	 * 获取当期，全部项目的检测计划
	 * @return
	 */
	public List<TestPlanResult> getALLTestPlanResult(){
		// Delegates with null, so the stage template has no test type and only the plan period
		// narrows the query.
		return this.getAllTestPlanResult(null);
	}
	
	/**
	 *  获取当期，根据检测项目获得检测计划
	 */
	public List<TestPlanResult> getAllTestPlanResult(BaseTestType baseTestType){
		if(this.testPlanPeriod == null){
			this.testPlanPeriod = this.getCurrentPeriodPlan();
			if(this.testPlanPeriod == null){
				return null;
			}
		}
		TestPlanStage stagePlan = new TestPlanStage();
		if(baseTestType != null){
			stagePlan.setBaseTestType(baseTestType);
		}
		stagePlan.setTestPlanPeriod(this.testPlanPeriod);
		return resultPlanDao.findResultPlan(stagePlan);
	}
	
	
	/**
	 * 获取检测计划下一个计划
	 * @param baseTestType
	 * @return
	 */
	public TestPlanResult getNextTestPlanResult(BaseTestType baseTestType){
		TestPlanResult testPlanResult = null;
		if(baseTestType == null){
			return testPlanResult;
		}
		if(this.testPlanPeriod == null){
			this.testPlanPeriod = this.getCurrentPeriodPlan();
			if(this.testPlanPeriod == null){
				return null;
			}
		}
		TestPlanStage stagePlan = new TestPlanStage();
		stagePlan.setBaseTestType(baseTestType);
		stagePlan.setTestPlanPeriod(this.testPlanPeriod);
		List<TestPlanResult> testPlanResultList = resultPlanDao.findResultPlan(stagePlan);
		// Only the first plan result is inspected. If its ptype is "after", null is returned even
		// when later entries have another type. For example, ptypes [after, before] give null.
		if(testPlanResultList != null && testPlanResultList.size() > 0){
			if(!"after".equals(testPlanResultList.get(0).getPtype())){
				testPlanResult = testPlanResultList.get(0);
			}
		}
		return  testPlanResult;
	}
	
	/**
	 * 获取检测计划下一个计划（计划时间不早于当前时间）
	 * @return
	 */
	public TestPlanResult getNextTestPlanResult(){
		
		TestPlanResult testPlanResult = null;
		// Unlike the overload above, this neither filters by test type nor uses the cached plan
		// period; it relies entirely on the DAO's list and its order.
		List<TestPlanResult> testPlanResultList = resultPlanDao.findResultPlanByWoman();
		
		if(testPlanResultList != null){
			for(int i =0 ;i<testPlanResultList.size();i++){
				TestPlanResult testPlanResultTemp = testPlanResultList.get(i);
				long planTime = TimeUtil.getDataTimeToLong(testPlanResultTemp.getPlanTime());
				long currentTime = TimeUtil.getCurrentTime();
				// Picks the first entry in list order whose ptype is not "after" and whose plan
				// time is not earlier than now. A plan time equal to the current time qualifies,
				// because the difference is compared with >= 0.
				if(!"after".equals(testPlanResultTemp.getPtype()) && planTime-currentTime>=0 ){
					testPlanResult = testPlanResultTemp;
					break;
				}
			}
		}
		
		return  testPlanResult;
	}
	
	

	/**
	 * 获取当期该检测项目的检测结果
	 * @param baseTestType
	 * @return
	 */
	public List<TestDataResult> getLastTestDataResult(BaseTestType baseTestType){
		List<TestDataResult> testDataResultList = null;
		// Runs the same query as getALLTestDataResult(baseTestType), except that a null test type
		// returns null instead of the results of all types.
		if(baseTestType == null){
			return testDataResultList;
		}else{
			if(this.testDataPeriod == null){
				this.testDataPeriod = this.getCurrentPeriodData();
				if(this.testDataPeriod == null){
					return testDataResultList;
				}
			}
			TestDataStage testDataStageParam = new TestDataStage();
			testDataStageParam.setBaseTestType(baseTestType);
			testDataStageParam.setProTestDataPeriod(this.testDataPeriod);
			testDataResultList = this.resultDataDao.findResultData(testDataStageParam);
		}
		return testDataResultList;
	}
	
	
	/**
	 * 获取当前项目的检测信息，默认当期
	 * @param baseTestType
	 * @return
	 */
	public TestDataStage getTestDataStage(BaseTestType baseTestType){
		TestDataStage testDataStage = null;
		// Not tied to the cached period: it matches on test type and stage status 1, and takes the
		// first of possibly several stages.
		TestDataStage queryParam = new TestDataStage();
		queryParam.setBaseTestType(baseTestType);
		queryParam.setStatus(1);
		List<TestDataStage> testDataStageList = stageDataDao.findStageData(queryParam);
		if(testDataStageList != null && testDataStageList.size()>0){
			testDataStage = testDataStageList.get(0);
		}
		return testDataStage;
	}
	
	
	/**
	 * 获取该阶段FSH试剂的最新检测结果
	 * @param testDataStage
	 * @return
	 */
	public TestDataResult get1CResultData(TestDataStage testDataStage){
		// The reagent is looked up by the key "FSH" in the application's reagent map. The last
		// element of the DAO's list is taken as the newest result, and null is returned when the
		// list is empty or null.
		BaseReagent baseReagent1 = BaseApplication.getReagentMap().get("FSH");
		TestDataResult testDataResultNew = null;
		TestDataResult testDataResultQuery1 = new TestDataResult();
		testDataResultQuery1.setReagentBaseReagent(baseReagent1);
		testDataResultQuery1.setStorgeTestDataStage(testDataStage);
		List<TestDataResult> testDataResultList1 = resultDataDao.findResultData(testDataResultQuery1);
		if(testDataResultList1 != null && testDataResultList1.size() >0){
			testDataResultNew = testDataResultList1.get(testDataResultList1.size()-1);
		}
		return testDataResultNew;
	}
	
	
	/**
	 * Queries periods with status 1 and returns the first, or null when none match. The local
	 * variable shadows the field, so the cache is updated only by the caller.
	 */
	private TestDataPeriod getCurrentPeriodData(){
		TestDataPeriod testDataPeriod = new TestDataPeriod();
		testDataPeriod.setStatus(1);
		List<TestDataPeriod> testDataPeriodList = this.periodDataDao.queryForMatching(testDataPeriod);
		if(testDataPeriodList != null&&testDataPeriodList.size()>0){
			 testDataPeriod = testDataPeriodList.get(0);
			
		}else{
			testDataPeriod = null;
		}
		return testDataPeriod;
	}
	
	/**
	 * Takes the first of all plan periods with no filter. When none exist, the field is left
	 * unchanged and its current value, possibly null, is returned.
	 */
	private TestPlanPeriod getCurrentPeriodPlan(){
		List<TestPlanPeriod> planPeriodList = this.periodPlanDao.queryForAll();
		if(planPeriodList != null&&planPeriodList.size()>0){
			testPlanPeriod = planPeriodList.get(0);
		}
		return testPlanPeriod;
	}

}
