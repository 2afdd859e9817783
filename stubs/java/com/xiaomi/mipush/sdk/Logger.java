// Stand-in for the Xiaomi push SDK, which no registry serves: only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/** Where the push SDK writes its log: the logger the app set, else logcat. */
public class Logger {
    private static final String TAG = "MiPush";
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        newLogger.setTag(TAG);
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        } else {
            Log.i(TAG, content);
        }
    }
}
