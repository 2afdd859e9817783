/*
 * Static logging facade whose two library loggers are built once when the class loads, so every
 * method can use them without setup. Each method forwards its arguments unchanged and adds no
 * level filter or formatting of its own.
 */
package com.selledor.service.utils;

/**
 * Static facade over two com.bramefen.generalutil.LogUtil instances. Plain i/e/w/v/d calls go to
 * appLog, and the api* variants go to apiLog.
 */
public class LogUtil {
    /**
     * folderName and ALL_LOG_NAME are public, and they are the only names passed to the loggers
     * below.
     */
    public final static String folderName = "selledor_log";
    public final static String ALL_LOG_NAME = "all_log.txt";
    private final static String API_LOG_NAME = "api_log.txt";
    private final static String APP_LOG_NAME = "app_log.txt";
    private static boolean isDebug = true;
    private static com.bramefen.generalutil.LogUtil apiLog;
    private static com.bramefen.generalutil.LogUtil btLog;
    private static com.bramefen.generalutil.LogUtil appLog;

    static {
        // apiLog and appLog get the same folder and file name, so both streams are directed at
        // all_log.txt in selledor_log.
        apiLog = new com.bramefen.generalutil.LogUtil(folderName, ALL_LOG_NAME);
        appLog = new com.bramefen.generalutil.LogUtil(folderName, ALL_LOG_NAME);
    }

    /**
     * This method and the next four two-argument methods pass tag and msg straight to appLog's
     * method of the same letter.
     */
    public static void i(String tag, String msg) {
        appLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        appLog.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        appLog.w(tag, msg);
    }

    public static void v(String tag, String msg) {
        appLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        appLog.d(tag, msg);
    }

    /**
     * The Throwable overloads pass tr on as a third argument, so the library logger decides how it
     * is written.
     */
    public static void i(String tag, String msg, Throwable tr) {
        appLog.i(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        appLog.e(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        appLog.w(tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        appLog.v(tag, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        appLog.d(tag, msg, tr);
    }

    /**
     * The api methods mirror the ones above, with apiLog as the target.
     */
    public static void apiI(String tag, String msg) {
        apiLog.i(tag, msg);
    }

    public static void apiE(String tag, String msg) {
        apiLog.e(tag, msg);
    }

    public static void apiW(String tag, String msg) {
        apiLog.w(tag, msg);
    }

    public static void apiV(String tag, String msg) {
        apiLog.v(tag, msg);
    }

    public static void apiD(String tag, String msg) {
        apiLog.d(tag, msg);
    }

    public static void apiI(String tag, String msg, Throwable tr) {
        apiLog.i(tag, msg, tr);
    }

    public static void apiE(String tag, String msg, Throwable tr) {
        apiLog.e(tag, msg, tr);
    }

    public static void apiW(String tag, String msg, Throwable tr) {
        apiLog.w(tag, msg, tr);
    }

    public static void apiV(String tag, String msg, Throwable tr) {
        apiLog.v(tag, msg, tr);
    }

    public static void apiD(String tag, String msg, Throwable tr) {
        apiLog.d(tag, msg, tr);
    }
}
