/*
 * Sends three broadcasts with com.xiaomi.mipush actions to the app's own package and runs the main
 * looper so they are delivered. It then reads the log lines tagged MyPushMessageReceiver and
 * checks that each action reached its own callback, in the order sent.
 */
package com.lanvotor.selledor.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push broadcasts reach the receiver the manifest declares, each in its callback. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    @Test
    public void pushMessagesArriveInTheirCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[] {"RECEIVE_MESSAGE", "MESSAGE_ARRIVED", "ERROR"}) {
            // setPackage keeps each intent inside this app, so only the receivers declared in its
            // manifest get it.
            app.sendBroadcast(new Intent("com.xiaomi.mipush." + action).setPackage(app.getPackageName()));
        }
        // Broadcasts are delivered on the main looper; idling it runs all three before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyPushMessageReceiver")) {
            calls.add(item.msg);
        }
        // The expected messages are the callback names, in send order: pass-through, arrived, then
        // command result.
        assertEquals(Arrays.asList("onReceivePassThroughMessage", "onNotificationMessageArrived", "onCommandResult"),
                calls);
    }
}
