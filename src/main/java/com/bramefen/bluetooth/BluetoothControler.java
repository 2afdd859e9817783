/*
 * Drives an Android Bluetooth client from adapter power-on to a running RFCOMM read loop, and
 * hands every status line to a BluetoothHandler as a Message. start turns the adapter on and,
 * unless a device is already known, registers three discovery receivers and runs DiscoveryWorker,
 * which waits up to btSearchTimeOut seconds for discoveryFinished. FinishedReceiver then pairs the
 * named device through devicePair and PinReciver, both of which end in openClientConnection.
 * clientThread connects the socket and starts ReadThread, which calls the subclass's receiveData
 * in a loop. Receivers, worker threads and public calls share conDevice, socket, discoveryFinished
 * and connectSuccess; shutdownClient undoes registrations and closes the stream and socket, and
 * close also blocks reStart.
 */
package com.bramefen.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;

import com.selledor.bluetooth.BluetoothPair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/*
 * 蓝牙模块：
 * 
 * 负责初始化
 * 开启蓝牙
 * 搜索设备
 * 进行设备配对
 * 进行客户端(client)连接配对好的蓝牙
 * 读取连接的蓝牙信号
 * 
 */

public abstract class BluetoothControler {

	/* 定义关系相关的变量  */
	protected Context context;								// 本Activity的引用变量
	/**
	 * Seconds; DiscoveryWorker multiplies by 1000, so discovery is cancelled once more than 12000
	 * ms have passed.
	 */
	final public int btSearchTimeOut = 12;					// 设置一个超时机制，因为蓝牙的搜索是是否搜索到结果，即返回回调得结果，必须实现回调函数。不要求实现时间。
	/**
	 * May be null; the sendMsg variants then drop the Message, and the String variant still logs
	 * it.
	 */
	protected BluetoothHandler btHandler;					// handler，将信息发给主线程
	

	/*定义蓝牙连接中的变量*/
	private BluetoothAdapter btAdapter ;					// 蓝牙的适配器
	private FinishedReceiver finishedReceiver;				// 搜索结束的接收器
	private FoundReciver foundReceiver;						// 发现新设备的接收器
	private StartedReciver startedReciver;					// 开始扫描的接收器
	private PinReciver pinReciver;							// 蓝牙配对接收器

	private List<BluetoothDevice> devices;					// 携带搜索选中的蓝牙
	/**
	 * Written by the receivers and shutdownClient, and read by DiscoveryWorker's loop on its own
	 * thread, hence volatile; setting it true is the only way to end that loop before the timeout.
	 */
	private volatile boolean discoveryFinished;				// 是否搜索结束的标志
	/**
	 * When null, FoundReciver picks devices by searchLikeName instead of an exact name, and
	 * FinishedReceiver neither pairs nor connects.
	 */
	private String searchDeviceName = null;					// 搜索一个设备，如果此变量值为空，表示
	/**
	 * Passed to BluetoothPair.setPin when a pairing request arrives; if null and the device is not
	 * bonded, FinishedReceiver reports DEVICE_PAIR_NULL instead of pairing.
	 */
	private String devicePin = null;						// 配对设备Pin，
	protected boolean isLikeDevice;							// 是否在搜索的时候有过类似的设备
	private String searchLikeName = "adx";					// 包含这个字符串的的Name，即认为是类似的设备
	
	/**
	 * Once set, later calls to searchRemoteBlueTooch skip discovery and connect straight away;
	 * close resets it to null so the next start searches again.
	 */
	private BluetoothDevice conDevice = null;				// 连接 蓝牙
	private BluetoothSocket socket = null;
	
	private Thread searchThread = null;						// 搜索 线程
	private clientThread clientConnectThread = null;		// client 连接线程
	protected ReadThread readThread;						// 接收数据的线程
	/**
	 * Set true when ReadThread begins and false by shutdownClient; start checks it so it does not
	 * open a second connection.
	 */
	protected Boolean connectSuccess = false;				// 连接成功标志
	
	// 广播接收器定义
	private IntentFilter startedFilter ;					
	private IntentFilter foundFilter ;						
	private IntentFilter discoveryFilter ;					
	 
