/*
 * Mirrors a user's account, test history and test schedule from the remote API into the local
 * database, and publishes what it stores through BaseApplication. A full sync runs the client
 * info, test data and test plan syncs in that order. The two data syncs wipe their local tables
 * before fetching, then rebuild period, stage and result rows. The plan sync also reports expired
 * schedule items and fetches again after any report. Upload-response handlers store the results
 * the server returns and apply its actions that end a test or change the plan; the token kept by
 * the sync calls is reused when a missed test is reported.
 */
package com.lanvotor.selledor.process.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.dao.BaseReagentDao;
import com.lanvotor.selledor.db.dao.BaseTestTypeDao;
import com.lanvotor.selledor.db.dao.TestDataPeriodDao;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestImageDao;
import com.lanvotor.selledor.db.dao.TestPlanPeriodDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.dao.TestPlanStageDao;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanPeriod;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.lanvotor.selledor.util.ResourceUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.resbean.AppConfigResponse;
import com.selledor.service.api.home.resbean.ClientInfoResponse;
import com.selledor.service.api.home.resbean.FinishTestResponse;
import com.selledor.service.api.home.resbean.ReportMissedTestResponse;
import com.selledor.service.api.home.resbean.SchedulePlanResponse;
import com.selledor.service.api.home.resbean.SyncPlanResponse;
import com.selledor.service.api.home.resbean.SyncResultResponse;
import com.selledor.service.api.home.resbean.TestActionResponse;
import com.selledor.service.api.home.resbean.TestDataResponse;
import com.selledor.service.api.home.resbean.TestPlanResponse;
import com.selledor.service.api.home.resbean.TestResultResponse;
import com.selledor.service.api.home.resbean.UploadPictureResponse;
import com.selledor.service.utils.LogUtil;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.bramefen.generalutil.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据同步服务类
 */
public class SynchronizeService {
    private static final String TAG = "SynchronizeService";

    private Context context;
    /**
     * Last token passed to a sync method; reportMissed falls back to the logged-in user's token
     * only while this is still null.
     */
    private String token;
    /**
     * Device code read in the constructor when a device is cached; reportMissed fills it later
     * from BaseApplication if it is still null.
     */
    private String deviceId;
    private ApiRest apiRest;
    private BaseReagentDao baseReagentDao;
    private BaseTestTypeDao baseTestTypeDao;
    private TestDataPeriodDao testDataPeriodDao;
    private TestDataStageDao testDataStageDao;
    private TestDataResultDao testDataResultDao;
    private TestPlanPeriodDao testPlanPeriodDao;
    private TestPlanStageDao testPlanStageDao;
    private TestPlanResultDao testPlanResultDao;
    private TestImageDao testImageDao;
    private UserInfoService userInfoService;
    private DeviceService deviceService;
    /**
     * Only ever assigned 401, when the client info, test data or test plan request answers 401;
     * nothing resets it, so getLastCode keeps returning 401 after later successful calls.
     */
    private Integer lastCode;  //记录最后一次code码

    /**
     * Every DAO and service is built from the same Context, which is also kept for
     * SharedPreferences and the chat SDK init. deviceId comes from the device cached in
     * BaseApplication; when none is cached, or its code is empty, only a log line records it.
     */
    public SynchronizeService(Context context) {
        this.context = context;
        this.apiRest = new ApiRest(context);
        this.baseReagentDao = new BaseReagentDao(context);
        this.baseTestTypeDao = new BaseTestTypeDao(context);
        this.testDataPeriodDao = new TestDataPeriodDao(context);
        this.testDataStageDao = new TestDataStageDao(context);
        this.testDataResultDao = new TestDataResultDao(context);
        this.testPlanPeriodDao = new TestPlanPeriodDao(context);
        this.testPlanStageDao = new TestPlanStageDao(context);
        this.testPlanResultDao = new TestPlanResultDao(context);
        this.testImageDao = new TestImageDao(context);
        this.userInfoService = new UserInfoService(context);
        this.deviceService = new DeviceService(context);

        //获取设备id
        if (BaseApplication.getDevice() != null) {
            deviceId = BaseApplication.getDevice().getDeviceCode();
        }

        if (deviceId == null || deviceId.equals("")) {
            LogUtil.i(TAG, "deviceId is null !!");
        }
    }

    /**
     * 检索测试试纸信息
     *
     * @return
     */
    public List<BaseReagent> startCreateReagentInfo() {
        // Seeds the reagent table from bundled resources only when it has no rows, so repeated
        // calls don't insert duplicates; the returned list is either the stored rows or the seed
        // list just written.
        List<BaseReagent> reagentList = baseReagentDao.queryForAll();
        if (reagentList.size() <= 0) {
            reagentList = ResourceUtil.getReagentInfo(context);
            for (BaseReagent reagent : reagentList) {
                baseReagentDao.create(reagent);
            }
        }
        return reagentList;
    }

    /**
     * 初始化测试类型信息
     *
     * @return
     */
    public List<BaseTestType> startCreateTestTypeInfo() {
        // Same seeding rule as for reagents: resource data is inserted only into an empty table,
        // and the returned list is the stored or the seeded rows.
        List<BaseTestType> testTypeList = baseTestTypeDao.queryForAll();
        if (testTypeList.size() <= 0) {
            testTypeList = ResourceUtil.getTestTypeInfo(context);
            for (BaseTestType testType : testTypeList) {
                baseTestTypeDao.create(testType);
            }
        }
        return testTypeList;
    }


    /*********************  全量同步  ********************/

    /**
     * 执行同步所有信息
     *
     * @param token
     */
    public boolean executeSyncAll(String token) {
        // Each result is stored before they are combined, so all three syncs run even when an
        // earlier one fails; the method returns true only when all three succeed. Each call
        // overwrites the same preference flag, so afterwards the flag reflects the plan sync.
        boolean boo1, boo2, boo3;
        boo1 = executeSyncClientInfo(token);
        boo2 = executeSyncTestData(token);
        boo3 = executeSyncTestPlan(token);
        return boo1 && boo2 && boo3;
    }


