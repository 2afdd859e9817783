/*
 * Handles the results of the Domuscope Bluetooth device and decides what to send next.
 * onCallBackResult reads each result's message code and routes it. Results marked CRCE, along with
 * error codes, cause a resend. Codes 15, 16, 18 and 19 drive a chunked file upload: chunk upload
 * with a CRC check, then a length check, then MD5. The boot, timeout and disconnect codes update
 * counters and flags, and a later heartbeat reply reads those flags to resend an unfinished
 * command.
 */
package com.selledor.bluetooth.domuscope;

import com.selledor.bluetooth.BluetoothCallBackImpl;
import com.selledor.bluetooth.BluetoothCenter;
import com.selledor.bluetooth.BtCallBackBean;
import com.selledor.bluetooth.BtLogUtil;
import com.selledor.bluetooth.BtUtil;

/**
 * com.selledor.bluetooth.domuscope.BtDomuscopeCallBackImpl
 * domuscope-bluetoothcallback基本实现
 *
 * 提供系统功能实现 数据超时，命令无法识别，连接错误'断开，系统初始化完毕
 * 重连
 */
public class BtDomuscopeCallBackImpl extends BluetoothCallBackImpl implements IBtDomuscopeCallBack{

	private static final String TAG="BtDomuscopeCallBackImpl";
	protected BluetoothDomuscopeProcess btclient;
	
	/**
	 * Counts how many startup-info messages (code 600) have been handled, so that only the first
	 * one is logged.
	 */
	private int systemInfoNum=0;
	protected BtLogUtil btLogUtil;
	// 最后一次接受的数值
	private int lastlocation=0;
	/**
	 * CRC32 of the last chunk returned by sendXupb, compared with the CRC the device reports for
	 * that chunk under code 16.
	 */
	private long lastCrc32=0;
	/**
	 * Set after a disconnect or a finished boot, and cleared after a heartbeat reply has resent
	 * the pending command.
	 */
	protected boolean exceptionReSend=false;
	@Override
	public void onCallBackResult(BluetoothCenter btCenter, BtCallBackBean btCallBackBean){
		// The process and logger are assigned again on every callback, before super runs, so any
		// overridden hook reached through the base handler sees the current process and logger.
		btclient=(BluetoothDomuscopeProcess) btCenter;
		btLogUtil=btclient.btLogUtil;
		super.onCallBackResult(btCenter, btCallBackBean);
		switch (btCallBackBean.getMessageCode()) {
		// 照相
		case 1:			
			if("OK".equals(btCallBackBean.getResponseStr())){
				photographResponse(btCallBackBean);
			}else if("CRCE".equals(btCallBackBean.getResponseStr())){
				btLogUtil.i(TAG, "照相指令CRCE校验失败！重发");
				// A resend needs a stored previous command; without one, only resendError is
				// logged.
				if(btclient.getCommand().getPreviousCommandByte()!=null){
					btclient.getCommand().reSendCommand();
				}else{
					resendError(btCallBackBean);
				}
			}
			else{
				photographResponseFailure(btCallBackBean);
			}
			break;
		// 获取图片列表
		case 2:
			if("CRCE".equals(btCallBackBean.getResponseStr())){
				btLogUtil.i(TAG,"PHOTO_NO CRCE校验失败！重发");
				btclient.getCommand().sendGetPhotoNot();
			}else{
				photoNoList(btCallBackBean);
			}
			break;
		// 获取图片
		case 3:
			byte[] bytePic=btCallBackBean.getResponseByte();
			if(bytePic==null){
				getPhotoNullResponse(btCallBackBean);
			}else{
				getPhotoResponse(btCallBackBean);
			}
			break;
		// 心跳
		case 4:
			if("OK".equals(btCallBackBean.getResponseStr())){
				heartbeatResponseSucceed(btCallBackBean);
			}else if("CRCE".equals(btCallBackBean.getResponseStr())){
				btclient.getCommand().sendHeartbeat();
			}
			break;
		// Debug
		case 9:
				if("CRCE".equals(btCallBackBean.getResponseStr())){
				btLogUtil.i(TAG, "DEBUG校验失败！重发");
				if(btclient.getCommand().getPreviousCommandByte()!=null){
					btclient.getCommand().reSendCommand();
				}else{
					resendError(btCallBackBean);
				}
			}else{
				debugResponse(btCallBackBean);
			}
		break;
		// 条码
		case 7:
			if("CRCE".equals(btCallBackBean.getResponseStr())){
				btLogUtil.i(TAG, "条码CRCE校验失败！重发");
				btclient.getCommand().sendGetBarCode();
			}else{
				barcodeResponse(btCallBackBean);
			}
			break;
		// Xpos之后的返回值
		case 16:
			// The response has the form "location|length|crc". For example, "1024|512|305419896"
			// means the chunk at offset 1024, with 512 bytes, has that CRC.
			String[] msg=btCallBackBean.getResponseStr().split("\\|");
			int sendLocation=Integer.parseInt(msg[0]);
			int fileLength=Integer.parseInt(msg[1]);
			long crc=Long.parseLong(msg[2]);
			// 校验
			if(lastCrc32==crc){
				// 递归
				byte[] fileByte=btclient.getCommand().sendXupb(sendLocation+fileLength);
				if(fileByte!=null){
					lastCrc32=BtUtil.getCrc32(fileByte);
				}else{
					xdupFinish();
				}
			}else{
				btLogUtil.i(TAG, "校验失败，重传!!");
				// On a mismatch, the offset is stored and XPOS is sent again; the OK reply (code
				// 15) then re-uploads from lastlocation in xposSuccessResponse.
				lastlocation=sendLocation;
				btclient.getCommand().sendXpos(sendLocation);
			}
			
			break;
		// xpos校验
		case 15:
			if("OK".equals(btCallBackBean.getResponseStr().trim())){
				xposSuccessResponse(btCallBackBean);
			}
			break;
		case 17:
			String str=btCallBackBean.getResponseStr();
			btLogUtil.i(TAG, str);
			break;
		// 文件长度校验
		case 18:
			String str1=btCallBackBean.getResponseStr();
			long xinf=Long.parseLong(str1);
			// The device's reported length must equal the local file length before the MD5 step
			// (XMD5, answered as code 19) is asked for.
			if(btclient.getCommand().getFile().length()==xinf){
				btclient.getCommand().sendXmd5();
			}else{
				
				btLogUtil.i(TAG, "XINF文件长度不正确!");
			}
			break;
		case 19:
			xmd5Finish(btCallBackBean);
			break;
		
		// 获取系统启动信息
		case 600:
			// Startup info can arrive many times, but systemInfo only acts on the first.
			systemInfo();
			break;
		// 数据传输时间超时
		case 601:			
			deviceDataTimeOut();
			break;
		// 数据传输未时间超时
		case 603:			
			deviceDataNotTimeOut();
			break;
		// 系统启动完毕
		case 602:
			systemInfoOver();
			break;
		// 收到未知命令
		case 604:
			commandError();
			break;
		// 获取图片出错
		case 30:
			btLogUtil.i(TAG, "获取图片出错！重发");
			if(btclient.getCommand().getPreviousCommandByte()!=null){
				btclient.getCommand().reSendCommand();
			}else{
				resendError(btCallBackBean);
			}
			break;
		// CRCE校验失败
		case 31:
			btLogUtil.i(TAG, "CRCE校验失败! 重发");
			if(btclient.getCommand().getPreviousCommandByte()!=null){
				btclient.getCommand().reSendCommand();
			}else{
				resendError(btCallBackBean);
			}
			break;
		default:
				break;
		}
	}
	@Override
	protected void connectSucceed(int useTime) {
		// A heartbeat right after connecting checks that the link answers, and its reply can
		// trigger a pending resend.
		super.connectSucceed(useTime);
		// 发送心跳 检测是否连接
		btclient.getCommand().sendHeartbeat();
	}