	/* 自定义状态码 */
	public final static int BT_OPEN_FAILURE		= 510;		// 蓝牙开启失败
	public final static int BT_OPENING			= 511;		// 蓝牙正在开启中。。。
	public final static int BT_OPEN_SUCCEED		= 512;		// 蓝牙成功开启
	public final static int BT_OPENED			= 513;		// 蓝牙已经开启
	public final static int BT_START			= 514;		// 蓝牙开始
	public final static int BT_END				= 550;		// 蓝牙结束
	
	/**
	 * These codes go out as Message.what; plain informational text uses status 0 through
	 * sendMsg(String).
	 */
	public final static int BT_CONNECTION_FAILURE		= 500;		
	public final static int BT_CONNECTION_SUCCEED		= 200;
	
	public final static int FOUND_LIKE_DEVICE			= 101;
	public final static int FOUND_DEVICE				= 102;
	
	public final static int UNFOUND_LIKE_DEVICE			= 301;
	public final static int UNFOUND_DEVICE				= 302;
	public final static int DEVICE_NAME_PIN_NULL		= 401;
	public final static int DEVICE_PAIR_FAILURE		= 530;		
	public final static int DEVICE_PAIR_START		= 531;		
	public final static int DEVICE_PAIR_SUCCEED		= 532;
	public final static int DEVICE_PAIRED			= 533;
	public final static int DEVICE_PAIR_NULL		= 534;
	
	public final static int SYSTEM_INFO				= 600;
	public final static int DEVICE_DATA_TIMEOUT		= 601;
	public final static int SYSTEM_OVER				= 602;
	
	public final static int BT_SEARCH_START			= 521;		// 蓝牙搜索开始					
	public final static int BT_SEARCH_FINISH		= 522;		// 蓝牙搜索完毕				
					
	
	/**
	 * Every receiver is registered on this context, so it must outlive any search or pairing
	 * started through this object.
	 */
	public BluetoothControler(Context context,BluetoothHandler btHandler){
		this.context = context;
		this.btHandler = btHandler;
		init();
	}
	
	private void init(){
		// 获取蓝牙适配器
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// 开启蓝牙接收器（开启，扫描，结束）
		startedReciver = new StartedReciver();
		foundReceiver = new FoundReciver();
		finishedReceiver = new FinishedReceiver();
		
		// 定义pin的接收器
		pinReciver = new PinReciver();
		
		// 用来存放扫描到的蓝牙
		devices = new ArrayList<BluetoothDevice>();
		
		// 初始化crc32
		init_crc_table();
	}
	
	// ----------------------------蓝牙开始连接----------------------------//
	/*
	 * 1. 不能已经在线。不能线程正在运行
	 * 2. 开启蓝牙
	 * 3. 一般一个服务端只能连接一个客户端，所以开启蓝牙连接时，必须已经没有连接
	 * 4. 搜索是否有配对设备
	 * 5. 配对设置，并连接
	 * 6. 连接设备
	 * 
	 * 连接上，则开启阅读线程，线程不停阅读蓝牙流
	 
	 */
	public synchronized void start(){
		// Blocks the caller for 2 s while holding this object's lock, before any state is checked.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 判断连接是否成功
		if(connectSuccess){
			sendMsg("客户端连接已经建立！",BluetoothControler.BT_CONNECTION_SUCCEED);
		}else{
			// A still-running search is only logged; unlike the client and read threads, it does
			// not prevent a new open and search below.
			if(searchThread != null && searchThread.isAlive()){
				BtToolsUtil.btLog("btInfo","searchThread仍在运行");
			}
			
			if(clientConnectThread != null && clientConnectThread.isAlive()){
				BtToolsUtil.btLog("btInfo","clientConnectThread仍在运行");
			}else if(readThread != null && readThread.isAlive()){
				BtToolsUtil.btLog("btInfo","readThread仍在运行");
			}else{
				isReStart = true;
				sendMsg("蓝牙开始",BluetoothControler.BT_START);

				// 开启蓝牙
				openBlueTooch();

				// 寻找配对蓝牙
				searchRemoteBlueTooch();
			}
		}
	}
	
	/**
	 * True lets reStart call start again; close sets it false so that a later reStart reports
	 * BT_END instead.
	 */
	private boolean isReStart = true;
	public synchronized void reStart(){
		if(isReStart){
			start();
		}else{
			sendMsg("系统成功关闭！",BluetoothControler.BT_END);
		}
	}

