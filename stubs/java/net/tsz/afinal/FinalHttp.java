// Stand-in for the Afinal framework (FinalHttp), which no registry serves: only the members this app calls.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    /**
     * Downloads url into the file target on a background thread. The callback's onStart, onLoading
     * (after each chunk), and then onSuccess or onFailure run on the main thread.
     */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> callBack.onStart());
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                final int status = conn.getResponseCode();
                if (status < 200 || status >= 300) {
                    final String msg = conn.getResponseMessage();
                    handler.post(() -> callBack.onFailure(new IOException("HTTP " + status + " " + msg), status, msg));
                    return;
                }
                final long count = conn.getContentLengthLong();
                final File file = new File(target);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        handler.post(() -> callBack.onLoading(count, done));
                    }
                }
                handler.post(() -> callBack.onSuccess(file));
            } catch (final IOException e) {
                handler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }
}
