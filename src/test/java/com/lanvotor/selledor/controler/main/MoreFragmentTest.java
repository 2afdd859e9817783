/*
 * Drives the home screen's mine tab through Robolectric. First it runs as a guest, whose click on
 * a row starts the login screen. Then an account and a profile are stored through UserService and
 * UserInfoService, and a fresh home screen opens on the mine tab showing the nickname. Each row
 * click is checked against the screen it starts by reading the intent that the shadow activity
 * recorded.
 */
package com.lanvotor.selledor.controler.main;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.device.ManagerDeviceActivity;
import com.lanvotor.selledor.controler.history.HistoryActivity;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.other.PracticeActivity;
import com.lanvotor.selledor.controler.setting.SettingActivity;
import com.lanvotor.selledor.controler.setting.UserInformationActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.process.manager.UserInfoService;
import com.lanvotor.selledor.process.manager.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: a guest is sent to log in and comes back to this tab; a user reaches each row's screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /**
     * Clears BaseApplication's user and profile, so the test starts as a guest whatever an earlier
     * test left behind.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.backend();
        BaseApplication.setUser(null);
        BaseApplication.setUserInfo(null);
    }

    @Test
    public void guestLogsInAndThenEachRowOpensItsScreen() {
        TestHomeActivity home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        home.findViewById(R.id.my).performClick();
        home.findViewById(R.id.mine_report_layout).performClick();
        assertEquals(LoginActivity.class.getName(), next(home));

        // logged in (as the login screen stores the account), the main screen comes back on this tab
        User user = new User();
        user.setUsername("13800000301");
        user.setPassword("123456");
        user.setToken("t");
        new UserService(RuntimeEnvironment.getApplication()).createUser(user);
        UserInfo info = new UserInfo();
        info.setNickName("小红");
        info.setUser(BaseApplication.getUser_2());
        new UserInfoService(RuntimeEnvironment.getApplication()).createUserInfo(info);
        // A new home screen is built so that it reads the stored account when it is created.
        // Idling the main looper runs the posted work that switches the pager, and index 2 is its
        // third page.
        home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("小红", ((TextView) home.findViewById(R.id.userinfoView)).getText().toString());

        // The two arrays are parallel: row i must start screens[i], so adding a row means adding
        // its screen at the same index.
        int[] rows = {R.id.mine_userinfo_imageButton, R.id.mine_report_layout, R.id.mine_device_layout,
                R.id.mine_practice_layout, R.id.mine_set_layout};
        Class<?>[] screens = {UserInformationActivity.class, HistoryActivity.class, ManagerDeviceActivity.class,
                PracticeActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only what was started since the previous call. With nothing started it returns null,
     * and getComponent then throws.
     */
    private static String next(TestHomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }
}
