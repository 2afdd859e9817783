/*
 * Mirrors user-info rows between UserInfoDao and BaseApplication's user info: create and modify
 * store the given object and publish it, query loads the first stored row and publishes it, and
 * clear resets both.
 */
package com.lanvotor.selledor.process.manager;

import android.content.Context;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.dao.UserInfoDao;
import com.lanvotor.selledor.db.entity.UserInfo;

import java.util.List;

public class UserInfoService {
	private UserInfoDao userInfoDao;

	public UserInfoService(Context context) {
		userInfoDao = new UserInfoDao(context);
	}
	
	public int createUserInfo(UserInfo userInfo){
		int result = userInfoDao.create(userInfo);
		BaseApplication.setUserInfo(userInfo);
		return result;
	}
	
	public int modifyUserInfo(UserInfo userInfo){
		int result = userInfoDao.update(userInfo);
		BaseApplication.setUserInfo(userInfo);
		return result;
	}
	
	/**
	 * With no rows this returns null without touching BaseApplication's value; with several rows,
	 * only the first is used.
	 */
	public UserInfo queryUserInfo(){
		List<UserInfo> userInfos  = userInfoDao.queryForAll();
		UserInfo userInfo;
		if (userInfos.size() != 0) {
			BaseApplication.setUserInfo(userInfos.get(0));
			userInfo = userInfos.get(0);
		}else{
			userInfo = null;
		}
		return userInfo;
	}
	
	public void clear(){
		BaseApplication.setUserInfo(null);
		userInfoDao.clear();
	}
}
