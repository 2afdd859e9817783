/*
 * Android screen that shows the signed-in user's stored profile, lets the user edit it, and saves
 * the edits to the server and then to the local record. onCreate first binds views and helpers in
 * initView, then fills the views from the local UserInfo in listInformation; onResume attaches the
 * click listeners. The nickname dialog and the date pickers only change view text. Save sends that
 * text to the server, and ClientInfoHandler.onSucceed reads the same views again to update the
 * local record. The on-screen text is therefore the only state shared between editing, the request
 * and the stored record.
 */
package com.lanvotor.selledor.controler.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.ChangeClientInfoReqBean;
import com.selledor.service.api.home.resbean.ClientInfoResponse;
import com.bramefen.generalutil.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Map;

public class UserInformationActivity extends BaseActivity implements
		View.OnClickListener {
	private ClientInfoHandler clientInfoHandler;
	private String newname;
	private Button go;
	private long nowPreferTestTime;
	private Button save;
	private TextView information_phone_textView, information_lastCycle_textView,
			information_boyBirthday_textView,
			information_girlBirthday_textView, information_testTime_textView;
	private UserInfo userInfo;
	private UserInfoService userInfoService;
	private EditText information_minCycle_textView,
			information_longCycle_textView, information_ofenCycle_textView2;
	private RelativeLayout information_lastCycle_layout,
			information_boyBirthday_layout, information_girlBirthday_layout,
			information_testTime_layout, information_minCycle_layout,
			information_nick_layout;
	private TextView information_nick_textView;
	/**
	 * Captured once in initView, so every date picker opens at the date this screen was created,
	 * not at the value already shown.
	 */
	private Calendar c;
	private TextView ofen, longest;
	private ImageButton morebutton, cancelButton;
	private ApiRest api;
	private TitleFragment titleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_information);

		initView();

		listInformation();

	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		api = new ApiRest(this);
		information_nick_textView = (TextView) findViewById(R.id.information_nick_textView);
		information_phone_textView = (TextView) findViewById(R.id.information_phone_textView);
		information_nick_layout = (RelativeLayout) findViewById(R.id.information_nick_layout);
		information_lastCycle_textView = (TextView) findViewById(R.id.information_lastCycle_textView);
		information_lastCycle_layout = (RelativeLayout) findViewById(R.id.information_lastCycle_layout);
		information_boyBirthday_textView = (TextView) findViewById(R.id.information_boyBirthday_textView);
		information_boyBirthday_layout = (RelativeLayout) findViewById(R.id.information_boyBirthday_layout);
		information_girlBirthday_textView = (TextView) findViewById(R.id.information_girlBirthday_textView);
		information_girlBirthday_layout = (RelativeLayout) findViewById(R.id.information_girlBirthday_layout);
		information_minCycle_textView = (EditText) findViewById(R.id.information_minCycle_textView);
		information_longCycle_textView = (EditText) findViewById(R.id.information_longCycle_textView);
		information_ofenCycle_textView2 = (EditText) findViewById(R.id.information_ofenCycle_textView2);
		information_minCycle_layout = (RelativeLayout) findViewById(R.id.information_minCycle_layout);
		// These look up the same ids as information_longCycle_textView and
		// information_ofenCycle_textView2, so they are the same views typed as TextView.
		longest = (TextView) findViewById(R.id.information_longCycle_textView);
		ofen = (TextView) findViewById(R.id.information_ofenCycle_textView2);

		save = (Button) findViewById(R.id.save);

		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		titleFragment.setTitleContent(getString(R.string.information_user));

		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		morebutton.setVisibility(View.GONE);

		userInfoService = new UserInfoService(this);
		clientInfoHandler = new ClientInfoHandler(this);
		c = Calendar.getInstance();

	}

	/**
	 * 加载个人信息
	 */
	private void listInformation() {
		// If no local record exists, nothing below runs and every view keeps its layout default
		// text.
		userInfo = userInfoService.queryUserInfo();

		if (userInfo != null) {

			// The phone line shows the logged-in user's username, not a field of the local
			// UserInfo.
			information_phone_textView.setText(BaseApplication.getUser_2()
					.getUsername());
			if (userInfo.getBoyBirthday() != null) {
				information_boyBirthday_textView.setText(TimeUtil.getDate(userInfo.getBoyBirthday()));
			} else {
				information_boyBirthday_textView.setText("");
			}
			if (userInfo.getGirlBirthday() != null) {
				information_girlBirthday_textView.setText(TimeUtil.getDate(userInfo.getGirlBirthday()));
			} else {
				information_girlBirthday_textView.setText("");
			}
			// Unlike the birthdays, which are cleared to "", a null cycle value leaves the field's
			// existing text in place.
			if (userInfo.getMinCycle() != null) {
				information_minCycle_textView.setText(userInfo.getMinCycle()
						.toString());
			}
			if (userInfo.getOfenCycle() != null) {
				ofen.setText(userInfo.getOfenCycle().toString());
			}
			if (userInfo.getMaxCycle() != null) {
				longest.setText(userInfo.getMaxCycle().toString());
			}
			// A missing nickname shows the same fixed text that changeNick uses as its input hint.
			if (userInfo.getNickName() == null) {
				information_nick_textView.setText("优孕保");
			} else {
				information_nick_textView.setText(userInfo.getNickName());
			}
			information_lastCycle_textView.setText(TimeUtil.getDate(userInfo
					.getLastCycle()));

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cycle lengths have no click handling here because they are EditText fields edited in
		// place.
		information_boyBirthday_layout.setOnClickListener(this);
		information_girlBirthday_layout.setOnClickListener(this);
		information_lastCycle_layout.setOnClickListener(this);
		information_nick_layout.setOnClickListener(this);
		save.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Ids with no case, including any other view using this listener, do nothing.
		switch (v.getId()) {
		case R.id.save:
			saveButtonClick();
			break;
		case R.id.information_nick_layout:
			changeNick();
			break;
		case R.id.information_boyBirthday_layout:
			setDatePickerDialog(information_boyBirthday_textView);
			break;
		case R.id.information_girlBirthday_layout:
			setDatePickerDialog(information_girlBirthday_textView);
			break;
		case R.id.information_lastCycle_layout:
			setDatePickerDialog(information_lastCycle_textView);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改昵称
	 */
	public void changeNick() {
		// Only the displayed nickname changes; nothing is sent or stored until Save is pressed,
		// and Cancel leaves the old text.
		final EditText inputServer = new EditText(this);
		inputServer.setBackground(null);
		inputServer.setHint("优孕保");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("昵称").setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputServer)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An empty entry is accepted and shows as an empty nickname.
						newname = inputServer.getText().toString();
						information_nick_textView.setText(newname);
					}
				}).setNegativeButton("取消", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 保存个人信息
	 */
	public void saveButtonClick() {
		// The server reply goes to clientInfoHandler, which updates the local record only on
		// success.
		String token = BaseApplication.getUser_2().getToken();
		ChangeClientInfoReqBean icr = buildChangeClientInfoReqBean();
		api.modifyClientInfo(token, icr, clientInfoHandler);
	}

	/**
	 * Every field is copied as raw view text with no checks, so blank fields are sent as empty
	 * strings and dates are sent in the picker's unpadded form.
	 */
	public ChangeClientInfoReqBean buildChangeClientInfoReqBean() {
		ChangeClientInfoReqBean icr = new ChangeClientInfoReqBean();
		icr.setNickname(information_nick_textView.getText().toString());
		icr.setBoyBirthday(information_boyBirthday_textView.getText().toString());
		icr.setGirlBirthday(information_girlBirthday_textView.getText().toString());
		icr.setLastBleeding(information_lastCycle_textView.getText().toString());
		icr.setMinCycle(information_minCycle_textView.getText().toString());
		icr.setMaxCycle(information_longCycle_textView.getText().toString());
		icr.setCommonCycle(information_ofenCycle_textView2.getText().toString());
		return icr;
	}

	/**
	 * 加载日期选择器
	 * 
	 * @param option 显示所选日期的控件
	 */
	public void setDatePickerDialog(final TextView option) {

		// The chosen date is written straight into the given view, which is how the three date
		// rows share one method.
		new MyDatePickerDialog(this, R.style.Translucent_TimeNoTitle,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so a pick of monthOfYear 2 and dayOfMonth 5
						// in year Y is written as "Y-3-5", without zero padding.
						option.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Date picker dialog that also shows the calendar view beside the spinners.
	 */
	public class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
			getDatePicker().setCalendarViewShown(true);
		}

		/**
		 * The empty body means DatePickerDialog's own onStop is not run when this dialog stops.
		 */
		@Override
		protected void onStop() {
		}
	}

	/**
	 * 测试时间选择器
	 */
	protected void showTimeDialog() {
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				R.style.Translucent_TimeNoTitle, new TimePickerDialog.OnTimeSetListener() {

					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						information_testTime_textView.setText(new StringBuilder().append(
								hourOfDay < 10 ? ("0" + hourOfDay)
										: hourOfDay).append(":").append(
								minute < 10 ? ("0" + minute) : minute));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		// Keeps the dialog open if the user touches outside it, so it closes only through its
		// buttons.
		timePickerDialog.setCanceledOnTouchOutside(false);
		timePickerDialog.setTitle("设置时间");

		timePickerDialog.show();
	}

	/**
	 * Trims and parses cycle text; blank, non-numeric or out-of-range text yields null, so " 28 "
	 * gives 28 and "" gives null.
	 */
	private Long parseCycle(String text) {
		try {
			return Long.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@SuppressLint("HandlerLeak")
	private class ClientInfoHandler extends ApiRestCallBack<ClientInfoResponse> {

		/**
		 * Used for the toast and navigation, while the view fields below are read through the
		 * outer instance directly.
		 */
		WeakReference<UserInformationActivity> activity;

		protected ClientInfoHandler(UserInformationActivity mActivity) {
			super(mActivity);
			activity = new WeakReference<UserInformationActivity>(mActivity);
		}

		@Override
		public void onSucceed(BaseResBean<ClientInfoResponse> baseRes) {
			UserInfo userInfo;
			// Updates the app-wide UserInfo object when one exists, so in that case the in-memory
			// copy changes along with the stored one.
			if (BaseApplication.getUserInfo() != null) {
				userInfo = BaseApplication.getUserInfo();
			} else {
				userInfo = new UserInfo();
			}
			userInfo.setNickName(information_nick_textView.getText().toString());
			// A midnight time is appended to the picker text before parsing, so "Y-3-5" becomes
			// "Y-3-5 00:00:00".
			userInfo.setLastCycle(TimeUtil.getDateTime(information_lastCycle_textView.getText().toString()+" 00:00:00"));
			// Empty or non-numeric cycle text is stored as null.
			userInfo.setMinCycle(parseCycle(information_minCycle_textView
					.getText().toString()));
			userInfo.setMaxCycle(parseCycle(information_longCycle_textView
					.getText().toString()));
			userInfo.setOfenCycle(parseCycle(information_ofenCycle_textView2.getText()
							.toString()));
			userInfo.setBoyBirthday(TimeUtil.getDateTime(information_boyBirthday_textView
					.getText().toString()+" 00:00:00"));
			userInfo.setGirlBirthday(TimeUtil.getDateTime(information_girlBirthday_textView
					.getText().toString()+" 00:00:00"));
			// Persisted only after the server accepted the change, so a failed request leaves the
			// local record as it was.
			userInfoService.modifyUserInfo(userInfo);
			Toast.makeText(activity.get(), "个人信息修改成功", Toast.LENGTH_SHORT).show();
			// Leaves this screen for TestHomeActivity after a successful save.
			activity.get()
			.gotoNextActivity(UserInformationActivity.class.getName(), TestHomeActivity.class.getName());
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			super.onFailure(baseRes);
		}

	}

}
