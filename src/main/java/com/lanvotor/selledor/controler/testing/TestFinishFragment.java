/*
 * Shows the outcome of a finished test and leads on to the next step. newInstance stores a
 * TestFinishVo in the arguments; onCreate reads it back, and initParam copies out the test type,
 * stage, state and the values of the latest result. onCreateView then picks one of three layouts:
 * an invalid-test screen for certain states, a short screen for the FSH reagent, or the full
 * result screen, which initViewById, initType and initTime fill with the label, value, times and
 * status images. The buttons on the invalid and FSH screens choose between the next planned test
 * and the home screen, while the full screen's button passes control to the host through
 * OnTestFinishFragmentListener.
 */
package com.lanvotor.selledor.controler.testing;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestFinishVo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.main.CurrentPeriodTestDataService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.testing.TestingService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.utils.BaseUtil;
import com.bramefen.generalutil.TimeUtil;

import java.sql.Timestamp;
import java.util.List;

/**
 * fragment
 * 测试完毕 fragment 请在 onAttach 中注册监听 OnTestFinishFragmentListener
 */
public class TestFinishFragment extends Fragment {

    private View view;
    /**
     * initParam walks this list and keeps the values of its last entry in code, testTime, suggest,
     * testvalue and reagent.
     */
    private List<TestDataResult> CurrentResultDataList;// 倒数第一组的testDataResult结果组
    private List<TestDataResult> resultDataList;//检测结果组
    private TestDataStage stageData;
    private OnTestFinishFragmentListener mListener;
    private CountDownTestingActivity activity;
    private TestFinishVo testFinishVo;
    private BaseTestType testType;
    /**
     * State codes 500, 501, 502, 504 and 201 select the invalid-test layout in onCreateView.
     */
    private int testState;
    private TestThirdActivity startTestActivity;
    /**
     * Server code of the latest result; initTime uses it to choose the status and suggestion
     * images.
     */
    private Integer code;

    private ImageView stageIma;
    private TextView stageText;
    private TextView stageSuggestText;
    private TextView testValue;
    private TextView executeTime;
    private TextView yearTime;
    private TextView time;
    private TextView assistantTime;
    private TextView finishTime;
    private String suggest; //建议
    private Double testvalue;//值
    private Timestamp plantime;// 计划时间
    private Timestamp testTime;//测试时间
    private TextView result;
    private RelativeLayout result_rela;

    private View goneView;
    private TestingService testingService;

    private Button endtestingButton;
    private Button endtestingLhButton;
    private Button endinvalid;
    private TextView date;
    private TestPlanResult testPlanResult;
    private List<TestPlanResult> planResultList;
    private RelativeLayout finishTesttime;
    private ImageView countdownClose;
    /**
     * Reagent of the latest result; it stays null when CurrentResultDataList is null or empty, and
     * it chooses between the FSH and full layouts.
     */
    private BaseReagent reagent;
    private ImageView resultSuggest;
    private CurrentPeriodTestDataService currentPeriodTestDataService;
    private String newstrva;//一组结果的值
    /**
     * Server code of the group result; it is assigned only in the WLH branch of initTime.
     */
    private Integer codeC;// 一组的code
    private Bundle bundle;
    private String fromActivity;