	public synchronized void close(){
		isReStart = false;
		conDevice = null;
		shutdownClient();
	}
	
	// 开启蓝牙
	public boolean openBlueTooch(){
		// Returns false only when enable() refuses; an adapter that is already on counts as
		// success without any waiting.
		boolean result = true;	
		// 蓝牙设备是否开启
		if (btAdapter.isEnabled()) {
			sendMsg("蓝牙已开启", BT_OPENED);
		} else {
			// 是否可以开启蓝牙
			if (btAdapter.enable()) {
				// After enable() accepts, the loop below polls getState every 100 ms with no time
				// limit, so this call blocks its thread until the state matches.
				sendMsg("蓝牙开启中，请稍后...",BT_OPENING);
				
				// 等待蓝牙开启成功
				while (btAdapter.getState()!=12) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sendMsg("蓝牙成功开启",BT_OPEN_SUCCEED);
			} else {
				sendMsg("蓝牙开启失败",BT_OPEN_FAILURE);
				result = false;
			}
		}
		return result;
	}
	
	// 关闭蓝牙设备
	public boolean closeBlueTooch(){
		boolean result;
		if (btAdapter.disable()) {
			sendMsg("蓝牙成功关闭");
			result = true;
		} else {
			sendMsg("蓝牙关闭失败");
			result = false;
		}
		return result;
	}

	/**
	 * 如果设置了devicename，那么对它进行搜索 如果设备找到，则对其进行连接 
	 */
	public synchronized void searchRemoteBlueTooch(){
		// 之前已经找到了设备
		if(conDevice != null){
			// Reuses the device from an earlier run without discovery or pairing checks.
			sendMsg("conDevice存在", FOUND_DEVICE);
			openClientConnection();
		}else{
			// 标记一个搜索完毕的标志位
			discoveryFinished = false;

			// 注册蓝牙接收的广播
			startedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			// All three receivers are registered before discovery starts; the filter fields stay
			// non-null until FinishedReceiver clears them, and shutdownClient uses them to decide
			// what to unregister.
			context.registerReceiver(startedReciver, startedFilter);
			foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(foundReceiver, foundFilter);
			discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(finishedReceiver, discoveryFilter);
			
			// 开启搜索线程，避免在主线程中进行搜索
			DiscoveryWorker discoveryWorker = new DiscoveryWorker();
			searchThread = new Thread(discoveryWorker);
			searchThread.start();
		}
	}
	
	// -----------------discovery 的线程-----------------
	private class DiscoveryWorker implements Runnable{
		public void run(){
			// 开始扫面蓝牙
			btAdapter.startDiscovery();
			// The loop below checks every 100 ms until a receiver or shutdownClient sets
			// discoveryFinished, or until more than btSearchTimeOut*1000 ms have passed.
			long startTime = System.currentTimeMillis();
			
			while (!discoveryFinished) {
				//等待0.1秒再循环
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				
				//12秒后关闭搜索
				Long endTime = System.currentTimeMillis();
				if(endTime-startTime>btSearchTimeOut*1000){
					sendMsg("搜索线程关闭");
					btAdapter.cancelDiscovery();
					discoveryFinished = true;
					return;
				}
			}
			sendMsg("搜索线程关闭");
			// Reached when the flag was set early, including FoundReciver's early stop on a match.
			btAdapter.cancelDiscovery();
		}
	}
	
