/*
 * Checks the advice screen for a male FSH stage that was closed when its test was stopped. The
 * test stores the user, binds the reader on the server, registers a strip batch and sends an
 * earlier capture, then syncs. It then starts a new male FSH test at TestThirdActivity and stops
 * it from the countdown. After that it walks from the home screen to the results and on to the
 * advice, comparing the stage name and the description text. The reader link is closed before and
 * after the test.
 */
package com.lanvotor.selledor.controler.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.history.TestResultActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.host.ReaderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advice for a stage: a male FSH stage that the app closed itself when its test was stopped. */
@RunWith(RobolectricTestRunner.class)
public class StageFinishedActivityTest {

    /**
     * Runs before and after the test, so no reader link is left over between tests.
     */
    @Before
    @After
    public void closeReaderLink() {
        JobSteps.closeReaderLink();
    }

    @Test
    public void maleFshStageClosedByAStoppedTestShowsItsAdvice() throws Exception {
        BackendStandIn backend = AppStart.backend();
        // The backend reports this version record to the app during this test.
        backend.setVersion("1.0.0", "首个版本", "http://127.0.0.1/none.apk");
        BaseApplication.setUser(null);
        Context app = RuntimeEnvironment.getApplication();
        User user = JobSteps.storeUser("13800000024", "123456");
        JobSteps.bindOnServer("13800000024", "D22024", "ADX-22024", "2224");
        // The strip batch the reader's barcode refers to: the code "91B2401X" set next contains
        // "1B2401".
        backend.addPaper("1B2401", 2);
        ReaderStandIn reader = new ReaderStandIn("ADX-22024", "2224");
        reader.install();
        reader.setStrip("91B2401X");
        // an earlier male FSH strip, analysed: its stage stays open on the server and comes with the start's sync
        JobSteps.sendCapture(user.getToken(), "male_fsh", "91B2401X", new byte[100]);
        // Syncs every record from the server, so the stage left open by the earlier capture is on
        // the phone before the new test starts.
        JobSteps.startSyncingAll();

        // a new male FSH test, stopped while it counts down
        TestingParamVo param = new TestingParamVo();
        param.setTestType(BaseApplication.getTestTypeMap().get("male_fsh"));
        Activity third = Robolectric.buildActivity(TestThirdActivity.class, new Intent(app, TestThirdActivity.class)
                .putExtra("testingParam", param).putExtra("fromActivity", TestHomeActivity.class.getName()))
                .setup().get();
        Button start = third.findViewById(R.id.startTestButton);
        // Waits for the button to show the ready text, so the click happens only after the
        // reader's heartbeat.
        JobSteps.await(() -> third.getString(R.string.btReady).contentEquals(start.getText()));
        start.performClick();
        // The long wait covers the reader's steps between the click and the countdown screen.
        Activity countdown = AppStart.showNextActivity(20000);
        countdown.findViewById(R.id.quit_test_button).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the stop, the next screen shown is the home screen, whose male FSH button is used
        // below.
        Activity home = AppStart.showNextActivity(10000);

        // the home's male FSH button opens the results, whose advice link opens the stage's advice
        home.findViewById(R.id.home_malefsh_layout).performClick();
        Activity results = AppStart.showNextActivity(5000);
        assertTrue(String.valueOf(results), results instanceof TestResultActivity);
        results.findViewById(R.id.suggest_rela).performClick();
        Activity advice = AppStart.showNextActivity(5000);

        assertTrue(String.valueOf(advice), advice instanceof StageFinishedActivity);
        assertEquals(BaseApplication.getTestTypeMap().get("male_fsh").getTestTypeName(),
                ((TextView) advice.findViewById(R.id.stagename)).getText().toString());
        TextView description = advice.findViewById(R.id.suggest);
        // The description is filled in after the screen appears, so the test waits for text before
        // comparing.
        JobSteps.await(() -> description.getText().length() > 0);
        assertEquals("　　本阶段检测未完成，暂无结论。", description.getText().toString());
    }
}