    /********************* 同步客户信息  ********************/
    public boolean executeSyncClientInfo(String token) {
        return executeSyncClientInfo(token, true);
    }

    /**
     * 执行同步客户信息
     *
     * @param token
     * @return
     */
    public boolean executeSyncClientInfo(String token, boolean isMustSync) {
        // Storing the token here lets later missed-test reports reuse it without being handed one.
        this.token = token;
        LogUtil.i(TAG, "开始同步用户信息");
        BaseResBean<ClientInfoResponse> baseResponse = apiRest.getClientInfo(token);
        // A 401 records lastCode and writes true to the preference flag; any other non-200 or null
        // response also writes true but leaves lastCode unchanged.
        if (baseResponse != null && baseResponse.getCode() == 401) {
            lastCode = 401;//token过期
            editorSharedPreferences(true);
            return false;
        } else if (baseResponse != null && baseResponse.getCode() == 200) {
            //将ClientInfoResponse信息，转换记录到本地数据库
            ClientInfoResponse clientInfo = baseResponse.getResultObj();
            // The server's date strings are parsed with TimeUtil.getDateTime, and the int cycle
            // values are boxed into the Long fields of UserInfo.
            String boyBirthday=clientInfo.getBoyBirthday();
            String girlBirthday=clientInfo.getGirlBirthday();
            int cycle=clientInfo.getCycle();
            UserInfo userInfo = new UserInfo();
            userInfo.setBoyBirthday(TimeUtil.getDateTime(boyBirthday));
            userInfo.setGirlBirthday(TimeUtil.getDateTime(girlBirthday));
            userInfo.setCycle(Long.valueOf(cycle));
            userInfo.setLastCycle(TimeUtil.getDateTime(clientInfo.getLastBleeding()));
            userInfo.setPreferTestTime(Integer.valueOf(clientInfo.getPreferTestTime()).longValue());
            userInfo.setNickName(clientInfo.getNickname());
            userInfo.setOfenCycle(Long.valueOf(clientInfo.getCommonCycle()));
            userInfo.setMinCycle(Long.valueOf(clientInfo.getMinCycle()));
            userInfo.setMaxCycle(Long.valueOf(clientInfo.getMaxCycle()));
            userInfo.setPreferTestTimeAm(Integer.valueOf(clientInfo.getPreferTestTimeAm()).longValue());

            if (BaseApplication.getUser_2() != null) {
                userInfo.setUser(BaseApplication.getUser_2());
            }

            //强制同步时，先清空本地信息
            if (isMustSync) {
                // Clearing both tables makes the lookup below find nothing, so on a forced sync
                // the freshly built user info and a new device row are written.
                userInfoService.clear();
                deviceService.clear();
            }

            // Without a forced sync an existing row wins: the userInfo built above is discarded
            // and the stored row is reloaded below. A device row is created only together with a
            // new user info row.
            UserInfo userInfoTemp = userInfoService.queryUserInfo();
            if (userInfoTemp == null) {
                userInfoService.createUserInfo(userInfo);

                String deviceCode = clientInfo.getDeviceCode();//设备id
                String btName = clientInfo.getDeviceNo();//设备名称
                String btPin = clientInfo.getBlePassword();//设备密码

                Device device = new Device();
                device.setBtName(btName);
                device.setBtPin(btPin);
                device.setDeviceCode(deviceCode);
                if (BaseApplication.getUser_2() != null) {
                    device.setUser(BaseApplication.getUser_2());
                }
                deviceService.createDevice(device);
            }

            // Both entities are read back from the database so BaseApplication holds the persisted
            // rows; the device is published only when one exists, while user info is always set.
            Device device = deviceService.queryDevice();
            userInfo = userInfoService.queryUserInfo();
            if (device != null) {
                BaseApplication.setDevice(device);
            }
            BaseApplication.setUserInfo(userInfo);

            // The success path stores false under isSyncSuccess; the failure paths above store
            // true.
            editorSharedPreferences(false);
            return true;
        } else {
            editorSharedPreferences(true);
            return false;
        }
    }

    /**
     * 执行同步App应用配置信息
     *
     * @param token
     * @return
     */
    public boolean executeSyncAppConfigInfo(String token) {
        // Unlike the other syncs, this one neither records a 401 in lastCode nor touches the
        // preference flag; on 200 the config is published and its app key is used to start the
        // chat SDK.
        this.token = token;
        LogUtil.i(TAG, "开始同步AppConfig信息");
        BaseResBean<AppConfigResponse> baseResponse = apiRest.getAppConfigInfo(token);
        if (baseResponse != null && baseResponse.getCode() == 200) {
            BaseApplication.setAppConfigResponse(baseResponse.getResultObj());

            //初始化环信设置
            hxInstance(baseResponse.getResultObj().getCsoAppKey());
            return true;

        } else {
            return false;
        }
    }

    /**
     * Builds Hyphenate options with the given app key and initializes the EaseUI singleton with
     * the stored context; the key is only logged and passed on.
     */
    public void hxInstance(String appkey) {
        LogUtil.i("hxInstance", "key:" + appkey);
        EMOptions emOptions = new EMOptions();
        emOptions.setAppKey(appkey);
        emOptions.setHuaweiPushAppId("YOUR_HUAWEI_PUSH_APP_ID");

        EaseUI.getInstance().init(context, emOptions);
    }

