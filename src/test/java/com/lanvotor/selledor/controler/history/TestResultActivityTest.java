/*
 * Runs one account through the history screens against the backend from AppStart. A cycle start
 * and two egg-quality captures are sent, then a background thread syncs plans and test data, and
 * the test waits for that thread before it queries the local history. The first stored period goes
 * to TestPeriodFinishActivity, and a click on its egg-quality row starts TestResultActivity. The
 * test checks the monthly list first, then the chart that the chart button puts in its place.
 */
package com.lanvotor.selledor.controler.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.history.HistoryService;
import com.lanvotor.selledor.process.main.SynchronizeService;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test type's results of a past period, as a list by month and as a chart. */
@RunWith(RobolectricTestRunner.class)
public class TestResultActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        // Clears the user and device that BaseApplication holds, so nothing from an earlier test
        // carries into this one.
        BaseApplication.setUser(null);
        BaseApplication.setDevice(null);
    }

    @Test
    public void eggQualityResultsShowAsAListAndOneTapShowsTheChart() throws Exception {
        final String token = backend.addAccount("13800000501", "123456");
        // a cycle begun twenty days ago whose egg-quality strips were analysed (FSH 7.0, LH 12.0);
        // the ovulation strip is past, reported missed at the sync
        JobSteps.sendCycleStart(token, 20, "14:30");
        JobSteps.sendCapture(token, "egg_quality", "91C0501X", picture(7));
        JobSteps.sendCapture(token, "egg_quality", "91D0501X", picture(12));
        // The two syncs run on their own thread, plans before test data. JobSteps.await polls
        // until the thread has ended, so the history query below sees the stored results.
        Thread sync = new Thread() {
            @Override
            public void run() {
                new SynchronizeService(RuntimeEnvironment.getApplication()).executeSyncTestPlan(token);
                new SynchronizeService(RuntimeEnvironment.getApplication()).executeSyncTestData(token);
            }
        };
        sync.start();
        JobSteps.await(() -> !sync.isAlive());

        // the period summary as the history list opens it; its egg-quality row opens the results
        Bundle extras = new Bundle();
        extras.putSerializable("periodId", new HistoryService(RuntimeEnvironment.getApplication()).queryPeriodData().get(0));
        extras.putBoolean("booFlag", true);
        Activity finish = Robolectric.buildActivity(TestPeriodFinishActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // stageThreeItemLayout2 is the row for the egg-quality results. The click only records the
        // started intent, which Robolectric then builds into the results activity.
        finish.findViewById(R.id.stageThreeItemLayout2).performClick();
        Activity results = Robolectric.buildActivity(TestResultActivity.class,
                shadowOf(finish).getNextStartedActivity()).setup().visible().get();
        // Idling the main looper runs the posted work, so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup data = (ViewGroup) results.findViewById(R.id.list);
        List<String> list = AppStart.texts(data);
        // A month row is labelled in the yyyy年MM月 form for the month the test runs in.
        assertTrue(list.toString(), list.contains(new SimpleDateFormat("yyyy年MM月").format(new Date())));
        // A row shows the two values as FSH/LH, here 7.0/12.0 from the two strip pictures.
        assertTrue(list.toString(), list.contains("7.0/12.0"));

        // After the chart button is pressed, the list container holds a single GraphicalView in
        // place of the rows.
        results.findViewById(R.id.chara_button).performClick();
        assertEquals(1, data.getChildCount());
        assertTrue(data.getChildAt(0) instanceof GraphicalView);
        // the Y axis reaches above the highest value of either hormone
        Field renderer = GraphicalView.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        // The highest value is 12.0 (LH), and the axis is expected to stop at 15.0.
        assertEquals(15.0, ((XYMultipleSeriesRenderer) renderer.get(data.getChildAt(0))).getYAxisMax(), 0);
        // Once the chart shows, ima_button reads as R.string.list_text.
        assertEquals(results.getString(R.string.list_text),
                ((TextView) results.findViewById(R.id.ima_button)).getText().toString());
    }

    /** A strip picture whose bytes average the value. */
    private static byte[] picture(int value) {
        // All 100 bytes hold the value, so their average is exactly that value. This only works
        // for 0 to 127, because the byte cast wraps larger values to negatives.
        byte[] picture = new byte[100];
        Arrays.fill(picture, (byte) value);
        return picture;
    }
}
