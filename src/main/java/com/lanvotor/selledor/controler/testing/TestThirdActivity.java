/*
 * Shows the third step of a test run, where the device connection is made. It shares the first two
 * steps' pattern of reading a serialized TestingParamVo, choosing text and a picture by test type,
 * and showing a run count. As a DeviceCallBackService listener it also shows or hides a warning
 * bar on request. Leaving by back or close may report a device status through ApiRest and closes
 * the Bluetooth process. onCreate builds apiRest after initView and before initParam and
 * initContent; apiRest must exist before any back press.
 */
package com.lanvotor.selledor.controler.testing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.testing.DeviceCallBackService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.CommonUtil;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.DeviceStatusRequest;
import com.bramefen.generalutil.TimeUtil;

import java.util.List;

public class TestThirdActivity extends BaseActivity implements
		View.OnClickListener, DeviceCallBackService.DeviceCallBackServiceListener {
	private TextView descContent;
	private TextView descTitle;
	private TextView testTimes;
	private RelativeLayout pic;
	/**
	 * Public view fields, so code outside this class can read or change these inputs and the
	 * device controls directly.
	 */
	public EditText numberEdit;
	public CheckBox fasetTest;
	private ImageView close;

	private RelativeLayout checkBoxRl;
	public ImageButton deviceScan;
	public EditText deviceText;
	public TextView deviceCodeText;
	public RelativeLayout deviceCodeLayout;
	private TestingParamVo testingParamVo;

	private BaseTestType testType;

	private List<TestDataResult> resultDatas;
	/**
	 * Run number: earlier results plus one, or 1 when there are none.
	 */
	private int times;
	private RelativeLayout warningLayout; // 告警信息
	private TextView warningMessage;
	private TextView warningHuanXin;

	private ApiRest apiRest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_step);
		initView();
		apiRest = new ApiRest(this);
		initParam();
		initContent();
	}

	/**
	 * Chooses text, picture and run label from the English type name. Names matching no branch
	 * keep only the default title.
	 */
	private void initContent() {
		descTitle.setText(getResources().getString(
				R.string.startTest_step_desc_title_2_woman));
		if (testType.getTestTypeEnName().equals("sperm")) {
			descTitle.setText(getResources().getString(
					R.string.startTest_step_desc_title_2_1A));
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_2_1A));
			testTimes.setText(getResources().getString(R.string.SemenText)
					+ "测试");
			pic.setBackgroundResource(R.drawable.semen_insert);
		} else if (testType.getTestTypeEnName().equals("male_fsh")) {
			pic.setBackgroundResource(R.drawable.other_dropwise);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_1_2));
			testTimes.setText(getResources().getString(R.string.ManTest) + "测试");
		} else if (testType.getTestTypeEnName().equals(
				"egg_quality")) {
			pic.setBackgroundResource(R.drawable.other_dropwise);
			// The first plan's reagent picks the sub-case; an empty plan list means reagent stays
			// null and the else branch is taken.
			List<TestPlanResult> resultList = testingParamVo.getResultPlans();
			BaseReagent reagent = null;
			if (resultList.size() > 0) {
				TestPlanResult testPlanResult = resultList.get(0);
				reagent = testPlanResult.getBaseReagent();
			}
			if (reagent != null && reagent.equals(BaseApplication.getReagentMap().get(
					"FSH"))) {
				descContent.setText(getResources().getString(
						R.string.startTest_step_desc_2_2));
				// Count compression, as in the earlier steps. For example, times 6 becomes 6/2+1 =
				// 4, while 1 and 2 are unchanged.
				if (times > 2) {
					times = times / 2 + 1;
				}
				testTimes.setText(getResources().getString(R.string.Oocytes)
						+ ">第" + times + "次测试");
			} else {
				descContent.setText(getResources().getString(
						R.string.startTest_step_desc_3_2));
				// Integer half of the count. For example, times 6 shows 3 and times 1 shows 0.
				testTimes.setText(getResources().getString(R.string.Oocytes)
						+ ">第" + times / 2 + "次测试");
			}
		} else if (testType.getTestTypeEnName().equals("layegg")) {
			pic.setBackgroundResource(R.drawable.other_dropwise);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_4_2));
			testTimes.setText(getResources().getString(
					R.string.OvulationPrediction)
					+ ">第"
					+ times
					+ "次测试");
		} else if (testType.getTestTypeEnName().equals(
				"pregnant")) {
			pic.setBackgroundResource(R.drawable.other_dropwise);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_5_2));
			testTimes.setText(getResources().getString(R.string.Pregnancy)
					+ ">第" + times + "次测试");
		} else if (testType.getTestTypeEnName().equals("embryo")) {
			pic.setBackgroundResource(R.drawable.other_dropwise);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_6_2));
			testTimes.setText(getResources().getString(R.string.Embryo) + ">第"
					+ times + "次测试");
		} else if (testType.getTestTypeEnName().equals("mock_test")) {
			pic.setBackgroundResource(R.drawable.other_dropwise);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_7_2));
			testTimes.setText(getResources().getString(R.string.Mock));
		}
	}

	private void initParam() {
		// A missing extra leaves testType null and times 0.
		testingParamVo = (TestingParamVo) this.getIntent()
				.getExtras().getSerializable("testingParam");
		if (testingParamVo != null) {
			testType = testingParamVo.getTestType();
			resultDatas = testingParamVo.getResultDatas();
			if (resultDatas == null) {
				times = 1;
			} else {
				times = resultDatas.size() + 1;
			}
		}
	}

	private void initView() {
		descContent = (TextView) findViewById(R.id.start_test_desc_text3);
		testTimes = (TextView) findViewById(R.id.test_times_three);
		descTitle = (TextView) findViewById(R.id.tv_title_three);
		pic = (RelativeLayout) findViewById(R.id.imagerela_three);
		numberEdit = (EditText) findViewById(R.id.testValueEditTemp);

		fasetTest = (CheckBox) findViewById(R.id.chooseView);
		close = (ImageView) findViewById(R.id.close_imabutton);

		checkBoxRl = (RelativeLayout) findViewById(R.id.sys);

		warningLayout = (RelativeLayout) findViewById(R.id.warningLayout);
		warningMessage = (TextView) findViewById(R.id.warningMessage);
		warningHuanXin = (TextView) findViewById(R.id.warningHuanXin);

		deviceCodeText = (TextView) findViewById(R.id.device_code_text);
		deviceCodeLayout = (RelativeLayout) findViewById(R.id.deviceCodeLayout);
		deviceScan = (ImageButton) findViewById(R.id.device_scan);
		deviceText = (EditText) findViewById(R.id.device_text);
		// Swaps the scan button image based only on how many characters have been entered.
		deviceText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Six or more characters show the connection image, and anything shorter shows the
				// other image. For example, 5 characters keep the spance image.
				if (s.length() >= 6) {
					deviceScan.setImageResource(R.drawable.connection_button);
				} else {
					deviceScan.setImageResource(R.drawable.spance);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Only the close control gets this activity as its click listener here; the scan button
		// and inputs have no listener set in this method.
		close.setOnClickListener(this);

		// The number field is made visible only when no device is in use; otherwise it keeps its
		// layout visibility.
		if (!AppConfig.IS_USE_DEVICE) {
			numberEdit.setVisibility(View.VISIBLE);
		}
		// With fast test configured, both the checkbox and its container are hidden.
		if (AppConfig.ISFASTTEST) {
			fasetTest.setVisibility(View.GONE);
			checkBoxRl.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_imabutton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (AppConfig.IS_USE_DEVICE) {
			// The status upload runs only while this static flag is set. It is cleared right after
			// sending, so later back presses skip the upload until something sets the flag again.
			if (CommonUtil.UPLOAD_CLOSE_DEVICE) {
				DeviceStatusRequest deviceStatusRequest = new DeviceStatusRequest();
				// Sends the fixed status code 40, together with the device's Bluetooth name, the
				// current time and the cell id.
				deviceStatusRequest.setStatus(40);
				deviceStatusRequest.setDeviceNo(BaseApplication.getDevice()
						.getBtName());
				deviceStatusRequest.setUpdateDate(TimeUtil
						.getDateTime(TimeUtil.getCurrentTime()));
				deviceStatusRequest
						.setCellId(ApiRest.CELLID.toString());

				// Passes null as the last argument, so nothing in this class reacts to the
				// request's result.
				apiRest.putDeviceStatus(BaseApplication.getUser_2().getToken(),
						BaseApplication.getDevice().getDeviceCode(),
						deviceStatusRequest, null);
				CommonUtil.UPLOAD_CLOSE_DEVICE = false;
			}
			// The Bluetooth process is closed whenever a device is in use, whether or not a status
			// was uploaded.
			BluetoothDomuscopeProcess.getInstance().close();
		}
		super.onBackPressed();
		// Runs after super.onBackPressed so the activity finishes with the bottom push animation.
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	/**
	 * Exposes the launching intent's extras, the same bundle that initParam reads.
	 */
	public Bundle getBundle() {
		Bundle bundle = this.getIntent().getExtras();
		return bundle;
	}

	@Override
	public void onOpenWarning(String msg, boolean huanxin) {
		// Only when huanxin is true does the extra label appear and the whole warning bar become
		// clickable, leading to gotoHuanXinActivity.
		if (huanxin) {
			warningHuanXin.setVisibility(View.VISIBLE);
			warningLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoHuanXinActivity();
				}
			});
		}
		warningMessage.setText(msg);
		warningLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCloseWarning() {
		warningMessage.setText("");
		warningLayout.setVisibility(View.GONE);
		warningLayout.setOnClickListener(null);
		warningHuanXin.setVisibility(View.GONE);
	}

}
