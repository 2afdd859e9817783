/*
 * Static helpers layered on a library BaseUtil: they name a picture from a seconds timestamp and a
 * barcode, format a Double to two places, and convert dip to pixels.
 */
package com.selledor.service.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BaseUtil extends com.bramefen.generalutil.BaseUtil {
    private static final String TAG = "BaseUtil";

    /**
     *
     * @param dateTime 秒级时间戳
     * @param barCode 条码
     * @return 北京时间_条码
     */
    public static String buildPicName(int dateTime, String barCode) {
        // 将秒级时间戳转换为毫秒级时间戳，以便创建Date对象
        Date date = new Date(Long.valueOf(dateTime) * 1000);
        // Asia/Shanghai is UTC+8, so dateTime 0 gives the prefix 19700101080000.
        String timeStr = formatDateBeijingZone(date);
        return (timeStr + "_" + barCode);
    }

    public static String formatDateBeijingZone(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A new SimpleDateFormat is made on each call, since that class is not thread-safe to
        // share.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone beijingZone = TimeZone.getTimeZone("Asia/Shanghai");
        sdf.setTimeZone(beijingZone);
        return sdf.format(calendar.getTime());
    }

    public static String formatTestValue(Double value){
        String str = "";
        if(value != null){
            // A null value gives an empty string; otherwise the inherited formatDouble produces
            // the text.
            str += formatDouble(value, 2);
        }
        return str;
    }

    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dip at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dip * scale + 0.5f);
    }
}
