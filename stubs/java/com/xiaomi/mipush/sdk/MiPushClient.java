// Stand-in for the Xiaomi push SDK, which no registry serves: only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Push registration. The stand-in has no push server: registerPush records the app's id and key
 * and logs the registration.
 */
public class MiPushClient {
    private static String appId;
    private static String appKey;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
        Logger.log("registerPush " + context.getPackageName() + " appId=" + id);
    }
}
