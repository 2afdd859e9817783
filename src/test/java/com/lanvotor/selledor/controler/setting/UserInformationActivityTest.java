/*
 * Checks the profile screen against the local UserInfo record. The screen shows the stored values,
 * and a save sends the edited fields to the backend, stores them again and returns to the home
 * screen with a success toast. The nickname goes through a dialog with an edit text, the birthday
 * through a date picker and the minimum cycle through its field. Fields the screen does not edit
 * must survive the save, and an empty cycle field must stay unset instead of becoming a number.
 */
package com.lanvotor.selledor.controler.setting;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bramefen.generalutil.TimeUtil;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.manager.UserInfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile: shown from the local record, sent to the server, stored again. */
@RunWith(RobolectricTestRunner.class)
public class UserInformationActivityTest {

    @Test
    public void editedNicknameBirthdayAndCycleAreSentAndStored() throws Exception {
        BackendStandIn backend = AppStart.backend();
        Application app = RuntimeEnvironment.getApplication();
        JobSteps.storeUser("13800007001", "pw7001");
        UserInfo info = new UserInfo();
        // Only this record is created. The screen reads its cycle values, and the last cycle and
        // preferred test time are checked as unchanged after the save.
        info.setLastCycle(TimeUtil.getDateTime("2026-11-02 00:00:00"));
        info.setMinCycle(26L);
        info.setMaxCycle(31L);
        info.setOfenCycle(28L);
        info.setPreferTestTime(870L);
        new UserInfoService(app).createUserInfo(info);

        UserInformationActivity screen = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        assertEquals("13800007001", ((TextView) screen.findViewById(R.id.information_phone_textView)).getText().toString());
        assertEquals("26", ((EditText) screen.findViewById(R.id.information_minCycle_textView)).getText().toString());

        screen.findViewById(R.id.information_nick_layout).performClick();
        // The nickname dialog's content view is its edit text, so the cast finds the field to
        // fill.
        AlertDialog nick = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(nick).getView()).setText("小丽");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.information_girlBirthday_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 5 is June. The server gets the month and day
        // unpadded, while TimeUtil.getDate on the stored value gives them padded to two digits.
        picker.updateDate(1995, 5, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows 26 from the record; typing replaces it with 25, which both the server
        // and the store must then report.
        JobSteps.type(screen, R.id.information_minCycle_textView, "25");
        screen.findViewById(R.id.save).performClick();

        // The started activity is awaited rather than read straight after the click, and it must
        // be the home screen.
        Intent next = JobSteps.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(TestHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
        // getClientInfo returns the server's record for the account as JSON text, parsed here to
        // read single fields.
        JsonObject server = JsonParser.parseString(backend.getClientInfo("13800007001")).getAsJsonObject();
        assertEquals("小丽", server.get("nickname").getAsString());
        assertEquals("1995-6-7", server.get("girlBirthday").getAsString());
        assertEquals(25, server.get("minCycle").getAsInt());
        UserInfo stored = new UserInfoService(app).queryUserInfo();
        assertEquals("小丽", stored.getNickName());
        assertEquals(Long.valueOf(25), stored.getMinCycle());
        assertEquals("1995-06-07", TimeUtil.getDate(stored.getGirlBirthday()));
        assertEquals("2026-11-02", TimeUtil.getDate(stored.getLastCycle()));
        assertEquals(Long.valueOf(870), stored.getPreferTestTime());
    }

    @Test
    public void savingWithTheCycleFieldsEmptyKeepsThemUnset() throws Exception {
        AppStart.backend();
        Application app = RuntimeEnvironment.getApplication();
        JobSteps.storeUser("13800007002", "pw7002");
        UserInfo info = new UserInfo();
        info.setLastCycle(TimeUtil.getDateTime("2026-11-02 00:00:00"));
        new UserInfoService(app).createUserInfo(info);

        UserInformationActivity screen = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        // With no cycle values in the record, the field shows empty text rather than 0.
        assertEquals("", ((EditText) screen.findViewById(R.id.information_minCycle_textView)).getText().toString());
        screen.findViewById(R.id.save).performClick();

        Intent next = JobSteps.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(TestHomeActivity.class.getName(), next.getComponent().getClassName());
        // Saving with the field still empty leaves the stored minimum cycle null rather than 0.
        assertEquals(null, new UserInfoService(app).queryUserInfo().getMinCycle());
    }
}
