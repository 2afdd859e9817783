/*
 * Reacts to Bluetooth failures reported by the inherited callback base by retrying through the
 * inherited btclient and escalating as inherited counters grow: first a silent retry, then a retry
 * dialog, then a dialog that also offers customer service. Dialog buttons bump a counter before
 * retrying, so the next failure lands in a later stage. Choosing customer service dismisses any
 * progress dialog supplied through setProcessDialog and then logs in through HuanXinService to
 * open ChatActivity. Bluetooth-off and pairing failures instead open the system Bluetooth settings
 * screen.
 */
package com.lanvotor.selledor.process.testing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.repository.ChatActivity;
import com.lanvotor.selledor.process.other.HuanXinService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.bluetooth.BtCallBackBean;
import com.selledor.bluetooth.domuscope.BtDomuscopeCallBackImpl;
import com.selledor.service.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 老版本设备的蓝牙回调处理类
 * 在这个类里处理回调事件，及多种异常
 */
public class DeviceOldCallBackService extends BtDomuscopeCallBackImpl {

    /**
     * Log tag passed to btLogUtil for each retry message below.
     */
    public static final String  TAG = "DeviceCallBackService";

    /**
     * Held weakly so this callback does not keep the Activity alive; each dialog, Intent and Toast
     * takes its Context from get() at the moment it is needed.
     */
    private WeakReference<Context> context;

    /**
     * Optional progress dialog owned by the caller; it is only dismissed here, never created, and
     * the null and isShowing checks let the support flow run when none was set.
     */
    public ProgressDialog processDialog;
    public DeviceOldCallBackService(Context ctx) {
        context = new WeakReference<Context>(ctx);
    }

    /**
     * Pure delegation to the base class, as are btEnd and heartbeatResponseSucceed.
     */
    @Override
    protected void btStart() {
        super.btStart();
    }

