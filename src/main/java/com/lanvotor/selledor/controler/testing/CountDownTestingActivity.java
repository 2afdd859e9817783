/*
 * Hosts one test's screen: it reads either a TestingParamVo or a TestFinishVo from the intent
 * extras, titles the screen from the test type's English name, and fills R.id.countdown_fragment
 * with the countdown fragment or, if a TestFinishVo was passed, the finish fragment. The countdown
 * fragment calls back through its listener interface. Warnings toggle the banner views, a finished
 * test is turned into a TestFinishVo and swapped in as a TestFinishFragment, and quitting goes to
 * TestHomeActivity. Finishing and the back paths also go to TestHomeActivity. onCreate's order
 * matters because initPage and initFrament read the views and values set by the earlier steps.
 */
package com.lanvotor.selledor.controler.testing;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.entity.vo.TestFinishVo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.main.CurrentPeriodTestDataService;
import com.lanvotor.selledor.process.testing.TestingService;
import com.lanvotor.selledor.util.ToolUtil;

import java.util.List;

public class CountDownTestingActivity extends BaseActivity implements CountDownTestingActivityFragment.OnCountDownTestingFragmentListener, TestFinishFragment.OnTestFinishFragmentListener {

    private static final String TAG = "CountDownTestingActivity";

    private ImageView cdClose;// 关闭按钮
    private TextView testTypeName;// 测试名称
    private Bundle bundle;
    /**
     * Taken from whichever extra was supplied; initPage, back and onTestFinish all read it.
     */
    private BaseTestType testType;
    private TestingParamVo testingParam;
    /**
     * Non-null only when the activity was opened to show an already finished test; initFrament
     * then skips the countdown.
     */
    private TestFinishVo testFinishVo;
    private String toActivity;
    private RelativeLayout warningLayout;//警告模块
    private TextView warningMessage;//警告
    private TextView warningHuanXin;//警告中的环信入口
    private CountDownTestingActivityFragment countDownTestingActivityFragment;//倒计时界面

