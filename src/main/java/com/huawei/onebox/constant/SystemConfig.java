package com.huawei.onebox.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.onebox.ShareDriveApplication;

/**
 * Start-up settings of the app. Runs after ConfigurableConstants has read system.properties.
 */
public final class SystemConfig {

    private SystemConfig() {
    }

    /**
     * On the first start (no server address saved yet) the address from system.properties
     * (ClientConfig.SERVICEADD) becomes the saved server address, which every login and request
     * reads. An address the user has set stays.
     */
    public static void init(ShareDriveApplication application) {
        SharedPreferences settings = application.getSharedPreferences(ClientConfig.settings, Context.MODE_APPEND);
        if (settings.getString(ClientConfig.SERVER_ADDRESS, "").trim().length() == 0
                && ClientConfig.SERVICEADD.trim().length() > 0) {
            settings.edit().putString(ClientConfig.SERVER_ADDRESS, ClientConfig.SERVICEADD.trim()).commit();
        }
    }
}
