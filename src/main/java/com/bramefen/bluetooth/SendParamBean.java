/*
 * A mutable holder for photo timing settings, a picture name, a debug string, and a Bluetooth name
 * and pairing code. It has plain getters and setters and no checks. BluetoothHandler keeps the
 * instance it is given in a protected field.
 */
package com.bramefen.bluetooth;

public class SendParamBean 
{
	private int photoTime;
	private int photoFromNow;
	/**
	 * Stored as a byte, so callers must cast, and only -128 to 127 fits.
	 */
	private byte photoCount;
	private int photoInterval;
	/**
	 * The explicit 0 matches Java's default; the other numeric fields also start at 0.
	 */
	private int photoExposureAbsolute=0;
	/**
	 * The string fields stay null until their setters are called.
	 */
	private String picName;
	private String debugStr;
	private String btName;//蓝牙名称
	private String btPin;//配对密码
	
	
	
	
	public int getPhotoTime() {
		return photoTime;
	}
	public void setPhotoTime(int photoTime) {
		this.photoTime = photoTime;
	}
	public int getPhotoFromNow() {
		return photoFromNow;
	}
	public void setPhotoFromNow(int photoFromNow) {
		this.photoFromNow = photoFromNow;
	}
	public byte getPhotoCount() {
		return photoCount;
	}
	public void setPhotoCount(byte photoCount) {
		this.photoCount = photoCount;
	}
	public int getPhotoInterval() {
		return photoInterval;
	}
	public void setPhotoInterval(int photoInterval) {
		this.photoInterval = photoInterval;
	}
	public int getPhotoExposureAbsolute() {
		return photoExposureAbsolute;
	}
	public void setPhotoExposureAbsolute(int photoExposureAbsolute) {
		this.photoExposureAbsolute = photoExposureAbsolute;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getDebugStr() {
		return debugStr;
	}
	public void setDebugStr(String debugStr) {
		this.debugStr = debugStr;
	}
	public String getBtName() {
		return btName;
	}
	public void setBtName(String btName) {
		this.btName = btName;
	}
	public String getBtPin() {
		return btPin;
	}
	public void setBtPin(String btPin) {
		this.btPin = btPin;
	}
	
	

}
