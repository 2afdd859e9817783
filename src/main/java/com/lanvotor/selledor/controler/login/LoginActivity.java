/*
 * Logs a user in with a phone number and password, then saves the user and syncs data. onCreate
 * binds the views and title bar, creates the callback, user service and API object, and keeps the
 * "fromActivity" extra; onResume attaches the click handlers. A login click validates the input,
 * shows a progress dialog and sends a LoginReqBean through api.login with LoginCallBack. On
 * success the callback works on a new thread: it stores the user with the returned token, syncs
 * data, closes the dialog, navigates or alerts, and reports user info. On failure it closes the
 * dialog and, for code 401, shows a wrong-credentials alert.
 */
package com.lanvotor.selledor.controler.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.controler.setting.ForgetPasswordActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.main.ReportService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.BaseMangerService;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.LoginReqBean;
import com.selledor.service.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 
 * @Description : 实现登录操作
 */
public class LoginActivity extends BaseActivity {
	private static final String NOTPHONE = "您输入的不是手机号！";
	private static final String NULLPHONE = "手机号不能为空";
	private static final String NULLPWD = "密码不能为空";
	private static final Context context = null;
	private ImageButton cancelButton;
	private ImageButton morebutton;
	private ImageButton cancelButon;// 取消按钮
	private EditText username;// 账号
	private EditText password;// 密码
	private TextView fp;// 忘记密码
	private Button login;// 登录
	private TextView register;// 注册按钮
	/**
	 * Holds the page name from the incoming extras; a successful login navigates to it.
	 */
	private String fromActivity;// 上级页面
	private TitleFragment titleFragment;// 标题栏
	/**
	 * One callback instance is created per activity and reused for every login attempt.
	 */
	private LoginCallBack loginCallBack;// 返回的结果集
	private UserService userService;// 该对象包含所有的登陆相关的额方法
	private ProgressDialog processDialog;// 进度提示框
	private ApiRest api;// Api集中管理类

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persionlogin);// 加载布局

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		fp = (TextView) findViewById(R.id.fp);
		register = (TextView) findViewById(R.id.register);
		login = (Button) findViewById(R.id.login);
		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);// 获得标题的Fragment碎片
		titleFragment.setTitleContent(getString(R.string.login_title));
		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		// The title bar's cancel button is shown with the return image, and the "more" button is
		// hidden on this page.
		cancelButton.setImageResource(R.drawable.returnbutton);// 返回按钮
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		morebutton.setVisibility(View.GONE);
		loginCallBack = new LoginCallBack(this);// 实例化结果集
		userService = new UserService(this);
        api = new ApiRest(this);
        Bundle bundle = getIntent().getExtras();// extra对象封装页面间的请求参数
        // Without extras, fromActivity stays null.
        if (bundle != null) {
        	fromActivity = bundle.getString("fromActivity");// 找到上级页面名称	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listeners are rebuilt and reattached on each resume, which replaces the previous
		// instances.
		login.setOnClickListener(buildLoginButtonClick());//登录
		fp.setOnClickListener(buildFpButtonClick());//忘记密码
		register.setOnClickListener(buildRegisterButtonClick());//注册
	}
	/**
	 * @Description:点击注册按钮的跳转到注册页面
	 * @param:
	 * @return: OnClickListener
	 */
	private View.OnClickListener buildRegisterButtonClick() {
		return new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoNextActivity(LoginActivity.class.getName(),RegisterInfoActivity.class.getName());//切换信息界面
			}
		};
	}
	/**
	 * @Description:点击忘记密码的按钮，跳转到忘记密码的页面
	 * @param:
	 * @return: OnClickListener
	 */
	private View.OnClickListener buildFpButtonClick() {
		return new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoNextActivity(LoginActivity.class.getName(),ForgetPasswordActivity.class.getName());//切换到忘记密码界面
			}
		};
	}
    /**
     * @Description:点击登录按钮的实现登录功能
     * @param:
     * @return: OnClickListener
     */
	private View.OnClickListener buildLoginButtonClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent and no dialog appears unless every check in validateMessage
				// passes.
				boolean boo = LoginActivity.this.validateMessage();// 验证信息
				if (boo) {
					LoginActivity.this.processDialog = ToolUtil.buildProgressDialog(LoginActivity.this);// 构建进度窗口
					LoginActivity.this.processDialog.show();// 显示进度窗口					
	               // 构建一个登录实体					
					LoginReqBean plr = buildPersonLoginRequestBean(LoginActivity.this.username.getText().toString(), LoginActivity.this.password.getText().toString());
					// The callback gets the dialog that was just shown.
					loginCallBack.setProgressDialog(LoginActivity.this.processDialog);// 显示进度框功能
					api.login(plr, loginCallBack);					
				}
			}
		};
	}
   /**
    * @Description:根据账号框和密码框的内容构建登录实体
    * @param: String userName 账号  String passWord 密码
    * @return: LoginReqBean
    */
	private LoginReqBean buildPersonLoginRequestBean(String userName,String passWord) {
		// The bean's values are read from the two input fields at call time.
		LoginReqBean plr = new LoginReqBean();
		plr.setUsername(username.getText().toString());
		plr.setPassword(password.getText().toString());
		return plr;
	}
	/**
	 * @Description:实现返回键的监听
	 * @param:
	 * @return: void
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * @Description:验证账号输入框和密码输入框消息
	 * @param:
	 * @return: boolean  true验证通过   false验证失败
	 */
	public boolean validateMessage(){
		String phone = username.getText().toString();//获得账号框数据
		String pwd = password.getText().toString();//获得密码框数据
		boolean boo = true;
		// The checks run in order and stop at the first failure, so an empty phone and an empty
		// password show only the phone message. The phone format is checked only when both fields
		// are non-empty.
		if (phone == null || phone.length() == 0 || phone.equals("")) {
			ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),getString(R.string.register_phone_null)).show();
			boo = false;
		} else if (pwd == null || pwd.length() == 0 || pwd.equals("")) {
			ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),getString(R.string.register_pwd_null)).show();
			boo = false;
		} else if (!BaseMangerService.isPhone(phone)) {
			ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_hint),getString(R.string.register_phone_not)).show();
			boo = false;
		}
		return boo;
	}

	/**
	 * 
	 * @Description : 实现登录返回数据对象
	 */
	@SuppressLint("HandlerLeak") 
	private static class LoginCallBack extends ApiRestCallBack<Map<String, String>> {
		/**
		 * A weak reference keeps the static callback from holding the activity; each get() reads
		 * the current referent.
		 */
		private WeakReference<LoginActivity> activityWeak;// 上下文弱引用

		private LoginCallBack(LoginActivity activity) {
			super(activity);
			activityWeak = new WeakReference<LoginActivity>(activity);		
		}
       /**
        * @Description:登录成功后保存用户信息，同步数据并跳转
        * @param:BaseResBean<Map<String, String>> 服务器返回的结果
        * @return: void
        */
		@Override
		public void onSucceed(BaseResBean<Map<String, String>> baseRes) {
			// The result map is captured as final so the worker thread can read the token from it.
			final Map<String, String> resultObj = baseRes.getResultObj();//获得服务器返回的数据
			// Saving the user, both syncs and the report run one after another on this separate
			// thread, not on the thread that called onSucceed.
			new Thread() {// 另起一个线程
				public void run() {
					super.run();// 调用父类
					String token = resultObj.get("token");// 获取返回的token
					User user = new User();
					user.setUsername(activityWeak.get().username.getText().toString());// 获取账号框数据
					user.setPassword(activityWeak.get().password.getText().toString());// 获取密码框数据
					user.setToken(token); // 设置token
					activityWeak.get().userService.createUser(user);//将用户信息保存到数据库user的表
					LogUtil.i("同步开始", "LoginCallBack");// 日志
					SynchronizeService syncService = new SynchronizeService(activityWeak.get());
					// App config sync is tried only after a full sync succeeds, and boo then takes
					// its result; true then false, for example, leads to the error alert.
					boolean boo = syncService.executeSyncAll(user.getToken());//通过token总的请求数据和同步，成功返回的是true
					if (boo) {
						boo = syncService.executeSyncAppConfigInfo(user.getToken());// 同步应用配置信息
					}
					LogUtil.i("同步结束", "LoginCallBack");// 日志
					activityWeak.get().processDialog.dismiss();// 关闭进度框
					if (boo) {// 如果boo连接成功
						activityWeak.get().gotoNextActivity(LoginActivity.class.getName(),activityWeak.get().fromActivity);// 跳转到上级页面
					} else {
						// Looper.prepare lets this worker thread build and show the alert.
						// Looper.loop then blocks until the OK handler calls quit, so the report
						// below waits for the user to dismiss the alert.
						Looper.prepare();// 为当前线程创建Looper对象, 获取一个可以连接到Handler 初始化一个Looper当前线程的Message队列
						ToolUtil.buildAlertDialog(activityWeak.get(),activityWeak.get().getString(R.string.dialog_title_error),
								 "数据请求失败,请检查网络重新进入！",activityWeak.get().getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										Looper.myLooper().quit();// 结束当前线程的消息循环
									}
								}).show();// 提示警告框
						Looper.loop();// 管理队列，当没有回调方法与消息进入该队列时，该队列会处于无限循环。
					}
					//同步结束后，上报用户信息
					ReportService reportService = new ReportService(activityWeak.get());
					reportService.reportUserInfo();
				};
			}.start();// 开启线程
		}
		 /**
	      * @Description:登录失败对象方法
	      * @param: BaseResBean<Map<String, String>> 服务器返回的结果
	      * @return: void
	      */
		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			// The dialog is dismissed and the field cleared only when a dialog exists and is still
			// showing.
			if (activityWeak.get().processDialog != null && activityWeak.get().processDialog.isShowing()) {//如果对话框不为空
				activityWeak.get().processDialog.dismiss();//对话框卸载
				activityWeak.get().processDialog = null;//对话框为空
			}
			// Only code 401 shows an alert; for any other failure code the dialog is just closed.
			if (baseRes.getCode() == 401) {
				ToolUtil.buildAlertDialog(activityWeak.get(),
						activityWeak.get().getString(R.string.dialog_title_hint),"账号或密码错误").show();//账号密码错误
			}
		}
	}

}
