package com.bramefen.generalutil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The date-time conversions the jobs rely on, on a device outside Beijing time (UTC, 8 hours
 * behind Asia/Shanghai), shaped as the callers use them.
 */
public class TimeUtilTest {

    private static final long HOUR = 3600 * 1000L;

    private TimeZone deviceZone;

    @Before
    public void setUp() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /** SynchronizeService, MenstruationAskActivity: text to milliseconds and back, device zone. */
    @Test
    public void dateTimeTextRoundTripsInTheDeviceZone() {
        // 2016-03-05 07:15:30 UTC
        long moment = 1457162130000L;
        assertEquals("2016-03-05 07:15:30", TimeUtil.getDateTime(moment));
        assertEquals(Long.valueOf(moment), TimeUtil.getDateTime("2016-03-05 07:15:30"));
        // The server's lastBleeding is a bare date: midnight.
        assertEquals("2016-03-05 00:00:00", TimeUtil.getDateTime(TimeUtil.getDateTime("2016-03-05").longValue()));
        // A client without a birthday gives null (SynchronizeService:187).
        assertNull(TimeUtil.getDateTime((String) null));
    }

    /** Device text to Beijing text for the server; Beijing plan dates back to the device. */
    @Test
    public void beijingConversionsShiftByTheZoneDifference() {
        assertEquals("2016-03-06 04:00:00", TimeUtil.toBeijingZone("2016-03-05 20:00:00"));
        assertEquals("2016-03-05 20:00:00", TimeUtil.toNativeZone("2016-03-06 04:00:00"));
        // CountDownTestingService / TestingServiceFactory: "now" as a Beijing wall clock.
        long now = System.currentTimeMillis() / 1000 * 1000;
        long beijingNow = TimeUtil.getDateTime(TimeUtil.toBeijingZone(TimeUtil.getDateTime(now)));
        assertEquals(8 * HOUR, beijingNow - now);
    }

    /** NewPeriodActivity: the date picker's "yyyy-M-d" text to local midnight, then to Beijing. */
    @Test
    public void datePickerTextIsLocalMidnight() {
        Date date = TimeUtil.getDate("2016-3-5");
        assertEquals("2016-03-05 00:00:00", TimeUtil.getDateTime(date));
        assertEquals("2016-03-05 08:00:00", TimeUtil.toBeijingZone(TimeUtil.getDateTime(date)));
    }

    /** SynchronizeService stores plan times as Timestamps; HomeFragment/ToolUtil read their millis. */
    @Test
    public void timestampsKeepTheMoment() {
        Timestamp planTime = TimeUtil.getDateTimeToTimestamp("2016-03-05 14:30:00");
        assertEquals(TimeUtil.getDateTime("2016-03-05 14:30:00").longValue(), TimeUtil.getDataTimeToLong(planTime));
        assertEquals("2016-03-05 14:30:00", TimeUtil.getDataTime(planTime));
    }

    /** ToolUtil.minuteValGetHoreTime: milliseconds to the device clock's "HH:mm". */
    @Test
    public void timeHmIsTheDeviceClock() {
        assertEquals("07:15", TimeUtil.getTimeHm(TimeUtil.getDateTime("2016-03-05 07:15:59")));
    }
}
