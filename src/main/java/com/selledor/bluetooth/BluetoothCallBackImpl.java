/*
 * Receives Bluetooth progress events from a BluetoothCenter and routes each message code to an
 * overridable hook that logs and keeps retry counters. Every call to onCallBackResult first stores
 * the center and its logger, which the hooks then use to restart a search, reconnect or quit.
 * Device-not-found, like-device-not-found and connect failures each keep their own count, compared
 * with a public limit; the retry happens every time, and once the count reaches the limit the
 * matching "Many" hook runs instead of the per-try log.
 */
package com.selledor.bluetooth;

public class BluetoothCallBackImpl implements IBluetoothCallBack {
	
	private static final String TAG = "BluetoothCallBackImpl";
	
	//最大重试次数
	public int deviceNotFindTimeOut=3;
	/**
	 * Limits are public and can be changed by a caller before events arrive; each counter below is
	 * compared against its limit.
	 */
	public int connectFailedTimeOut=3;
	public int deviceNotFindLikeTimeOut=3;
	public int dataTimeOut=2;
	
	//记录连接次数
	protected int connectNum=0;
	protected int deviceNotFindNum=0;
	protected int deviceNotFindLikeNum=0;
	protected int dataTimeOutNum=0;
	
	//是否断开连接，标识符
	protected boolean isStopConnection = false;
	/**
	 * When set, the next failure of that kind quits the center instead of retrying, and the flag
	 * is cleared so only that one failure is affected.
	 */
	protected boolean isStopFind =false;
	
	protected BluetoothCenter btCenter;
	private BtLogUtil btLogUtil;
	
	@Override
	public void onCallBackResult(BluetoothCenter btCenter,
			BtCallBackBean btCallBackBean) {
		// Both are stored on every call, so hooks must only run after at least one event has come
		// through here.
		this.btCenter = btCenter;
		this.btLogUtil = btCenter.btLogUtil;
		// Codes not listed fall to default and are ignored.
		switch (btCallBackBean.getMessageCode()){
			case 100 :
				btStart(); 
				break;
			case 111 : 
				btOpenStart();
				break;
			case 112:
				btOpenSucceed(btCallBackBean.getUseTime());
				break;
			case 113:
				btOpenFailure();
				break;
			case 114:  
				btOpened(); 
				break; 
			case 120:
				searchStart();
				break;
			case 121:
				searchFinish(btCallBackBean.getUseTime());
				break;
			case 122:
				foundLikeDeviceSucceed(btCallBackBean.getUseTime());
				break;
			case 123:
				foundLikeDeviceFailure(btCallBackBean.getUseTime());
				break;
			case 124:
				foundDeviceSucceed(btCallBackBean.getUseTime());
				break;
			case 125:
				foundDeviceFailure(btCallBackBean.getUseTime());
				break;
			case 126:
				foundDeviceManySucceed(btCallBackBean.getUseTime());
				break;
			case 127:
				foundDeviceOneSucceed(btCallBackBean.getUseTime());
				break;
			case 130:
				devicePairStart();
				break;
			case 131:
				devicePairSucceed(btCallBackBean.getUseTime());
				break;
			case 132:
				devicePairFailure(btCallBackBean.getUseTime());
				break;
			case 133:
				devicePaired();
				break;
			case 140:
				connectStart();
				break;
			case 141:
				connectSucceed(btCallBackBean.getUseTime());
				break;
			case 142:
				connectFailed(btCallBackBean.getUseTime());
				break;
			case 143:
				connectEnd(btCallBackBean.getUseTime());
				break;
			case 144:
				connectException();
				break;
			case 101:
				btEnd();
				break;
			default:break;
		}
	}	
	/**
	 * 蓝牙服务开始
	 */
	protected void btStart(){
	}
	/**
	 * 蓝牙服务结束，初始化所有次数
	 */
	protected void btEnd(){
		// All four counters go back to zero so a new service run starts with fresh retry budgets.
		connectNum=0;
		deviceNotFindNum=0;
		deviceNotFindLikeNum=0;
		dataTimeOutNum=0;
	}
	
	/**
	 * 蓝牙打开开始
	 */
	protected void btOpenStart(){
		btLogUtil.i(TAG, "蓝牙开启进行中...");
	}
	/**
	 * 蓝牙打开成功
	 */
	protected void btOpenSucceed(int useTime){
		btLogUtil.i(TAG, "蓝牙开启成功");
	}
	/**
	 * 蓝牙打开失败
	 */
	protected void btOpenFailure(){
		btLogUtil.i(TAG, "蓝牙开启失败");
	}
	/**
	 * 蓝牙已经打开
	 */
	protected void btOpened(){
		btLogUtil.i(TAG, "蓝牙已经开启");
	}
	
