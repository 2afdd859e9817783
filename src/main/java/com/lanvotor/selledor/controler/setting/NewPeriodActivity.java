/*
 * Lets the user pick a last bleeding date and a daily test time, then saves both and rebuilds the
 * test schedule. Confirming runs a fixed chain: modifyPerson sends the change, ClientInfoCallBack
 * updates the local UserInfo and calls eventReport, EventCallBack starts MenstruationSynThread,
 * and MenstruationSynHandler ends the flow by setting the alarm and opening TestHomeActivity, or
 * by exiting the app. The progressDialog field is created in the confirm dialog and shared along
 * the whole chain: it is handed to both callbacks and finally passed to cancleDialog by the
 * handler. After a re-login, either callback's loginSuccess repeats its own request.
 */
package com.lanvotor.selledor.controler.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.EntityStaticSource;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.ChangeClientInfoReqBean;
import com.selledor.service.api.home.reqbean.EventRequest;
import com.selledor.service.api.home.resbean.ClientInfoResponse;
import com.selledor.service.api.home.resbean.UploadPictureResponse;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Map;

public class NewPeriodActivity extends BaseActivity implements View.OnClickListener {
	private TitleFragment titleFragment;
	private ProgressDialog progressDialog;
	private Button startNewPeriod;
	private TextView testTime, lastCycle;
	private ImageButton cancelButton;
	private ImageButton morebutton;
	private LinearLayout changeTime;
	// 新周期开始
	private ApiRest api;
	/**
	 * Both callbacks are created once in onCreate and reused for every request and retry, so their
	 * progress dialog must be set again before each call.
	 */
	private EventCallBack eventCallBack;
	private ClientInfoCallBack clientInfoCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_period);
		startNewPeriod = (Button) findViewById(R.id.yes);
		this.api = new ApiRest(this);
		this.eventCallBack = new EventCallBack(this);
		this.clientInfoCallBack = new ClientInfoCallBack(this);
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		titleFragment.setTitleContent(getString(R.string.mine_new_period));
		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		lastCycle = (TextView) findViewById(R.id.new_period_edit);
		cancelButton.setImageResource(R.drawable.returnbutton);
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		morebutton.setVisibility(View.GONE);

		// 设置显示检测时间
		testTime = (TextView) findViewById(R.id.test_time);
		// 设置可点击检测的时间段
		changeTime = (LinearLayout) findViewById(R.id.change_time);
		
		// Without user info or a stored time, the view keeps its layout text, and modifyPerson
		// later parses that text as the time.
		if (BaseApplication.getUserInfo() != null && BaseApplication.getUserInfo().getPreferTestTime() != null) {
			long preferTestTime = BaseApplication.getUserInfo().getPreferTestTime();
			testTime.setText(ToolUtil.minuteValGetHoreTime((int) preferTestTime));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on each resume; setting one again replaces the previous listener
		// rather than adding a second.
		startNewPeriod.setOnClickListener(this);
		lastCycle.setOnClickListener(this);
		changeTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_time:
			showTimeDialog();
			break;
		case R.id.new_period_edit:
			showData();
			break;
		case R.id.yes:
			// An empty date stops the flow here with an alert, so no request is ever sent without
			// a last bleeding date.
			if (lastCycle.getText().toString().trim().equals("")) {
				ToolUtil.buildAlertDialog(NewPeriodActivity.this, this.getString(R.string.dialog_title_hint),
						this.getString(R.string.menstruation_null)).show();
			} else {
				buildExectedDataDialog(getString(R.string.exceedDateShowDialogMsgComfirm));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The negative button only closes the dialog. The positive button must store the progress
	 * dialog in the field before calling modifyPerson, because modifyPerson hands that field to
	 * the callback.
	 */
	private void buildExectedDataDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_hint)).setMessage(message).setNegativeButton(getString(R.string.temporarilyTimeNoTest), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.continuteTimeTest), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog = ToolUtil.buildProgressDialog(NewPeriodActivity.this);
				progressDialog.show();
				// 修改个人信息
				modifyPerson();
			}
		});
		builder.show();
	}

	/**
	 * Converts the test-time text back to an int with the same helper ClientInfoCallBack uses, so
	 * the server and the local record get the same value. The token is read from getUser_2, so a
	 * logged-in user is required.
	 */
	protected void modifyPerson() {
		int time = ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString());
		ChangeClientInfoReqBean modifyClientInfoReq = new ChangeClientInfoReqBean();
		modifyClientInfoReq.setLastBleeding(lastCycle.getText().toString().trim());
		modifyClientInfoReq.setPreferTestTime(time);
		this.clientInfoCallBack.setProgressDialog(this.progressDialog);
		api.modifyClientInfo(BaseApplication.getUser_2().getToken(), modifyClientInfoReq, this.clientInfoCallBack);
	}

	/**
	 * Reached from ClientInfoCallBack.onSucceed, or again from EventCallBack.loginSuccess. It
	 * reports event id "1", named "bleeding", for the six test stages listed below.
	 */
	private void eventReport() {
		// The date text is parsed again and passed through toBeijingZone, the same conversion
		// ClientInfoCallBack uses for the local copy.
		String lastCyle = TimeUtil.toBeijingZone(TimeUtil.getDateTime(TimeUtil.getDate(lastCycle.getText().toString())));
		lastCycle.getText().toString();
		EventRequest eventRequest = new EventRequest();
		eventRequest.setEventId("1");
		eventRequest.setEventName("bleeding");
		eventRequest.setCreateTime(lastCyle);
		String[] testTypes = new String[] { EntityStaticSource.TEST_STAGE_SPERM, EntityStaticSource.TEST_STAGE_MALE_FSH, EntityStaticSource.TEST_STAGE_EGG_QUALITY, EntityStaticSource.TEST_STAGE_LAYEGG, EntityStaticSource.TEST_STAGE_PREGNANT,
				EntityStaticSource.TEST_STAGE_EMBRYO };
		eventRequest.setTestTypes(testTypes);
		this.eventCallBack.setProgressDialog(this.progressDialog);
		api.buildEvent(BaseApplication.getUser_2().getToken(), eventRequest, this.eventCallBack);
	}

	/**
	 * The picker opens on today's date and only fills the date field; nothing is sent until the
	 * user confirms.
	 */
	private void showData() {
		Calendar calendar = Calendar.getInstance();
		MyDatePickerDialog dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				int outTimeFlag = AppConfig.EGG_QUALITY_TIMEOUT_FLAG;
				// The window is the flag in days converted to milliseconds, for example a flag of
				// 1 gives 86,400,000. The cast to long comes before the multiplication because in
				// int a flag of 25 would give 2,160,000,000 and overflow 2,147,483,647.
				long layeggOutTime = (long) outTimeFlag * 24 * 60 * 60 * 1000;
				// Adds one to the month because DatePicker months start at zero. Parts are not
				// zero-padded: month index 2 and day 5 give "-3-5" after the year.
				String s = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
				long chooiceTime = ToolUtil.getDateTolong(s);
				// A date is accepted only if it is newer than now minus the window and not later
				// than today.
				if (chooiceTime > System.currentTimeMillis() - layeggOutTime) {
					// The upper bound is today's midnight, built as a date-time string and parsed,
					// so a chosen day is rejected as future only if its parsed value lies after
					// that instant.
					String nowTimeStr = ToolUtil.getDateToString(System.currentTimeMillis()) + " 00:00:00";
					long dateTolong = TimeUtil.getDateTime(nowTimeStr);
					if (chooiceTime > dateTolong) {
						Toast.makeText(getApplicationContext(), "不能选择未来时间", Toast.LENGTH_SHORT).show();
					} else {
						lastCycle.setText(s);
						lastCycle.setTextColor(Color.BLACK);
					}
				} else {
					Toast.makeText(getApplicationContext(), "末次例假时间太过久远", Toast.LENGTH_SHORT).show();
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/*
	 * onStop 为空实现
	 */
	private class MyDatePickerDialog extends android.app.DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * The empty body does not call super, so none of DatePickerDialog's own onStop logic runs
		 * when this dialog stops.
		 */
		@Override
		protected void onStop() {
		}
	}

	/**
	 * Opens a 24-hour picker at the current time. The chosen time only changes the text; it is
	 * sent when the user confirms.
	 */
	protected void showTimeDialog() {
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(this, R.style.Translucent_TimeNoTitle, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads both parts to two digits, so hour 9 and minute 5 show as "09:05", the form
				// modifyPerson parses back.
				testTime.setText((hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("设置时间");
		dialog.show();
	}

	@SuppressLint("HandlerLeak")
	private class MenstruationSynHandler extends Handler {
		WeakReference<NewPeriodActivity> activity;

		public MenstruationSynHandler(NewPeriodActivity activity) {
			this.activity = new WeakReference<NewPeriodActivity>(activity);
		}

		/**
		 * arg1 is 0 only when MenstruationSynThread saw both syncs succeed. The progress dialog is
		 * cleared in either case before the app goes on to the home screen or exits.
		 */
		public void handleMessage(Message msg) {
			cancleDialog(progressDialog);
			int arg1 = msg.arg1;
			if (arg1 == 0) {
				ToolUtil.sendAlarm(activity.get());
				gotoNextActivity(NewPeriodActivity.class.getName(), TestHomeActivity.class.getName());
			} else {
				exitAPP();
			}
		}
	}

	/**
	 * Runs the two network syncs off the UI thread and reports one combined result to the handler
	 * through a Message.
	 */
	private class MenstruationSynThread extends Thread {
		private SynchronizeService synchronizeService;
		private Context context;
		private Handler handler;

		public MenstruationSynThread(Context context, Handler handler) {
			this.synchronizeService = new SynchronizeService(context);
			this.context = context;
			this.handler = handler;
		}

		public void run() {
			// Both syncs are called before the result is checked, so the data sync runs even when
			// the plan sync fails.
			boolean executeSyncTestPlanResult = synchronizeService.executeSyncTestPlan(BaseApplication.getUser_2().getToken());
			boolean executeSyncTestDataResult = synchronizeService.executeSyncTestData(BaseApplication.getUser_2().getToken());
			Message msg = new Message();
			if (executeSyncTestPlanResult && executeSyncTestDataResult) {
				msg.arg1 = 0;
			} else {
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
		}
	}

	private class ClientInfoCallBack extends ApiRestCallBack<ClientInfoResponse> {
		WeakReference<NewPeriodActivity> activity;

		protected ClientInfoCallBack(NewPeriodActivity activity) {
			super(activity);
			this.activity = new WeakReference<NewPeriodActivity>(activity);
		}

		@Override
		public void onSucceed(BaseResBean<ClientInfoResponse> baseRes) {
			// Runs only after the server accepted the change. Without stored user info there is
			// no local record to update. The local record gets the zone-converted date in
			// milliseconds.
			String lastCyle = TimeUtil.toBeijingZone(TimeUtil.getDateTime(TimeUtil.getDate(lastCycle.getText().toString())));
			int preferTestTime = ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString().trim());
			UserInfo userInfo = BaseApplication.getUserInfo();
			if (userInfo != null) {
				// The zone-converted string is parsed again, so the local last cycle is stored in
				// milliseconds.
				userInfo.setLastCycle(TimeUtil.getDateTime(lastCyle));
				userInfo.setPreferTestTime(Long.valueOf(preferTestTime));
				UserInfoService userInfoService = new UserInfoService(NewPeriodActivity.this);
				userInfoService.modifyUserInfo(userInfo);
			}
			// The event is reported even when there is no local user info to update.
			eventReport();
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			super.onFailure(baseRes);
		}
		
		/**
		 * After a re-login, modifyPerson rereads the current date and time views, so the retried
		 * request carries whatever the screen shows then.
		 */
		@Override
		public void loginSuccess() {
			super.loginSuccess();
			Log.i("NewPeriodActivity", "开始新周期token error");
			// 重新请求修改用户信息
			NewPeriodActivity.this.modifyPerson();
		}
	}

	/**
	 * 新周期开始
	 * 
	 */
	private class EventCallBack extends ApiRestCallBack<UploadPictureResponse> {
		/**
		 * Kept to pass the activity to the sync thread and its handler. The handler is built
		 * inside onSucceed, so it delivers on the looper of the thread running this callback.
		 */
		private WeakReference<NewPeriodActivity> activity;

		protected EventCallBack(NewPeriodActivity activity) {
			super(activity);
			this.activity = new WeakReference<NewPeriodActivity>(activity);
		}

		@Override
		public void onSucceed(BaseResBean<UploadPictureResponse> baseRes) {
			// Starts the sync before logging the server result; the screen closes only when the
			// handler gets the sync outcome.
			new MenstruationSynThread(activity.get(), new MenstruationSynHandler(activity.get())).start();
			String response = baseRes.getResult();
			LogUtil.e("事件上报response = ", response);
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			super.onFailure(baseRes);
		}
		
		@Override
		public void loginSuccess() {
			super.loginSuccess();
			// Only the event report is repeated after re-login; the client info change already
			// succeeded.
			Log.e("NewPeriodActivity", "事件上报token error");
			// 重新上报事件
			NewPeriodActivity.this.eventReport();
		}
	}

}
