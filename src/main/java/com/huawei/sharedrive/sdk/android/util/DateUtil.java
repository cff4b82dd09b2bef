/*
 * Formats a millisecond epoch time as "yyyy/MM/dd HH:mm:ss" in the device's default time zone.
 */
package com.huawei.sharedrive.sdk.android.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    @SuppressLint("SimpleDateFormat")
    public static String formatLTime(long time) {
        Date date = new Date(time);
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(date);
    }
}
