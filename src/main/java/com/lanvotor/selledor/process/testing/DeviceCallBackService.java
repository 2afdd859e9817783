/*
 * Turns Bluetooth device events from BtDomuscopeCallBackImpl into user-facing actions: opening the
 * system Bluetooth settings, or asking the hosting Context to show or hide a warning when it
 * implements DeviceCallBackServiceListener. Warnings for repeated failures offer contact with
 * customer service. callhxCenter leads through a dialog into the HuanXinService login and then the
 * chat screen. The Context is held only through a WeakReference, and each use reads it with get().
 */
package com.lanvotor.selledor.process.testing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.repository.ChatActivity;
import com.lanvotor.selledor.process.other.HuanXinService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.bluetooth.BtCallBackBean;
import com.selledor.bluetooth.domuscope.BtDomuscopeCallBackImpl;
import com.selledor.service.utils.LogUtil;

import java.lang.ref.WeakReference;

public class DeviceCallBackService extends BtDomuscopeCallBackImpl{

	public static final String TAG = "DeviceCallBackService";
    /**
     * Optional dialog set through setProcessDialog; it is dismissed, if still showing, before
     * going to chat.
     */
    public ProgressDialog processDialog;
    private DeviceCallBackServiceListener mListener;
    /**
     * Held weakly so this callback object does not keep the Context alive.
     */
    private WeakReference<Context> context;
    
    /**
     * The listener is taken only from the Context itself; for a Context that does not implement
     * the interface, sendWarningMsg and closeWarning do nothing.
     */
    public DeviceCallBackService(Context context) {
		this.context = new WeakReference<>(context);
		if(context instanceof DeviceCallBackServiceListener)
			this.mListener = ((DeviceCallBackServiceListener)context);
	}
    
	public interface DeviceCallBackServiceListener{
		public void onOpenWarning(String content,boolean showCustomer);
		public void onCloseWarning();
	}
	
	@Override
	protected void btStart() {
		super.btStart();
	}

	@Override
	///蓝牙没有打开时操作
	protected void btOpenFailure() {
		super.btOpenFailure();
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		context.get().startActivity(intent);
	}

	@Override
	///蓝牙没有找到设备
	protected void foundDeviceFailure(int useTime) {
		super.foundDeviceFailure(useTime);
		// deviceNotFindNum is a counter from the superclass; the warning shows only when it equals
		// exactly 2, so it appears once rather than on every failure.
		if(deviceNotFindNum == 2)
			sendWarningMsg(context.get().getString(R.string.bt_unfind), false);
	}
	
	@Override
    ///多次没有找到设备
	protected void foundDeviceFailureMany() {
		super.foundDeviceFailureMany();
		// Shows once, when the counter is one past deviceNotFindTimeOut (a timeout of 5 warns at
		// 6), with the customer-service option.
		if(deviceNotFindNum == deviceNotFindTimeOut+1)
			sendWarningMsg("设备多次没有找到,您可以尝试重启设备或者联系我们的客服人员",true);
	}

	@Override
	///设备没有配对
	protected void devicePairFailure(int useTime) {
		super.devicePairFailure(useTime);
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		context.get().startActivity(intent);
	}

	@Override
	///设备已经断开连接
	protected void connectException() {
		super.connectException();
		sendWarningMsg("设备已经断开,正在尝试重新连接,请将手机尽可能靠近设备", false);
	}
	
	@Override
	///连接设备失败异常
	protected void connectFailed(int useTime) {
		super.connectFailed(useTime);
		// Same one-time check on connectNum: the warning shows only when it equals 2.
		if(connectNum == 2)
			sendWarningMsg("设备已经断开,正在尝试重新连接,请将手机尽可能靠近设备", false);
	}

	@Override
	///多次连接设备失败异常
	protected void connectFailedMany() {
		super.connectFailedMany();
		// Fires only when connectNum equals connectFailedTimeOut plus 5; a timeout of 3, for
		// example, warns at count 8 and at no other.
		if(connectNum == connectFailedTimeOut+5)
			sendWarningMsg("设备多次连接失败,您可以尝试重启设备或者联系我们的客服人员",true);
	}

	@Override
	///发送数据时超时
	protected void deviceDataTimeOut() {
		super.deviceDataTimeOut();
	}
	
	@Override
	///发送数据多次超时
	protected void deviceDataTimeOutMany() {
		super.deviceDataTimeOutMany();
		// Unlike the other repeated-failure hooks, this warns on every call.
		sendWarningMsg("数据传输多次超时,您可以尝试重启设备或者联系我们的客服人员",true);
	}
	
	@Override
	protected void heartbeatResponseSucceed(BtCallBackBean btCallBackBean) {
		super.heartbeatResponseSucceed(btCallBackBean);
		// A successful heartbeat shows the link is working, so any open warning is hidden.
		closeWarning();
	}
	
	@Override
	protected void photographResponseFailure(BtCallBackBean btCallBackBean) {
		super.photographResponseFailure(btCallBackBean);
	}
	
	@Override
	protected void btEnd() {
		super.btEnd();
	}
	///发送警告提示框
	protected void sendWarningMsg(String content,boolean showHelper){
		if(mListener != null)
			mListener.onOpenWarning(content, showHelper);
	}
	///关闭警告提示框
	protected void closeWarning(){
		if(mListener != null)
			mListener.onCloseWarning();
	}
	
	///联系在线客服
	public final void callhxCenter(){
		// The dialog's button closes it and any showing progress dialog before starting the chat
		// login.
		ToolUtil.buildAlertDialog(context.get(),
		context.get().getString(R.string.bt_title),
				context.get().getString(R.string.bt_unfind_many2),
				context.get().getString(R.string.bt_button_customer),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(processDialog != null && processDialog.isShowing())
							processDialog.dismiss();
						
						gotoHuanXinActivity();
                    }
                }).show();
	}
	
	public void setProcessDialog(ProgressDialog dialog)
    {
        processDialog = dialog;
    }
	
	public void gotoHuanXinActivity(){
		HuanXinService hxService = new HuanXinService(context.get());
		hxService.loginHx(new HuanXinService.LoginCallBack() {

			@Override
			public void onParamError(int errorCode) {
				// A missing user or app config sends the user back to the login screen.
				context.get().startActivity((new Intent(context.get(), LoginActivity.class)));
			}

			@Override
			public void onLoginSuccess(String customer_id) {
				// The cso name from the config is passed as the userId extra for ChatActivity.
				context.get().startActivity(new Intent(context.get(),ChatActivity.class).putExtra("userId",customer_id));
			}

			@Override
			public void onLoginProgress(int progress, String status) {
			}

			@Override
			public void onLoginError(int code, String message) {
				LogUtil.e("环信登录失败", "code:"+Integer.valueOf(code).toString()+"|error"+message);
				Toast.makeText(context.get(), "登录失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
