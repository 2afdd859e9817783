/*
 * Same pattern for the user record: every write publishes the user to BaseApplication, and clear
 * drops it there and in storage.
 */
package com.lanvotor.selledor.process.manager;

import android.content.Context;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.dao.UserDao;
import com.lanvotor.selledor.db.entity.User;

import java.util.List;

public class UserService {
	private UserDao userDao;
	
	public UserService(Context context) {
		userDao = new UserDao(context);
	}
	
	public int createUser(User user){
		int result = userDao.create(user);
		BaseApplication.setUser(user);
		return result;
	}

	public int modifyUser(User user){
		int result = userDao.update(user);
		BaseApplication.setUser(user);
		return result;
	}

	/**
	 * Loads every row but returns only the first user, also setting it on BaseApplication; a null
	 * or empty result gives null.
	 */
	public User getAllUser(){
		List<User> users = userDao.queryForAll();
		User user;
		if (users != null && users.size() > 0) {
			BaseApplication.setUser(users.get(0));
			user = users.get(0);
		}else{
			user = null;
		}
		return user;
	}
	
	public void clear(){
		BaseApplication.setUser(null);
		userDao.clear();
	}
}
