/*
 * Turns the numeric status codes delivered in msg.what into retry counting, log lines and
 * heartbeat sends for one Bluetooth link. handleMessage dispatches each code to a protected hook,
 * so a subclass changes behaviour by overriding hooks, not the switch. The hooks share the retry
 * counters below: each failure hook counts up to its limit and then calls its "...Many" or
 * "...Error" hook. A successful connection resets most of the counters, and every heartbeat goes
 * through the BluetoothDataProcess instance obtained in the constructor.
 */
package com.bramefen.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BluetoothHandler extends Handler
{
	private BluetoothDataProcess btclient;
	/**
	 * Number of extra not-found reports tolerated: with 2, the first two reports raise
	 * deviceNotFindNum from 0 to 2 and the third calls deviceNotFoundMany.
	 */
	public int deviceNotFindTimeOut=2;//未找到设备，延时可以多试几次
	public int deviceNotFindLikeTimeOut=3;//未找到疑似设备，延时可以多试几次
	public  int connectfailedTimeOut=3;//未连上设备，延时可以多试几次
	
	private int systemInfoNum=0;//系统信息处理次数
	/**
	 * Reset only in btConnectionSucceed and connectError; dataTimeOutNum is reset only in
	 * deviceDataTimeOutMany, not on a successful connection.
	 */
	protected int connectNum=0;//连接失败后尝试次数
	protected int deviceNotFindNum=0;//未找到设备次数
	protected int deviceNotFindLikeNum=0;//未找到疑似设备次数
	protected int dataTimeOutNum=0;//数据读取超时
	
	protected SendParamBean sendParamBean;
	public BluetoothHandler(Context context)
	{
		// Passes this handler into the shared instance, so the heartbeat sends below all go
		// through that instance.
		btclient=BluetoothDataProcess.getInstance(context, this);//蓝牙工具类
    }

	/**
	 * 核心业务逻辑
	 */
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch(msg.what)
	    {
		case 200://连接成功
			//发送心跳包
			btConnectionSucceed();
			break;
		case 302://设备未找到
			deviceNotFound();
			break;
		case 530://设备配对失败
			devicePairFailure();
			break;
		case 500://连接失败
			connectfailed(msg);
			break;
		case 510://蓝牙未打开
			btOpenFailure();
			break;
		case 101://找到疑似设备
			foundLikeDevice();
			break;
		case 301://没有找到疑似设备
			unfoundLikeDevice();
			break;
		case 102://找到设备
			foundDevice();
			break;
		case 4://心跳响应
			// Case 4 needs msg.obj to be a String or the cast throws ClassCastException; a null
			// obj or any text other than "OK" or "CRCE" is ignored.
			String heartbeatReponse=(String)msg.obj;
			if("OK".equals(heartbeatReponse))
			{
				heartbeatResponseSucceed(msg);
			}else if("CRCE".equals(heartbeatReponse))
			{
				// A "CRCE" reply makes the handler send the heartbeat again at once, with no retry
				// limit.
				btclient.sendHeartbeat();
			}
			break;
		case 601:
			deviceDataTimeOut();
			break;
		case 600:
			systemInfo();
			break;
		case 602:
			systemInfoOver();
			break;
		case 514:
			btStart();
			break;
		case 550:
			btEnd();
			break;
	   }
	}

	
	protected void btStart()
	{
		
	}
	protected void btEnd()
	{
		
	}
	protected void btOpenFailure()
	{
		
	}
	/**
	 * Clears the failure counters before the first heartbeat. Clearing systemInfoNum also lets the
	 * next 600 code call deviceSystemInfo again.
	 */
	protected void btConnectionSucceed()
	{
		connectNum=0;
		systemInfoNum=0;
		deviceNotFindNum=0;
		deviceNotFindLikeNum=0;
		
		btclient.sendHeartbeat();
	}
	protected void connectfailed(Message msg)
	{
		BtToolsUtil.btLog("BluetoochHandler","重新链接蓝牙模块"+(connectNum+1)+"次");
		// With connectfailedTimeOut 3, the first three failures raise connectNum to 3 and the
		// fourth calls connectError, which sets it back to 0.
		if(connectNum<connectfailedTimeOut)
		{
			connectNum++;
		}else
		{
			connectError(msg);
		}
	}
	protected void connectError(Message msg)
	{
		 BtToolsUtil.btLog("BluetoochHandler","设备多次连接失败！！");
		 connectNum=0;
	}
	 protected void deviceNotFound()
	 {
		 BtToolsUtil.btLog("BluetoochHandler","设备没有找到"+(deviceNotFindNum+1)+"次");
		 if(deviceNotFindNum<deviceNotFindTimeOut)
		 {
			 deviceNotFindNum++;
		 }else
		 {
			 deviceNotFoundMany();
		 }
	 }
	 /**
	  * 设备多次没有找到
	  */
	 protected void deviceNotFoundMany()
	 {
		 BtToolsUtil.btLog("BluetoochHandler","设备多次没有找到！！");
		 deviceNotFindNum=0;
	 }
	  protected void devicePairFailure()
	  {
		  BtToolsUtil.btLog("BluetoochHandler","设备配对失败");
	  }
	  protected void foundLikeDevice()
	  {
		  BtToolsUtil.btLog("BluetoochHandler","找到疑似设备");
		  deviceNotFindLikeNum=0;
			
	  }
	  protected void unfoundLikeDevice()
	  {
		  BtToolsUtil.btLog("BluetoochHandler","没有找到疑似设备"+(deviceNotFindLikeNum+1)+"次");
		  
		  // Both the first and the middle branch count up, so with a limit of 3 the fourth and
		  // later reports call unfoundLikeDeviceMany. The count is not reset there, so every
		  // further report calls it again until foundLikeDevice clears it.
		  if(deviceNotFindLikeNum<1)
		  {
			  deviceNotFindLikeNum++;
				
		  }else if(deviceNotFindLikeNum<deviceNotFindLikeTimeOut)
		  {
			  deviceNotFindLikeNum++;
		  }else
		  {
			  unfoundLikeDeviceMany();
		  }
		  
	  }
	  /**
	   * 没有找到疑似设备多次
	   */
	  protected void unfoundLikeDeviceMany()
	  {
		  BtToolsUtil.btLog("BluetoochHandler","疑似设备多次没有找到！！不再寻找！！");
	  }
 	 protected void foundDevice()
	 {
 		BtToolsUtil.btLog("BluetoochHandler","成功找到设备");
 		deviceNotFindNum=0;
 	 }
	 protected void systemInfo()
	 {
		 // Only the first 600 code after construction or a successful connection reaches
		 // deviceSystemInfo; later ones do nothing.
		 if(systemInfoNum==0)
		 {
			 systemInfoNum++; 
			 deviceSystemInfo(); 
		 }
	 }
	 protected void deviceSystemInfo()
	 {
		  BtToolsUtil.btLog("BluetoochHandler","系统还没有完全启动");
	 }
	 protected void systemInfoOver()
	 {
		  BtToolsUtil.btLog("BluetoochHandler","系统启动完毕");
		  //延时3秒后发送心跳包
		  new Thread()
		  {
			  public void run()
			  {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				btclient.sendHeartbeat();
			  }
		  }.start();
	 }
	 protected void heartbeatResponseSucceed(Message msg)
	 {
		 
	 }
	 protected void deviceDataTimeOut()
	 {
		 BtToolsUtil.btLog("BluetoochHandler","数据传输超时！！"+(dataTimeOutNum+1)+"次");
		 // Uses a fixed limit rather than a field: reports one to three raise dataTimeOutNum to 3,
		 // and the fourth calls deviceDataTimeOutMany, which clears it.
		 if(dataTimeOutNum>2)
		 {
			 deviceDataTimeOutMany();
		 }else
		 {
			 dataTimeOutNum++;
		 }
	 }
	 protected void deviceDataTimeOutMany()
	 {
		 BtToolsUtil.btLog("BluetoochHandler","数据传输多次超时！！");
		 dataTimeOutNum=0;
	 }
	 
	 public void setSendParamBean(SendParamBean sendParamBean)
	 {
		 this.sendParamBean=sendParamBean;
	 }
}
