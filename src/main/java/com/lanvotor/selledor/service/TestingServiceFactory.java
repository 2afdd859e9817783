/*
 * Starts and stops the countdown testing service, registers receivers for its testing broadcast
 * action, and computes a test progress percentage. An instance keeps the intent it last used to
 * start the service, so a stop through the same instance reuses that intent. Start and stop both
 * first ask ToolUtil whether the service named by CommonUtil.SERVICE_COUNTDOWN_TESTING is running,
 * so a repeated start is only logged. computePastTime depends on getPicTime to read the timestamp
 * at the front of image names.
 */
package com.lanvotor.selledor.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanvotor.selledor.broadcast.TestingBroadcast;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestImage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.CommonUtil;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestingServiceFactory {

	private static final String TAG = "TestingServiceFactory";
	private static final int endProgressNum = 95;
	
	/**
	 * Set by createIntent and cleared by the instance stop; it is null before this instance starts
	 * anything.
	 */
	private Intent serviceIntent;
	
	/**
	 * Puts testingParam in as a Serializable extra under the key "testingParam". The intent is
	 * both stored in the field and returned.
	 */
	private Intent createIntent(Context context,TestingParamVo testingParam){
		
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(context, CountDownTestingService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("testingParam", testingParam);
		serviceIntent.putExtras(bundle);
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.serviceIntent = serviceIntent;
		return serviceIntent;
	}
	
	public Intent startCountDownTestingService(Context context,TestingParamVo testingParam){
		
		if (ToolUtil.isServiceRunning(context, CommonUtil.SERVICE_COUNTDOWN_TESTING)) {
			
			LogUtil.i(TAG, "测试服务正在运行，不能重复开启!!");
			
		}else {
			
			serviceIntent = createIntent(context,testingParam);
			context.startService(serviceIntent);
			LogUtil.i(TAG, "测试服务已经成功开启...");
		}
		// If the service was already running, this returns whatever this instance stored earlier,
		// which is null when a different instance started it.
		return serviceIntent;
	}
	
	public boolean stopCountDownTestingService(Context context){
		
		
		boolean boo = false;
		if (ToolUtil.isServiceRunning(context,CommonUtil.SERVICE_COUNTDOWN_TESTING)) {
			
			if (serviceIntent != null) {
				
				boo = context.stopService(serviceIntent);
				serviceIntent = null;
				LogUtil.e(TAG, "测试服务已经成功关闭1...");
			}else {
				
				// No extras are needed to stop, because stopService matches by component, so this
				// bare intent names the same service class.
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, CountDownTestingService.class);
				serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				boo = context.stopService(serviceIntent);
				LogUtil.e(TAG, "测试服务已经成功关闭2...");
			}
		}else {
			LogUtil.e(TAG, "测试服务没有开启，不需要关闭 !!");
		}
		
		return boo;
	}
	
	/**
	 * Stops with an intent the caller supplies, and logs success whatever stopService returns.
	 */
	public static boolean stopCountDownTestingService(Context context,Intent serviceIntent){
		
		boolean boo = context.stopService(serviceIntent);
		LogUtil.e(TAG, "测试服务已经成功关闭...");
		return boo;
	}
	
	public static void registerTestingReceiver(Context context,TestingBroadcast testingBroadcast){
		
		// A null receiver is skipped without error, but unregisterTestingReceiver has no such
		// check.
		if (testingBroadcast != null) {
			
			IntentFilter testingIntentFilter = new IntentFilter();
			testingIntentFilter.addAction("com.lanvotor.selledor.service.testing");
			context.registerReceiver(testingBroadcast, testingIntentFilter);
		}
	}
	
	public static void unregisterTestingReceiver(Context context,TestingBroadcast testingBroadcast){
		
		context.unregisterReceiver(testingBroadcast);
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}
	
	/**
	 * For the sperm type, progress counts down as results accumulate: with SPERM_COUNT 30 and 12
	 * results, (30-12)/30 = 0.6 gives 60. Other types use timed images, and only the last result
	 * whose name parses sets the value, capped at endProgressNum (95). A list with no parseable
	 * names gives 0.
	 */
	public static int computePastTime(BaseTestType testType,List<TestPlanResult> resultPlanList){
		int showNum = 0; 
		 if (testType.getTestTypeEnName().equals("sperm")) {
				
			 
				float fromNow = AppConfig.SPERM_COUNT - resultPlanList.size();
				//总时间为0时，表示已经全部测试完成，所以到100
				float tempTime = fromNow/AppConfig.SPERM_COUNT;
				showNum = (int)(tempTime*100);
		}else{
			
			for (TestPlanResult testPlanResult : resultPlanList) {
				
				TestImage testImage = testPlanResult.getTestImage();
				int fromNow = testImage.getTestFromNow();
				
				String imageNmae= testPlanResult.getTestImage().getImageName();
				//formate:20150502133000_5.jpg
				Long testTime = getPicTime(imageNmae);
				if (testTime == null) {
					continue;
				}
				long currentTime = TimeUtil.getCurrentTime();
				//server time
				currentTime = TimeUtil.getDateTime(TimeUtil.toBeijingZone(TimeUtil.getDateTime(currentTime)));
				// Time is in seconds: pastTime = fromNow - (imageTime - now)/1000. For example,
				// with fromNow 600 and an image time 240 s ahead, pastTime is 360, and 95*360/600
				// gives 57.
				float pastTime = (float)(fromNow - ( testTime - currentTime) / 1000) ;
				
				
				// Once the image time is reached or passed, pastTime is at least fromNow, and
				// progress holds at 95.
				if (pastTime < fromNow) {
					
					showNum = (int) (endProgressNum*((pastTime)/fromNow));
					
				}else{
					
					showNum = endProgressNum;
					
				}
				
			}
		}
		 
		return showNum;
	}
	
	/**
	 * Parses the text before the first underscore as yyyyMMddHHmmss in the default time zone. A
	 * name with no underscore is parsed whole, and a null name or a parse failure returns null.
	 */
	public static Long getPicTime(String imageNmae){
		
		Long imageTime = null;
		if (imageNmae == null) {
			
			return imageTime;
		}
		
		String dateTime = imageNmae.split("_")[0];
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		try {
			date = simpleDateFormat.parse(dateTime);
			imageTime=date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageTime;
	}
}
