/*
 * Runs SplashScreenActivity under Robolectric against the BackendStandIn from AppStart. It covers
 * a guest start, a stored account whose new cycle is synced, a stored account whose re-login is
 * refused, and both answers to an update offer. Each test first sets the advertised version to
 * 1.0.0 and clears BaseApplication's user. With that setup a start goes straight to the main
 * screen, while the update tests raise the version to 1.0.1 to get the prompt.
 */
package com.lanvotor.selledor.controler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.home.HomeFragment;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.MoreFragment;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.repository.HelpCenterNewFragment;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: version check, stored account or guest, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/none.apk");
        // Clears the in-memory user, so each test starts as a guest unless it stores an account
        // itself.
        BaseApplication.setUser(null);
    }

    @Test
    public void guestReachesTheMainScreenWithItsThreeTabs() throws Exception {
        // setup() carries the splash through create, start and resume, and
        // AppStart.showNextActivity then waits for the screen it launches.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity screen = AppStart.showNextActivity(20000);

        assertTrue(screen instanceof TestHomeActivity);
        // Collects the class of every attached fragment, so a failing assertion prints the full
        // list of tabs that were found.
        List<Class<?>> tabs = new ArrayList<Class<?>>();
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            tabs.add(fragment.getClass());
        }
        assertTrue(tabs.toString(), tabs.contains(HomeFragment.class));
        assertTrue(tabs.toString(), tabs.contains(HelpCenterNewFragment.class));
        assertTrue(tabs.toString(), tabs.contains(MoreFragment.class));
        // The label is searched among all texts in the window's view tree, not in one particular
        // view.
        assertTrue(AppStart.texts(screen.getWindow().getDecorView()).contains("我的"));
    }

    @Test
    public void storedAccountSyncsAndHomeShowsTheSyncedPlan() throws Exception {
        User user = JobSteps.storeUser("13800000001", "123456");
        // The client record the backend returns for this username, with cycle lengths from 26 to
        // 32 days and 28 as the usual length.
        backend.setClientInfo("13800000001", "{\"username\":\"13800000001\",\"nickname\":\"小红\","
                + "\"minCycle\":26,\"maxCycle\":32,\"commonCycle\":28,\"cycle\":28}");
        // a cycle begun today, whose plans this phone has not synced yet
        JobSteps.sendCycleStart(user.getToken(), 0, "14:30");
        // Tomorrow in the device zone, taken as now plus 86400000 ms (one day). This value is
        // computed before the sync runs.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        Activity screen = JobSteps.startSyncingAll();

        assertTrue(screen instanceof TestHomeActivity);
        // Rewrites the date the way the home screen shows it, keeping leading zeros: "2016-03-06"
        // becomes "2016年03月06日".
        String shown = day.replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日");
        assertTrue(AppStart.texts(screen.getWindow().getDecorView()).toString(),
                AppStart.texts(screen.getWindow().getDecorView()).contains(shown));
    }

    @Test
    public void refusedReLoginLeavesAGuest() throws Exception {
        // This account is written straight into the local database through UserService, not
        // through JobSteps.storeUser. Its password and token are ones the test expects the backend
        // to refuse.
        User user = new User();
        user.setUsername("13800000002");
        user.setPassword("changed elsewhere");
        user.setToken("stale");
        new UserService(RuntimeEnvironment.getApplication()).createUser(user);
        Activity screen = JobSteps.startSyncingAll();

        // After the refused re-login the "我的" tab shows the login prompt, and its settings row
        // leads to LoginActivity.
        screen.findViewById(R.id.my).performClick();
        assertEquals("点击登录", ((TextView) screen.findViewById(R.id.userinfoView)).getText().toString());
        screen.findViewById(R.id.mine_set_layout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The bytes served as the new package. The last assertion compares the downloaded file
        // with them byte for byte.
        byte[] apk = "PK new app 1.0.1".getBytes("UTF-8");
        // addFile returns the address where the backend serves these bytes, and that address
        // becomes the advertised file location.
        backend.setVersion("1.0.1", "修复已知问题", backend.addFile("Selledor1.0.1.apk", apk));
        // Mounted external storage is required, because the file is expected under
        // Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // The prompt appears only after the version check completes, so the test waits for it
        // instead of reading it at once.
        AlertDialog dialog = JobSteps.await(ShadowAlertDialog::getLatestAlertDialog);
        assertNotNull(dialog);
        assertEquals("提示升级", shadowOf(dialog).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        // No activity may be started while the prompt is still unanswered.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts the download, and the installer intent appears only once it finishes,
        // so the test waits for it.
        Intent installer = JobSteps.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Selledor1.0.1.apk").getPath(),
                installer.getData().getPath());
        // The saved file must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void givingUpTheUpdateClosesTheSplash() throws Exception {
        backend.setVersion("1.0.1", "修复已知问题", "http://127.0.0.1/none.apk");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        AlertDialog dialog = JobSteps.await(ShadowAlertDialog::getLatestAlertDialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work queued on the main looper by the negative button before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
