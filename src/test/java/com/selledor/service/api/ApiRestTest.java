package com.selledor.service.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.db.dao.BaseReagentDao;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserService;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.LoginReqBean;
import com.selledor.service.api.home.resbean.ClientInfoResponse;
import com.selledor.service.api.home.resbean.VersionResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home ApiRest through VolleyWrap against the backend stand-in: parsing into the callback's
 * type, error statuses, the token header, the blocking calls and ApiRestCallBack's re-login on 401.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRestTest {

    private static final String PHONE = "13911112222";
    private static final String PASSWORD = "secret1";

    private BackendStandIn backend;
    private Context context;
    private ApiRest apiRest;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        backend.addAccount(PHONE, PASSWORD);
        context = RuntimeEnvironment.getApplication();
        BaseApplication.setUser(null);
        new UserService(context).clear();
        apiRest = new ApiRest(context);
    }

    private static LoginReqBean login(String username, String password) {
        LoginReqBean request = new LoginReqBean();
        request.setUsername(username);
        request.setPassword(password);
        return request;
    }

    private User storeUser(String password, String token) {
        User user = new User();
        user.setUsername(PHONE);
        user.setPassword(password);
        user.setToken(token);
        new UserService(context).createUser(user);
        BaseApplication.setUser(null);
        return user;
    }

    @Test
    public void loginParsesTheTokenIntoTheCallbacksMapAndAWrongPasswordFailsWith401() throws Exception {
        final AtomicReference<BaseResBean<Map<String, String>>> ok = new AtomicReference<>();
        apiRest.login(login(PHONE, PASSWORD), new VolleyCallBackImpl<Map<String, String>>() {
            @Override
            public void onSuccess(BaseResBean<Map<String, String>> bean) {
                ok.set(bean);
            }
        });
        JobSteps.await(() -> ok.get() != null);
        assertEquals(200, ok.get().getCode());
        assertEquals(backend.getToken(PHONE), ok.get().getResultObj().get("token"));

        final AtomicReference<BaseResBean<Map<String, String>>> failed = new AtomicReference<>();
        final AtomicBoolean succeeded = new AtomicBoolean();
        apiRest.login(login(PHONE, "wrong"), new VolleyCallBackImpl<Map<String, String>>() {
            @Override
            public void onSuccess(BaseResBean<Map<String, String>> bean) {
                succeeded.set(true);
            }

            @Override
            public void onFailure(BaseResBean<Map<String, String>> bean) {
                failed.set(bean);
            }
        });
        JobSteps.await(() -> failed.get() != null);
        assertFalse(succeeded.get());
        assertEquals(401, failed.get().getCode());
        assertEquals("wrong username or password", failed.get().getResultObj().get("msg"));
    }

    @Test
    public void versionUpdateParsesIntoTheCallbacksBean() throws Exception {
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/Selledor1.0.0.apk");
        final AtomicReference<BaseResBean<VersionResponse>> result = new AtomicReference<>();
        apiRest.versionUpdate(new VolleyCallBackImpl<VersionResponse>() {
            @Override
            public void onSuccess(BaseResBean<VersionResponse> bean) {
                result.set(bean);
            }
        });
        JobSteps.await(() -> result.get() != null);
        assertEquals(200, result.get().getCode());
        assertEquals("1.0.0", result.get().getResultObj().getVersion());
        assertEquals("http://127.0.0.1/Selledor1.0.0.apk", result.get().getResultObj().getFileUrl());
    }

    @Test
    public void checkTokenSendsTheTokenHeader() throws Exception {
        final AtomicReference<Map<String, Boolean>> result = new AtomicReference<>();
        apiRest.buildCheckToken(backend.getToken(PHONE), new VolleyCallBackImpl<Map<String, Boolean>>() {
            @Override
            public void onSuccess(BaseResBean<Map<String, Boolean>> bean) {
                result.set(bean.getResultObj());
            }
        });
        JobSteps.await(() -> result.get() != null);
        assertEquals(Boolean.TRUE, result.get().get("success"));
    }

    @Test
    public void blockingCallsReturnTheParsedBeanOrTheErrorStatus() throws Exception {
        final String token = backend.getToken(PHONE);
        final AtomicReference<BaseResBean<ClientInfoResponse>> good = new AtomicReference<>();
        final AtomicReference<BaseResBean<ClientInfoResponse>> stale = new AtomicReference<>();
        // The blocking calls wait for a delivery on the main looper, so they run on another thread.
        new Thread(() -> {
            good.set(apiRest.getClientInfo(token));
            stale.set(apiRest.getClientInfo("stale"));
        }).start();
        JobSteps.await(() -> stale.get() != null);
        assertEquals(200, good.get().getCode());
        assertEquals(PHONE, good.get().getResultObj().getUsername());
        assertEquals(401, stale.get().getCode());
        assertNull(stale.get().getResultObj());
    }

    @Test
    public void a401LogsInAgainSilentlyAndStoresTheNewToken() throws Exception {
        storeUser(PASSWORD, "stale");
        final AtomicBoolean reLoggedIn = new AtomicBoolean();
        final AtomicBoolean other = new AtomicBoolean();
        apiRest.buildGetClientInfo("stale", new ApiRestCallBack<ClientInfoResponse>(context) {
            @Override
            public void onSucceed(BaseResBean<ClientInfoResponse> baseRes) {
                other.set(true);
            }

            @Override
            public void loginSuccess() {
                reLoggedIn.set(true);
            }
        });
        JobSteps.await(reLoggedIn::get);
        assertFalse(other.get());
        String token = backend.getToken(PHONE);
        assertEquals(token, BaseApplication.getUser_2().getToken());
        BaseApplication.setUser(null);
        assertEquals(token, new UserService(context).getAllUser().getToken());
    }

    @Test
    public void aFailedReLoginDropsTheDatabaseAndOpensTheLoginScreen() throws Exception {
        storeUser("changed elsewhere", "stale");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        apiRest.buildGetClientInfo("stale", new ApiRestCallBack<ClientInfoResponse>(activity) {
        });
        JobSteps.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("StartTestingActivity", next.getStringExtra("activityName"));
        BaseApplication.setUser(null);
        assertNull(new UserService(context).getAllUser());
        // the new database has its reference rows again, as on a first start
        assertEquals(BaseApplication.getReagentMap().size(), new BaseReagentDao(context).queryForAll().size());
    }
}