    /**
     * 执行同步测试数据信息
     *
     * @param token
     */
    public boolean executeSyncTestData(String token) {
        this.token = token;
        LogUtil.i(TAG, "开始同步测试数据");
        // Local test data is wiped before the request, so a failed request leaves the period,
        // stage and result tables empty until the next successful sync.
        clearTestData();
        boolean isSucceed = false;
        long startTime = TimeUtil.getCurrentTime();
        // Null filters request the unfiltered history; a 200 response with a null body still
        // counts as a failure.
        BaseResBean<List<SyncResultResponse>> baseResult = apiRest.syncTestData(token, null, null);
        if (baseResult != null && baseResult.getCode() == 200) {
            if (baseResult.getResultObj() != null) {
                List<SyncResultResponse> syncList = baseResult.getResultObj();
                insertTestData(syncList);
                isSucceed = true;
            }
        } else if (baseResult != null && baseResult.getCode() == 401) {
            lastCode = 401;//token过期
        }

        //手动完成精子测试，以防中途断网不能上报成功
        TestDataStage stageData = new TestDataStage();
        // This block runs whether or not the sync succeeded. It looks for a sperm stage still in
        // status 1 and asks the server to finish that test; after a failed sync the table was just
        // cleared, so no stage is found.
        stageData.setStatus(1);  //测试中
        stageData.setBaseTestType(BaseApplication.getTestTypeMap().get("sperm"));
        List<TestDataStage> testDataStageList = testDataStageDao.findStageData(stageData);
        if (testDataStageList != null && testDataStageList.size() > 0) {
            //已完成测试阶段，上报服务器
            TestDataStage stageData1 = testDataStageList.get(0);
            String testType = "sperm";
            // Only the first matching stage is finished; without a response body the stage stays
            // in status 1 and the next sync tries again.
            BaseResBean<FinishTestResponse> baseRes = apiRest.buildSentFinishTest(token, testType);
            FinishTestResponse finishTest = baseRes != null ? baseRes.getResultObj() : null;

            if (finishTest != null) {
                stageData1.setStatus(2);  //已完成
                stageData1.setServerCode(finishTest.getCode());
                stageData1.setOverSuggest(finishTest.getComment());
                testDataStageDao.update(stageData1);
            }
        }

        // Whole seconds by integer division: an elapsed 2,750 ms is logged as 2.
        long useTime = (TimeUtil.getCurrentTime() - startTime) / 1000;
        LogUtil.i(TAG, "结束同步测试数据。用时：" + useTime + " 秒");
        // Stores the negation of isSucceed: success writes false and failure writes true.
        editorSharedPreferences(isSucceed ? false : true);
        return isSucceed;
    }

    /**
     * 执行同步测试计划信息
     *
     * @param token
     */
    public boolean executeSyncTestPlan(String token) {
        this.token = token;
        LogUtil.i(TAG, "开始同步测试计划");
        // Plan tables are cleared before the request, so they stay empty if the request fails.
        clearTestPlan();
        boolean isSucceed = false;
        boolean isMissedTest = false;
        long startTime = TimeUtil.getCurrentTime();
        BaseResBean<List<SyncPlanResponse>> basePlan = apiRest.syncTestPlan(token, null, null);
        if (basePlan != null && basePlan.getCode() == 200) {
            if (basePlan.getResultObj() != null) {
                List<SyncPlanResponse> syncPlanList = basePlan.getResultObj();
                insertTestPlan(syncPlanList);

                //处理漏测
                List<TestPlanResult> planResultList = testPlanResultDao.queryForAll();
                // Every stored plan item except ptype after is checked. An item has expired when
                // its plan time plus its timeout in seconds lies before the server time.
                for (TestPlanResult planResult : planResultList) {
                    //跳过after
                    if ("after".equals(planResult.getPtype())) {
                        continue;
                    }

                    long planTime = TimeUtil.getDateTime(TimeUtil.getDataTime(planResult.getPlanTime()));
                    // The long literal keeps the multiplication in long arithmetic: a timeout of
                    // 3,000,000 seconds gives 3,000,000,000, which would overflow an int. With
                    // plan time T and timeout 3600 the item closes at T + 3,600,000.
                    long planCloseTime = planTime + planResult.getTimeOut() * 1000L;
                    if (planCloseTime < TimeUtil.getServerTime()) {
                        // A successful report also deletes this plan item locally and may end its
                        // stage, so local plans no longer match the server until the resync below.
                        ReportMissedTestResponse missedTestResponse = reportMissed(planResult);
                        if (missedTestResponse == null) { //上报失败（比如网络原因），则退出
                            // Returning here skips the timing log and the preference write, so the
                            // flag keeps whatever was last stored.
                            return false;
                        }
                        isMissedTest = true;
                    }
                }
                isSucceed = true;
            }
        } else if (basePlan != null && basePlan.getCode() == 401) {
            lastCode = 401;//token过期
        }
        long useTime = (TimeUtil.getCurrentTime() - startTime) / 1000;
        LogUtil.i(TAG, "结束同步测试计划。用时：" + useTime + " 秒");
        // After any successful report the plan is cleared and fetched again. The nested call's
        // result is ignored, and the recursion continues while reports succeed and expired items
        // remain. This outer call's preference write runs last and overrides the nested one.
        if (isMissedTest) {
            executeSyncTestPlan(token);
        }
        editorSharedPreferences(isSucceed ? false : true);
        return isSucceed;
    }


    /********************* 部分同步  ********************/
    public boolean timeOutSyncTestPlan(String token) {
        // Resyncs only when some stored item is past its close time; otherwise returns true
        // without a network request.
        List<TestPlanResult> planResultList = testPlanResultDao.queryForAll();
        if (isDataTimeOut(planResultList)) {
            return executeSyncTestPlan(token);
        }
        return true;
    }


    /*********************  测试流程相关  ********************/

    /**
     * 处理Action
     *
     * @param actionList
     * @param stageData
     * @param testPlanPeriod
     * @return
     */
    public List<TestPlanResult> processActions(List<TestActionResponse> actionList, TestDataStage stageData, TestPlanPeriod testPlanPeriod) {
        // Actions are applied in list order: end_test finishes the stage and deletes its plans,
        // and change_plan inserts or updates plans. If several change_plan actions arrive, only
        // the items created by the last one are returned; with no change_plan the result is null.
        List<TestPlanResult> testPlanResultList = null;
        if (actionList != null && actionList.size() > 0) {
            for (TestActionResponse action : actionList) {
                String actionName = action.getAction();
                if (actionName.equals("end_test")) {
                    processEndTest(action, stageData);
                }

                if (actionName.equals("change_plan")) {
                    List<TestPlanResponse> stagePlanList = action.getTestPlan();
                    testPlanResultList = processChangePlan(stagePlanList, testPlanPeriod);
                }
            }
        }
        return testPlanResultList;
    }

