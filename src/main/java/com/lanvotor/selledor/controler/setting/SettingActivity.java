/*
 * Settings screen with two switches and three rows. Each switch sets a global AppConfig flag and
 * saves it to its own SharedPreferences file. Each row (change password, error report, quit) needs
 * a logged-in user, meaning getUser_2 is non-null; otherwise it opens LoginActivity. The
 * checkboxes are set from AppConfig in onCreate, before onResume attaches the listener, so showing
 * the saved state does not write preferences again.
 */
package com.lanvotor.selledor.controler.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.SplashScreenActivity;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.process.manager.MoreService;
import com.lanvotor.selledor.process.other.HuanXinService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.ToolUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RelativeLayout quitLayout,modifyPasswordLayout;
	private ImageButton cancelButton;
	private CheckBox assisantFlexible;
	
	private CheckBox fastTestable;
	
	private RelativeLayout errorLayout;
	private ImageButton morebutton;
	
	private TitleFragment titleFragment; 
	
	private MoreService moreService;
	
	private TextView  advice; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		modifyPasswordLayout = (RelativeLayout) findViewById(R.id.setting_modify_password_layout);
		quitLayout = (RelativeLayout) findViewById(R.id.setting_quit_layout);
		assisantFlexible = (CheckBox) findViewById(R.id.assisant_flexible);
		fastTestable = (CheckBox)findViewById(R.id.assisant_fastable);
		//errorLayout
		this.errorLayout = (RelativeLayout) findViewById(R.id.mine_error_layout);
		
		
		moreService = new MoreService(this);

		
		titleFragment = (TitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
		titleFragment.setTitleContent(getString(R.string.mine_set));
		cancelButton = (ImageButton)findViewById(R.id.cancelButton);
		cancelButton.setImageResource(R.drawable.returnbutton);
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		morebutton.setVisibility(View.GONE);
		// Only the checked case is set; an unchecked flag leaves the layout default in place.
		if(AppConfig.ISASSISANTFLEXIBLE) {
			assisantFlexible.setChecked(true);
		}
		if(AppConfig.ISFASTTEST){
			fastTestable.setChecked(true);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		modifyPasswordLayout.setOnClickListener(this);
		quitLayout.setOnClickListener(this);
		assisantFlexible.setOnCheckedChangeListener(this);
		errorLayout.setOnClickListener(this);
		fastTestable.setOnCheckedChangeListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.assisant_flexible:
			// Each flag lives in a preferences file whose single key has the same name as the
			// file. The static field changes the running app now, and commit writes synchronously
			// so the choice survives a restart.
			SharedPreferences sp = getSharedPreferences("configInfoFlag", MODE_PRIVATE);
			if (isChecked) {				
				AppConfig.ISASSISANTFLEXIBLE = true;
				sp.edit().putBoolean("configInfoFlag", true).commit();
			} else {
				AppConfig.ISASSISANTFLEXIBLE = false;
				sp.edit().putBoolean("configInfoFlag", false).commit();
			}
			break;
		case R.id.assisant_fastable:
			// Same pattern as the switch above, using the "configTestFlag" file and the ISFASTTEST
			// field.
			SharedPreferences spTest = getSharedPreferences("configTestFlag", MODE_PRIVATE);
			if(isChecked){
				AppConfig.ISFASTTEST = true;
				spTest.edit().putBoolean("configTestFlag", true).commit();
			}else{
				AppConfig.ISFASTTEST = false;
				spTest.edit().putBoolean("configTestFlag", false).commit();
			}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_modify_password_layout:
			if (BaseApplication.getUser_2() != null) {
				gotoNextActivity(SettingActivity.class.getName(), ChangePasswordActivity.class.getName());
			} else {
				gotoNextActivity(SettingActivity.class.getName(), LoginActivity.class.getName());
			}
			break;
		case R.id.mine_error_layout:
			if (BaseApplication.getUser_2() != null) {
				// Opens UploadLogActivity only with a logged-in user, whose token that screen
				// sends with the upload.
				gotoNextActivity(TestHomeActivity.class.getName(), UploadLogActivity.class.getName());
			} else {
				gotoNextActivity(SettingActivity.class.getName(), LoginActivity.class.getName());
			}
			break;
		case R.id.setting_quit_layout:
			if (BaseApplication.getUser_2() != null) {
				// Nothing is cleared until the user confirms in the dialog.
				ToolUtil.buildAlertDialogSimple(this, this.getString(R.string.mine_quit_dialog), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears local session data first, then logs out of HuanXinService, then
						// returns to SplashScreenActivity.
						moreService.quitClear();
						HuanXinService huanXinService = new HuanXinService(SettingActivity.this);
						huanXinService.logoutHx();
						gotoNextActivity(TestHomeActivity.class.getName(), SplashScreenActivity.class.getName());
					}
				}, false).show();
			} else {
				gotoNextActivity(SettingActivity.class.getName(), LoginActivity.class.getName());
			}
			break;

		default:
			break;
		}
	}
}