	/**
	 * 数据传输不再超时
	 */
	protected void deviceDataNotTimeOut() {
		btLogUtil.i(TAG, "数据没有超时！！");
		// Resets the inherited timeout counter, so the count of repeated timeouts starts again.
		dataTimeOutNum = 0;
	}
	/**
	 * 数据传输超时的提示 此处处理
	 */
	protected void deviceDataTimeOut() {
		btLogUtil.i(TAG, "数据传输超时！！"+(dataTimeOutNum+1)+"次");
		// With dataTimeOut at 3, the counter goes 0 to 4 across the first five timeouts; from the
		// sixth, dataTimeOutNum is 4 (above 3), so deviceDataTimeOutMany handles it and keeps
		// counting.
		if(dataTimeOutNum > dataTimeOut){
			deviceDataTimeOutMany();
		}else{
			dataTimeOutNum += 1;
		}
	}
	
	/**
	 * 数据传输多次超时的提示 此处处理
	 */
	protected void deviceDataTimeOutMany() {
		btLogUtil.i(TAG, "数据传输多次超时！！"+(dataTimeOutNum+1)+"次");
		dataTimeOutNum += 1;
	}
	
	/**
	 * 系统初始化信息
	 */
	private void systemInfo(){
		// systemInfoNum is never reset here, so later 600 messages do nothing.
		if(systemInfoNum==0){
			systemInfoNum++;
			deviceSystemInfo();
		}
	}

