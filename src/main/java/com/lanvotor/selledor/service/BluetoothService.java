/*
 * An Android service that refuses binding: onBind returns null, and it defines no other behaviour.
 */
package com.lanvotor.selledor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BluetoothService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
