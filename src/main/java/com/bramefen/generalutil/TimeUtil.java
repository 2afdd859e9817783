package com.bramefen.generalutil;

import com.lanvotor.selledor.util.ToolUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类. Date-time text is "yyyy-MM-dd HH:mm:ss" in the device's zone unless a method says
 * otherwise; the server works in Beijing time (Asia/Shanghai). Text that cannot be read gives null.
 */
public class TimeUtil {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final TimeZone BEIJING_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    /**
     * 服务器时间. Nothing fetches the server's clock, so this is the device clock.
     */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getDateTime(long time) {
        return ToolUtil.getTimeToString(new Timestamp(time));
    }

    public static String getDateTime(Date date) {
        return date == null ? null : getDateTime(date.getTime());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" or a bare "yyyy-MM-dd" to milliseconds.
     */
    public static Long getDateTime(String dateTime) {
        Date date = parse(dateTime, TimeZone.getDefault());
        return date == null ? null : date.getTime();
    }

    public static String getDataTime(Timestamp timestamp) {
        return getDateTime(timestamp);
    }

    public static long getDataTimeToLong(Timestamp timestamp) {
        return timestamp.getTime();
    }

    public static Timestamp getDateTimeToTimestamp(String dateTime) {
        Date date = parse(dateTime, TimeZone.getDefault());
        return date == null ? null : new Timestamp(date.getTime());
    }

    /**
     * Device-zone date-time text to the same moment as Beijing wall-clock text.
     */
    public static String toBeijingZone(String dateTime) {
        return convert(dateTime, TimeZone.getDefault(), BEIJING_ZONE);
    }

    /**
     * Beijing date-time text (or a bare Beijing date) to the same moment in the device's zone.
     */
    public static String toNativeZone(String dateTime) {
        return convert(dateTime, BEIJING_ZONE, TimeZone.getDefault());
    }

    public static String getDate(Long time) {
        return time == null ? "" : ToolUtil.getDateToString(time);
    }

    public static String getDate(Timestamp timestamp) {
        return timestamp == null ? "" : ToolUtil.getDateToString(timestamp.getTime());
    }

    /**
     * "yyyy-M-d" (as the date pickers write it, zero padding optional) to a Date at midnight.
     */
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Milliseconds to "HH:mm" in the device's zone.
     */
    public static String getTimeHm(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    private static String convert(String dateTime, TimeZone from, TimeZone to) {
        Date date = parse(dateTime, from);
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
        format.setTimeZone(to);
        return format.format(date);
    }

    private static Date parse(String dateTime, TimeZone zone) {
        if (dateTime == null) {
            return null;
        }
        String text = dateTime.trim();
        SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? DATE_TIME_FORMAT : DATE_FORMAT);
        format.setTimeZone(zone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
