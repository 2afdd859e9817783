/*
 * Shows a screen where the user confirms a pregnancy and picks a preferred daily test time, then
 * runs a chain of steps to record it. Confirming sends the time to the server. On success the time
 * is stored in the cached user info and an event is posted. When the event succeeds, a background
 * thread syncs the test plan and reports back through a Handler, which either opens
 * TestHomeActivity or exits the app. The progress dialog field is shared by this chain:
 * createTestPlan creates it, both callbacks receive it, and the handler dismisses it.
 */
package com.lanvotor.selledor.controler.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.ChangeClientInfoReqBean;
import com.selledor.service.api.home.reqbean.EventRequest;
import com.selledor.service.api.home.resbean.ClientInfoResponse;
import com.selledor.service.api.home.resbean.UploadPictureResponse;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Map;

public class PregnantAskActivity extends BaseActivity implements View.OnClickListener {
    private Button ok;
    private ImageView close;
    private TextView testTime;
    private ProgressDialog dialog;
    private ApiRest apiRest;
    private LinearLayout changeTestTime;
    private EventCallBack eventCallBack;

    private ClientInfoCallBack clientInfoCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embryo);

        ok = (Button) findViewById(R.id.ok);
        close = (ImageView) findViewById(R.id.close);
        changeTestTime = (LinearLayout) findViewById(R.id.change_time);
        testTime = (TextView) findViewById(R.id.test_time);

        apiRest = new ApiRest(this);
        eventCallBack = new EventCallBack(this);
        clientInfoCallBack = new ClientInfoCallBack(this);

        ok.setOnClickListener(this);
        close.setOnClickListener(this);
        changeTestTime.setOnClickListener(this);

        // The field is pre-filled only when both the cached user info and its preferred time
        // exist; otherwise the text view keeps its layout default. The stored long is narrowed to
        // int before ToolUtil formats it.
        if (BaseApplication.getUserInfo() != null && BaseApplication.getUserInfo().getPreferTestTime() != null) {

            long preferTestTime = BaseApplication.getUserInfo().getPreferTestTime();

            testTime.setText(ToolUtil.minuteValGetHoreTime((int) preferTestTime));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                this.onBackPressed();
                break;
            // The request never starts directly from this button; createTestPlan runs only inside
            // the confirmation dialog's listener, after that dialog is dismissed.
            case R.id.ok:
                // 弹出确认Dialog
                ToolUtil.buildAlertDialogSimple(this, getString(R.string.exceedDateShowDialogMsgComfirm1), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        createTestPlan();
                    }
                }, false).show();

                break;
            case R.id.change_time:
                showTimeDialog();
                break;
        }
    }

    /**
     * Opens a 24-hour picker at the current clock time, not at the time already shown. The text
     * view is the only place the chosen time is kept; createTestPlan and
     * ClientInfoCallBack.onSucceed both read it back from there.
     */
    protected void showTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog( PregnantAskActivity.this, R.style.Translucent_TimeNoTitle, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads hour and minute to two digits, so 9 and 5 become "09:05", which is the form
                // ToolUtil parses back into a minute value.
                testTime.setText((hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        // Tapping outside the picker does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("设置时间");
        dialog.show();
    }

    /**
     * The progress dialog is kept in the field so the handler at the end of the chain can dismiss
     * it. Only the preferred test time is set on the change request, as minutes parsed from the
     * displayed text.
     */
    private void createTestPlan() {
        dialog = ToolUtil.buildProgressDialog(this);
        dialog.show();

        int time = ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString());

        ChangeClientInfoReqBean modifyClientInfoReq = new ChangeClientInfoReqBean();
        modifyClientInfoReq.setPreferTestTime(time);

        // The dialog is handed to the callback before the request starts, so the callback already
        // holds it when the response arrives.
        clientInfoCallBack.setProgressDialog(dialog);

        apiRest.modifyClientInfo(BaseApplication.getUser_2().getToken(),
                modifyClientInfoReq, clientInfoCallBack);
    }

    /**
     * 修改用户info回调类
     *
     */
    private class ClientInfoCallBack extends ApiRestCallBack<ClientInfoResponse> {

        WeakReference<PregnantAskActivity> activity;

        protected ClientInfoCallBack(PregnantAskActivity activity) {
            super(activity);
            this.activity = new WeakReference<PregnantAskActivity>(activity);
        }

        /**
         * Runs only after the server accepts the change. It re-parses the trimmed text rather than
         * reusing the value sent. The cached user info is updated and saved only when it is
         * non-null, but the event is posted in either case.
         */
        @Override
        public void onSucceed(BaseResBean<ClientInfoResponse> baseRes) {
            // data获取成功
            int prefer_test_time = ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString().trim());

            UserInfo userInfo = BaseApplication.getUserInfo();
            if (userInfo != null) {
                userInfo.setPreferTestTime((long) prefer_test_time);
                UserInfoService userInfoService = new UserInfoService(activity.get());
                userInfoService.modifyUserInfo(userInfo);
            }

            //发送怀孕事件
            EventRequest eventRequest = new EventRequest();
            // The event id and name are sent as these fixed strings.
            eventRequest.setEventId("2");
            eventRequest.setEventName("pregnant");
            eventCallBack.setProgressDialog(dialog);
            apiRest.buildEvent(BaseApplication.getUser_2().getToken(), eventRequest, eventCallBack);
        }

        /**
         * Only the base class handles failure, so neither the event nor the sync is started.
         */
        @Override
        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            super.onFailure(baseRes);
        }
    }

    private class EventCallBack extends ApiRestCallBack<UploadPictureResponse> {

        private WeakReference<PregnantAskActivity> activity;

        protected EventCallBack(PregnantAskActivity activity) {
            super(activity);
            this.activity = new WeakReference<PregnantAskActivity>(activity);
        }

        /**
         * The no-argument Handler constructor binds to the looper of the thread running this
         * callback, so handleMessage runs on that thread.
         */
        @Override
        public void onSucceed(BaseResBean<UploadPictureResponse> baseRes) {
            // data获取成功
            new MenstruationSynThread(activity.get(), new MenstruationSynHandler(
                    activity.get())).start();
        }

        @Override
        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            super.onFailure(baseRes);
        }

    }

    /**
     * 同步测试计划结果处理类
     *
     */
    @SuppressLint("HandlerLeak")
    private class MenstruationSynHandler extends Handler {

        WeakReference<PregnantAskActivity> activity;

        public MenstruationSynHandler(PregnantAskActivity activity) {
            this.activity = new WeakReference<PregnantAskActivity>(activity);
        }

        /**
         * The dialog is dismissed and set to null before branching, so neither outcome leaves it
         * showing.
         */
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            // arg1 is set by MenstruationSynThread: 0 when the sync returned true, and 1
            // otherwise.
            int result = msg.arg1;
            // 0:success, 1:failure
            if (result == 0) {
                ToolUtil.sendAlarm(activity.get());

                // On success an alarm is scheduled first, then navigation moves from this activity
                // to TestHomeActivity.
                gotoNextActivity(PregnantAskActivity.class.getName(), TestHomeActivity.class.getName());
            } else {
                exitAPP();
            }
        }
    }

    /**
     * 同步测试计划线程
     *
     */
    private class MenstruationSynThread extends Thread {
        private Context context;
        private Handler handler;
        private SynchronizeService synchronizeService;

        /**
         * The SynchronizeService is built on the calling thread; only executeSyncTestPlan runs on
         * the new thread.
         */
        public MenstruationSynThread(Context context, Handler handler) {
            this.synchronizeService = new SynchronizeService(context);
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            // The blocking sync runs here, off the thread that started it, and its boolean result
            // is turned into arg1 for the handler.
            boolean boo = synchronizeService.executeSyncTestPlan(BaseApplication.getUser_2().getToken());
            Message message = new Message();
            if (boo) {
                message.arg1 = 0;
            } else {
                message.arg1 = 1;
            }
            handler.sendMessage(message);
        }
    }
}
