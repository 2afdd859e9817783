/*
 * Drives one classic Bluetooth session from start to finish for a subclass that supplies
 * receiveData: it turns the adapter on, finds a device by exact name, by name fragment or by the
 * built-in fragments, pairs with a PIN, opens an RFCOMM socket and keeps reading from it. A search
 * call registers three broadcast receivers and starts DiscoveryWorker. FoundReciver picks the
 * device, and FinishedReceiver ends the search and calls devicePair when isConnectDevice is set.
 * devicePair's bonded branch or PinReciver starts ClientThread, which then starts ReadThread. The
 * threads and receivers share device, socket, discoveryFinished and the state flags, which is why
 * the close methods are synchronized.
 */
package com.selledor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class BluetoothCenter {

	private final static String TAG = "ceshi";
	protected Context context;
	/**
	 * Discovery time limit in seconds, which DiscoveryWorker checks every 100 ms.
	 */
	public final int btSearchTimeOut = 10;
	protected String btName = "";
	protected String btPin = "";
	/**
	 * Substring that a found name must contain when btName is null. searchDeviceLike sets it and
	 * searchDevice() clears it.
	 */
	protected String btLikeName = "adx";
	private BluetoothAdapter btAdapter;
	protected IBluetoothCallBack iBluetoothCallBack;
	/**
	 * ClientThread sets this to true once socket.connect() returns. connectClose or a failed
	 * connect sets it back to false, and sendData refuses to write while it is false.
	 */
	protected Boolean isConnectionSuccess = false;
	protected Boolean isSearching = false;
	/**
	 * True only for a connectDevice search. FinishedReceiver then pairs and connects, and
	 * connectException reports a drop as BT_CONNECTION_EXCEPTION instead of BT_CONNECTION_END.
	 */
	protected Boolean isConnectDevice = false;
	/**
	 * Each is non-null while its receiver is registered by searchBT. closeSearch uses them to
	 * decide what to unregister and then nulls them.
	 */
	private IntentFilter startedFilter,finishedFilter,foundFilter;
	private StartedReciver startedReciver;
	private FoundReciver foundReceiver;
	private FinishedReceiver finishedReceiver;
	private PinReciver pinReciver;

	/**
	 * Written by FoundReciver, closeSearch and the timeout, and polled by DiscoveryWorker to end
	 * its wait loop.
	 */
	private boolean discoveryFinished;
	/**
	 * Start of the current search or pairing, used to report elapsed whole seconds.
	 */
	private long startTime;

	protected BluetoothDevice device;
	/**
	 * Holds devices whose names contain adx or ads, seen in a search where btName is null and
	 * btLikeName gives no match. FinishedReceiver reports one, many or none from its size.
	 */
	protected Set<BluetoothDevice> deviceSet;
	// 输出日志开关
	public Boolean isPrintLog = false;
	/**
	 * The current reader. A ReadThread that no longer equals this field leaves its loop, and
	 * connectException ignores its errors.
	 */
	protected ReadThread readThread = null;
	private BluetoothSocket socket = null;
	public BtLogUtil btLogUtil;
	private Thread searchThread = null;
	private ClientThread clientThread = null;

	protected BluetoothCenter(Context context, IBluetoothCallBack iBluetoothCallBack) {
		this.context = context;
		this.iBluetoothCallBack = iBluetoothCallBack;
		init();
	}

	/**
	 * The receivers are created once here and registered again on each search, so the same
	 * instances serve every search.
	 */
	private void init() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		startedReciver = new StartedReciver();
		foundReceiver = new FoundReciver();
		finishedReceiver = new FinishedReceiver();
		pinReciver = new PinReciver();
		deviceSet = new HashSet<>();
		btLogUtil = new BtLogUtil(context);
	}

	/**
	 * 搜索设备
	 * 
	 * @param deviceName
	 *            设备精确名字
	 * @throws Exception
	 */
	public void searchDevice(String deviceName) throws Exception {
		// isSearching is cleared only in closeSearch, so a second search is refused until the
		// first has been closed.
		if (isSearching) {
			throw new Exception("bluetooth is searching...");
		}

		// A non-null btName makes FoundReciver match by exact name or by the name's first two and
		// last five characters.
		btName = deviceName;
		isConnectDevice = false;

		// This only logs which earlier threads are still alive; its result is not checked, so the
		// search goes ahead either way.
		threadInspect();
		searchBT();
	}

	/**
	 * 搜索设备
	 * 
	 * @param deviceName  设备名字
	 * @throws Exception
	 */
	public void searchDeviceLike(String deviceName) throws Exception {

		if (isSearching) {
			throw new Exception("bluetooth is searching...");
		}

		// btName must be null so that FoundReciver falls through to the substring test on
		// btLikeName.
		btName = null;
		btLikeName = deviceName;
		isConnectDevice = false;

		threadInspect();
		searchBT();
	}

	public void searchDevice() throws Exception {

		if (isSearching) {
			throw new Exception("bluetooth is searching...");
		}

		// With both names null, FoundReciver only collects adx and ads devices into deviceSet for
		// FinishedReceiver to count.
		btName = null;
		btLikeName = null;
		isConnectDevice = false;

		threadInspect();
		searchBT();
	}

	/**
	 * 连接设备
	 * 
	 * @param deviceName  设备名字
	 * @param password 连接密码
	 */
	public void connectDevice(String deviceName, String password) {
		printLog("搜索设备名称：" + deviceName);

		// Once a socket is up no new search is made, and openClientConnection reports the existing
		// link.
		if (isConnectionSuccess) {
			openClientConnection();
		} else {
			btName = deviceName;
			btPin = password;
			isConnectDevice = true;
			threadInspect();
			searchBT();
		}
	}

	/**
	 * 连接设备
	 */
	public void connectDevice() {
		// Reconnects to the device that connectClose or close kept, without searching. It does
		// nothing after quit, which clears device.
		if (device != null && isConnectDevice) {
			openClientConnection();
		}
	}

	private void openBlueTooch() {
		// Otherwise this blocks the calling thread, polling every 100 ms with no upper limit,
		// until the adapter reports STATE_ON. Because searchBT is synchronized, the center's lock
		// is held the whole time.
		if (btAdapter.isEnabled()) {
			callback(IBluetoothCallBack.BT_OPENED, "蓝牙已开启");
		} else {
			if (btAdapter.enable()) {

				long startTime = System.currentTimeMillis();
				callback(IBluetoothCallBack.BT_OPEN_START, "蓝牙开启中，请稍后...");
				while (true) {
					if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
						break;
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Truncated to whole seconds, so 1900 ms is reported as 1.
				int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
				callback(IBluetoothCallBack.BT_OPEN_SUCCEED, "蓝牙成功开启", useTime);
			} else {
				callback(IBluetoothCallBack.BT_OPEN_FAILURE, "蓝牙开启失败");
			}
		}
	}

	/**
	 * 关闭蓝牙
	 */
	public void closeBlueTooch() {

		// disable() returns once the request is accepted, and the caller is then held for a
		// further 500 ms.
		if (btAdapter.disable()) {
			printLog("蓝牙成功关闭");
		} else {
			printLog("蓝牙关闭失败");
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启蓝牙并搜索设备
	 */
	public synchronized void searchBT() {

		Log.e("YYYYYYYYY", "YYYYYYYYYY");

		// The adapter has to be on before the receivers are registered and DiscoveryWorker starts
		// discovery.
		openBlueTooch();
		isSearching = true;
		discoveryFinished = false;
		startTime = System.currentTimeMillis();
		// Clearing device lets FinishedReceiver tell whether this search found a match.
		device = null;

		// Each registration is undone only by closeSearch, which runs from FinishedReceiver, close
		// and quit.
		startedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		context.registerReceiver(startedReciver, startedFilter);

		foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(foundReceiver, foundFilter);

		finishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(finishedReceiver, finishedFilter);

		DiscoveryWorker discoveryWorker = new DiscoveryWorker();
		searchThread = new Thread(discoveryWorker);
		searchThread.start();

	}

	/**
	 * [方法描述]:配对设置密码/ 打开客户端链接
	 */
	private void devicePair() {

		// With a null device the callback hears nothing; only a log line is written.
		if (device == null) {
			printLog("btDevice is null");
		}

		else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			// Registered before createBond so that the system's pairing request reaches
			// PinReciver, which answers it with btPin.
			IntentFilter pinFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
			context.registerReceiver(pinReciver, pinFilter);
			try {
				// Reset here so that PinReciver reports the pairing time, not the search time.
				startTime = System.currentTimeMillis();
				callback(IBluetoothCallBack.DEVICE_PAIR_START, "开始配对，请稍后。。。");
				BluetoothPair.createBond(device.getClass(), device);
			} catch (Exception e) {
				e.printStackTrace();
				printLog("createBond is exception: " + e.getMessage());
				pinReciverClose();
				callback(IBluetoothCallBack.DEVICE_PAIR_FAILURE, "设备配对失败", 0);
			}
		} else if (device.getBondState() == 12) {
			callback(IBluetoothCallBack.DEVICE_PAIRED, "设备已经配对");
			openClientConnection();
		} else {
			// Any other bond state, such as bonding in progress, is reported as a failure with
			// zero time.
			int useTime = 0;
			callback(IBluetoothCallBack.DEVICE_PAIR_FAILURE, "设备配对失败", useTime);
		}
	}

	public Boolean openClientConnection() {
		// While a ClientThread is set, a call starts no second connection and reports
		// BT_CONNECTION_SUCCEED instead.
		if (device != null && clientThread == null) {
			clientThread = new ClientThread();
			clientThread.start();
		} else {
			callback(IBluetoothCallBack.BT_CONNECTION_SUCCEED, "客户端连接已经建立");
		}
		return true;
	}

	public void sendData(String msg) {

		// With no socket, nothing is written or logged.
		if (socket == null) {
		}
		else if (!isConnectionSuccess) {
			printLog("Center连接已经断开不能发送数据！");
		}
		else {
			try {
				OutputStream os = socket.getOutputStream();
				printLog("发送：" + msg);
				os.write(msg.getBytes());

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendData(byte[] byteData) {

		if (socket == null) {
			printLog("socket is null, 不能发送数据");
		}
		else if (!isConnectionSuccess) {
			printLog("连接已经断开,不能发送数据！");
		}
		else {
			try {
				OutputStream os = socket.getOutputStream();
				String str = "";
				// Builds a space-separated hex dump that is used only for the log. For example,
				// the bytes {0x0A, (byte) 0xFF} give "a ff ", and the & 0xff makes the negative
				// byte print as ff.
				for (int i = 0; i < byteData.length; i++) {
					str += (Integer.toHexString(byteData[i] & 0xff) + " ");
				}
				printLog("发送：" + str);
				// Writes the whole array in one call on the caller's thread. An IOException is
				// printed and is not passed to connectException.
				os.write(byteData);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void printLog(String msg) {
		// Every message goes to btLogUtil. When isPrintLog is set, it is also sent to the callback
		// with message code 0.
		btLogUtil.i(TAG, msg);
		if (isPrintLog) {
			callBackMsg(0, msg, null, null, 0);
		}
	}

	public void callback(int status, String msg) {
		// Because the message is logged here, a listener with isPrintLog set receives it twice:
		// once with code 0 and once with the status.
		printLog(msg);
		callBackMsg(status, msg, null, null, 0);
	}

	public void callback(int status, String msg, int useTime) {
		printLog(msg);
		callBackMsg(status, msg, null, null, useTime);
	}

	protected void commandCallback(int status, String msg, String responseStr, int useTime) {
		printLog(msg);
		callBackMsg(status, msg, responseStr, null, useTime);
	}

	/**
	 * Unlike the other overloads, this one does not log, and it leaves message null.
	 */
	protected void commandCallback(int status, String responseStr, byte[] picData, int useTime) {
		callBackMsg(status, null, responseStr, picData, useTime);
	}

	/**
	 * ReadThread calls this over and over with the same socket stream. The loop checks its stop
	 * flag only between calls.
	 */
	protected abstract void receiveData(InputStream inStream);

	/**
	 * Runs the listener synchronously on whichever thread raised the event: the main thread for
	 * the receivers, and worker threads for ClientThread and DiscoveryWorker.
	 */
	public void callBackMsg(int messageCode, String message, String responseStr, byte[] responseByte, int useTime) {
		BtCallBackBean btCallBackBean = new BtCallBackBean();
		btCallBackBean.setMessageCode(messageCode);
		btCallBackBean.setMessage(message);
		btCallBackBean.setResponseStr(responseStr);
		btCallBackBean.setResponseByte(responseByte);
		btCallBackBean.setUseTime(useTime);
		btCallBackBean.setBtCenter(this);

		iBluetoothCallBack.onCallBackResult(this, btCallBackBean);
	}

	/**
	 * Standard CRC-32 of the whole array, returned as an unsigned value in a long, from 0 to
	 * 4294967295.
	 */
	public static long crc32(byte[] data) {
		java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
		crc32.update(data);
		return crc32.getValue();
	}

	/**
	 * Socket断开后的处理。
	 */
	synchronized public void connectException(IOException e) {
		// A read thread that close or a newer link has already replaced must not close the link.
		if (Thread.currentThread() instanceof ReadThread && Thread.currentThread() != readThread) {
			return;
		}
		// Closes the reader, the socket and the client thread, but keeps device so that
		// connectDevice() can reconnect.
		connectClose();

		if (isConnectDevice) {
			callback(IBluetoothCallBack.BT_CONNECTION_EXCEPTION, "链接异常");
		} else {
			callback(IBluetoothCallBack.BT_CONNECTION_END, "链接关闭！");
		}

	}

	/**
	 * 关闭搜索
	 */
	synchronized protected void closeSearch() {

		// A receiver is unregistered only if its filter is set. A not-registered error is
		// swallowed, so closeSearch can run again after FinishedReceiver has already run it.
		if (startedFilter != null) {
			try {
				context.unregisterReceiver(startedReciver);
			} catch (IllegalArgumentException e) {
				printLog("startedFilter close exception: " + e.getMessage());
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
		}

		if (foundFilter != null) {
			try {
				context.unregisterReceiver(foundReceiver);
			} catch (IllegalArgumentException e) {
				printLog("foundFilter close exception: " + e.getMessage());
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
		}
		if (finishedFilter != null) {
			try {
				context.unregisterReceiver(finishedReceiver);
			} catch (IllegalArgumentException e) {
				printLog("finishedFilter close exception: " + e.getMessage());
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
		}

		startedFilter = null;
		foundFilter = null;
		finishedFilter = null;

		// Ends the DiscoveryWorker loop and allows a new search call.
		discoveryFinished = true;
		isSearching = false;
		printLog("设备搜索关闭！！");
	}

	// 关闭用于接收数据的线程。
	synchronized protected void readThreadClose() {
		if (readThread != null) {
			// Sets the reader's stop flag and closes its stream. The thread is not joined, so it
			// may still be alive when this is logged.
			readThread.close();
			printLog("readThread is close. isAlive:" + Boolean.toString(readThread.isAlive()));
			readThread = null;
		}
	}

	synchronized protected void socketClose() {
		if (socket != null) {
			try {
				socket.close();
				printLog("socket is close.");
			} catch (IOException e) {
				e.printStackTrace();
				printLog("socket close failure: " + e.getMessage());
			}
			// Nulled even if close failed, so the next connect creates a new socket.
			socket = null;
		}
	}

	synchronized protected void btConnectThreadClose() {
		if (clientThread != null) {
			printLog("btConnectThread is close. isAlive:" + Boolean.toString(clientThread.isAlive()));
			// This only drops the reference so that openClientConnection can start a new
			// ClientThread; the thread itself is not stopped.
			clientThread = null;
		}
	}

	// 关闭连接但保留设备BtDevice可以重新连接。
	synchronized protected void connectClose() {
		// The reader is detached first. An IOException it raises as the socket closes then fails
		// the readThread check in connectException and is ignored.
		readThreadClose();
		socketClose();
		btConnectThreadClose();
		isConnectionSuccess = false;
		printLog("device connect is close");
	}

	/**
	 * this is device quit
	 */
	synchronized protected void deviceClose() {
		// Cleared before closing, so connectDevice() does nothing until a new search finds a
		// device.
		device = null;
		connectClose();
		printLog("device is close");
	}

	private void pinReciverClose() {
		try {
			// The receiver may never have been registered, or it may have already unregistered
			// itself in onReceive.
			context.unregisterReceiver(pinReciver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	/**
	 * 关闭搜索和连接，保留设备
	 */
	synchronized public void close() {
		long startTime = System.currentTimeMillis();
		// Cleared first so that a drop reported during the close counts as a normal end.
		isConnectDevice = false;

		closeSearch();
		connectClose();
		pinReciverClose();

		int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
		callback(IBluetoothCallBack.BT_END, "系统成功关闭！", useTime);
	}

	synchronized public void quit() {
		// Works like close but also forgets device, so reconnecting needs a new search.
		long startTime = System.currentTimeMillis();
		isConnectDevice = false;

		closeSearch();
		deviceClose();
		pinReciverClose();

		int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
		callback(IBluetoothCallBack.BT_END, "系统成功关闭！", useTime);
	}

	private boolean threadInspect() {
		Boolean boo = true;
		// Returns false if any worker thread is still alive, and logs each one that is.
		if (searchThread != null && searchThread.isAlive()) {
			printLog("searchThread仍在运行");
			boo = false;
		}
		if (clientThread != null && clientThread.isAlive()) {
			printLog("clientConnectThread仍在运行");
			boo = false;
		}
		if (readThread != null && readThread.isAlive()) {
			printLog("readThread仍在运行");
			boo = false;
		}
		if (boo) {
			printLog("线程检查通过！！");
		}
		return boo;
	}

	/** Bluetooth Thread , 主动蓝牙搜索进程 */
	private class DiscoveryWorker implements Runnable {

		public void run() {
			// startDiscovery() returns at once; results arrive through FoundReciver and
			// FinishedReceiver while this loop waits.
			btAdapter.startDiscovery();
			long startTime = System.currentTimeMillis();
			while (!discoveryFinished) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				Long endTime = System.currentTimeMillis();
				Log.i(TAG, "e:" + endTime + "-s:" + startTime + "-sub:" + (endTime - startTime) / 1000);
				// With btSearchTimeOut at 10, the loop gives up on the first poll after 10000 ms,
				// which is about 100 polls.
				if (endTime - startTime > btSearchTimeOut * 1000) {
					printLog("搜索线程关闭(time out)");
					btAdapter.cancelDiscovery();
					discoveryFinished = true;
					return;
				}
			}
			printLog("搜索线程关闭");
			// Ends discovery early once FoundReciver has chosen a device or closeSearch has run.
			btAdapter.cancelDiscovery();
		}
	}

	/** Discovery Reciver, 主动搜索广播接受者 */
	private class StartedReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			callback(IBluetoothCallBack.BT_SEARCH_START, "蓝牙搜素开始...");
		}
	}

	/** Discovery Reciver, 主动搜索广播接受者 */
	private class FoundReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice btDevice = null;
			btDevice = intent.<BluetoothDevice> getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			printLog("搜索到设备: " + btDevice.getName());
			// Exact-name mode. The two substrings need btName to be at least five characters long.
			// For btName "AB12345XYZ" the pattern is AB.*45XYZ, so a device called AB99945XYZ also
			// matches.
			if (btName != null) {
				String beforeName = btName.substring(0, 2);
				String afterName = btName.substring(btName.length() - 5, btName.length());
				if (btDevice.getName() != null && 
						(btDevice.getName().equals(btName) || btDevice.getName().matches(beforeName + ".*" + afterName))) {
					// Takes the found name, so getBtName() afterwards returns the device's actual
					// name.
					btName = btDevice.getName();
					int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
					callback(IBluetoothCallBack.FOUND_DEVICE, "找到真实设备", useTime);
					device = btDevice;
					discoveryFinished = true;
				}
			} else if (btLikeName != null && btDevice.getName() != null && btDevice.getName().contains(btLikeName)) {
				int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
				callback(IBluetoothCallBack.FOUND_LIKE_DEVICE, "找到疑似设备", useTime);
				device = btDevice;
				discoveryFinished = true;
			} else if (btDevice.getName() != null && (btDevice.getName().contains("adx") || btDevice.getName().contains("ads"))) {
				deviceSet.add(btDevice);
			}
		}
	}

	/** Discovery Reciver, 主动搜索广播接受者 */
	private class FinishedReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			callback(IBluetoothCallBack.BT_SEARCH_FINISH, "蓝牙搜索完毕");
			// The search is closed before pairing, so the discovery receivers are gone before any
			// connection starts.
			closeSearch();
			if (device != null) {
				if (isConnectDevice) {
					devicePair();
				}
			} else {
				// A single candidate is adopted by name only. device stays null, so nothing
				// connects until the caller passes that name to connectDevice.
				if (deviceSet.size() == 1) {
					for (BluetoothDevice deviceTemp : deviceSet) {
						btName = deviceTemp.getName();
					}
					deviceSet.clear();
					callback(IBluetoothCallBack.FOUND_DEVICE_ONE, "找到1台设备", 10);
				} else if (deviceSet.size() > 1) {
					deviceSet.clear();
					callback(IBluetoothCallBack.FOUND_DEVICE_MANY, "找到多台设备");
				} else {
					callback(IBluetoothCallBack.UNFOUND_DEVICE, "设备没有找到");
				}
			}
		}
	}

	/** PAIRING_REQUEST pinReciver, 蓝牙配对接收者*/
	private class PinReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				// Unregistered first so that a pairing request is answered only once.
				context.unregisterReceiver(this);
				// BluetoothPair.setPin supplies btPin for the pending bond. A true result leads
				// straight to openClientConnection.
				Boolean boo = BluetoothPair.setPin(device.getClass(), device, btPin);
				int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
				if (boo) {
					callback(IBluetoothCallBack.DEVICE_PAIR_SUCCEED, "设备配对成功", useTime);
					openClientConnection();
				} else {
					callback(IBluetoothCallBack.DEVICE_PAIR_FAILURE, "设备配对失败", useTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
				callback(IBluetoothCallBack.DEVICE_PAIR_FAILURE, "设备配对失败", (int) ((System.currentTimeMillis() - startTime) / 1000));
			}
		}
	}

	/** 接受数据线程类 */
	protected class ReadThread extends Thread {

		private InputStream inStream = null;
		private volatile boolean flag = true;

		@Override
		public void run() {
			try {
				// If the socket is already null here, the NullPointerException is caught and the
				// thread simply ends.
				inStream = socket.getInputStream();
			} catch (IOException e1) {
				flag = false;
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				flag = false;
				e1.printStackTrace();
			}

			// The loop also stops once a newer ReadThread replaces this one or readThreadClose
			// nulls the field.
			while (flag && readThread == this) {
				receiveData(inStream);
			}
			printLog("ReadThread 退出");
		}

		public void close() {
			flag = false;
			// The flag is seen only between receiveData calls, so closing the stream is what can
			// end a read that is still in progress.
			if (inStream != null) {
				try {
					inStream.close();
					inStream = null;
					printLog("读取线程关闭");
				} catch (IOException e) {
					e.printStackTrace();
					printLog("读取线程关闭异常");
				}
			}

		}
	}

	/** 客户端连接线程 */
	private class ClientThread extends Thread {
		public synchronized void run() {
			long connStartTime = 0;
			try {
				// 00001101-0000-1000-8000-00805F9B34FB is the standard Serial Port Profile UUID.
				socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				printLog("请稍候，正在连接服务器:" + device.getName());
				connStartTime = System.currentTimeMillis();
				// Blocks until the link is up or fails with an IOException.
				socket.connect();
				isConnectionSuccess = true;
				long connEndTime = System.currentTimeMillis();

				callback(IBluetoothCallBack.BT_CONNECTION_SUCCEED, "已经连接上服务端！可以发送信息。用时：" + (connEndTime - connStartTime) / 1000);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Assigned before start, so the new thread already counts as current when it
				// checks its loop condition.
				readThread = new ReadThread();
				readThread.start();

			} catch (IOException e) {
				isConnectionSuccess = false;
				socketClose();
				// Cleared so that a later openClientConnection can try again.
				clientThread = null;
				long connEndTime = System.currentTimeMillis();
				// 如果当前连接时间小于5秒钟
				if ((connEndTime - connStartTime) / 1000 < 5) {
					try {
						Thread.sleep(5000 - (connEndTime - connStartTime));
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				callback(IBluetoothCallBack.BT_CONNECTION_FAILURE, "连接服务端异常！断开连接重新试一试。用时：" + (connEndTime - connStartTime) / 1000);
			}
		}
		
	}

	public String getBtName() {
		return btName;
	}

	public String getBtPin() {
		return btPin;
	}

	public String getBtLikeName() {
		return btLikeName;
	}

	public Boolean getConnectionSuccess() {
		return isConnectionSuccess;
	}
	
}
