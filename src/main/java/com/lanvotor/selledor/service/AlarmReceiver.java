/*
 * Turns each received broadcast into one status-bar notification that opens the splash screen when
 * tapped. onReceive stores the context in a field, and sendNotification then reads that field, so
 * sendNotification can only run after onReceive has set it.
 */
package com.lanvotor.selledor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Replaced on every onReceive; it holds the context from the latest broadcast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("AlarmReceiver", "发送测试提醒。。。");
        this.context = context;
        sendNotification(); // 执行该程序弹出Notification消息提示
    }

    private void sendNotification() {

        NotificationManager m = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        Intent i = new Intent(context, SplashScreenActivity.class);

        // If a splash screen already exists in its task, activities above it are cleared instead
        // of another splash screen being stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // R.string.app_name is the request code here and also the notification id passed to
        // notify. Each alarm therefore updates the same pending intent (FLAG_UPDATE_CURRENT) and
        // replaces the earlier notification instead of adding a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, i,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Notification n = builder.setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).setWhen(
                        TimeUtil.getCurrentTime()).getNotification();
        n.icon = R.drawable.ic_launcher;
        // The ticker reuses the body text, and setting defaults below to DEFAULT_SOUND replaces
        // any other defaults with sound only.
        n.tickerText = context.getString(R.string.notification_text);
        // 声音提示
        n.defaults = Notification.DEFAULT_SOUND;
        // 点击自动消失
        n.flags = n.flags | Notification.FLAG_AUTO_CANCEL;
        // 发出通知
        m.notify(R.string.app_name, n);
    }
}
