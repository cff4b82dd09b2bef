/*
 * Starts and stops a repeating broadcast alarm. The action string and request code together
 * identify one PendingIntent, so stopPollingService must be given the same values that were passed
 * to startPollingService in order to cancel that alarm.
 */
package com.huawei.onebox.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingAlarmUtils {

    // commond tag
    private static final String TAG = "PollingAlarmUtils";

    /**
     * start pollingService
     * @param context   the context
     * @param time      thetime
     */
    public static void startPollingService(Context context, int time, int polingAlarmCode, String polingActionTag) {
        LogUtil.i(TAG, "startPollingService");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent2 = new Intent(polingActionTag);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, polingAlarmCode, intent2, 0);
        // The trigger time is the current elapsed-realtime, so the first alarm is due at once;
        // ELAPSED_REALTIME does not wake the device, so delivery waits until it is awake.
        long triggerAtTime = SystemClock.elapsedRealtime();
        // time is in seconds: time = 60 gives a repeat interval of 60000 ms.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, time * 1000, pendingIntent);
    }

    /**
     * stop pollingService
     * @param context   the context
     */
    public static void stopPollingService(Context context, int polingAlarmCode, String polingActionTag) {
        LogUtil.i(TAG, "stopPollingService");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent2 = new Intent(polingActionTag);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, polingAlarmCode, intent2, 0);
        manager.cancel(pendingIntent);
    }
}
