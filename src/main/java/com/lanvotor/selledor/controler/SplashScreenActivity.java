/*
 * Runs the launch screen: with a network connection it reports phone info and then, on a
 * background thread, optionally checks for a newer app version, validates the stored user's token,
 * logs in again if needed, synchronizes data and opens the home screen. The steps are chained
 * through callbacks: a version result leads to verifyUser, and a token result leads to a sync or
 * to reLogin. A login result leads to a sync, or to a cleared database and the home screen. The
 * nested callbacks reach this activity's user, services and helpers through weak references, so
 * they share its state. Without a network only an error dialog appears, and its OK button backs
 * out.
 */
package com.lanvotor.selledor.controler;

import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.DataBaseHelper;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.main.ReportService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.LoginReqBean;
import com.selledor.service.api.home.resbean.VersionResponse;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.SystemManagerUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 启动屏Activity
 */
public class SplashScreenActivity extends BaseActivity {

	/**
	 * Filled in by initShow on every onResume with the installed version name.
	 */
	private TextView splashVersion;
	
	private ApiRest apiRest;
	
	private UserService userService;
	private SynchronizeService synchronizeService;
	
	/**
	 * The three callbacks are built once in initView, and each gets its own listener that
	 * dismisses the error dialog and backs out.
	 */
	private VersionCallBack versionCallBack;
	private TokenCallBack tokenCallBack;
	private LoginCallBack loginCallBack;
	
	/**
	 * Set by verifyUser from the stored users and read later by the token and login callbacks;
	 * null means no saved user, so the token check is skipped.
	 */
	private User user;
	/**
	 * Written when the background checks start; enterHome measures the splash time against it.
	 */
	private long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		initView();
		
		// 启动屏动画,持续5秒
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(5000);
		findViewById(R.id.SplashScreen).startAnimation(aa);

