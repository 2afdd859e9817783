/*
 * Shows the stored results of one test type, with the type, period and stage read from intent
 * extras. onCreate runs a fixed order: views are bound first because initData toggles finishImage
 * and suggestRela, and initPageColor comes after initData because it reads manStageList and the
 * testingService that initData creates. For the "sperm" and "male_fsh" types every stage of the
 * period is loaded, and the first becomes the current stage. A popup of their start times lets the
 * user switch stages. The current stage's results go to a TestResultDataFragment, and buttons open
 * the finished-stage page or a new test.
 */
package com.lanvotor.selledor.controler.history;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.main.TitleNoViewFragment;
import com.lanvotor.selledor.controler.testing.StageFinishedActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.testing.TestingService;
import com.lanvotor.selledor.process.testmain.TestHomeService;
import com.lanvotor.selledor.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试结果
 */
public class TestResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView testTypeName;
    private RelativeLayout resultFragment;
    private Button reStartTest;

    /**
     * Read from the extras in initParam; initData and onClick call getTestTypeEnName on it without
     * a null check.
     */
    private BaseTestType testType;
    private List<TestDataResult> dataResultList;
    private TestingService testingService;

    private RelativeLayout topLayout;
    private ImageView topTestTypeImage;

    private TestDataPeriod testDataPeriod;
    /**
     * The stage whose results are shown. It starts as the extra and is replaced by the first stage
     * of manStageList for the male types, then again by any stage picked in the popup. The
     * suggestion and start-test clicks send whichever stage is current.
     */
    private TestDataStage testDataStage;

    private TextView manTestTime;
    private TextView stageSuggestion;
    /**
     * Start times of the manStageList stages, formatted by ToolUtil and kept at the same index as
     * their stage; the popup builds one row per entry.
     */
    private List<String> manTestTimes = new ArrayList<String>();
    private List<TestDataStage> manStageList;//列表集合
    /**
     * Ids of the manStageList stages, filled in the same loop and at the same index.
     */
    private List<Integer> spermResultIds = new ArrayList<Integer>();

    private RelativeLayout manLayout;
    private RelativeLayout suggestRela;
    private RelativeLayout titleLayout;
    private ImageButton returnButton;
    private ImageView finishImage;

    private TitleNoViewFragment titleNoFragment;
    private int listChartFlag;

    public int getListChartFlag() {
        return listChartFlag;
    }

    public void setListChartFlag(int listChartFlag) {
        this.listChartFlag = listChartFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_result);
        initView();
        initParam();
        initData();
        initPageColor();//--------------各个页面的颜色
        loadFragment(dataResultList);
        setListener();
    }

    private void initView() {
        reStartTest = (Button) findViewById(R.id.start_test);
        testTypeName = (TextView) findViewById(R.id.every);
        resultFragment = (RelativeLayout) findViewById(R.id.fragment);
        topLayout = (RelativeLayout) findViewById(R.id.top);
        topTestTypeImage = (ImageView) findViewById(R.id.test_name_image);

        manLayout = (RelativeLayout) findViewById(R.id.manTestList);
        manTestTime = (TextView) findViewById(R.id.manTestTime);

        stageSuggestion = (TextView) findViewById(R.id.stage_suggestion);
        suggestRela = (RelativeLayout) findViewById(R.id.suggest_rela);

        finishImage = (ImageView) findViewById(R.id.every1_image);

        // The title bar and back button live inside the title fragment's view, so they are found
        // through it for initPageColor to recolor.
        titleNoFragment = (TitleNoViewFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleLayout = (RelativeLayout) titleNoFragment.getView().findViewById(R.id.rl_title);
        returnButton = (ImageButton) titleNoFragment.getView().findViewById(R.id.cancelButton);
    }

    private void initParam() {
        // getSerializable returns null for a missing key, so an absent period or stage becomes
        // null. Later code reads a null period as "no period" and checks the stage for null.
        Bundle bundle = getIntent().getExtras();
        testType = (BaseTestType) bundle.getSerializable("testType");
        testDataPeriod = (TestDataPeriod) bundle.getSerializable("testDataPeriod");
        testDataStage = (TestDataStage) bundle.getSerializable("testDataStage");
    }

    private void initData() {
        TestHomeService testHomeService = new TestHomeService(this);
        // Only the two male types load every stage of the period; the stage at index 0 then
        // overrides the stage from the extras. If the query returns null, the extra stage is kept
        // and the time list stays empty.
        if (testType.getTestTypeEnName().equals("sperm") || testType.getTestTypeEnName().equals("male_fsh")) {
            manStageList = testHomeService.queryStageDataList(testType, testDataPeriod);
            if (manStageList != null) {
                for (int i = 0; i < manStageList.size(); i++) {
                    TestDataStage testDataStage = manStageList.get(i);
                    if (i == 0) {
                        // The local variable shadows the field, so this. is needed to set the
                        // field.
                        this.testDataStage = testDataStage;
                    }
                    manTestTimes.add(ToolUtil.getTimeToString(testDataStage.getStartTime()));
                    spermResultIds.add(testDataStage.getId());
                }
            }
        }
        // This service instance is reused later by initPageColor, the start-test click and the
        // popup rows. Results are queried for whatever stage is current after the loop.
        testingService = new TestingService(this);
        dataResultList = testingService.queryResultData(testDataStage);

        // Status 2 marks a finished stage; only then are the finished badge and the suggestion
        // link made visible.
        if (testDataStage != null && testDataStage.getStatus() == 2) {//已完成
            finishImage.setVisibility(View.VISIBLE);
            suggestRela.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        reStartTest.setOnClickListener(this);
        manLayout.setOnClickListener(this);
        suggestRela.setOnClickListener(this);
    }

    private void loadFragment(List<TestDataResult> dataResultList) {
        // Clears the container, then replaces the fragment under the tag "manTestTime", which
        // onWindowFocusChanged uses to find it again. Each call builds a new fragment whose
        // arguments carry the type and the given result list, so a popup choice just calls this
        // again with new data.
        resultFragment.removeAllViews();
        TestResultDataFragment spermDataFragment = new TestResultDataFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle b = new Bundle();
        TestingParamVo testingParam = new TestingParamVo();
        testingParam.setTestType(testType);
        testingParam.setResultDatas(dataResultList);

        b.putSerializable("testingParam", testingParam);
        spermDataFragment.setArguments(b);

        transaction.replace(R.id.fragment, spermDataFragment, "manTestTime");
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost of the change being lost if that saved state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 各个页面的颜色显示
     */
    private void initPageColor() {
        // Header color, back button and finish image depend on the English type name; a name
        // matching no branch only sets the displayed type name.
        if (testType != null) {
            testTypeName.setText(testType.getTestTypeName());
            if (testType.getTestTypeEnName().equals("sperm")) {
                topLayout.setBackgroundColor(getResources().getColor(R.color.spream));
                titleLayout.setBackgroundColor(getResources().getColor(R.color.spream));
                returnButton.setBackgroundResource(R.drawable.spream_btn);
                topTestTypeImage.setImageResource(R.drawable.finish_a);

                // The stage picker row appears only when at least one stage was found for the
                // period.
                if (manStageList != null && manStageList.size() > 0) {
                    manLayout.setVisibility(View.VISIBLE);//显示男科的列表
                } else {
                    manLayout.setVisibility(View.GONE);
                }
                if (testDataPeriod == null) {//不属于任何项目
                    reStartTest.setVisibility(View.VISIBLE);//设置开始检测的按钮
                }
            } else if (testType.getTestTypeEnName().equals("male_fsh")) {
                // male_fsh uses the same colors and visibility rules as sperm; only the finish
                // image differs.
                topLayout.setBackgroundColor(getResources().getColor(R.color.spream));
                titleLayout.setBackgroundColor(getResources().getColor(R.color.spream));
                returnButton.setBackgroundResource(R.drawable.spream_btn);
                topTestTypeImage.setImageResource(R.drawable.finish_b);

                if (manStageList != null && manStageList.size() > 0) {
                    manLayout.setVisibility(View.VISIBLE);//显示男科的列表
                } else {
                    manLayout.setVisibility(View.GONE);
                }

                if (testDataPeriod == null) {//不属于任何项目
                    reStartTest.setVisibility(View.VISIBLE);//设置开始检测的按钮
                }
            } else if (testType.getTestTypeEnName().equals("egg_quality")) {//卵子
                // egg_quality gets its colors and image, but this branch never shows the
                // start-test button.
                titleLayout.setBackgroundColor(getResources().getColor(R.color.egg_quality));
                returnButton.setBackgroundResource(R.drawable.oocy_btn);
                topLayout.setBackgroundColor(getResources().getColor(R.color.egg_quality));
                topTestTypeImage.setImageResource(R.drawable.finish_cd);
            } else if (testType.getTestTypeEnName().equals("layegg")) {//排卵
                topLayout.setBackgroundColor(getResources().getColor(R.color.layegg));
                titleLayout.setBackgroundColor(getResources().getColor(R.color.layegg));
                returnButton.setBackgroundResource(R.drawable.ovula_btn);
                topTestTypeImage.setImageResource(R.drawable.finish_two);

                // For the ovulation, pregnancy and embryo types the start button appears only if
                // all of these hold: the current stage is finished (status 2), the type has a
                // non-empty stage plan, and the stage's parent period has status 1. For example, a
                // finished stage whose period status is 0 keeps the button hidden.
                List<TestPlanStage> planStages = testingService.queryStagePlan(testType);
                if (testDataStage != null && testDataStage.getStatus() == 2 && planStages != null && planStages.size() > 0 && testDataStage.getProTestDataPeriod().getStatus().equals(1)) {
                    reStartTest.setVisibility(View.VISIBLE);//设置开始检测的按钮
                }
            } else if (testType.getTestTypeEnName().equals("pregnant")) {//妊娠
                topLayout.setBackgroundColor(getResources().getColor(R.color.pregnant));
                titleLayout.setBackgroundColor(getResources().getColor(R.color.pregnant));
                returnButton.setBackgroundResource(R.drawable.pre_btn);
                topTestTypeImage.setImageResource(R.drawable.finish_three);

                // Same rule as the ovulation branch above.
                List<TestPlanStage> planStages = testingService.queryStagePlan(testType);
                if (testDataStage != null && testDataStage.getStatus() == 2 && planStages != null && planStages.size() > 0 && testDataStage.getProTestDataPeriod().getStatus().equals(1)) {
                    reStartTest.setVisibility(View.VISIBLE);//设置开始检测的按钮
                }
            } else if (testType.getTestTypeEnName().equals("embryo")) {//胚胎
                topLayout.setBackgroundColor(getResources().getColor(R.color.embryo));
                titleLayout.setBackgroundColor(getResources().getColor(R.color.embryo));
                returnButton.setBackgroundResource(R.drawable.embryo_btn);
                topTestTypeImage.setImageResource(R.drawable.finish_four);

                // Same rule as the ovulation branch above.
                List<TestPlanStage> planStages = testingService.queryStagePlan(testType);
                if (testDataStage != null && testDataStage.getStatus() == 2 && planStages != null && planStages.size() > 0 && testDataStage.getProTestDataPeriod().getStatus().equals(1)) {
                    reStartTest.setVisibility(View.VISIBLE);//设置开始检测的按钮
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manTestList:    //点击精子浓度列表
                showPopupWindow();
                break;

            case R.id.suggest_rela://点击查看建议 跳转至测试结束的页面
                Bundle bundle = new Bundle();
                TestingParamVo testingParamVo = new TestingParamVo();
                testingParamVo.setTestType(testType);
                testingParamVo.setStageData(testDataStage);
                bundle.putSerializable("testingParam", testingParamVo);
                gotoNextActivity(TestResultActivity.class.getName(), StageFinishedActivity.class.getName(), bundle);
                break;

            case R.id.start_test://开始检测
                TestingParamVo testingParam = new TestingParamVo();
                testingParam.setTestType(testType);
                // The male types start a new test with only the type; the other types also pass
                // the result plan, the current results and the current stage.
                if (!testType.getTestTypeEnName().equals("sperm") && !testType.getTestTypeEnName().equals("male_fsh")) {
                    testingParam.setResultPlans(testingService.queryResultPlan(testType));
                    testingParam.setResultDatas(dataResultList);
                    testingParam.setStageData(testDataStage);
                }
                gotoStartTestActivity(TestHomeActivity.class.getName(), testingParam);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs whenever the window gains or loses focus, including after the popup closes. It
        // copies the fragment's first groups entry into the stage label; an empty groups list
        // leaves the label unchanged.
        TestResultDataFragment fragment = (TestResultDataFragment) getSupportFragmentManager().findFragmentByTag("manTestTime");
        if (fragment.groups.size() != 0) {
            manTestTime.setText(fragment.groups.get(0));
        }
    }

    /**
     * 展示列表选项--------------------------弹框
     */
    private void showPopupWindow() {
        // A new PopupWindow is built on every tap of the stage row, with one inflated row per
        // entry in manTestTimes, so its rows follow the order of manStageList.
        final PopupWindow pop = new PopupWindow();
        //加载布局
        View popView = View.inflate(this, R.layout.activity_srpem_time, null);
        LinearLayout ly = (LinearLayout) popView.findViewById(R.id.time_layout);
        for (int i = 0; i < manTestTimes.size(); i++) {
            String testTime = manTestTimes.get(i);
            View popItem = View.inflate(this, R.layout.activity_srpem_item, null);
            TextView time = (TextView) popItem.findViewById(R.id.srpem_time);
            // Only the text before the first space is shown; a string without a space is shown
            // whole.
            time.setText(testTime.split(" ")[0]);
            ly.addView(popItem);
            // The loop index is copied into a final local so the click listener can capture it.
            final int j = i;
            popItem.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重新加载数据
                            if (pop.isShowing()) {
                                pop.dismiss();
                            }
                            // The stage comes from the position the user tapped; manStageList
                            // holds it at the same index as its id in spermResultIds.
                            testDataStage = manStageList.get(j);
                            List<TestDataResult> resultDatas = testingService.queryResultData(testDataStage);
                            // Unlike initData, this both shows and hides the badge and the
                            // suggestion link, because the previously selected stage may have been
                            // finished.
                            int finishedVisibility = testDataStage.getStatus() == 2 ? View.VISIBLE : View.GONE;
                            finishImage.setVisibility(finishedVisibility);
                            suggestRela.setVisibility(finishedVisibility);
                            loadFragment(resultDatas);
                        }
                    }
            );
        }
        pop.setContentView(popView);
        //-----------设置PopupWindow的背景----------
        pop.setBackgroundDrawable(new BitmapDrawable());
        //-----------设置PopupWindow是否可以点击--------------------------
        pop.setTouchable(true); // 触摸popupwindow
        // Focusable together with outside-touchable lets a tap outside the popup close it, which
        // also fires the dismiss listener below.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.update();
        //------------设置PopupWindow的大小----------------------------------
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // The window is dimmed to half opacity while the popup is open. The dismiss listener
        // restores full opacity, so every way of closing the popup, by an item tap or an outside
        // tap, undoes the dimming.
        backgroundAlpha(0.5f);//设置背景昏暗度
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            // Anchored at the top centre of the window, 68 dp down, converted with dip2px. At
            // density 2.0 that is 68*2+0.5 = 136.5, truncated to 136 px.
            pop.showAtLocation(manLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dip2px(TestResultActivity.this, 68));
            Log.i("输出大小", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@" + dip2px(TestResultActivity.this, 68));
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 0.5f dims it behind the popup and 1f
        // restores it. The changed attributes take effect only once they are passed back through
        // setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Divides by the display density and adds 0.5 before the int cast, which rounds positive
        // results to the nearest whole. For example, 100 px at density 1.5 gives 66.67+0.5 =
        // 67.17, so 67 dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Multiplies by the density and rounds the same way. For example, 68 dp at density 1.5
        // gives 102+0.5 = 102.5, so 102 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
