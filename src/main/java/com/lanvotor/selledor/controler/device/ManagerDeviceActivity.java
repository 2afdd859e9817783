/*
 * Shows the device management menu under a titled header and sends the change-device entry to
 * BindDeviceActivity. Views are looked up in onCreate, and click listeners are attached in
 * onResume.
 */
package com.lanvotor.selledor.controler.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;

public class ManagerDeviceActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout deviceChangeLayout, deviceSelfInspectionLayout;
	private Button deviceChange, deviceSelfInspection;
	private ImageButton morebutton, cancelButton;

	private TitleFragment titleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		initFindViewById();
	}

	private void initFindViewById() {
		deviceChangeLayout = (RelativeLayout) findViewById(R.id.device_change_layout);
		deviceSelfInspectionLayout = (RelativeLayout) findViewById(R.id.device_self_inspection_layout);

		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		// The title fragment must already be attached from the layout at this point, since it is
		// used right away.
		titleFragment.setTitleContent(getString(R.string.mine_device));

		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		// This page hides the header's more button and gives the cancel button the return icon.
		morebutton.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setListener();
	}
	private void setListener() {
		deviceChangeLayout.setOnClickListener(this);
		deviceSelfInspectionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_change_layout:
			Bundle bundle = new Bundle();
			// The "changDevice" sign makes BindDeviceActivity hide its skip link and lets its back
			// button return here instead of going to TestHomeActivity.
			bundle.putString("sign", "changDevice");
			 gotoNextActivity(ManagerDeviceActivity.class.getName(),
			 BindDeviceActivity.class.getName(), bundle);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
