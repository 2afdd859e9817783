/*
 * Lets the user type or scan a device code and binds it to their account through a chain of
 * asynchronous steps that share one progress dialog. The bind button validates the code and asks
 * the server for the device's Bluetooth name through GetBtNameCallback. It then searches for that
 * name through btProcess, with DeviceCallBack receiving the result. Once the device is found,
 * Bluetooth is closed and the server is asked to bind, and ChangeDeviceCallback stores the
 * returned PIN and code locally. The sign extra decides whether the skip link shows and where back
 * leads.
 */
package com.lanvotor.selledor.controler.device;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.controler.other.PracticeActivity;
import com.lanvotor.selledor.controler.scan.CaptureActivity;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.manager.DeviceService;
import com.lanvotor.selledor.process.testing.DeviceCallBackService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.bluetooth.BtCallBackBean;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;
import com.selledor.bluetooth.domuscope.DomuscopeFactory;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.BindDeviceRequest;
import com.selledor.service.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener,
		DeviceCallBackService.DeviceCallBackServiceListener {

	private final static String TAG = "BindDeviceActivity";
	private ImageButton deviceScan, cancelButton;
	private EditText deviceText;
	private Button deviceButton;
	private TextView passBind;
	/**
	 * Read once in initParam. "changDevice" and "goBind" are the values checked; any other value,
	 * including null, sends back navigation to TestHomeActivity.
	 */
	private String sign; // 判断是通过什么流程跳转到绑定页面

	private TitleFragment titleFragment;

	private BluetoothDomuscopeProcess btProcess;

	/** 服务器接口 */
	private ApiRest apiRest;

	/** 蓝牙回调 */
	private DeviceCallBack deviceCallBack;

	private GetBtNameCallback getBtNameCallback;
	private ChangeDeviceCallback changeDeviceCallback;

	/**
	 * A new dialog is created for each bind attempt and handed to all three callbacks, so
	 * whichever step finishes or fails can cancel it.
	 */
	private ProgressDialog processDialog;

	/**
	 * Never null after getCurrentDevice. A Device without an id has not been stored yet, and
	 * ChangeDeviceCallback uses that to choose insert over update.
	 */
	private Device device;

	private DeviceService deviceService;

	// 异常提示
	private RelativeLayout warningLayout;
	private TextView warningMessage, warningHuanXin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bind);
		initFindViewById();
		initParam();
		// init must follow initFindViewById because it hides passBind, and getCurrentDevice needs
		// both the views and deviceService.
		init();
		getCurrentDevice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setListener();
	}

	private void setListener() {
		deviceButton.setOnClickListener(this);
		deviceScan.setOnClickListener(this);
		passBind.setOnClickListener(this);
	}

	private void initFindViewById() {
		deviceScan = (ImageButton) findViewById(R.id.device_scan);
		deviceText = (EditText) findViewById(R.id.device_text);
		deviceButton = (Button) findViewById(R.id.device_button);
		passBind = (TextView) findViewById(R.id.pass_bind);
		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);

		warningLayout = (RelativeLayout) findViewById(R.id.warningLayout);
		warningMessage = (TextView) findViewById(R.id.warningMessage);
		warningHuanXin = (TextView) findViewById(R.id.warningHuanXin);
	}

	private void initParam() {
		// Requires the launching Intent to carry an extras Bundle; ManagerDeviceActivity supplies
		// one with sign set.
		sign = getIntent().getExtras().getString("sign");
	}

	private void init() {
		apiRest = new ApiRest(this);
		deviceCallBack = new DeviceCallBack(this);
		btProcess = DomuscopeFactory.buildBtHandler(this, deviceCallBack);
		getBtNameCallback = new GetBtNameCallback(this);
		changeDeviceCallback = new ChangeDeviceCallback(this);
		deviceService = new DeviceService(this);
		// Both known flows hide the skip link, so it shows only when the page is reached with some
		// other sign.
		if ("changDevice".equals(sign)) {
			passBind.setVisibility(View.GONE);
		} else if ("goBind".equals(sign)) {
			passBind.setVisibility(View.GONE);
		}
	};

	/**
	 * 获取当前用户已绑定的设备（目前只有一个）
	 */
	private void getCurrentDevice() {
		device = deviceService.queryDevice();
		// An empty Device stands in when nothing is bound, so later calls to getDeviceCode and
		// getId never run on a null device.
		if (device == null) {
			device = new Device();
		}
		// A null or empty code means no device is bound yet, so the page acts as a bind page;
		// otherwise it acts as a change page. The field is prefilled with the current code and
		// shows nothing when that is null.
		if (device.getDeviceCode() == null || device.getDeviceCode().equals("")) {
			deviceButton.setText(R.string.device_button_next);
			// 设置标题
			titleFragment.setTitleContent(getString(R.string.device_title_bind));
		} else {
			deviceButton.setText(R.string.device_button_change);
			// 设置标题
			titleFragment.setTitleContent(getString(R.string.device_title_change));
		}
		deviceText.setText(device.getDeviceCode());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_scan:
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.device_button:
			String deviceCode = deviceText.getText().toString();
			// Only a validated code starts the chain. The progress dialog is created and
			// registered with the callbacks that may end the flow before the name lookup is sent.
			if (verifyInfo(deviceCode)) {
				processDialog = ToolUtil.buildProgressDialog(this,
						getString(R.string.dialog_title_hint),
						getString(R.string.deviceCode_verify));
				deviceCallBack.setProcessDialog(processDialog);
				getBtNameCallback.setProgressDialog(processDialog);
				apiRest.buildGetDeviceName(deviceCode, getBtNameCallback);
			}
			break;
		case R.id.pass_bind:
			gotoNextActivity(BindDeviceActivity.class.getName(),
					TestHomeActivity.class.getName());
			break;
		case R.id.cancelButton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is accepted whatever the request or result code. The scanned code
		// only fills the field, and binding still waits for the button.
		if (data != null) {
			String deviceCode = (String) data.getSerializableExtra("deviceCode");
			deviceText.setText(deviceCode);
		}

	}

	/**
	 * 实现类，响应按钮点击事件
	 */
	private View.OnClickListener cancleButtonListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNextActivity(BindDeviceActivity.class.getName(),
						TestHomeActivity.class.getName());
			}
		};
	}

	/**
	 * 校验用户输入的设备编码信息
	 * 
	 * @return 校验是否通过
	 */
	private boolean verifyInfo(String deviceCode) {
		boolean flag = false;
		// Rejects empty input and the code that is already bound. For example, with "A1" bound,
		// entering "A1" shows the same-code hint and returns false, while "A2" passes.
		if (deviceCode.equals("")) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					getString(R.string.deviceCode_isnull)).show();
		} else if (deviceCode.equals(device.getDeviceCode())) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					getString(R.string.deviceCode_same)).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 设备蓝牙回调
	 */
	private static class DeviceCallBack extends DeviceCallBackService {

		/**
		 * Each callback holds the activity weakly so that a pending Bluetooth or server callback
		 * does not keep a finished activity alive.
		 */
		private WeakReference<BindDeviceActivity> activity;

		public DeviceCallBack(BindDeviceActivity activity) {
			super(activity);
			this.activity = new WeakReference<BindDeviceActivity>(activity);
		}

		/**
		 * Runs once the named device is found. Bluetooth is closed before the server call, and the
		 * code sent is whatever the text field holds at that moment.
		 */
		@Override
		protected void foundDeviceSucceed(int useTime) {
			super.foundDeviceSucceed(useTime);
			// 找到设备之后关闭蓝牙
			activity.get().btProcess.close();
			// 请求服务器，更新用户的设备信息
			String deviceCode = activity.get().deviceText.getText().toString();
			BindDeviceRequest bindDeviceRequest = new BindDeviceRequest();
			bindDeviceRequest.setDeviceCode(deviceCode);
			activity.get().changeDeviceCallback
					.setProgressDialog(activity.get().processDialog);
			activity.get().apiRest.buildBindDevice(
					BaseApplication.getUser_2().getToken(), bindDeviceRequest,
					activity.get().changeDeviceCallback);
		}

		@Override
		protected void foundLikeDeviceSucceed(int useTime) {
			super.foundLikeDeviceSucceed(useTime);
		}

		@Override
		protected void heartbeatResponseSucceed(BtCallBackBean btCallBackBean) {
			super.heartbeatResponseSucceed(btCallBackBean);
		}

		@Override
		protected void foundDeviceFailure(int useTime) {
			// deviceNotFindNum and deviceNotFindTimeOut come from DeviceCallBackService, and the
			// count is tested before it is incremented. With a limit of 3, the first three
			// failures (logged as 1 to 3) search again and the fourth gives up.
			if (deviceNotFindNum < deviceNotFindTimeOut) {
				btLogUtil.i("DeviceCallBackService", "设备没有找到:"+(deviceNotFindNum+1)+"次");
				btCenter.searchBT();
			}
			else {
				foundDeviceFailureMany();
			}
			deviceNotFindNum++;
		}

		@Override
		protected void foundDeviceFailureMany() {
			// Giving up closes Bluetooth, cancels the shared dialog if it is still showing, and
			// shows an error alert.
			activity.get().btProcess.close();
			if (activity.get().processDialog != null
					&& activity.get().processDialog.isShowing()) {
				activity.get().processDialog.cancel();
			}
			ToolUtil.buildAlertDialog(activity.get(),
					activity.get().getString(R.string.dialog_title_warning),
					activity.get().getString(R.string.device_find_error))
					.show();
		}
	}

	/**
	 * 绑定设备回调
	 */
	private static class ChangeDeviceCallback extends
			ApiRestCallBack<Map<String, String>> {

		private WeakReference<BindDeviceActivity> activity;

		public ChangeDeviceCallback(BindDeviceActivity activity) {
			super(activity);
			this.activity = new WeakReference<BindDeviceActivity>(activity);
		}

		/**
		 * The response map is expected to hold "blePassword". That PIN and the code from the field
		 * are set on the shared device before it is saved.
		 */
		@Override
		public void onSucceed(BaseResBean<Map<String, String>> baseRes) {

			// 解析返回信息，获取用户绑定的bt密码
			String btPin = baseRes.getResultObj().get("blePassword");

			// 保存用户绑定的设备信息
			activity.get().device.setBtPin(btPin);
			activity.get().device
					.setDeviceCode(activity.get().deviceText.getText()
							.toString());
			// 插入数据库
			if (activity.get().device.getId() == null) {
				activity.get().device.setUser(BaseApplication.getUser_2());
				activity.get().deviceService
						.createDevice(activity.get().device);
			} else {
				activity.get().deviceService
						.modifyDevice(activity.get().device);
			}

			if (activity.get().processDialog != null
					&& activity.get().processDialog.isShowing()) {
				activity.get().processDialog.cancel();
			}
			// 已完成练习流程时提示更换成功并返回，否则跳转到练习页面
			if (activity.get().checkPractice()) {
				ToolUtil.buildAlertDialogSimple(activity.get(),
						activity.get().getString(R.string.device_change_success),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.get().onBackPressed();
							}
						}, true).show();
			} else {
				Bundle bundle = new Bundle();
				activity.get().gotoNextActivity(
						BindDeviceActivity.class.getName(),
						PracticeActivity.class.getName());
			}
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			super.onFailure(baseRes);
			// The error text comes from the "msg" entry of the result map.
			String message = baseRes.getResultObj().get("msg");
			ToolUtil.buildAlertDialog(activity.get(),
					activity.get().getString(R.string.dialog_title_hint),
					message).show();
		}
	}

	/**
	 * 获取设备蓝牙名称回调
	 */
	private static class GetBtNameCallback extends
			ApiRestCallBack<Map<String, String>> {

		private WeakReference<BindDeviceActivity> activity;

		public GetBtNameCallback(BindDeviceActivity activity) {
			super(activity);
			this.activity = new WeakReference<BindDeviceActivity>(activity);
		}

		@Override
		public void onSucceed(BaseResBean<Map<String, String>> baseRes) {

			// 解析返回信息，获取设备的蓝牙名称
			String btName = baseRes.getResultObj().get("name");
			LogUtil.i(TAG, "deviceName: " + btName);
			activity.get().device.setBtName(btName);
			try {
				// 搜索蓝牙
				activity.get().btProcess.searchDevice(btName);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, e.getMessage());
				if (activity.get().processDialog != null
						&& activity.get().processDialog.isShowing()) {
					activity.get().processDialog.cancel();
				}
			}
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			if (activity.get().processDialog != null
					&& activity.get().processDialog.isShowing()) {
				activity.get().processDialog.cancel();
			}
			String code = baseRes.getResultObj().get("code");
			// code must be a numeric string, since parseInt throws otherwise. A value of 6 reports
			// the device as already in use, and every other code is reported as not found.
			if (Integer.parseInt(code) == 6) {
				ToolUtil.buildAlertDialog(
						activity.get(),
						activity.get().getString(R.string.dialog_title_hint),
						activity.get().getString(R.string.device_server_isuse))
						.show();
			} else {
				ToolUtil.buildAlertDialog(
						activity.get(),
						activity.get().getString(R.string.dialog_title_hint),
						activity.get().getString(R.string.device_server_norfind))
						.show();
			}
		}
	}

	@Override
	public void onOpenWarning(String msg, boolean huanxin) {
		// Only a huanxin warning shows the extra text and makes the banner clickable to open
		// gotoHuanXinActivity.
		if (huanxin) {
			warningHuanXin.setVisibility(View.VISIBLE);
			warningLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					gotoHuanXinActivity();
				}
			});
		}
		warningMessage.setText(msg);
		warningLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCloseWarning() {
		// Clears everything onOpenWarning may have set, including the click listener, so the next
		// warning starts from a hidden banner that does nothing when tapped.
		warningMessage.setText("");
		warningHuanXin.setVisibility(View.GONE);
		warningLayout.setVisibility(View.GONE);
		warningLayout.setOnClickListener(null);
	}

	@Override
	public void onBackPressed() {
		// Both known flows return to the previous screen; any other sign leads to
		// TestHomeActivity, just as the skip link does.
		if ("changDevice".equals(sign)) {
			super.onBackPressed();
		} else if ("goBind".equals(sign)) {
			super.onBackPressed();
		} else {
			gotoNextActivity(BindDeviceActivity.class.getName(),
					TestHomeActivity.class.getName());
		}
	}

	@Override
	protected void onDestroy() {
		// Closing btProcess stops any search still running when the page is destroyed.
		if (btProcess != null) {
			btProcess.close();
		}
		super.onDestroy();
	}
}
