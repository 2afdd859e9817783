/*
 * Lets a logged-in user change their password: the form checks the old, new and repeated new
 * password locally, then sends one change request through ApiRest with a progress dialog showing.
 * The result comes back to PwdHandler, which dismisses the dialog in each of its four callbacks.
 * On success, the handler writes the new password into the application's current User and saves it
 * through UserService. The new password reaches the handler through the static field newPwd, which
 * is set at click time.
 */
package com.lanvotor.selledor.controler.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.ChangePassWordReqBean;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity {
    private EditText oldPassword;
    private EditText newPassword;
    private ImageButton cancelButton;
    private ImageButton morebutton;
    private TextView savepassword;
    private EditText againPassword;
    private PwdHandler pwdHandler;
    /**
     * Static so that the static PwdHandler can read it without an activity reference; it holds the
     * value from the most recent save click, which is the value written to the stored user on
     * success.
     */
    private static String newPwd;

    private ApiRest api;
    private TitleFragment titleFragment;
    private UserService userservice;
    /**
     * A new dialog is made for each submitted request and stays on screen until one of the
     * PwdHandler callbacks dismisses it.
     */
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        userservice=new UserService(this);
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        againPassword = (EditText) findViewById(R.id.again_password);
        savepassword = (TextView) findViewById(R.id.save_password);

        pwdHandler = new PwdHandler(this);
        api = new ApiRest(this);


        // findFragmentById returns null when the layout has no fragment with id title, so this
        // layout must declare it for the next call to work.
        titleFragment=(TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleContent(getString(R.string.setting_modify_password));
        cancelButton=(ImageButton) findViewById(R.id.cancelButton);

        cancelButton.setImageResource(R.drawable.returnbutton);
        morebutton=(ImageButton) findViewById(R.id.morebutton);
        morebutton.setVisibility(View.GONE);

    }

    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume, and each time it replaces the one set before.
        savepassword.setOnClickListener(buildSavepasswordClick());
    }

    private View.OnClickListener buildSavepasswordClick() {

        return new View.OnClickListener() {
            public void onClick(View v) {
                String oldPwd = oldPassword.getText().toString();
                newPwd = newPassword.getText().toString();
                String newPwdAgain = againPassword.getText().toString();

                // The checks run in order and the first that fails shows a dialog and stops. For
                // example, old "a", new "b", again "c" passes the two empty checks and fails the
                // match check, so no request is sent. Only the new and repeated passwords are
                // compared; the old password is sent to the server as typed.
                if (oldPwd.equals("")) {
                    AlertDialog alertDialog = ToolUtil.buildAlertDialog(
                            ChangePasswordActivity.this,
                            getString(R.string.dialog_title_hint),
                            getString(R.string.change_password_oldpwd_null));
                    alertDialog.show();
                } else if (newPwd.equals("")) {
                    AlertDialog alertDialog = ToolUtil.buildAlertDialog(
                            ChangePasswordActivity.this,
                            getString(R.string.dialog_title_hint),
                            getString(R.string.change_password_newpwd_null));
                    alertDialog.show();
                } else if (!newPwd.equals(newPwdAgain)) {
                    AlertDialog alertDialog = ToolUtil.buildAlertDialog(
                            ChangePasswordActivity.this,
                            getString(R.string.dialog_title_hint),
                            getString(R.string.change_password_pwd_error));
                    alertDialog.show();
                } else {
                    // The username is taken from the user record returned by
                    // UserService.getAllUser(), not from the form.
                    String username = userservice.getAllUser().getUsername();
                    ChangePassWordReqBean icr = buildChangePasswordRequestBean(
                            username,newPwd,oldPwd);
                    progressDialog = ToolUtil.buildProgressDialog(ChangePasswordActivity.this);
                    // Shown before the asynchronous call, so every handler path below must dismiss
                    // it.
                    progressDialog.show();
                    // The first argument is an empty string here; the forgot-password screen
                    // passes the SMS code in that position.
                    api.buildChangePassword("", icr, pwdHandler);
                }

            }
        };
    }

    private ChangePassWordReqBean buildChangePasswordRequestBean(
            String username,String password,String oldPassword) {
        ChangePassWordReqBean plr = new ChangePassWordReqBean();
            plr.setOldPassword(oldPassword);
            plr.setUsername(username);
            plr.setPassword(password);
        return plr;

    }
    

    /**
     * Static and holding the activity only through a WeakReference, so a pending request does not
     * keep the activity reachable through this handler.
     */
    private static class PwdHandler extends
            ApiRestCallBack<Map<String, ?>> {
        private WeakReference<ChangePasswordActivity> mActivity;

        protected PwdHandler(ChangePasswordActivity activity) {
            super(activity);
            mActivity = new WeakReference<ChangePasswordActivity>(activity);
        }

        public void onSucceed(BaseResBean<Map<String, ?>> baseRes) {
            // The local copy of the password is updated only after the server accepts the change.
            // It uses newPwd from the click that started this request.
            User user=BaseApplication.getUser_2();
            user.setPassword(newPwd);
            mActivity.get().userservice.modifyUser(user);
            if(mActivity.get().progressDialog!=null&&mActivity.get().progressDialog.isShowing()){
                mActivity.get().progressDialog.dismiss();
            }
            AlertDialog alertDialog = ToolUtil.buildAlertDialog(mActivity.get(),
                    mActivity.get().getString(R.string.dialog_title_hint),
                    mActivity.get().getString(R.string.change_password_success));
            alertDialog.show();

        }

        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            // The base class handles the failure first, then this screen adds its own dialog.
            super.onFailure(baseRes);
            if(mActivity.get().progressDialog!=null&&mActivity.get().progressDialog.isShowing()){
                mActivity.get().progressDialog.dismiss();
            }
            // 401 is shown as a wrong old password. Any other code shows the generic failure text
            // with the code appended, e.g. code 500 gives the failure message followed by "(500)".
            if(baseRes.getCode()==401){
                AlertDialog alertDialog = ToolUtil.buildAlertDialog(mActivity.get(),
                        mActivity.get().getString(R.string.dialog_title_hint),
                        mActivity.get().getString(R.string.change_password_oldpwd_error));
                alertDialog.show();
            }else{
                AlertDialog alertDialog = ToolUtil.buildAlertDialog(mActivity.get(),
                        mActivity.get().getString(R.string.dialog_title_hint),
                        mActivity.get().getString(R.string.change_password_failure)+"("+ baseRes.getCode()+")");
                alertDialog.show();
            }
        }

        @Override
        public void onServerException(BaseResBean<Map<String, String>> baseRes) {
            // No dialog of its own here; only the progress dialog is closed after the base
            // handling.
            super.onServerException(baseRes);
            if(mActivity.get().progressDialog!=null&&mActivity.get().progressDialog.isShowing()){
                mActivity.get().progressDialog.dismiss();
            }
        }

        @Override
        public void onNetWorkException() {
            super.onNetWorkException();
            if(mActivity.get().progressDialog!=null&&mActivity.get().progressDialog.isShowing()){
                mActivity.get().progressDialog.dismiss();
            }
        }
    }
}
