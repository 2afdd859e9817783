/*
 * Exercises the questionnaire screens that send events to the backend and the plans the app syncs
 * back. Each test drives a questionnaire, confirms its dialog and waits for TestHomeActivity to
 * return. It then reads the last request bodies the backend recorded and the plans stored on the
 * phone. The first test starts a cycle from the egg-quality home card. The second sends
 * intercourse and pregnancy events, then a new period that replaces the earlier plans. plans,
 * pickDate, confirm and midnight turn stored plans, pickers and event times into the text the
 * assertions compare.
 */
package com.lanvotor.selledor.controler.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bramefen.generalutil.TimeUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.home.HomeFragment;
import com.lanvotor.selledor.controler.home.HomeIntroductionFramgent;
import com.lanvotor.selledor.controler.setting.NewPeriodActivity;
import com.lanvotor.selledor.db.dao.TestDataStageDao;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.db.entity.UserInfo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.host.AppStart;
import com.lanvotor.selledor.host.JobSteps;
import com.lanvotor.selledor.host.BackendStandIn;
import com.lanvotor.selledor.process.home.HomeService;
import com.lanvotor.selledor.process.manager.UserInfoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting a cycle: a questionnaire screen sends the client info and an event, syncs the plans the
 * server then has, sets the reminder and returns to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleStartTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        app = RuntimeEnvironment.getApplication();
        String phone = "13800000131";
        User user = JobSteps.storeUser(phone, "123456");
        UserInfo userInfo = new UserInfo();
        userInfo.setUser(user);
        // The afternoon and morning preferred test times are stored before any screen opens; the
        // questionnaires show them and send them back in clientinfo.
        userInfo.setPreferTestTime(870L);
        userInfo.setPreferTestTimeAm(420L);
        new UserInfoService(app).createUserInfo(userInfo);
        // Clears BaseApplication's held user and info, so earlier values are not used.
        BaseApplication.setUser(null);
        BaseApplication.setUserInfo(null);
    }

    @Test
    public void menstruationQuestionnaireFromTheHomeCardStartsTheCycle() throws Exception {
        TestHomeActivity home = (TestHomeActivity) JobSteps.startSyncingAll();
        HomeFragment homeFragment = (HomeFragment) home.getMapFragment().get(HomeFragment.class.getName());
        // Only the egg_quality card that is still an introduction is clicked; its button opens the
        // menstruation questionnaire.
        for (Fragment card : homeFragment.getChildFragmentManager().getFragments()) {
            TestingParamVo param = (TestingParamVo) card.getArguments().getSerializable("testingParam");
            if (card instanceof HomeIntroductionFramgent && param.getTestType().getTestTypeEnName().equals("egg_quality")) {
                card.getView().findViewById(R.id.introduction_button).performClick();
            }
        }
        MenstruationAskActivity ask = (MenstruationAskActivity) AppStart.showNextActivity(5000);

        ask.findViewById(R.id.menstruation).performClick();
        // pickDate(0) picks today, so the cycle starts today and the returned text is what
        // clientinfo must carry.
        String lastBleeding = pickDate(0);
        ask.findViewById(R.id.change_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Every plan asserted below is set for 14:30.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ask.findViewById(R.id.ok_btn).performClick();
        confirm();
        Activity next = AppStart.showNextActivity(20000);

        assertTrue(next instanceof TestHomeActivity);
        JsonObject clientInfo = JsonParser.parseString(backend.lastBody("clientinfo")).getAsJsonObject();
        assertEquals(lastBleeding, clientInfo.get("lastBleeding").getAsString());
        JsonObject event = JsonParser.parseString(backend.lastBody("event")).getAsJsonObject();
        assertEquals("1", event.get("eventId").getAsString());
        assertEquals("bleeding", event.get("eventName").getAsString());
        // createTime is midnight of the picked day, written in the device zone, so it ends in
        // 00:00:00.
        assertEquals(midnight(lastBleeding, TimeZone.getDefault()), event.get("createTime").getAsString());
        assertEquals("[\"sperm\",\"male_fsh\",\"egg_quality\",\"layegg\",\"pregnant\",\"embryo\"]",
                event.get("testTypes").toString());
        // the server plans from the event: egg quality the next day (FSH, then LH kept as WLH), ovulation on day 7
        String planTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L))
                + " 14:30:00";
        // With the cycle starting today, FSH and WLH fall tomorrow and LH falls 7 days from today,
        // each at 14:30:00.
        assertEquals(Arrays.asList("FSH " + planTime, "WLH " + planTime, "LH " + new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis() + 7 * 86400000L)) + " 14:30:00"), plans());
        long planMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(planTime).getTime();
        // The next alarm fires one hour before the first plan: planMillis minus 3,600,000 ms.
        assertEquals(planMillis - 3600 * 1000L, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getTriggerAtMs());
        // Home shows the first plan's day as yyyy年MM月dd日.
        assertTrue(AppStart.texts(next.getWindow().getDecorView())
                .contains(planTime.replaceFirst("(\\d+)-(\\d+)-(\\d+) .*", "$1年$2月$3日")));
    }

    @Test
    public void newPeriodIntercourseAndPregnancySendTheirEvents() throws Exception {
        // with no plan and no stage, home refuses a new period
        TestHomeActivity home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        home.findViewById(R.id.home_new_period).performClick();
        assertEquals(app.getString(R.string.remind_newPeriod),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity intercourse = Robolectric.buildActivity(IntercourseAskActivity.class).setup().get();
        intercourse.findViewById(R.id.became).performClick();
        // Intercourse is picked two days back. The HCG_HIGH plan below falls five days from today,
        // seven days after the pick, at the morning time shown on the screen.
        String sexDay = pickDate(2);
        String amTime = ((TextView) intercourse.findViewById(R.id.test_time)).getText().toString();
        intercourse.findViewById(R.id.ok_btn).performClick();
        confirm();
        assertTrue(AppStart.showNextActivity(20000) instanceof TestHomeActivity);
        JsonObject event = JsonParser.parseString(backend.lastBody("event")).getAsJsonObject();
        assertEquals("2", event.get("eventId").getAsString());
        assertEquals("havingsex", event.get("eventName").getAsString());
        assertEquals(midnight(sexDay, TimeZone.getDefault()), event.get("createTime").getAsString());
        // the stored test time, shown and sent back unchanged
        assertTrue(backend.lastBody("clientinfo").contains("\"preferTestTimeAm\":420"));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 5 * 86400000L));
        assertEquals(Arrays.asList("HCG_HIGH " + day + " " + amTime + ":00"), plans());

        Activity pregnant = Robolectric.buildActivity(PregnantAskActivity.class).setup().get();
        // The pregnancy screen shows the afternoon time, and its HCG_LOW plan is set for tomorrow
        // at that time.
        String pmTime = ((TextView) pregnant.findViewById(R.id.test_time)).getText().toString();
        pregnant.findViewById(R.id.ok).performClick();
        confirm();
        assertTrue(AppStart.showNextActivity(20000) instanceof TestHomeActivity);
        event = JsonParser.parseString(backend.lastBody("event")).getAsJsonObject();
        assertEquals("pregnant", event.get("eventName").getAsString());
        // The pregnancy event carries no createTime.
        assertFalse(event.has("createTime"));
        assertTrue(backend.lastBody("clientinfo").contains("\"preferTestTime\":870"));
        day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        // The pregnancy plan is the second entry of plans().
        assertEquals("HCG_LOW " + day + " " + pmTime + ":00", plans().get(1));

        // now that plans are synced, the home icon opens the new-period screen
        home = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        home.findViewById(R.id.home_new_period).performClick();
        Activity newPeriod = AppStart.showNextActivity(5000);
        assertTrue(newPeriod instanceof NewPeriodActivity);
        newPeriod.findViewById(R.id.new_period_edit).performClick();
        pickDate(40); // too far back: refused, the field stays empty
        newPeriod.findViewById(R.id.yes).performClick();
        assertEquals(app.getString(R.string.menstruation_null),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        newPeriod.findViewById(R.id.new_period_edit).performClick();
        // Five days back is accepted.
        String lastBleeding = pickDate(5);
        String testTime = ((TextView) newPeriod.findViewById(R.id.test_time)).getText().toString();
        newPeriod.findViewById(R.id.yes).performClick();
        confirm();
        assertTrue(AppStart.showNextActivity(20000) instanceof TestHomeActivity);
        event = JsonParser.parseString(backend.lastBody("event")).getAsJsonObject();
        assertEquals("bleeding", event.get("eventName").getAsString());
        // Here midnight is still taken in the device zone but written in Asia/Shanghai, so the
        // text ends in 00:00:00 only when the two zones agree.
        assertEquals(midnight(lastBleeding, TimeZone.getTimeZone("Asia/Shanghai")), event.get("createTime").getAsString());
        assertTrue(backend.lastBody("clientinfo").contains("\"lastBleeding\":\"" + lastBleeding + "\""));
        // the new period replaces the earlier plans; its egg-quality day is past, reported missed and closed
        day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        // The period started 5 days ago, so LH on cycle day 7 falls 2 days from today at the
        // screen's test time. It is the only plan left.
        assertEquals(Arrays.asList("LH " + day + " " + testTime + ":00"), plans());
        TestDataStage missed = new TestDataStageDao(app).queryForAll().get(0);
        assertEquals("egg_quality", missed.getBaseTestType().getTestTypeEnName());
        assertEquals(Integer.valueOf(210), missed.getServerCode());
    }

    /** The plans on the phone, as "strip plan-time". */
    private List<String> plans() {
        List<String> plans = new ArrayList<String>();
        for (TestPlanResult plan : new HomeService(app).getResultPlanAll()) {
            // Each entry is the reagent's English name, a space, and the plan time from
            // TimeUtil.getDataTime, which the expected strings write as yyyy-MM-dd HH:mm:ss.
            plans.add(plan.getBaseReagent().getReagentEnName() + " " + TimeUtil.getDataTime(plan.getPlanTime()));
        }
        return plans;
    }

    /** Picks the day `daysAgo` days back in the open date picker; returns it as the pickers write it. */
    private static String pickDate(int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so 5 days back from the 3rd gives a day
        // late in the previous month.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // A date picker must already be open; the cast fails if the latest alert dialog is
        // something else.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's listener, so the screen has taken the date before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar months are zero-based, hence the +1. Nothing is zero-padded, which matches the
        // yyyy-M-d pattern midnight parses.
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    private static void confirm() {
        // Presses the positive button of the latest alert dialog, the confirmation each
        // questionnaire shows, then idles the main looper so the work it posts begins.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picked day's device-zone midnight, written as date-time text in the given zone. */
    private static String midnight(String day, TimeZone zone) throws Exception {
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        out.setTimeZone(zone);
        // Parsing uses the default zone and only the output zone varies. When both are the same
        // zone the result ends in 00:00:00.
        return out.format(new SimpleDateFormat("yyyy-M-d").parse(day));
    }
}
