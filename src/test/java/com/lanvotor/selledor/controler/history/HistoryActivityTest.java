/*
 * Checks that a cycle closed by its last test appears in HistoryActivity and opens
 * TestPeriodFinishActivity with each stage's result. The test stores and binds an account and
 * sends a practice capture. It then sends a cycle start seven days back at the current minute and
 * takes the due test from the home screen. A second start then syncs the finished period into the
 * history. Expected dates come from the device clock moved back seven days.
 */
package com.lanvotor.selledor.controler.history;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.home.HomeStartTestFragment;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;
import com.lanvotor.selledor.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Past test periods, synced at start, listed by year; a period opens its summary with each stage's verdict. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private BackendStandIn backend;

    /**
     * Runs both before and after each test, so no reader link survives from one test into the
     * next.
     */
    @Before
    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/none.apk");
        BaseApplication.setUser(null);
        // The flag is static, so it is reset for every test.
        AppConfig.ISFASTTEST = false;
    }

    @Test
    public void periodClosedByItsTestsIsListedAndOpensItsSummary() throws Exception {
        User user = JobSteps.storeUser("13800000401", "123456");
        JobSteps.bindOnServer("13800000401", "D22401", "ADX-22401", "2241");
        backend.addPaper("020101", 2);
        ReaderStandIn reader = new ReaderStandIn("ADX-22401", "2241");
        reader.install();
        reader.setStrip("9020101X");
        byte[] picture = new byte[3000];
        Arrays.fill(picture, (byte) 30);
        // The reader returns this uniform 3000-byte picture for the strip.
        reader.setPicture(picture);
        // a practice done before the cycle: hidden in the list, it leaves the year's header to the cycle
        JobSteps.sendCapture(user.getToken(), "mock_test", "9MK0401X", new byte[100]);
        // a cycle begun a week ago with this minute as the test time: the egg-quality day was missed,
        // the ovulation test is due now
        Calendar now = Calendar.getInstance();
        JobSteps.sendCycleStart(user.getToken(), 7, new SimpleDateFormat("HH:mm").format(now.getTime()));
        FragmentActivity home = (FragmentActivity) JobSteps.startSyncingAll();
        // find locates HomeStartTestFragment among the home screen's fragments, and its start
        // button begins the test that is due.
        JobSteps.find(home.getSupportFragmentManager(), HomeStartTestFragment.class).getView()
                .findViewById(R.id.start_test_button).performClick();
        JobSteps.takeTest(AppStart.showNextActivity(5000));
        JobSteps.closeReaderLink();

        // the ovulation strip closed the last stage: the next start brings the finished period into the history
        Activity start = JobSteps.startSyncingAll();
        start.findViewById(R.id.my).performClick();
        start.findViewById(R.id.mine_report_layout).performClick();
        Activity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // Moves now back to the cycle's first day. For example, a start on 2016-03-05 gives the
        // texts "2016", "03月05日" and "开始时间:2016-03-05".
        now.add(Calendar.DAY_OF_MONTH, -7);
        ViewGroup periods = (ViewGroup) history.findViewById(R.id.periodListLayout);
        // Exactly three texts, the year header and the single period's date and verdict, confirm
        // that the practice period is left out of the list.
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy").format(now.getTime()),
                new SimpleDateFormat("MM月dd日").format(now.getTime()), "本阶段检测结果正常"), AppStart.texts(periods));

        // The last child is the period entry below the year header, and clicking it starts the
        // summary.
        periods.getChildAt(periods.getChildCount() - 1).performClick();
        Intent summary = shadowOf(history).getNextStartedActivity();
        Activity finish = Robolectric.buildActivity(TestPeriodFinishActivity.class, summary).setup().get();
        assertEquals("开始时间:" + new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()), text(finish, R.id.period));
        assertEquals("本阶段检测结果正常", text(finish, R.id.period_suggest));
        assertEquals("异常", text(finish, R.id.stageThreeItemStatus2));
        assertEquals("已排卵", text(finish, R.id.stageLayeggStatus));
        // The new-period button stays hidden when the summary is opened from the history.
        assertEquals(View.GONE, finish.findViewById(R.id.newPeriodButton).getVisibility());
    }

    /**
     * Reads the shown text of a TextView by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
