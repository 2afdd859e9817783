/*
 * Extends the network callback so requests built on it handle errors the same way: a 401 failure
 * triggers a silent re-login with the cached username and password, while other failures and
 * server or network exceptions show an error dialog. On re-login, the inner LoginCallBack saves
 * the new token through UserService, then calls loginSuccess on a new thread. If saving or the
 * re-login fails, the local database is deleted, the cached user cleared and the login screen
 * opened.
 */
package com.lanvotor.selledor.handler;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.DataBaseHelper;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.VolleyCallBackImpl;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.LoginReqBean;
import com.selledor.service.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * token失效后，重新登录；登录失败则返回登陆页面
 */
public class ApiRestCallBack<T> extends VolleyCallBackImpl<T> {
    private final static String TAG = "ApiRestCallBack";
    /**
     * Held weakly so a pending request does not keep a finished Activity or Service alive; every
     * use must cope with get() returning null.
     */
    private WeakReference<Context> wrContext;
    /**
     * Created lazily by tokenError unless supplied through setApiRest, then reused for later
     * re-logins.
     */
    private ApiRest apiRest;
    /**
     * Optional listener for the exception dialog; when null, showDialog falls back to one that
     * just dismisses.
     */
    private DialogInterface.OnClickListener exceptionListener;

    protected ApiRestCallBack(Context mContext) {
        wrContext = new WeakReference<>(mContext);
    }

    @Override
    public void onSuccess(BaseResBean<T> baseRes) {
        // The parent handler runs first, then onSucceed, which subclasses override for their own
        // result handling.
        super.onSuccess(baseRes);
        this.onSucceed(baseRes);
    }

    @Override
    public void onFailure(BaseResBean<Map<String, String>> baseRes) {
        int code = baseRes.getCode();
        switch (code) {
            // A 401 skips both the parent failure handling and the dialog; nothing is resent here,
            // only the token is refreshed.
            case 401:
                tokenError();
                break;
            default:
                super.onFailure(baseRes);
                this.showFailureDialog(baseRes);
                break;
        }
    }

    @Override
    public void onServerException(BaseResBean<Map<String, String>> baseRes) {
        super.onServerException(baseRes);
        LogUtil.e(TAG, "onServerException");
        showDialog(baseRes);
    }

    @Override
    public void onNetWorkException() {
        super.onNetWorkException();
        LogUtil.e(TAG, "onNetWorkException");
        showDialog(null);
    }

    //刷新TOKEN成功后，具体实现方法
    public void loginSuccess() {
        LogUtil.e(TAG, "loginSuccess");
    }

    /**
     * 显示Dialog
     */
    private void showDialog(BaseResBean<Map<String, String>> baseRes) {
        // Message chosen by case: a null response means a network failure, code 500 a server
        // error.
        int msgResId = 0;
        if (baseRes == null) {
            msgResId = R.string.network_exception;
        } else if (baseRes.getCode() == 500) {
            msgResId = R.string.server_exception;
        }

        if (wrContext.get() != null) {
            DialogInterface.OnClickListener myExceptionListener;
            if (exceptionListener != null) {
                myExceptionListener = exceptionListener;
            } else {
                myExceptionListener = buildDismissDialogListener();
            }

            ToolUtil.buildAlertDialog(wrContext.get(),
                    wrContext.get().getString(R.string.dialog_title_error),
                    wrContext.get().getString(msgResId),
                    wrContext.get().getString(R.string.dialog_ok),
                    myExceptionListener
            ).show();
        } else {
            LogUtil.e(TAG, "context is null");
        }
    }

    /**
     * The message ends with the response code, so a 404 response shows the failure text followed
     * by (code:404); a null response shows code 0.
     */
    private void showFailureDialog(BaseResBean<Map<String, String>> baseRes) {
        int code = 0;
        if (baseRes != null) {
            code = baseRes.getCode();
        }
        Context context = wrContext.get();
        if (context == null) {
            LogUtil.e(TAG, "context is null");
            return;
        }
        ToolUtil.buildAlertDialog(context,
                context.getString(R.string.dialog_title_error),
                context.getString(R.string.server_failure) + "(code:" + code + ")",
                context.getString(R.string.dialog_ok),
                buildDismissDialogListener()
        ).show();
    }