    /**
     * 处理返回结果中的结束测试
     *
     * @param actionResponse
     * @param stageData
     */
    public void processEndTest(TestActionResponse actionResponse, TestDataStage stageData) {
        // Status 2 marks the stage as finished, and the server's comment and code are copied onto
        // it.
        stageData.setStatus(2);
        stageData.setOverSuggest(actionResponse.getComment());
        stageData.setServerCode(actionResponse.getCode());
        testDataStageDao.update(stageData);

        //同时，查询计划阶段，并逐个删除
        TestPlanStage testPlanStage = new TestPlanStage();
        testPlanStage.setBaseTestType(stageData.getBaseTestType());//同一个类型，下的计划阶段
        // Every plan stage of the same test type is removed, whatever its period, together with
        // all of its plan items.
        List<TestPlanStage> planStageList = testPlanStageDao.queryForMatching(testPlanStage);
        for (TestPlanStage planStage : planStageList) {
            //先删计划细项
            TestPlanResult testPlanResult = new TestPlanResult();
            testPlanResult.setTestPlanStage(planStage);
            List<TestPlanResult> planResultList = testPlanResultDao.queryForMatching(testPlanResult);
            // Items are deleted before their stage, so no plan result is left pointing at a
            // removed stage.
            for (TestPlanResult planResult : planResultList) {
                testPlanResultDao.delete(planResult.getId());
            }

            //再删计划索引
            testPlanStageDao.delete(planStage.getId());
        }
    }

    /**
     * 处理返回结果中的其他计划结果
     *
     * @param stagePlanList
     * @param planPeriod
     */
    public List<TestPlanResult> processChangePlan(List<TestPlanResponse> stagePlanList, TestPlanPeriod planPeriod) {
        // A null list returns null rather than an empty list. When plans are given but no new
        // items are created, the caller gets an empty list.
        if (stagePlanList == null) {
            return null;
        }

        //存储新新增加的计划
        List<TestPlanResult> testPlanResultList = new ArrayList<>();

        //需判断testPlanStage重复
        for (TestPlanResponse testPlan : stagePlanList) {
            TestPlanStage planStage = new TestPlanStage();
            planStage.setServerNum(testPlan.getNum());  //服务器端编码
            // Stages are matched by the server's num, and the first match is reused, so a plan
            // already stored gets no second stage row.
            List<TestPlanStage> planStageList = testPlanStageDao.queryForMatching(planStage);
            if (planStageList != null && planStageList.size() != 0) { //存在同阶段
                planStage = planStageList.get(0);
            } else {  //不存在同性质的阶段计划，则为新加入的计划索引
                String createTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                String startTime = testPlan.getStartDate();
                String endTime = testPlan.getExpectedEndDate(); //计划预计结束时间
                String testType = testPlan.getTestType();
                int serverSid = testPlan.getSid();  //服务器端编码
                planStage.setCreateTime(TimeUtil.getDateTimeToTimestamp(createTime));
                planStage.setPlanStartTime(TimeUtil.getDateTimeToTimestamp(startTime));
                planStage.setPlanEndTime(TimeUtil.getDateTimeToTimestamp(endTime));
                planStage.setServerSid(serverSid);
                planStage.setBaseTestType(BaseApplication.getTestTypeMap().get(testType));
                planStage.setStatus(1);

                // Without a parent period the method stops and returns null. Stages and items from
                // earlier plans in the list are already written, and this new stage is left
                // unsaved.
                if (planPeriod == null) return null;
                planStage.setTestPlanPeriod(planPeriod);//父类
                testPlanStageDao.create(planStage);
            }

            //添加测试计划
            //判断是否包含未完成的计划细项，若都已完成，则删除该阶段
            List<SchedulePlanResponse> scheduleList = testPlan.getSchedule();
            boolean isHavePlan = false; //计划细项是否还有待完成的
            // Finished schedule entries are skipped entirely; any unfinished entry keeps the stage
            // alive.
            for (SchedulePlanResponse schedule : scheduleList) {
                String createTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                String planTime = schedule.getPlanTime();
                int serverNum = schedule.getNum();
                int timeOut = schedule.getTimeout();
                Boolean isFinished = schedule.getFinished();
                String reagentType = schedule.getTestPaper();
                String ptype = schedule.getPtype();

                //判断是否完成
                if (!isFinished) {
                    isHavePlan = true;
                } else {
                    //已完成的计划项，跳过
                    continue;
                }
                TestPlanResult planResultParam = new TestPlanResult();
                planResultParam.setServerNum(serverNum);
                // Items are matched by server num. An existing item only gets its plan time and
                // timeout refreshed, keeping its status, reagent and stage, and it is not added to
                // the returned list.
                TestPlanResult planResult = testPlanResultDao.queryForFirst(planResultParam);
                if (planResult != null) {
                    planResult.setPlanTime(TimeUtil.getDateTimeToTimestamp(planTime));
                    planResult.setTimeOut(timeOut);
                    testPlanResultDao.update(planResult);
                } else {
                    planResult = new TestPlanResult();
                    planResult.setCreateTime(TimeUtil.getDateTimeToTimestamp(createTime));
                    planResult.setPlanTime(TimeUtil.getDateTimeToTimestamp(planTime));
                    planResult.setStatus(0);  //某次计划项，待测
                    planResult.setServerNum(serverNum);
                    planResult.setTimeOut(timeOut);
                    //卵子质量测试中的LH试纸按WLH处理
                    if ("LH".equals(reagentType) && "egg_quality".equals(testPlan.getTestType())) {
                        reagentType = "WLH";
                    }
                    planResult.setBaseReagent(BaseApplication.getReagentMap().get(reagentType));
                    planResult.setTestPlanStage(planStage);
                    planResult.setPtype(ptype);

                    testPlanResultDao.create(planResult);
                    testPlanResultList.add(planResult); //新增补后台的计划
                }
            }

            // A stage whose schedule is empty or fully finished is deleted; because finished
            // entries are skipped, no item was created for it in this call.
            if (!isHavePlan) { //不包含，则删除
                testPlanStageDao.delete(planStage.getId());
            }
        }
        return testPlanResultList;
    }

