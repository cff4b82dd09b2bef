/*
 * Reads device memory figures in bytes through ActivityManager.getMemoryInfo: available memory,
 * and total memory where the platform provides it.
 */
package com.huawei.onebox.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {

    public static long getDeviceAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = ((ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * The MemoryInfo.totalMem field exists from API level 16, which this annotation marks.
     */
    @TargetApi(16)
    public static long getDeviceTotalMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = ((ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
}
