/*
 * Checks the reminder chain. A cycle started today makes the server plan the egg-quality test for
 * tomorrow at the test time 09:30. The plan sync then runs on a worker thread, and
 * ToolUtil.sendAlarm schedules an alarm. Firing that alarm's PendingIntent must post exactly one
 * auto-cancelling notification, whose content intent opens SplashScreenActivity.
 */
package com.lanvotor.selledor.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder: the alarm set an hour before the next plan posts a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void alarmBeforeTheNextPlanPostsANotificationOpeningTheSplash() throws Exception {
        BackendStandIn backend = AppStart.backend();
        Application app = RuntimeEnvironment.getApplication();
        // Tomorrow's date is formatted in the default zone and 09:30:00 is appended, the same time
        // given to sendCycleStart below.
        String planTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L))
                + " 09:30:00";
        User user = new User();
        user.setUsername("13800000151");
        user.setToken(backend.addAccount(user.getUsername(), "123456"));
        // a cycle begun today: the server plans the egg-quality test for tomorrow at the test time
        JobSteps.sendCycleStart(user.getToken(), 0, "09:30");
        // The user is stored only after the cycle start, and the static user is cleared so the
        // sync reads it from the database.
        new UserService(app).createUser(user);
        BaseApplication.setUser(null);
        // the plan sync as the cycle screens run it: on a worker, while Volley delivers on the main looper
        final SynchronizeService sync = new SynchronizeService(app);
        final String token = user.getToken();
        // await keeps idling the main looper until the worker ends, which is how the sync's Volley
        // replies get delivered while it runs.
        Thread worker = new Thread(() -> sync.executeSyncTestPlan(token));
        worker.start();
        JobSteps.await(() -> !worker.isAlive());

        ToolUtil.sendAlarm(app);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Parsed in the default zone, as it was formatted, so the millis match the planned moment.
        long planMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(planTime).getTime();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger is one hour before the plan, 3,600,000 ms earlier: a plan at 09:30 gives an
        // alarm at 08:30 that same day.
        assertEquals(planMillis - 3600 * 1000L, alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent stands for the alarm going off; the idle then delivers
        // the resulting broadcast.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The auto-cancel flag is checked as a bit, since other flags may be set as well.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
    }
}
