/*
 * Dispatches Bluetooth reply messages by their what code, resending the matching command through
 * the shared BluetoothDataProcess when a reply is "CRCE", and otherwise handing results to empty
 * protected hooks that subclasses override. Resends reuse parameters from the inherited
 * sendParamBean; when it is null, resendError is called instead.
 */
package com.bramefen.bluetooth;

import android.content.Context;
import android.os.Message;

public class BluetoothDataHandler extends BluetoothHandler {

	/**
	 * Obtained from getInstance with this handler passed in.
	 */
	private BluetoothDataProcess btclient;
	
	public BluetoothDataHandler(Context context) {
		super(context);
		btclient = BluetoothDataProcess.getInstance(context, this);
	}

	@Override
	public void handleMessage(Message msg) {

		// The base handler sees every message before this switch.
		super.handleMessage(msg);

		switch (msg.what) {
		// 拍照
		case 1:
			// "OK" goes to photographResponse, "CRCE" resends the photograph command with the
			// saved parameters, and any other value, including null, goes to
			// photographResponseFailure.
			if (!"OK".equals(msg.obj)) {
				if ("CRCE".equals((String) msg.obj)) {
					BtToolsUtil.btLog("btDataHandler", "照相指令CRCE校验失败！重发");
					if (sendParamBean != null) {
						// 重发拍照指令
						btclient.sendPhotograph(sendParamBean.getPhotoTime(),
								sendParamBean.getPhotoFromNow(),
								sendParamBean.getPhotoCount(),
								sendParamBean.getPhotoInterval(),
								sendParamBean.getPhotoExposureAbsolute());
					} else {
						resendError(msg);
					}
				} else {
					photographResponseFailure(msg);
				}
			} else {
				photographResponse(msg);
			}
			break;
		// PHOTO_NO
		case 2:
			// Only "CRCE" is acted on here; any other reply is ignored.
			if ("CRCE".equals((String) msg.obj)) {
				BtToolsUtil
						.btLog("btDataHandler", "PHOTO_NO CRCE校验失败！重发");
				btclient.sendGetPhotoNot();
			}
			break;
		// 获取图片
		case 3:
			byte[] bytePic = (byte[]) msg.obj;
			// A null picture payload goes to getPhotoNullResponse instead of getPhotoResponse.
			if(bytePic == null){
				getPhotoNullResponse(msg);
			}else{
				// 接收到图片数据
				getPhotoResponse(bytePic);
			}
			break;
		// 条码
		case 7:
			if ("CRCE".equals((String) msg.obj)) {
				BtToolsUtil.btLog("btDataHandler", "条码CRCE校验失败！重发");
				btclient.sendGetBarCode();
			} else {
				barcodeResponse(msg);
			}
			break;
		// DEBUG
		case 9:
			if ("CRCE".equals((String) msg.obj)) {
				BtToolsUtil.btLog("btDataHandler", "DEBUG校验失败！重发");
				if (sendParamBean != null) {
					btclient.sendDebug(sendParamBean.getDebugStr());
				} else {
					resendError(msg);
				}
			} else{
				debugResponse(msg);
			}
			break;
		// 获取图片CRCE校验失败
		case 31:
			// Codes 31 and 30 both resend the get-photo request with the saved picture name.
			BtToolsUtil.btLog("btDataHandler", "CRCE校验失败! 重发");
			if (sendParamBean != null) {
				btclient.sendGetPhoto(sendParamBean.getPicName());
			} else {
				resendError(msg);
			}
			break;
		// 获取图片出错
		case 30:
			BtToolsUtil.btLog("btDataHandler", "获取图片出错！重发");
			if (sendParamBean != null) {
				btclient.sendGetPhoto(sendParamBean.getPicName());
			} else {
				resendError(msg);
			}
			break;
		}
	}

	/**
	 * 拍照响应
	 */
	protected void photographResponse(Message msg){
	}
	
	/**
	 * 拍照响应失败
	 */
	protected void photographResponseFailure(Message msg){
	}
	
	/**
	 * 获取图片响应
	 */
	protected void getPhotoResponse(byte[] data){
	}
	
	/**
	 * 获取图片为空响应
	 */
	protected void getPhotoNullResponse(Message msg){
	}
	
	/**
	 * 扫描条码响应
	 */
	protected void barcodeResponse(Message msg){
	}
	
	/**
	 * DEBUG命令响应
	 */
	protected void debugResponse(Message msg){
	}
	
	/**
	 * By default this only logs; subclasses may override it.
	 */
	protected void resendError(Message msg){
		BtToolsUtil.btLog("btDataHandler", "sendParamBean为null");
	}
	
}
