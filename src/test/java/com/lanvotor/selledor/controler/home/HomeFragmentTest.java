/*
 * Checks the home screen's manual sync against data that exists only on the server: a cycle
 * started three days ago and a sperm capture. Before the sync, the male card shows its start text.
 * Clicking the sync icon shows a warning, and confirming it opens a progress dialog that the test
 * waits out. The test then compares the male text and the stage cards with what that server data
 * implies. Cards are told apart by the English test type name in each card's testingParam
 * argument.
 */
package com.lanvotor.selledor.controler.home;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.main.SynchronizeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's sync icon: the server's test data and plans replace the local ones and the cards are redrawn. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void syncByHandRedrawsStageCardsAndMaleButtons() throws Exception {
        BackendStandIn backend = AppStart.backend();
        Application app = RuntimeEnvironment.getApplication();
        // storeUser saves the account locally. Clearing BaseApplication's user and user info
        // afterwards keeps earlier values out of this run.
        User user = JobSteps.storeUser("13800000141", "123456");
        BaseApplication.setUser(null);
        BaseApplication.setUserInfo(null);
        backend.setClientInfo(user.getUsername(), "{\"nickname\":\"小红\",\"cycle\":28}");
        // on the server, unsynced: a cycle begun three days ago, whose egg-quality day has passed, and a sperm capture
        JobSteps.sendCycleStart(user.getToken(), 3, "14:30");
        JobSteps.sendCapture(user.getToken(), "sperm", "91A1401X", new byte[100]);
        // The cycle began 3 days ago and the ovulation strip falls on cycle day 7, which is 4 days
        // from today; hence the 4 * 86400000L offset.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 4 * 86400000L));
        TestHomeActivity home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        TextView sperm = (TextView) home.findViewById(R.id.home_sperm_start_text);
        // The sperm capture is not yet synced, so the male card still offers to start.
        assertEquals(app.getString(R.string.home_man_start_text), sperm.getText().toString());

        home.findViewById(R.id.home_sync).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("同步需要一些时间，如果您是刚刚登录进来没有必要同步数据", shadowOf(warning).getMessage().toString());
        // Accepting the warning starts the sync. Idling the looper lets the progress dialog appear
        // before it is captured.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing is taken as the end of the sync.
        JobSteps.await(() -> !progress.isShowing());

        assertFalse(progress.isShowing());
        assertFalse("the sync is recorded as successful", new SynchronizeService(app).isHaveSync());
        // The synced sperm capture turns the male text into its finish text.
        assertEquals(app.getString(R.string.home_man_finish_text), sperm.getText().toString());
        HomeFragment homeFragment = (HomeFragment) home.getMapFragment().get(HomeFragment.class.getName());
        Map<String, Fragment> cards = new HashMap<String, Fragment>();
        // Each child fragment of HomeFragment is one card, keyed here by its test type. A second
        // card with the same type would overwrite the first in the map.
        for (Fragment card : homeFragment.getChildFragmentManager().getFragments()) {
            TestingParamVo param = (TestingParamVo) card.getArguments().getSerializable("testingParam");
            cards.put(param.getTestType().getTestTypeEnName(), card);
        }
        // The egg_quality day has passed, so that card is the finish card. The layegg day is still
        // ahead, so its card offers a start and shows that day. The pregnant card shows only its
        // introduction.
        assertTrue(cards.get("egg_quality") instanceof HomeStageFinishFragment);
        assertTrue(cards.get("layegg") instanceof HomeStartTestFragment);
        // replaceFirst turns yyyy-MM-dd into yyyy年MM月dd日 and keeps the zero padding.
        assertTrue(AppStart.texts(cards.get("layegg").getView())
                .contains(day.replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日")));
        assertTrue(cards.get("pregnant") instanceof HomeIntroductionFramgent);
    }
}
