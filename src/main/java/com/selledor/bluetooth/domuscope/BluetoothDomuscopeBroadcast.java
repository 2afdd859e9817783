package com.selledor.bluetooth.domuscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selledor.bluetooth.BluetoothCenter;
import com.selledor.bluetooth.BtCallBackBean;

public class BluetoothDomuscopeBroadcast implements IBtDomuscopeCallBack {

	private Context context;

	public BluetoothDomuscopeBroadcast(Context context) {
		this.context = context;
	}

	@Override
	public void onCallBackResult(BluetoothCenter btCenter,
			BtCallBackBean btCallBackBean) {
		// The bean goes as a Serializable extra under "btCallBackBean", the key
		// BtDomuscopeBroadcastReceiver reads back.
		Intent cdtsIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("btCallBackBean", btCallBackBean);
		cdtsIntent.putExtras(bundle);
		context.sendBroadcast(cdtsIntent);
	}
}
