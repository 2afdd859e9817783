/*
 * Receives test-progress broadcasts and routes each one, by the int "sign" extra, to a hook
 * method. The float "intValue" extra is passed along as a progress value or a status code. Device
 * codes open alert dialogs built with ToolUtil. Their buttons retry the device through the
 * BluetoothDomuscopeProcess singleton, stop the countdown test service, or stop the test and then
 * start a login followed by a chat screen. The hook methods are empty here apart from testFinish's
 * log line. The Context from the latest onReceive is stored in a field, and the dialog callbacks,
 * stopTest and gotoHuanXinActivity read that field later, when a button is pressed.
 */
package com.lanvotor.selledor.broadcast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.repository.ChatActivity;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.main.TestResultProcessBean;
import com.lanvotor.selledor.process.other.HuanXinService;
import com.lanvotor.selledor.service.CountDownTestingService;
import com.lanvotor.selledor.service.TestingServiceFactory;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;
import com.selledor.service.utils.LogUtil;

import java.util.List;

/**
 * 测试过程接收广播Broadcast
 */
public class TestingBroadcastOld extends BroadcastReceiver {

	private static final String TAG = "TestingBroadcast";

	/**
	 * This is a plain action string, so a receiver gets these broadcasts only if it is registered
	 * with this same value.
	 */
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
	 * Set before the switch on the first broadcast, so it is already available when a later dialog
	 * button calls searchBT or connectDevice.
	 */
	private BluetoothDomuscopeProcess btProcess;
	/**
	 * Overwritten on every onReceive. A dialog button pressed after a newer broadcast therefore
	 * acts on the newer context.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		 String thisPageClassName = context.getClass().getName();
		this.context = context;
		if (btProcess == null)
			btProcess = BluetoothDomuscopeProcess.getInstance();

		// The whole payload comes from extras, and a missing key reads as 0, 0.0f or null. A
		// broadcast with no "sign" takes the progress branch with progress 0.0f.
		Bundle bundle = intent.getExtras();
		int sign = bundle.getInt("sign");
		float intValue = bundle.getFloat("intValue");
		TestResultProcessBean testResultProcessBean =  (TestResultProcessBean) bundle.getSerializable("testResultProcessBean");
		TestingParamVo testingParam = (TestingParamVo) bundle.getSerializable("testingParam");

		switch (sign) {
			case SIGN_PROGRESS_NUM:
				LogUtil.i(TAG, "显示进度:" + intValue);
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
				// deviceState is reached only from a dialog's stop button, in cases 612, 616 and
				// 614. Every other device code never reaches deviceState.
				switch ((int) intValue) {
					// 设备连接成功
					case 610:
						this.showText(context.getString(R.string.countDownTest_device_connect_success));
						break;
					// Cases 613 and 601 show the same text. Their retry buttons differ: 613
					// searches for the device again, while 601 reconnects to it.
					case 613:
						ToolUtil.buildAlertDialog(context, context.getString(R.string.bt_title),
								context.getString(R.string.bt_unfind_many1), context.getString(R.string.bt_button_tryagain),
								new DialogInterface.OnClickListener() {
									// The dialog is dismissed before the retry, so a retry that
									// triggers another broadcast opens a fresh dialog rather than
									// stacking onto this one.
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										btProcess.searchBT();
									}
								}
						).show();
						break;
					case 601:
						ToolUtil.buildAlertDialog(context, context.getString(R.string.bt_title),
								context.getString(R.string.bt_unfind_many1), context.getString(R.string.bt_button_tryagain),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										btProcess.connectDevice();
									}
								}).show();
						break;
					// 设备连接失败,重新连接
					case 619:
						// This code shows no dialog: it shows the failure text and reconnects
						// immediately.
						showText(context.getString(R.string.countDownTest_device_connect_failure));
						btProcess.connectDevice();
						break;
					// 未找到设备
					case 125:
						ToolUtil.buildAlertDialog(context,
								context.getString(R.string.bt_title),
								context.getString(R.string.bt_unfind),
								context.getString(R.string.bt_button_tryagain),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										btProcess.searchBT();
									}
								}).show();
						break;
					// 设备多次连接失败
					case 612:
						ToolUtil.buildAlertDialog(context,
								context.getString(R.string.dialog_title_hint),
								context.getString(R.string.countDownTest_device_connect_failure_many),
								context.getString(R.string.bt_button_tryagain),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										try {
											// This retry reconnects with the name and PIN from
											// BaseApplication.getDevice(). Any exception is only
											// printed, and because the dialog is already closed,
											// the user sees nothing further.
											btProcess.connectDevice(BaseApplication.getDevice().getBtName(), BaseApplication.getDevice().getBtPin());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								},
								context.getString(R.string.bt_button_stop),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTest();
										// intValue is captured by this listener. It is never
										// reassigned in onReceive, so it still holds the code that
										// opened the dialog, e.g. 612.
										deviceState(((int) intValue));
									}
								}
						).show();
						break;
					// Cases 616, 615, 614 and 618 share one message and a customer button that
					// stops the test before logging in. Their second button differs: stop for 616
					// and 614, search again for 615, and none for 618.
					case 616:
						ToolUtil.buildAlertDialog(context,
								context.getString(R.string.bt_title),
								context.getString(R.string.bt_unfind_many2),
								context.getString(R.string.bt_button_customer),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTest();
										// The test service is stopped before the login starts, so
										// the chat screen opens with no test running.
										gotoHuanXinActivity();
									}
								},
								context.getString(R.string.bt_button_stop),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTest();
										deviceState(((int) intValue));
									}
								}
						).show();
						break;
					case 615:
						ToolUtil.buildAlertDialog(context,
								context.getString(R.string.bt_title),
								context.getString(R.string.bt_unfind_many2),
								context.getString(R.string.bt_button_customer),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTest();
										gotoHuanXinActivity();
									}
								},
								context.getString(R.string.bt_button_tryagain),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										btProcess.searchBT();
									}
								}
						).show();
						break;
					case 614:
						ToolUtil.buildAlertDialog(context,
								context.getString(R.string.bt_title),
								context.getString(R.string.bt_unfind_many2),
								context.getString(R.string.bt_button_customer),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTest();
										gotoHuanXinActivity();
									}
								},
								context.getString(R.string.bt_button_stop),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTest();
										deviceState(((int) intValue));
									}
								}
						).show();
						break;
					case 618:
						ToolUtil.buildAlertDialog(context,
								context.getString(R.string.bt_title),
								context.getString(R.string.bt_unfind_many2),
								context.getString(R.string.bt_button_customer),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTest();
										gotoHuanXinActivity();
									}
								}
						).show();
						break;
					// Any other code shows no dialog and reaches no hook.
					default:
						break;
				}
				break;
			case SIGN_SERVER_STATE:
				String serverStateInfo = null;
				// These are exact float comparisons. 500 gives the plain server text and 0 gives
				// the network text. Any other value, such as 404.0f, gives the server text with
				// "(404)" appended.
				if (intValue == 500f) {
					serverStateInfo = context.getString(R.string.server_exception);
				} else if (intValue == 0.0f) {
					serverStateInfo = context.getString(R.string
							.network_exception);
				} else {
					serverStateInfo = context.getString(R.string
							.server_exception) +
							"(" + (int) intValue + ")";
				}
				// serverState receives the truncated code, for example 404 from 404.0f.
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
	 * which is logged and returned. get(0) expects at least one running task.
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
	 * Called from the stop and customer buttons. It builds an explicit intent for
	 * CountDownTestingService and hands it to the static stop helper.
	 */
	private void stopTest() {
		Intent service = new Intent();
		service.setClass(context, CountDownTestingService.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TestingServiceFactory.stopCountDownTestingService(context,service);
	}
}
