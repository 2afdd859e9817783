/*
 * Receives test-progress broadcasts and routes each one, by the int "sign" extra, to a hook
 * method, passing along the float "intValue" extra as a progress value or a status code. Device
 * codes that have text here open a warning through onOpenWarning. Its boolean is true for the
 * repeated-failure codes and false otherwise. Server codes become a warning message built from the
 * code. The hook methods are empty here apart from testFinish's log line, so any visible behaviour
 * comes from overriding them. onReceive stores the latest Context in a field, and
 * gotoHuanXinActivity, getCurrentActivity, stopTest and testFinish read that field.
 */
package com.lanvotor.selledor.broadcast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.repository.ChatActivity;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.main.TestResultProcessBean;
import com.lanvotor.selledor.process.other.HuanXinService;
import com.lanvotor.selledor.service.CountDownTestingService;
import com.lanvotor.selledor.service.TestingServiceFactory;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;
import com.selledor.service.utils.LogUtil;

import java.util.List;

/**
 * 测试过程接收广播Broadcast
 */
public class TestingBroadcast extends BroadcastReceiver {

	private static final String TAG = "TestingBroadcast";
	public static final String TESTING_SERVICE_BROADCAST = "com.lanvotor.selledor.service.testing";

	/**
	 * 测试过程接口总体控制
	 */
	private TestingServiceFactory testingServiceFactory = new TestingServiceFactory();

	/**
	 * 更新测试进度
	 */
	public static final int SIGN_PROGRESS_NUM = 0;
	/**
	 * 照片接收成功
	 */
	public static final int SIGN_GETPHOTO_SUCCESS = 1;
	/**
	 * 测试完毕
	 */
	public static final int SIGN_TEST_FINISH = 2;
	/**
	 * 设备状态
	 */
	public static final int SIGN_DEVICE_STATE = 3;
	/**
	 * 服务器状态
	 */
	public static final int SIGN_SERVER_STATE = 4;

	/**
	 * 服务器成功
	 */
	public static final int INT_VALUE_SERVER_SUCCESS = 200;
	/**
	 * 服务器异常
	 */
	public static final int INT_VALUE_SERVER_FAILURE = 201;
	/**
	 * 测试过程结束成功
	 */
	public static final int INT_VALUE_TEST_FINISH_SUCCESS = 300;
	/**
	 * Fetched from the singleton on the first broadcast and kept for later ones.
	 */
	private BluetoothDomuscopeProcess btProcess;
	/**
	 * Overwritten on every onReceive, and null until the first broadcast arrives.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		 String thisPageClassName = context.getClass().getName();
		this.context = context;
		if (btProcess == null)
			btProcess = BluetoothDomuscopeProcess.getInstance();

		// The whole payload comes from extras, and a missing key reads as 0, 0.0f or null. A
		// broadcast with no "sign" therefore takes the SIGN_PROGRESS_NUM branch.
		Bundle bundle = intent.getExtras();
		int sign = bundle.getInt("sign");
		float intValue = bundle.getFloat("intValue");
		TestResultProcessBean testResultProcessBean =  (TestResultProcessBean) bundle.getSerializable("testResultProcessBean");
		TestingParamVo testingParam = (TestingParamVo) bundle.getSerializable("testingParam");

		switch (sign) {
			case SIGN_PROGRESS_NUM:
				LogUtil.i(TAG, "显示进度:" + intValue);
				// An exact zero is raised to one before display: 0.0f is shown as 1.0f, while 0.5f
				// passes through unchanged.
				if(intValue == 0.0f){
					intValue = 1.0f;
				}
				this.showProgress(intValue);
				break;
			case SIGN_GETPHOTO_SUCCESS:
				LogUtil.i(TAG, "设备图片接收成功");
				this.getPhotoSuccess(intValue);
				break;
			case SIGN_TEST_FINISH:
				LogUtil.i(TAG, "测试完成!");
				// Status codes travel as floats and are truncated here, so 300.0f becomes 300.
				testFinish(((int) intValue), testResultProcessBean);
				break;
			case SIGN_DEVICE_STATE:
				LogUtil.i(TAG, "设备状态：" + intValue);
				// deviceState sees every device code, including codes the switch below ignores,
				// and it runs before any warning is opened or closed.
				deviceState(((int) intValue));
				switch ((int) intValue) {
					// 设备连接成功
					case 610:
						// On success, any open warning is closed before the success text is shown.
						this.onCloseWarning();
						this.showText(context.getString(R.string.countDownTest_device_connect_success));
						break;
					// 未找到设备
					case 125:
						onOpenWarning("请您确认设备已经通电，并开启！并尽可能的将手机靠近设备！", false);
						break;
					// 设备多次连接失败
					case 612:
						onOpenWarning("设备多次连接失败,您可以尝试重启设备或者联系我们的客服人员", true);
						break;
					// 照相指令异常
					case 616:
						onOpenWarning("照相指令异常,您可以尝试重启设备或者联系我们的客服人员", true);
						break;
					// 数据传输多次超时
					case 615:
						onOpenWarning("数据传输多次超时,您可以尝试重启设备或者联系我们的客服人员！", true);
						break;
					// 没有可用的图片
					case 618:
						onOpenWarning("没有可用的图片,您可以尝试重启设备或者联系我们的客服人员", true);
						break;
					// 设备多次没有找到
					case 614:
						onOpenWarning("设备多次没有找到,您可以尝试重启设备或者联系我们的客服人员！", true);
						break;
					// 设备断开,正在重新连接
					case 142:
						onOpenWarning("设备已经断开,正在尝试重新连接,请将手机尽可能靠近设备", false);
						break;
					// Any other code reaches only deviceState.
					default:
						break;
				}
				break;
			case SIGN_SERVER_STATE:
				String serverStateInfo = null;
				boolean isShowButton = false;
				// These are exact float comparisons. 500 gives the plain server-exception text
				// with the button shown. 0 gives the network text without the button. Any other
				// value, such as 404.0f, gives the server text with "(404)" appended and the
				// button shown.
				if (intValue == 500f) {
					serverStateInfo = context.getString(R.string.server_exception);
					isShowButton = true;
				} else if (intValue == 0.0f) {
					serverStateInfo = context.getString(R.string
							.network_exception) +
							", 请您检查手机网络是否正常！";
				} else {
					serverStateInfo = context.getString(R.string
							.server_exception) +
							"(" + (int) intValue + ")";
					isShowButton = true;
				}
				// The warning opens for every server-state broadcast, before serverState is told
				// the truncated code.
				this.onOpenWarning(serverStateInfo, isShowButton);
				serverState(((int) intValue));
				break;

		}
	}

	public void showText(String text) {
	}

	/**
	 * @功能描述：显示进度
	 */
	public void showProgress(float progressNum) {
	}

