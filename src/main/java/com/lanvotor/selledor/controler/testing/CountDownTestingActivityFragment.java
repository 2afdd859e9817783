/*
 * Shows the countdown of a running test. It takes its TestingParamVo from the arguments, colours
 * the percent and ring by test type, and starts the countdown service on resume if it is not
 * already running. A TestingBroadcast subclass, registered while the view exists, updates the
 * percent, ring and info text, forwards warnings and the finish result to the host, and stops the
 * service when the test ends. Quitting asks for confirmation, then stops the service and the test
 * on a worker thread before telling the host. The host activity must implement
 * OnCountDownTestingFragmentListener, or attaching throws.
 */
package com.lanvotor.selledor.controler.testing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.broadcast.TestingBroadcast;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.main.TestResultProcessBean;
import com.lanvotor.selledor.process.testing.TestingService;
import com.lanvotor.selledor.service.TestingServiceFactory;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.utils.LogUtil;

import java.util.List;

public class CountDownTestingActivityFragment extends Fragment {

    private static final String TAG = "CountDownTestingActivityFragment";

    private View view;
    private Context context;
    private RoundProgressBar progressBar;
    private TextView countdownPercent;
    private TextView countdownPercentSign;
    private TextView countdownText;
    private TextView countdownInfo;
    private TextView countdownHint;
    private Button quitTestButton;

    private ProgressDialog progressDialog;

    private TestingParamVo testingParam;
    private List<TestPlanResult> planResultList;
    private BaseTestType testType;
    private TestingService testingService;
    private TestingServiceFactory testingServiceFactory;
    /**
     * Non-null exactly while registered: set in registerBroadcast and nulled in
     * unregisterBroadcast.
     */
    private CountDownTestingActivityFragmentBroadcast countDownTestingActivityFragmentBroadcast;

    /**
     * The host, set in onAttach and cleared in onDetach; the receiver and the stop thread report
     * through it.
     */
    private OnCountDownTestingFragmentListener mListener;

    public CountDownTestingActivityFragment() {
    }

