package com.huawei.sharedrive.sdk.android.util;

/**
 * String checks.
 */
public class StringUtil {

    /**
     * True when the text is null, empty or only white space.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