    /**
     * 上报漏测
     *
     * @param planResult
     */
    private ReportMissedTestResponse reportMissed(TestPlanResult planResult) {
        // Finds or creates the open data stage for the plan's test type, reports the missed item
        // with its server num and plan time, and on success stores the returned results and
        // removes the plan item. A null return tells the plan sync to stop.
        int num = planResult.getServerNum();  //服务器端编号
        long planTime = TimeUtil.getDateTime(TimeUtil.getDataTime(planResult.getPlanTime()));  //计划完成时间
        TestPlanStage stagePlan = planResult.getTestPlanStage();

        //获得或创建当前对应的阶段信息
        TestDataStage stageData = queryStageData(stagePlan.getBaseTestType());
        // When no open stage exists, one is built from the plan stage's dates and server num. Its
        // parent period is matched by the plan period's server num, or created in status 1 when
        // none exists.
        if (stageData == null) {
            String stageCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
            stageData = new TestDataStage();
            stageData.setCreateTime(TimeUtil.getDateTimeToTimestamp(stageCreateTime));
            stageData.setStartTime(stagePlan.getPlanStartTime());
            stageData.setEndTime(stagePlan.getPlanEndTime());
            stageData.setStatus(1);
            stageData.setServerNum(stagePlan.getServerNum());
            stageData.setBaseTestType(stagePlan.getBaseTestType());

            //检测父类信息是否存在
            TestDataPeriod period = new TestDataPeriod();
            period.setServerNum(stagePlan.getTestPlanPeriod().getServerNum());
            List<TestDataPeriod> periodList = testDataPeriodDao.queryForMatching(period);
            if (periodList != null && periodList.size() != 0) {
                period = periodList.get(0);
            } else {
                String periodCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                period.setCreateTime(TimeUtil.getDateTimeToTimestamp(periodCreateTime));
                period.setStartTime(stagePlan.getTestPlanPeriod().getStartTime());
                period.setStatus(1);
                testDataPeriodDao.create(period);
            }
            stageData.setProTestDataPeriod(period);
            testDataStageDao.create(stageData);
        }

        //发送请求
        LogUtil.i(TAG, "开始上报漏测");
        // Falls back to the logged-in user's token when no sync method has run on this instance;
        // that requires a user in BaseApplication.
        if (token == null) {
            token = BaseApplication.getUser_2().getToken();
        }
        // Picks up a device that was cached after this object was constructed.
        if (deviceId == null) {
            if (BaseApplication.getDevice() != null) {
                deviceId = BaseApplication.getDevice().getDeviceCode();
            }
        }
        BaseResBean<ReportMissedTestResponse> baseResBean = apiRest.reportMissTest(token, deviceId, stagePlan.getBaseTestType().getTestTypeEnName(), num, planTime);
        if (baseResBean != null && baseResBean.getCode() == 200) {
            ReportMissedTestResponse resultObj = baseResBean.getResultObj();
            //插入服务端返回的测试结果
            List<TestResultResponse> resultList = resultObj.getTestResult();
            for (TestResultResponse resultResponse : resultList) {
                String resultCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                String resultPlanTime = resultResponse.getPlanTime();
                Double resultGod = resultResponse.getGod();
                Double resultValue = resultResponse.getValue();
                String resultComment = resultResponse.getComment();
                Integer resultCode = resultResponse.getCode();
                Integer resultNum = resultResponse.getNum();
                String reagentType = resultResponse.getTestPaper();

                TestDataResult resultData = new TestDataResult();
                resultData.setCreateTime(TimeUtil.getDateTimeToTimestamp(resultCreateTime));
                resultData.setPlanTime(TimeUtil.getDateTimeToTimestamp(resultPlanTime));
                // A missed test has no test time, so the plan time fills both fields; status 2
                // marks the result complete.
                resultData.setTestTime(TimeUtil.getDateTimeToTimestamp(resultPlanTime)); //漏测，没有测试时间。填充计划时间
                resultData.setGod(resultGod);
                resultData.setValue(resultValue);
                resultData.setOverSuggest(resultComment);
                resultData.setServerCode(resultCode);
                resultData.setServerNum(resultNum);
                resultData.setStatus(2);  //已完成

                // The LH to WLH mapping depends on the stage's test type here, not on the plan's.
                if (reagentType.equals("LH") && stageData.getBaseTestType().getTestTypeEnName().equals("egg_quality")) {
                    reagentType = "WLH";
                }

                // Unlike processTestResult, the row is created even when no reagent matches the
                // paper name.
                resultData.setReagentBaseReagent(BaseApplication.getReagentMap().get(reagentType));
                resultData.setStorgeTestDataStage(stageData);

                testDataResultDao.create(resultData);
            }
            //删除完成的测试计划结果
            testPlanResultDao.delete(planResult.getId());

            //处理Action
            List<TestActionResponse> actionList = resultObj.getActions();
            // Only end_test is handled here. A change_plan action in this response is not applied,
            // and the plan sync's refetch picks up the new plan instead.
            if (actionList != null && actionList.size() > 0) {
                for (TestActionResponse action : actionList) {
                    String actionName = action.getAction();
                    if (actionName.equals("end_test")) {
                        processEndTest(action, stageData);
                    }
                }
            }
            return resultObj;
        } else {
            return null;
        }
    }


    /*********************  数据库操作  ********************/

    /**
     * 清空测试数据
     */
    private void clearTestData() {
        // Clears periods, stages and results; the test data sync rebuilds all three from the
        // server.
        testDataPeriodDao.clear();
        testDataStageDao.clear();
        testDataResultDao.clear();
    }

    /**
     * 清空测试计划
     */
    private void clearTestPlan() {
        testPlanPeriodDao.clear();
        testPlanStageDao.clear();
        testPlanResultDao.clear();
    }

