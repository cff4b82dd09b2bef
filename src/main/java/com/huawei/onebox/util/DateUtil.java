package com.huawei.onebox.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers that format with the default locale and time zone.
 */
public class DateUtil {
    public static final String YYYY_MM_DD_1 = "yyyy/MM/dd";
    public static final String MM_DD_YYYY_1 = "MM/dd/yyyy";

    /**
     * <br>
     *
     * @param time time
     * @param formator formator
     * @return date format string
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateFormatString(long time, String formator) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(formator);
        String nowTime = sdf.format(date);
        return nowTime;
    }

    /**
     * <br>
     *
     * @param time time
     * @return the time at the start of the given day
     */
    @SuppressLint("SimpleDateFormat")
    public static long getDayTime(long time) {
        // Truncates to local midnight. Formatting keeps only year, month and day, and Date.parse
        // reads that text back as local time, so 14:30 on any day yields 00:00 of that day.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_1);
        String nowTime = sdf.format(date);
        return Date.parse(nowTime);
    }
}
