/*
 * Test screen with one button that posts a system notification on each press. onCreate sets up the
 * notification manager and a single Notification.Builder, onResume attaches the click listener,
 * and each click rebuilds a notification from that shared builder and posts it under a new id.
 */
package com.lanvotor.selledor.controler.testing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;

/**
 * 测试各类小功能的activity
 * 创建通知的具体写法
 */
public class TestActivity extends BaseActivity {

    private Notification.Builder builder;
    private NotificationManager manager;
    private Button testButton;
    /**
     * Notification id; the post-increment in onClick gives presses ids 0, 1, 2 and so on, so a new
     * notification does not replace an earlier one.
     */
    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        testButton = (Button) findViewById(R.id.test_button);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, replacing the previous listener with a new one.
        testButton.setOnClickListener(buildButtonListener());
    }

    private View.OnClickListener buildButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the notification opens this activity again.
                PendingIntent pendingIntent = PendingIntent.getActivity(TestActivity.this,
                        0, new Intent(TestActivity.this, TestActivity.class), 0);
                Notification notification = builder.setContentTitle("Button1")
                        .setContentText("Button notification")
                        .setContentInfo("haha")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .getNotification();
                // These fields are set on the built object. FLAG_AUTO_CANCEL removes the
                // notification once it is tapped, and |= keeps any flags already set.
                notification.icon = R.drawable.ic_launcher;
                notification.tickerText = "Button1 通知内容。。。";
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                manager.notify(i++, notification);
            }
        };
    }

}
