/*
 * Wipes all locally stored data in one call. The constructor builds one service or DAO for each
 * store from the same Context, and quitClear clears them in turn.
 */
package com.lanvotor.selledor.process.manager;

import android.content.Context;

import com.lanvotor.selledor.db.dao.TestDataPeriodDao;
import com.lanvotor.selledor.db.dao.TestDataResultDao;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.dao.TestImageDao;
import com.lanvotor.selledor.db.dao.TestPlanPeriodDao;
import com.lanvotor.selledor.db.dao.TestPlanResultDao;
import com.lanvotor.selledor.db.dao.TestPlanStageDao;

public class MoreService {

	private UserService userSerivce;
	private UserInfoService userInfoService;
	private DeviceService deviceService;
	private TestImageDao testImageDao;
	private TestDataResultDao testDataResultDao;
	private TestDataStageDao testDataStageDao;
	private TestDataPeriodDao testDataPeriodDao;
	private TestPlanResultDao testPlanResultDao;
	private TestPlanStageDao testPlanStageDao;
	private TestPlanPeriodDao testPlanPeriodDao;
	
	public MoreService(Context context){
		userSerivce = new UserService(context);
		userInfoService = new UserInfoService(context);
		deviceService = new DeviceService(context);
		testImageDao = new TestImageDao(context);
		testDataResultDao = new TestDataResultDao(context);
		testDataStageDao = new TestDataStageDao(context);
		testDataPeriodDao = new TestDataPeriodDao(context);
		testPlanResultDao = new TestPlanResultDao(context);
		testPlanStageDao = new TestPlanStageDao(context);
		testPlanPeriodDao = new TestPlanPeriodDao(context);
	}
	
	/**
	 * Test images and plan tables are cleared first, then data tables, then device, user info and
	 * user; those three services also null the matching BaseApplication values. If one clear
	 * throws, the stores after it are not cleared.
	 */
	public void quitClear(){
		testImageDao.clear();
		testPlanResultDao.clear();
		testPlanStageDao.clear();
		testPlanPeriodDao.clear();
		testDataResultDao.clear();
		testDataStageDao.clear();
		testDataPeriodDao.clear();
		deviceService.clear();
		userInfoService.clear();
		userSerivce.clear();
	}
}
