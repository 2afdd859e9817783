/*
 * Sends tagged messages to a file-backed LogUtil that the constructor creates under the folder and
 * file names below, and offers static helpers that replace or extend the text of a TextView. A
 * separate private path writes a message to Android's Log at a chosen level, adds the current
 * time, and appends the line to bt_log.txt in the app's internal storage; showLog reads that file
 * back whole. Because appLog is static, each new instance replaces the logger that every instance
 * shares.
 */
package com.selledor.bluetooth;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.bramefen.generalutil.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于显示、存储通讯过程中发送和接收到的指令数据信息。
 */
public class BtLogUtil {
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes; once bt_log.txt is larger than this, the next write
     * replaces the file instead of appending to it.
     */
    private static final int MEMORY_LOG_FILE_MAX_SIZE = 1024 * 1024 * 10;

    private TextView textView;

    private static LogUtil appLog;
    public static final String folderName = "selledor_log";
    public static final String ALL_LOG_NAME = "all_log.txt";
    private Context context;

    public BtLogUtil(Context context) {
        this.context = context;
        // Each constructor call reassigns the shared static logger, so i, w and e on any instance
        // write through the logger made most recently.
        appLog = new LogUtil(folderName, ALL_LOG_NAME);
    }

    /**
     * i, w and both forms of e pass the tag, message and any throwable straight to the shared
     * LogUtil.
     */
    public void i(String TAG, String msg) {
        appLog.i(TAG, msg);
    }

    public void w(String TAG, String msg) {
        appLog.w(TAG, msg);
    }

    public void e(String TAG, String msg) {
        appLog.e(TAG, msg);
    }

    public void e(String TAG, String msg, Throwable tr) {
        appLog.e(TAG, msg, tr);
    }

    private void writeView(String msg) {
        if (this.textView != null) {
            this.textView.setText(msg);
        }
    }

    public static void coverView(TextView textView, String msg) {
        textView.setText(msg);
    }

    public static void addView(TextView textView, String msg) {
        // Always adds a newline before msg, so "a" plus "b" gives "a\nb", and an empty view gives
        // "\nb".
        textView.setText(textView.getText() + "\n" + msg);
    }

    // level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    private void log(final String TAG, final String msg, final int level) {
        // A level outside 0 to 4 skips Android's Log, but the line is still written to the file
        // below.
        switch (level) {
        case 0:
            Log.v(TAG, msg);
            break;
        case 1:
            Log.d(TAG, msg);
            break;
        case 2:
            Log.i(TAG, msg);
            break;
        case 3:
            Log.w(TAG, msg);
            break;
        case 4:
            Log.e(TAG, msg);
            break;
        default:
            break;
        }

        // Each file line is the formatted time, four spaces, the tag, four spaces, the message and
        // a newline.
        String str = getTimeToString(getCurrentTime()) + "    " + TAG
                + "    " + msg + "\n";

        writeInternalStorage(str);
    }

    private void writeInternalStorage(String content) {
        String fileName = "bt_log.txt";
        int mode = Context.MODE_APPEND;

        // 超过最大长度时覆盖重写
        File f = context.getFileStreamPath(fileName);
        // The size is checked before this write, so a file over the limit is restarted and holds
        // only this line afterwards; a missing file has length 0 and is appended to.
        if (f.length() > MEMORY_LOG_FILE_MAX_SIZE) {
            mode = Context.MODE_PRIVATE;
        }

        // A null message writes nothing; write errors are printed and swallowed, and the stream is
        // closed in finally in either case.
        if (null != content) {
            FileOutputStream fos = null;
            try {
                fos = this.context.openFileOutput(fileName, mode);
                // Encodes with the platform default charset, the same charset showLog uses to
                // decode.
                fos.write(content.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string if the file is missing or cannot be read, because the exception is
     * caught and sb stays empty.
     */
    public String showLog() {
        String fileName = "bt_log.txt";
        StringBuilder sb = new StringBuilder();
        FileInputStream inStream = null;
        try {
            inStream = context.openFileInput(fileName);
            byte[] buffer = new byte[1024];
            int hasRead = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((hasRead = inStream.read(buffer)) != -1) {
                bos.write(buffer, 0, hasRead);
            }
            String str = new String(bos.toByteArray());
            sb.append(str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static long getCurrentTime() {
        Date date = new Date();
        return date.getTime();
    }

    /**
     * 把毫秒时间戳格式化为 "yyyy-MM-dd HH:mm:ss" 字符串。
     */
    public static String getTimeToString(long dateTime) {
        Date date = new Date(dateTime);
        // A new formatter is built on each call and uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String timeStr = simpleDateFormat.format(date);
        return timeStr;
    }

}
