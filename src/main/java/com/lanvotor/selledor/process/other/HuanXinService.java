/*
 * Logs the current user in to the Hyphenate chat service (EMClient) with credentials taken from
 * the app config, and reports the outcome through LoginCallBack. loginHx first checks that a user
 * and an app config exist. It then skips login when the SDK reports an earlier session, and
 * otherwise starts the asynchronous SDK login, whose callbacks are forwarded unchanged. logoutHx
 * ends the session.
 */
package com.lanvotor.selledor.process.other;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanvotor.selledor.controler.BaseApplication;
import com.selledor.service.api.home.resbean.AppConfigResponse;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;

public class HuanXinService {

	/**
	 * Codes passed to onParamError: 1 when there is no user, 2 when there is no app config.
	 */
	public static final int PARAM_USER_IS_NULL = 1;
	public static final int PARAM_APP_CONFIG_IS_NULL = 2;
	
	private Context context;
	
	public HuanXinService(Context context) {
		this.context = context;
	}
	
	/**
	 * Either a callback fires before return (parameter error, earlier session, exception) or the
	 * SDK login callback decides later. In every success case the config's cso name is passed on
	 * as customer id.
	 */
	public void loginHx(final LoginCallBack loginCallBack){
		if (BaseApplication.getUser_2() != null) {
			AppConfigResponse appConfig = BaseApplication.getAppConfigResponse();
			if (appConfig == null) {
				loginCallBack.onParamError(PARAM_APP_CONFIG_IS_NULL);
			}else {
				final String username = appConfig.getCsoUsername();
				final String password = appConfig.getCsoPassword();
				final String customer_id = appConfig.getCsoName();
			
				try {
					//判断下是否已经登录
					if (EMClient.getInstance().isLoggedInBefore()) {
						loginCallBack.onLoginSuccess(customer_id);
					}else{
						Log.i("hx_username", username);
						Log.i("hx_customer_id", customer_id);
						login(username,password,customer_id,loginCallBack);
					}
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					loginCallBack.onLoginError(EMError.GENERAL_ERROR, e.getMessage());
				}
			}
		}else {
			loginCallBack.onParamError(PARAM_USER_IS_NULL);
		}
	}
	
	
	private void  login(String username,String password, final String customer_id, final LoginCallBack loginCallBack){
		EMClient.getInstance().login(username,password, new EMCallBack() {// 回调
			@Override
			public void onSuccess() {
				loginCallBack.onLoginSuccess(customer_id);
			}

			@Override
			public void onProgress(int progress, String status) {
				loginCallBack.onLoginProgress(progress, status);
			}

			@Override
			public void onError(int code, String message) {
				loginCallBack.onLoginError(code, message);
			}
		});
	}

	
	public void logoutHx(){
		EMClient emClient = EMClient.getInstance();
		if (emClient != null) {
			Log.e("huanxin", "退出环信");
			try {
				emClient.logout(true);
			} catch (NullPointerException e) {
			}
		} else {
			Log.e("huanxin", "emClient is null");
		}
	}
	
	public interface LoginCallBack{
		public void onLoginSuccess(String customer_id);
		public void onLoginProgress(int progress, String status);
		public void onLoginError(int code, String message);
		public void onParamError(int errorCode);
	}
}