    /**
     * 同步所有测试数据
     *
     * @param syncResultList
     */
    private void insertTestData(List<SyncResultResponse> syncResultList) {
        //遍历测试阶段父类
        for (SyncResultResponse syncResult : syncResultList) {
            //插入并保存测试阶段父类
            String periodCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
            // The period's start time is the server's creation time, while its local creation time
            // is the current server time.
            String periodStartTime = syncResult.getCreateTime();
            Integer periodServerNum = syncResult.getNum();
            Boolean periodFinished = syncResult.getFinished();

            TestDataPeriod period = new TestDataPeriod();
            period.setCreateTime(TimeUtil.getDateTimeToTimestamp(periodCreateTime));
            period.setStartTime(TimeUtil.getDateTimeToTimestamp(periodStartTime));
            period.setServerNum(periodServerNum);
            // Finished periods get status 2 and others status 1. The period is saved before its
            // stages so that they can reference it.
            if (periodFinished) {
                period.setStatus(2);   //已完成
            } else {
                period.setStatus(1);   //测试中
            }

            testDataPeriodDao.create(period);
            List<TestDataResponse> testDataList = syncResult.getTestData();//测试结果list
            int stageCount = 0;
            for (TestDataResponse testData : testDataList) {
                //插入并保存测试结果
                String stageCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                String stageStartTime = testData.getCreateTime();
                Integer stageCode = testData.getCode();
                String stagteComment = testData.getComment();
                Integer stageNum = testData.getNum();
                String testType = testData.getTestType();

                TestDataStage stage = new TestDataStage();
                stage.setStartTime(TimeUtil.getDateTimeToTimestamp(stageStartTime));
                stage.setCreateTime(TimeUtil.getDateTimeToTimestamp(stageCreateTime));
                stage.setServerCode(stageCode);
                stage.setServerNum(stageNum);
                // Any positive server code means the stage ended, even abnormally: code 0 or a
                // negative code gives status 1, and code 3 gives status 2.
                if (stageCode > 0) {
                    stage.setStatus(2);//异常的情况，也属于已完成
                } else {
                    stage.setStatus(1);  //测试中
                }
                stage.setOverSuggest(stagteComment);
                stage.setBaseTestType(BaseApplication.getTestTypeMap().get(testType));
                stage.setProTestDataPeriod(period);//测试类型(阶段)下的测试记录列表
                testDataStageDao.create(stage);

                //如果是模拟试纸，且阶段数据完成，则专门对父类以完成标识处理
                if (testType.equals("mock_test") && stage.getStatus().equals(2)) {
                    period.setStatus(2);
                    testDataPeriodDao.update(period);
                }

                //父类已完成时，以最后一个阶段的评语作为父类评语
                if (period.getStatus().equals(2)
                        && stageCount == testDataList.size() - 1) {
                    period.setOverSuggest(stagteComment);
                    testDataPeriodDao.update(period);
                }
                stageCount++;

                //遍历测试结果
                List<TestResultResponse> paperDataList = testData.getPaperData();//测试结果list
                for (TestResultResponse paperData : paperDataList) {
                    String resultCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                    String resultPlanTime = paperData.getPlanTime();
                    String resultTestTime = paperData.getTestTime();
                    Double resultGod = paperData.getGod();
                    Double resultValue = paperData.getValue();
                    String resultComment = paperData.getComment();
                    Integer resultCode = paperData.getCode();
                    Integer resultNum = paperData.getNum();
                    String reagentType = paperData.getTestPaper();

                    TestDataResult result = new TestDataResult();
                    result.setCreateTime(TimeUtil.getDateTimeToTimestamp(resultCreateTime));
                    result.setTestTime(TimeUtil.getDateTimeToTimestamp(resultTestTime));
                    result.setPlanTime(TimeUtil.getDateTimeToTimestamp(resultPlanTime));
                    result.setGod(resultGod);
                    result.setValue(resultValue);
                    result.setOverSuggest(resultComment);
                    result.setServerCode(resultCode);
                    result.setServerNum(resultNum);
                    result.setStatus(2);  //已完成

                    // Same egg_quality LH to WLH mapping, decided by this stage's test type.
                    if (reagentType.equals("LH") && stage.getBaseTestType().getTestTypeEnName().equals("egg_quality")) {
                        reagentType = "WLH";
                    }

                    result.setReagentBaseReagent(BaseApplication.getReagentMap().get(reagentType));
                    result.setStorgeTestDataStage(stage);

                    //数据类型判断
                    if (result.getReagentBaseReagent() != null) {
                        testDataResultDao.create(result);
                    }
                }
            }
        }
    }