    private TestingService testingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown_testing);

        // Views first, then extras: initPage writes into testTypeName using testType, and
        // initFrament needs testingParam or testFinishVo.
        initViewById();
        initParam();
        initObject();
        initPage();
        initFrament();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void initViewById() {
        cdClose = findViewById(R.id.countdown_close);
        testTypeName = findViewById(R.id.test_type_name);
        warningLayout = findViewById(R.id.warningLayout);
        warningMessage = findViewById(R.id.warningMessage);
        warningHuanXin = findViewById(R.id.warningHuanXin);

        cdClose.setOnClickListener(buildCloseButtonListener());
    }

    private void initParam() {
        // The intent must carry extras. When both extras are present, testFinishVo is read second,
        // so its test type wins.
        bundle = getIntent().getExtras();
        if(bundle.getSerializable("testingParam") != null) {
            testingParam = (TestingParamVo) bundle.getSerializable("testingParam");
            testType = testingParam.getTestType();
        }
        if(bundle.getSerializable("testFinishVo") != null) {
            testFinishVo = (TestFinishVo) bundle.getSerializable("testFinishVo");
            testType = testFinishVo.getTestType();
        }
        toActivity = bundle.getString("toActivity");   //测试停止请下一个Activity

    }

    private void initObject() {
        testingService = new TestingService(CountDownTestingActivity.this);
    }

    private void initPage() {// 检测测试类别初始化相关信息
        if (testType != null) {
            // Only the seven listed names set a title; any other name leaves the layout's default
            // text. For example, "pregnant" shows R.string.Pregnancy followed by "测试".
            if (testType.getTestTypeEnName().equals("sperm"))
            {
                    /* 文本*/
                testTypeName.setText(getResources().getString(R.string.SemenText)+"测试");
            }
            else if (testType.getTestTypeEnName().equals("male_fsh"))
            {
                    /* 文本*/
                testTypeName.setText(getResources().getString(R.string.ManTest)+"测试");
            }
            else if (testType.getTestTypeEnName().equals("egg_quality"))
            {
                    /* 文本*/
                testTypeName.setText(getResources().getString(R.string.Oocytes)+"测试");
            }
            else if (testType.getTestTypeEnName().equals("layegg"))
            {
                    /* 文本*/
                testTypeName.setText(getResources().getString(R.string.OvulationPrediction)+"测试");
            }
            else if (testType.getTestTypeEnName().equals("pregnant"))
            {
                testTypeName.setText(getResources().getString(R.string.Pregnancy)+"测试");
            }
            else if (testType.getTestTypeEnName().equals("embryo"))
            {

                    /* 文本*/
                testTypeName.setText(getResources().getString(R.string.Embryo)+"测试");
            }
            else if (testType.getTestTypeEnName().equals("mock_test"))
            {
                testTypeName.setText(getResources().getString(R.string.Mock)+"测试");
            }


        }
    }

    private void initFrament() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragment already in
        // the container, so adding another would stack a duplicate. The reference is kept only
        // when the restored one is the countdown fragment; a restored finish fragment leaves the
        // field null.
        Fragment restoredFragment = fragmentManager.findFragmentById(R.id.countdown_fragment);
        if(restoredFragment != null) {
            if(restoredFragment instanceof CountDownTestingActivityFragment) {
                countDownTestingActivityFragment = (CountDownTestingActivityFragment) restoredFragment;
            }
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(testFinishVo != null) {
            TestFinishFragment testFinishFragment = TestFinishFragment.newInstance(testFinishVo);
            transaction.add(R.id.countdown_fragment, testFinishFragment, null);
        } else {
            countDownTestingActivityFragment= CountDownTestingActivityFragment.newInstance(testingParam);
            transaction.add(R.id.countdown_fragment, countDownTestingActivityFragment, null);
        }
        transaction.commit();
    }

    /**
     * 关闭按钮点击事件
     */
    private View.OnClickListener buildCloseButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        };
    }

    private void gotoNextActivity() {
        // Calls BaseActivity's two-argument overload with this class and TestHomeActivity. The
        // slide-down animation is applied right after finish() so it replaces the default exit
        // transition.
        gotoNextActivity(getClass().getName(), TestHomeActivity.class.getName());
        finish();
        overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
    }

    @Override
    public void onQuitTest() {
        gotoNextActivity();
    }

    @Override
    public void onTestFinish(List<TestDataResult> testDataResultList, int testState) {

        //测试完成,生成FinishVo
        CurrentPeriodTestDataService currentPeriodTestDataService = new CurrentPeriodTestDataService(this);
        // This local shadows the field, so the field keeps whatever initParam set.
        TestFinishVo testFinishVo = currentPeriodTestDataService.buildTestFinishVo(testType, testDataResultList, testState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(countDownTestingActivityFragment);
        TestFinishFragment testFinishFragment = TestFinishFragment.newInstance(testFinishVo);
        transaction.add(R.id.countdown_fragment, testFinishFragment, null);

        // The finish callback comes from a broadcast and can arrive after the activity has saved
        // its state, where a plain commit() would throw. Allowing state loss means this swap may
        // not survive a recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onOpenWarning(String msg, boolean huanxin) {
        // With huanxin true, the whole banner becomes a tap target for gotoHuanXinActivity.
        // Otherwise the listener is cleared so an earlier warning's tap handler does not stay
        // active.
        if(huanxin) {
            warningHuanXin.setVisibility(View.VISIBLE);
            warningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoHuanXinActivity();
                }
            });
        } else {
            warningHuanXin.setVisibility(View.GONE);
            warningLayout.setOnClickListener(null);
        }
        warningMessage.setText(msg);
        warningLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCloseWarning() {
        // Clearing the listener as well as hiding the banner leaves it in the same state as when
        // it was never opened.
        warningMessage.setText("");
        warningLayout.setVisibility(View.GONE);
        warningLayout.setOnClickListener(null);
    }

    /**
     * Looks at the first running process whose name equals this package. It returns true only when
     * that process's importance is exactly IMPORTANCE_BACKGROUND; every other importance counts as
     * foreground, and no matching process also gives false.
     */
    public static boolean isBackground(Context context) {
        boolean isBack = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();//获取运行中的进程
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台",processInfo.processName);
                    isBack = true;
                }else{
                    Log.i("前台",processInfo.processName);
                }
                break;
            }
        }
        return isBack;
    }

    @Override
    public void onClickFinish() {
        gotoNextActivity();
    }

    private void back() {
        // Both the back key and the close button route here. While the countdown service (found by
        // class name) runs, a mock test blocks leaving with a "testing in progress, cannot quit"
        // toast. Other types warn that testing continues in the background and then leave, and
        // with no service running the screen just leaves.
        if(ToolUtil.isServiceRunning(this, "com.lanvotor.selledor.service.CountDownTestingService")) {
            if("mock_test".equals(testType.getTestTypeEnName())) {
                Toast.makeText(this,"正在测试不能退出！",Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this,"优孕保将在后台持续为您检测！",Toast.LENGTH_SHORT).show();
        }
        gotoNextActivity();
    }
}