	/**
	 * 系统信息
	 */
	private void deviceSystemInfo(){
		btLogUtil.i(TAG, "系统还没有完全启动");		
	}
	/**
	 * 系统启动完毕
	 * 发送心跳
	 */
	private void systemInfoOver(){
		btLogUtil.i(TAG, "系统启动完毕");	
		// Marks that a pending command should be resent once the heartbeat sent below is answered.
		exceptionReSend=true;
		// The heartbeat is sent from a new thread after a 1-second sleep, so the callback thread
		// is not blocked.
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {										
					e.printStackTrace();
				}
				btclient.getCommand().sendHeartbeat();
			};
		}.start();
		
	}
	/**
	 * 命令无法解析
	 */
	protected void commandError(){
		btLogUtil.i(TAG, "发送指令不可识别");
		// Resends the previous command after a 500 ms delay on a separate thread.
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				btclient.getCommand().reSendCommand();
			}
		}.start();
		
	}
	
	/**
	 * 连接断开
	 */
	@Override
	protected void connectException(){
		super.connectException();
		// After a disconnect, the next successful heartbeat resends the command if it is not
		// finished.
		exceptionReSend=true;
	}

	/**
	 * 心跳返回成功
	 * @param btCallBackBean
	 */
	protected void heartbeatResponseSucceed(BtCallBackBean btCallBackBean){
		// 连接断开后 重发命令
		if(exceptionReSend&&!btclient.getCommand().isCommandFinish()){
			// The flag is cleared only when a resend happens; if the command had already finished,
			// the flag stays set.
			btclient.getCommand().reSendCommand();
			exceptionReSend=false;
		}
	}
	/**
	 * 照相返回
	 * @param btCallBackBean
	 */
	protected void photographResponse(BtCallBackBean btCallBackBean){
		// Each of these default handlers only marks the current command finished, so no pending
		// resend is needed after a heartbeat.
		btclient.getCommand().setCommandFinish(true);		
	}
	/**
	 * 照相失败返回
	 * @param btCallBackBean
	 */
	protected void photographResponseFailure(BtCallBackBean btCallBackBean){
		btclient.getCommand().setCommandFinish(true);
	}

	/**
	 * getPhoto 图片不是空的时 获取图片返回
	 * @param btCallBackBean
	 */
	protected void getPhotoResponse(BtCallBackBean btCallBackBean){
		btclient.getCommand().setCommandFinish(true);
	}
	/**
	 * getPhoto 图片是空的时 执行方法
	 * @param btCallBackBean
	 */
	protected void getPhotoNullResponse(BtCallBackBean btCallBackBean){
		btclient.getCommand().setCommandFinish(true);
	}

	/**
	 * 返回条码信息
	 * @param btCallBackBean
	 */
	protected void barcodeResponse(BtCallBackBean btCallBackBean){
		btclient.getCommand().setCommandFinish(true);
	}
	
	/**
	 * Debug信息返回
	 * @param btCallBackBean
	 */
	protected void debugResponse(BtCallBackBean btCallBackBean){
		btclient.getCommand().setCommandFinish(true);
	}
	/**
	 * 照片列表返回
	 * @param btCallBackBean
	 */
	protected void photoNoList(BtCallBackBean btCallBackBean){
		btclient.getCommand().setCommandFinish(true);
	}
	/**
	 * 重新发送指令返回null
	 * @param btCallBackBean
	 */
	protected void resendError(BtCallBackBean btCallBackBean){
		btLogUtil.i(TAG, "重新发送命令 上次发送的命令为null");		
	}
	
	/**
	 * 收到Xpos 并传输数据 recursion 
	 * @param btCallBackBean
	 */
	protected void xposSuccessResponse(BtCallBackBean btCallBackBean){
		btLogUtil.i(TAG, "xpos is ok!("+lastlocation+")");
		// Starts or restarts the upload at the offset stored on the last CRC mismatch (0 at first)
		// and keeps the chunk's CRC so the next code-16 reply can be checked.
		byte[] fileByte=btclient.getCommand().sendXupb(lastlocation);
		lastCrc32=BtUtil.getCrc32(fileByte);
	}
	
	/**
	 * 文件传输完毕
	 */
	protected void xdupFinish(){
		btLogUtil.i(TAG, "文件全部上传完成!!");
		// After the last chunk, XINF asks the device for the received length, which is checked
		// under code 18.
		btclient.getCommand().sendXinf();
	}
	/**
	 * 记录MD5校验返回
	 * @param btCallBackBean
	 */
	protected void xmd5Finish(BtCallBackBean btCallBackBean){
		// Only logs the MD5 reply; nothing is compared here.
		btLogUtil.i(TAG, btCallBackBean.getResponseStr());
	}
}
