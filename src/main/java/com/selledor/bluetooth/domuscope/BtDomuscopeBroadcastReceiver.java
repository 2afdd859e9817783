/*
 * Forwards each received broadcast to BtDomuscopeCallBackImpl, pairing the bean carried in the
 * intent with the center fixed at construction.
 */
package com.selledor.bluetooth.domuscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selledor.bluetooth.BluetoothCenter;
import com.selledor.bluetooth.BtCallBackBean;

public class BtDomuscopeBroadcastReceiver extends BroadcastReceiver {
	private BtDomuscopeCallBackImpl btDomuscopeCallBackImpl;

	private BluetoothCenter btCenter;

	public BtDomuscopeBroadcastReceiver(BluetoothCenter btCenter,
			BtDomuscopeCallBackImpl btDomuscopeCallBackImpl) {
		this.btCenter = btCenter;
		this.btDomuscopeCallBackImpl = btDomuscopeCallBackImpl;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the intent has no extras, getExtras returns null and this line throws; if the key is
		// absent, the bean passed on is null.
		BtCallBackBean btCallBackBean = (BtCallBackBean) intent.getExtras()
				.getSerializable("btCallBackBean");
		btDomuscopeCallBackImpl.onCallBackResult(btCenter, btCallBackBean);

	}
}
