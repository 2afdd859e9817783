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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
        BaseApplication.setUser(null);
        BaseApplication.setDevice(null);
    }

    @Test
    public void eggQualityResultsShowAsAListAndOneTapShowsTheChart() throws Exception {
        final String token = backend.addAccount("13800000501", "123456");
        // a cycle begun twenty days ago: every planned strip is past, reported missed at the sync
        JobSteps.sendCycleStart(token, 20, "14:30");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -19);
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
        finish.findViewById(R.id.stageThreeItemLayout2).performClick();
        Activity results = Robolectric.buildActivity(TestResultActivity.class,
                shadowOf(finish).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup data = (ViewGroup) results.findViewById(R.id.list);
        List<String> list = AppStart.texts(data);
        assertTrue(list.toString(), list.contains(new SimpleDateFormat("yyyy年MM月").format(day.getTime())));
        assertTrue(list.toString(), list.contains("0.0/0.0"));

        results.findViewById(R.id.chara_button).performClick();
        assertEquals(1, data.getChildCount());
        assertTrue(data.getChildAt(0) instanceof GraphicalView);
        assertEquals(results.getString(R.string.list_text),
                ((TextView) results.findViewById(R.id.ima_button)).getText().toString());
    }
}
