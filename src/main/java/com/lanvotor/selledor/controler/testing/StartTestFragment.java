/*
 * Runs one test start for a Bluetooth test reader, or simulates it when AppConfig.IS_USE_DEVICE is
 * false. On creation it reads the test type and plan results from the host activity's bundle and
 * picks the reagent. It then connects to the bound device, or to one found through a device-code
 * lookup, and enables the start button once a heartbeat arrives. A click reads the strip barcode,
 * checks the reagent prefix, asks the server for the reaction time, sends the photograph command
 * and passes the updated plan results to CountDownTestingActivity. The static callback classes
 * hold weak references and write into this fragment's fields (barCode, reactiveTime, dsr,
 * verifyBarcodeCount), so each step runs only after the previous callback has filled them.
 */
package com.lanvotor.selledor.controler.testing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.device.BindDeviceActivity;
import com.lanvotor.selledor.controler.scan.CaptureActivity;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.DeviceTestModel;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.process.testing.DeviceCallBackService;
import com.lanvotor.selledor.process.testing.TestingService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.CommonUtil;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.bluetooth.BtCallBackBean;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;
import com.selledor.bluetooth.domuscope.DomuscopeFactory;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.DeviceStatusRequest;
import com.selledor.service.api.home.resbean.DeviceStatusResponse;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 开始检测fragment
 * 点击按钮进行测试
 */
