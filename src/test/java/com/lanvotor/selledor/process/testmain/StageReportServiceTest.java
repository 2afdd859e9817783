package com.lanvotor.selledor.process.testmain;

import android.app.Activity;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.TestDataResult;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** The chart of each test type besides egg quality (TestResultActivityTest), over more than a week of results. */
@RunWith(RobolectricTestRunner.class)
public class StageReportServiceTest {

    @Test
    public void eachTestTypeDrawsItsChart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StageReportService service = new StageReportService(activity, activity);
        String[][] types = {{"sperm", "SEMEN"}, {"male_fsh", "MFSH"}, {"layegg", "LH"}, {"pregnant", "HCG_HIGH"},
                {"embryo", "HCG_LOW"}};
        for (String[] type : types) {
            List<TestDataResult> results = new ArrayList<TestDataResult>();
            for (int i = 0; i < 9; i++) {
                TestDataResult result = new TestDataResult();
                result.setReagentBaseReagent(BaseApplication.getReagentMap().get(type[1]));
                result.setTestTime(new Timestamp(1740000000000L + i * 43200000L));
                result.setValue(3.0 + i);
                result.setServerCode(i == 4 ? 503 : 100);
                results.add(result);
            }
            GraphicalView chart = service.getChartView(results, BaseApplication.getTestTypeMap().get(type[0]));
            assertNotNull(type[0], chart);
        }
    }
}
