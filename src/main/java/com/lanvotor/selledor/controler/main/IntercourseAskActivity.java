/*
 * Screen where the user picks a start date and a preferred morning test time, then submits them
 * through a chain of calls. On confirmation, createTestPlan sends the test time as minutes to the
 * server; ClientInfoCallBack saves it locally and reports a "havingsex" event dated from the
 * picked date; EventCallBack then starts MenstruationSynThread, which syncs plans (and test data
 * when isSyncAll is set) and posts the outcome to MenstruationSynHandler. That handler closes the
 * shared progress dialog and either schedules the alarm and opens TestHomeActivity or exits the
 * app. isSyncAll is decided once in onCreate from locally stored results and stages.
 */
package com.lanvotor.selledor.controler.main;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.home.HomeService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.UserInfoService;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class IntercourseAskActivity extends BaseActivity implements View.OnClickListener {

	private TitleFragment  titleFragment;
	private TextView pregna_time;
	private EditText   tfTime;
	private TextView	testTime;
	private LinearLayout    modityTime;
	private Button 		ok;
	private ImageButton morebutton,seeking,close,cancelButton;
	private ImageView     ImaClose;
	/** 业务层API入口 */
	private ApiRest apiRest;
	/** 事件上传的回调 */
	private EventCallBack eventCallBack;
	/** 修改用户信息的回调 */
	private ClientInfoCallBack clientInfoCallBack;
	/**
	 * Created in createTestPlan, handed to both API callbacks, and dismissed and set to null by
	 * MenstruationSynHandler.
	 */
	private ProgressDialog progressDialog;
	// 是否同步所有的
	private boolean isSyncAll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy);
		initView();
		
		// 根据本地数据判断是否需要同步全部数据
		HomeService homeService = new HomeService(this);
		// The field starts false, so this check always runs on creation; the flag becomes true if
		// any stored plan result uses reagent HCG_LOW or, failing that, any stored stage has type
		// embryo, and it makes MenstruationSynThread sync test data as well as plans.
		if (!isSyncAll) {
			List<TestPlanResult> testPlanResultList = homeService.getResultPlanAll();
			for (TestPlanResult planResult : testPlanResultList) {
				// 获取结果
				String reagentName = planResult.getBaseReagent().getReagentEnName();
				if ("HCG_LOW".equals(reagentName)) {
					// 表示当前存在激素结果的数据
					isSyncAll = true;
					break;
				}
			}
		}
		
		// 是否存在胚胎阶段的数据
		if (!isSyncAll) {
			List<TestDataStage> testDataStageList = homeService.getStageDataAll();
			for (TestDataStage stageData : testDataStageList) {
				String typeEnName = stageData.getBaseTestType().getTestTypeEnName();
				if ("embryo".equals(typeEnName)) {
					isSyncAll = true;
					break;
				}
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册事件监听器
		setListener();
	}

	/**
	 * 注册事件监听器
	 */
	private void setListener() {
		// setOnClickListener replaces any earlier listener, so repeating this on every resume
		// still leaves one listener per view.
		tfTime.setOnClickListener(this);
		modityTime.setOnClickListener(this);
		ok.setOnClickListener(this);
		ImaClose.setOnClickListener(this);
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		ImaClose = (ImageView) findViewById(R.id.close);
		pregna_time = (TextView) findViewById(R.id.pregna_time);
		tfTime=(EditText) findViewById(R.id.became);//成为爸妈开始时间
		testTime=(TextView) findViewById(R.id.test_time);//测试时间
		modityTime=(LinearLayout) findViewById(R.id.change_time);//修改测试时间
		ok = (Button) findViewById(R.id.ok_btn);
		
		// The saved minute value is shown only when a user is loaded and its preferTestTime is
		// set; otherwise testTime keeps its layout text, which createTestPlan later converts
		// anyway.
		if(BaseApplication.getUserInfo() != null && BaseApplication.getUserInfo().getPreferTestTime()!=null){
			long preferTestTimeAm = BaseApplication.getUserInfo().getPreferTestTimeAm();
		   testTime.setText(ToolUtil.minuteValGetHoreTime((int)preferTestTimeAm));
		}
		
		// The API entry and both callbacks are created once here and reused for every submission.
		apiRest = new ApiRest(this);
		eventCallBack = new EventCallBack(this);
		clientInfoCallBack = new ClientInfoCallBack(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			//返回
			this.onBackPressed();
			break;
		case R.id.change_time:
			//修改测试时间
			showTimeDialog();
			break;
		case R.id.ok_btn:
			
			//点击确认
			ToolUtil.buildAlertDialogSimple(this, getString(R.string.exceedDateShowDialogMsgComfirm1),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 关闭对话框
							dialog.dismiss();
							// 给服务器提交修改同房时间
							createTestPlan();
						}
					}, false).show();
			break;
		case R.id.became://成为爸妈开始时间
			showDate();
			//日期选择器
			break;
			
		default:
			break;
		}
	}
	private void createTestPlan() {
		progressDialog = ToolUtil.buildProgressDialog(this);
		progressDialog.show();
		
		// ToolUtil turns the testTime text back into minutes, so whatever initView or
		// showTimeDialog last put there is what is sent.
		int time = ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString());
		ChangeClientInfoReqBean modifyClientInfoReq=new ChangeClientInfoReqBean();
		modifyClientInfoReq.setPreferTestTimeAm(time);
		
		clientInfoCallBack.setProgressDialog(progressDialog);
		apiRest.modifyClientInfo(BaseApplication.getUser_2().getToken(),
				modifyClientInfoReq, clientInfoCallBack);
	}
	
	 
	/**
	 * 日期选择器
	 */
	private void showDate() {
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		MyDatePickerDialog dialog = new MyDatePickerDialog(this,               
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear月份从0开始，所以加1表示月份
						String dateStr = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;

						//将值赋给控件
						String time = getSpecifiedDayAfter(dateStr);
						tfTime.setText(dateStr);
						tfTime.setTextColor(Color.BLACK);
						pregna_time.setText(time);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	public String getSpecifiedDayAfter(String specifiedDay) {// 返回指定日期7天后的日期
	    Calendar c = Calendar.getInstance();
	    Date date = null;
	    try {
	        // Although the pattern says yy, SimpleDateFormat reads a year of more than two digits
	        // literally, so the four-digit year from showDate is kept.
	        date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    c.setTime(date);
	    int day = c.get(Calendar.DATE);
	    // Calendar is lenient by default, so day 28 plus 7 gives 35, which rolls into the next
	    // month; the result is then formatted with zero padding.
	    c.set(Calendar.DATE, day + 7);
	    
	    String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	    return dayAfter;
	} 
	/**
	 * 时间选择器
	 */
	protected void showTimeDialog() {
		Calendar c = Calendar.getInstance();
		// Opens in 24-hour mode at the current time.
		TimePickerDialog dialog = new TimePickerDialog(this,
				R.style.Translucent_TimeNoTitle,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

						// Pads both fields to two digits, e.g. hour 9 and minute 5 become "09:05",
						// the text createTestPlan and ClientInfoCallBack later convert to minutes.
						testTime.setText(
								(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
										+ ":"
										+ (minute < 10 ? "0" + minute : minute));

					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("设置时间");
		dialog.show();
	}
	@SuppressLint("HandlerLeak")
	private class MenstruationSynHandler extends Handler {
		WeakReference<IntercourseAskActivity> activity;

		public MenstruationSynHandler(IntercourseAskActivity hostActivity) {
			activity = new WeakReference<IntercourseAskActivity>(hostActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// 关闭对话框
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// 同步是否成功
			boolean boo = msg.arg1 == 0 ? true : false;
			if (boo) {
				ToolUtil.sendAlarm(activity.get());
				//去首页
				gotoNextActivity(IntercourseAskActivity.class.getName(),TestHomeActivity.class.getName());
			} else {

				// 结束
				exitAPP();
			}
		}
	}
	/**
	 * Sync runs off the calling thread, and its result reaches the screen only through the
	 * handler's message.
	 */
	private class MenstruationSynThread extends Thread {
		private Context context;
		private SynchronizeService synchronizeService;
		private Handler handler;

		public MenstruationSynThread(Context context, Handler handler) {
			this.synchronizeService = new SynchronizeService(context);
			this.context = context;
			this.handler = handler;
		}

		@Override
		public void run() {
			boolean boo = false;
			// With isSyncAll, test data is synced only if the plan sync succeeded, so boo holds
			// the first failure; otherwise only plans are synced.
			if (isSyncAll) {
				// 同步方案
				boo = this.synchronizeService.executeSyncTestPlan(BaseApplication
						.getUser_2().getToken());
				if (boo) {
					// 检测数据
					boo = this.synchronizeService.executeSyncTestData(BaseApplication.getUser_2().getToken());
				}
			} else {
				// 同步方案
				boo = this.synchronizeService.executeSyncTestPlan(BaseApplication.getUser_2().getToken());
			}
			// 更新数据
			Message message = new Message();

			// Encodes the result as the arg1 code that MenstruationSynHandler reads.
			if (boo) {
				message.arg1 = 0;
			} else {
				message.arg1 = 1;
			}

			this.handler.sendMessage(message);
		}
	}
	//事件上报的回调
	private class EventCallBack extends
			ApiRestCallBack<UploadPictureResponse> {
		private WeakReference<IntercourseAskActivity> activity;

		protected EventCallBack(IntercourseAskActivity hostActivity) {
			super(hostActivity);
			this.activity = new WeakReference<IntercourseAskActivity>(hostActivity);
		}

		/**
		 * The sync starts only after the event upload succeeds, and its handler is created here,
		 * on the callback's thread.
		 */
		@Override
		public void onSucceed(BaseResBean<UploadPictureResponse> baseRes) {
			// 同步方案
			new MenstruationSynThread(activity.get(),
					new MenstruationSynHandler(activity.get())).start();

			// The server's result string is only logged.
			String response = baseRes.getResult();
			LogUtil.e("事件上报response = ", response);
		}

		/**
		 * 服务处理失败
		 */
		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			// Failure goes to ApiRestCallBack's default handling alone, so no sync thread starts
			// and the chain ends here.
			super.onFailure(baseRes);
		}
	}
	
	private class ClientInfoCallBack extends ApiRestCallBack<ClientInfoResponse>{
		WeakReference<IntercourseAskActivity> activity;
		protected ClientInfoCallBack(IntercourseAskActivity hostActivity) {
			super(hostActivity);
			activity=new WeakReference<IntercourseAskActivity>(hostActivity);
		}

		@Override
		public void onSucceed(BaseResBean<ClientInfoResponse> baseRes) {
			// Re-reads testTime rather than reusing the value sent, stores it in the cached
			// UserInfo and persists it; with no user info loaded this is skipped, but the event is
			// still reported.
			int preTestTimeAm =ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString().trim());;
			UserInfo userInfo = BaseApplication.getUserInfo();
			if (userInfo != null) {
				userInfo.setPreferTestTimeAm((long)preTestTimeAm);
				
				//更新数据
				UserInfoService userInfoService=new UserInfoService(activity.get());
				userInfoService.modifyUserInfo(userInfo);
			}
			
			//上报的事件
			EventRequest eventRequest=new EventRequest();
			eventRequest.setEventId("2");
			eventRequest.setEventName("havingsex");

			//同房时间
			String sexTime = tfTime.getText().toString().trim();
			// The event time comes from tfTime, which showDate fills with an unpadded
			// year-month-day string, converted here by TimeUtil.
			eventRequest.setCreateTime(TimeUtil.getDateTime(TimeUtil.getDate(sexTime)));
			
			// 如果修改信息成功，则直接提交事件信息
			eventCallBack.setProgressDialog(progressDialog);
			apiRest.buildEvent(BaseApplication.getUser_2().getToken(), eventRequest, eventCallBack);
		}	
	}	
	
	/**
	 * showDate uses this in place of a plain DatePickerDialog; its only change is the empty
	 * onStop, so the superclass's stop handling never runs when the dialog closes.
	 */
	private class MyDatePickerDialog extends DatePickerDialog {  
	    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,  int dayOfMonth) {  
	               super(context, callBack, year, monthOfYear, dayOfMonth);  
	           } 
	  
	       @Override  
	       protected void onStop() {  
	        // 空实现，不调用父类的onStop
	       } 
	}
	}
