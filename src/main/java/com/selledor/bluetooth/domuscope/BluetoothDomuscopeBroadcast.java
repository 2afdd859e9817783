package com.selledor.bluetooth.domuscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selledor.bluetooth.BluetoothCenter;
import com.selledor.bluetooth.BtCallBackBean;

public class BluetoothDomuscopeBroadcast implements IBtDomuscopeCallBack {

	/** The action a BtDomuscopeBroadcastReceiver is registered for. */
	public static final String ACTION = "com.selledor.bluetooth.domuscope.CALLBACK_RESULT";

	private Context context;

	public BluetoothDomuscopeBroadcast(Context context) {
		this.context = context;
	}

	@Override
	public void onCallBackResult(BluetoothCenter btCenter,
			BtCallBackBean btCallBackBean) {
		// The bean goes, under ACTION, as a Serializable extra under "btCallBackBean", the key
		// BtDomuscopeBroadcastReceiver reads back.
		Intent cdtsIntent = new Intent(ACTION);
		Bundle bundle = new Bundle();
		bundle.putSerializable("btCallBackBean", btCallBackBean);
		cdtsIntent.putExtras(bundle);
		context.sendBroadcast(cdtsIntent);
	}
}
