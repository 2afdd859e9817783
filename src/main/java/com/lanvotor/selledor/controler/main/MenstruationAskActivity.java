/*
 * Collects the user's last menstruation date and preferred daily test time for either the
 * egg-quality or the ovulation test, depending on the test type passed in the intent. On confirm,
 * the date and time go to the server as a client-info change. ClientInfoCallBack then saves them
 * into the local user record and posts a "bleeding" event. EventCallBack starts a background
 * thread that syncs test plans and then test data. MenstruationSynHandler receives that result,
 * dismisses the shared progressDialog, and either calls ToolUtil.sendAlarm and opens
 * TestHomeActivity or exits the app.
 */
package com.lanvotor.selledor.controler.main;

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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @ClassName MenstruationAskActivity
 * @Description 末次月经时间填写界面
 *
 */
@SuppressLint("ParserError")
public class MenstruationAskActivity extends BaseActivity implements View.OnClickListener{
	private ImageView Close;                  /* 关闭按钮 */
	private TextView testTime;                /* 检测时间 */
	private LinearLayout time;                /* 修改检测时间 */
    private EditText lastCycle;               /* 末次月经时间 */
    private Button confirm;                   /* 确认 */
    private TextView OocyTime;                /* 卵子质量检测时间 */
    private TextView ovuTime;                 /* 排卵时间 */
    private BaseTestType testType;            /* 测试项 */
    private ProgressDialog progressDialog;
    private boolean isSyncAll = false;
    private List<TestPlanResult> resultPlans;
    private ClientInfoCallBack clientInfoCallBack;
    private EventCallBack eventCallBack;
    private ImageButton cancelButton;
    private ImageButton closeButton;
    private ImageButton morebutton;
    private ImageButton seekingButton;
    private TitleFragment titleFragment;

