/*
 * Declares the command set that a Bluetooth client for the device must implement. Each command has
 * a string code held as a constant and a matching send method, with several overloads for firmware
 * positions, upgrade segments and photo capture. sendData sends raw string or byte content. The
 * remaining members track the last command sent, its start time and whether it has finished, so an
 * implementation can resend it or hold back the next command.
 */
package com.selledor.bluetooth.domuscope;

import java.io.File;

/**
 * Only sendXupb(int) among the command methods returns data: a byte array for the given segment
 * index. The other command methods return nothing.
 */
public interface IDomuscopeCommand {
	
	/**
	 * Every code in this list is exactly four characters long, so new codes should keep that
	 * length to match the rest of the set.
	 */
	public static final String SEND_COMMAND_XINF = "XINF";// 固件版本信息查询
	public static final String SEND_COMMAND_XMD5 = "XMD5";// 固件校验信息查询(MD5)
	public static final String SEND_COMMAND_XXXV = "XXXV";// 程序包版本信息查询
	public static final String SEND_COMMAND_XXXR = "XXXR";// ROM区版本信息查询
	public static final String SEND_COMMAND_XPOS = "XPOS";// 固件程序ROM存储位置查询
	public static final String SEND_COMMAND_XDUP = "XDUP";// 读取系统联网后的开门码并且删除掉存在本地的开门码
	/**
	 * Two sendXupb overloads use this code: one takes the whole firmware image as bytes, the other
	 * takes a segment index.
	 */
	public static final String SEND_COMMAND_XUPB = "XUPB";// 固件升级命令(分段)
	public static final String SEND_COMMAND_DEBUG =  "ECHO";// DEBUG回显命令
	public static final String SEND_COMMAND_OPENSED = "SED1";// 锁
	public static final String SEND_COMMAND_CLOSESED = "SED0";// 开
	public static final String SEND_COMMAND_OPENLED = "LED1";// 开灯
	public static final String SEND_COMMAND_CLOSELED = "LED0";// 关灯
	public static final String SEND_COMMAND_DEVICEINFO = "INFO";// 设备基本信息查询
	public static final String SEND_COMMAND_PHOTOGRAPH = "TKPH";// 取相命令
	/**
	 * LST0, LST1 and LST2 describe states of photo data rather than actions; the three
	 * sendGetPhoto status methods below are named after the same three states.
	 */
	public static final String SEND_COMMAND_PHOTO_NO = "LST0";// 当前无图片数据
	public static final String SEND_COMMAND_PHOTO_FAILURE = "LST1";// 故障，无法取相
	public static final String SEND_COMMAND_PHOTO_SUCCEED = "LST2";// 正常
	public static final String SEND_COMMAND_PHOTO_GET = "GETP";// 取照片数据命令
	public static final String SEND_COMMAND_BARCODE = "BARC";// 一维码扭描
	public static final String SEND_COMMAND_BSET = "BSET";// 设置蓝牙配对(名称&PIN码)
	public static final String SEND_COMMAND_HEARTBEAT = "HTBT";// 心跳包
	public static final String SEND_COMMAND_CLEARDEVICE = "DEL0";// 一键清空
	
	/**
	 * 固件版本信息查询
	 */
	public void sendXinf();
	
	/**
	 * 固件校验信息查询(MD5)
	 */
	public void sendXmd5();
	
	/**
	 * 版本信息查询
	 */
	public void sendVersionInfo();
	
	/**
	 * 固件程序ROM存储位置查询
	 */
	public void sendXpos(int index,short mFileLen,int mFileMD5);
	
	/**
	 * 固件程序ROM存储位置查询
	 */
	public void sendXpos(int index,String mFileMD5);
	
	/**
	 * 固件程序ROM存储位置查询
	 */
	public void sendXpos(int index);
	
	/**
	 * 读取系统联网后的开门码并且删除掉存在本地的开门码 
	 */
	public void sendXdup();
	
	/**
	 * 固件升级命令(分段) 
	 * @param byteFirmWare
	 */
	public void sendXupb(byte[] byteFirmWare);
	
	/**
	 * 固件升级命令(分段) 
	 * @param mIndex
	 * @return
	 */
	public byte[] sendXupb(int mIndex);
	
	/**
	 * DEBUG回显
	 * @param mDebugData
	 */
	public void sendDebug(String mDebugData);
	
	/**
	 * 锁
	 */
	public void sendOpenSed();
	
	/**
	 * 开
	 */
	public void sendCloseSed();
	
	/**
	 * 开灯					 
	 */
	public void sendOpenLed();
	
	/**
	 * 关灯                 
	 */
	public void sendCloseLed();
	
	/**
	 * 设备基本信息查询
	 */
	public void sendDeviceInfo();
	
	/**
	 * 取相命令
	 */
	public void sendPhotograph(int mCaseNum);
	
	/**
	 * 取相命令
	 */
	public void sendPhotograph(int mCaseNum,int mTest_finish,byte mReagentType,int mImageArrLen,byte mLightDirection,int mIdentifyResult);
	
	/**
	 * 取相命令
	 */
	public void sendPhotographSperm(int mCaseNum,int mTest_finish,byte mReagentType,int mMobility);
	
	/**
	 * 取相命令
	 */
	public void sendPhotographOther(int mCaseNum,int mTest_finish,byte mReagentType,int mImageArrLen);
	
	/**
	 * 获取照片准备状态
	 */
	public void sendGetPhotoNot();
	
	/**
	 * 获取照片准备状态
	 */
	public void sendGetPhotoSucceed();
	
	/**
	 * 获取照片准备状态
	 */
	public void sendGetPhotoFailure();
	
	/**
	 * 获取照片数据 
	 */
	public void sendGetPhoto(String mFileFullPath);
	
	/**
	 * 一维码扭描
	 */
	public void sendGetBarCode();
	
	/**
	 * 设置蓝牙配对(名称&PIN码)    
	 * @param mBarCode
	 * @param mPIN
	 */
	public void sendSetNamePin(String mBarCode ,String mPIN);
	
	/**
	 * 心跳包
	 */
	public void sendHeartbeat();
	
	/**
	 * 重启 
	 */
	public void sendRestart();
	
	/**
	 * 一键清空
	 */
	public void sendClearDevice();  
	
	/**
	 * The boolean is passed through to the implementation; this interface gives it no fixed
	 * meaning.
	 */
	public void sendData(String mSendContent,boolean mVisibility);
	
	/**
	 * Binary payloads such as firmware bytes should go through this overload, because turning
	 * arbitrary bytes into a String through a charset can change them.
	 */
	public void sendData(byte[] mSendBytes,boolean mVisibility);
	
	/**
	 * 重复发送指令!
	 */
	public void reSendCommand();
	
	/**
	 * 获得时间戳
	 */
	public long getStartTime();
	
	/**
	 * Get 创建的File
	 */
	public File getFile();
	
	/**
	 * GET
	 */
	public String getPreviousCommand();
	
	/**
	 * GET
	 */
	public byte[]  getPreviousCommandByte();
	
	/**
	 * Set
	 */
	public void setPreviousCommand(String mPreviousCommand);
	
	/**
	 * Set
	 */
	public void setPreviousCommandByte(byte[]  mPreviousCommandByte);
	
	public boolean isCommandFinish();  // 标示是否要发送下一条指令。
	
	/**
	 * Setting this flag is left to callers or to the implementation; the interface itself never
	 * sets it.
	 */
	public void    setCommandFinish(boolean mCommandFinish);
}
