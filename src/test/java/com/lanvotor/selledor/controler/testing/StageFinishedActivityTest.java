package com.lanvotor.selledor.controler.testing;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.history.TestResultActivity;
import com.lanvotor.selledor.controler.home.HomeStageFinishFragment;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The advice for a finished stage, from its home card through its results. */
@RunWith(RobolectricTestRunner.class)
public class StageFinishedActivityTest {

    @Test
    public void finishedStageShowsTheServersAdviceForItsCode() throws Exception {
        BackendStandIn backend = AppStart.backend();
        backend.setVersion("1.0.0", "http://127.0.0.1/none.apk");
        BaseApplication.setUser(null);
        JobSteps.storeUser("13800000024", "123456");
        backend.setClientInfo("13800000024", "{\"username\":\"13800000024\",\"cycle\":28,\"minCycle\":26,"
                + "\"maxCycle\":32,\"commonCycle\":28}");
        String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
        backend.setTestData("13800000024", "[{\"createTime\":\"" + day + "\",\"num\":1,\"finished\":false,"
                + "\"testData\":[{\"createTime\":\"" + day + "\",\"code\":300,\"comment\":\"本阶段检测已完成\",\"num\":1,"
                + "\"testType\":\"egg_quality\",\"paperData\":[{\"planTime\":\"" + day + "\",\"testTime\":\"" + day
                + "\",\"god\":5,\"value\":5,\"comment\":\"卵子质量正常\",\"code\":100,\"num\":1,\"testPaper\":\"FSH\"}]}]}]");

        FragmentActivity home = (FragmentActivity) JobSteps.startSyncingAll();
        JobSteps.find(home.getSupportFragmentManager(), HomeStageFinishFragment.class).getView()
                .findViewById(R.id.stage_finish_button).performClick();
        Activity results = AppStart.showNextActivity(5000);
        assertTrue(String.valueOf(results), results instanceof TestResultActivity);
        results.findViewById(R.id.suggest_rela).performClick();
        Activity advice = AppStart.showNextActivity(5000);

        assertTrue(String.valueOf(advice), advice instanceof StageFinishedActivity);
        assertEquals(BaseApplication.getTestTypeMap().get("egg_quality").getTestTypeName(),
                ((TextView) advice.findViewById(R.id.stagename)).getText().toString());
        assertEquals("本阶段检测已完成", ((TextView) advice.findViewById(R.id.stageresult)).getText().toString());
        TextView description = advice.findViewById(R.id.suggest);
        JobSteps.await(() -> description.getText().length() > 0);
        assertEquals("　　本阶段检测结果正常，请继续保持。", description.getText().toString());
    }
}
