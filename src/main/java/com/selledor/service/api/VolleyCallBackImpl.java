/*
 * Default callback that does nothing on success and closes an optional ProgressDialog on each of
 * the three failure paths. Because onSuccess leaves the dialog open, a subclass that overrides it
 * has to call dismissProgressDialog itself.
 */
package com.selledor.service.api;

import android.app.ProgressDialog;

import java.util.Map;

public class VolleyCallBackImpl<T> implements VolleyCallBack<T> {

    private ProgressDialog progressDialog;

    @Override
    public void onSuccess(BaseResBean<T> bean) {

    }

    @Override
    public void onFailure(BaseResBean<Map<String, String>> bean) {
        dismissProgressDialog();
    }

    @Override
    public void onServerException(BaseResBean<Map<String, String>> beanBaseResBean) {
        dismissProgressDialog();
    }

    @Override
    public void onNetWorkException() {
        dismissProgressDialog();
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void dismissProgressDialog() {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            // The reference is cleared so that repeated failure callbacks do nothing; a dialog
            // that is set but not showing is kept.
            progressDialog = null;
        }
    }

}
