/*
 * Maps one DEVICE row: three nullable string columns accessed through their getters and setters,
 * and a foreign user_id column. Because of foreignAutoRefresh, the linked User is loaded in full
 * whenever a device is read.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备类
 */
@DatabaseTable(tableName="DEVICE")
public class Device extends BaseEntity{

	private static final long serialVersionUID = 9152291226890176040L;
	public static final String DEVICE_CODE="device_code";
	public static final String USER_ID="user_id";
	public static final String BT_NAME="bt_name";
	public static final String BT_PIN="bt_pin";
	
	@DatabaseField(canBeNull=true,columnName=DEVICE_CODE,useGetSet=true,dataType=DataType.STRING)
	private String deviceCode;
	
	@DatabaseField(canBeNull=true,columnName=BT_NAME,useGetSet=true,dataType=DataType.STRING)
	private String btName;
	
	@DatabaseField(canBeNull=true,columnName=BT_PIN,useGetSet=true,dataType=DataType.STRING)
	private String btPin;
	
	@DatabaseField(canBeNull=true,columnName=USER_ID,foreign=true,foreignAutoRefresh=true)
	private User user;

	public void setUser(User user){
		this.user=user;
	}
	
	public User getUser() {
		return user;
	}
	
	
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	
	public String getDeviceCode() {
		return deviceCode;
	}

	public void setBtName(String btName) {
		this.btName = btName;
	}
	
	public String getBtName() {
		return btName;
	}

	public void setBtPin(String btPin) {
		this.btPin = btPin;
	}
	
	public String getBtPin() {
		return btPin;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Unlike the other entities, hashing and equals here use the linked user, not the id. A
		// device with no user hashes to 31, and two devices of the same user compare equal, so a
		// hash set keeps only one of them.
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		Device other = (Device) obj;
		if (user == null) {
			if (other.user != null){
				return false;
			}
		} else if (!user.equals(other.user)){
			return false;
		}
		return true;
	}
	
	
}
