package com.selledor.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙配对. The class argument is the device's class as the callers pass it; the public
 * BluetoothDevice methods do the work.
 */
public class BluetoothPair {

    /**
     * Starts bonding; true when the system accepted the request.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        return btDevice.createBond();
    }

    /**
     * Answers a pairing request with the PIN; true when the system took it.
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        return btDevice.setPin(pin.getBytes());
    }
}