	/**
	 * @功能描述：照片接收成功
	 */
	public void getPhotoSuccess(float progressNum) {
	}

	//根据情况获取弹出
	public void onOpenWarning(String info, boolean ifHuanXin) {
	}

	public void onCloseWarning() {
	}

	/**
	 * @功能描述：测试完毕
	 */
	public void testFinish(int state, TestResultProcessBean testResultProcessBean) {
		// Reads the stored context, so this only works after onReceive has set it.
		LogUtil.e(TAG, context.getClass().getName());
	}

	public void deviceState(int state) {
	}

	/**
	 * @功能描述：服务器状态
	 */
	public void serverState(int state) {
	}

	/**
	 * Starts a login with a callback. On success it opens ChatActivity with the returned id as
	 * "userId". A login error is logged and shown as a toast. A parameter error opens
	 * LoginActivity. Progress reports are ignored.
	 */
	public void gotoHuanXinActivity() {
		HuanXinService hxService = new HuanXinService(context);
		hxService.loginHx(new HuanXinService.LoginCallBack() {
			@Override
			public void onLoginSuccess(String customer_id) {
				context.startActivity(new Intent(context, ChatActivity.class).putExtra("userId",customer_id));
			}

			@Override
			public void onLoginProgress(int progress, String status) {

			}

			@Override
			public void onLoginError(int code, String error) {
				LogUtil.e("环信登录失败", "code:" + Integer.valueOf(code).toString() + "|error"+error);
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onParamError(int state) {
				context.startActivity(new Intent(context,LoginActivity.class));
			}
		});
	}

	/**
	 * Takes the class name of the top activity in the most recent task and builds a new instance
	 * of that class by reflection. Any of the three caught exceptions leaves the result null,
	 * which is logged and returned. get(0) expects getRunningTasks to return at least one task.
	 */
	public Activity getCurrentActivity(){
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
		ComponentName topActivity = runningTaskInfo.topActivity;
		String currentActivity = topActivity.getClassName();
		LogUtil.e("currentActivity:",currentActivity);
		Activity activity = null;
		try {
			activity = (Activity)Class.forName(currentActivity).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(activity == null)
			LogUtil.e("null","null!!!!!!!!!!!!!!!!!!!!!!");
		return activity;
	}

	/**
	 * Builds an explicit intent for CountDownTestingService and hands it to the static stop
	 * helper.
	 */
	private void stopTest() {
		Intent service = new Intent();
		service.setClass(context, CountDownTestingService.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TestingServiceFactory.stopCountDownTestingService(context,service);
	}
}
