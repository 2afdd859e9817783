/*
 * Handles password reset for a user identified by phone number, using an SMS verification code.
 * The "get code" button checks the phone and asks ApiRest to send an SMS. On success,
 * GetSmsHandler runs a 60-second countdown that keeps the button disabled. The save button checks
 * the phone, code and both password fields in a fixed order, then sends a change request that
 * carries the SMS code; PwdHandler turns the server's result code into a dialog.
 * PhoneVerifyHandler maps a phone-status reply either to the SMS request or to a message.
 */
package com.lanvotor.selledor.controler.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.manager.BaseMangerService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.ChangePassWordReqBean;
import com.selledor.service.api.home.reqbean.SendSMSReqBean;
import com.selledor.service.api.home.resbean.PhoneNumberResponse;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity {

	private GetSmsHandler getSmsHandler;
	private PwdHandler pwdHandler;
	private Button getSms;
	private Button forgetSave;
	private EditText phone;
	private EditText sms;
	private EditText newForgetpassword;
	private EditText againForgetpassword;
	private TitleFragment titleFragment;
	private ImageButton cancelButton;
	private ImageButton morebutton;
	private SendSMSReqBean ssr;
	private String fromClassString;
	private ApiRest api;
	/**
	 * Validation messages are kept as literal Chinese text in these constants and are passed
	 * straight into the alert dialogs, unlike the other messages, which come from string
	 * resources.
	 */
	private static final String NULLPHONE = "手机号不能为空！";
	private static final String NULLSMSCODE = "验证码不能为空！";
	private static final String NULLPASSWORD = "密码不能为空！";
	private static final String PHONE_ERROR = "手机号输入有误！";
	private static final String PASSWORD_ERROR = "再次确认密码错误！";
	private static final String NULLTPASSWORDAGAIN = "再次确认密码不能为空！";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);

		getSmsHandler = new GetSmsHandler(this);
		pwdHandler = new PwdHandler(this);
		api = new ApiRest(this);

		getSms = (Button) findViewById(R.id.get_sms);
		forgetSave = (Button) findViewById(R.id.forget_save);
		phone = (EditText) findViewById(R.id.phone);
		sms = (EditText) findViewById(R.id.sms);
		newForgetpassword = (EditText) findViewById(R.id.new_forgetpassword);
		againForgetpassword = (EditText) findViewById(R.id.again_forgetpassword);

		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		titleFragment.setTitleContent(getString(R.string.forget_password));
		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		morebutton.setVisibility(View.GONE);

	}

	protected void onResume() {
		super.onResume();

		Bundle b = getIntent().getExtras();
		// Set to null when the intent carries no extras.
		fromClassString = (b != null ? b.getString("fromClassString") : null);

		// Both listeners are attached on each resume, and each time they replace the previous
		// ones.
		forgetSave.setOnClickListener(buildSaveButtonClick());
		getSms.setOnClickListener(buildForgetSmsClick());

	}

	/**
	 * Returns a listener that behaves like the back key by calling onBackPressed.
	 */
	public View.OnClickListener buildCancleButtonClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		};
	}

	private View.OnClickListener buildSaveButtonClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, so at most one dialog
				// appears per click.
				if (TextUtils.isEmpty(phone.getText().toString())) {
					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint), NULLPHONE);
					alertDialog.show();
				} else if (!(phone.getText().toString().equals("") ||
						phone.getText().toString().length() == 11)) {
					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint), PHONE_ERROR);
					alertDialog.show();
				} else if (sms.getText().toString().equals("")) {
					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint), NULLSMSCODE);
					alertDialog.show();
				} else if (TextUtils.isEmpty(newForgetpassword.getText().toString().trim())) {
					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint), NULLPASSWORD);
					alertDialog.show();
				} else if (againForgetpassword.getText().toString().equals("")) {
					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint), NULLTPASSWORDAGAIN);
					alertDialog.show();
				} else if (!(againForgetpassword.getText().toString().equals("") ||
						newForgetpassword.getText().toString().equals("") ||
						newForgetpassword.getText().toString()
								.equals(againForgetpassword.getText().toString()))) {
					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint),
							PASSWORD_ERROR);
					alertDialog.show();
				} else {

					// The bean holds only phone and new password. The SMS code goes to the server
					// as the separate first argument of buildChangePassword.
					ChangePassWordReqBean plr = buildChangePasswordReqBean(phone
							.getText().toString(), newForgetpassword.getText()
							.toString());
					api.buildChangePassword(sms.getText().toString(), plr,
					pwdHandler);
				}

			}
		};
	}

	/**
	 * Builds a bean with username and password only, leaving the old password unset.
	 */
	protected ChangePassWordReqBean buildChangePassWordReqBean(String username, String password) {
		ChangePassWordReqBean plr = new ChangePassWordReqBean();
		plr.setUsername(username);
		plr.setPassword(password);
		return plr;
	} 

	private View.OnClickListener buildForgetSmsClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check for the SMS request is stricter than the save check: it uses
				// BaseMangerService.isPhone instead of a length test, and it uses string resources
				// for its messages.
				if (TextUtils.isEmpty(phone.getText().toString())) {
					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint),
							getString(R.string.register_phone_null));

					alertDialog.show();

				} else if (!BaseMangerService.isPhone(phone.getText().toString())) {

					AlertDialog alertDialog = ToolUtil.buildAlertDialog(
							ForgetPasswordActivity.this,
							getString(R.string.dialog_title_hint),
							getString(R.string.register_phone_not));
					alertDialog.show();
				} else {
					getSmsCode();
				}
			}
		};
	}

	/**
	 * Called from the SMS button and from PhoneVerifyHandler when the phone status allows it. It
	 * stores the bean in ssr before sending.
	 */
	protected void getSmsCode() {
		ssr = buildGetSmsRequestBean(phone.getText().toString());
		api.sendSMS(ssr, getSmsHandler);
	}

	private SendSMSReqBean buildGetSmsRequestBean(String username) {
		SendSMSReqBean getSmsReqBean = new SendSMSReqBean();
		getSmsReqBean.setUsername(username);

		return getSmsReqBean;
	}

	private ChangePassWordReqBean buildChangePasswordReqBean(String username, String password) {
		ChangePassWordReqBean plr = new ChangePassWordReqBean();
		plr.setUsername(username);
		plr.setPassword(password);
		return plr;
	}

	/**
	 * Receives the send-SMS result. The button only starts its countdown on success.
	 */
	private class GetSmsHandler extends
			ApiRestCallBack<Map<String, ?>> {
		WeakReference<ForgetPasswordActivity> mActivity;
		Context context;

		@SuppressLint("HandlerLeak")
		private GetSmsHandler(ForgetPasswordActivity activity) {
			super(activity);
			mActivity = new WeakReference<ForgetPasswordActivity>(activity);
			context = mActivity.get();
		}

		public void onSucceed(BaseResBean<Map<String, ?>> baseRes) {
			// Counts down 60 seconds in 1-second ticks. A tick with 45300 ms left shows "45秒"
			// because the division truncates. Each tick dims the text and disables the button so
			// that no second code can be requested.
			CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					mActivity.get().getSms.setText(millisUntilFinished / 1000
							+ "秒");
					mActivity.get().getSms.setTextColor(Color
							.parseColor("#999999"));
					mActivity.get().getSms.setEnabled(false);
				}

				@Override
				public void onFinish() {
					// When the countdown ends, the button is enabled again and its text changes to
					// a resend label.
					mActivity.get().getSms.setEnabled(true);
					mActivity.get().getSms.setText("重新发送");
					mActivity.get().getSms.setTextColor(Color
							.parseColor("#ff6671"));
				}
			};
			timer.start();
		}

		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			// No extra handling; failures use the base class behaviour, and the button stays
			// enabled.
			super.onFailure(baseRes);
		}
	}

	private static class PwdHandler extends
			ApiRestCallBack<Map<String, ?>> {
		WeakReference<ForgetPasswordActivity> mActivity;
		Context context;

		protected PwdHandler(ForgetPasswordActivity activity) {
			super(activity);
			mActivity = new WeakReference<ForgetPasswordActivity>(activity);
			context=mActivity.get();
		}

		/**
		 * Only code 200 shows the success dialog. Its confirm button dismisses the dialog and
		 * leaves the screen through onBackPressed. Any other code reaching this callback shows
		 * nothing.
		 */
		public void onSucceed(BaseResBean<Map<String, ?>> baseRes) {
			int code = baseRes.getCode();
			if (200 == code) {
				new AlertDialog.Builder(context)
						.setMessage("密码修改成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mActivity.get().onBackPressed();
									}
								}).show();
			}
		}

		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			ForgetPasswordActivity activity = mActivity.get();
			int code = baseRes.getCode();
			Log.e("!!!!!!!!!!!!!!", code +"");
			// 401, 402 and 404 each get their own message: wrong password, wrong verification code
			// and user not found. Every other code is passed to the base onFailure. Unlike the
			// change-password screen, the base handler is not called for the three mapped codes.
			if (401 == code) {
				AlertDialog alertDialog = ToolUtil.buildAlertDialog(
						mActivity.get(), mActivity.get()
								.getString(R.string.dialog_title_hint),
						"密码错误");
				alertDialog.show();
			}else if(402 == code){
				AlertDialog alertDialog = ToolUtil.buildAlertDialog(
						mActivity.get(), mActivity.get()
								.getString(R.string.dialog_title_hint),
						"验证码错误");
				alertDialog.show();
			}else if(404 == code){
				AlertDialog alertDialog = ToolUtil.buildAlertDialog(
						mActivity.get(), mActivity.get()
								.getString(R.string.dialog_title_hint),
						"用户不存在");
				alertDialog.show();
			}else{
				super.onFailure(baseRes);
			}
			
		}
	}

	/**
	 * Handles a phone-number status reply. Only code 200 on success and 409 on failure produce any
	 * action; other codes are ignored without calling the base class.
	 */
	private static class PhoneVerifyHandler extends
		      ApiRestCallBack<PhoneNumberResponse> {
		 private WeakReference<ForgetPasswordActivity> activity;

	  private PhoneVerifyHandler(ForgetPasswordActivity activity) {
	   super(activity);
	   this.activity = new WeakReference<ForgetPasswordActivity>(
	     activity);
	  }

	  @Override
	  public void onSucceed(BaseResBean<PhoneNumberResponse> baseRes) {
	   int code = baseRes.getCode();
	   switch (code) {
	   case 200:
	    PhoneNumberResponse phoneNumber = baseRes.getResultObj();
	    // Status 110 continues to the SMS request. Any other status shows the response's code
	    // description in a dialog.
	    if (phoneNumber.getStatus() == 110) {
	     activity.get().getSmsCode();
	    } else {
	     AlertDialog dialog = ToolUtil.buildAlertDialog(
	       activity.get(),
	       activity.get().getString(
	         R.string.dialog_title_hint),
	       baseRes.getCodeDescription());
	     dialog.show();
	    }
	    break;
	   }
	  	}

	  @Override
	  public void onFailure(BaseResBean<Map<String, String>> baseRes) {
	   int code = baseRes.getCode();
	   switch (code) {
	   // A 409 failure shows the server's code description. Other failure codes get no dialog.
	   case 409:
	    AlertDialog dialog = ToolUtil.buildAlertDialog(activity.get(),
	      activity.get().getString(R.string.dialog_title_hint),
	      baseRes.getCodeDescription());
	    dialog.show();
	    break;
	   }
	  }
	}
}