		// Only this branch can reach enterHome; without a network the user gets only the dialog.
		boolean isNetWork = SystemManagerUtil.isNetworkAvailable(this);
		if (isNetWork) {
			//此处上报手机基本信息
			ReportService reportService = new ReportService(this);
			reportService.reportPhoneInfo();
			
			// initView has already created apiRest and the callbacks that this thread uses, so it
			// must run before the thread starts.
			new Thread() {
				@Override
				public void run() {
					startTime = System.currentTimeMillis();
					// With the version check turned off, the flow goes straight to the user and
					// token step.
					if(AppConfig.CHECK_VERSION) {
						verifyVersion();
					} else {
						verifyUser();
					}
				}
			}.start();
		} else {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_error),
					getString(R.string.network_exception),
					getString(R.string.dialog_ok),
					buildExceptionListener()).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate, so the label is set again each time the screen
		// comes back.
		initShow();
	}

	private void initView() {
		splashVersion = (TextView) findViewById(R.id.tv_splash_version);
		
		apiRest = new ApiRest(this);
		
		versionCallBack = new VersionCallBack(this);
		versionCallBack.setExceptionListener(buildExceptionListener());
		
		tokenCallBack = new TokenCallBack(this);
		tokenCallBack.setExceptionListener(buildExceptionListener());
		
		loginCallBack = new LoginCallBack(this);
		loginCallBack.setExceptionListener(buildExceptionListener());
		
		userService = new UserService(this);
		synchronizeService = new SynchronizeService(this);
	}
	
	private void initShow() {
		splashVersion.setText("版本号: " + ToolUtil.getVersionName(this));
	}
	
	private void verifyVersion() {
		apiRest.versionUpdate(versionCallBack);
	}
	
	/**
	 * A saved user triggers a server token check through tokenCallBack; with no saved user the
	 * splash goes straight to home, on the calling thread.
	 */
	private void verifyUser() {
		user = userService.getAllUser();
		if(user != null) {
			apiRest.buildCheckToken(user.getToken(), tokenCallBack);
		} else {
			enterHome();
		}
	}
	
	/**
	 * 比较版本号的大小
	 */
	private int compareVersion(String currentVersion, String newVersion) {
		// Returns 1 when newVersion is higher, -1 when currentVersion is higher and 0 when they
		// are equal; -2 means either value is null or a segment could not be parsed before any
		// difference was found. Dot-separated segments are compared as integers up to the shorter
		// length, and if those all match, the longer string counts as higher. Examples: "1.10" vs
		// "1.9" gives -1; "1.2" vs "1.2.1" gives 1; "1.a" vs "1.b" gives -2; "" gives -2, because
		// parseInt("") throws.
		int returnNum = -2;
		if (currentVersion != null && newVersion != null) {
			String[] currentVersions = currentVersion.split("\\.");
			String[] newVersions = newVersion.split("\\.");
			int length;
			if (currentVersions.length >= newVersions.length) {
				length = newVersions.length;
			} else {
				length = currentVersions.length;
			}
			for (int i = 0; i < length; i++) {
				try {
					int currentVersionInt = Integer
							.parseInt(currentVersions[i]);
					int newVersionInt = Integer.parseInt(newVersions[i]);
					if (currentVersionInt > newVersionInt) {
						returnNum = -1;
						break;
					} else if (currentVersionInt < newVersionInt) {
						returnNum = 1;
						break;
					} else if (i == length - 1) {
						if (currentVersions.length == newVersions.length) {
							returnNum = 0;
						} else if (currentVersions.length > newVersions.length) {
							returnNum = -1;
						} else {
							returnNum = 1;
						}
						break;
					}
				} catch (NumberFormatException e) {
					// Every earlier decision already broke out of the loop, so a parse error here
					// always leaves -2.
					break;
				}
			}
		}
		return returnNum;
	}

	/**
	 * 提示升级对话框
	 */
	protected void showUpdateDialog(final VersionResponse versionResponse) {
		// The dialog is not cancelable, so back presses and outside touches do not close it; the
		// OnCancelListener runs only if cancel() is called from code.
		Builder builder = new Builder(this);
		builder.setTitle("提示升级");

		builder.setIcon(R.drawable.ic_launcher);

		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				enterHome();
				dialog.dismiss();
			}
		});

		builder.setMessage(versionResponse.getDescription());

		builder.setPositiveButton("立刻升级", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without mounted external storage the APK path sits at the filesystem root;
				// otherwise it goes under the external storage directory, for example
				// <external>/Selledor2.1.apk for version "2.1".
				String target = "/Selledor" + versionResponse.getVersion()
						+ ".apk";
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					target = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/Selledor"
							+ versionResponse.getVersion() + ".apk";
				}
				FinalHttp finalhttp = new FinalHttp();
				// Progress, failure and the install step are all handled by DownloadCallBack.
				finalhttp.download(versionResponse.getFileUrl(), target,
						new DownloadCallBack(versionResponse));
			}
		});

		builder.setNegativeButton("放弃退出", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only sends the finish broadcast; neither home nor the user check is reached from
				// this button.
				Intent msgIntent = new Intent(
						"com.aheadbiotech.selledor.FINISH_RECEIVED_ACTION");
				sendBroadcast(msgIntent);
			}
		});

		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * token验证失败,重新登录
	 */
	private void reLogin() {
		// Sends the saved username and password; if user is null the request goes out with neither
		// set.
		LoginReqBean loginRequest = new LoginReqBean();
		if(user != null) {
			loginRequest.setUsername(user.getUsername());
			loginRequest.setPassword(user.getPassword());
		}
		apiRest.login(loginRequest, loginCallBack);
	}
	
	private void enterHome() {
		// Pads the splash to at least 2000 ms after startTime: if the checks took 700 ms, the
		// thread sleeps 1300 ms. The sleep blocks whatever thread called this method, and only
		// after it does the screen switch to TestHomeActivity and finish.
		long endTime = System.currentTimeMillis();
		if(endTime - startTime < 2000) {
			try {
				Thread.sleep(2000 - (endTime - startTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		gotoNextActivity(SplashScreenActivity.class.getName(),
				TestHomeActivity.class.getName());
		finish();
	}
	
	/**
	 * Run on a sync thread when the sync failed: the thread gets a Looper for the dialog, whose OK
	 * leaves the app.
	 */
	private void showSyncFailure() {
		Looper.prepare();
		ToolUtil.buildAlertDialog(this, getString(R.string.dialog_title_error),
				"数据请求失败,请检查网络重新进入！",
				getString(R.string.dialog_ok), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exitAPP();
					}
				}).show();
		// loop() blocks this thread from here on, so the caller's run() ends only if the looper
		// quits.
		Looper.loop();
	}
	
	/**
	 * Each call returns a new listener; it serves the no-network dialog and the three API
	 * callbacks.
	 */
	private OnClickListener buildExceptionListener() {
		return new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onBackPressed();
			}
		};
	}
	
	/**
	 * 下载回调
	 */
	private class DownloadCallBack extends AjaxCallBack<File> {

		/**
		 * Each download, including a retry, gets a new instance, so every attempt has its own
		 * progress dialog.
		 */
		private VersionResponse versionResponse;
		/**
		 * Created in onStart; onLoading, onFailure and onSuccess all use it.
		 */
		private ProgressDialog mypDialog;

		private DownloadCallBack(VersionResponse versionResponse) {
			this.versionResponse = versionResponse;
		}

		// 开始下载
		@Override
		public void onStart() {
			super.onStart();
			mypDialog = new ProgressDialog(SplashScreenActivity.this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为长形滚动条
			mypDialog.setTitle("Selledor");// 设置标题
			mypDialog.setMessage(versionResponse.getDescription());// 设置描述
			mypDialog.setIcon(R.drawable.ic_launcher);
			mypDialog.setProgress(0);
			mypDialog.setIndeterminate(false);// 设置进度条是否为不明确
			mypDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
			mypDialog.show();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			t.printStackTrace();
			LogUtil.i("SplashScreenActivity","下载失败");
			mypDialog.dismiss();
			Builder builder = new Builder(SplashScreenActivity.this);
			builder.setTitle("升级失败");
			builder.setIcon(R.drawable.ic_launcher);

			// A retry rebuilds the same target path as the first attempt and starts a new
			// download.
			builder.setPositiveButton("重新升级", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String target = "/Selledor"
							+ versionResponse.getVersion() + ".apk";
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						target = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/Selledor"
								+ versionResponse.getVersion() + ".apk";
					}
					FinalHttp finalhttp = new FinalHttp();
					finalhttp.download(versionResponse.getFileUrl(), target,
							new DownloadCallBack(versionResponse));
				}
			});

			builder.setNegativeButton("放弃退出", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent msgIntent = new Intent(
							"com.aheadbiotech.selledor.FINISH_RECEIVED_ACTION");
					sendBroadcast(msgIntent);
				}
			});
			builder.setCancelable(false);
			builder.show();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
			LogUtil.i("count", Long.toString(count));
			LogUtil.i("current", Long.toString(current));
			// Multiplying by 100 before dividing keeps integer division from giving 0: 500,000 of
			// 2,000,000 bytes gives 25.
			int progress = (int) ((100 * current) / count);
			mypDialog.setProgress(progress);
		}

		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			mypDialog.dismiss();
			installAPK(t);
		}

		// 下载完成之后,自动弹出安装页面
		private void installAPK(File file) {
			// An ACTION_VIEW intent on the file with the package-archive MIME type opens the
			// system installer; NEW_TASK launches it as a separate task.
			final Intent intent = new Intent();// 意图对象：动作 + 数据
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); // 执行动作
		}
	}
	
	/**
	 * 前台验证token的回调
	 */
	private static class TokenCallBack extends ApiRestCallBack <Map<String, Boolean>>{

		/**
		 * A weak reference, so a pending request alone does not keep the activity in memory.
		 */
		private WeakReference<SplashScreenActivity> activity;
		
		protected TokenCallBack(SplashScreenActivity activity) {
			super(activity);
			this.activity = new WeakReference<SplashScreenActivity>(activity);	
		}

		@Override
		public void onSucceed(BaseResBean<Map<String, Boolean>> baseRes) {
			// The server reports the token as valid through the "success" key of the result map.
			Boolean boo = baseRes.getResultObj().get("success");
			if(boo) {
				// Publishes the user to the application before syncing, so app-wide code can see
				// it during the sync.
				BaseApplication.setUser(activity.get().user);
				// The sync calls and enterHome's padding sleep run on this new thread.
				new Thread() {
					@Override
					public void run() {
						LogUtil.i(SplashScreenActivity.class.getSimpleName(),
								"token验证成功!!");
						boolean boo;
						// With pending sync data there is a full sync; otherwise there is a
						// client-info sync, and unsynced test plans are expired. Each later step
						// runs only if the one before returned true, so boo ends up false at the
						// first failure.
						if (activity.get().synchronizeService
								.isHaveSync()) {
							
							boo = activity.get().synchronizeService
									.executeSyncAll(activity.get().user.getToken());
							if (boo) {
								//同步成功,更新appconfig
								boo = activity.get().synchronizeService
										.executeSyncAppConfigInfo(activity.get().user.getToken());
							}
						} else {
							boo = activity.get().synchronizeService
									.executeSyncClientInfo(activity.get().user.getToken(), false);
							if(boo) {
								//同步成功,更新appconfig
								boo = activity.get().synchronizeService
										.executeSyncAppConfigInfo(activity.get().user.getToken());
							}
							if(boo) {
								//同步成功,将当前未同步的作废
								boo = activity.get().synchronizeService
										.timeOutSyncTestPlan(activity.get().user.getToken());
							}
						}
						
						if(boo) {
							activity.get().enterHome();
						} else {
							// The failure dialog is created on this worker thread; showSyncFailure
							// prepares a Looper for it.
							activity.get().showSyncFailure();
						}				
					}
				}.start();
			} else {
				// An invalid token leads to a fresh login with the stored credentials.
				activity.get().reLogin();
			}
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			// A failed token request is treated like an invalid token.
			activity.get().reLogin();
		}

	}
	
	/**
	 * Stores the new token and persists it through modifyUser. If at least one row changed, a full
	 * sync and the app-config sync follow; if no row changed, or the login fails, the local
	 * database is deleted and the app user is cleared before going home.
	 */
	private static class LoginCallBack extends ApiRestCallBack <Map<String, String>>{

		private WeakReference<SplashScreenActivity> activity;
		
		protected LoginCallBack(SplashScreenActivity activity) {
			super(activity);
			this.activity = new WeakReference<SplashScreenActivity>(activity);	
		}

		@Override
		public void onSucceed(BaseResBean<Map<String, String>> baseRes) {
			String token = baseRes.getResultObj().get("token");
			activity.get().user.setToken(token);
			int num = activity.get().userService.modifyUser(activity.get().user);
			// Zero updated rows is handled like a failed login.
			if(num != 0) {
				new Thread() {
					@Override
					public void run() {
						LogUtil.i(SplashScreenActivity.class.getSimpleName(),
								"token验证失败,重新登录成功，同步所有！！");
						boolean boo = activity.get().synchronizeService
								.executeSyncAll(activity.get().user.getToken());
						if (boo) {
							boo = activity.get().synchronizeService
									.executeSyncAppConfigInfo(activity.get().user.getToken());
						}
						if (boo) {
							activity.get().enterHome();
						} else {
							activity.get().showSyncFailure();
						}
					}
				}.start();
			} else {
				// Deleting the database by its helper's name drops all locally stored data,
				// including the saved user.
				activity.get().deleteDatabase(DataBaseHelper.getHelper(activity.get()).getDatabaseName());
				BaseApplication.setUser(null);
				activity.get().enterHome();
			}

		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			LogUtil.i(SplashScreenActivity.class.getSimpleName(),
					"token验证失败,重新登录失败！！");
			activity.get().deleteDatabase(DataBaseHelper.getHelper(activity.get()).getDatabaseName());
			BaseApplication.setUser(null);
			activity.get().enterHome();
		}
		
	}
	
	/**
	 * 检查版本更新回调
	 */
	private static class VersionCallBack extends ApiRestCallBack <VersionResponse>{
		/**
		 * A weak reference, so the version request alone does not keep the activity in memory.
		 */
		private WeakReference<SplashScreenActivity> activity;
		
		private VersionCallBack(SplashScreenActivity activity) {
			super(activity);
			this.activity = new WeakReference<SplashScreenActivity>(activity);			
		}
		@Override
		public void onSucceed(BaseResBean<VersionResponse> baseRes) {
			VersionResponse versionResponse = baseRes.getResultObj();
			String version = versionResponse.getVersion();
			int num = activity.get().compareVersion(
					ToolUtil.getVersionName(activity.get()), version);
			// Only a server version strictly higher than the installed one shows the dialog;
			// equal, lower or unparsable versions (0, -1, -2) continue to the user check.
			if (num > 0) {
				// 当新版本版本号大于当前版本号时,弹出更新对话框
				activity.get().showUpdateDialog(versionResponse);
			} else {
				activity.get().verifyUser();
			}
		}
		
		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			// A failed version request does not block startup; the flow carries on with the token
			// check.
			activity.get().verifyUser();
		}
	}
}
