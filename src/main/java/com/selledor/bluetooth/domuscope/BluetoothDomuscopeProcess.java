package com.selledor.bluetooth.domuscope;

import android.content.Context;

import com.selledor.bluetooth.BluetoothCenter;

import java.io.InputStream;

public class BluetoothDomuscopeProcess extends BluetoothCenter {
	// 设计为单例模式，保存全局唯一的测量过程 变量,static保证唯一
	private static BluetoothDomuscopeProcess uniqueInstance = null;

	private DomuscopeCommand command = new DomuscopeCommand(this);

	private DomuscopeReceive receive = new DomuscopeReceive(this);

	//超时线程开关
	protected TimeOutThread timeOutThreadBase; 

	/**
	 * In this App, BluetoothDomuscope class is a single instance, and this
	 * constructor is protected. You must use the Get Method (getInstance())
	 * to get the exist BluetoothDomuscope instance.
	 * @param context
	 * @param iBtDomuscopeCallBack 
	 * 
	 */
	protected BluetoothDomuscopeProcess(Context context,
			IBtDomuscopeCallBack iBtDomuscopeCallBack) {
		super(context, iBtDomuscopeCallBack);
	}

	/**
	 * Get the single instance of BluetoothDomuscope
	 * 
	 * @param iBtDomuscopeCallBack 
	 * @param context
	 * @return The instance of BluetoothDomuscope
	 */
	public static BluetoothDomuscopeProcess getInstance(Context context,
			IBtDomuscopeCallBack iBtDomuscopeCallBack) {
		// The first call creates the instance. Later calls keep it but replace its context and
		// callback. The no-argument getInstance returns null until then.
		if (uniqueInstance == null) {
			uniqueInstance = new BluetoothDomuscopeProcess(context,
					iBtDomuscopeCallBack);
		} else {
			uniqueInstance.context = context;
			uniqueInstance.iBluetoothCallBack = iBtDomuscopeCallBack;
		}

		return uniqueInstance;
	}

	public static BluetoothDomuscopeProcess getInstance() {
		return uniqueInstance;
	}

	@Override
	protected void receiveData(InputStream inputStream) {
		receive.decodeData(inputStream);
	}

	public void startTimeOutThread(int timeOut) {
		// If the previous timeout thread is still running, stop it and wait up to 1 s for it, then
		// start a new one in either case.
		if ((timeOutThreadBase != null) && (timeOutThreadBase.isAlive())) {
			printLog("超时线程仍活着！！");
			timeOutThreadBase.flag = false;
			timeOutThreadBase.interrupt();
			try {
				//最多等待1000ms
				timeOutThreadBase.join(1000);
			 } catch (InterruptedException e) {
				e.printStackTrace();
			}
			printLog("超时线程以死,开始新的超时线程！！");
			timeOutThreadBase = new TimeOutThread(timeOut);
			// closeTimeOut recognises this thread by the name "timeOutThread", so the two names
			// must match.
			timeOutThreadBase.setName("timeOutThread");		
			timeOutThreadBase.start();			
		} else {
			timeOutThreadBase = new TimeOutThread(timeOut);
			timeOutThreadBase.setName("timeOutThread");
			timeOutThreadBase.start();
		}
	}

	public void closeTimeOutThread() {
		if ((timeOutThreadBase != null) && (timeOutThreadBase.isAlive())) {
			// close() blocks until run() ends, which can take up to one 1 s sleep, and then
			// reports 603.
			timeOutThreadBase.close();
			timeOutThreadBase = null;
		}
	}

	public IDomuscopeCommand getCommand() {
		return command;
	}

	public DomuscopeReceive getReceive() {
		return receive;
	}
	
	private void closeTimeOut() {
		Thread tdCurrent = Thread.currentThread();
		// A callback raised on the timeout thread itself must not close it, because close() joins
		// and a thread joining itself would wait forever.
		if (!(tdCurrent.getName().equals("timeOutThread"))) {
			closeTimeOutThread();
		}
	}

	@Override
	protected void commandCallback(int code, String msg, String response,
			int dataSize) {
		closeTimeOut();
		super.commandCallback(code, msg, response, dataSize);
	}
	@Override
	protected void commandCallback(int code, String msg, byte[] data, int dataSize) {
		closeTimeOut();
		super.commandCallback(code, msg, data, dataSize);
	}

	/**
	 * 描述：超时线程
	 */
	protected class TimeOutThread extends Thread {
		private int timeOut;

		private volatile boolean flag = true;

		public TimeOutThread(int timeOut) {
			this.timeOut = timeOut;
		}

		@Override
		public void run() {
			printLog("开启超时线程。。。");
			Long startTime = System.currentTimeMillis();
			while (flag) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Long endTime = System.currentTimeMillis();
				// Elapsed time is only checked once per second, so with timeOut 5000 the timeout
				// fires at about 6 s, since 5000 > 5000 is false.
				if (flag && (endTime - startTime) > timeOut) {
					// 601 is sent only while still connected. Otherwise the thread just ends.
					if (isConnectionSuccess) {
						connectClose();
						callback(IBtDomuscopeCallBack.DEVICE_DATA_TIMEOUT, "超时啦！！！！！！！！！", 0);
					}
					break;
				}
			}
			printLog("超时线程关闭");
		}

		public void setTimeOut(int timeOut) {
			this.timeOut = timeOut;
		}

		public void close() {
			flag = false;
			try {
				// 确认子线程结束后,释放父线程的超时控制
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			callback(IBtDomuscopeCallBack.DEVICE_DATA_NOT_TIMEOUT, "没有超时！", 0);
		}
	}
}