	// ------------------recievers---------------------
	private class StartedReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			sendMsg("蓝牙搜素开始...", BT_SEARCH_START);
		}
	}
	
	private class FoundReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// getName may be null; the name checks below allow for that, and equals on
			// searchDeviceName returns false for it.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			sendMsg("搜索到设备: " + device.getName());
			devices.add(device);
			// 如果没有设置搜索的设备，选择玄关键词进行设备选择
			if (searchDeviceName == null) {
				// In this mode conDevice is never set, so a similar device only ends discovery and
				// is reported; FinishedReceiver does not connect to it.
				if (device.getName() != null && device.getName().contains(searchLikeName)) {
					sendMsg("找到疑似设备", FOUND_LIKE_DEVICE);
					isLikeDevice = true;
					discoveryFinished =true;
				}
			// 如果设置了搜索的设备，则进行对应的设备的查找
			} else {
				isLikeDevice = true;
				// Only an exact, case-sensitive name match becomes conDevice, and discovery then
				// stops early.
				if(searchDeviceName.equals(device.getName())){
					isLikeDevice = true;
					conDevice = device;
					discoveryFinished  = true;
				}
			}
		}
	}
	
	private class FinishedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendMsg("蓝牙搜索完毕", BT_SEARCH_FINISH);

			// 将接收器进行取消注册，避免系统资源浪费
			try{
				// A receiver that is already unregistered is tolerated; any other
				// IllegalArgumentException is rethrown.
				context.unregisterReceiver(startedReciver);
				context.unregisterReceiver(foundReceiver);
				context.unregisterReceiver(this);
			}catch(IllegalArgumentException e){
			    if(e.getMessage().contains("Receiver not registered")) {
			        // do nothing
			    }
			    else{
			        // unexpected, re-throw
			        throw e;
			    }
			}

			// 将接收器的实体和过滤器清空，方便下次有建立
			startedFilter = null;
			// Nulling the filters tells shutdownClient that these three receivers are no longer
			// registered.
			foundFilter = null;
			discoveryFilter = null;
			// Also ends DiscoveryWorker's loop when the system finishes discovery before the
			// timeout.
			discoveryFinished  = true;
			
			// 根据是否已经找到合适的设备，选择连接方式
			// 1.先检查有无配置
			if (searchDeviceName != null) {
				//如果找到了，进行连接
				if (conDevice != null) {
					sendMsg("设备已经找到", FOUND_DEVICE);
					
					// 2. 进行配对,里面有连接，所以此处不用连接
					if (devicePin != null || conDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						devicePair();
					}else{
						sendMsg("没有可用的Pin",DEVICE_PAIR_NULL);
					}
				} else {
					sendMsg("设备没有找到", UNFOUND_DEVICE);
				}
			}else{
				// A search with no devices at all and one whose devices were not similar both send
				// UNFOUND_LIKE_DEVICE, with different text; when a similar device was seen,
				// nothing is sent here.
				if(devices.size() == 0){
					String sb = "没有可用的远程设备";
					sendMsg(sb, UNFOUND_LIKE_DEVICE);
				}else if (!isLikeDevice) {
					sendMsg("没有找到疑似设备", UNFOUND_LIKE_DEVICE);
				} 
			}
		}
	}
	
	private void devicePair() {
		//判断处于什么阶段，如果没配对过则配对；
		if(conDevice.getBondState()==BluetoothDevice.BOND_NONE){
			//如果接受到配对请求则进行设备配对
			IntentFilter pinFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST"); 
			// PinReciver is registered before createBond because the pairing request arrives as a
			// broadcast; it unregisters itself on first delivery.
			context.registerReceiver(pinReciver,pinFilter);
	
			try {
				sendMsg("开始配对，请稍后。。。",DEVICE_PAIR_START);
				// Only starts bonding; the success message and the connection come later from
				// PinReciver.
				BluetoothPair.createBond(conDevice.getClass(),conDevice);
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg("设备配对失败",DEVICE_PAIR_FAILURE);
			}
		}else if(conDevice.getBondState()==BluetoothDevice.BOND_BONDED){
			//已经配对，开启客户端。
			sendMsg("设备已经配对",DEVICE_PAIRED);
			openClientConnection();
		}else{
			// 配对异常
			sendMsg("设备配对失败",DEVICE_PAIR_FAILURE);
		}
	}
	
	public Boolean openClientConnection(){
		// A non-null clientConnectThread, even one that has finished, blocks a new attempt;
		// clientThread clears the field on failure and shutdownClient clears it on teardown. The
		// method returns true in every case, and this success message does not imply that a socket
		// exists.
		if(conDevice == null || clientConnectThread != null){
			sendMsg("客户端连接已经建立",BT_CONNECTION_SUCCEED);
		}else{
			clientConnectThread = new clientThread();
			clientConnectThread.start();
		}
		return true;
	}
	
	public synchronized Boolean closeClientConnection(){
		return null;
	}
	
	// 断开连接
	public synchronized void shutdownClient() { 
		// Ends a running DiscoveryWorker loop at its next 100 ms check.
		discoveryFinished = true;
		// Each discovery receiver is unregistered only while its filter field shows it as
		// registered; pinReciver is always tried, and an unregistered one is ignored.
		if(startedFilter != null){
			try{
				context.unregisterReceiver(startedReciver);
			}catch(IllegalArgumentException e){
			    if(e.getMessage().contains("Receiver not registered")) {
			        // do nothing
			    }
			    else{
			        // unexpected, re-throw
			        throw e;
			    }
			}
		}
		
		if(foundFilter != null){
			try{
			context.unregisterReceiver(foundReceiver);
			}catch(IllegalArgumentException e){
			    if(e.getMessage().contains("Receiver not registered")) {
			        // do nothing
			    }
			    else{
			        // unexpected, re-throw
			        throw e;
			    }
			}
		}
		
		if(discoveryFilter != null){
			try{
			context.unregisterReceiver(finishedReceiver);
			}catch(IllegalArgumentException e){
			    if(e.getMessage().contains("Receiver not registered")) {
			        // do nothing
			    }
			    else{
			        // unexpected, re-throw
			        throw e;
			    }
			}
		}
		
		try{
			context.unregisterReceiver(pinReciver);
		}catch(IllegalArgumentException e){
		    if(e.getMessage().contains("Receiver not registered")) {
		        // do nothing
		    }
		    else{
		        // unexpected, re-throw
		        throw e;
		    }
		}
		
		connectSuccess = false;
		
		// 中止读线程
		if(readThread != null){
			// close only clears the flag and closes the input stream; the thread is not joined, so
			// the logged isAlive may still be true.
			readThread.close();
			Log.i("readThread线程", Boolean.toString(readThread.isAlive()));
		}
		
		// 关闭socket
		if( socket != null){
			try {
				socket.close();
				Log.i("socket ", "socket close");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// With socket null, sendData reports BT_CONNECTION_FAILURE instead of writing.
			socket = null;
		}
		
		// 清空client连接线程
		if(clientConnectThread != null){
			Log.i("clientConnectThread线程", Boolean.toString(clientConnectThread.isAlive()));
			// The thread is dropped, not joined or interrupted; clearing the field lets
			// openClientConnection start a new one.
			clientConnectThread = null;
		}
		
		sendMsg("关闭连接");
	}
	


	// String类型发送
	public void sendData(String msg) {
		if (socket == null) {
			sendMsg("连接已断开，请重新连接", BT_CONNECTION_FAILURE);
		} else {
			try {
				OutputStream os = socket.getOutputStream();
				// The frame is the message bytes in the platform default charset followed by 4 CRC
				// bytes, with no length or delimiter added.
				byte[] byteData = msg.getBytes();
				
				// CRC32校验 
				long crc32 = crc32(byteData);
				byte[] crc32Byte = DataTypeChangeHelper.longToByteArray(crc32);
				byte[] crcBytes = new byte[4];
				// crcBytes has four slots, so crc32Byte may be at most 8 bytes long. Only the bytes
				// from index 4 onward are kept. CRC32.getValue() always fits in 32 bits.
				for(int i = 4;i < crc32Byte.length;i ++){
					crcBytes[i - 4 ] = crc32Byte[i];
				}
				
				// 拼接
				byteData = BluetoothDataProcess.addByteArray(byteData, crcBytes);
				os.write(byteData);
				sendMsg("发送：" + msg);
			} catch (IOException e) {
				e.printStackTrace();
				sendMsg("连接已断开，请重新连接", BT_CONNECTION_FAILURE);
			}
		}
	}
	
	// byte[]类型发送
	public void sendData(byte[] byteData) {
		if (socket == null) {
			sendMsg("连接已断开，请重新连接", BT_CONNECTION_FAILURE);
		} else {
			try {
				OutputStream os = socket.getOutputStream();
				
				// CRC32校验 
				long crc32 = crc32(byteData);
				byte[] crc32Byte = DataTypeChangeHelper.longToByteArray(crc32);
				byte[] crcBytes = new byte[4];
				for(int i = 4;i < crc32Byte.length;i ++){
					crcBytes[i - 4 ] = crc32Byte[i];
				}

				// 拼接
				byte[] bs = BluetoothDataProcess.addByteArray(byteData, crcBytes);
				
				// 转换为十六进制字符串
				String str = "";
				// Bytes print as lowercase hex without zero padding, so 0x0A shows as "a " and -1,
				// once masked, as "ff ".
				for(int i=0;i<bs.length;i++){
					str += Integer.toHexString(bs[i]&0xFF) + " ";
				}
				// Unlike the String variant, this logs before the write, so the line appears even
				// when write throws.
				sendMsg("发送：" + str);
				
				// 发送数据
				os.write(bs);
			} catch (IOException e) {
				e.printStackTrace();
				sendMsg("连接已断开，请重新连接", BT_CONNECTION_FAILURE);
			}
		}
	}
	
	// 默认蓝牙信息发送
	public void sendMsg(String msg) {
		sendMsg(msg,0);
	}
	
	/**
	 * Sends raw bytes in Message.obj without logging, and does nothing when btHandler is null.
	 */
	public void sendMsg(byte[] picData, int status) {
		Message message = new Message();
		message.what = status;
		message.obj = picData;
		if (btHandler != null) {
			btHandler.sendMessage(message);
		}
	}
	
	// Handler信息发送
	public void sendMsg(String msg, int status){
		Message message = new Message();
		message.what = status;
		message.obj = msg;
		// Every String message is logged, even when no handler is set.
		BtToolsUtil.btLog("btInfo", msg);
		if(btHandler != null){
			btHandler.sendMessage(message);
		}
	}
	
	public StartedReciver getStartedReciver() {
		return startedReciver;
	}
	
	public FoundReciver getFoundReceiver() {
		return foundReceiver;
	}
	
	public FinishedReceiver getFinishedReceiver() {
		return finishedReceiver;
	}
	
	public String getSearchDeviceName() {
		return searchDeviceName;
	}
	
	public void setSearchDeviceName(String searchDeviceName) {
		this.searchDeviceName = searchDeviceName;
	}
	
	public String getDevicePin() {
		return devicePin;
	}
	
	public void setDevicePin(String devicePin) {
		this.devicePin = devicePin;
	}
	
	
	// client线程
	private class clientThread extends Thread{

		/**
		 * synchronized locks the thread object, not the controller, so it does not exclude the
		 * controller's synchronized methods.
		 */
		public synchronized void run(){
			// Stays 0 if creating the socket throws; the failure branch then sees a huge elapsed
			// time and skips the 5 s minimum wait.
			long connStartTime = 0L;
			 try {
				 	// 建立socket
					socket = conDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					
					// 连接socket
					sendMsg("请稍候，正在连接服务器:" + conDevice.getName());
					connStartTime = System.currentTimeMillis();
					socket.connect();
					long connEndTime = System.currentTimeMillis();
					// Seconds come from integer division, so 1999 ms shows as 1.
					sendMsg("已经连接上服务端！可以发送信息。用时：" + (connEndTime - connStartTime)/1000, BT_CONNECTION_SUCCEED);
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// The reader starts only after a successful connect; if shutdownClient nulls
					// socket meanwhile, ReadThread's NullPointerException catch handles it.
					readThread = new ReadThread();
					readThread.start();
			} catch (IOException e) {
				Log.e("connect", "", e);
				if(socket != null){
					try {
						socket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					socket = null;
				}
				clientConnectThread = null;
				long connEndTime = System.currentTimeMillis();
				// 连接失败时至少等待5秒
				if((connEndTime - connStartTime)/1000<5){
					try {
						Thread.sleep((5-(connEndTime - connStartTime)/1000) * 1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				sendMsg("连接服务端异常！断开连接重新试一试。用时：" + (connEndTime - connStartTime)/1000 , BT_CONNECTION_FAILURE);
			}
		}
	}
	
	// ------------------读线程------------------
	protected class ReadThread extends Thread {
		
		private InputStream inStream = null;
		private volatile boolean flag = true;

		@Override
		public void run() {
			// Set as soon as the thread runs, before the stream is obtained; only shutdownClient
			// sets it back to false.
			connectSuccess = true;
			try {
				inStream = socket.getInputStream();
			} catch (IOException e) {
				flag = false;
				e.printStackTrace();
			}  catch (NullPointerException e) {
				flag = false;
				e.printStackTrace();
			}
			
			// The same stream is passed on every call; each receiveData decides how much to read,
			// and flag is checked only between calls.
			while(flag){
				receiveData(inStream);
			}
			
			sendMsg("ReadThread 退出");
		}
		
		public void close(){
			// Clearing the flag stops the loop once the current receiveData returns; closing the
			// stream is what reaches a call that is waiting for input.
			flag = false;
			if(inStream != null){
				try {
					inStream.close();
					sendMsg("inStream close");
				} catch (IOException e) {
					e.printStackTrace();
					sendMsg("inStream close exception");
				}
			}
		}
	}
	
	// 子类要重写该函数，表示如何进行读取
	protected abstract void receiveData(InputStream stream) ;
	
	// --------------------recievers--------------------
	private class PinReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				// Unregisters first so a repeated pairing request is not handled twice; devicePair
				// registers it again on the next bonding attempt.
				context.unregisterReceiver(this);
				Boolean boo= BluetoothPair.setPin(conDevice.getClass(),conDevice,devicePin);
				
				//判断设备配对结果
				if(boo){
					sendMsg("设备配对成功",DEVICE_PAIR_SUCCEED);
					openClientConnection();
				}else{
					sendMsg("设备配对失败",DEVICE_PAIR_FAILURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg("设备配对失败",DEVICE_PAIR_FAILURE);
			}
		}
	}
	
	// -------------数据校验相关----------------
	public static long crc32(byte[] data) {
        // Uses the library CRC-32, which is what both sendData variants append; the table below
        // plays no part in it.
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return crc32.getValue();
	}
	
	/**
	 * Static, so all instances share one table; each constructor refills it with the same values.
	 */
	private static long  crc_table[] = new long[256];

	// this process should be regarded as one part of system's initial process 
	public void init_crc_table() {  
		long crc;  
		for (int i = 0; i < 256; i++) {  
			crc = i;  
			for (int j = 0; j < 8; j++) {  
				if ((crc & 0x00000001L) != 0) {  
					// Reflected table step: for each of the index's 8 bits, shift right and xor in
					// the polynomial when the dropped bit was 1.
					crc = (crc >> 1) ^ 0xEDB88320L;  
				} else {                                        
					crc = crc >> 1; 
				}
			}  
			crc_table[i] = crc;  
		}  
	}  
	 
	public long  crc32Xue(byte[] buffer) {  
		// Needs init_crc_table to have run, which the constructor ensures; the table index mixes
		// each sign-extended byte with the register and keeps the low 8 bits.
		long crc = -1L;
		for (int i = 0; i < buffer.length; i++) {  
			crc = (crc >> 8) ^ crc_table[(int)((crc ^ buffer[i]) & 0xff)]; 
			}  
		return crc;  

	}
	
	
	// --------------------超时机制--------------------
	private BlueToothTimeOutThread timeOutThreadBase;
	
	private void startBlueToothTimeOutThread(int timeout){
		// Only one timeout thread is kept: an earlier one is told to stop and is replaced, and the
		// new one counts from its own start.
		if(timeOutThreadBase == null){
			timeOutThreadBase =  new BlueToothTimeOutThread(timeout);
			timeOutThreadBase.start();
		}else{
			timeOutThreadBase.close();
			timeOutThreadBase =  new BlueToothTimeOutThread(timeout);
			timeOutThreadBase.start();
		}
	}

	private class BlueToothTimeOutThread extends Thread{

		private  boolean flag = true;
        /**
         * Milliseconds, compared directly with the difference of System.currentTimeMillis values.
         */
        private int timeOut;
        
		public BlueToothTimeOutThread(int timeOut){
			this.timeOut =  timeOut;
		}
		
		public void run(){
			sendMsg("开启蓝牙超时线程");
			Long startTime = System.currentTimeMillis();
			while(flag){
				// 每秒检测一次
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Long endTime = System.currentTimeMillis();
				// Checked once per second, so with a timeout of 5000 the shutdown happens about 5
				// to 6 s after the start.
				if(endTime-startTime>timeOut){
					// 断开关闭连接，结束线程,关闭蓝牙
					shutdownClient();
					sendMsg("蓝牙超时啦~~~~~~~~~");
					BluetoothControler.this.close();
					closeBlueTooch();
					break;
				}
			}
			sendMsg("蓝牙超时线程关闭");
		}
		
		public void close(){
			flag = false;
		}
	}
}
