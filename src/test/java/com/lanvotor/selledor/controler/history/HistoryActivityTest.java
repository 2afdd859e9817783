package com.lanvotor.selledor.controler.history;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Past test periods, synced at start, listed by year; a period opens its summary. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        backend.setVersion("1.0.0", "http://127.0.0.1/none.apk");
        BaseApplication.setUser(null);
    }

    @Test
    public void finishedPeriodsAreListedByYearAndOneOpensItsSummary() throws Exception {
        JobSteps.storeUser("13800000401", "123456");
        backend.setTestData("13800000401", "["
                + period("2025-03-02", true, stage("2025-03-02", "egg_quality", 200, "卵巢功能正常")
                        + "," + stage("2025-03-10", "layegg", 210, "本周期未排卵"))
                + "," + period("2025-05-01", false, stage("2025-05-01", "egg_quality", 0, ""))
                + "," + period("2024-12-15", true, stage("2024-12-15", "mock_test", 200, "练习完成"))
                + "," + period("2024-11-05", true, stage("2024-11-05", "pregnant", 300, "已怀孕"))
                + "]");
        Activity home = JobSteps.startSyncingAll();
        home.findViewById(R.id.my).performClick();
        home.findViewById(R.id.mine_report_layout).performClick();
        Activity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // the open period and the practice period are not shown
        ViewGroup periods = (ViewGroup) history.findViewById(R.id.periodListLayout);
        assertEquals(Arrays.asList("2025", "03月02日", "本周期未排卵", "2024", "11月05日", "已怀孕"),
                AppStart.texts(periods));

        periods.getChildAt(1).performClick();
        Intent summary = shadowOf(history).getNextStartedActivity();
        Activity finish = Robolectric.buildActivity(TestPeriodFinishActivity.class, summary).setup().get();
        assertEquals("开始时间:2025-03-02", text(finish, R.id.period));
        assertEquals("本周期未排卵", text(finish, R.id.period_suggest));
        assertEquals("已完成", text(finish, R.id.stageThreeItemStatus2));
        assertEquals("未排卵", text(finish, R.id.stageLayeggStatus));
        assertEquals(View.GONE, finish.findViewById(R.id.newPeriodButton).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String period(String day, boolean finished, String stages) {
        return "{\"createTime\":\"" + day + " 12:00:00\",\"num\":1,\"finished\":" + finished
                + ",\"testData\":[" + stages + "]}";
    }

    private static String stage(String day, String type, int code, String comment) {
        return "{\"createTime\":\"" + day + " 12:00:00\",\"code\":" + code + ",\"comment\":\"" + comment
                + "\",\"num\":1,\"testType\":\"" + type + "\",\"paperData\":[]}";
    }
}
