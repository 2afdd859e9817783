/*
 * Moves callback results onto the thread of the Looper this Handler is bound to: onCallBackResult
 * stores the center and posts the bean as a Message, and handleMessage passes it to
 * BtDomuscopeCallBackImpl.
 */
package com.selledor.bluetooth.domuscope;

import android.os.Handler;
import android.os.Message;

import com.selledor.bluetooth.BluetoothCenter;
import com.selledor.bluetooth.BtCallBackBean;

public class BluetoothDomuscopeHandler extends Handler implements IBtDomuscopeCallBack {
	private BtDomuscopeCallBackImpl btDomuscopeCallBackImpl;

	private BluetoothCenter btCenter;

	public BluetoothDomuscopeHandler(BtDomuscopeCallBackImpl btDomuscopeCallBackImpl) {
		super();
		this.btDomuscopeCallBackImpl = btDomuscopeCallBackImpl;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		btDomuscopeCallBackImpl.onCallBackResult(btCenter,
				(BtCallBackBean) msg.obj);
	}
	
	@Override
	public void onCallBackResult(BluetoothCenter btCenter,
			BtCallBackBean btCallBackBean) {
		// One shared field holds the center, so handleMessage passes the center stored most
		// recently, not one tied to its message.
		this.btCenter = btCenter;
		Message msg = new Message();
		msg.obj = btCallBackBean;
		this.sendMessage(msg);
	}

}
