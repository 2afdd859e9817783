/*
 * Implements the "More" tab inside TestHomeActivity: it shows the user's nickname or a default
 * name and routes taps to user info, history, device management, practice or settings. Each
 * handled entry needs a logged-in user from BaseApplication.getUser_2(); without one it opens
 * LoginActivity and records fragment flag 3 through ToolUtil. The device and practice entries also
 * refuse to open while the countdown testing service is running. The fragment casts its host to
 * TestHomeActivity and navigates through that activity's gotoNextActivity.
 */
package com.lanvotor.selledor.controler.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.device.ManagerDeviceActivity;
import com.lanvotor.selledor.controler.history.HistoryActivity;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.other.PracticeActivity;
import com.lanvotor.selledor.controler.setting.SettingActivity;
import com.lanvotor.selledor.controler.setting.UserInformationActivity;
import com.lanvotor.selledor.process.testmain.TestHomeService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.ToolUtil;

/**
 * 
 * <p>
 * 更多
 * </p>
 * 
 */
@SuppressWarnings("deprecation")
public class MoreFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout userinfoLayout;
    private RelativeLayout newsLayout;
    private RelativeLayout reportLayout;
    private RelativeLayout deviceLayout;
    private RelativeLayout practiceLayout;
    private RelativeLayout setLayout;
    private TextView userinfo;
    private ImageButton userinfoImageButton;
    private View view;
    private TestHomeActivity activity;
    private TestHomeService testHomeService;
    private int width2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The layout is inflated without a parent; initView must run before initPage and
        // setListener, because both use the views it looks up.
        view=inflater.inflate(R.layout.activity_fragment_more, null);
        initView();
        initPage();
        setListener();
        DisplayMetrics dm2 = getResources().getDisplayMetrics();  
        // The user-info header is as wide as the screen and 8/15 as tall; for example 1080 px wide
        // gives 1080*8/15 = 576 px. Multiplying before dividing keeps integer precision.
        width2 = dm2.widthPixels;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width2, width2 * 8 / 15);
        param.addRule(RelativeLayout.ABOVE, 1);
        userinfoLayout.setLayoutParams(param);
        return view;
    }
    private void setListener() {
        userinfoLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        practiceLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        userinfoImageButton.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * <p>
     * 初始化View
     * </p>
     */
    private void initView() {
        userinfoLayout=(RelativeLayout)view.findViewById(R.id.mine_userinfo_layout);
        newsLayout=(RelativeLayout)view.findViewById(R.id.mine_news_layout);
        reportLayout=(RelativeLayout)view.findViewById(R.id.mine_report_layout);
        deviceLayout=(RelativeLayout)view.findViewById(R.id.mine_device_layout);
        practiceLayout=(RelativeLayout)view.findViewById(R.id.mine_practice_layout);
        setLayout=(RelativeLayout)view.findViewById(R.id.mine_set_layout);
        userinfo=(TextView)view.findViewById(R.id.userinfoView);
        userinfoImageButton=(ImageButton) view.findViewById(R.id.mine_userinfo_imageButton);
        // The cast means this fragment only works when attached to TestHomeActivity;
        // TestHomeService is created once per view.
        activity = (TestHomeActivity)getActivity();
        testHomeService=new TestHomeService(activity);
    }
    /**
     * <p>
     * 初始化Page
     * </p>
     */
    private void initPage() {
        if(BaseApplication.getUser_2() != null) {
            // The nickname is used only when it is non-null and non-empty; otherwise the default
            // app name string is shown. Without a logged-in user the text stays as the layout sets
            // it.
            if(BaseApplication.getUserInfo()!=null && BaseApplication.getUserInfo().getNickName()!=null && !"".equals(BaseApplication.getUserInfo().getNickName())){
                userinfo.setText(BaseApplication.getUserInfo().getNickName());
            }
            else{
                userinfo.setText(R.string.selledor);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The host is read again on each click, so navigation always goes through the activity the
        // fragment is attached to at that moment.
        TestHomeActivity activity = (TestHomeActivity) getActivity();
        switch (v.getId()) {
        case R.id.mine_userinfo_imageButton:
            if(BaseApplication.getUser_2() != null) {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), UserInformationActivity.class.getName());
            } else {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
                // Before login, flag 3 is stored so the same login redirect is recorded for every
                // handled entry.
                ToolUtil.setFragmentFlag(activity,3);
            }
            break;
        case R.id.mine_report_layout:
            
            if(BaseApplication.getUser_2() != null) {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), HistoryActivity.class.getName());
            } else {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
                ToolUtil.setFragmentFlag(activity,3);
            }
            break;
        case R.id.mine_device_layout:
            if(BaseApplication.getUser_2() != null) {
                // With device use switched off in AppConfig, the user sees a hint dialog and no
                // navigation happens.
                if(AppConfig.IS_USE_DEVICE){
	                
	                // The service is matched by its fully qualified class name as a string, so
	                // this text must match the service's actual class name for the running-test
	                // check to work.
	                if(ToolUtil.isServiceRunning(activity, "com.lanvotor.selledor.service.CountDownTestingService")){
	                    ToolUtil.buildAlertDialog(activity, getString(R.string.dialog_title_hint), getString(R.string.device_Useing)).show();
	                }else{
	                    activity.gotoNextActivity(TestHomeActivity.class.getName(), ManagerDeviceActivity.class.getName());
	                }
                } else {
                	ToolUtil.buildAlertDialog(activity, getString(R.string.dialog_title_hint), getString(R.string.device_UnUse)).show();
                }
            } else {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
                ToolUtil.setFragmentFlag(activity,3);
            }
            break;
        case R.id.mine_practice_layout:
            if(BaseApplication.getUser_2() != null) {
                // Practice is blocked with a hint while the countdown testing service runs, the
                // same check used for device management.
                if(ToolUtil.isServiceRunning(activity, "com.lanvotor.selledor.service.CountDownTestingService")){
                    ToolUtil.buildAlertDialog(activity, getString(R.string.dialog_title_hint), getString(R.string.test_testing)).show();
                }else{
                    activity.gotoNextActivity(TestHomeActivity.class.getName(), PracticeActivity.class.getName());
                }
            } else {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
                ToolUtil.setFragmentFlag(activity,3);
            }
            break;
        case R.id.mine_set_layout:
            if(BaseApplication.getUser_2() != null) {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), SettingActivity.class.getName());
            } else {
                activity.gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
                ToolUtil.setFragmentFlag(activity,3);
            }
            break;
        }
    }
}
