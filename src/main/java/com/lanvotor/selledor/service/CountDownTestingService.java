/*
 * Runs one timed test session in the background: it connects to a Bluetooth imaging device, waits
 * until each planned photo time, fetches the picture, stores it, uploads it, and reports progress
 * and results to the UI through one broadcast intent. The worker thread starts the flow, and
 * device callbacks and upload callbacks then push it forward by calling back into the service's
 * private methods. The field location records how far the flow has got (0 not connected, 1 test
 * started, 2 photo requested, 3 photo received), so a heartbeat after a reconnect can resume the
 * right step. Non-sperm tests use one plan result and a progress loop. Sperm tests walk the plan
 * list one step at a time, each step scheduled by the time in its image name.
 */
package com.lanvotor.selledor.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.testing.CountDownTestingActivity;
import com.lanvotor.selledor.db.dao.TestImageDao;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.Device;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestImage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestFinishVo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.main.CurrentPeriodTestDataService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.main.TestResultProcessBean;
import com.lanvotor.selledor.process.testing.DeviceCallBackService;
import com.lanvotor.selledor.process.testing.TestingService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.CommonUtil;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.bluetooth.BtCallBackBean;
import com.selledor.bluetooth.domuscope.BluetoothDomuscopeProcess;
import com.selledor.bluetooth.domuscope.DomuscopeFactory;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.DeviceStatusRequest;
import com.selledor.service.api.home.reqbean.UploadImageRequest;
import com.selledor.service.api.home.resbean.TestResultResponse;
import com.selledor.service.api.home.resbean.UploadPictureResponse;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ClassName:CountDownTestingService 
 */
public class CountDownTestingService extends Service{
	private static final String TAG = "CountDownTestingService";
	
	/**
	 * Source of picture bytes when AppConfig.IS_USE_DEVICE is false; sendGetPhotoCommand reads
	 * this file instead of asking the device.
	 */
	private static final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "images/image.txt";
	
	/**
	 * Acquired in onCreate and released in releaseResource, so the CPU stays awake for the whole
	 * countdown.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	private final int frequency = 1;//频率，每1秒轮询发送一次
	/**
	 * Progress that getProgressNum never exceeds; reaching it ends the countdown loop and triggers
	 * the photo request.
	 */
	private final int endProgressNum = 95;//计时暂停百分比点
	private final int reportServer = 98;//向服务器报告百分比点
	private final int testFinish = 100;//测试完成百分比点
	
	private BluetoothDomuscopeProcess btProcess;
	
	private SynchronizeService syncService;
	
	private TestingService testingService;
	
	private TestImageDao testImageDao;
	
	/**
	 * A single intent reused by every sendBroadcast call; its extras are overwritten each time,
	 * because each call writes all four keys.
	 */
	private Intent cdtsIntent;
	private TestingParamVo testingParam;
	private Bundle bundle;
	private TestImage currentTestImage;//当前测试阶段的 采集图像
	private TestPlanResult currentPlanResult;//当前测试阶段，便于缓存
	private BaseTestType testType;
	private List<TestPlanResult> planResultList;
	/**
	 * Set to step + 1 in onceSpermTest; the upload callback compares it with planResultList.size()
	 * to tell whether the last sperm round has finished.
	 */
	private int spermStep = 0;//精子测试步骤，默认是0表示一次测试，1-3以及n表示各次测试
	
	/**
	 * Set only in onDestroy; the countdown loop and the delayed sperm runnable check it so that no
	 * device command goes out after the service stops.
	 */
	private boolean isQuitTest = false;
	
	private NewThread newThread;
	
	private ApiRest apiRest;//api连接客户端
	private SendImageCallback sendImageCallback;//向服务器发送图片的回调函数
	
	private DeviceCallBack  deviceCallBack;
	
	/**
	 * Read by NewThread and by the heartbeat callback to choose between starting a test and
	 * re-sending the photo request.
	 */
	private int location = 0;//在发送命令类型中当前位置，默认初始为0
	
	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.i(TAG, "onCreate");
		// Must run before anything else, because the Bluetooth handler is built with
		// deviceCallBack and every later step uses these helpers.
		init();
		
		mWakeLock = ToolUtil.acquireWakeLock(CountDownTestingService.this);
		
