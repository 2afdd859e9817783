/*
 * Carries one event from BluetoothCenter.callBackMsg to IBluetoothCallBack.onCallBackResult: a
 * status code, an optional text message, a response as text or bytes, the elapsed whole seconds,
 * and the center that raised it.
 */
package com.selledor.bluetooth;

import java.io.Serializable;

public class BtCallBackBean implements Serializable{

	/** 序号 */
	private static final long serialVersionUID = -8824249970811663742L;

	// messageCode
	private int messageCode;

	// message
	private String message;

	// 返回文本值
	private String responseStr;

	// 返回字节值
	private byte[] responseByte;

	//对象
	private Object responseObj;

	//耗时
	private int useTime;

	//BluetoothCenter
	private BluetoothCenter btCenter;

	public int getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(int messageCode) {
		this.messageCode = messageCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public byte[] getResponseByte() {
		return responseByte;
	}

	public void setResponseByte(byte[] responseByte) {
		this.responseByte = responseByte;
	}

	/**
	 * callBackMsg never sets this field, so events built there return null here.
	 */
	public Object getResponseObj() {
		return responseObj;
	}

	public void setResponseObj(Object responseObj) {
		this.responseObj = responseObj;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * Whole seconds, truncated. It is 0 when the event carries no timing.
	 */
	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public BluetoothCenter getBtCenter() {
		return btCenter;
	}

	/**
	 * Lets a listener reach back into the center, for example to send data or close it.
	 */
	public void setBtCenter(BluetoothCenter btCenter) {
		this.btCenter = btCenter;
	}

}
