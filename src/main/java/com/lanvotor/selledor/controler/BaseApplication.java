/*
 * Application subclass that, when the process starts, saves main-thread handles in static fields,
 * copies saved flags into AppConfig, loads reagent and test-type tables into lookup maps, and
 * registers Xiaomi push only in the main process. The static getters then act as a cache shared
 * across the process. Reagent and test-type data are filled eagerly in onCreate. Device, user and
 * user info are read from their services on first request and kept until a setter replaces them.
 * All of this lives in static fields, so the values last as long as the process.
 */
package com.lanvotor.selledor.controler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDexApplication;

import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.process.crash.CrashHandler;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.util.AppConfig;
import com.selledor.service.api.home.resbean.AppConfigResponse;
import com.selledor.service.api.udoctor.reqbean.PhoneInfoReqBean;
import com.selledor.service.utils.LogUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BaseApplication extends MultiDexApplication {
    private static final String TAG = "BaseApplication";
    /**
     * Set in onCreate. The lazy getters below pass it to their services, so they must not be
     * called before the application has been created.
     */
    private static BaseApplication mContext = null;
    private static Handler mMainThreadHandler = null;
    private static Looper mMainThreadLooper = null;
    private static Thread mMainThead = null;
    private static int mMainTheadId = 0;

    private static List<BaseReagent> reagentList;
    private static Map<String, BaseReagent> reagentMap = new HashMap<String, BaseReagent>();
    private static Map<Integer, String> reagentIdToName = new HashMap<Integer, String>();
    private static List<BaseTestType> testTypeList;
    private static Map<String, BaseTestType> testTypeMap = new HashMap<String, BaseTestType>();
    private static Device device;
    private static User user;
    private static UserInfo userInfo;
    private static UUID CELLID = UUID.randomUUID();
    private static DemoHandler sHandler = null;
    private static AppConfigResponse appConfigResponse;
    private static PhoneInfoReqBean phoneInfoReqBean;

    @Override
    public void onCreate() {
        super.onCreate();

        // 程序的上下文
        mContext = this;
        // 主线程的Handler
        mMainThreadHandler = new Handler();
        // 得到主线程的Looper
        mMainThreadLooper = getMainLooper();
        // 得到主线程
        mMainThead = Thread.currentThread();
        // 得到主线程的线程id
        mMainTheadId = android.os.Process.myTid();

        // Installed before the configuration and database loads, so those later steps already run
        // with it in place.
        CrashHandler.getInstance().init(this);
        // Runs before syncBaseData, so AppConfig already holds the saved flags when the base data
        // is built.
        syncConfigInfo(this);
        syncBaseData(this);
        // 此为小米推送的必要配置
        final String IM_APP_ID = "YOUR_MIPUSH_APP_ID";
        final String IM_APP_KEY = "YOUR_MIPUSH_APP_KEY";

        // onCreate runs once in every process the app starts, so this check keeps push
        // registration to the main process and avoids repeating it in the others.
        if (shouldInit()) {
            MiPushClient.registerPush(this, IM_APP_ID, IM_APP_KEY);
        }
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
            }

            @Override
            public void log(String content) {
            }
        };
        // The logger handed to the push SDK has methods that all do nothing, so the SDK's log
        // output is dropped.
        Logger.setLogger(this, newLogger);
        // Created with the no-argument Handler constructor while on the main thread, so it is
        // bound to the main looper. The null check keeps one instance per process.
        if (sHandler == null) {
            sHandler = new DemoHandler(getApplicationContext());
        }
    }

    // True only when running in the app's main process
    private boolean shouldInit() {
        // Searches the running-process list for the entry with this pid. It counts as the main
        // process only when that entry's name equals the package name.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static DemoHandler getHandler() {
        return sHandler;
    }

    /**
     * 获取程序的上下文
     */
    public static BaseApplication getApplication() {
        return mContext;
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    public static Thread getMainThread() {
        return mMainThead;
    }

    public static int getMainThreadId() {
        return mMainTheadId;
    }

    public static void syncConfigInfo(Context context) {
        // Each flag is stored in its own preference file under a key of the same name. The current
        // AppConfig value is the default, so when nothing is saved the flag keeps its compiled
        // value.
        SharedPreferences sp = context.getSharedPreferences("configInfoFlag", Context.MODE_PRIVATE);
        SharedPreferences spTest = context.getSharedPreferences("configTestFlag", Context.MODE_PRIVATE);

        boolean isFlexible = sp.getBoolean("configInfoFlag", AppConfig.ISASSISANTFLEXIBLE);
        boolean isFastTest = spTest.getBoolean("configTestFlag", AppConfig.ISFASTTEST);

        AppConfig.ISASSISANTFLEXIBLE = isFlexible;
        AppConfig.ISFASTTEST = isFastTest;
    }

    /**
     * Both maps are keyed by English name, so a later entry with the same name replaces an earlier
     * one. The maps are never cleared, so a repeated call overwrites matching keys but keeps
     * entries that are no longer in the lists.
     */
    public static void syncBaseData(Context context) {
        SynchronizeService syncService = new SynchronizeService(context);
        reagentList = syncService.startCreateReagentInfo();
        testTypeList = syncService.startCreateTestTypeInfo();
        Iterator<BaseReagent> reagentIt = reagentList.iterator();
        while (reagentIt.hasNext()) {
            BaseReagent reagent = reagentIt.next();
            String reagentEnName = reagent.getReagentEnName();
            reagentMap.put(reagentEnName, reagent);
            // Builds a reverse index from id to English name. For example, a reagent with id 3 and
            // name "X" puts 3 → "X", which lets a caller go from id to name and then to
            // reagentMap.
            reagentIdToName.put(reagent.getId(), reagentEnName);
        }
        Iterator<BaseTestType> testTypeIt = testTypeList.iterator();
        while (testTypeIt.hasNext()) {
            BaseTestType testType = testTypeIt.next();
            String testTypeEnName = testType.getTestTypeEnName();
            testTypeMap.put(testTypeEnName, testType);
        }
    }

    /**
     * Null until syncBaseData has run in onCreate.
     */
    public static List<BaseReagent> getReagentList() {
        return reagentList;
    }


    public static Map<String, BaseReagent> getReagentMap() {
        return reagentMap;
    }

    public static Map<Integer, String> getReagentIdToName() {
        return reagentIdToName;
    }

    public static List<BaseTestType> getTestTypeList() {
        return testTypeList;
    }

    public static Map<String, BaseTestType> getTestTypeMap() {
        return testTypeMap;
    }

    public static Device getDevice() {
        // Queries DeviceService only on the first call or after setDevice(null). Later calls
        // return the cached object even if the stored data changes.
        if (device == null) {
            DeviceService deviceService = new DeviceService(mContext);
            device = deviceService.queryDevice();
        }
        return device;
    }

    public static void setDevice(Device device) {
        LogUtil.i(TAG, "setDevice");
        BaseApplication.device = device;
    }

    public static User getUser_2() {
        if (user == null) {
            UserService userService = new UserService(mContext);
            user = userService.getAllUser();
        }
        return user;
    }

    /**
     * Replaces the cached user. Passing null makes the next getUser_2 call query UserService
     * again.
     */
    public static void setUser(User user) {
        LogUtil.i(TAG, "setUser");
        BaseApplication.user = user;
    }

    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            UserInfoService userInfoService = new UserInfoService(mContext);
            userInfo = userInfoService.queryUserInfo();
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        LogUtil.i(TAG, "setUserInfo");
        BaseApplication.userInfo = userInfo;
    }

    /**
     * A random UUID created when the class loads, so it differs on each process start unless
     * setCELLID replaces it.
     */
    public static UUID getCELLID() {
        return CELLID;
    }

    public static void setCELLID(UUID cELLID) {
        CELLID = cELLID;
    }

    public static AppConfigResponse getAppConfigResponse() {
        return appConfigResponse;
    }

    public static void setAppConfigResponse(AppConfigResponse appConfigResponse) {
        BaseApplication.appConfigResponse = appConfigResponse;
    }

    public static PhoneInfoReqBean getPhoneInfoReqBean() {
        return phoneInfoReqBean;
    }

    public static void setPhoneInfoReqBean(PhoneInfoReqBean phoneInfoReqBean) {
        BaseApplication.phoneInfoReqBean = phoneInfoReqBean;
    }

    /**
     * Uses the looper of the thread that constructs it. Each message it receives is only logged at
     * error level, using its toString text.
     */
    public static class DemoHandler extends Handler {
        private Context context;

        public DemoHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.e(TAG, msg.toString());
        }
    }

}