    /**
     * 取消Dialog的监听器
     */
    private DialogInterface.OnClickListener buildDismissDialogListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * token验证失败，需要重新登录
     */
    private void tokenError() {
        LoginReqBean loginRequest = new LoginReqBean();
        // Without a cached user, the request goes out with the bean's unset username and password.
        if (BaseApplication.getUser_2() != null) {
            loginRequest.setUsername(BaseApplication.getUser_2().getUsername());
            loginRequest.setPassword(BaseApplication.getUser_2().getPassword());
        }
        LoginCallBack loginCallBack = new LoginCallBack();
        if (apiRest == null) {
            apiRest = new ApiRest(wrContext.get());
        }
        apiRest.login(loginRequest, loginCallBack);
    }


    /*******
     * http请求刷新token成功后回调缓存改变User数据
     ********/
    private class LoginCallBack extends ApiRestCallBack<Map<String, String>> {
        protected LoginCallBack() {
            // Passes the outer callback's context, which may already be null if it was collected.
            super(ApiRestCallBack.this.wrContext.get());
        }

        @Override
        public void onSucceed(BaseResBean<Map<String, String>> baseRes) {

            // The new token is read from the token key of the result map and written onto the
            // cached user before it is saved.
            String token = baseRes.getResultObj().get("token");
            BaseApplication.getUser_2().setToken(token);
            // 缓存User数据
            UserService userService = new UserService(ApiRestCallBack.this.wrContext.get());
            int num = userService.modifyUser(BaseApplication.getUser_2());
            // modifyUser returning 0 is treated as a failed save, which sends the user back to
            // login instead of continuing.
            if (num != 0) {
                new Thread() {
                    @Override
                    public void run() {
                        ApiRestCallBack.this.loginSuccess();
                    }
                }.start();
            } else {
                // The database is deleted before loginFailure, which deletes "selledor.db" again.
                Context context = ApiRestCallBack.this.wrContext.get();
                if (context != null) {
                    context.deleteDatabase(DataBaseHelper.getHelper(context).getDatabaseName());
                }
                ApiRestCallBack.this.loginFailure();
            }
        }

        @Override
        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            LogUtil.i("SplashScreenActivity", "token验证失败,重新登录失败！！");
            Context context = ApiRestCallBack.this.wrContext.get();
            if (context != null) {
                context.deleteDatabase(DataBaseHelper.getHelper(context).getDatabaseName());
            }
            ApiRestCallBack.this.loginFailure();
        }
    }

    /**
     * 重新登录失败，返回登陆页面
     */
    private void loginFailure() {
        // If the context has been collected, nothing is cleared and no screen is opened.
        if (wrContext.get() != null) {
            wrContext.get().deleteDatabase("selledor.db");
            BaseApplication.setUser(null);
            // A context that is neither an Activity nor a Service only gets the database deletion
            // and the cleared user, with no login screen.
            if (wrContext.get() instanceof Activity) {
                Activity activity = (Activity) wrContext.get();
                Intent mainIntent = new Intent(wrContext.get(), LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("fromActivity", TestHomeActivity.class.getName());
                mainIntent.putExtras(bundle);
                activity.startActivity(mainIntent);
                activity.finish();
            } else if (wrContext.get() instanceof Service) {
                Service service = (Service) wrContext.get();
                Bundle bundle = new Bundle();
                bundle.putString("fromActivity", TestHomeActivity.class.getName());
                Intent mainIntent = new Intent(service, LoginActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtras(bundle);
                service.startActivity(mainIntent);
                service.stopSelf();
            }
        }
    }

    public void setExceptionListener(DialogInterface.OnClickListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public void setApiRest(ApiRest apiRest) {
        this.apiRest = apiRest;
    }

    /**
     * Default handling just dismisses the progress dialog; overrides that still want it dismissed
     * must call super.onSucceed, which LoginCallBack does not.
     */
    public void onSucceed(BaseResBean<T> baseRes) {
        dismissProgressDialog();
    }
}
