/*
 * Practice-test screen whose one button changes label, colour and click action to match the state
 * of a mock test. Each onStart recomputes that state in showPage and applies it through
 * buttonStyle. The inputs are whether CountDownTestingService is running, whether PracticeService
 * holds a stored practice result, and which activity launched this one. While the service runs, a
 * TestingBroadcast receiver is registered from onStart until onStop, so a finished test switches
 * the button to its finished style while the screen is visible. Back presses are intercepted to
 * protect a running test and to warn users who arrive from device binding.
 */
package com.lanvotor.selledor.controler.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.broadcast.TestingBroadcast;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.device.BindDeviceActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.controler.testing.CountDownTestingActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.main.TestResultProcessBean;
import com.lanvotor.selledor.process.other.PracticeService;
import com.lanvotor.selledor.service.TestingServiceFactory;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PracticeActivity extends BaseActivity {

    private final static String TAG = "PracticeActivity";

    /**
     * Class name of the launching activity, read once in initParam. Compared with
     * CountDownTestingActivity and BindDeviceActivity names to choose the button state and the
     * back-press behaviour.
     */
    private String fromActivity;

    private Button practiceButton;
    private TitleFragment titleFragment;
    private ImageButton cancelButton;
    private ImageButton morebutton;

    private PracticeService practiceService;
    /**
     * Stored practice result, refreshed on every showPage. The click listeners read this field
     * when clicked, not when they are set, so they pass whatever the latest showPage fetched.
     */
    private TestPlanResult testPlanResult;

    /**
     * Non-null only while registered through broadcastManager; that null check keeps registration
     * single and makes repeated unregister calls harmless.
     */
    private CountDownTestingActivityFragmentBroadcast countDownTestingActivityFragmentBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        // All three steps must finish before onStart, because showPage there uses fromActivity,
        // practiceButton and practiceService.
        initParam();
        initFindViewById();
        initService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * 界面显示监听，如果倒计时测试服务正在运行，则进行广播注册
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.e(TAG, "onStart");
        // State is recomputed on every return to the screen, because a test may have started or
        // finished while another activity was in front.
        showPage();
        if (ToolUtil.isServiceRunning(this, "com.lanvotor.selledor.service.CountDownTestingService")) {
            // The receiver is only needed while a countdown test can still send results;
            // broadcastManager's null check stops a second registration.
            broadcastManager(0);
        }
    }

    /*
     * 界面不显示监听，如果已注册倒计时广播，则进行卸载
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(TAG, "onStop");
        // Called even if nothing was registered, because broadcastManager skips the unregister
        // when its receiver field is null. Updates stop while hidden, and the next onStart reads
        // the state again.
        broadcastManager(1);
    }

    private void initParam() {
        // The launching intent must carry a "fromActivity" string extra, since showPage and
        // onBackPressed call equals on this value.
        fromActivity = getIntent().getExtras().getString("fromActivity");
    }

    private void initFindViewById() {
        practiceButton = (Button) findViewById(R.id.practice_button);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleContent(getString(R.string.mine_practice)); // 设置标题

        cancelButton = (ImageButton) findViewById(R.id.cancelButton); // 设置返回按钮
        cancelButton.setImageResource(R.drawable.returnbutton);

        morebutton = (ImageButton) findViewById(R.id.morebutton);
        morebutton.setVisibility(View.GONE); // 隐藏更多按钮
    }

    /**
     * 初始化 服务
     */
    private void initService() {
        // PracticeService gets this activity as its context and supplies both the stored result
        // and the practice-finished flag.
        practiceService = new PracticeService(this);
    }

    /**
     * 显示页面（主要是控制按钮样式）
     */
    private void showPage() {

        /*
         * 1.首先，判断测试服务是否正在运行，如果运行，则为练习测试中；
         * 2.其次，判断是否存在练习测试的结果项，如果存在，则为重做一次；
         * 3.最后，判断是否完成练习测试。如果完成练习测试，则进入测试完成界面；如果没有完成，练习才开始。
         */
        testPlanResult = practiceService.getPracticeTesting();
        // Checks run in priority order: a running service wins over a stored result, which wins
        // over the finished check. Example: service stopped, no stored result, isPracticeTested
        // true and fromActivity equal to CountDownTestingActivity's name gives style 3. The same
        // case launched from BindDeviceActivity gives style 0.
        if (ToolUtil.isServiceRunning(this, "com.lanvotor.selledor.service.CountDownTestingService")) {
            buttonStyle(2); // 练习测试中
        } else if (testPlanResult != null) {
            buttonStyle(4); // 练习测试恢复
        } else {
            boolean boo = practiceService.isPracticeTested();
            // Style 3 needs both a completed practice and a direct return from the countdown
            // screen; otherwise the start style is shown.
            if (boo && fromActivity.equals(CountDownTestingActivity.class.getName())) {
                buttonStyle(3); // 练习测试完成
            } else {
                buttonStyle(0); // 练习测试开始
            }
        }

    }

    /**
     * 后台服务广播的注册与注销
     * 
     * @param state
     *            ：0，注册；1，注销
     */
    private void broadcastManager(int state) {
        // 0 registers and 1 unregisters; any other value does nothing.
        switch (state) {
        case 0:
            if (countDownTestingActivityFragmentBroadcast == null) {
                countDownTestingActivityFragmentBroadcast = new CountDownTestingActivityFragmentBroadcast();
                // Registration goes through TestingServiceFactory, which receives both the
                // activity and the receiver instance; unregistering later passes that same
                // instance back.
                TestingServiceFactory.registerTestingReceiver(this, countDownTestingActivityFragmentBroadcast);
            }
            break;
        case 1:
            if (countDownTestingActivityFragmentBroadcast != null) {
                TestingServiceFactory.unregisterTestingReceiver(this, countDownTestingActivityFragmentBroadcast);
                // Cleared so that a later onStart can register a new receiver.
                countDownTestingActivityFragmentBroadcast = null;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Receiver for countdown-test broadcasts. Only testFinish acts here; progress, photo, device
     * and server callbacks are left empty.
     */
    private class CountDownTestingActivityFragmentBroadcast extends TestingBroadcast {

        @Override
        public void showProgress(float progressNum) {

        }

        @Override
        public void getPhotoSuccess(float progressNum) {

        }

        @Override
        public void testFinish(int state, TestResultProcessBean testResultProcessBean) {
            // The base TestingBroadcast handling runs first, then the button shows the finished
            // style.
            super.testFinish(state, testResultProcessBean);
            buttonStyle(3); // 练习测试完成
        }

        @Override
        public void deviceState(int state) {

        }

        @Override
        public void serverState(int state) {

        }
    }

    /**
     * 设置按钮样式
     * 
     * @param style
     *            : 0，未做练习模式(立即开始);1，未完成练习(开始练习);2，正在进行练习(练习中);3:完成练习（测试结束）;
     *            4、重做一次样式。
     */
    private void buttonStyle(int style) {
        // Every case sets the colour and text and replaces the click listener, so the button
        // always carries exactly one action for the current style.
        switch (style) {
        case 0:
            practiceButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            practiceButton.setText(getString(R.string.practice_button_start));
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestingParamVo testingParamVo = new TestingParamVo();
                    // The test type comes from the application map under "mock_test". No result
                    // plans are set, so the start activity gets a fresh run.
                    testingParamVo.setTestType(BaseApplication.getTestTypeMap().get("mock_test")); // 设置测试类型
                    gotoStartTestActivity(PracticeActivity.class.getName(), testingParamVo);
                }
            });
            break;
        case 1:
            practiceButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            practiceButton.setText(getString(R.string.practice_button_continue));
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button switches to the in-progress look before navigating, so it is
                    // already correct if the user comes back before onStart runs.
                    buttonStyle(2);
                    TestingParamVo testingParamVo = new TestingParamVo();
                    testingParamVo.setTestType(BaseApplication.getTestTypeMap().get("mock_test")); // 设置测试类型
                    List<TestPlanResult> testPlanResultList = new ArrayList<TestPlanResult>();
                    // Continuing wraps the single stored result in a list and goes straight to the
                    // countdown activity, skipping the start screen.
                    testPlanResultList.add(testPlanResult);
                    testingParamVo.setResultPlans(testPlanResultList);
                    gotoCountDownTestingActivity(PracticeActivity.class.getName(), testingParamVo);
                }
            });
            break;
        case 2:
            // Orange text marks a test in progress; the click reopens the running countdown with
            // the same parameters that style 1 builds.
            practiceButton.setTextColor(ContextCompat.getColor(this, R.color.orange));
            practiceButton.setText(getString(R.string.practice_button_testing));
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestingParamVo testingParamVo = new TestingParamVo();
                    testingParamVo.setTestType(BaseApplication.getTestTypeMap().get("mock_test")); // 设置测试类型
                    List<TestPlanResult> testPlanResultList = new ArrayList<TestPlanResult>();
                    testPlanResultList.add(testPlanResult);
                    testingParamVo.setResultPlans(testPlanResultList);
                    gotoCountDownTestingActivity(PracticeActivity.class.getName(), testingParamVo);
                }
            });
            break;
        case 3:
            practiceButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            practiceButton.setText(getString(R.string.practice_button_test_finish));
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through this activity's onBackPressed, so the same dialog rules apply
                    // as for the hardware back key.
                    PracticeActivity.this.onBackPressed();
                }
            });
            break;
        case 4:
            practiceButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            practiceButton.setText(getString(R.string.practice_button_restart));
            practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestingParamVo testingParamVo = new TestingParamVo();
                    testingParamVo.setTestType(BaseApplication.getTestTypeMap().get("mock_test")); // 设置测试类型
                    List<TestPlanResult> testPlanResultList = new ArrayList<TestPlanResult>();
                    testPlanResultList.add(testPlanResult);
                    testingParamVo.setResultPlans(testPlanResultList);
                    // Unlike style 1, the stored result goes to the start-test activity rather
                    // than straight to the countdown.
                    gotoStartTestActivity(PracticeActivity.class.getName(), testingParamVo);
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * 重写该方法，练习测试时按back键，进入alertdialog，防止用户误操作。
     */
    @Override
    public void onBackPressed() {
        // A running test shows only a hint dialog and the activity stays open; leaving is not
        // possible until the service stops.
        if (ToolUtil.isServiceRunning(this, "com.lanvotor.selledor.service.CountDownTestingService")) {
            ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint), getString(R.string.practice_alertdailog)).show();
        } else {

            if (fromActivity.equals(BindDeviceActivity.class.getName())) {

                // Users who came from device binding must confirm before leaving without a
                // practice run; the cancel button just closes the dialog.
                ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_warning), "强烈建议您做完练习测试,在您正式测试钱至少要做一次练习！！", "仍然退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Leaving opens TestHomeActivity, and finish removes this screen so back
                        // does not return to it.
                        gotoNextActivity(PracticeActivity.class.getName(), TestHomeActivity.class.getName());
                        PracticeActivity.this.finish();
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // Default back handling, followed by an explicit finish.
                super.onBackPressed();
                finish();
            }
        }
    }

}
