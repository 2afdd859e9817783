/*
 * Base screen that the app's activities build on. It locks portrait orientation and listens for a
 * finish broadcast so that one broadcast closes every live instance. It also provides helpers that
 * start activities by class name with CLEAR_TOP. The test-entry helpers pass a request through a
 * series of checks: a bound Bluetooth device, no countdown service running, no stored plan in
 * status 1, the allowed time window and completed practice. Only then do they open a test or
 * countdown screen. When the plan data has timed out, they resync plans (on an AsyncTask or a
 * plain thread) and show a timeout dialog instead, and a failed resync in the task path shuts the
 * process down through exitAPP.
 */
package com.lanvotor.selledor.controler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.device.BindDeviceActivity;
import com.lanvotor.selledor.controler.home.HomeFragment;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.other.PracticeActivity;
import com.lanvotor.selledor.controler.repository.ChatActivity;
import com.lanvotor.selledor.controler.testing.CountDownTestingActivity;
import com.lanvotor.selledor.controler.testing.TestThirdActivity;
import com.lanvotor.selledor.controler.testing.TestFirstActivity;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestFinishVo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.home.HomeService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.other.HuanXinService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.util.List;

/**
 * Subclasses inherit the receiver registration in onCreate and the matching unregistration in
 * onDestroy, so overrides must keep calling super for both.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Action string that finishReceiver filters on; broadcasting an Intent with it makes each
     * registered BaseActivity call finish on itself.
     */
    public static final String FINISH_RECEIVED_ACTION = "com.aheadbiotech.selledor.FINISH_RECEIVED_ACTION";
    public static final String MESSAGE_RECEIVED_ACTION = "com.aheadbiotech.selledor.MESSAGE_RECEIVED_ACTION";

    private Intent serviceIntent = null;

    /**
     * Set to this in onCreate. The unbound-device dialog and TimeOutTask build their dialogs from
     * it, so neither may run before onCreate.
     */
    private Context context;

    /**
     * Only read and written through the getter and setter below. The navigation helpers take their
     * own fromActivity parameter and leave this field alone.
     */
    private String fromActivity;

    /**
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied to every subclass, so no screen built on this class rotates unless it overrides
        // the request after super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // Paired with unregisterReceiver in onDestroy. Moving either call alone would leak the
        // receiver or make the unregister throw for a receiver that was never registered.
        registerReceiver(finishReceiver, new IntentFilter(FINISH_RECEIVED_ACTION));
    }

    /** Closes every open screen when FINISH_RECEIVED_ACTION is sent (e.g. "放弃退出" on the splash). */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // finish acts on the activity that owns this receiver instance, so one broadcast
            // reaches and closes each registered screen separately.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is removed before the superclass tears the activity down.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * 跳转页面
     *
     * @param fromActivity 说明：当前页面的className，没有可以null
     * @param toActivity   ：要跳转到的页面，className
     */
    public void gotoNextActivity(String fromActivity, String toActivity) {
        // Passes a null bundle; the four-argument overload then creates an empty one.
        gotoNextActivity(fromActivity, toActivity, null);
    }

    /**
     * @param fromActivity 说明：当前页面的className，没有可以null
     * @param toActivity   ：要跳转到的页面，className
     * @param bundle       ：传递的数据，没有可以是 null
     */
    public void gotoNextActivity(final String fromActivity, String toActivity, Bundle bundle) {
        // Passes null as fragmentFlag, so no "fragmentFlag" extra is written for two- or
        // three-argument calls.
        gotoNextActivity(fromActivity, null, toActivity, bundle);
    }

    /**
     * @param fromActivity 说明：当前页面的className，没有可以null
     * @param toActivity   ：要跳转到的页面，className
     * @param bundle       ：传递的数据，没有可以是 null
     */
    public void gotoNextActivity(final String fromActivity, final Integer fragmentFlag, String toActivity, Bundle bundle) {
        // A null target is ignored: nothing is started and no error is raised.
        if (toActivity != null) {
            Intent mainIntent;
            try {
                // toActivity must be a fully qualified name such as Class.getName() returns. A
                // name that cannot be loaded is printed and the method returns without navigating.
                mainIntent = new Intent(this, Class.forName(toActivity));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // Guarantees a bundle exists so the extras below can always be added, even when the
            // caller passed none.
            if (bundle == null) {
                bundle = new Bundle();
            }

            if (fromActivity != null) {
                // Written into the caller's own bundle object, so a bundle reused for another call
                // keeps this key.
                bundle.putString("fromActivity", fromActivity);
            }
            if(fragmentFlag != null){
                // Written only when given. For example, gotoNextActivity(from, 2, target, null)
                // yields fragmentFlag=2, while the shorter overloads add nothing.
                bundle.putInt("fragmentFlag", fragmentFlag);
            }
            // If the target already sits in the task's back stack, the activities above it are
            // finished and that instance is brought forward rather than stacked again.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtras(bundle);
            startActivity(mainIntent);
        }
    }

    /**
     * @param fromActivity
     * @param testingParam setUser,setAssessId,setTestType,setDeviceCode 不能为空
     */
    public void gotoStartTestActivity(final String fromActivity, final TestingParamVo testingParam) {
        // With a null listener, the post-resync dialog only dismisses itself and refreshes the
        // home fragment when the host is TestHomeActivity.
        gotoStartTestActivity(fromActivity, testingParam, null);
    }

    /**
     * @param fromActivity
     * @param testingParam        setUser,setAssessId,setTestType,setDeviceCode 不能为空
     * @param testTimeOutListener 超时回调方法
     */
    public void gotoStartTestActivity(final String fromActivity, final TestingParamVo testingParam, DialogInterface.OnClickListener testTimeOutListener) {
        // First check: a device must exist with both a Bluetooth name and pin. Unlike checkDevice,
        // the device code is not required here.
        Device device = BaseApplication.getDevice();
        if (device == null || device.getBtName() == null
                || device.getBtPin() == null) {
            ToolUtil.buildAlertDialog(context, getString(R.string.dialog_title_error),
                    getString(R.string.device_UnBind), getString(R.string.device_UnBind_go),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            // The "sign" value "changDevice" is what separates this entry to
                            // BindDeviceActivity from the "goBind" one further down.
                            bundle.putString("sign", "changDevice");
                            gotoNextActivity(fromActivity, BindDeviceActivity.class.getName(), bundle);
                        }
                    }, getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            // Stops here; the later checks are chained with else-if, so each call produces at most
            // one message or navigation.
            return;
        } else if (ToolUtil.isServiceRunning(this, "com.lanvotor.selledor.service.CountDownTestingService")) {
            Toast.makeText(this, getString(R.string.test_testing), Toast.LENGTH_SHORT).show();
        } else if (isHaveTestingPlan()) {
            ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),
                    getString(R.string.test_testing_plan)).show();
        } else if (isAllowTest(testingParam)) {
            boolean isGoBing = true;
            boolean isGoPractice = true;

            //从练习页面进入时不要求已完成练习
            if (PracticeActivity.class.getName().equals(fromActivity)) {
                isGoPractice = true;
            } else {
                if (AppConfig.IS_MUST_PRACTICE) {
                    isGoPractice = checkPractice();
                } else {
                    isGoPractice = true;
                }
            }
            if (isGoBing) {
                if (isGoPractice) {
                    boolean timeOut = false;
                    final SynchronizeService synchronizeService = new SynchronizeService(this);
                    //当数据超时后提供的服务
                    if (!"sperm".equals(testingParam.getTestType().getTestTypeEnName()) &&
                            !"male_fsh".equals(testingParam.getTestType().getTestTypeEnName()) &&
                            !"mock_test".equals(testingParam.getTestType().getTestTypeEnName())) {
                        timeOut = synchronizeService.isDataTimeOut(testingParam.getResultPlans());
                    }

                    if (timeOut) {
                        // The listener is set through the field before execute, because the
                        // constructor only takes the sync service.
                        TimeOutTask timeOutTask = new TimeOutTask(synchronizeService);
                        timeOutTask.timeOutListener = testTimeOutListener;
                        timeOutTask.execute();
                    } else {
                        Bundle bundle = new Bundle();
                        // putSerializable requires TestingParamVo to be Serializable; the test
                        // screen receives it under the key "testingParam".
                        bundle.putSerializable("testingParam", testingParam);
                        // With AppConfig.ISFASTTEST the flow opens TestThirdActivity directly;
                        // otherwise it starts at TestFirstActivity.
                        if (AppConfig.ISFASTTEST) {
                            gotoNextActivity(fromActivity, TestThirdActivity.class.getName(), bundle);
                        } else {
                            gotoNextActivity(fromActivity, TestFirstActivity.class.getName(), bundle);
                        }

                        // Called right after startActivity so the bottom-slide animation replaces
                        // the default transition for this launch.
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    }

                } else {
                    // Shown when practice is required but no finished mock test exists. Confirming
                    // opens PracticeActivity, and a later call naming it as fromActivity skips the
                    // practice check.
                    ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),
                            getString(R.string.device_UnPractice), getString(R.string.device_UnPractice_go),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoNextActivity(fromActivity, PracticeActivity.class.getName());
                                }
                            }, getString(R.string.dialog_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),
                        getString(R.string.device_UnBind), getString(R.string.device_UnBind_go),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putString("sign", "goBind");
                                gotoNextActivity(fromActivity, BindDeviceActivity.class.getName(), bundle);
                            }
                        }, getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * @param fromActivity
     * @param testFinishVo
     */
    public void gotoTestFinishActivity(final String fromActivity, TestFinishVo testFinishVo) {
        // Opens the countdown screen with a finished-test payload instead of a testing parameter.
        Bundle bundle = new Bundle();
        bundle.putSerializable("testFinishVo", testFinishVo);
        // The caller's name ends up under two keys: "toActivity" here and "fromActivity" set by
        // gotoNextActivity.
        bundle.putString("toActivity", fromActivity);
        gotoNextActivity(fromActivity, CountDownTestingActivity.class.getName(), bundle);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * @param fromActivity
     * @param testingParam setUser,setAssessId,setTestType,setDeviceCode 不能为空
     */
    public void gotoCountDownTestingActivity(final String fromActivity, final TestingParamVo testingParam) {
        gotoCountDownTestingActivity(fromActivity, testingParam, null);
    }

    /**
     * 需要传递本体参数：开始倒计时
     *
     * @param testTimeOutListener 超时回调方法
     */
    public void gotoCountDownTestingActivity(final String fromActivity, final TestingParamVo testingParam,
                                             final DialogInterface.OnClickListener testTimeOutListener) {
        // Only the device check applies on this path, and only when AppConfig.IS_USE_DEVICE is on.
        // checkDevice also demands a device code.
        boolean isGoBing = true;
        if (AppConfig.IS_USE_DEVICE) {
            isGoBing = checkDevice();
        } else {
            isGoBing = true;
        }
        if (isGoBing) {
            boolean timeOut = false;
            final SynchronizeService synchronizeService = new SynchronizeService(this);
            // The same three test types skip the timeout check as in gotoStartTestActivity.
            if (!"sperm".equals(testingParam.getTestType().getTestTypeEnName()) &&
                    !"male_fsh".equals(testingParam.getTestType().getTestTypeEnName()) &&
                    !"mock_test".equals(testingParam.getTestType().getTestTypeEnName())) {
                timeOut = synchronizeService.isDataTimeOut(testingParam.getResultPlans());
            }
            if(timeOut){
                // The sync runs on a new thread. The dialog is then built and shown on the UI
                // thread.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // Runs off the UI thread; getUser_2() is dereferenced, so a logged-in user
                        // with a token must exist at this point.
                        synchronizeService.executeSyncTestPlan(BaseApplication.getUser_2().getToken());
                        DialogInterface.OnClickListener onClickListener = testTimeOutListener;
                        // A null listener is replaced with one that only dismisses, so the
                        // dialog's button always has a handler.
                        if(testTimeOutListener == null){
                            onClickListener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                        }
                        // Copied into a final local because the anonymous Runnable can only
                        // capture final or effectively final variables.
                        final DialogInterface.OnClickListener dialogListener = onClickListener;
                        // Dialogs must be built and shown on the UI thread, so the result is
                        // handed back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtil.buildAlertDialog(BaseActivity.this, getString(R.string.dialog_title_hint),
                                        getString(R.string.test_timeout),getString(R.string.dialog_ok),
                                        dialogListener).show();
                            }
                        });
                    }

                }.start();
            }else{
                Bundle bundle = new Bundle();
                bundle.putSerializable("testingParam", testingParam);
                // As in gotoTestFinishActivity, the caller is also stored as "toActivity" next to
                // the testing parameter.
                bundle.putString("toActivity", fromActivity);
                gotoNextActivity(fromActivity, CountDownTestingActivity.class.getName(), bundle);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            }
        } else {
            ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),
                    getString(R.string.device_UnBind), getString(R.string.device_UnBind_go),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            // The bundle is empty, so no "sign" extra is sent, unlike the bind
                            // prompts in gotoStartTestActivity.
                            gotoNextActivity(fromActivity, BindDeviceActivity.class.getName(), bundle);
                        }
                    }, getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Logs in through HuanXinService and, on success, opens ChatActivity with the customer_id
     * returned by the login as "userId".
     */
    public void gotoHuanXinActivity() {
        final BaseActivity activity = this;
        HuanXinService hxService = new HuanXinService(activity);
        hxService.loginHx(new HuanXinService.LoginCallBack() {

            @Override
            public void onLoginSuccess(String customer_id) {
                //环信登录成功
                activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("userId", customer_id));
            }

            @Override
            public void onLoginProgress(int progress, String status) {
                //正在登录环信
            }

            @Override
            public void onLoginError(final int code, final String error) {
                // The toast is posted through runOnUiThread, so it still works if the error
                // callback arrives off the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("环信登录失败", "code:"+Integer.valueOf(code).toString()+"|error"+error);
                        Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onParamError(int status) {
                //传参错误
                gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
            }
        });
    }

    /**
     * Returns true only if a device exists and its name, pin and device code are all non-null; any
     * missing field yields false.
     */
    private boolean checkDevice() {
        Device device = BaseApplication.getDevice();
        if (device != null && device.getBtName() != null
                && device.getBtPin() != null && device.getDeviceCode() != null) {
            return true;
        }
        return false;
    }

    protected boolean checkPractice() {
        TestDataStageDao testDataStageDao = new TestDataStageDao(this);
        TestDataStage testDataStage = new TestDataStage();
        // Builds a probe entity: a mock_test stage with status 2. queryForMatching returns the
        // stored stages that match it.
        testDataStage.setBaseTestType(BaseApplication.getTestTypeMap().get("mock_test"));
        testDataStage.setStatus(2);
        List<TestDataStage> testDataStageList = testDataStageDao.queryForMatching(testDataStage);
        // Any match counts as finished practice. For example, one stored mock_test stage with
        // status 2 gives size 1, so the method returns true.
        if (testDataStageList.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * 判断测试计划是否可以执行数据
     *
     * @return true:可以执行测试；false:不可以执行测试
     */
    public boolean isAllowTest(final TestingParamVo testingParam) {
        // Can show dialogs, so it must be called on the UI thread; a false result always comes
        // with a dialog already shown.
        boolean result = true;
        // AppConfig.DEBUGFLAG short-circuits every other rule and allows the test.
        if (AppConfig.DEBUGFLAG) {
            result = true;
        } else {
            if (testingParam.getTestType().getTestTypeEnName().equals("sperm") ||
                    testingParam.getTestType().getTestTypeEnName().equals("male_fsh") ||
                    testingParam.getTestType().getTestTypeEnName().equals("mock_test")) {
                result = true;
            } else if (testingParam.getStageData() != null && testingParam.getStageData().getStatus() == 2) {
                result = true;
            } else {
                List<TestPlanResult> testPlanResultList = testingParam.getResultPlans();
                if (testPlanResultList != null && testPlanResultList.size() > 0) {
                    // Only the first plan in the list is examined; later plans do not affect the
                    // result.
                    final TestPlanResult testPlanResult = testPlanResultList.get(0);
                    long currentTime = TimeUtil.getServerTime();
                    long planTime = TimeUtil.getDataTimeToLong(testPlanResult.getPlanTime());
                    // Time left until the plan, in milliseconds against server time. A plan
                    // already in the past gives a negative value and is always allowed here.
                    long timeCha = planTime - currentTime;
                    // The long literal makes the product long, which avoids int overflow for large
                    // timeout values given in seconds.
                    long timeOut = testPlanResult.getTimeOut() * 1000l;
                    // Example: plan at 10:30 and server time 10:00 gives timeCha = 1,800,000 ms.
                    // With a 600 s timeout (600,000 ms), 1,800,000 > 600,000, so the test is too
                    // early and is refused.
                    if (timeCha > timeOut) {
                        result = false;
                        ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),
                                getString(R.string.test_timeno)).show();
                    } else {
                        result = true;
                    }

                } else {
                    //该检测项目暂时没有检测计划
                    result = false;
                    // An empty or null plan list refuses the test with its own error dialog.
                    ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),
                            getString(R.string.test_time_error)).show();
                }
            }

        }
        return result;
    }

    /**
     * Scans every plan from HomeService and stops at the first one with status 1; an empty list
     * returns false.
     */
    public boolean isHaveTestingPlan() {
        boolean result = false;
        HomeService homeService = new HomeService(this);
        List<TestPlanResult> testPlanResultList = homeService.getResultPlanAll();
        for (TestPlanResult testPlanResult : testPlanResultList) {
            if (testPlanResult.getStatus() == 1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Cancels only a dialog that is showing, so null, already closed or repeated calls do nothing.
     */
    public void cancleDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public String getFromActivity() {
        return fromActivity;
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    /**
     * Resyncs test plans on a worker thread while a progress dialog is shown, then either exits
     * the app or shows the timeout dialog. As an AsyncTask, each instance can be executed only
     * once.
     */
    private class TimeOutTask extends AsyncTask<String, Integer, String> {
        private SynchronizeService synchronizeService;
        private ProgressDialog progressDialog;
        private DialogInterface.OnClickListener timeOutListener;

        public TimeOutTask(SynchronizeService synchronizeService) {
            this.synchronizeService = synchronizeService;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the context field set in onCreate; the progress dialog stays up until
            // onPostExecute.
            progressDialog = ToolUtil.buildProgressDialog(context, getString(R.string.dialog_title_hint),
                    "您有漏测的数据,正在重新获取测试计划,请稍后...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
          // Runs on the AsyncTask worker thread; the boolean result travels to onPostExecute as
          // the string "true" or "false".
          boolean boo =  synchronizeService.executeSyncTestPlan(BaseApplication.getUser_2().getToken());
            String value = Boolean.toString(boo);
            return value;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e(TAG, "onPostExecute: "+s );
            // A failed sync goes straight to exitAPP without dismissing the progress dialog,
            // because exitAPP ends the process.
            if(s.equals("false")){
               exitAPP();
            }else {
                // Dismissed and cleared before the timeout dialog is shown, so the two dialogs
                // never stack.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                ToolUtil.buildAlertDialog(BaseActivity.this, getString(R.string.dialog_title_hint),
                        getString(R.string.test_timeout),getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //刷新首页
                                if (BaseActivity.this instanceof TestHomeActivity) {
                                    TestHomeActivity testHomeActivity = (TestHomeActivity) BaseActivity.this;
                                    if (testHomeActivity.getMapFragment() != null) {
                                        HomeFragment homeFragment = (HomeFragment) testHomeActivity.getMapFragment().get(HomeFragment.class.getName());
                                        homeFragment.refreshWomen();
                                    }
                                }
                                // The caller's listener runs after the built-in dismiss and
                                // refresh, with the same dialog and button index.
                                if (timeOutListener != null) {
                                    timeOutListener.onClick(dialog, which);
                                }

                            }
                        }).show();
            }

        }
    }

    /**
     * Runs on the calling thread; from onPostExecute that is the UI thread, which blocks during
     * the half-second sleep before the process is killed.
     */
    public  void exitAPP() {
        new Thread(){

            @Override
            public void run(){
                // Toast needs a Looper on the thread that shows it. Looper.loop never returns
                // here, so this thread lives until the process dies.
                Looper.prepare();
                Toast.makeText(BaseActivity.this,"同步数据失败,即将退出.", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }

        }.start();
        try {
            // Pauses so the toast has time to appear before the process goes away.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LogUtil.e(TAG,"error : ", e);
        }
        // The chat logout runs before the process is killed, so the chat session is closed first.
        HuanXinService hxService = new HuanXinService(this);
        hxService.logoutHx();
        android.os.Process.killProcess(android.os.Process.myPid()); //获取PID
        System.exit(0); //常规java、c#的标准退出法，返回值为0代表正常退出
    }

}
