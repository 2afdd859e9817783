/*
 * Collects the user's cycle details on the first registration screen, checks them, and passes them
 * on to the account registration screen. A tap on the last-period field opens a date picker that
 * writes the chosen date back into that field. A tap on save copies all five fields into a
 * PersonRegisterVo and runs velifyInformation; only when every check passes is the object
 * forwarded in a Bundle under "personRegisterVo". When AppConfig.IS_USE_WEIXIN is set, forwarding
 * waits for a WeChat login broadcast, which first adds the open and union ids to the same object.
 */
package com.lanvotor.selledor.controler.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.entity.vo.PersonRegisterVo;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.ToolUtil;
import com.lanvotor.selledor.wxapi.WxFactory;

import java.util.Calendar;

/**
 * 注册用户信息一
 * 
 */
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read-only text field whose content comes only from the date picker, in year-month-day form.
	 */
	private TextView last;// 末次月经
	private EditText longest;// 最长月经周期
	private EditText shortest;// 最短月经周期
	private EditText days;// 末次经持续天数
	private EditText ofen;// 最常见的月经周期

	private Button save;
	/**
	 * Created once in initView, so the picker always opens on the date the screen was created, not
	 * on a date picked earlier.
	 */
	private Calendar calendar;

	private ImageButton cancelButton;
	private TitleFragment titleFragment;

	private ProgressDialog progressDialog; 


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe_info);
		initView();
	}

	private void initView() {

		longest = (EditText) findViewById(R.id.registe_info_long_textView);
		shortest = (EditText) findViewById(R.id.registe_info_short_textView);
		ofen = (EditText) findViewById(R.id.registe_info_times_textView);
		last = (TextView) findViewById(R.id.registe_info_last_textView);
		days = (EditText) findViewById(R.id.registe_info_lasttime_textView);
		save = (Button)findViewById(R.id.save);
		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);
		titleFragment.setTitleContent(getString(R.string.register_title));

		calendar = Calendar.getInstance();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached on every resume; setting the same listener again replaces the
		// earlier one.
		last.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.registe_info_last_textView:
			setDatePickerDialog(last);
			break;
		case R.id.save:
			saveInformation();
			break;

		default:
			break;
		}

	}

	/** 保存用户信息 **/
	private void saveInformation() {
		// The object is filled before validation, but it leaves this method only when
		// velifyInformation returns true.
		final PersonRegisterVo registerVo = new PersonRegisterVo();

		registerVo.setMaxCycle(longest.getText().toString());
		registerVo.setMinCycle(shortest.getText().toString());
		registerVo.setOfenCycle(ofen.getText().toString());
		registerVo.setLastCycle(last.getText().toString());
		registerVo.setPreviousCycle(days.getText().toString());
		if(velifyInformation()){
			if(AppConfig.IS_USE_WEIXIN){

			// Runs when WeChat login reports back. A null intent or one whose action is not
			// "wechat" shows a binding-failure alert and forwards nothing.
			BroadcastReceiver wxBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (null == intent
							|| !(intent.getAction().equals("wechat"))) {
						ToolUtil.buildAlertDialog(
								RegisterInfoActivity.this,
								RegisterInfoActivity.this
										.getString(R.string.dialog_title_error),
								"微信绑定失败").show();
						return;
					}
					String openid_info = intent
							.getStringExtra("bundle_key_openid_info");
					String unionid_info = intent
							.getStringExtra("bundle_key_unionid_info");

					Log.i("WEIXIN", "open_id:" + openid_info);
					Log.i("WEIXIN", "union_id:" + unionid_info);

					Bundle bundle = new Bundle();
					// The ids go onto the same object already filled from the form, before it is
					// placed in the Bundle.
					registerVo.setWechat(openid_info);
					registerVo.setWechatUnionID(unionid_info);
					bundle.putSerializable("personRegisterVo",
							registerVo);
					gotoNextActivity(RegisterInfoActivity.class.getName(),
							RegisterActivity.class.getName(), bundle);

				}
			};

			WxFactory openFactory = new WxFactory(this);
			// Without the WeChat app installed, the user only sees a hint asking them to install
			// it, and registration does not go on.
			if (openFactory.isWXAppInstalled()) {
				openFactory.login(wxBroadcastReceiver);
			} else {
				ToolUtil.buildAlertDialog(RegisterInfoActivity.this,
						getString(R.string.dialog_title_hint),
						"此APP需要绑定微信，请您先安装微信").show();
				return;
			}
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("personRegisterVo",
						registerVo);
				gotoNextActivity(RegisterInfoActivity.class.getName(),
						RegisterActivity.class.getName(), bundle);
			}
			
		}
	}

	public void setDatePickerDialog(final TextView option) {
		new MyDatePickerDialog(this, R.style.Translucent_TimeNoTitle,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, hence the +1. Numbers are not
						// zero-padded, so the sixth day of the third month is written as year-3-6.
						option.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** 验证用户信息 **/
	public boolean velifyInformation() {
		// Checks run in field order and stop at the first failure, so each save attempt shows at
		// most one alert.
		if (TextUtils.isEmpty(last.getText().toString())) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					getString(R.string.register_last_null)).show();
			return false;
		} else if (TextUtils.isEmpty(longest.getText().toString())) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					getString(R.string.register_longest_null)).show();
			return false;
		} else if (TextUtils.isEmpty(shortest.getText().toString())) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					getString(R.string.register_shortest_null)).show();
			return false;
		} else if (TextUtils.isEmpty(ofen.getText().toString())) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					getString(R.string.register_ofen_null)).show();
			return false;
		} else if (TextUtils.isEmpty(days.getText().toString())) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					"末次月经持续天数不能为空").show();
			return false;
		} else if (Integer.parseInt(longest.getText().toString())
				- Integer.parseInt(shortest.getText().toString()) < 0) {
			ToolUtil.buildAlertDialog(this,
					getString(R.string.dialog_title_hint),
					"最长月经周期不能小于最短月经周期").show();
			return false;
		}
		return true;
	}

	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
			// Shows the calendar view alongside the date spinners.
			getDatePicker().setCalendarViewShown(true);
		}

		/**
		 * The empty body replaces DatePickerDialog's own onStop, so none of the base class's stop
		 * handling runs.
		 */
		@Override
		protected void onStop() {
		}
	}

	/**
	 * Returns the package name, or null if the package lookup throws.
	 */
	private String getAppInfo() {
		try {
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			int versionCode = this.getPackageManager().getPackageInfo(pkName,
					0).versionCode;
			return pkName;
		} catch (Exception e) {
		}
		return null;
	}
}
