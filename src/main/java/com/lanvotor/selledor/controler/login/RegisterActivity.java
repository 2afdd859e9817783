/*
 * Registers a new account by phone number. Input is checked first, then the server verifies the
 * number, a 60-second resend countdown starts and an SMS code is requested. Registration is then
 * submitted with the code, the password and the cycle data carried in from the previous screen.
 * Each validated button press builds a new progress dialog in the shared dialog field, and the
 * callback for that request later cancels it. A successful registration stores the user, reports
 * user and device info, and runs three sync steps on a worker thread before the chat login and the
 * move to device binding.
 */
package com.lanvotor.selledor.controler.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.device.BindDeviceActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.entity.vo.PersonRegisterVo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.main.ReportService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.BaseMangerService;
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.process.other.HuanXinService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.AppInfoRequest;
import com.selledor.service.api.home.reqbean.RegisterReqBean;
import com.selledor.service.api.home.reqbean.SendSMSReqBean;
import com.selledor.service.api.home.resbean.PhoneNumberResponse;
import com.selledor.service.utils.LogUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.bramefen.generalutil.SystemManagerUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 类描述:注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "RegisterActivity";

	/**
	 * The three callbacks are created once in initView and reused for every request. Each holds
	 * this activity only through a WeakReference.
	 */
	private PhoneVerifyCallBack phoneVerifyCallBack;
	private GetSmsCallBack getSmsCallBack;
	private RegisterCallBack registerCallBack;
	private Button next; // 下一步
	private Button getSMSCode; // 获取验证码
	private EditText phoneNumber; // 手机号
	private EditText sms_edit;//验证码
	private EditText et_pwd;//密码
	private TextView chick_twotxt;
	private TextView persionText;
	/**
	 * Replaced on every validated click. Callbacks read it through the activity when a response
	 * arrives, so they always act on the most recently built dialog.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Starts empty and may be replaced in initParam by the one passed from the previous screen.
	 * verifyOpt overwrites its phone on every successful validation.
	 */
	private PersonRegisterVo personRegisterVo;
	private UserService userService;
	private UserInfoService userInfoService;
	private SynchronizeService synchronizeService;
	private ApiRest api;
	private TitleFragment titleFragment;
	private SystemManagerUtil systemManagerUtil;
	private ImageButton cancelButton;
	// 初始化页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// Must run after initView, because it writes into phoneNumber and personRegisterVo, which
		// initView creates.
		initParam();
	}

	/**
	 * 方法描述:初始化界面
	 */
	private void initView() {
		phoneVerifyCallBack = new PhoneVerifyCallBack(this);
		getSmsCallBack = new GetSmsCallBack(this);
		registerCallBack = new RegisterCallBack(this);
		userService = new UserService(this);
		userInfoService = new UserInfoService(this);
		synchronizeService = new SynchronizeService(this);
		api = new ApiRest(this);
		systemManagerUtil = new SystemManagerUtil(this);
		phoneNumber = (EditText) findViewById(R.id.registerPhone);
		next = (Button) findViewById(R.id.next);
		getSMSCode = (Button) findViewById(R.id.getSMSCode);
		chick_twotxt =  (TextView) findViewById(R.id.chick_twotxt);
		persionText = (TextView)findViewById(R.id.persionText);
		personRegisterVo = new PersonRegisterVo();
		sms_edit = 	(EditText) findViewById(R.id.sms_edit);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		cancelButton = (ImageButton)findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);
		titleFragment.setTitleContent(getString(R.string.register_title));
	}

	/**
	 * 方法描述:初始化页面参数
	 */
	private void initParam() {
		// If the extras lack "personRegisterVo", the empty object from initView is kept, its phone
		// is null and the phone field stays blank.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("personRegisterVo") != null) {
			personRegisterVo = (PersonRegisterVo) bundle.getSerializable("personRegisterVo");
		}
		if(personRegisterVo.getPhone()!=null){
			phoneNumber.setText(personRegisterVo.getPhone());
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume; setting one again replaces the previous
		// listener.
		next.setOnClickListener(this);
		chick_twotxt.setOnClickListener(this);
		getSMSCode.setOnClickListener(this);
	}
	/**
	 * 获取短信验证码
	 */
	public void getSmsCode() {
		// Called only from PhoneVerifyCallBack after a status of 110. It hands the dialog from the
		// getSMSCode click to GetSmsCallBack, whose handlers cancel the activity's dialog again on
		// either outcome.
		SendSMSReqBean ssr = new SendSMSReqBean();
		ssr.setUsername(phoneNumber.getText().toString().trim());
		getSmsCallBack.setProgressDialog(dialog);
		api.sendSMS(ssr, getSmsCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An SMS is requested only after local validation passes and the server's phone check
		// returns; no code is sent from here directly.
		case R.id.getSMSCode: // 获取短信验证码
			if(verifyOpt(R.id.getSMSCode)){
				dialog = ToolUtil.buildProgressDialog(this);
				dialog.show();
				phoneVerifyCallBack.setProgressDialog(dialog);
				api.phoneVerify(phoneNumber.getText().toString().trim(), phoneVerifyCallBack);
			}
			break;
		case R.id.next: //下一步
			// Requires phone, SMS code and password to pass verifyOpt before the register request
			// is built.
			if(verifyOpt(R.id.next)){
				dialog = ToolUtil.buildProgressDialog(this);
				dialog.show();
				finishRegister();
			}
			break;
		case R.id.chick_twotxt:
			// Opens ServiceInfoActivity and passes this class name as the origin.
			gotoNextActivity(RegisterActivity.class.getName(), ServiceInfoActivity.class.getName());
			break;
		default:
			break;
		
		}
	}
	
	/**
	 * The trimmed SMS code goes to api.register as a separate argument, not inside the bean. The
	 * common cycle comes from getOfenCycle and the cycle from getPreviousCycle.
	 */
	private void finishRegister(){
		RegisterReqBean registerReqBean = new RegisterReqBean();
		registerReqBean.setUsername(phoneNumber.getText().toString().trim());
		registerReqBean.setPassword(et_pwd.getText().toString().trim());
		registerReqBean.setMinCycle(personRegisterVo.getMinCycle());
		registerReqBean.setMaxCycle(personRegisterVo.getMaxCycle());
		registerReqBean.setCommonCycle(personRegisterVo.getOfenCycle());
		registerReqBean.setCycle(personRegisterVo.getPreviousCycle());
		registerReqBean.setLastBleeding(personRegisterVo.getLastCycle()); // 最后经期
		registerReqBean.setWechat(personRegisterVo.getWechat());
		registerReqBean.setWechatUnionID(personRegisterVo.getWechatUnionID());
		registerCallBack.setProgressDialog(dialog);
		api.register(registerReqBean, sms_edit.getText().toString().trim(),registerCallBack);
	}	
	
	
	/**
	 * Checks rules in order and shows an alert only for the first one that fails, then returns
	 * false. Example: with a valid phone, an empty SMS code and an empty password, only the
	 * register_sms_null alert appears. Only R.id.getSMSCode takes the short phone-only branch; any
	 * other id gets the full check. On success the trimmed phone is stored in personRegisterVo.
	 */
	private boolean verifyOpt(int id){
		boolean result = false;
		
		if (id == R.id.getSMSCode) { // 获取验证
			if (TextUtils.isEmpty(phoneNumber.getText().toString().trim())) {
				ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint), getString(R.string.register_phone_null)).show();
			} else if (!BaseMangerService.isPhone(phoneNumber.getText().toString().trim())) {
				ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint), getString(R.string.register_phone_not)).show();
			} else {
				personRegisterVo.setPhone(phoneNumber.getText().toString().trim());
				result = true;
			}
			
		} else {
			if (TextUtils.isEmpty(phoneNumber.getText().toString().trim())) {
				ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint), getString(R.string.register_phone_null)).show();
			} else if (!BaseMangerService.isPhone(phoneNumber.getText().toString().trim())) {
				ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint), getString(R.string.register_phone_not)).show();
			} else if (TextUtils.isEmpty(sms_edit.getText().toString().trim())) {
				ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint), getString(R.string.register_sms_null)).show();
			} else if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
				ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint), getString(R.string.register_pwd_null)).show();
			} else {
				personRegisterVo.setPhone(phoneNumber.getText().toString().trim());
				result = true;
			}
		}
		return result;
		
	}

	/**
	 * Handles the server's phone check. It cancels the dialog, then either starts the countdown
	 * and requests the SMS or reports the number as taken.
	 */
	private class PhoneVerifyCallBack extends ApiRestCallBack<PhoneNumberResponse>{
		private WeakReference<RegisterActivity> activity;
		
		protected PhoneVerifyCallBack(RegisterActivity registerActivity) {
			super(registerActivity);
			activity = new WeakReference<RegisterActivity>(registerActivity);
		}

		public void onSucceed(BaseResBean<PhoneNumberResponse> baseRes) {
			RegisterActivity.this.cancleDialog(activity.get().dialog);
			PhoneNumberResponse phoneNumber = baseRes.getResultObj();
			// Only status 110 leads to an SMS request. Any other status shows the user-existed
			// alert and sends nothing.
			if (phoneNumber.getStatus() == 110) {
				// Runs 60000 ms in 1000 ms ticks. Integer division truncates the seconds shown, so
				// 59400 ms remaining displays "59秒". Each tick keeps the button disabled, and
				// onFinish re-enables it with resend text and colour.
				new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						activity.get().getSMSCode.setText(millisUntilFinished / 1000 + "秒");
						activity.get().getSMSCode.setTextColor(Color.parseColor("#999999"));
						activity.get().getSMSCode.setEnabled(false);

					}

					@Override
					public void onFinish() {
						activity.get().getSMSCode.setEnabled(true);
						activity.get().getSMSCode.setText("重新发送");
						activity.get().getSMSCode.setTextColor(Color.parseColor("#ff6671"));

					}
				}.start();
				// The SMS request starts right after the timer, so the countdown runs while the
				// request is in flight.
				activity.get().getSmsCode();
			} else {
				ToolUtil.buildAlertDialog(activity.get(), getString(R.string.dialog_title_hint), getString(R.string.register_user_existed)).show();
			}
		}
		
		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			// Failure handling is left entirely to ApiRestCallBack.
			super.onFailure(baseRes);
		}
	}
	

	/**
	 * Handles the register response. On success it stores the user locally and starts all
	 * follow-up reporting and syncing with the returned token.
	 */
	private class RegisterCallBack extends ApiRestCallBack<Map<String,?>>{
		private WeakReference<RegisterActivity> activity;
		
		protected RegisterCallBack(RegisterActivity registerActivity) {
			super(registerActivity);
			activity = new WeakReference<RegisterActivity>(registerActivity);
		}

		public void onSucceed(BaseResBean<Map<String,?>> baseRes) {
			// The token is read from the result map under the key "token" and cast to String. It
			// is reused by the app-info report and every sync step below.
			final String token = (String)baseRes.getResultObj().get("token");
			
			// The stored user gets the raw field text, whereas the register request used trimmed
			// values.
			User user = new User();
			user.setUsername(activity.get().phoneNumber.getText().toString());
			user.setPassword(activity.get().et_pwd.getText().toString());
			user.setToken(token);
			activity.get().userService.createUser(user);
			ReportService reportService = new ReportService(activity.get());
			reportService.reportUserInfo();
			
			
			// The device fields come from the getPhoneInfo map under the keys shown. Only success
			// is overridden, and it just logs, so failures fall to the base class.
			Map<String, String> phoneInfoMap = RegisterActivity.this.systemManagerUtil.getPhoneInfo();
			AppInfoRequest appInfoRequest = new AppInfoRequest();
			appInfoRequest.setAppVersion(ToolUtil.getVersionName(activity.get()));
			appInfoRequest.setCellInfo(phoneInfoMap.get("brand"));
			appInfoRequest.setOsVersion(phoneInfoMap.get("versionSdk"));
			appInfoRequest.setPlatform(phoneInfoMap.get("Android"));
			appInfoRequest.setDeviceVersion(phoneInfoMap.get("model"));
			RegisterActivity.this.api.buildReportAppInfo(token, appInfoRequest, new ApiRestCallBack<Map<String,?>>(activity.get()) {
				@Override
				public void onSucceed(BaseResBean<Map<String, ?>> baseRes) {
					LogUtil.i(TAG, "report phoneInfo succeed");
				}
				
			});
			
			
			// Each sync step runs only if the previous one returned true, so boo is false from the
			// first failure on. Example: client info succeeds and app config fails, so the test
			// plan is skipped and the error alert is shown.
			Thread thread = new Thread(){
				public void run() {
					boolean boo = activity.get().synchronizeService.executeSyncClientInfo(token,false);
					if(boo){
						boo = activity.get().synchronizeService.executeSyncAppConfigInfo(token);
					}
					if(boo){
						boo = activity.get().synchronizeService.executeSyncTestPlan(token);
					}
					
					// The chat login starts whatever the sync result. On success it sends a text
					// message to the returned customer_id.
					HuanXinService hxService = new HuanXinService(activity.get());
					hxService.loginHx(new HuanXinService.LoginCallBack() {
						
						@Override
						public void onParamError(int status) {
							Toast.makeText(activity.get(), "登录失败(status:"+status+")", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onLoginSuccess(String customer_id) {
							EMMessage message = EMMessage.createTxtSendMessage("我开始优孕之旅啦！(Android)",customer_id);
							EMClient.getInstance().chatManager().sendMessage(message);
						}
						
						@Override
						public void onLoginProgress(int progress, String status) {
							
						}
						
						@Override
						public void onLoginError(final int code, final String error) {
							// The error toast is posted to the UI thread because this callback is
							// not assumed to run there.
							activity.get().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LogUtil.e("环信登录失败", "code:" + String.valueOf(code) +"|error"+ error);
									Toast.makeText(activity.get(), "登录失败", Toast.LENGTH_SHORT).show();
								}
								
							});
						}
					});
					// Called from the worker thread right after the login starts, without waiting
					// for the login to finish.
					RegisterActivity.this.cancleDialog(activity.get().dialog);
					// Moves to BindDeviceActivity only when all three syncs succeeded. Otherwise
					// an alert is posted to the UI thread and the user stays on this page.
					if(boo){
						gotoNextActivity(RegisterActivity.class.getName(), BindDeviceActivity.class.getName());
					}else{
						activity.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
						ToolUtil.buildAlertDialog(activity.get(), activity.get().getString(R.string.dialog_title_error), "数据请求失败,请检查网络重新进入！", activity.get().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
							}
						});
					}
					
				}
			};
			thread.start();
		}
		
		@Override
		public void onFailure(BaseResBean<Map<String,String>> baseRes) {
			// The dialog is cancelled before the alert so the two do not stack.
			RegisterActivity.this.cancleDialog(activity.get().dialog);
			int code = baseRes.getCode();
			// 409 shows the user-existed text and 402 the SMS-error text. Any other code is shown
			// with its number, for example 500 gives "注册失败(code:500)".
			if(code==409){
				ToolUtil.buildAlertDialog(RegisterActivity.this, getString(R.string.dialog_title_hint), getString(R.string.register_user_existed)).show();
			}else if(code==402){
				ToolUtil.buildAlertDialog(RegisterActivity.this, getString(R.string.dialog_title_hint), getString(R.string.register_sms_error)).show();
			}else{
				ToolUtil.buildAlertDialog(RegisterActivity.this, getString(R.string.dialog_title_error), "注册失败(code:"+code+")").show();
			}
		}
	}
	
	
	/**
	 * Handles the SMS send. Success only cancels the dialog, since the countdown is already
	 * running.
	 */
	private class GetSmsCallBack extends ApiRestCallBack<Map<String,?>>{
		private WeakReference<RegisterActivity> activity;
		
		protected GetSmsCallBack(RegisterActivity registerActivity) {
			super(registerActivity);
			activity = new WeakReference<RegisterActivity>(registerActivity);
		}
		
		public void onSucceed(BaseResBean<Map<String,?>> baseRes) {
			RegisterActivity.this.cancleDialog(activity.get().dialog);
		}
		
		@Override
		public void onFailure(BaseResBean<Map<String,String>> baseRes) {
			RegisterActivity.this.cancleDialog(activity.get().dialog);
			// On failure an alert is shown, but the countdown started earlier keeps running and
			// resend stays disabled until it ends.
			ToolUtil.buildAlertDialog(RegisterActivity.this, getString(R.string.register_dialog_title), getString(R.string.register_sms_failure)).show();
		}
		
	}


}