    @Override
    protected void btOpenFailure() {
        // 蓝牙未开启
        super.btOpenFailure();
        // 开启蓝牙设置界面
        Intent intent = new Intent(
                android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        // After the base class handles the failure, the user is sent to the system Bluetooth
        // settings; devicePairFailure does the same.
        context.get().startActivity(intent);
    }


    @Override
    protected void foundDeviceFailure(int useTime) {
        // 未找到设备
        btLogUtil.i(TAG, "设备没有找到" + (deviceNotFindNum+1) + "次");
        // Stage one: while below the limit, the search is retried silently. At exactly the limit a
        // retry dialog is shown; beyond it the decision moves to foundDeviceFailureMany.
        if (deviceNotFindNum < deviceNotFindTimeOut) {
            deviceNotFindNum++;
            btclient.searchBT();
        } else if (deviceNotFindNum == deviceNotFindTimeOut) {
            // 弹出提示信息
            ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                    context.get().getString(R.string.bt_unfind), context.get().getString(R.string.bt_button_tryagain),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Incrementing before searching pushes the count past the limit, so
                            // the next failure goes to foundDeviceFailureMany instead of showing
                            // this dialog again.
                            deviceNotFindNum++;
                            btclient.searchBT();// 重试
                        }
                    }).show();
        } else {
            foundDeviceFailureMany();
        }
    }

    @Override
    protected void foundDeviceFailureMany() {
        // Worked by count: 2 shows a retry dialog, 4 or more shows the customer-service dialog,
        // and any other value such as 3 retries silently once, so a failure at 3 leads straight
        // into the support stage.
        if (deviceNotFindNum == 2) {
            // 弹出提示信息
            ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                    context.get().getString(R.string.bt_unfind_many1),
                    context.get().getString(R.string.bt_button_tryagain),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deviceNotFindNum++;
                            btclient.searchBT();// 重试
                        }
                    }).show();
        } else if (deviceNotFindNum > 3) {
            ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                    context.get().getString(R.string.bt_unfind_many2),
                    context.get().getString(R.string.bt_button_customer),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The caller's progress dialog is closed before handing off to
                            // customer service.
                            if (null != processDialog && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            // 弹出客服框
                            gotoHuanXinActivity();
                        }
                    }, context.get().getString(R.string.bt_button_tryagain),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deviceNotFindNum++;
                            btclient.searchBT();// 重试
                        }
                    }).show();
        } else {// 尝试一次
            deviceNotFindNum++;
            btclient.searchBT();// 重试
        }
    }

    @Override
    protected void devicePairFailure(int useTime) {
        // 配对失败
        super.devicePairFailure(useTime);
        // 开启蓝牙设置界面
        Intent intent = new Intent(
                android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        context.get().startActivity(intent);

    }

    @Override
    protected void connectFailed(int useTime) {
        // 连接失败
        btLogUtil.i(TAG, "重新链接蓝牙模块" + (connectNum+1) + "次");
        // Same three stages as the search path, but counted with connectNum against
        // connectFailedTimeOut and retried with connectDevice instead of searchBT.
        if (connectNum < connectFailedTimeOut) {
            connectNum++;
            btclient.connectDevice();
        } else if (connectNum == connectFailedTimeOut) {
            // 弹出提示信息
            ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                    context.get().getString(R.string.bt_unfind_many1),
                    context.get().getString(R.string.bt_button_tryagain),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            connectNum++;
                            btclient.connectDevice();// 重试
                        }
                    }).show();
        } else {
            connectFailedMany();
        }

    }

    @Override
    protected void connectFailedMany() {
        // Above 6 failed connects the user gets the customer-service choice; up to and including
        // 6, each call retries the connection silently.
        if (connectNum > 6) {
            ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                    context.get().getString(R.string.bt_unfind_many2),
                    context.get().getString(R.string.bt_button_customer),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (null != processDialog && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            // 弹出客服框
                            gotoHuanXinActivity();// 调用环信
                        }
                    }, context.get().getString(R.string.bt_button_tryagain),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // This retry button goes back to a fresh device search and counts it
                            // in deviceNotFindNum, not connectNum.
                            deviceNotFindNum++;
                            btclient.searchBT();// 重试
                        }
                    }).show();
        } else {
            connectNum++;
            btclient.connectDevice();// 重试
        }
    }

    /**
     * Timeouts are counted only when the previous command was the heartbeat "HTBT"; a timeout
     * after any other command is ignored here.
     */
    @Override
    protected void deviceDataTimeOut() {
        // 数据传输超时处理
        btLogUtil.i(TAG, "数据传输超时！！" + (dataTimeOutNum+1) + "次");
        // 只处理心跳命令的超时
        if (btclient.getCommand().getPreviousCommand().equals("HTBT")) {
            // Below the limit a timeout is only counted, with no retry; at the limit the dialog's
            // button reconnects the device; beyond it deviceDataTimeOutMany decides.
            if (dataTimeOutNum < dataTimeOut) {
                dataTimeOutNum++;
            } else if (dataTimeOutNum == dataTimeOut) {
                ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                        context.get().getString(R.string.bt_unfind_many1),
                        context.get().getString(R.string.bt_button_tryagain),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dataTimeOutNum++;
                                btclient.connectDevice();// 重试
                            }
                        }).show();
            } else {
                deviceDataTimeOutMany();
            }
        }

    }

    @Override
    protected void deviceDataTimeOutMany() {
        // More than 4 timeouts brings up the customer-service dialog, whose retry restarts a
        // device search; up to 4 the timeout is just counted.
        if (dataTimeOutNum > 4) {
            ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                    context.get().getString(R.string.bt_unfind_many2),
                    context.get().getString(R.string.bt_button_customer),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (null != processDialog && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            // 弹出客服框
                            gotoHuanXinActivity();
                        }
                    }, context.get().getString(R.string.bt_button_tryagain),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deviceNotFindNum++;
                            btclient.searchBT();// 重试
                        }
                    }).show();
        } else {
            dataTimeOutNum++;
        }
    }

    @Override
    protected void heartbeatResponseSucceed(BtCallBackBean btCallBackBean) {
        super.heartbeatResponseSucceed(btCallBackBean);
    }

    /**
     * After the base class handles a failed photograph response, the support-only dialog from
     * callhxCenter is shown.
     */
    @Override
    protected void photographResponseFailure(BtCallBackBean btCallBackBean) {
        super.photographResponseFailure(btCallBackBean);
        // 多次拍照失败
        callhxCenter();
    }

    @Override
    protected void btEnd() {
        super.btEnd();
    }

    /**
     * Shows a dialog whose only button leads to customer service; unlike the escalation dialogs it
     * offers no retry.
     */
    public final void callhxCenter() {
        ToolUtil.buildAlertDialog(context.get(), context.get().getString(R.string.bt_title),
                context.get().getString(R.string.bt_unfind_many2),
                context.get().getString(R.string.bt_button_customer),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != processDialog && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // 弹出客服框
                        gotoHuanXinActivity();// 调用环信
                    }
                }).show();

    }

    /**
     * Must be called before a support button is pressed for that progress dialog to be closed on
     * hand-off.
     */
    public void setProcessDialog(ProgressDialog processDialog) {
        this.processDialog = processDialog;
    }

    /**
     * Logs in to the customer-service chat and routes by outcome: the chat screen on success, a
     * toast on login error, the login screen on a parameter error.
     */
    public void gotoHuanXinActivity() {

        HuanXinService hxService = new HuanXinService(context.get());
        hxService.loginHx(new HuanXinService.LoginCallBack() {
            // The returned customer_id is passed to ChatActivity as the "userId" extra.
            @Override
            public void onLoginSuccess(String customer_id) {
                // 登陆环信成功，转到聊天界面
                context.get().startActivity(new Intent(context.get(), ChatActivity.class).putExtra("userId", customer_id));
            }

            // Progress updates are ignored.
            @Override
            public void onLoginProgress(int status, String message) {
                // 登陆环信中
            }

            @Override
            public void onLoginError(int errorCode, String message) {
                // 环信登录失败
                LogUtil.e("环信登录失败","code:"+Integer.valueOf(errorCode).toString()+"|error"+message);
                // Logs the code and message, then shows a short toast; no retry is attempted.
                Toast.makeText(context.get(), "登录失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onParamError(int errorCode) {
                // A parameter error sends the user to LoginActivity with no message shown first.
                context.get().startActivity(new Intent(context.get(), LoginActivity.class));
            }
        });
    }
}
