/*
 * Keeps the stored device record and the application-wide device on BaseApplication in step: each
 * create, update or query that yields a device also sets it on BaseApplication, and clear empties
 * both.
 */
package com.lanvotor.selledor.process.manager;

import android.content.Context;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.dao.DeviceDao;
import com.lanvotor.selledor.db.entity.Device;

import java.util.List;

public class DeviceService {
	private DeviceDao deviceDao;
	
	public DeviceService(Context context){
		deviceDao = new DeviceDao(context);
	}
	public int createDevice(Device device){
		int result = deviceDao.create(device);
		BaseApplication.setDevice(device);
		return result;
	}

	public int modifyDevice(Device device){
		int result = deviceDao.update(device);
		BaseApplication.setDevice(device);
		return result;
	}
	
	/**
	 * Returns only the first stored row, or null when there are none; in that case
	 * BaseApplication's device is left as it was.
	 */
	public Device queryDevice(){
		List<Device> devices = deviceDao.queryForAll();
		Device device;
		if (devices.size() > 0) {
			BaseApplication.setDevice(devices.get(0));
			device = devices.get(0);
		}else{
			device = null;
		}
		return device;
	}
	
	public void clear(){
		BaseApplication.setDevice(null);
		deviceDao.clear();
	}
}