    /**
     * 同步所有测试计划
     *
     * @param syncPlanList
     */
    private void insertTestPlan(List<SyncPlanResponse> syncPlanList) {
        //遍历测试阶段父类
        for (SyncPlanResponse syncPlan : syncPlanList) {
            //插入并保存测试阶段父类
            String createTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
            // Each server plan period becomes a row in status 1 and is saved before its stages.
            String startTime = syncPlan.getCreateTime();
            Integer serverNum = syncPlan.getNum();
            TestPlanPeriod planPeriod = new TestPlanPeriod();
            planPeriod.setCreateTime(TimeUtil.getDateTimeToTimestamp(createTime));
            planPeriod.setStartTime(TimeUtil.getDateTimeToTimestamp(startTime));
            planPeriod.setServerNum(serverNum);
            planPeriod.setStatus(1);   //待测试
            testPlanPeriodDao.create(planPeriod);

            List<TestPlanResponse> testPlanList = syncPlan.getTestPlan();//测试计划list
            for (TestPlanResponse testPlan : testPlanList) {
                //插入并保存测试计划阶段
                String planCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                String planStartTime = testPlan.getStartDate();
                String expectedEndDate = testPlan.getExpectedEndDate();
                Integer stageNum = testPlan.getNum();
                int sid = testPlan.getSid();
                String testType = testPlan.getTestType();

                TestPlanStage planStage = new TestPlanStage();
                planStage.setCreateTime(TimeUtil.getDateTimeToTimestamp(planCreateTime));
                planStage.setPlanStartTime(TimeUtil.getDateTimeToTimestamp(planStartTime));
                planStage.setPlanEndTime(TimeUtil.getDateTimeToTimestamp(expectedEndDate));
                planStage.setServerNum(stageNum);
                planStage.setServerSid(sid);
                planStage.setBaseTestType(BaseApplication.getTestTypeMap().get(testType));
                planStage.setTestPlanPeriod(planPeriod);//父类
                planStage.setStatus(1);   //待测试
                // The stage is saved first so that plan items can reference it; it may be deleted
                // again below.
                testPlanStageDao.create(planStage);

                //遍历测试计划项List
                List<SchedulePlanResponse> scheduleList = testPlan.getSchedule();
                boolean isHavePlan = false; //计划项列表是否有待完成的
                for (SchedulePlanResponse schedule : scheduleList) {
                    String scheduleCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                    String planTime = schedule.getPlanTime();
                    String reagentType = schedule.getTestPaper();
                    int timeOut = schedule.getTimeout();
                    Integer scheduleNum = schedule.getNum();
                    String ptype = schedule.getPtype();
                    Boolean finished = schedule.getFinished();

                    TestPlanResult planResult = new TestPlanResult();
                    planResult.setCreateTime(TimeUtil.getDateTimeToTimestamp(scheduleCreateTime));
                    planResult.setPlanTime(TimeUtil.getDateTimeToTimestamp(planTime));

                    //卵子质量测试中的LH试纸按WLH处理
                    if (reagentType.equals("LH") && planStage.getBaseTestType().getTestTypeEnName().equals("egg_quality")) {
                        reagentType = "WLH";
                    }

                    planResult.setBaseReagent(BaseApplication.getReagentMap().get(reagentType));
                    planResult.setTimeOut(timeOut);
                    planResult.setServerNum(scheduleNum);
                    planResult.setTestPlanStage(planStage);//父类
                    planResult.setPtype(ptype);//跳过类型

                    //判断是否完成
                    if (!finished) {
                        isHavePlan = true;
                        planResult.setStatus(0);   //待测试
                        testPlanResultDao.create(planResult);
                    }
                }

                //计划项列表无待完成项，则直接删除（本次同步中，父类第一次创建则意味着是此父类的第一次创建。所以可执行删除操作）
                if (!isHavePlan) {
                    testPlanStageDao.delete(planStage.getId());
                }
            }
        }
    }

    /**
     * 检查testData里面，是否存在相应阶段的测试
     *
     * @param testType
     * @return
     */
    private TestDataStage queryStageData(BaseTestType testType) {
        // Builds a probe for a stage of the given type whose period is in status 1.
        TestDataPeriod periodData = new TestDataPeriod();
        periodData.setStatus(1);//测试中
        TestDataStage stageData = new TestDataStage(); //要满足当前阶段，未完成的情况
        stageData.setBaseTestType(testType);

        //直接过滤指定性质的test测试
        if (testType != null && (testType.getTestTypeEnName().equals("sperm")
                || testType.getTestTypeEnName().equals("male_fsh")
                || testType.getTestTypeEnName().equals("mock_test"))) {
            stageData.setStatus(1);//测试中
        }

        stageData.setProTestDataPeriod(periodData);
        List<TestDataStage> stageDatas = testDataStageDao.findStageData(stageData);
        // The first match wins; null tells the caller to create a stage.
        if (stageDatas.size() != 0) { //存在，可以上传相应的测试图片，完成检测
            return stageDatas.get(0);
        } else {
            return null;
        }
    }

    /**
     * 处理TestData(男性)
     *
     * @param stageData
     */
    public List<TestDataResult> processTestResultMan(TestDataStage stageData, UploadPictureResponse uploadResult) {
        // Results for men attach to the stage the caller already holds; no plan item is consumed
        // or deleted.
        List<TestDataResult> testDataResultList = processTestResult(stageData, uploadResult);
        return testDataResultList;
    }

    /**
     * 处理TestData(女性)
     *
     * @param planResult
     */
    public TestResultProcessBean processTestResultWoman(TestPlanResult planResult, UploadPictureResponse uploadResult) {
        //获得或创建当前对应的阶段信息
        TestDataStage stageData = getTestDataStage(planResult);
        List<TestDataResult> testDataResultList = processTestResult(stageData, uploadResult);

        //删除完成的测试计划结果
        testPlanResultDao.delete(planResult.getId());

        //删除已经上传成功的照片
        if (planResult.getTestImage() != null) {
            testImageDao.delete(planResult.getTestImage().getId());
        }

        //处理Action
        List<TestActionResponse> actionList = uploadResult.getActions();
        // The plan period is reached through the plan stage. processActions may return null, and
        // that null is passed on in the bean.
        List<TestPlanResult> testPlanResultList = processActions(actionList, stageData, planResult.getTestPlanStage().getTestPlanPeriod());
        TestResultProcessBean testResultProcessBean = new TestResultProcessBean();
        testResultProcessBean.setTestDataResultList(testDataResultList);
        testResultProcessBean.setTestPlanResultList(testPlanResultList);
        return testResultProcessBean;
    }

