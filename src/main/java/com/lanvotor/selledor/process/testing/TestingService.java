/*
 * Creates, queries, starts and stops device tests by working over seven DAOs, which are all built
 * from one Context that is also handed to the API client. A man test with no existing plan reuses
 * the first period plan with status 1, or creates one. It then creates a stage plan covering 30
 * minutes of server time, and for each capture a result plan and a test image that point at each
 * other. Given an existing result plan, only images are created and that plan is updated. stopTest
 * branches on the test type's English name and deletes plans, marks stage data or resets the plan.
 */
package com.lanvotor.selledor.process.testing;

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
import com.lanvotor.selledor.db.entity.TestImage;
import com.lanvotor.selledor.db.entity.TestPlanPeriod;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.lanvotor.selledor.entity.vo.DeviceTestModel;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.resbean.FinishTestResponse;
import com.bramefen.generalutil.TimeUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestingService
{

	private static final String TAG = "TestingService";

	/**
	 * Kept for the ApiRest client in stopTest and for the inner callback's base constructor.
	 */
	private Context context;

	private TestPlanPeriodDao periodPlanDao;

	private TestPlanStageDao stagePlanDao;

	private TestPlanResultDao resultPlanDao;

	private TestImageDao testImageDao;

	private TestDataPeriodDao periodDataDao;

	private TestDataStageDao stageDataDao;

	private TestDataResultDao resultDataDao;

	public TestingService (Context context)
	{
		this.context = context;
		periodPlanDao = new TestPlanPeriodDao (context);
		stagePlanDao = new TestPlanStageDao (context);
		resultPlanDao = new TestPlanResultDao (context);
		testImageDao = new TestImageDao (context);
		periodDataDao = new TestDataPeriodDao (context);
		stageDataDao = new TestDataStageDao (context);
		resultDataDao = new TestDataResultDao (context);
	}

	// 查询检测结果植入计划(pregna)
	public List<TestPlanResult> queryResultPlan ()
	{
		return resultPlanDao.findResultPlanByWoman ();
	}

	// 查询检测结果植入计划ById(pregna)
	public TestPlanResult queryResultPlanById (int id)
	{
		return resultPlanDao.queryForId (id);
	}

	// 查询检测结果植入计划(pregna)
	public List<TestPlanResult> queryResultPlan (BaseTestType testType)
	{
		// Example object for the result-plan query; only its id is filled in, and only from the
		// first stage plan found for the type.
		TestPlanStage stagePlan = new TestPlanStage ();
		List<TestPlanStage> stagePlans = stagePlanDao.findStagePlan (testType);
		if (stagePlans.size() != 0)
		{
			Integer stagePlanId = stagePlans.get (0).getId();
			stagePlan.setId (stagePlanId);
		}
		List<TestPlanResult> resultPlans = new ArrayList<TestPlanResult> ();
		// When no stage plan exists the id stays null, so an empty list is returned instead of
		// querying with a null id.
		if (stagePlan.getId() != null)
			resultPlans = resultPlanDao.findResultPlan (stagePlan);
		return resultPlans;
	}

	public List<TestPlanStage> queryStagePlan (BaseTestType testType)
	{
		return stagePlanDao.findStagePlan (testType);
	}

	public List<TestPlanStage> queryStagePlans (TestPlanStage stagePlan)
	{
		return stagePlanDao.findStagePlan (stagePlan);
	}

	public List<TestPlanStage> queryStagePlans ()
	{
		return stagePlanDao.queryForAll ();
	}

	public List<TestDataStage> queryStageDatas ()
	{
		// Example period with only status 1 set, so the DAO returns stage data whose period has
		// that status.
		TestDataPeriod periodData = new TestDataPeriod ();
		periodData.setStatus (1);
		return stageDataDao.findStageData (periodData);
	}

	public List<TestPlanResult> queryResultPlans (TestPlanResult resultPlan)
	{
		return resultPlanDao.findResultPlan (resultPlan);
	}

	public List<TestDataResult> queryResultData (TestDataStage stageData)
	{
		return resultDataDao.findResultData (stageData);
	}

	public TestDataResult queryResultDataByPlantime (
			Timestamp planTime, TestDataStage stageData)
	{
		// Query-by-example on stage and plan time; the first match is returned, or null when
		// nothing matches.
		TestDataResult resultData = new TestDataResult ();
		resultData.setStorgeTestDataStage (stageData);
		resultData.setPlanTime (planTime);
		List<TestDataResult> resultDatas = resultDataDao
				.findResultData (resultData);
		return resultDatas.size() != 0 ? resultDatas.get (0) : null;
	}

	// 为已有的检测计划创建图像记录并更新status,开始检测(Pregna)
	public  List<TestPlanResult> startManTest (BaseTestType testType,
			DeviceTestModel deviceTestModel, TestPlanResult testPlanResult)
	{
		List<TestPlanResult> planResultList;
		// Without an existing plan, the two-argument overload builds the whole period, stage and
		// result chain; testType is used only on this path.
		if (testPlanResult == null)
			planResultList = startManTest (testType, deviceTestModel);
		else
		{
			planResultList = new ArrayList<TestPlanResult> ();
			int count = deviceTestModel.getCount();
			// Each capture creates one image, but the same plan object is updated each time. After
			// the loop it points at the last image, and the list holds that one object count
			// times.
			for (int i = 0; i < count; i++)
			{
				TestImage testImage = new TestImage();
				// Capture i is offset by fromNow plus i intervals from the base time. For example,
				// base 1000, fromNow 60, interval 30 and i = 2 give 1120.
				String imageName = ToolUtil.buildPicName(
						deviceTestModel.getTestTime() + deviceTestModel.getFromNow()
								+ deviceTestModel.getInteral() * i,
						deviceTestModel.getBarCode());
				testImage.setImageName(imageName);
				testImage.setImageBarcode(deviceTestModel.getBarCode());
				testImage.setTestTime(deviceTestModel.getTestTime() + deviceTestModel.getFromNow()
						+ deviceTestModel.getInteral() * i);
				testImage.setTestFromNow(deviceTestModel.getFromNow());
				testImage.setTestCount(deviceTestModel.getCount());
				testImage.setTestInteral(deviceTestModel.getInteral());
				testImage.setTestExposureAbsolute(deviceTestModel.getExposureAbsolute());
				testImage.setTestPlanResult(testPlanResult);
				testImageDao.create(testImage);
				testPlanResult.setStatus(1);
				testPlanResult.setTestImage(testImage);
				resultPlanDao.update(testPlanResult);
				planResultList.add(testPlanResult);
			}
		}
		return planResultList;
	}

	// 创建周期、阶段、结果计划和图像记录,开始检测(man)
	public  List<TestPlanResult> startManTest (BaseTestType testType,
			DeviceTestModel deviceTestModel)
	{
		List<TestPlanResult> planResultList;
		// Either argument being null yields null rather than an empty list, so callers must check
		// for null.
		if (testType != null && deviceTestModel != null )
		{
			// periodPlan
			TestPlanPeriod testPlanPeriod = new TestPlanPeriod ();
			testPlanPeriod.setStatus (1);
			// Query-by-example on status 1; the first matching period plan is reused, so repeated
			// tests share one period.
			List<TestPlanPeriod> planPeriodList = periodPlanDao
					.queryForMatching (testPlanPeriod);
			TestPlanPeriod planPeriod;
			if (planPeriodList.size() > 0)
				planPeriod = planPeriodList.get (0);
			else
			{
				planPeriod = new TestPlanPeriod ();
				planPeriod.setStartTime (
						new Timestamp (TimeUtil.getServerTime()));
				planPeriod.setStatus (1);
				periodPlanDao.create (planPeriod);
			}
			// stagePlan
			long startTime = TimeUtil.getServerTime();
			// 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. The server time is read twice,
			// so the end can differ slightly from start plus 30 minutes.
			long endTime = TimeUtil.getServerTime() + 30 * 60 * 1000;
			TestPlanStage testPlanStage = new TestPlanStage ();
			testPlanStage.setBaseTestType (testType);
			testPlanStage.setPlanStartTime (new Timestamp (startTime));
			testPlanStage.setPlanEndTime (new Timestamp (endTime));
			testPlanStage.setStatus (1);
			testPlanStage.setTestPlanPeriod (planPeriod);
			// Stored before the loop so every result plan created below can reference this stage.
			stagePlanDao.create (testPlanStage);
			// resultPlan & image

			planResultList = new ArrayList<TestPlanResult> ();

			int count = deviceTestModel.getCount();
			for (int i = 0; i < count; i++)
			{
				TestPlanResult testPlan = new TestPlanResult();
				// The reagent is chosen by the type's English name: "sperm", "male_fsh" and
				// "mock_test" map to reagent-map keys. Any other name leaves the plan without a
				// reagent, which stopTest later uses to delete plans.
				if(testType.getTestTypeEnName().equals("sperm"))
				{
					testPlan.setBaseReagent(
							BaseApplication.getReagentMap().get("SEMEN"));
				}
				else if(testType.getTestTypeEnName().equals("male_fsh"))
				{
					testPlan.setBaseReagent(
							BaseApplication.getReagentMap().get("MFSH"));
				}
				else if(testType.getTestTypeEnName().equals("mock_test"))
				{
					testPlan.setBaseReagent(
							BaseApplication.getReagentMap().get("MOCK"));
				}
				// The same seconds offset used for the image name is multiplied by 1000 to give
				// the millisecond Timestamp. With the example values, 1120 s becomes 1,120,000 ms.
				long testTime = new Long(deviceTestModel.getTestTime()
						+ deviceTestModel.getFromNow() + deviceTestModel.getInteral()
						* i) * 1000L;
				testPlan.setPlanTime(new Timestamp(testTime));
				testPlan.setStatus(1);
				testPlan.setTestPlanStage(testPlanStage);
				// The plan is created before the image so it exists when the image refers to it.
				// The update after creating the image then stores the back-reference that could
				// not be set at creation.
				resultPlanDao.create(testPlan);

				TestImage testImage = new TestImage();
				String imageName = ToolUtil.buildPicName(
						deviceTestModel.getTestTime() + deviceTestModel.getFromNow()
								+ deviceTestModel.getInteral() * i,
						deviceTestModel.getBarCode());
				testImage.setImageName(imageName);
				testImage.setImageBarcode(deviceTestModel.getBarCode());
				testImage.setTestTime(deviceTestModel.getTestTime()+ deviceTestModel.getFromNow()
						+ deviceTestModel.getInteral() * i);
				testImage.setTestFromNow(deviceTestModel.getFromNow());
				testImage.setTestCount(deviceTestModel.getCount());
				testImage.setTestInteral(deviceTestModel.getInteral());
				testImage.setTestExposureAbsolute(deviceTestModel.getExposureAbsolute());
				testImage.setTestPlanResult(testPlan);
				testImageDao.create(testImage);

				testPlan.setTestImage(testImage);
				resultPlanDao.update(testPlan);
				planResultList.add(testPlan);
			}
		}
		else
			planResultList = null;
		return planResultList;
	}

	public TestPlanResult startWomanTest (
			TestPlanResult testPlanResult, DeviceTestModel deviceTestModel)
	{
		// Same per-capture image loop as the man-test overload on an existing plan.
		int count = deviceTestModel.getCount();
		for (int i = 0; i < count; i++)
		{
			TestImage testImage = new TestImage();
			String imageName = ToolUtil.buildPicName(
					deviceTestModel.getTestTime() + deviceTestModel.getFromNow()
							+ deviceTestModel.getInteral() * i,
					deviceTestModel.getBarCode());
			testImage.setImageName(imageName);
			testImage.setImageBarcode(deviceTestModel.getBarCode());
			// Unlike the image name, the stored test time is the base time without the fromNow and
			// interval offset.
			testImage.setTestTime(deviceTestModel.getTestTime());
			testImage.setTestFromNow(deviceTestModel.getFromNow());
			testImage.setTestCount(deviceTestModel.getCount());
			testImage.setTestInteral(deviceTestModel.getInteral());
			testImage.setTestExposureAbsolute(deviceTestModel.getExposureAbsolute());
			testImage.setTestPlanResult(testPlanResult);
			testImageDao.create(testImage);
			testPlanResult.setStatus(1);
			testPlanResult.setTestImage(testImage);
			// The plan is updated on every pass, so it ends linked to the last image created; the
			// same plan object is returned.
			resultPlanDao.update(testPlanResult);
		}
		return testPlanResult;
	}

	public List<TestDataResult> queryResultDataByPlanTime (Timestamp planTime)
	{
		// Delegates with the fixed arguments 2 and false.
		return resultDataDao.findResultDataByPlanTime (
				planTime, 2, false);
	}

	// 删除planResult数据，更新stageData数据
	public void stopTest (List<TestPlanResult> planResultList)
	{
		// An empty or null list does nothing. Only the first entry's stage, reagent and test type
		// are read, for the whole list.
		if (planResultList != null && planResultList.size() > 0)
		{
			String typeName =planResultList.get(0).
					getTestPlanStage().getBaseTestType().getTestTypeEnName();
			TestPlanStage planStage = planResultList.get (0).getTestPlanStage();
			BaseReagent baseReagent = planResultList.get(0).getBaseReagent();
			BaseTestType testType =
					planResultList.get (0).getTestPlanStage().getBaseTestType();
			if ("sperm".equals(typeName))
			{
				// The finish call is made synchronously with the current user's token. Nothing
				// changes locally unless a response carrying a result object comes back.
				ApiRest apiRest = new ApiRest (context);
				BaseResBean<FinishTestResponse> baseRes =
						apiRest.buildSentFinishTest (
						BaseApplication.getUser_2().getToken(), "sperm");

				if (baseRes != null && baseRes.getResultObj() != null)
				{
					FinishTestResponse finishTest = baseRes.getResultObj();
					int serverCode = finishTest.getCode();
					String comment = finishTest.getComment();

					// Result plans are deleted by reagent, then the stage plan by id. Stage data
					// of this type with status 1 then moves to status 2 and stores the server's
					// code and comment.
					resultPlanDao.deleteByReagentType(baseReagent);
					stagePlanDao.delete (planStage.getId());
					TestDataStage stageData = new TestDataStage();
					stageData.setStatus(1);
					stageData.setBaseTestType(testType);
					List<TestDataStage> stageDataList = stageDataDao
							.findStageData(stageData);
					Iterator<TestDataStage> stageDataIt = stageDataList.iterator();
					while (stageDataIt.hasNext())
					{
						TestDataStage stageData1 = stageDataIt.next();
						stageData1.setStatus(2);
						stageData1.setServerCode(serverCode);
						stageData1.setOverSuggest(comment);
						stageDataDao.update(stageData1);
					}
				}
			}
			else if ("male_fsh".equals(typeName))
			{
				// Same local cleanup as the sperm branch, but without a server call, so no code or
				// comment is stored.
				resultPlanDao.deleteByReagentType(baseReagent);
				stagePlanDao.delete (planStage.getId());
				TestDataStage stageData = new TestDataStage();
				stageData.setStatus(1);
				stageData.setBaseTestType(testType);
				List<TestDataStage> stageDataList = stageDataDao.findStageData(stageData);
				Iterator<TestDataStage> stageDataIt = stageDataList.iterator();
				while (stageDataIt.hasNext())
				{
					TestDataStage stageData1 = stageDataIt.next();
					stageData1.setStatus(2);
					stageDataDao.update(stageData1);
				}
			}
            else if ("mock_test".equals(typeName))
            {
                // Handled exactly like male_fsh.
                resultPlanDao.deleteByReagentType(baseReagent);
                stagePlanDao.delete (planStage.getId());
                TestDataStage stageData = new TestDataStage();
                stageData.setStatus(1);
                stageData.setBaseTestType(testType);
                List<TestDataStage> stageDataList = stageDataDao.findStageData(stageData);
                Iterator<TestDataStage> stageDataIt = stageDataList.iterator();
                while (stageDataIt.hasNext())
                {
                    TestDataStage stageData1 = stageDataIt.next();
                    stageData1.setStatus(2);
                    stageDataDao.update(stageData1);
                }
            }
			else
			{
				// Any other type only sets the first plan's status to 0; no plans are deleted and
				// no stage data changes.
				planResultList.get(0).setStatus(0);
				resultPlanDao.update(planResultList.get(0));
			}
		}
	}

	/**
	 * Runs the sperm branch's local cleanup from an asynchronous finish-test result, except that
	 * it does not delete the stage plan. As an inner class it uses the outer DAOs and context.
	 */
	private class StopTestCallBack extends ApiRestCallBack<FinishTestResponse>
	{
		private BaseTestType testType;
		private BaseReagent baseReagent;

		private StopTestCallBack (List<TestPlanResult> planResultList)
		{
			// The constructor reads the first list entry, so the list must be non-empty.
			super(context);
			this.testType =
					planResultList.get (0).getTestPlanStage().getBaseTestType();
			this.baseReagent = planResultList.get(0).getBaseReagent();
		}

		@Override
		public void onSucceed (BaseResBean<FinishTestResponse> baseRes) {
			// The server's code and comment are copied onto every open stage data of the same type
			// after its result plans are deleted.
			FinishTestResponse finishTest = baseRes.getResultObj();
			int serverCode = finishTest.getCode();
			String comment = finishTest.getComment();

			resultPlanDao.deleteByReagentType(baseReagent);
			TestDataStage stageData = new TestDataStage();
			stageData.setStatus(1);
			stageData.setBaseTestType(testType);
			List<TestDataStage> stageDataList = stageDataDao
					.findStageData(stageData);
			Iterator<TestDataStage> stageDataIt = stageDataList.iterator();
			while (stageDataIt.hasNext())
			{
				TestDataStage stageData1 = stageDataIt.next();
				stageData1.setStatus(2);
				stageData1.setServerCode(serverCode);
				stageData1.setOverSuggest(comment);
				stageDataDao.update(stageData1);
			}
		}
	}

}
