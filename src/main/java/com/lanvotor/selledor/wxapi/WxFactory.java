/*
 * Starts a WeChat authorization and routes the answer back to the caller. login registers a
 * one-shot receiver for ACTION_WECHAT and then sends a SendAuth request. WXEntryActivity later
 * broadcasts the openid and unionid on that action. The waiting receiver and its context live in
 * static fields that every instance shares.
 */
package com.lanvotor.selledor.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：发起授权请求，WXEntryActivity 收到授权码换取 openid/unionid 后，以广播 "wechat" 回传
 */
public class WxFactory {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /** 用授权码换取 openid/unionid 的地址 */
    public static final String ACCESS_TOKEN_URL = System.getProperty("selledor.wechat.url",
            "https://api.weixin.qq.com/sns/oauth2/access_token");

    /**
     * WXEntryActivity broadcasts with this action and these two extra keys, so all three must stay
     * in step with it.
     */
    public static final String ACTION_WECHAT = "wechat";
    public static final String KEY_OPENID = "bundle_key_openid_info";
    public static final String KEY_UNIONID = "bundle_key_unionid_info";

    /** 还在等待广播的接收者（上次授权被取消时留下） */
    private static BroadcastReceiver pending;
    private static Context pendingContext;

    private Context context;
    private IWXAPI api;

    public WxFactory(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * @param receiver 收到一次 "wechat" 广播后即注销；再次登录时替换上一次未收到广播的接收者
     */
    public void login(final BroadcastReceiver receiver) {
        // When the same context logs in again, the receiver from an earlier login whose broadcast
        // never came is dropped, so one broadcast reaches only the newest callback.
        if (pending != null && pendingContext == context) {
            context.unregisterReceiver(pending);
        }
        pending = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The wrapper unregisters itself and clears the shared state before calling the
                // caller's receiver, so a later broadcast does not reach it again.
                context.unregisterReceiver(this);
                pending = null;
                pendingContext = null;
                receiver.onReceive(c, intent);
            }
        };
        pendingContext = context;
        context.registerReceiver(pending, new IntentFilter(ACTION_WECHAT));
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "register";
        api.sendReq(req);
    }
}
