/*
 * Shows the summary of a finished test period. It reads the period passed in the launching intent,
 * shows its start time and closing suggestion, and loads the period's stages through
 * HistoryService. Each stage with status 2 sets the text and colour of one of six status labels,
 * chosen by its test type's English name and its server code, and every loaded stage is stored
 * under that name. On each resume the six stage rows get click listeners that open
 * TestResultActivity with the period, the matching test type from BaseApplication's map and, for
 * four of the rows, the stored stage. onCreate must bind the views before initParam fills them.
 */
package com.lanvotor.selledor.controler.history;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.process.history.HistoryService;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance covers one period. period and dataStageMap are set once during onCreate and are
 * then read by each stage row's click listener.
 */
public class TestPeriodFinishActivity extends BaseActivity {

    private ImageButton   morebutton;
    private ImageButton   cancelButton;

    private ProgressDialog  processDialog;
    /**
     * The finished period arrives as a whole serialized object under the extra key "periodId", not
     * as a bare id. Its id is copied into periodId for the stage query.
     */
    private TestDataPeriod  period;

    private Button newPeriodButton;

    private TitleFragment titleFragment;
    private RelativeLayout periodReportTitle;

    /**
     * Read from the "booFlag" extra; when true, initParam hides the new-period button.
     */
    private boolean booFlag;
    private String fromClass;

    private TextView stageThreeItemStatus;
    private TextView stageThreeItemStatus1;
    private TextView stageThreeItemStatus2;
    private TextView stageLayeggStatus;
    private TextView stagePregnantStatus;
    private TextView stageEmbryoStatus;
    private TextView periodTime;
    private TextView periodSuggest;
    private RelativeLayout   stageThreeItemLayout;
    private RelativeLayout   stageThreeItemLayout1;
    private RelativeLayout   stageThreeItemLayout2;
    private RelativeLayout   stageLayeggLayout;
    private RelativeLayout   stagePregnantLayout;
    private RelativeLayout   stageEmbryoLayout;

    private HistoryService historyService;
    private Integer periodId;

