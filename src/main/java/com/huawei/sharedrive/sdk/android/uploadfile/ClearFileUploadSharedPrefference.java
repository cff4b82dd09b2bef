/*
 * Empties the shared preferences file named by Constants.SHAREPREFERENCES_NAME, where upload state
 * is cached.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.sharedrive.sdk.android.common.Constants;

/**
 * ClearFileUploadSharedPrefference
 * 
 */
public class ClearFileUploadSharedPrefference {

    /**
     * 清除上传相关的SharedPreferences缓存
     * @param tContext Context
     */
    public static void clear(Context tContext) {
        SharedPreferences sPreferences = tContext.getSharedPreferences(Constants.SHAREPREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes to disk at once, so the entries are gone when clear returns, at the cost
        // of blocking the calling thread.
        sPreferences.edit().clear().commit();
    }
}
