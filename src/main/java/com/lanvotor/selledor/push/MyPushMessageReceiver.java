/*
 * Receives Xiaomi push callbacks for pass-through messages, notification arrival and clicks,
 * command results and registration results. Each override first lets the SDK base class handle the
 * callback, then logs only the callback's name at error level. None of them reads the message or
 * acts on it.
 */
package com.lanvotor.selledor.push;

import android.content.Context;

import com.selledor.service.utils.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 接收小米推送回调，目前只记录日志。
 *
 * @see PushMessageReceiver
 */
public class MyPushMessageReceiver extends PushMessageReceiver {


    /**
     * The superclass call comes before the log, so any default SDK handling happens even though
     * this class adds nothing but the log line.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        LogUtil.e("MyPushMessageReceiver", "onReceivePassThroughMessage");
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        LogUtil.e("MyPushMessageReceiver", "onNotificationMessageClicked");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        LogUtil.e("MyPushMessageReceiver", "onNotificationMessageArrived");
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        LogUtil.e("MyPushMessageReceiver", "onCommandResult");
    }

    /**
     * 用来接收服务器发来的注册结果
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        LogUtil.e("MyPushMessageReceiver", "onReceiveRegisterResult");
    }


}