	/**
	 * 蓝牙搜索开始
	 */
	protected void searchStart(){
		btLogUtil.i(TAG, "蓝牙搜索开始");
	}
	/**
	 * 蓝牙搜索完毕
	 * @param useTime
	 */
	protected void searchFinish(int useTime){
		btLogUtil.i(TAG, "蓝牙搜索完毕");
	}
	/**
	 * 找到设备
	 */
	protected void foundDeviceSucceed(int useTime){
		btLogUtil.i(TAG, "成功找到设备");
		deviceNotFindNum=0;
	}
	/**
	 * 找到多台设备
	 */
	protected void foundDeviceManySucceed(int useTime){
		btLogUtil.i(TAG, "成功找到多台设备");
		deviceNotFindNum=0;
	}
	/**
	 * 找到1台设备
	 */
	protected void foundDeviceOneSucceed(int useTime){
		btLogUtil.i(TAG, "成功找到1台设备");
		deviceNotFindNum=0;
	}
	/**
	 * 当前没有找到设备
	 */
	protected void foundDeviceFailure(int useTime){
		if(isStopFind){
			btCenter.quit();
			isStopFind = false;
		}else{
			// The search is restarted before the count is checked, so reaching the limit does not
			// stop retries.
			btCenter.searchBT();
			// With the limit 3, failures one to three log counts 1, 2 and 3; the fourth finds
			// deviceNotFindNum at 3 and calls foundDeviceFailureMany, which logs 4.
			if(deviceNotFindNum<deviceNotFindTimeOut){
				btLogUtil.i(TAG, "设备没有找到:"+(deviceNotFindNum+1)+"次");
			}else{
				foundDeviceFailureMany();
			}
			deviceNotFindNum++;
		}
	}
	/**
	 * 当前没有找到设备,多次重启搜索没有结果
	 */
	protected void foundDeviceFailureMany(){
		btLogUtil.i(TAG, "设备多次没有找到:"+(deviceNotFindNum+1)+"次");
	}
	/**
	 * 找到疑似设备
	 */
	protected void foundLikeDeviceSucceed(int useTime){
		btLogUtil.i(TAG, "找到疑似设备");
		deviceNotFindLikeNum=0;
	}
	/**
	 * 当前没有找到疑似设备
	 */
	protected void foundLikeDeviceFailure(int useTime){
		//重启搜索
		btCenter.searchBT();
		// Unlike foundDeviceFailure, there is no stop flag here, so a like-device failure always
		// restarts the search.
		if(deviceNotFindLikeNum<deviceNotFindLikeTimeOut){
			btLogUtil.i(TAG, "没有找到疑似设备"+(deviceNotFindLikeNum+1)+"次");
		}else{
			foundLikeDeviceFailureMany();
		}
		deviceNotFindLikeNum++;
	}
	/**
	 * 多次没有找到疑似设备
	 */
	protected void foundLikeDeviceFailureMany(){
		btLogUtil.i(TAG, "多次没有找到疑似设备:"+(deviceNotFindLikeNum+1)+"次");
	}
	
	/**
	 * 设备配对开始
	 */
	protected void devicePairStart(){
		btLogUtil.i(TAG, "设备配对中...");
	}
	/**
	 * 设备配对成功
	 */
	protected void devicePairSucceed(int useTime){
		btLogUtil.i(TAG, "设备配对成功");
	}	
	/**
	 * 设备配对失败
	 */
	protected void devicePairFailure(int useTime){
		btLogUtil.i(TAG, "设备配对失败");
	}
	/**
	 * 设备已配对
	 */
	protected void devicePaired(){
		btLogUtil.i(TAG, "设备已经配对");
	}
	
	/**
	 *设备连接开始
	 */
	protected void connectStart(){
		btLogUtil.i(TAG, "设备连接中...");
	}
	
	/**
	 * 设备连接成功
	 */
	protected void connectSucceed(int useTime){
		btLogUtil.i(TAG, "设备连接成功");
		// A connection clears the connect and both not-found counts, but not dataTimeOutNum.
		connectNum = 0;
		deviceNotFindNum=0;
		deviceNotFindLikeNum=0;
	}
	
	/**
	 * 设备连接失败
	 */
	protected void connectFailed(int useTime){
		if(isStopConnection){
			btCenter.quit();
			isStopConnection=false;
		}else{
			//重新链接设备
			btCenter.connectDevice();
			// Same counting as device search: the reconnect is sent first, and from the fourth
			// failure on with the limit 3, connectFailedMany runs each time.
			if(connectNum<connectFailedTimeOut){
				btLogUtil.i(TAG, "重新链接蓝牙模块:"+(connectNum+1)+"次");
			}else{
				connectFailedMany();
			}
			connectNum++;
		}	
	}
	/**
	 * 连接关闭
	 * @param useTime
	 */
	protected void connectEnd(int useTime){
		btLogUtil.i(TAG, "连接关闭！用时："+useTime);
	}
	
	/**
	 * 设备多次连接失败
	 */
	protected void connectFailedMany(){
		btLogUtil.i(TAG, "设备多次连接失败:" + (connectNum+1) + "次");
	}
	/**
	 * 连接异常，重新连接设备
	 */
	protected void connectException(){
		// Shares connectNum with connectFailed but neither checks the limit nor the stop flag, so
		// it always reconnects.
		btLogUtil.i(TAG, "connectException重新链接蓝牙模块"+(connectNum+1)+"次");
		connectNum++;
		btCenter.connectDevice();
	}

}