    /**
     * 处理返回结果的TestData
     *
     * @param stageData
     */
    public List<TestDataResult> processTestResult(TestDataStage stageData, UploadPictureResponse uploadResult) {
        // A null result list gives an empty list; each row is stored and returned only when its
        // reagent resolves.
        List<TestDataResult> testDataResultList = new ArrayList<>(); //存储新增加的结果
        //里面有多组值 Test data 测试结果
        List<TestResultResponse> resultList = uploadResult.getTestResult();
        if (resultList != null) {
            for (TestResultResponse resultResponse : resultList) {
                String resultCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                String resultPlanTime = resultResponse.getPlanTime();
                String resultTestTime = resultResponse.getTestTime();
                Double resultGod = resultResponse.getGod();
                Double resultValue = resultResponse.getValue();
                String resultComment = resultResponse.getComment();
                Integer resultCode = resultResponse.getCode();
                Integer resultNum = resultResponse.getNum();
                String reagentType = resultResponse.getTestPaper();

                TestDataResult resultData = new TestDataResult();
                resultData.setTestTime(TimeUtil.getDateTimeToTimestamp(resultTestTime));
                resultData.setCreateTime(TimeUtil.getDateTimeToTimestamp(resultCreateTime));
                resultData.setPlanTime(TimeUtil.getDateTimeToTimestamp(resultPlanTime));
                resultData.setGod(resultGod);
                resultData.setValue(resultValue);
                resultData.setOverSuggest(resultComment);
                resultData.setServerCode(resultCode);
                resultData.setServerNum(resultNum);
                resultData.setStatus(2);

                // Same LH to WLH mapping for egg_quality stages as in the sync code.
                if (reagentType.equals("LH") && stageData.getBaseTestType().getTestTypeEnName().equals("egg_quality")) {
                    reagentType = "WLH";
                }

                resultData.setReagentBaseReagent(BaseApplication.getReagentMap().get(reagentType));
                resultData.setStorgeTestDataStage(stageData);

                //数据类型判断
                if (resultData.getReagentBaseReagent() != null) {
                    testDataResultDao.create(resultData);
                    testDataResultList.add(resultData);
                }
            }
        }
        return testDataResultList;
    }

    /**
     * 获取测试结果里的阶段信息
     *
     * @param planResult
     * @return
     */
    private TestDataStage getTestDataStage(TestPlanResult planResult) {
        // Same find-or-create logic as in reportMissed: reuse an open stage of this type, or
        // create one under a period matched by server num.
        TestPlanStage stagePlan = planResult.getTestPlanStage();
        //获得或创建当前对应的阶段信息
        TestDataStage stageData = queryStageData(stagePlan.getBaseTestType());
        if (stageData == null) {
            String stageCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
            stageData = new TestDataStage();
            stageData.setCreateTime(TimeUtil.getDateTimeToTimestamp(stageCreateTime));
            stageData.setStartTime(stagePlan.getPlanStartTime());
            stageData.setEndTime(stagePlan.getPlanEndTime());
            stageData.setStatus(1);
            stageData.setServerNum(stagePlan.getServerNum());
            stageData.setBaseTestType(stagePlan.getBaseTestType());

            //检测父类信息是否存在
            TestDataPeriod period = new TestDataPeriod();
            period.setServerNum(stagePlan.getTestPlanPeriod().getServerNum());
            List<TestDataPeriod> periodList = testDataPeriodDao.queryForMatching(period);
            if (periodList != null && periodList.size() != 0) {//父类信息存在
                period = periodList.get(0);//以第一个为准
            } else {  //若父类信息缺失，直接创建
                String periodCreateTime = TimeUtil.getDateTime(TimeUtil.getServerTime());
                period.setCreateTime(TimeUtil.getDateTimeToTimestamp(periodCreateTime));
                period.setStartTime(stagePlan.getTestPlanPeriod().getStartTime());
                period.setStatus(1);
                testDataPeriodDao.create(period);
            }

            stageData.setProTestDataPeriod(period);
            testDataStageDao.create(stageData);
        }
        return stageData;
    }

    /**
     * 上报重测
     *
     * @param planResult
     */
    public void processReTest(TestPlanResult planResult) {
        //直接更新该计划，为重测状态
        planResult.setStatus(3);// 重测未传图
        // Status 3 marks a retest awaiting a new picture; the item stays in the plan table. The
        // plan item must carry an image, because its id is read for the delete.
        testPlanResultDao.update(planResult);
        testImageDao.delete(planResult.getTestImage().getId()); //删除重测的照片
    }


    /*********************  测试计划  ********************/

    /**
     * 检测是否有计划信息已经过期
     *
     * @param planResultList
     * @return
     */
    public boolean isDataTimeOut(List<TestPlanResult> planResultList) {
        // A null list counts as no timeout. Null entries, entries without plan time or timeout,
        // and entries of ptype after are skipped; the first expired entry returns true.
        if (planResultList != null) {
            for (TestPlanResult planResult : planResultList) {
                if (planResult == null || planResult.getPlanTime() == null
                        || planResult.getTimeOut() == null) {
                    continue;
                }

                //跳过after
                if ("after".equals(planResult.getPtype())) {
                    continue;
                }

                long planTime = TimeUtil.getDateTime(TimeUtil.getDataTime(planResult.getPlanTime()));
                // Same close-time rule as the plan sync: plan time T with timeout 600 closes at T
                // + 600,000.
                long planCloseTime = planTime + planResult.getTimeOut() * 1000L;
                if (planCloseTime < TimeUtil.getServerTime()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Logs the stored result count three ways: all rows, a match with a null probe and a match
     * with an empty probe, each only when its list is non-null.
     */
    public void testLch() {
        List<TestDataResult> list3 = testDataResultDao.queryForAll();
        List<TestDataResult> list1 = testDataResultDao.queryForMatching(null);
        List<TestDataResult> list2 = testDataResultDao.queryForMatching(new TestDataResult());
        if (list1 != null) {
            LogUtil.i("ttttttt111111", list1.size() + "");
        }
        if (list2 != null) {
            LogUtil.i("ttttttt222222", list2.size() + "");
        }
        if (list3 != null) {
            LogUtil.i("ttttttt333333", list3.size() + "");
        }
    }

    /**
     * Null until some sync has seen a 401.
     */
    public Integer getLastCode() {
        return lastCode;
    }

    /***********************  SharedPreferences相关   *****************/
    public void editorSharedPreferences(boolean boo) {  // 获取共享参数实例
        // Writes to the private APP_INFO preferences; commit writes synchronously, so the flag is
        // stored before the method returns.
        SharedPreferences pref = context.getSharedPreferences("APP_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isSyncSuccess", boo);
        editor.commit();
    }

    public boolean isHaveSync() {
        SharedPreferences pref = context.getSharedPreferences("APP_INFO", Context.MODE_PRIVATE);
        // Returns false when nothing has been written yet.
        boolean boo = pref.getBoolean("isSyncSuccess", false);
        return boo;
    }
}