    private ApiRest apiRest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with a "testingParam" entry, and testType is read by almost
		// every later path, including the layout choice, the date check and the follow-up date.
		TestingParamVo testingParam = (TestingParamVo) getIntent().getExtras().getSerializable("testingParam");
		if(testingParam!=null){
			testType = testingParam.getTestType();
		}
        // setContentView is called only for these two test type names, and each layout supplies
        // the views that initView looks up.
        if(testType.getTestTypeEnName().equals("egg_quality")) {
            setContentView(R.layout.activity_oocytes);
        } else if(testType.getTestTypeEnName().equals("layegg")) {
            setContentView(R.layout.activity_ovulation);
        }
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume; setting the same listener again just replaces
		// the previous one.
		setListener();
	}
	
	private void setListener(){
		time.setOnClickListener(this);
        lastCycle.setOnClickListener(this);
        confirm.setOnClickListener(this);
        Close.setOnClickListener(this);
	}
	
	private void initView(){
		// The ApiRest client and both callbacks are built once here and reused for each confirm;
		// the callbacks hold the activity only through weak references.
		apiRest = new ApiRest(this);
		eventCallBack = new EventCallBack(this);
		clientInfoCallBack = new ClientInfoCallBack(this);
        Close = (ImageView) findViewById(R.id.close);              //关闭按钮
        testTime = (TextView) findViewById(R.id.test_time);        //测试时间
        lastCycle = (EditText) findViewById(R.id.menstruation);    //末次月经时间
        time = (LinearLayout) findViewById(R.id.change_time);      //更改时间
        confirm = (Button) findViewById(R.id.ok_btn);              //确认
        OocyTime = (TextView) findViewById(R.id.oocy_time);        //卵子质量检测时间
        ovuTime = (TextView) findViewById(R.id.ovu_time);
        // The stored preferred test time is a minute-of-day value shown as hour text; modifyPerson
        // and ClientInfoCallBack convert the text back to minutes, so the field round-trips
        // through the same ToolUtil pair.
        if(BaseApplication.getUserInfo() !=null && BaseApplication.getUserInfo().getPreferTestTime() != null) {
            long preferTestTime = BaseApplication.getUserInfo().getPreferTestTime();
            testTime.setText(ToolUtil.minuteValGetHoreTime((int)preferTestTime));
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			 onBackPressed();
			break;
		case R.id.change_time:
			showTimeDialog();
			break;
        case R.id.menstruation:
            showData();
            break;
        case R.id.ok_btn:
            // A blank or whitespace-only date shows a hint dialog and sends nothing; otherwise the
            // user must confirm in a second dialog before any request is made.
            if(lastCycle.getText().toString().trim().equals("")){
            	ToolUtil.buildAlertDialog(this,getString(R.string.dialog_title_hint),getString(R.string.menstruation_null)).show();
            }else {
            	buildExectedDataDialog(getString(R.string.exceedDateShowDialogMsgComfirm));
            }
            break;
		default:
			break;
		}
	}
	
	private void buildExectedDataDialog(String message) {
		// The negative button only dismisses the dialog, so nothing is saved or sent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_hint)).setMessage(message).setNegativeButton(getString(R.string.temporarilyTimeNoTest), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.continuteTimeTest), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is kept in a field because it stays open across the whole
                // request chain and is dismissed later by MenstruationSynHandler.
                progressDialog = ToolUtil.buildProgressDialog(MenstruationAskActivity.this);
                progressDialog.show();
                modifyPerson();
			}
		});
		builder.show();
	}

    protected void modifyPerson() {
        // testTime holds "HH:mm" text from initView or showTimeDialog and is turned back into
        // minutes of the day for the server.
        int time = ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString());

        final ChangeClientInfoReqBean modifyClientInfoReq = new ChangeClientInfoReqBean();
        // The date is sent as showData built it, year-month-day with month and day not
        // zero-padded.
        modifyClientInfoReq.setLastBleeding(lastCycle.getText().toString().trim());
        modifyClientInfoReq.setPreferTestTime(time);
        clientInfoCallBack.setProgressDialog(progressDialog);
        apiRest.modifyClientInfo(BaseApplication.getUser_2().getToken(), modifyClientInfoReq, clientInfoCallBack);
    }
	
	protected void showTimeDialog() {
		 Calendar calendar = Calendar.getInstance();
		 //检测时间控件
		 TimePickerDialog dialog = new TimePickerDialog(MenstruationAskActivity.this, R.style.Translucent_TimeNoTitle, new TimePickerDialog.OnTimeSetListener() {
             @Override
             public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                 // Hour and minute are zero-padded, so hour 7 and minute 5 become "07:05", the
                 // form the minute conversion reads back.
                 testTime.setText(new StringBuilder().append(hourOfDay<10?"0"+hourOfDay:hourOfDay).append(":").append(minute<10?"0"+minute:minute));
             }
         }, 
         calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);  
		 dialog.setCanceledOnTouchOutside(false);

		 dialog.setTitle("设置时间");  
         dialog.show();
	}
	
	/**
     * 设定日期控件
     */
    private void showData() {
        Calendar calendar = Calendar.getInstance();
        MyDatePickerDialog dialog = new MyDatePickerDialog(MenstruationAskActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(
                            DatePicker view,
                            int year,
                            final int monthOfYear,
                            final int dayOfMonth
                            ) {
                        // The allowed look-back window in days depends on the test type; any other
                        // type name leaves it at 0 days.
                        int acceptTimeout = 0;
                        if(testType.getTestTypeEnName().equals("egg_quality")) {
                            acceptTimeout = AppConfig.EGG_QUALITY_TIMEOUT_FLAG;
                        } else if(testType.getTestTypeEnName().equals("layegg")){
                            acceptTimeout = AppConfig.LAY_EGG_TIMEOUT_FLAG;
                        }
                        // The 24L literal forces long arithmetic: a 30-day window gives
                        // 30*86,400,000 = 2,592,000,000 ms, which would overflow an int.
                        long layeggOutTime = acceptTimeout * 24L * 60 * 60 * 1000;
                        // DatePicker months are zero-based, hence the +1; the string is not
                        // zero-padded.
                        String s = year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth;
                        long chooiceTime = ToolUtil.getDateTolong(s);
                        // Dates on or before now minus the window are rejected as too long ago;
                        // later dates go on to the future check.
                        if(chooiceTime > System.currentTimeMillis()-layeggOutTime) {
                            // The limit is midnight at the start of today, so any chosen date
                            // after today counts as future and is refused.
                            String nowTimeStr = ToolUtil.getDateToString(System.currentTimeMillis())+" 00:00:00";
                            if(chooiceTime > TimeUtil.getDateTime(nowTimeStr)) { //大于现在
                                Toast.makeText(getApplicationContext(), "不能选择未来时间", Toast.LENGTH_SHORT).show();
                            } else {
                                // The follow-up test date is computed from the same string before
                                // it is shown, and it goes into the field matching the test type.
                                String time = getSpecifiedDayAfter(s);
                                lastCycle.setText(s);
                                lastCycle.setTextColor(Color.BLACK);
                                if(testType.getTestTypeEnName().equals("egg_quality")) {
                                    OocyTime.setText(time);
                                } else if(testType.getTestTypeEnName().equals("layegg")){
                                    ovuTime.setText(time);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "末次月经时间太过久远", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    
    /**
     * Adds 1 day for egg_quality and 7 days for any other type, then formats the result as
     * zero-padded yyyy-MM-dd. Calendar.set with a day past the month's end rolls into the next
     * month under the default lenient calendar, so day 28 plus 7 in a 30-day month gives the 5th
     * of the next month.
     */
    public String getSpecifiedDayAfter(String specifiedDay) {
      Calendar c = Calendar.getInstance();
      Date date = null;
      try {
       date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
      } catch (Exception e) {  
       e.printStackTrace();
      }
      c.setTime(date);
      int day = c.get(Calendar.DAY_OF_MONTH);
      if(testType.getTestTypeEnName().equals("egg_quality")) {
          c.set(Calendar.DAY_OF_MONTH, day+1);
      } else {
          c.set(Calendar.DAY_OF_MONTH, day+7);
      }
      String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
      return dayAfter;
    }

	/**
     * Handler
     * 
     */
	@SuppressLint("HandlerLeak")
    private class MenstruationSynHandler extends Handler {
		WeakReference<MenstruationAskActivity> activity;
		public MenstruationSynHandler(MenstruationAskActivity host) {
		    activity = new WeakReference<MenstruationAskActivity>(host);
		}
		@Override
		public void handleMessage(Message msg) {
			// The dialog is cleared whichever way the sync ended, so it never outlives the chain
			// started by the confirm button.
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
			int arg1 = msg.arg1;
			// arg1 is 0 only when both the test-plan and the test-data sync returned true; any
			// other value exits the app.
			if(arg1 == 0){
			    ToolUtil.sendAlarm(activity.get());
			    gotoNextActivity(MenstruationAskActivity.class.getName(), TestHomeActivity.class.getName());
			} else {
				exitAPP();
			}
		}
	}
    
    /**
     * Runs both server syncs off the calling thread and reports a single success flag to the
     * handler through Message.arg1.
     */
    private class MenstruationSynThread extends Thread{
        private SynchronizeService synchronizeService;
        private Context context;
        private Handler handler;
        public MenstruationSynThread(Context context, Handler handler) {
            this.synchronizeService = new SynchronizeService(context);
            this.context=context;
            this.handler=handler;
        }
        @Override
        public void run() {
            boolean boo = synchronizeService.executeSyncTestPlan(BaseApplication.getUser_2().getToken());
            // The test-data sync runs only when the test-plan sync succeeded; the message is built
            // and sent in either case.
            if(boo)
                boo =  synchronizeService.executeSyncTestData(BaseApplication.getUser_2().getToken());
                Message message = new Message();
                if(boo){
                    message.arg1 =0;
                } else {
                    message.arg1 =1;
                }
            handler.sendMessage(message);
        }
    }
    
    /**
     * Second step of the save chain: once the bleeding event is accepted, it starts the sync
     * thread. The response body is only logged.
     */
    private class EventCallBack extends ApiRestCallBack<UploadPictureResponse>{

        private WeakReference<MenstruationAskActivity> activity;
        protected EventCallBack(MenstruationAskActivity host) {
            super(host);
            activity = new WeakReference<MenstruationAskActivity>(host);
        }

        @Override
        public void onSucceed(BaseResBean<UploadPictureResponse> baseRes) {
            // A fresh handler and thread are created for each successful event, with the activity
            // as both context and handler host.
            MenstruationSynThread menThread = new MenstruationSynThread(activity.get(), new MenstruationSynHandler(activity.get()));
            menThread.start();

            String response = baseRes.getResult();
            LogUtil.e("事件上报response = ", response);
        }
        
    }

    /**
     * First callback of the save chain: after the server accepts the client-info change, it
     * updates the local user record and then posts the bleeding event.
     */
    private class ClientInfoCallBack extends ApiRestCallBack<ClientInfoResponse>{
    	
        @Override
        public void onSucceed(BaseResBean<ClientInfoResponse> baseRes) {
        	String menstruationDay = lastCycle.getText().toString().trim();
	     	// Appending midnight lets TimeUtil.getDateTime parse the picked date into a timestamp
	     	// at the start of that day.
	     	menstruationDay = menstruationDay+" 00:00:00"; 
        	Long createTime = TimeUtil.getDateTime(menstruationDay);
        	int preTestTime = ToolUtil.getHoreTimeReturnMinuteVal(testTime.getText().toString().trim());

        	UserInfo userInfo;
            // Updates the in-memory user info when it exists; otherwise a new UserInfo carries
            // only these two values to modifyUserInfo.
            if(BaseApplication.getUserInfo() != null) {
                userInfo = BaseApplication.getUserInfo();
            } else {
                userInfo = new UserInfo();
            }
            userInfo.setLastCycle(createTime);
            userInfo.setPreferTestTime((long)preTestTime);
            UserInfoService userInfoService = new UserInfoService(MenstruationAskActivity.this);
            if(BaseApplication.getUserInfo() != null) {
                BaseApplication.getUserInfo().getLastCycle();
            }
            userInfoService.modifyUserInfo(userInfo);

        	//修改末次月经时间（大后台）
        	long menstruationTime = TimeUtil.getDateTime(menstruationDay);
        	EventRequest eventRequest = new EventRequest();
    		// The event is sent with id "1", name "bleeding" and every test stage listed below,
    		// with its creation time derived from the menstruation timestamp.
    		eventRequest.setEventId("1");
    		eventRequest.setEventName("bleeding");
    		eventRequest.setCreateTime(TimeUtil.getDateTime(menstruationTime));
    		String[] testTypes = {EntityStaticSource.TEST_STAGE_SPERM, EntityStaticSource.TEST_STAGE_MALE_FSH, EntityStaticSource.TEST_STAGE_EGG_QUALITY,
    				EntityStaticSource.TEST_STAGE_LAYEGG, EntityStaticSource.TEST_STAGE_PREGNANT, EntityStaticSource.TEST_STAGE_EMBRYO};
    		eventRequest.setTestTypes(testTypes);
    		// The same progress dialog is handed on so it stays visible until the sync result
    		// reaches MenstruationSynHandler.
    		eventCallBack.setProgressDialog(progressDialog);
   		    apiRest.buildEvent(BaseApplication.getUser_2().getToken(), eventRequest, eventCallBack);
        }
    	
		protected ClientInfoCallBack(MenstruationAskActivity activity) {
			super(activity);
			this.activity = new WeakReference<MenstruationAskActivity>(activity);
		}
		WeakReference<MenstruationAskActivity> activity;
    }
    
    /**
     * Overrides onStop with an empty body, so DatePickerDialog's own onStop logic does not run
     * when this dialog stops.
     */
    private class MyDatePickerDialog extends DatePickerDialog{
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
        @Override
        protected void onStop() {
        }
    }
}
