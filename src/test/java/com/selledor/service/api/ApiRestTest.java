package com.selledor.service.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.dao.BaseReagentDao;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserService;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.resbean.ClientInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home ApiRest through VolleyWrap against the backend stand-in: the blocking calls and their error
 * status, and ApiRestCallBack's re-login on 401.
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

    /**
     * Puts the user in the database and clears the current user, so the stale token is only found
     * in the store.
     */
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
    public void blockingCallsReturnTheParsedBeanOrTheErrorStatus() throws Exception {
        // Read from the backend because every addAccount or login issues a new token.
        final String token = backend.getToken(PHONE);
        final AtomicReference<BaseResBean<ClientInfoResponse>> good = new AtomicReference<>();
        final AtomicReference<BaseResBean<ClientInfoResponse>> stale = new AtomicReference<>();
        // The blocking calls wait for a delivery on the main looper, so they run on another thread.
        new Thread(() -> {
            good.set(apiRest.getClientInfo(token));
            stale.set(apiRest.getClientInfo("stale"));
        }).start();
        // The thread sets stale after good, so a non-null stale means both calls have returned.
        JobSteps.await(() -> stale.get() != null);
        assertEquals(200, good.get().getCode());
        assertEquals(PHONE, good.get().getResultObj().getUsername());
        assertEquals(401, stale.get().getCode());
        assertNull(stale.get().getResultObj());
    }

    @Test
    public void a401LogsInAgainSilentlyAndStoresTheNewToken() throws Exception {
        // The stored password matches the backend's, so the silent POST login succeeds and the
        // backend issues a new token.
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
        // The 401 must not reach onSucceed, not even after the re-login.
        assertFalse(other.get());
        String token = backend.getToken(PHONE);
        assertEquals(token, BaseApplication.getUser_2().getToken());
        // Clears the current user so the next check reads the row UserService saved.
        BaseApplication.setUser(null);
        assertEquals(token, new UserService(context).getAllUser().getToken());
    }

    @Test
    public void aFailedReLoginDropsTheDatabaseAndOpensTheLoginScreen() throws Exception {
        // This password differs from the backend's, so the re-login gets a 401 "wrong username or
        // password".
        storeUser("changed elsewhere", "stale");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        apiRest.buildGetClientInfo("stale", new ApiRestCallBack<ClientInfoResponse>(activity) {
        });
        // The finish of the calling activity marks the end of the failed re-login.
        JobSteps.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestHomeActivity.class.getName(), next.getStringExtra("fromActivity"));
        assertNull(BaseApplication.getUser_2());
        // the new database has its reference rows again, as on a first start
        assertEquals(BaseApplication.getReagentMap().size(), new BaseReagentDao(context).queryForAll().size());
    }
}