    /**
     * 创建携带测试完成数据的fragment
     */
    public static TestFinishFragment newInstance(TestFinishVo testFinishVo) {
        TestFinishFragment fragment = new TestFinishFragment();
        Bundle args = new Bundle();
        args.putSerializable("testFinishVo", testFinishVo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so data must come
     * from the arguments and not from constructor parameters.
     */
    public TestFinishFragment() {
        // Required empty public constructor
        reagent = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            testFinishVo = (TestFinishVo) getArguments().getSerializable("testFinishVo");
        }
        // initParam reads testFinishVo, so it needs the arguments set by newInstance.
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a CountDownTestingActivity; both the service below and the next-step
        // listener use this reference.
        activity = (CountDownTestingActivity) getActivity();
        currentPeriodTestDataService = new CurrentPeriodTestDataService(activity);
        // For invalid states, the button uses the same next-step listener as the FSH screen
        // instead of handing off to the host.
        if (testState == 500 || testState == 501 || testState == 502
                || testState == 504 || testState == 201) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_test_invalid, container, false);
            endinvalid = (Button) view.findViewById(R.id.endinvalid_button);
            endinvalid.setOnClickListener(buildEndTestingLhButttonOnClickListener());


        } else {
            // FSH reagent results get a short screen with a next-step button and none of the
            // detailed views.
            if (reagent.getReagentEnName().equals("FSH")) {
                view = inflater.inflate(R.layout.fragment_stage_lh, container, false);
                endtestingLhButton = (Button) view.findViewById(R.id.endlhtesting_button);
                endtestingLhButton.setOnClickListener(buildEndTestingLhButttonOnClickListener());
            } else {
                // Inflate the layout for this fragment
                view = inflater.inflate(R.layout.fragment_test_finish, container, false);
                // The views must be looked up before initType and initTime write into them, and
                // plantime must be set before initTime reads it.
                initViewById();
                // Without a stage the finish-time row is hidden; initType may also hide it for
                // some test types.
                if (stageData == null) {
                    finishTesttime.setVisibility(View.GONE);
                }
                if (testPlanResult != null) {
                    plantime = testPlanResult.getPlanTime();
                }
                initType();
                initTime();
            }

        }
        return view;
    }

    /**
     * Builds the next testing parameters from testFinishVo. If the first planned result exists,
     * SynchronizeService decides whether it has timed out: a timed-out plan or no plan leads to
     * the home screen, otherwise the test-start screen opens with the parameters. In every case
     * the host activity is finished afterwards.
     */
    private View.OnClickListener buildEndTestingLhButttonOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断下一次计划是否能进行
                TestingParamVo testingParamVo = currentPeriodTestDataService.bulidTestingParamVo(testFinishVo);
                if(testingParamVo.getResultPlans()!=null
                        && testingParamVo.getResultPlans().size()>0
                        && testingParamVo.getResultPlans().get(0)!=null ){
                    //有下次预约条目
                    SynchronizeService synchronizeService = new SynchronizeService(activity);
                    boolean isTimeOut = synchronizeService.isDataTimeOut(testingParamVo.getResultPlans());
                    if(isTimeOut){
                        activity.gotoNextActivity(
                                CountDownTestingActivity.class.getName(),
                                TestHomeActivity.class.getName());
                    }else{
                        activity.gotoStartTestActivity(CountDownTestingActivity.class.getName(),testingParamVo);
                    }
                }else{
                    activity.gotoNextActivity(
                            CountDownTestingActivity.class.getName(),
                            TestHomeActivity.class.getName());
                }
                activity.finish();
            }
        };
    }

    //获取数据
    private void initParam() {
        // testFinishVo must be non-null here. Each pass of the loop overwrites the previous one,
        // so for a list of three results the fields end up with the third one's values.
        testType = testFinishVo.getTestType();
        CurrentResultDataList = testFinishVo.getCurrentResultDataList();
        resultDataList = testFinishVo.getResultDataList();
        stageData = testFinishVo.getStageData();
        testState = testFinishVo.getTestState();
        if (CurrentResultDataList != null) {
            for (int i = 0; i < CurrentResultDataList.size(); i++) {
                TestDataResult testDataResult = CurrentResultDataList.get(i);
                code = testDataResult.getServerCode();
                testTime = testDataResult.getTestTime();
                suggest = testDataResult.getOverSuggest();
                testvalue = testDataResult.getValue();
                reagent = testDataResult.getReagentBaseReagent();
            }

            // The next planned result is read only when the current result list exists; otherwise
            // testPlanResult stays null and no plan time is shown.
            testPlanResult = testFinishVo.getNextResultPlan();
        }

    }


    //查找控件
    private void initViewById() {
        finishTesttime = (RelativeLayout) view.findViewById(R.id.finish_test_time);
        stageIma = (ImageView) view.findViewById(R.id.stage_ima);
        resultSuggest = (ImageView) view.findViewById(R.id.resultSuggest);
        countdownClose = (ImageView) view.findViewById(R.id.countdown_close);
        stageText = (TextView) view.findViewById(R.id.stage_text);
        stageSuggestText = (TextView) view.findViewById(R.id.stage_suggest_text);
        finishTime = (TextView) view.findViewById(R.id.finish_time);
        date = (TextView) view.findViewById(R.id.date);
        result = (TextView) view.findViewById(R.id.Result);
        result_rela = (RelativeLayout) view.findViewById(R.id.result_rela);
        executeTime = (TextView) view.findViewById(R.id.executeTime);
        time = (TextView) view.findViewById(R.id.time);
        testValue = (TextView) view.findViewById(R.id.testValue);
        yearTime = (TextView) view.findViewById(R.id.year_time);
        goneView = view.findViewById(R.id.gone_view);
        assistantTime = (TextView) view.findViewById(R.id.assistant_time);
        endtestingButton = (Button) view.findViewById(R.id.endtesting_button);
        // The full screen's finish button hands control to the host through mListener rather than
        // choosing the next screen itself.
        endtestingButton.setOnClickListener(buildEndTestingButttonOnClickListener());



    }

    //每个检测项对应检测的名字
    private void initType() {
        // Sets the short label for each test type. For sperm the result text and row are hidden,
        // goneView is shown and the finish-time row is hidden; male_fsh also hides the finish-time
        // row. Other names leave the label as inflated.
        if (testType.getTestTypeEnName().equals("sperm")) {
            date.setText("SEMEN");
            result.setVisibility(View.GONE);
            result_rela.setVisibility(View.GONE);
            goneView.setVisibility(View.VISIBLE);
            finishTesttime.setVisibility(View.GONE);
        } else if (testType.getTestTypeEnName().equals("male_fsh")) {
            date.setText("MFSH");
            finishTesttime.setVisibility(View.GONE);

        } else if (testType.getTestTypeEnName().equals("egg_quality")) {
            date.setText("FSH/LH");
        } else if (testType.getTestTypeEnName().equals("layegg")) {
            date.setText("LH");
        } else if (testType.getTestTypeEnName().equals("pregnant")) {
            date.setText("HCG3");
        } else if (testType.getTestTypeEnName().equals("embryo")) {
            date.setText("HCG4");
        }
    }

    //时间值等
    private void initTime() {
        //综合结果
        stageSuggestText.setText(ToolUtil.getResultSuggest(suggest));
        //本次检测的值
        String strva = BaseUtil.formatTestValue(testvalue);
        //WLH试剂需同时显示一组的值
        if (reagent.equals(BaseApplication.getReagentMap().get("WLH"))) {
            //取一组的值
            TestDataResult testDataResult = currentPeriodTestDataService.get1CResultData(stageData);
            newstrva = BaseUtil.formatTestValue(testDataResult.getValue());
            testValue.setText(newstrva + "/" + strva);
            //一组的结果
            codeC = testDataResult.getServerCode();
        } else {
            testValue.setText(strva);
        }
        //本次检测时间
        String str = TimeUtil.getDataTime(testTime);
        // Splits the formatted test time at the space into its date and time parts, then splits
        // the date on "-": the third piece plus 日 is the day, the time part is shown on its own,
        // and the first and second pieces with 年 and 月 make the year and month.
        String stempDate = str.split(" ")[0];
        String stempDates = str.split(" ")[0];
        executeTime.setText(stempDate.split("-")[2] + "日");
        time.setText(str.split(" ")[1]);
        finishTime.setText(stempDates.split("-")[0] + "年" + stempDates.split("-")[1] + "月");

        //下次计划时间
        if (plantime != null) {
            // The plan time text is split on a space: the first piece goes to yearTime and the
            // second to assistantTime.
            String[] strs = ToolUtil.getTimestampTochainString(plantime).split(" ");
            yearTime.setText(strs[0]);
            assistantTime.setText(strs[1]);
        }
        //测试结果和打勾
        if (testType.getTestTypeEnName().equals("egg_quality")) {

            if (codeC.equals(100) && code.equals(100)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.no_erro);
            } else if (codeC.equals(503) || code.equals(503)) {
                stageIma.setBackgroundResource(R.drawable.stage_tanhao);
                resultSuggest.setBackgroundResource(R.drawable.leakage);
            } else {
                stageIma.setBackgroundResource(R.drawable.stage_tanhao);
                resultSuggest.setBackgroundResource(R.drawable.high_index);
            }
        } else {
            // For all other types the stage image is always the check mark, and only the
            // suggestion image depends on the code: for example 132 and 135 both show near
            // ovulation, and 133 and 134 both show ovulation. A code not listed leaves the
            // suggestion image unchanged.
            if (code.equals(162)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.no_erro);
            } else if (code.equals(100)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.no_erro);
            } else if (code.equals(101)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.high_index);
            } else if (code.equals(102)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.high_index);
            } else if (code.equals(103)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.high_index);
            } else if (code.equals(104)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.high_index);
            } else if (code.equals(131)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.not_ovulation);
            } else if (code.equals(132)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.near_ovulation);
            } else if (code.equals(135)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.near_ovulation);
            } else if (code.equals(134)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.result_ovulation);
            } else if (code.equals(133)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.result_ovulation);
            } else if (code.equals(141)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.not_pregnant);
            } else if (code.equals(142)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.result_pregnant);
            } else if (code.equals(143)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.positive);
            } else if (code.equals(151)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.no_erro);
            } else if (code.equals(121)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.no_erro);
            } else if (code.equals(122)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.high_index);
            } else if (code.equals(503)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.leakage);
            } else if (code.equals(153)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.high_concentration);
            } else if (code.equals(152)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.low_concentration);
            } else if (code.equals(154)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.low_concentration);
            } else if (code.equals(155)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.no_erro);
            } else if (code.equals(200)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.no_erro);
            } else if (code.equals(202)) {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
                resultSuggest.setBackgroundResource(R.drawable.add_test);
            } else {
                stageIma.setBackgroundResource(R.drawable.stage_duigou);
            }
        }
    }

    /**
     * mListener is set in onAttach and cleared in onDetach, so this works only while the fragment
     * is attached.
     */
    private View.OnClickListener buildEndTestingButttonOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onClickFinish();
            }
        };
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnTestFinishFragmentListener; otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof OnTestFinishFragmentListener) {
            mListener = (OnTestFinishFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment leaves it.
        mListener = null;
    }


    // 内部接口，实现方应该点击完成后执行下一步预约计划操作 监听
    public interface OnTestFinishFragmentListener {
        /**
         * Called when the finish button on the full result screen is pressed; the host then
         * carries on with the next planned step.
         */
        void onClickFinish();
    }


}
