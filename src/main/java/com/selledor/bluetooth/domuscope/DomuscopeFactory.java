/*
 * Creates a BluetoothDomuscopeProcess through getInstance, passing either a new
 * BluetoothDomuscopeBroadcast built from the context or a new BluetoothDomuscopeHandler that wraps
 * the given callback.
 */
package com.selledor.bluetooth.domuscope;

import android.content.Context;

public class DomuscopeFactory {

    public static BluetoothDomuscopeProcess buildBtBroadcast(Context context) {
        // The broadcast object and getInstance both receive the same context.
        BluetoothDomuscopeBroadcast btdBroadcast = new BluetoothDomuscopeBroadcast(context);
        BluetoothDomuscopeProcess btclient =
                BluetoothDomuscopeProcess.getInstance(context, btdBroadcast);
        return btclient;
    }

    public static BluetoothDomuscopeProcess buildBtHandler(Context context, BtDomuscopeCallBackImpl btDomuscopeCallBackImpl) {
        BluetoothDomuscopeHandler handler = new BluetoothDomuscopeHandler(btDomuscopeCallBackImpl);
        BluetoothDomuscopeProcess btclient =
                BluetoothDomuscopeProcess.getInstance(context, handler);
        return btclient;
    }
}
