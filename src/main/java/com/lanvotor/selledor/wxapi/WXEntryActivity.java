/*
 * Receives WeChat's authorization result, trades the authorization code for an openid and unionid
 * over HTTP, and passes them on by broadcasting WxFactory.ACTION_WECHAT. The SDK delivers the
 * result through handleIntent into onResp, and only a successful SendAuth response goes on to
 * getUserId. Every other path ends by finishing the activity: a refused or cancelled
 * authorization, a request from WeChat, and any failed exchange. Failed exchanges also show a
 * toast.
 */
package com.lanvotor.selledor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.VolleyCallBackImpl;
import com.selledor.service.api.VolleyWrap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信授权的回调页：取得授权码，向登录服务换取 openid/unionid，广播 "wechat" 后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxFactory.APP_ID, false);
        // When the SDK cannot handle the intent, no callback will come, so the activity closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the one now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getUserId(((SendAuth.Resp) resp).code);
        } else {
            // 用户取消或拒绝授权
            finish();
        }
    }

    private void getUserId(String code) {
        // The query carries the app id, the app secret and the one-time code, with grant_type
        // authorization_code.
        String url = WxFactory.ACCESS_TOKEN_URL + "?appid=" + WxFactory.APP_ID + "&secret=" + WxFactory.APP_SECRET
                + "&code=" + code + "&grant_type=authorization_code";
        VolleyWrap volleyWrap = VolleyWrap.getVolleyWrap(this);
        Map<String, String> headers = volleyWrap.buildHeaderMap(null, null, null);
        volleyWrap.getHttpBase(url, headers, new VolleyCallBackImpl<Map<String, String>>() {
            @Override
            public void onSuccess(BaseResBean<Map<String, String>> bean) {
                Map<String, String> map = bean.getResultObj();
                // The exchange counts as successful only with an openid; a missing unionid is
                // still broadcast, as null.
                if (map == null || map.get("openid") == null) {
                    onFailed();
                    return;
                }
                Intent intent = new Intent(WxFactory.ACTION_WECHAT);
                intent.putExtra(WxFactory.KEY_OPENID, map.get("openid"));
                intent.putExtra(WxFactory.KEY_UNIONID, map.get("unionid"));
                // Only a receiver registered for ACTION_WECHAT, such as the one WxFactory.login
                // sets up, gets these extras.
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onFailure(BaseResBean<Map<String, String>> bean) {
                onFailed();
            }

            @Override
            public void onServerException(BaseResBean<Map<String, String>> beanBaseResBean) {
                onFailed();
            }

            @Override
            public void onNetWorkException() {
                onFailed();
            }
        });
    }

    private void onFailed() {
        Toast.makeText(this, "微信绑定失败", Toast.LENGTH_SHORT).show();
        finish();
    }
}