		cdtsIntent = new Intent("com.lanvotor.selledor.service.testing");
		
	}

	private void init(){
		deviceCallBack = new DeviceCallBack(this);
		
		btProcess = DomuscopeFactory.buildBtHandler(this, deviceCallBack);
		
		sendImageCallback = new SendImageCallback(this);
		
		apiRest = new ApiRest(this);
		
		syncService = new SynchronizeService(this);
		
		testingService = new TestingService(this);
		
		testImageDao = new TestImageDao(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i(TAG, "onStartCommand");
		
		// A null intent leaves the fields untouched, so testType stays null on a fresh instance
		// and the service stops itself below.
		initParam(intent);
		
		if(testType != null){
			// The flow runs on its own thread because onceTest blocks, sleeping one second per
			// progress tick, and must not hold up the main thread.
			newThread = new NewThread();
			newThread.setDaemon(true);
			newThread.start();
		}else{
			Log.e(TAG, "onStartCommand: BBBBBBBBBBBBBBBBB");
			this.stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/*** 获取上个页面的intent参数 */
	private void initParam(Intent intent){
		if(intent != null){
			bundle = intent.getExtras();
			// Assumes the caller always puts a TestingParamVo under "testingParam"; testType and
			// planResultList both come from it.
			testingParam = (TestingParamVo)bundle.getSerializable("testingParam");
			
			testType = testingParam.getTestType();
			planResultList = testingParam.getResultPlans();
		}
	}
	
	private class NewThread extends Thread{
		@Override
		public void run() {
			super.run();
			//其他直接进行预备测试
			if (!"sperm".equals(testType.getTestTypeEnName())) {
				currentPlanResult = planResultList.get(0);
				currentTestImage = currentPlanResult.getTestImage();
				// 查看前一程序结束时，是否已经测试完成
				if (currentTestImage.getImageData() != null) {
					location = 3;
					receivePhotoSucceed(currentTestImage.getImageData());
					return;
				}
			}
			
			// With a real device and no connection yet, only the connect is started here; the
			// first heartbeat in DeviceCallBack then calls readyTest.
			if (location == 0 && AppConfig.IS_USE_DEVICE) {// 未连接设备
				Device device = BaseApplication.getDevice();
				try {
					btProcess.connectDevice(device.getBtName(), device.getBtPin());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// 已连接设备（测试流程重启）或者使用假数据
				readyTest();
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/*** 准备测试 */
	private void readyTest(){
		//精子测试或者其他测试
		if("sperm".equals(testType.getTestTypeEnName())){
			spermTest();
		}else{
			onceTest();
		}
	}
	
	/*** 精子测试 */
	private void spermTest(){
		// Shows progress already done by earlier sperm rounds: with SPERM_COUNT 4 and 2 plans
		// left, (4 - 2) / 4 * 100 = 50.
		int progressNum = (int) ((float)(AppConfig.SPERM_COUNT - planResultList.size()) / AppConfig.SPERM_COUNT *100);//当前进度
		sendBroadcast(0, progressNum);
		
		if(planResultList.size() > 0){
			onceSpermTest(0);
		}
		
	}
	
	/*** 一次精子测试 */
	private void onceSpermTest(int step){
		// Each round either reuses stored image bytes or schedules one photo fetch; the upload
		// callback calls this again with the next step until all plans are done.
		if(!isQuitTest){
			spermStep = step + 1;
			// Counts the current step as done: with SPERM_COUNT 4, 2 plans and step 1, (4 - (2 -
			// 1)) / 4 * 100 = 75.
			int progressNum = (int) ((float)(AppConfig.SPERM_COUNT - (planResultList.size() - step))/AppConfig.SPERM_COUNT *100);//当前进度
			LogUtil.e(TAG, Integer.toString(progressNum));
			sendBroadcast(0, progressNum);
			
			currentPlanResult = planResultList.get(step);
			currentTestImage = currentPlanResult.getTestImage();
			if(currentTestImage.getImageData() != null){//测试完成
				receivePhotoSucceed(currentTestImage.getImageData());
				return;
			}
			
			// The planned photo time is parsed from the image name and compared with the current
			// time, shifted to Beijing zone, because the names use that zone.
			Long testTime = getPicTime(currentTestImage.getImageName());
			Long currentTime = TimeUtil.getCurrentTime();
			//北京时间
			currentTime = TimeUtil.getDateTime(TimeUtil.toBeijingZone(TimeUtil.getDateTime(currentTime.longValue())));
			// Waits until the planned time plus 3 seconds; e.g. a photo 60 s ahead gives 63 s. A
			// time already past gives a negative delay, which Handler treats as zero, so the fetch
			// runs at once.
			int num = (int)((testTime - currentTime)/1000) + 3;//迟后3秒
			// mhandler was made when the service object was built, so this runnable runs on that
			// thread's looper rather than on the worker thread.
			mhandler.postDelayed(new Runnable() {
			
				@Override
				public void run() {
					if(!isQuitTest)
						sendGetPhotoCommand();
				}
			}, num * 1000);
		}
	}

	/*** 非精子测试 */
	private void onceTest(){
		// Non-sperm tests use only the first plan result; getProgressNum reads the same entry.
		currentPlanResult = planResultList.get(0);
		currentTestImage = currentPlanResult.getTestImage();
		
		int progressNum = 0;
		
		//反馈百分比
		while (true) {
			progressNum = getProgressNum();
			LogUtil.e(TAG, Integer.toString(progressNum));
			sendBroadcast(0, progressNum);
			if (progressNum >= endProgressNum) {// 显示picture
				
				sendGetPhotoCommand();
				
				return;
			}else{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			
			if(isQuitTest)
				return;
		}
	}
	
	/*** 获取当前进度数 */
	private int  getProgressNum(){
		// Progress is time-based: the image name holds the planned photo time and getTestFromNow
		// is the countdown length in seconds.
		TestPlanResult testPlanResult = planResultList.get(0);
		String imageName = testPlanResult.getTestImage().getImageName();
		int getTestFromNow = testPlanResult.getTestImage().getTestFromNow();
		
		Log.e("kzq", "service:getTestFromNow-"+getTestFromNow);
		
		Long testTime = getPicTime(imageName);
		Long currentTime = TimeUtil.getCurrentTime();
		String localDateTimeStr = TimeUtil.getDateTime(currentTime.longValue());
		//北京时间
		String beijingDateTimeStr = TimeUtil.toBeijingZone(localDateTimeStr);
		currentTime = TimeUtil.getDateTime(beijingDateTimeStr);
		float fromStartTime = 0;
		if(testTime != null){
			// Elapsed seconds = countdown length minus seconds still to go; e.g. length 600 and
			// 300 000 ms remaining gives 600 - 300 = 300. With no parsable time, elapsed stays 0.
			fromStartTime = getTestFromNow - (testTime - currentTime) / 1000;
		}
		
		int progressNum;
		// Continuing the example, 300 / 600 * 95 = 47. A countdown length of 0 fails this test and
		// returns 95 at once.
		if (fromStartTime < getTestFromNow) {//未结束
			progressNum = (int) (fromStartTime / getTestFromNow * endProgressNum);
		}else{
			progressNum = endProgressNum;
		}
		return progressNum;
	}

	/*** 发送获取图片命令， 如果IS_USE_DEVICE为false，从本地获取图片数据，否则发送获取图片命令*/
	private void sendGetPhotoCommand(){
		// Marks the photo as requested, so a heartbeat after a reconnect re-sends this command
		// instead of restarting the test.
		location = 2;//发送获取图片命令
		
		if(AppConfig.IS_USE_DEVICE){//发送获取图片命令
			LogUtil.i(TAG, "picName: " + currentTestImage.getImageName());
			btProcess.getCommand().sendGetPhoto(currentTestImage.getImageName());
		}else{//从本地获取图片数据
			byte[] bytePic = ToolUtil.readTxtFile(CountDownTestingService.filePath);
			receivePhotoSucceed(bytePic);
		}
	}
	
	/*** 回调函数 接收图片成功 后
	 * 调用服务器发送图片 
	 */
	private void receivePhotoSucceed(byte[] bytePic){
		LogUtil.i(TAG, "发送图片到服务器");
		//发送后台百分比
		if(!"sperm".equals(testType.getTestTypeEnName())){
			sendBroadcast(1, reportServer);
		}
		
		//存入数据库
		currentTestImage.setImageData(bytePic);
		// The bytes are saved before upload so that a restarted service finds getImageData()
		// non-null and skips the device. The network retry also re-sends these stored bytes.
		testImageDao.update(currentTestImage);
		
		
		//发送给服务器
		sendPicToServer(bytePic);
	}
	
	/*** 向服务器发送图片 */
	private void sendPicToServer(byte[] picByte){
		UploadImageRequest uir = new UploadImageRequest();
		uir.setTransportType(1);
		uir.setPicByte(picByte);
		
		//设置条码：无条码或条码为"0"时自动生成条码
		String barCode;
		// A missing barcode or the value "0" makes the barcode come from the plan's reagent
		// instead of the image.
		if(currentTestImage.getImageBarcode() == null || currentTestImage.getImageBarcode().equals("0"))
			barCode = ToolUtil.getAutoBarCode(currentPlanResult.getBaseReagent());
		else
			barCode = currentTestImage.getImageBarcode();
		uir.setBarCode(barCode);
		uir.setTestType(currentPlanResult.getTestPlanStage().getBaseTestType().getTestTypeEnName());
		
		String testTimeStr = null,
			   planTimeStr = null;
		// 加北京时间
		try {
			// getTestTime() holds seconds and is multiplied by 1000 to make milliseconds. Both
			// times are converted to Beijing zone and GBK URL-encoded. If the encoding is refused,
			// both stay null and are sent as null.
			String testTimeTmp = TimeUtil.getDateTime(new Long(currentTestImage.getTestTime().intValue()).longValue() * 1000);
			testTimeStr = URLEncoder.encode(
					TimeUtil.toBeijingZone(testTimeTmp), "GBK");
			String planTimeTmp = TimeUtil.getDataTime(currentPlanResult.getPlanTime());
			planTimeStr = URLEncoder.encode(
					TimeUtil.toBeijingZone(planTimeTmp), "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		uir.setTestTime(testTimeStr);
		uir.setPlanTime(planTimeStr);
		
		//服务器调试使用默认数据
		if(AppConfig.IS_USE_DEVICE){
			uir.setDebug(false);
		}else{
			uir.setDebug(true);
		}
		
		
		apiRest.sendImage(uir, BaseApplication.getUser_2().getToken(), BaseApplication.getDevice().getBtName(), sendImageCallback);
	}

	/*** 向服务器发送图片回调 */
	private static class SendImageCallback extends ApiRestCallBack<UploadPictureResponse>{
		/**
		 * Held weakly so a pending network callback does not keep a destroyed service alive.
		 */
		private WeakReference<CountDownTestingService> serviceWeak;
		/**
		 * Built once per service in init, so it gathers one TestDataResult per sperm round until
		 * the last round merges them into the final bean.
		 */
		private List<TestDataResult> testDataResultList = new ArrayList<TestDataResult>();

		public SendImageCallback(CountDownTestingService service) {
			super(service);
			this.serviceWeak = new WeakReference<CountDownTestingService>(service);
		}

		@Override
		public void onSucceed(BaseResBean<UploadPictureResponse> baseRes) {
			UploadPictureResponse uploadResult = baseRes.getResultObj();
			
			List<TestResultResponse> resultList = uploadResult.getTestResult();
			if(resultList != null && resultList.size()>0){
				TestResultProcessBean testResultProcessBean;
				for (Iterator<TestResultResponse> resultIt = resultList.iterator(); resultIt.hasNext();) {
					TestResultResponse resultRes = resultIt.next();
					int code = resultRes.getCode();
					String reagentType = resultRes.getTestPaper();
					// Results are acted on only when their test paper key is present in the
					// application's reagent map; others are ignored.
					if(BaseApplication.getReagentMap().get(reagentType) != null){
						// These codes mark the test for repeat: the plan is reset through
						// syncService, the UI gets sign 2 with the code, and a "retest"
						// notification is shown.
						if(500 == code || 501 == code
								|| 502 == code || 504 == code
								|| 201 == code){//测试完成，重新测试
							LogUtil.i("CountDownTestingService", "测试完成，重新测试！！");
							
							serviceWeak.get().syncService.processReTest(serviceWeak.get().currentPlanResult);//改为正常状态
							
							serviceWeak.get().sendBroadcast(2, code);
							serviceWeak.get().sendNotification(null, code);
							
							serviceWeak.get().finish();
						}else{//测试正常
							testResultProcessBean = serviceWeak.get().syncService.processTestResultWoman(serviceWeak.get().currentPlanResult, uploadResult);
							
							if("sperm".equals(serviceWeak.get().testType.getTestTypeEnName())){//精子测试一次完成
								// Equality means the round just uploaded was the last plan;
								// otherwise the result is stored and the next round starts at
								// index spermStep.
								if(serviceWeak.get().spermStep == serviceWeak.get().planResultList.size()){//全部精子测试完成
									LogUtil.i("CountDownTestingService", "精子液化测试全部完成！！");
									testDataResultList.add(testResultProcessBean.getTestDataResultList().get(0));
									testResultProcessBean.setTestDataResultList(testDataResultList);
									
									// On success the alarm for the next plan is set, a
									// notification with state 300 is posted and the result bean is
									// broadcast with sign 2, and then the service stops.
									serviceWeak.get().sendAlarm();
									serviceWeak.get().sendNotification(testResultProcessBean, 300);
									serviceWeak.get().sendBroadcast(2, 300.0F, testResultProcessBean);
									
									serviceWeak.get().finish();
								}else{
									LogUtil.i("CountDownTestingService", "精子液化 "+ serviceWeak.get().spermStep+ " 次测试");
									testDataResultList.add(testResultProcessBean.getTestDataResultList().get(0));
									serviceWeak.get().onceSpermTest(serviceWeak.get().spermStep);
								}
							}else{//一次测试完成，成功
								LogUtil.i("CountDownTestingService", "一次测试完成，成功！！");
								
								serviceWeak.get().sendAlarm();
								serviceWeak.get().sendNotification(testResultProcessBean, 300);
								serviceWeak.get().sendBroadcast(2, 300.0F, testResultProcessBean);
								
								serviceWeak.get().finish();
							}
						}
					}
				}
			}
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			int code = baseRes.getCode();
			// Sign 4 carries upload problems: the server's code here, 500 for a server exception
			// and 0 for a network error.
			serviceWeak.get().sendBroadcast(4, code);
			
			serviceWeak.get().finish();
			
		}

		@Override
		public void onServerException(BaseResBean<Map<String, String>> baseRes) {
			serviceWeak.get().sendBroadcast(4, 500.0F);
			
			serviceWeak.get().finish();
		}

		@Override
		public void onNetWorkException() {
			// Unlike the other failures, a network error does not stop the service; the same
			// upload is tried again after 2 seconds.
			serviceWeak.get().sendBroadcast(4, 0.0F);
			
			//重发处理
			new Thread(){
				public void run() {
					super.run();
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The retry goes ahead only while the service is still running, so uploads
					// stop once finish or onDestroy has run.
					if(ToolUtil.isServiceRunning(serviceWeak.get(), "com.lanvotor.selledor.service.CountDownTestingService")){
						serviceWeak.get().sendPicToServer(serviceWeak.get().currentTestImage.getImageData());
					}
				};
			}.start();
		}
		
	}
	
	/*** 蓝牙设备回调函数 */
	private static class DeviceCallBack extends DeviceCallBackService{
		private WeakReference<CountDownTestingService> serviceWeak;
		
		/**
		 * Makes only the first successful heartbeat start or resume the test; later heartbeats
		 * only broadcast the device status.
		 */
		private boolean isReadyTest = true;//是否准备进入测试
		private int getPicNum;//获取图片的次数
		
		public DeviceCallBack(CountDownTestingService service) {
			super(service);
			this.serviceWeak = new WeakReference<CountDownTestingService>(service);
		}
		
		@Override
		protected void heartbeatResponseSucceed(BtCallBackBean btCallBackBean) {
			boolean exceptionReSend = this.exceptionReSend;
			super.heartbeatResponseSucceed(btCallBackBean);
			
			serviceWeak.get().sendBroadcast(3, 610.0F);
			
			if(isReadyTest){
				//准备测试，如果位置为位置0，则说明从配对设备过来；其余为服务出现异常情况
				if(serviceWeak.get().location == 0){
					// readyTest may enter the blocking countdown loop, so it runs on a new thread
					// and not on the callback's thread.
					new Thread(){
						@Override
						public void run() {
							super.run();
							serviceWeak.get().location = 1;
							serviceWeak.get().readyTest();
						}
					}.start();
				}else if(serviceWeak.get().location == 2){
					serviceWeak.get().sendGetPhotoCommand();
				}
				
				isReadyTest = false;
			}
			
		}
		
		@Override
		protected void photographResponse(BtCallBackBean btCallBackBean) {
			super.photographResponse(btCallBackBean);
			
			//照相动作响应，发送获取图片命令
			serviceWeak.get().sendGetPhotoCommand();
		}
		
		@Override
		protected void photographResponseFailure(BtCallBackBean btCallBackBean) {
			super.photographResponseFailure(btCallBackBean);
			serviceWeak.get().sendBroadcast(3, 616.0F);
		}
		
		@Override
		protected void getPhotoResponse(BtCallBackBean btCallBackBean) {
			super.getPhotoResponse(btCallBackBean);
			
			//图片
			byte[] bytePic = btCallBackBean.getResponseByte();
			
			// Resets the empty-photo counter so the next sperm round starts its retries from zero.
			serviceWeak.get().location = 3;//获取图片成功
			getPicNum = 0;//重置次数
			
			serviceWeak.get().sendBroadcast(3, 617.0F);
			//发送图片
			serviceWeak.get().receivePhotoSucceed(bytePic);
		}
		
		@Override
		protected void getPhotoNullResponse(BtCallBackBean btCallBackBean) {
			super.getPhotoNullResponse(btCallBackBean);
			
			LogUtil.i("DeviceCallBackService", "getPicNum: " + getPicNum);
			
			// Retry ladder for empty replies: counts 0 and 1 fetch again, count 2 retakes the
			// photo, count 3 fetches once more, and from count 4 only status 618 is broadcast.
			if(getPicNum < 2){
				 getPicNum ++ ;
				//重新获取图片
				serviceWeak.get().sendGetPhotoCommand();
			}else if(getPicNum == 2){//重新照相
				getPicNum ++;
				if("sperm".equals(serviceWeak.get().testType.getTestTypeEnName())){//精子测试
					serviceWeak.get().picSpermNull();//照片为空
				}else{
					serviceWeak.get().picNull();
				}
			// 加载图片2次后无图片
			}else if(getPicNum <= 3){
				 getPicNum ++ ;
				//重新获取图片
				serviceWeak.get().sendGetPhotoCommand();
			}else{
				serviceWeak.get().sendBroadcast(3, 618.0F);
			}
		}
		
		@Override
		protected void connectException() {
			super.connectException();
			
			serviceWeak.get().sendBroadcast(3, 142.0F);
			
		}

		@Override
		protected void connectFailed(int useTime) {
			super.connectFailed(useTime);
		}

		@Override
		protected void connectFailedMany() {
			super.connectFailedMany();
			
			serviceWeak.get().sendBroadcast(3, 612.0F);
		}

		@Override
		protected void deviceDataTimeOut() {
			super.deviceDataTimeOut();
			
			serviceWeak.get().sendBroadcast(3, 601.0F);
		}

		@Override
		protected void deviceDataTimeOutMany() {
			super.deviceDataTimeOutMany();
			
			serviceWeak.get().sendBroadcast(3, 615.0F);
		}

		@Override
		protected void foundDeviceFailure(int useTime) {
			super.foundDeviceFailure(useTime);
			serviceWeak.get().sendBroadcast(3, 125.0F);
		}
		
		@Override
		protected void foundDeviceFailureMany() {
			super.foundDeviceFailureMany();
			serviceWeak.get().sendBroadcast(3, 614.0F);
		}

		@Override
		protected void devicePairFailure(int useTime) {
			super.devicePairFailure(useTime);
		}
	}
		
	/***  发送图片回调后，精子重新照相
	 *   根据最后一个测试图片的时间来重新照相
	 * */
	private void picSpermNull(){
		LogUtil.i(TAG, "没有图片数据，重新照相Sperm");
		TestImage lastTestImage = planResultList.get(planResultList.size() - 1).getTestImage();
		
		String picName = lastTestImage.getImageName();
		String barcode = lastTestImage.getImageBarcode();
		long lastTestTime = getPicTime(picName);
		long currentTime = TimeUtil.getCurrentTime();
		//北京时间
		currentTime = TimeUtil.getDateTime(TimeUtil.toBeijingZone(TimeUtil.getDateTime(currentTime)));
		long timeDiff = (lastTestTime - currentTime)/ 1000;//秒
		
		int time = Long.valueOf(TimeUtil.getCurrentTime()/1000).intValue();
		int fromNow = 0;
		// Remaining rounds, the current one included: with 3 plans and spermStep 2, count is 2.
		int count = planResultList.size() - spermStep + 1;
		int interal = 1;//时间间隔，单位秒
		// With 120 s left and count 2, photos fall 60 s apart; when the last planned time has
		// passed, they are 1 s apart.
		if(timeDiff > 0){
			interal = (int)(timeDiff / count);
		}
		
		String[] picNames = new String[count];
		for(int i = 0; i < count; i++){
			picNames[i] = ToolUtil.buildPicName(time + fromNow + i * interal, barcode);
			
			// Rewrites each remaining plan's image in place and in the database, so later rounds
			// read the new names and times.
			TestImage currentTestImage = planResultList.get(spermStep - 1 + i).getTestImage();//数据库里的数据
			currentTestImage.setImageName(picNames[i]);
			currentTestImage.setTestFromNow(fromNow);
			currentTestImage.setTestCount(count);
			currentTestImage.setTestInteral(interal);
			
			testImageDao.update(currentTestImage);//修改数据库图片信息
			planResultList.get(spermStep - 1 + i).setTestImage(currentTestImage);//修改测试程序图片信息
			
			// The first rewritten entry becomes the current round, matching the photo the device
			// will take first.
			if(i == 0){
				currentPlanResult = planResultList.get(spermStep - 1);
				this.currentTestImage = currentTestImage;
			}
		}
		
		//发送命令精子命令
		btProcess.getCommand().sendPhotographSperm(time, fromNow, (byte)count, interal);
		
	}
	
	/***  发送图片回调后，重新照相 */
	private void picNull(){
		LogUtil.i(TAG, "没有图片数据，重新照相");
		// A single photo is retaken at once: the current time in seconds, no offset, count 1, no
		// interval.
		int testTime = Long.valueOf(TimeUtil.getCurrentTime()/1000).intValue();
		int fromNow = 0;
		byte count = 1;
		int interal = 0;
		
		//发送命令
		btProcess.getCommand().sendPhotographOther(testTime, fromNow, count, interal);
				
		//获取新的图片名字
		String imageName = ToolUtil.buildPicName(testTime + fromNow + interal, currentTestImage.getImageBarcode());
		currentTestImage.setTestTime(testTime);
		currentTestImage.setTestFromNow(fromNow);
		currentTestImage.setImageName(imageName);
		
		//修改数据库图片信息
		testImageDao.update(currentTestImage);
		
		LogUtil.i(TAG, "新的图片名称："+imageName);
	}
	
	/*** 发送后台百分比 */
	private void sendBroadcast(int sign, float intValue){
		sendBroadcast(sign, intValue, null);
	}
	
	/*** 发送后台百分比 */
	private void sendBroadcast(int sign, float intValue, TestResultProcessBean testResultProcessBean){
		Bundle bundle = new Bundle();
		bundle.putInt("sign", sign);
		bundle.putFloat("intValue", intValue);
		bundle.putSerializable("testResultProcessBean", testResultProcessBean);
		bundle.putSerializable("testingParam", testingParam);
		
		cdtsIntent.putExtras(bundle);
		sendBroadcast(cdtsIntent);
	}
	
	/*** 发送通知 */
	private void sendNotification(TestResultProcessBean testResultProcessBean, int testState) {
		CurrentPeriodTestDataService currentPeriodTestDataService = new CurrentPeriodTestDataService(this);
		
		String info = "";
		String nextTestTime = "";
		
		List<TestDataResult> testDataResultList = null;
		// A null bean means the test must be repeated, so the notification gives only the retest
		// message and no next time.
		if (testResultProcessBean == null) {
			info = "请立即重新测试";
		} else {
			testDataResultList = testResultProcessBean.getTestDataResultList();
			TestDataResult testDataResult = null;
			BaseReagent baseReagent = null;
			
			if (testDataResultList != null && testDataResultList.size() > 0) {
			    testDataResult = testDataResultList.get(0);
			    baseReagent = testDataResult.getReagentBaseReagent();
			    info = baseReagent.getReagentTitle() + " 号测试完毕";
			}
			
			// These reagents show no next test time, FSH shows a fixed prompt, and any other
			// reagent looks up the next planned test of the same test type.
			if (baseReagent != null && (baseReagent.getReagentEnName().equals("MOCK") 
					|| baseReagent.getReagentEnName().equals("SEMEN") || baseReagent.getReagentEnName().equals("MFSH"))) {
			} else if (baseReagent != null && baseReagent.getReagentEnName().equals("FSH")) {
				nextTestTime = "请立即进行1D测试";
			} else {
			    TestPlanResult nextPlanResult = currentPeriodTestDataService
					.getNextTestPlanResult(testDataResult
							.getStorgeTestDataStage()
							.getBaseTestType());
				if(nextPlanResult != null){
					Timestamp planTime = nextPlanResult.getPlanTime();
					nextTestTime = "下次测试时间：" + TimeUtil.getDataTime(planTime);
				}
				
			}
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		
		//flags   关闭所有除此界面的其他界面
		Intent intent = null;
		try {
			intent = new Intent(this, Class.forName(CountDownTestingActivity.class.getName()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Bundle bundle = new Bundle();
		TestFinishVo testFinishVo = currentPeriodTestDataService.buildTestFinishVo(testType, testDataResultList, testState);
		bundle.putSerializable("testFinishVo", testFinishVo);
		
		intent.putExtras(bundle);
		
		// The fixed request code and notification id make each new notification replace the last
		// one, and FLAG_UPDATE_CURRENT replaces the stored extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = builder.setContentTitle(info)
				.setContentText(nextTestTime)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent)
				.setWhen(TimeUtil.getCurrentTime()).getNotification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = info;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 发动通知
		notificationManager.notify(R.string.app_name, notification);
	}
	
	/*** 测试完成后，设置下次测试的提醒闹钟 */
	private void sendAlarm(){
		CurrentPeriodTestDataService currentPeriodTestDataService = new CurrentPeriodTestDataService(CountDownTestingService.this);
		
		Timestamp planTime = null;
		
		// Without a next planned test no alarm is set; with one, the alarm fires
		// AppConfig.ALARM_TIME seconds before it.
		TestPlanResult nextPlanResult = currentPeriodTestDataService.getNextTestPlanResult();
		if(nextPlanResult != null){
			planTime = nextPlanResult.getPlanTime();
		}
		
		Intent  intent = new Intent(this, AlarmReceiver.class);
		// The same request code and FLAG_UPDATE_CURRENT make a new alarm replace any earlier one
		// set this way.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if(planTime != null){
			long alarmTime = TimeUtil.getDataTimeToLong(planTime) - AppConfig.ALARM_TIME * 1000; //提前提醒
			LogUtil.i(TAG, "提醒时间:" + TimeUtil.getDateTime(alarmTime));
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		}
	}
	
	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "on destory");
		
		
		// Set before the release so the countdown loop and delayed runnables stop sending device
		// commands.
		isQuitTest = true;
		
		releaseResource();
		
		super.onDestroy();
	}
	
	private void finish(){
		this.stopSelf();
	}

	private void releaseResource(){
		// Interrupting wakes onceTest from its sleep, and it returns at the catch.
		if(newThread != null)
			newThread.interrupt();
		
		if(AppConfig.IS_USE_DEVICE){
			if(btProcess != null){
				btProcess.close();
			}
			
			// The shutdown status report is sent at most once per raised flag, because the flag is
			// cleared right after the request.
			if(CommonUtil.UPLOAD_CLOSE_DEVICE){
				DeviceStatusRequest deviceStatusRequest = new DeviceStatusRequest();
				deviceStatusRequest.setStatus(40);
				deviceStatusRequest.setDeviceNo(BaseApplication.getDevice().getBtName());
				deviceStatusRequest.setUpdateDate(TimeUtil.getDateTime(TimeUtil.getCurrentTime()));
				deviceStatusRequest.setCellId(ApiRest.CELLID.toString());
				apiRest.putDeviceStatus(BaseApplication.getUser_2().getToken(), BaseApplication.getDevice().getDeviceCode(), deviceStatusRequest, null);
				CommonUtil.UPLOAD_CLOSE_DEVICE = false;
			}
		}
		
		ToolUtil.releaseWakeLock(mWakeLock);
	}
	
	/**
	 * Used only to delay the sperm photo fetch; it handles no messages of its own.
	 */
	Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/*** 获取图片name中的时间戳 */
	public static Long getPicTime(String imageName){
		if(imageName == null)
			return null;
		
		String[] splits = imageName.split("_");
		String imageTime = splits[0];
		
		Long picTime = null;
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = df.parse(imageTime);
			
			picTime = date.getTime();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return picTime;
	}
	
}
