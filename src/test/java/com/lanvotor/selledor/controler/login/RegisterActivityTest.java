/*
 * Covers registration from LoginActivity's register button through to the reader binding screen,
 * plus the two ways the phone step refuses. Each screen is built by Robolectric from the intent
 * its predecessor started, which JobSteps.started finds by class name, so the chain breaks if a
 * screen starts a different class. weChatAnswers reads the SDK request the app sent and delivers a
 * granted response through MMessageActV2, and WXEntryActivity then handles it. Once binding is
 * reached, the test checks the register request body, the stored user, the client app info and the
 * single chat greeting.
 */
package com.lanvotor.selledor.controler.login;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.device.BindDeviceActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.wxapi.WXEntryActivity;
import com.lanvotor.selledor.wxapi.WxFactory;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration as a new user goes through it: cycle facts, WeChat sign-in (the WeChat app played
 * by the test), phone check and SMS code, then the account's first sync, the chat greeting and the
 * reader binding screen.
 */
@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's classes are built for Android without stack map frames, which the JVM's verifier
// refuses; instrumented, they are rewritten with frames.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class RegisterActivityTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        app = RuntimeEnvironment.getApplication();
        BaseApplication.setUser(null);
        // Logging out of EMClient keeps chat state from an earlier test out of the greeting count.
        EMClient.getInstance().logout(true);
    }

    /** The WeChat app: takes the app's sign-in request, the user allows it, the SDK's answer goes to the app. */
    private void weChatAnswers(String openid, String unionid) throws Exception {
        // The app's request went to the WeChat stub activity, and that intent's extras rebuild the
        // SendAuth request.
        SendAuth.Req req = new SendAuth.Req(JobSteps.started("com.tencent.mm.plugin.base.stub.WXEntryActivity").getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        // The backend issues a code tied to this openid and unionid. The register body later has
        // to carry both.
        resp.code = backend.wechatCode(openid, unionid);
        // The state is echoed back unchanged from the request.
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The response is addressed to this app's package, with the app's own APP_ID in the
        // content URI.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + WxFactory.APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
    }

    @Test
    public void registrationRunsFromTheCycleFactsThroughWeChatToBindingTheReader() throws Exception {
        // The app config names cso_40, the conversation the greeting is read from at the end.
        backend.setAppConfig("app#key", "cert", "cso_40", "cso_user", "cso_pw", true);
        // Installing a package named com.tencent.mm makes WeChat look installed to the package
        // manager.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class,
                JobSteps.started(RegisterInfoActivity.class.getName())).setup().get();
        info.findViewById(R.id.registe_info_last_textView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 is sent as month 3 in lastBleeding,
        // unpadded.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // As the assertions below check, lasttime is sent as cycle, long as maxCycle, short as
        // minCycle and times as commonCycle.
        JobSteps.type(info, R.id.registe_info_lasttime_textView, "5");
        JobSteps.type(info, R.id.registe_info_long_textView, "32");
        JobSteps.type(info, R.id.registe_info_short_textView, "26");
        JobSteps.type(info, R.id.registe_info_times_textView, "28");
        info.findViewById(R.id.save).performClick();

        weChatAnswers("openid-4001", "unionid-4001");
        // WXEntryActivity handles the delivered response and starts RegisterActivity, which is
        // built from that intent.
        Robolectric.buildActivity(WXEntryActivity.class, JobSteps.started(WXEntryActivity.class.getName())).setup();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                JobSteps.started(RegisterActivity.class.getName())).setup().get();
        // chick_twotxt starts ServiceInfoActivity. The test only checks that it was started and
        // stays on the register screen.
        register.findViewById(R.id.chick_twotxt).performClick();
        JobSteps.started(ServiceInfoActivity.class.getName());

        JobSteps.type(register, R.id.registerPhone, "13800004001");
        register.findViewById(R.id.getSMSCode).performClick();
        // The code is requested off the main thread. The test waits until the backend has recorded
        // a code for this phone, then types that code back.
        JobSteps.await(() -> backend.smsCode("13800004001") != null);
        JobSteps.type(register, R.id.sms_edit, backend.smsCode("13800004001"));
        JobSteps.type(register, R.id.et_pwd, "pw4001");
        register.findViewById(R.id.next).performClick();
        // Reaching BindDeviceActivity ends registration; the assertions below read what was sent
        // and stored along the way.
        JobSteps.started(BindDeviceActivity.class.getName());

        JsonObject sent = JsonParser.parseString(backend.lastBody("register")).getAsJsonObject();
        assertEquals("openid-4001", sent.get("wechat").getAsString());
        assertEquals("unionid-4001", sent.get("wechatUnionID").getAsString());
        assertEquals("2026-3-5", sent.get("lastBleeding").getAsString());
        assertEquals("32", sent.get("maxCycle").getAsString());
        assertEquals("26", sent.get("minCycle").getAsString());
        assertEquals("28", sent.get("commonCycle").getAsString());
        assertEquals("5", sent.get("cycle").getAsString());
        // Clears the held user, so the stored account is checked through UserService.
        BaseApplication.setUser(null);
        User user = new UserService(app).getAllUser();
        assertEquals("pw4001", user.getPassword());
        assertEquals(backend.getToken("13800004001"), user.getToken());
        // After registration the client app info request includes the app version.
        assertTrue(backend.lastBody("app_clientappinfo").contains("appVersion"));
        List<EMMessage> greeting = EMClient.getInstance().chatManager().getConversation("cso_40").getAllMessages();
        // Exactly one message, the greeting, is in the cso_40 conversation.
        assertEquals(1, greeting.size());
        assertEquals("我开始优孕之旅啦！(Android)", greeting.get(0).getBody().getMessage());
    }

    @Test
    public void aTakenNumberGetsNoCodeAndAWrongCodeIsRefused() throws Exception {
        // The phone already has an account, so asking for a code must show register_user_existed
        // and the backend records no code.
        backend.addAccount("13800004002", "pw4002");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        JobSteps.type(register, R.id.registerPhone, "13800004002");
        register.findViewById(R.id.getSMSCode).performClick();
        JobSteps.awaitMessage(register.getString(R.string.register_user_existed));
        assertNull(backend.smsCode("13800004002"));

        // A free number paired with a code that was never issued is refused, and no user is
        // stored.
        JobSteps.type(register, R.id.registerPhone, "13800004003");
        JobSteps.type(register, R.id.sms_edit, "000000");
        JobSteps.type(register, R.id.et_pwd, "pw4003");
        register.findViewById(R.id.next).performClick();
        JobSteps.awaitMessage(register.getString(R.string.register_sms_error));
        assertNull(new UserService(app).getAllUser());
    }
}