    /**
     * Holds this period's stages keyed by test type English name. initParam fills it for every
     * loaded stage whatever its status, and a later stage with the same name replaces an earlier
     * one. The egg_quality, layegg, pregnant and embryo listeners read it at click time and get
     * null when no stage of that type was loaded.
     */
    private Map<String,TestDataStage > dataStageMap = new HashMap<String,TestDataStage >();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up views in it.
        setContentView(com.lanvotor.selledor.R.layout.activity_new_period_finish);
        initView();
        historyService=new HistoryService(this);
        // initParam writes into the views found by initView and queries historyService, so both
        // steps above must run before it.
        initParam();
    }
    /**
     * 初始化组件
     */
    private void initView() {

        this.stageThreeItemStatus = (TextView)findViewById(R.id.stageThreeItemStatus);
        this.stageThreeItemStatus1 = (TextView)findViewById(R.id.stageThreeItemStatus1);
        this.stageThreeItemStatus2 = (TextView)findViewById(R.id.stageThreeItemStatus2);
        this.stageLayeggStatus = (TextView)findViewById(R.id.stageLayeggStatus);
        this.stagePregnantStatus = (TextView)findViewById(R.id.stagePregnantStatus);
        this.stageEmbryoStatus = (TextView)findViewById(R.id.stageEmbryoStatus);

        this.periodSuggest = (TextView)findViewById(R.id.period_suggest);

        this.stageThreeItemLayout=(RelativeLayout)findViewById(R.id.stageThreeItemLayout);
        this.stageThreeItemLayout1=(RelativeLayout)findViewById(R.id.stageThreeItemLayout1);
        this.stageThreeItemLayout2=(RelativeLayout)findViewById(R.id.stageThreeItemLayout2);
        this.stageLayeggLayout=(RelativeLayout)findViewById(R.id.stageLayeggLayout);
        this.stagePregnantLayout=(RelativeLayout)findViewById(R.id.stagePregnantLayout);
        this.stageEmbryoLayout=(RelativeLayout)findViewById(R.id.stageEmbryoLayout);


        this.newPeriodButton =(Button) findViewById(R.id.newPeriodButton);
        this.periodTime = (TextView)findViewById(R.id.period);
        periodReportTitle = (RelativeLayout) findViewById(R.id.title);

        // The title bar is a TitleFragment placed in the layout. Finding it through the support
        // fragment manager lets its text be set to the finish_period string.
        FragmentManager fragmentManager = getSupportFragmentManager();
        titleFragment = (TitleFragment) fragmentManager
                .findFragmentById(R.id.title);
        titleFragment.setTitleContent(getString(R.string.finish_period));
        cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        cancelButton.setImageResource(R.drawable.returnbutton);
        morebutton = (ImageButton) findViewById(R.id.morebutton);
        // The more button is hidden on this screen, and the cancel button is given the return
        // image.
        morebutton.setVisibility(View.GONE);
    }

    private void initParam() {
        // getExtras returns null when the intent carries no extras, and the "periodId" extra must
        // hold a TestDataPeriod. The launcher therefore has to supply these extras, or the calls
        // on bundle or period below throw.
        Bundle bundle = getIntent().getExtras();
        fromClass = bundle.getString("fromClass");
        booFlag = bundle.getBoolean("booFlag");
        period =(TestDataPeriod)bundle.getSerializable("periodId");
        // When booFlag is false the button stays as the layout defines it.
        if(booFlag)
        {
            newPeriodButton.setVisibility(View.GONE);
        }

        // TimeUtil.getDate formats the period's start time, which is shown after the "开始时间:"
        // (start time) prefix.
        String startTime= TimeUtil.getDate(period.getStartTime());
        periodSuggest.setText(period.getOverSuggest());
        periodTime.setText("开始时间:"+startTime);
        periodId = period.getId();

        // Loads every stage recorded for this period id. The loop below both fills dataStageMap
        // and paints the labels in one pass.
        List<TestDataStage> testStageVos=historyService.queryStageByPeriodId(periodId);

        for(int i =0;i<testStageVos.size();i++){
            // Stages are stored before the status check, so a listener can still pass a stage
            // whose label was not updated.
            dataStageMap.put(testStageVos.get(i).getBaseTestType().getTestTypeEnName(),testStageVos.get(i));

          // Only stages whose status equals Integer 2 update a label. Any other stage leaves its
          // label showing the layout's default text and colour.
          if(testStageVos.get(i).getStatus().equals(2)){
            // The type name picks the label: sperm, male_fsh and egg_quality go to the three item
            // labels, while layegg, pregnant and embryo each have their own. A name matching none
            // of the six changes nothing.
            if(testStageVos.get(i).getBaseTestType().getTestTypeEnName().equals("sperm")){
                // Server code 200 or 300 gives the first text. The six codes 210, 220, 230, 310,
                // 320 and 330 give the second. Any other code gives "未测试" (not tested) and leaves
                // the colour as it was. For example, a sperm stage with code 310 turns the label
                // to the spream colour with "异常".
                if(testStageVos.get(i).getServerCode()==200||testStageVos.get(i).getServerCode()==300){
                    stageThreeItemStatus.setTextColor(getResources().getColor(R.color.spream));
                    stageThreeItemStatus.setText("已完成");
                }else if(testStageVos.get(i).getServerCode()==210||testStageVos.get(i).getServerCode()==220||testStageVos.get(i).getServerCode()==230
                    ||testStageVos.get(i).getServerCode()==310||testStageVos.get(i).getServerCode()==320||testStageVos.get(i).getServerCode()==330){
                stageThreeItemStatus.setTextColor(getResources().getColor(R.color.spream));
                stageThreeItemStatus.setText("异常");
            }else{
                stageThreeItemStatus.setText("未测试");
            }
            }else if(testStageVos.get(i).getBaseTestType().getTestTypeEnName().equals("male_fsh")) {
                if(testStageVos.get(i).getServerCode()==200||testStageVos.get(i).getServerCode()==300){
                    stageThreeItemStatus1.setTextColor(getResources().getColor(R.color.spream));
                    stageThreeItemStatus1.setText("已完成");
                }else if(testStageVos.get(i).getServerCode()==210||testStageVos.get(i).getServerCode()==220||testStageVos.get(i).getServerCode()==230
                    ||testStageVos.get(i).getServerCode()==310||testStageVos.get(i).getServerCode()==320||testStageVos.get(i).getServerCode()==330){
                stageThreeItemStatus1.setTextColor(getResources().getColor(R.color.spream));
                stageThreeItemStatus1.setText("异常");
            }else{
                stageThreeItemStatus1.setText("未测试");
            }
            }else if(testStageVos.get(i).getBaseTestType().getTestTypeEnName().equals("egg_quality")) {
                if(testStageVos.get(i).getServerCode()==200||testStageVos.get(i).getServerCode()==300){
                    stageThreeItemStatus2.setTextColor(getResources().getColor(R.color.egg_quality));
                    stageThreeItemStatus2.setText("已完成");
                }else if(testStageVos.get(i).getServerCode()==210||testStageVos.get(i).getServerCode()==220||testStageVos.get(i).getServerCode()==230
                    ||testStageVos.get(i).getServerCode()==310||testStageVos.get(i).getServerCode()==320||testStageVos.get(i).getServerCode()==330){
                stageThreeItemStatus2.setTextColor(getResources().getColor(R.color.egg_quality));
                stageThreeItemStatus2.setText("异常");
            }else{
                stageThreeItemStatus2.setText("未测试");
            }
            }else if(testStageVos.get(i).getBaseTestType().getTestTypeEnName().equals("layegg")) {
                if(testStageVos.get(i).getServerCode()==200||testStageVos.get(i).getServerCode()==300){
                    stageLayeggStatus.setTextColor(getResources().getColor(R.color.layegg));
                    stageLayeggStatus.setText("已排卵");
                }else if(testStageVos.get(i).getServerCode()==210||testStageVos.get(i).getServerCode()==220||testStageVos.get(i).getServerCode()==230
                    ||testStageVos.get(i).getServerCode()==310||testStageVos.get(i).getServerCode()==320||testStageVos.get(i).getServerCode()==330){
                stageLayeggStatus.setTextColor(getResources().getColor(R.color.layegg));
                stageLayeggStatus.setText("未排卵");
            }else{
                stageLayeggStatus.setText("未测试");
            }
            }else if(testStageVos.get(i).getBaseTestType().getTestTypeEnName().equals("pregnant")) {
                if(testStageVos.get(i).getServerCode()==200||testStageVos.get(i).getServerCode()==300){
                    stagePregnantStatus.setTextColor(getResources().getColor(R.color.pregnant));
                    stagePregnantStatus.setText("已怀孕");
                }else if(testStageVos.get(i).getServerCode()==210||testStageVos.get(i).getServerCode()==220||testStageVos.get(i).getServerCode()==230
                    ||testStageVos.get(i).getServerCode()==310||testStageVos.get(i).getServerCode()==320||testStageVos.get(i).getServerCode()==330){
                stagePregnantStatus.setTextColor(getResources().getColor(R.color.pregnant));
                stagePregnantStatus.setText("未怀孕");
            }else{
                stagePregnantStatus.setText("未测试");
            }
            }else if(testStageVos.get(i).getBaseTestType().getTestTypeEnName().equals("embryo")) {
                if(testStageVos.get(i).getServerCode()==200||testStageVos.get(i).getServerCode()==300){
                    stageEmbryoStatus.setTextColor(getResources().getColor(R.color.embryo));
                    stageEmbryoStatus.setText("已完成");
                }else if(testStageVos.get(i).getServerCode()==210||testStageVos.get(i).getServerCode()==220||testStageVos.get(i).getServerCode()==230
                    ||testStageVos.get(i).getServerCode()==310||testStageVos.get(i).getServerCode()==320||testStageVos.get(i).getServerCode()==330){
                stageEmbryoStatus.setTextColor(getResources().getColor(R.color.embryo));
                stageEmbryoStatus.setText("异常");
            }else{
                stageEmbryoStatus.setText("未测试");
            }
            }

            }
        }

    }

    /**
     * Binds each stage row to a listener that opens its results. Because this runs from onResume,
     * the listeners are set again on every resume, and each call replaces the view's previous
     * listener.
     */
    private void buttonOnClick() {

        stageThreeItemLayout.setOnClickListener(buildStageThreeItemLayoutListener());
        stageThreeItemLayout1.setOnClickListener(buildStageThreeItemLayout1Listener());
        stageThreeItemLayout2.setOnClickListener(buildStageThreeItemLayout2Listener());
        stageLayeggLayout.setOnClickListener(buildStageLayeggLayoutListener());
        stagePregnantLayout.setOnClickListener(buildStagePregnantLayoutListener());
        stageEmbryoLayout.setOnClickListener(buildStageEmbryoLayoutListener());
        newPeriodButton.setOnClickListener(buildStartNewPersionButtonClick());

    }
    private View.OnClickListener buildStartNewPersionButtonClick(){
        return null;
    }
    /**
     * Opens TestResultActivity for the sperm row with the period and its test type. Like the
     * male_fsh row, it passes no testDataStage entry.
     */
    private View.OnClickListener buildStageThreeItemLayoutListener(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is looked up in the application-wide map at click time. If the map has
                // no sperm entry, a null type goes into the bundle.
                BaseTestType testType= BaseApplication.getTestTypeMap().get("sperm");
                Bundle bundle = new Bundle();
                bundle.putSerializable("testDataPeriod",period);
                bundle.putSerializable("testType", testType);
                // gotoNextActivity receives this class's name as the origin, together with the
                // target class name and the bundle.
                gotoNextActivity(TestPeriodFinishActivity.class.getName(), TestResultActivity.class.getName(), bundle);

            }
        };

    }


    /**
     * Same as the sperm row, but for the male_fsh test type. No stage is passed.
     */
    private View.OnClickListener buildStageThreeItemLayout1Listener(){


        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseTestType testType= BaseApplication.getTestTypeMap().get("male_fsh");
                Bundle bundle = new Bundle();
                bundle.putSerializable("testDataPeriod",period);
                bundle.putSerializable("testType", testType);
                gotoNextActivity(TestPeriodFinishActivity.class.getName(), TestResultActivity.class.getName(), bundle);

            }
        };


    }

    /**
     * For egg_quality the listener also passes the stored stage, so the result screen gets that
     * stage as well as the period and type.
     */
    private View.OnClickListener buildStageThreeItemLayout2Listener(){


        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTestType testType= BaseApplication.getTestTypeMap().get("egg_quality");
                Bundle bundle = new Bundle();
                bundle.putSerializable("testDataPeriod",period);
                bundle.putSerializable("testType", testType);
                // The cast only satisfies putSerializable's parameter type. A missing map entry
                // passes through as null.
                bundle.putSerializable("testDataStage", (Serializable) dataStageMap.get("egg_quality"));
                gotoNextActivity(TestPeriodFinishActivity.class.getName(), TestResultActivity.class.getName(), bundle);


            }
        };


    }

    /**
     * Opens results for layegg with the period, the type and the stored layegg stage.
     */
    private View.OnClickListener buildStageLayeggLayoutListener(){


        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseTestType testType= BaseApplication.getTestTypeMap().get("layegg");
                Bundle bundle = new Bundle();
                bundle.putSerializable("testDataPeriod",period);
                bundle.putSerializable("testType", testType);
                bundle.putSerializable("testDataStage", (Serializable) dataStageMap.get("layegg"));
                gotoNextActivity(TestPeriodFinishActivity.class.getName(), TestResultActivity.class.getName(), bundle);

            }
        };


    }


    /**
     * Opens results for pregnant with the period, the type and the stored pregnant stage.
     */
    private View.OnClickListener buildStagePregnantLayoutListener(){


        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTestType testType= BaseApplication.getTestTypeMap().get("pregnant");
                Bundle bundle = new Bundle();
                bundle.putSerializable("testDataPeriod",period);
                bundle.putSerializable("testType", testType);
                bundle.putSerializable("testDataStage", (Serializable) dataStageMap.get("pregnant"));
                gotoNextActivity(TestPeriodFinishActivity.class.getName(), TestResultActivity.class.getName(), bundle);
            }
        };


    }

    /**
     * Opens results for embryo with the period, the type and the stored embryo stage.
     */
    private View.OnClickListener buildStageEmbryoLayoutListener(){


        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTestType testType= BaseApplication.getTestTypeMap().get("embryo");
                Bundle bundle = new Bundle();
                bundle.putSerializable("testDataPeriod",period);
                bundle.putSerializable("testType", testType);
                bundle.putSerializable("testDataStage", (Serializable) dataStageMap.get("embryo"));
                gotoNextActivity(TestPeriodFinishActivity.class.getName(), TestResultActivity.class.getName(), bundle);
            }
        };


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are bound here rather than in onCreate, so they are set once the views and the
        // data from initParam exist, and again on every return to this screen.
        buttonOnClick();
    }
    /**
     * An ApiRest subclass bound to this activity. It keeps its own link to the activity only
     * through a WeakReference, so that link does not keep a finished activity reachable.
     */
    private static class NewPeriodHandler extends ApiRest {

        /**
         * get() returns null once the activity has been garbage collected, so callers must check
         * the result before using it.
         */
        private WeakReference<TestPeriodFinishActivity> activityWeak;

        private NewPeriodHandler(TestPeriodFinishActivity activity) {
            super(activity);
            activityWeak = new WeakReference<TestPeriodFinishActivity>(activity);

        }




        private void showDialog(String message) {
            TestPeriodFinishActivity activity = null;
            if (activityWeak != null) {
                activity = activityWeak.get();
        } else {
            LogUtil.i("返回信息",message);
        }
        }


    }

    private View.OnClickListener buildCancleButtonClick(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onBackPressed();
            }
        };
    }
    private View.OnClickListener abc(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
