/*
 * Reads device identity values and reports network connectivity from the Android framework. The
 * instance getters use the Context given at construction, while the static network helpers take
 * their own Context. The identity getters return null when a system service or its info is absent.
 * The IMEI and Bluetooth getters also return null when the call throws SecurityException. Both
 * network methods go through getActiveNetworkInfo and treat a missing or unconnected network as
 * unavailable.
 */
package com.bramefen.generalutil;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机系统信息与网络状态.
 */
public class SystemManagerUtil {
    private static final String TAG = "SystemManagerUtil";

    /**
     * Used only by the instance getters; the static network methods ignore it.
     */
    private Context context;

    public SystemManagerUtil(Context context) {
        this.context = context;
    }

    /**
     * Keys: brand, model, versionRelease, versionSdk, Android (the platform name).
     */
    public Map<String, String> getPhoneInfo() {
        Map<String, String> phoneInfo = new HashMap<String, String>();
        phoneInfo.put("brand", Build.BRAND);
        phoneInfo.put("model", Build.MODEL);
        phoneInfo.put("versionRelease", Build.VERSION.RELEASE);
        phoneInfo.put("versionSdk", String.valueOf(Build.VERSION.SDK_INT));
        // The key and the value are both the literal "Android", not values read from Build.
        phoneInfo.put("Android", "Android");
        return phoneInfo;
    }

    /**
     * Read from the secure settings through this context's content resolver. Unlike the IMEI and
     * Bluetooth getters, it catches no exception.
     */
    public String getUniquePhoneID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null when the system withholds the IMEI (newer systems refuse it to ordinary apps).
     */
    public String getPhoneImei() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w(TAG, "imei not readable", e);
            return null;
        }
    }

    public String getWlanMacAddress() {
        // Asks the application context for the Wi-Fi service. A null manager or missing connection
        // info gives null instead of an exception.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * Null on a phone without Bluetooth or when the address is withheld.
     */
    public String getBtMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter == null ? null : adapter.getAddress();
        } catch (SecurityException e) {
            Log.w(TAG, "bluetooth address not readable", e);
            return null;
        }
    }

    /**
     * True only when an active network exists and reports itself connected, so a network that is
     * still connecting counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 0: 网络不可用; 1: 移动网络, 先确认再播放; 2: WIFI, 直接播放.
     */
    public static int getActiveNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than TYPE_WIFI maps to 1, including Ethernet as well as
        // mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager gives null, which both callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