    /**
     * The parameters go into the arguments bundle rather than a field, so the system can rebuild
     * the fragment with them after recreation.
     */
    public static CountDownTestingActivityFragment newInstance(TestingParamVo testingParam) {
        CountDownTestingActivityFragment fragment = new CountDownTestingActivityFragment();
        Bundle args = new Bundle();
        args.putSerializable("testingParam", testingParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (getArguments() != null) {
            testingParam = (TestingParamVo) getArguments().getSerializable("testingParam");
        }

        // initParam dereferences testingParam, so the fragment must be created through newInstance
        // with a non-null parameter.
        initParam();
        initObject();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.count_down_testing_activity_fragment, container, false);

        // Views are looked up first because initColor and init write to them. The receiver is
        // registered last, so its callbacks find every view ready.
        initViewById();
        initColor();
        init();
        registerBroadcast();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The service is checked by class name, so coming back to this screen while a countdown is
        // already running does not start a second one.
        if(!ToolUtil.isServiceRunning(context, "com.lanvotor.selledor.service.CountDownTestingService")){
            testingServiceFactory.startCountDownTestingService(context,testingParam);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView: the receiver writes to this fragment's
        // views, so it lives only as long as they do.
        unregisterBroadcast();
        super.onDestroyView();
    }

    /**
     * 根据id获取控件
     */
    private void initViewById() {
        progressBar = view.findViewById(R.id.countdown_progressBar);
        quitTestButton = view.findViewById(R.id.quit_test_button);
        countdownPercent = view.findViewById(R.id.countdown_percent);
        countdownPercentSign = view.findViewById(R.id.countdown_percent_sign);
        countdownText = view.findViewById(R.id.countdown_text);
        countdownInfo = view.findViewById(R.id.countdown_info);
        countdownHint = view.findViewById(R.id.countdown_hint);
    }

    private void initParam() {
        testType = testingParam.getTestType();
        planResultList = testingParam.getResultPlans();
    }

    private void initObject() {
        testingService = new TestingService(context);
        testingServiceFactory = new TestingServiceFactory();
    }

    /**
     * The countdown text and quit button are set up before the starting percent is computed.
     */
    private void init() {

        testingPageShow();

        int showNum = TestingServiceFactory.computePastTime(testType, planResultList);
        // A computed elapsed value of 0 is shown as 1, so the screen starts at "1" and a one-step
        // ring rather than an empty one.
        if(showNum == 0) showNum = 1;
        countdownPercent.setText("" + showNum);
        changeProgressBar(showNum);

    }

    /**
     * Only the seven listed type names recolour the views; other names keep the layout colours.
     * The hint line is hidden only for "sperm".
     */
    private void initColor() {
        if (testType.getTestTypeEnName().equals("sperm")) {
            countdownPercent.setTextColor(getResources().getColor(R.color.spream));
            countdownPercentSign.setTextColor(getResources().getColor(R.color.spream));
            progressBar.setCricleProgressColor(getResources().getColor(R.color.spream));
            countdownHint.setVisibility(View.GONE);
        }  else if (testType.getTestTypeEnName().equals("male_fsh")) {
            countdownPercent.setTextColor(getResources().getColor(R.color.mfsh));
            countdownPercentSign.setTextColor(getResources().getColor(R.color.mfsh));
            progressBar.setCricleProgressColor(getResources().getColor(R.color.mfsh));
        } else  if (testType.getTestTypeEnName().equals("egg_quality")) {
            countdownPercent.setTextColor(getResources().getColor(R.color.egg_quality));
            countdownPercentSign.setTextColor(getResources().getColor(R.color.egg_quality));
            progressBar.setCricleProgressColor(getResources().getColor(R.color.egg_quality));
        } else if (testType.getTestTypeEnName().equals("layegg")) {
            countdownPercent.setTextColor(getResources().getColor(R.color.layegg));
            countdownPercentSign.setTextColor(getResources().getColor(R.color.layegg));
            progressBar.setCricleProgressColor(getResources().getColor(R.color.layegg));
        } else if (testType.getTestTypeEnName().equals("pregnant")) {
            countdownPercent.setTextColor(getResources().getColor(R.color.pregnant));
            countdownPercentSign.setTextColor(getResources().getColor(R.color.pregnant));
            progressBar.setCricleProgressColor(getResources().getColor(R.color.pregnant));
        } else if (testType.getTestTypeEnName().equals("embryo")) {
            countdownPercent.setTextColor(getResources().getColor(R.color.embryo));
            countdownPercentSign.setTextColor(getResources().getColor(R.color.embryo));
            progressBar.setCricleProgressColor(getResources().getColor(R.color.embryo));
        } else if (testType.getTestTypeEnName().equals("mock_test")) {
            countdownPercent.setTextColor(getResources().getColor(R.color.AAAAA));
            countdownPercentSign.setTextColor(getResources().getColor(R.color.AAAAA));
            progressBar.setCricleProgressColor(getResources().getColor(R.color.AAAAA));
        }
    }

    private void testingPageShow() {
        // "sperm" always shows 30. Otherwise an AppConfig.OTHER_FROMNOW below 60 shows 1, since
        // dividing it by 60 would give 0. Above that, either the first plan's test-image value or
        // OTHER_FROMNOW is integer-divided by 60: 600 shows 10, and 150 shows 2.
        int countTime;
        if(testType.getTestTypeEnName().equals("sperm")){
            countTime = 30;
        } else if(AppConfig.OTHER_FROMNOW < 60){
            countTime = 1;
        } else
        if (AppConfig.IS_SERVER_FROMNOW){
            // Needs planResultList to hold at least one entry with a test image.
            countTime=planResultList.get(0).getTestImage().getTestFromNow().intValue()/60;
        } else {
            countTime=AppConfig.OTHER_FROMNOW/60;
        }
        String text = String.format(getResources().getString(R.string.countDownTest_text), Integer.toString(countTime));
        countdownText.setText(text);

        quitTestButton.setOnClickListener(buildEndTestButtonListener());

    }

    private void registerBroadcast() {
        // The null check keeps a second onCreateView from registering a duplicate receiver, since
        // unregisterBroadcast resets the field to null.
        if(countDownTestingActivityFragmentBroadcast == null) {
            countDownTestingActivityFragmentBroadcast = new CountDownTestingActivityFragmentBroadcast();
            TestingServiceFactory.registerTestingReceiver(context, countDownTestingActivityFragmentBroadcast);
        }
    }

    private void unregisterBroadcast() {
        Context context = this.context;
        if(countDownTestingActivityFragmentBroadcast != null) {
            TestingServiceFactory.unregisterTestingReceiver(this.context, countDownTestingActivityFragmentBroadcast);
            countDownTestingActivityFragmentBroadcast = null;
        }
    }

    private void changeProgressBar(int progressValue) {
        progressBar.setProgress(progressValue);
    }

    /**
     * Stopping needs confirmation: the confirm button dismisses the dialog and calls stopTest, and
     * cancel only dismisses it.
     */
    private View.OnClickListener buildEndTestButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolUtil.buildAlertDialog(context, getString(R.string.countDownTest_button_stop), getString(R.string.countDownTest_button_stop_waining),
                        getString(R.string.countDownTest_button_stop_quit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                stopTest();
                            }
                        }, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        };
    }

    private void stopTest() {
        progressDialog = ToolUtil.buildProgressDialog(context);

        // Stopping the service and the test runs off the main thread, with the progress dialog
        // standing in for the screen meanwhile.
        new Thread() {
            @Override
            public void run() {
                super.run();
                //停测
                testingServiceFactory.stopCountDownTestingService(context);//停止倒计时测试服务
                // Runs after the service is stopped, with the plan results taken from the start
                // parameters.
                testingService.stopTest(planResultList);


                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // the host's callback runs on the main thread, and not once the host is gone
                BaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onQuitTest();
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * 广播接收监听
     */
    private class CountDownTestingActivityFragmentBroadcast extends TestingBroadcast {

        @Override
        public void showText(String text) {
            super.showText(text);


        }

        /**
         * The float is truncated for display, so any value from 95.0 up to but not including 96.0
         * counts as 95 and shows the data-transfer message.
         */
        @Override
        public void showProgress(float progressNum) {// 进度条
            countdownPercent.setText("" + (int)progressNum);
            if((int)progressNum == 95){
                countdownInfo.setText("正在传输数据大约需要1-2分钟，请耐心等待。。。");
            }
            int showNumInt = (int)progressNum;
            changeProgressBar(showNumInt);

            // For sperm tests every progress update also closes the host's warning banner.
            if(testType.getTestTypeEnName().equals("sperm")) {
                mListener.onCloseWarning();
            }
        }

        @Override
        public void getPhotoSuccess(float progressNum) {// 进度条
            countdownPercent.setText("" + (int)progressNum);
            // Sets the "server is analysing the data" message in place of the progress text.
            countdownInfo.setText("服务器正在分析数据，请耐心等待。。。");
            int showNumInt = (int)progressNum;
            changeProgressBar(showNumInt);
        }

        @Override
        public void testFinish(int state, TestResultProcessBean testResultProcessBean) {// 测试完成
            super.testFinish(state, testResultProcessBean);

            LogUtil.e(TAG,"testFinish");
            //停止倒计时测试服务
            testingServiceFactory.stopCountDownTestingService(context);

            countdownPercent.setText("100");

            // Stays null when no result bean arrives, and the host then receives a null list.
            List<TestDataResult> testDataResultList = null;
            //测试结果异常或为空
            if(testResultProcessBean != null) {
                testDataResultList= testResultProcessBean.getTestDataResultList();
            }

            // The banner is closed before the host swaps in the finish screen, so no warning is
            // left showing.
            mListener.onCloseWarning();
            mListener.onTestFinish(testDataResultList, state);
        }

        @Override
        public void serverState(int state) {
        }

        @Override
        public void onOpenWarning(String msg, boolean huanxin) {
            super.onOpenWarning(msg, huanxin);
            mListener.onOpenWarning(msg, huanxin);
        }

        @Override
        public void onCloseWarning() {
            super.onCloseWarning();
            mListener.onCloseWarning();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, because every callback path
        // goes through mListener.
        if (context instanceof OnCountDownTestingFragmentListener) {
            mListener = (OnCountDownTestingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the posted quit callback in stopTest skips a host that has gone.
        mListener = null;
    }

    /**
     * Implemented by the host activity: quitting, the finish result, and opening and closing the
     * warning banner.
     */
    public interface OnCountDownTestingFragmentListener {
        void onQuitTest();
        void onTestFinish(List<TestDataResult> testDataResultList, int testState);
        void onOpenWarning(String msg, boolean huanxin);
        void onCloseWarning();
    }
}