public class StartTestFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "StartTestFragment";
    /**
     * Counts consecutive barcode reads that came back as "0". barcodeResponse compares it with
     * AppConfig.VERIFY_BARCODE and resets it to 1 after a good read or when it gives up.
     */
    private int verifyBarcodeCount = 1;// 验证试剂条码次数
    /**
     * Holds "0" until the device answers a barcode request. startPhotograph copies the current
     * value into deviceTestModel, so it keeps "0" when barcode verification is skipped.
     */
    private String barCode = "0";// 条码
    private BluetoothDomuscopeProcess btProcess;
    private Context context;
    /**
     * Both host-activity fields are checked in the same order by every UI update:
     * startTestActivity first, then testThirdActivity.
     */
    private TestThirdActivity startTestActivity;
    private TestThirdActivity testThirdActivity;
    private BaseActivity baseActivity;

    private Button startTestButton;// 开始检测按钮
    private EditText testValueEditTemp;

    private String fromActivity;
    private TestingParamVo testingParam;

    private BaseTestType testType;// 检测类型
    private BaseReagent reagent;// 试剂
    private TestPlanResult testPlanResult;
    private ProgressDialog progressDialog;// 进度框
    /**
     * Set in onDestroyView. Device callbacks that arrive later read it so they leave the button of
     * a destroyed view alone.
     */
    private boolean isQuit = false;// 是否退出

    private DeviceService deviceService;
    private ApiRest apiRest;
    private DeviceTestModel deviceTestModel;
    private TestPlanResultDao testPlanResultDao;
    private TestingService testingService;

    private DeviceCallBack deviceCallBack;
    private PaperParamCallback paperParamCallback;
    private GetDeviceStatusCallback getDeviceStatusCallback;

    /**
     * Last device status returned by the server. connectFailedMany and foundDeviceFailureMany read
     * its status to decide whether to stop retrying.
     */
    private DeviceStatusResponse dsr;//临时变量接受扫码参数
    /**
     * Reaction time from the paper-parameter response. It is cleared on every successful response
     * and is only used by startPhotograph when AppConfig.IS_SERVER_FROMNOW is set.
     */
    private Double reactiveTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_start_test, null);
        // The host activity. initParam casts it to TestThirdActivity and BaseActivity, so this
        // fragment only works inside a BaseActivity.
        context = getActivity();
        // The order matters. initView must find the button before init can style it. initParam
        // must set fromActivity and the reagent before verifyDevice's dialog or any click uses
        // them.
        initView(view);
        initParam();
        init();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the manual device-code button gets a fresh listener each time
        // the fragment comes back.
        initDeviceCodeLayout();
        initButtonListener();
    }

    private void initView(View view) {
        startTestButton = (Button) view.findViewById(R.id.startTestButton);
    }


    /**
     * callback 初始化
     */
    private void init() {
        deviceCallBack = new DeviceCallBack(this);
        // The Bluetooth handler reports to deviceCallBack, so the callback must be created first.
        btProcess = DomuscopeFactory.buildBtHandler(context, deviceCallBack);
        paperParamCallback = new PaperParamCallback(this);
        apiRest = new ApiRest(context);
        deviceTestModel = new DeviceTestModel();
        testPlanResultDao = new TestPlanResultDao(context);
        testingService = new TestingService(context);
        deviceService = new DeviceService(context);
        getDeviceStatusCallback = new GetDeviceStatusCallback(this);
        // With a device, the button stays as it is until heartbeatResponseSucceed enables it.
        // Without a device it becomes clickable at once.
        if (AppConfig.IS_USE_DEVICE) {
            verifyDevice();
        } else {
            startButtonStyleEdit(0);
        }
    }


    private void initParam() {
        // Picks the reagent by test type. "sperm", "male_fsh" and "mock_test" use fixed keys in
        // the application's reagent map, and the last two also take the first plan result. Any
        // other type takes both the plan result and its reagent from the first entry of
        // getResultPlans. That branch has no null check, so it expects a non-null list. When
        // testingParam is null, testType stays null, and the later methods that read testType rely
        // on it being set.
        Bundle bundle = null;
        if (context instanceof TestThirdActivity) {
            testThirdActivity = (TestThirdActivity) context;
            bundle = testThirdActivity.getBundle();
            fromActivity = bundle.getString("fromActivity");
            testingParam = (TestingParamVo) bundle.getSerializable("testingParam");
        }
        else if (context instanceof TestThirdActivity) {
            startTestActivity = (TestThirdActivity) context;
            bundle = startTestActivity.getBundle();
            fromActivity = bundle.getString("fromActivity");
            testingParam = (TestingParamVo) bundle.getSerializable("testingParam");
        }
        baseActivity = (BaseActivity) context;
        if (testingParam != null) {
            testType = testingParam.getTestType();
            if ("sperm".equals(testType.getTestTypeEnName())) {
                reagent = BaseApplication.getReagentMap().get("SEMEN");
            } else if ("male_fsh".equals(testType.getTestTypeEnName())) {
                reagent = BaseApplication.getReagentMap().get("MFSH");
                List<TestPlanResult> resultList = testingParam.getResultPlans();
                if (resultList != null && resultList.size() > 0) {
                    testPlanResult = resultList.get(0);
                }
            } else if ("mock_test".equals(testType.getTestTypeEnName())) {
                reagent = BaseApplication.getReagentMap().get("MOCK");
                List<TestPlanResult> resultList = testingParam.getResultPlans();
                if (resultList != null && resultList.size() > 0) {
                    testPlanResult = resultList.get(0);
                }
            } else {
                List<TestPlanResult> resultList = testingParam.getResultPlans();
                if (resultList.size() > 0) {
                    testPlanResult = resultList.get(0);
                    reagent = testPlanResult.getBaseReagent();
                }
            }
        }
    }


    private void initButtonListener() {
    }


    private void verifyDevice() {
        // A device counts as bound only when its name and pin are both present. Otherwise the
        // dialog offers to open BindDeviceActivity with sign "changDevice", or to go back.
        Device device = BaseApplication.getDevice();
        // 检查是否绑定设备
        if (device == null || device.getBtName() == null || device.getBtPin() == null) {
            ToolUtil.buildAlertDialog(context, getString(R.string.dialog_title_error), getString(R.string.device_UnBind),
                    getString(R.string.device_UnBind_go), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sign", "changDevice");
                            ((BaseActivity) getActivity())
                                    .gotoNextActivity(fromActivity, BindDeviceActivity.class.getName(),
                                            bundle);
                        }
                    }, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().onBackPressed();// 返回
                        }
                    }).show();
        } else {
            try {
                // A connection failure thrown here is only printed. The button keeps its current
                // state until a device callback changes it.
                btProcess.connectDevice(device.getBtName(), device.getBtPin());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void verifyDevice2() {
        try {
            // Exceptions from starting the search are printed and swallowed.
            btProcess.searchDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTestButton:
                // The progress dialog is created before the branch and also handed to
                // deviceCallBack. Every later failure path dismisses this same instance.
                progressDialog = ToolUtil.showProgressDialog(context, getString(R.string.dialog_title_process),
                        getString(R.string.startTest_test_dialog_message));
                deviceCallBack.setProcessDialog(progressDialog);
                // 如果使用设备
                if (AppConfig.IS_USE_DEVICE) {
                    // 如果废弃条码验证
                    if (AppConfig.VERIFY_BARCODE <= 0) {
                        startPaperParam(reagent.getReagentBarcode());
                    } else {
                        // The reply arrives asynchronously in DeviceCallBack.barcodeResponse,
                        // which decides whether to retry, warn or continue.
                        btProcess.getCommand().sendGetBarCode();// 获取条码
                    }
                } else {// 不使用设备模拟
                    photographSuccessAfterDebug();
                }
                break;
            default:
                break;
        }
    }

    private void startPaperParam(String barcode) {
        // The server reply goes to PaperParamCallback.onSucceed. That method calls startPhotograph
        // only when the code is 200 and a reaction time is present.
        LogUtil.i(TAG, "向服务器获取反应时间");
        // The dialog is refreshed on the callback before each request, because progressDialog may
        // have been replaced by a later click.
        paperParamCallback.setProgressDialog(progressDialog);
        apiRest.getPaperParam(barcode, paperParamCallback);
    }

    private void startPhotograph() {
        // Builds the photograph parameters, stores them in deviceTestModel for the result step,
        // then sends the command. Sperm tests take SPERM_COUNT shots at SPERM_INTERAL with no
        // delay. Other tests take one shot after the reaction time.
        LogUtil.i(TAG, "执行照相指令");
        int testTime;//开始测试时间
        int fromNow;//反映时间
        byte count;//测试项个数
        int interval;//间隔时间
        int exposureAbsolute;//暴光时间
        if ("sperm".equals(testType.getTestTypeEnName())) {
            // Server time in milliseconds is divided down to whole seconds before narrowing to
            // int, so 5,999 ms becomes 5.
            testTime = Long.valueOf(TimeUtil.getServerTime() / 1000).intValue();// 服务器时间
            fromNow = 0;
            // The cast to byte keeps only the low eight bits, so a configured count above 127
            // would wrap.
            count = (byte) AppConfig.SPERM_COUNT;
            interval = AppConfig.SPERM_INTERAL;
            exposureAbsolute = 1900;
        } else {
            testTime = Long.valueOf(TimeUtil.getServerTime() / 1000).intValue();// 服务器时间
            if (AppConfig.IS_SERVER_FROMNOW) {
                // The cast truncates, so a server reaction time of 300.7 becomes 300. reactiveTime
                // is unboxed here, which is why PaperParamCallback only calls this method after
                // its null check.
                fromNow = (int) (reactiveTime * 1);// 服务器返回的反应时间
            } else {
                fromNow = AppConfig.OTHER_FROMNOW * 1;// 本地配置的反应时间
            }
            count = 1;// 测试项个数
            interval = 0;
            exposureAbsolute = 0;
        }
        deviceTestModel.setTestTime(testTime);
        deviceTestModel.setFromNow(fromNow);
        deviceTestModel.setCount(count);
        deviceTestModel.setInteral(interval);
        deviceTestModel.setExposureAbsolute(exposureAbsolute);
        // deviceTestModel keeps these values for photographSuccessAfter, which passes the model to
        // the testing service.
        deviceTestModel.setBarCode(barCode);
        Log.e("kzq", "startPhotograph:fromNow " + fromNow);
        // Only the sperm command and the other command carry these parameters. The exposure value
        // is stored in the model but not sent. The device answers through photographResponse or
        // photographResponseFailure.
        if ("sperm".equals(testType.getTestTypeEnName())) {
            btProcess.getCommand().sendPhotographSperm(testTime, fromNow, count, interval);
        } else {
            btProcess.getCommand().sendPhotographOther(testTime, fromNow, count, interval);
        }
    }

    /**
     * 照相成功后
     */
    private void photographSuccessAfter() {
        // The fast-test checkbox exists only on the TestThirdActivity host. Its state is written
        // both to AppConfig.ISFASTTEST and to the "configTestFlag" preference with a synchronous
        // commit.
        CheckBox fastTest = null;
        if (testThirdActivity != null) {
            fastTest = testThirdActivity.fasetTest;
        }
        if (fastTest != null) {
            SharedPreferences spTest = baseActivity.getSharedPreferences("configTestFlag", Context.MODE_PRIVATE);
            if (fastTest.isChecked()) {
                AppConfig.ISFASTTEST = true;
                spTest.edit().putBoolean("configTestFlag", true).commit();
            } else {
                AppConfig.ISFASTTEST = false;
                spTest.edit().putBoolean("configTestFlag", false).commit();
            }
        }
        List<TestPlanResult> resultPlans;
        // The three male test types get a new result list from startManTest. For every other type,
        // the first element of the existing plan list is replaced in place, so that list must be
        // non-empty and must support set().
        if ("sperm".equals(testType.getTestTypeEnName()) || "male_fsh".equals(testType.getTestTypeEnName()) || "mock_test".equals(testType.getTestTypeEnName())) {
            resultPlans = testingService.startManTest(testType, deviceTestModel, testPlanResult);
        } else {
            resultPlans = testingParam.getResultPlans();
            TestPlanResult planResult = testingService.startWomanTest(testPlanResult, deviceTestModel);
            resultPlans.set(0, planResult);
        }
        testingParam.setResultPlans(resultPlans);
        // The dialog is dismissed and cleared before navigating, so a later click creates a new
        // one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        gotoTestStageActivity();
    }

    /**
     * 不用设备照相完成后
     */
    private void photographSuccessAfterDebug() {
        // Mirrors startPhotograph without sending anything to the device. fromNow always comes
        // from the local OTHER_FROMNOW, because no server reaction time is fetched on this path.
        int testTime;//开始测试时间
        int fromNow;//反映时间
        byte count;//测试项个数
        int interal;//间隔时间
        int exposureAbsolute;//暴光时间
        if ("sperm".equals(testType.getTestTypeEnName())) {
            testTime = Long.valueOf(TimeUtil.getServerTime() / 1000).intValue();// 服务器时间
            fromNow = 0;
            count = (byte) AppConfig.SPERM_COUNT;
            interal = AppConfig.SPERM_INTERAL;
            exposureAbsolute = 1900;
        } else {
            testTime = Long.valueOf(TimeUtil.getServerTime() / 1000).intValue();// 服务器时间
            fromNow = AppConfig.OTHER_FROMNOW * 1;// 本地配置的反应时间
            count = 1;// 测试项个数
            interal = 0;
            exposureAbsolute = 0;
        }
        deviceTestModel.setTestTime(testTime);
        deviceTestModel.setFromNow(fromNow);
        deviceTestModel.setCount(count);
        deviceTestModel.setInteral(interal);
        deviceTestModel.setExposureAbsolute(exposureAbsolute);
        // A simulated barcode made from the reagent barcode plus a fixed suffix.
        barCode = reagent.getReagentBarcode() + "1234";
        if ("sperm".equals(testType.getTestTypeEnName())) {
            // Sperm tests need no input and write a fixed marker line. Other tests need the value
            // typed into numberEdit, which is embedded in the line written to image.txt.
            createTestPic("DEBUG__1__mock_test__");
            photographSuccessAfter();
        } else {
            String numberEdit = null;
            if (startTestActivity != null) {
                numberEdit = startTestActivity.numberEdit.getText().toString();
            } else if (testThirdActivity != null) {
                numberEdit = testThirdActivity.numberEdit.getText().toString();
            }
            // A non-empty value marks the plan result with status 1 and saves it before the file
            // is written. An empty field dismisses the progress dialog and asks for a value
            // without navigating.
            if (numberEdit != null && !"".equals(numberEdit)) {
                if (testPlanResult != null) {
                    testPlanResult.setStatus(1);
                    testPlanResultDao.update(testPlanResult);
                }
                createTestPic("DEBUG__" + numberEdit + "__" + reagent.getReagentEnName() + "__");
                photographSuccessAfter();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ToolUtil.buildAlertDialog(context, getString(R.string.dialog_title_hint), "请输入要测试的值").show();
            }
        }
    }

    /**
     * 开始按钮改变样式
     *
     * @param flag 0 可开始检测, 其他 连接中
     */
    private void startButtonStyleEdit(int flag) {
        // Attaching and detaching the click listener here is what stops a test from starting while
        // the device is still connecting. Disabling the button alone is not relied on.
        if (flag == 0) {
            startTestButton.setText(R.string.btReady);
            startTestButton.setTextColor(getResources().getColor(R.color.white));
            startTestButton.setBackgroundResource(R.drawable.round_start_test);
            startTestButton.setEnabled(true);
            startTestButton.setOnClickListener(this);
        } else {
            startTestButton.setText(R.string.btConnecting);
            startTestButton.setTextColor(getResources().getColor(R.color.white));
            startTestButton.setBackgroundResource(R.drawable.round_nustart_test);
            startTestButton.setEnabled(false);
            startTestButton.setOnClickListener(null);
        }
    }

    /**
     * 跳到测试阶段
     */
    private void gotoTestStageActivity() {
        // Passes the updated testingParam, the original fromActivity as "toActivity" and location
        // 1 to the countdown screen. The host activity is then finished, so Back does not return
        // to the start screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("testingParam", testingParam);
        bundle.putString("toActivity", fromActivity);
        bundle.putInt("location", 1);
        BaseActivity baseActivty = (BaseActivity) getActivity();
        baseActivty.gotoNextActivity(StartTestFragment.class.getName(), CountDownTestingActivity.class.getName(), bundle);
        baseActivty.finish();
    }


    /**
     * image.txt文件路径
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "images/image.txt";

    /**
     * 创建image文件
     *
     * @param value 写入的内容
     */
    private void createTestPic(String value) {
        // FileWriter is opened without append, so each call replaces the whole file with value. An
        // IOException is only printed, and the caller still goes on to photographSuccessAfter.
        try {
            LogUtil.i("image.txt", value);
            ToolUtil.createFile("images");
            // ToolUtil.createFile("images") runs before the writer is opened. The writer is closed
            // in finally even if the write throws.
            FileWriter fw = new FileWriter(filePath);
            try {
                fw.write(value, 0, value.length());
                fw.flush();
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is gone at this point. The fragment and its Bluetooth callbacks may still
        // receive events, so they check this flag.
        isQuit = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any result with null data, such as a cancelled scan,
        // shows the manual device-code entry and changes the button text.
        if (data == null) {
            startTestButton.setText(R.string.btConnecting_code);
            if (startTestActivity != null) {
                startTestActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
            }else if(testThirdActivity != null){
                testThirdActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
            }

        } else {
            startTestButton.setText(R.string.btConnecting);
            // The scanner returns the code as the "deviceCode" extra. It is shown to the user and
            // then looked up on the server, with the answer going to GetDeviceStatusCallback.
            String deviceCode = (String) data.getSerializableExtra("deviceCode");
            Log.e(TAG, "扫面的设备编号：" + deviceCode);
            if (startTestActivity != null) {
                startTestActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                startTestActivity.deviceCodeText.setText(deviceCode);
            }else if(testThirdActivity != null){
                testThirdActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                testThirdActivity.deviceCodeText.setText(deviceCode);
            }
            apiRest.getDeviceStatusForCode(BaseApplication.getUser_2().getToken(),deviceCode,getDeviceStatusCallback);
        }
    }

    /**
     * Wires the host's scan button. A typed code of six or more characters is looked up directly,
     * and anything shorter opens the scanner. For example, "ABC123" is queried, while "ABC12" or
     * an empty field opens CaptureActivity.
     */
    private void initDeviceCodeLayout() {
        if (startTestActivity != null) {
            startTestActivity.deviceScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String deviceCode = startTestActivity.deviceText.getText().toString();
                    if (deviceCode.length() >= 6) {
                        // The entry layout is hidden while the lookup runs.
                        // GetDeviceStatusCallback shows it again if the device is unusable.
                        startTestActivity.deviceCodeLayout.setVisibility(View.GONE);
                        startTestActivity.deviceCodeText.setText(deviceCode);
                        startTestButton.setText(R.string.btConnecting);
                        apiRest.getDeviceStatusForCode(BaseApplication.getUser_2().getToken(), deviceCode, getDeviceStatusCallback);
                    } else {
                        openScan();
                    }
                }
            });
        }else if(testThirdActivity != null){
            testThirdActivity.deviceScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String deviceCode = testThirdActivity.deviceText.getText().toString();
                    if (deviceCode.length() >= 6) {
                        testThirdActivity.deviceCodeLayout.setVisibility(View.GONE);
                        testThirdActivity.deviceCodeText.setText(deviceCode);
                        startTestButton.setText(R.string.btConnecting);
                        apiRest.getDeviceStatusForCode(BaseApplication.getUser_2().getToken(), deviceCode, getDeviceStatusCallback);
                    } else {
                        openScan();
                    }
                }
            });
        }
    }

    public void openScan(){
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        // Request code 0. The scanned code comes back through onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Handles a server lookup of a device's Bluetooth name. On success it only logs the "name"
     * entry.
     */
    private static class GetBtNameCallback extends ApiRestCallBack<Map<String, String>> {
        private WeakReference<StartTestFragment> fragment;

        public GetBtNameCallback(StartTestFragment fragment) {
            super(fragment.getContext());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onSucceed(BaseResBean<Map<String, String>> baseRes) {
            String btName = baseRes.getResultObj().get("name");
            LogUtil.i(TAG, "deviceName: " + btName);
        }

        @Override
        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            // The failure body must carry a numeric "code" entry. Integer.parseInt throws on
            // anything else. Code 6 shows the in-use message, and every other code shows the
            // not-found message.
            String code = baseRes.getResultObj().get("code");
            if (Integer.parseInt(code) == 6) {
                ToolUtil.buildAlertDialog(fragment.get().getContext(), fragment.get().getString(R.string.dialog_title_hint), fragment.get().getString(R.string.device_server_isuse)).show();
            } else {
                ToolUtil.buildAlertDialog(fragment.get().getContext(), fragment.get().getString(R.string.dialog_title_hint), fragment.get().getString(R.string.device_server_norfind)).show();
            }
        }
    }

    /**
     * Receives the server's status for a device code. It decides whether to connect over Bluetooth
     * or to send the user back to choosing another device.
     */
    private static class GetDeviceStatusCallback extends ApiRestCallBack<DeviceStatusResponse>{
        private WeakReference<StartTestFragment> fragment;

        protected GetDeviceStatusCallback(StartTestFragment fragment) {
            super(fragment.getContext());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onSucceed(BaseResBean<DeviceStatusResponse> baseRes) {
            super.onSucceed(baseRes);
            DeviceStatusResponse dsr = baseRes.getResultObj();
            // Stored on the fragment so the connection-failure callbacks can later check this
            // device's status.
            fragment.get().dsr = dsr;
            if (fragment.get().startTestActivity != null){
                fragment.get().startTestActivity.deviceCodeText.setVisibility(View.VISIBLE);
                fragment.get().startTestActivity.deviceCodeText.setText(dsr.getDeviceCode());
            } else if(fragment.get().testThirdActivity != null){
                fragment.get().testThirdActivity.deviceCodeText.setText(dsr.getDeviceCode());
            }

            // Only use statuses 200, 1, 2 and 3 lead to a connection. The connection uses the
            // server's device number and BLE password rather than the locally bound device. Status
            // 0 gets the unavailable message, and any other value gets the fault message. Both of
            // those reopen the device-code entry.
            if(200 == dsr.getUseStatus() || 1 == dsr.getUseStatus() || 2 == dsr.getUseStatus() || 3 == dsr.getUseStatus()){
                String deviceNo = dsr.getDeviceNo();
                String pin = dsr.getBlePassword();
                try {
                    // A connection exception is printed and logged, and the user sees no dialog
                    // for it.
                    fragment.get().btProcess.connectDevice(deviceNo, pin);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,e.getMessage());
                }
            } else if(0 == dsr.getUseStatus()){
                ToolUtil.buildAlertDialog(fragment.get().context, fragment.get().context.getString(R.string.dialog_title_hint),"设备不可用,请重新选择设备").show();
                if (fragment.get().startTestActivity != null){
                    fragment.get().startTestActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                }else if(fragment.get().testThirdActivity != null){
                    fragment.get().testThirdActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                }
            }else{
                ToolUtil.buildAlertDialog(fragment.get().context, fragment.get().context.getString(R.string.dialog_title_hint),"设备故障,请重新选择设备").show();
                if (fragment.get().startTestActivity != null){
                    fragment.get().startTestActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                }else if(fragment.get().testThirdActivity != null){
                    fragment.get().testThirdActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            super.onFailure(baseRes);
            ToolUtil.buildAlertDialog(fragment.get().context, fragment.get().context.getString(R.string.dialog_title_hint),"设备不可用,请重新选择设备").show();
            if (fragment.get().startTestActivity != null){
                fragment.get().startTestActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
            }else if(fragment.get().testThirdActivity != null){
                fragment.get().testThirdActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    // 设备回调
    private static class DeviceCallBack extends DeviceCallBackService {

        /**
         * A weak reference, so the long-lived Bluetooth handler does not keep the fragment alive.
         * Every handler dereferences it directly.
         */
        private WeakReference<StartTestFragment> activity;

        public DeviceCallBack(StartTestFragment activity) {
            super(activity.context);
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void foundDeviceOneSucceed(int useTime) {
            super.foundDeviceOneSucceed(useTime);
            String btName = btclient.getBtName();
            activity.get().apiRest.getDeviceStatus(BaseApplication.getUser_2().getToken(), btName, activity.get().getDeviceStatusCallback);
        }

        @Override
        protected void foundDeviceManySucceed(int useTime) {
            super.foundDeviceManySucceed(useTime);
            LogUtil.i("DeviceCallBackService","有多个设备跳转到扫一扫页面");
            activity.get().openScan();
        }

        @Override
        protected void heartbeatResponseSucceed(BtCallBackBean btCallBackBean) {
            super.heartbeatResponseSucceed(btCallBackBean);
            if (!activity.get().isQuit) {
                Device device = BaseApplication.getDevice();
                // The bound device can be null when the connection came from a server lookup
                // instead of a prior binding. In that case the button is not enabled here.
                if (device != null){
                    activity.get().startButtonStyleEdit(0);
                    DeviceStatusRequest request = new DeviceStatusRequest();
                    request.setStatus(20);
                    request.setDeviceNo(device.getBtName());
                    request.setUpdateDate(TimeUtil.getDateTime(TimeUtil.getCurrentTime()));
                    request.setCellId(ApiRest.CELLID.toString());
                    activity.get().apiRest.putDeviceStatus(BaseApplication.getUser_2().getToken(), device.getDeviceCode(),request,null);
                    CommonUtil.UPLOAD_CLOSE_DEVICE = true;
                    if (activity.get().startTestActivity != null){
                        activity.get().startTestActivity.deviceCodeText.setVisibility(View.VISIBLE);
                        activity.get().startTestActivity.deviceCodeText.setText(device.getDeviceCode());
                    } else if(activity.get().testThirdActivity != null){
                        activity.get().testThirdActivity.deviceCodeText.setText(device.getDeviceCode());
                    }
                }
            }
        }

        @Override
        protected void barcodeResponse(BtCallBackBean btCallBackBean) {
            super.barcodeResponse(btCallBackBean);
            String barcode = btCallBackBean.getResponseStr();
            activity.get().barCode = barcode;
            // A "0" response means no barcode. Sperm tests ignore it and go straight to the
            // photograph. Other tests re-request up to VERIFY_BARCODE reads in total. With
            // VERIFY_BARCODE 3, the first and second "0" raise the count to 2 and 3 and send
            // again. The third "0" resets the count to 1 and gives up.
            if ("0".equals(barcode)) {
                if ("sperm".equals(activity.get().testType.getTestTypeEnName())) {
                    activity.get().verifyBarcodeCount = 1;
                    activity.get().startPhotograph();
                } else {
                    if (activity.get().verifyBarcodeCount < AppConfig.VERIFY_BARCODE) {
                        activity.get().verifyBarcodeCount++;
                        btclient.getCommand().sendGetBarCode();// 获取条码
                    } else {
                        activity.get().verifyBarcodeCount = 1;
                        if (activity.get().progressDialog != null && activity.get().progressDialog.isShowing()) {
                            activity.get().progressDialog.dismiss();
                        }
                        // With VERIFY_BARCODE_HINT set, the user may continue anyway. OK then
                        // re-shows the progress dialog and requests paper parameters with the
                        // reagent's own barcode plus a fixed suffix. Cancel only closes the hint,
                        // leaving the progress dialog dismissed.
                        if (AppConfig.VERIFY_BARCODE_HINT) {
                            ToolUtil.buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_hint), activity.get().getString(R.string.startTest_dialog_reagent_hint),
                                    activity.get().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // 使用传入进来的正确的试剂条码
                                            String barcode = activity.get().reagent.getReagentBarcode() + "6061";
                                            if (activity.get().progressDialog != null && !activity.get().progressDialog.isShowing()) {
                                                activity.get().progressDialog.show();
                                            }
                                            activity.get().startPaperParam(barcode);
                                        }
                                    }, activity.get().getString(R.string.dialog_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            ToolUtil
                                    .buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_error),
                                            activity.get().getString(R.string.startTest_dialog_reagent_exception))
                                    .show();
                        }
                    }
                }
            } else {
                activity.get().verifyBarcodeCount = 1;
                // The response must have at least seven characters. Characters 1 to 6 form the
                // barcode sent to the server, and their first two must equal the reagent barcode.
                // For example, "X12abcd…" yields "12abcd", which is accepted only if the reagent
                // barcode is "12".
                String barcodeTemp = barcode.substring(1, 7);
                barcode = barcodeTemp.substring(0, 2);
                if (activity.get().reagent.getReagentBarcode().equals(barcode)) {
                    activity.get().startPaperParam(barcodeTemp);
                } else {
                    if (activity.get().progressDialog != null && activity.get().progressDialog.isShowing()) {
                        activity.get().progressDialog.dismiss();
                    }
                    ToolUtil.buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_hint), activity.get().getString(R.string.startTest_dialog_reagent_error))
                            .show();
                }
            }
        }

        @Override
        protected void photographResponse(BtCallBackBean btCallBackBean) {
            super.photographResponse(btCallBackBean);
            // A successful photograph finishes the flow: results are built, the dialog is
            // dismissed and the countdown screen opens.
            activity.get().photographSuccessAfter();
        }

        @Override
        protected void photographResponseFailure(BtCallBackBean btCallBackBean) {
            super.photographResponseFailure(btCallBackBean);
            // Only the dialog and a message are handled here. The user can press start again to
            // retry.
            if (activity.get().progressDialog != null && activity.get().progressDialog.isShowing()) {
                activity.get().progressDialog.dismiss();
            }
            ToolUtil.buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_hint), activity.get().getString(R.string.startTest_dialog_photograph_failure)).show();
        }


        @Override
        protected void connectException() {
            super.connectException();
            // A connection problem puts the button back into its disabled "connecting" state,
            // unless the view is already destroyed.
            if (!activity.get().isQuit) {
                activity.get().startButtonStyleEdit(1);
            }
        }

        @Override
        protected void connectFailedMany() {
            super.connectFailedMany();
            // Acts only on the retry that reaches connectFailedTimeOut, and only when the server
            // reported status 20 for the chosen device. In that case it sets isStopConnection,
            // warns the user and reopens the device-code entry.
            if (connectNum == connectFailedTimeOut && activity.get().dsr != null && 20 == activity.get().dsr.getStatus()){
                isStopConnection = true;
                ToolUtil.buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_hint),"设备已经连接，请您选择其他设备").show();
                if (activity.get().startTestActivity != null){
                    activity.get().startTestActivity.onCloseWarning();
                    activity.get().startTestActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                }else if(activity.get().testThirdActivity != null){
                    activity.get().testThirdActivity.onCloseWarning();
                    activity.get().testThirdActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                }
                activity.get().startTestButton.setText(R.string.btConnecting_code);

            }
        }

        @Override
        protected void foundDeviceFailureMany() {
            // Fires only on the attempt that is exactly one past deviceNotFindTimeOut, so the
            // dialog or warning appears once rather than on every failed search.
            if (deviceNotFindNum == deviceNotFindTimeOut + 1) {
                // A server status of 20 stops the search and sends the user to choose another
                // device. Otherwise a persistent warning suggests restarting the device.
                if (activity.get().dsr != null && 20 == activity.get().dsr.getStatus()){
                    isStopFind = true;
                    ToolUtil.buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_hint),"设备已经连接，请您选择其他设备").show();
                    if (activity.get().startTestActivity != null){
                        activity.get().startTestActivity.onCloseWarning();
                        activity.get().startTestActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                    }else if(activity.get().testThirdActivity != null){
                        activity.get().testThirdActivity.onCloseWarning();
                        activity.get().testThirdActivity.deviceCodeLayout.setVisibility(View.VISIBLE);
                    }
                    activity.get().startTestButton.setText(R.string.btConnecting_code);
                }else {
                    sendWarningMsg("设备多次没有找到,您可以尝试重启设备或者联系我们的客服人员", true);
                }
            }
        }
    }

    // 请求纸条参数回调
    private static class PaperParamCallback extends ApiRestCallBack<Map<String, ?>> {

        /**
         * Receives the server's paper parameters for a barcode. Only a response code of 200 with a
         * reaction time moves on to the photograph step.
         */
        private WeakReference<StartTestFragment> activity;

        public PaperParamCallback(StartTestFragment activity) {
            super(activity.getActivity());
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onSucceed(BaseResBean<Map<String, ?>> baseRes) {
            Map<String, ?> paperMap = baseRes.getResultObj();
            // The response code is read as a Double and compared with 200.0. Any other value is
            // reported as an expired reagent, and the dialog is dismissed.
            Double code = (Double) paperMap.get("code");
            if (code.doubleValue() != 200.0) {
                if (activity.get().progressDialog != null && activity.get().progressDialog.isShowing()) {
                    activity.get().progressDialog.dismiss();
                }
                ToolUtil
                        .buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_error),
                                activity.get().getString(R.string.startTest_dialog_reagent_overdue))
                        .show();
            } else {
                // Cleared first, so a response without "reactiveTime" cannot reuse the value from
                // an earlier test.
                activity.get().reactiveTime = null;
                if (paperMap.get("reactiveTime") != null) {
                    activity.get().reactiveTime = (Double) paperMap.get("reactiveTime");
                }
                Log.e("kzq", "PaperParamCallback:reactiveTime(458):" + String.valueOf(activity.get().reactiveTime));
                // A missing reaction time stops the flow here. This guard is what keeps the
                // unboxing in startPhotograph from ever seeing null.
                if (activity.get().reactiveTime == null) {
                    if (activity.get().progressDialog != null && activity.get().progressDialog.isShowing()) {
                        activity.get().progressDialog.dismiss();
                    }
                    ToolUtil.buildAlertDialog(activity.get().context, activity.get().getString(R.string.dialog_title_hint),
                            activity.get().getString(R.string.startTest_dialog_reagent_server_error)).show();
                } else {
                    activity.get().startPhotograph();
                }
            }

        }

        @Override
        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            super.onFailure(baseRes);
        }

        @Override
        public void loginSuccess() {
            super.loginSuccess();
            LogUtil.i(TAG, "向服务器获取反应时间" + "token error");
            activity.get().startPaperParam(activity.get().reagent.getReagentBarcode());
        }
    }
}
