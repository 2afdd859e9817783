/*
 * Mirrors each log call to logcat and then appends the same entry to a text file under the
 * external storage root. Each two-argument level method passes a null Throwable to its
 * three-argument form. That form logs first and then calls write. write builds the whole entry
 * before taking the shared lock, so only opening, appending and closing the file happen inside it.
 */
package com.bramefen.generalutil;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具: writes to logcat and appends one line per call to
 * &lt;external storage&gt;/folderName/fileName. Safe from any thread; a failed write is only
 * reported to logcat.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    /**
     * One lock for every instance, because several instances may share one file.
     */
    private static final Object FILE_LOCK = new Object();

    /**
     * Folder under the external storage root. It is created on each write if it is absent, then
     * joined with fileName to form the target path.
     */
    private final String folderName;
    private final String fileName;

    public LogUtil(String folderName, String fileName) {
        this.folderName = folderName;
        this.fileName = fileName;
    }

    public void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public void v(String tag, String msg, Throwable tr) {
        // String.valueOf turns a null message into the text "null" for logcat, and
        // StringBuilder.append writes the same text into the file entry.
        Log.v(tag, String.valueOf(msg), tr);
        write("V", tag, msg, tr);
    }

    public void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
        write("D", tag, msg, tr);
    }

    public void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
        write("I", tag, msg, tr);
    }

    public void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
        write("W", tag, msg, tr);
    }

    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        write("E", tag, msg, tr);
    }

    /**
     * Line: time, level/tag, message, then the stack trace when there is one.
     */
    private void write(String level, String tag, String msg, Throwable tr) {
        StringBuilder line = new StringBuilder();
        // A new formatter is made per call and uses the device's zone. The fields are separated by
        // four spaces, and level and tag are joined by a slash, so level "E" with tag "Net" gives
        // "E/Net".
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                .append("    ").append(level).append("/").append(tag)
                .append("    ").append(msg).append("\n");
        if (tr != null) {
            line.append(Log.getStackTraceString(tr)).append("\n");
        }
        // The lock is held across open, write and close, so entries from different threads or
        // instances never interleave in the file.
        synchronized (FILE_LOCK) {
            FileOutputStream out = null;
            try {
                File folder = new File(Environment.getExternalStorageDirectory(), folderName);
                // The mkdirs result is ignored. If the folder cannot be made, the FileOutputStream
                // constructor throws and the catch below logs it.
                folder.mkdirs();
                // The true argument opens the file in append mode, so earlier entries are kept and
                // each call adds to the end.
                out = new FileOutputStream(new File(folder, fileName), true);
                out.write(line.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                // Any failure is logged under this class's tag and the entry is dropped. Nothing
                // is rethrown to the caller.
                Log.w(TAG, "cannot write " + folderName + "/" + fileName, e);
            } finally {
                // out stays null when opening failed, so only a stream that was actually opened is
                // closed.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Log.w(TAG, "close", e);
                    }
                }
            }
        }
    }
}
