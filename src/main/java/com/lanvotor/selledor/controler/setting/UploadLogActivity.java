/*
 * A one-row screen that uploads the device log "all_log.txt" to the server using the logged-in
 * user's token. Tapping the row shows a progress dialog that cannot be cancelled and starts the
 * upload. UploadDeviceLogCallback then closes that dialog and shows a success or failure alert.
 * The callback is a static nested class holding a weak reference, and it reaches the screen's
 * progressDialog field through that reference.
 */
package com.lanvotor.selledor.controler.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UploadLogActivity extends BaseActivity {
	private TitleFragment titleFragment;
	private ImageButton cancelButton, morebutton;
	private LinearLayout errorRelayout;

	private ProgressDialog progressDialog;
	private ApiRest apiRest;
	private UploadDeviceLogCallback uploadDeviceLogCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_reporting);
		errorRelayout = (LinearLayout) findViewById(R.id.error_relayout);
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		titleFragment.setTitleContent(getString(R.string.erro_report));
		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		morebutton.setVisibility(View.GONE);
		
		//初始化上报对象
		this.apiRest = new ApiRest(this);
		// Created once and reused, so each tap hands it the new progress dialog before the upload
		// starts.
		this.uploadDeviceLogCallback = new UploadDeviceLogCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		errorRelayout.setOnClickListener(buildErrorRelayoutClick());
	}

	private View.OnClickListener buildErrorRelayoutClick() {
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last two arguments make the progress dialog indeterminate and not
				// cancelable, so the user waits until the callback closes it.
				progressDialog = ProgressDialog.show(UploadLogActivity.this,
						UploadLogActivity.this.getString(R.string.dialog_title_process), "正在上传，请稍后...",
						true, false);
				uploadDeviceLogCallback.setProgressDialog(progressDialog);
				// The token comes from getUser_2, so this screen assumes a logged-in user, which
				// SettingActivity checks before opening it.
				apiRest.buildUploadDeviceLog(BaseApplication.getUser_2().getToken(), "all_log.txt", uploadDeviceLogCallback);
			}
		};
	}
	
	private static class UploadDeviceLogCallback extends ApiRestCallBack<Map<String, String>> {
		private WeakReference<UploadLogActivity> activity;
		
		public UploadDeviceLogCallback(UploadLogActivity activity) {
			super(activity);
			this.activity = new WeakReference<UploadLogActivity>(activity);
		}

		@Override
		public void onSucceed(BaseResBean<Map<String, String>> baseRes) {
			// Dismisses only a dialog that still exists and is showing, then clears the field so a
			// later result finds nothing to close.
			if (activity.get().progressDialog != null && activity.get().progressDialog.isShowing()) {
				activity.get().progressDialog.dismiss();
				activity.get().progressDialog = null;
			}
			ToolUtil.buildAlertDialog(activity.get(), activity.get().getString(R.string.dialog_title_hint), "上报成功").show();
		}

		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			// Same cleanup as on success, so the dialog closes whichever way the upload ends.
			if (activity.get().progressDialog != null && activity.get().progressDialog.isShowing()) {
				activity.get().progressDialog.dismiss();
				activity.get().progressDialog = null;
			}
			ToolUtil.buildAlertDialog(activity.get(), activity.get().getString(R.string.dialog_title_hint), "上报失败").show();
		}
		
	}
}
