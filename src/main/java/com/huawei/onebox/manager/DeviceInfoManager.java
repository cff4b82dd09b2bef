package com.huawei.onebox.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.entities.DeviceInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Collects the facts about this device that a login sends. The serial number is the device's
 * Android id, or a random id when it has none; it is kept in the settings, so the device keeps one
 * serial (and one album backup folder named after it).
 */
public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";

    private final Context context;

    public DeviceInfoManager(Context context) {
        this.context = context;
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceSN(getDeviceSN());
        info.setDeviceAgent(PublicTools.getVersionName(context));
        info.setDeviceAddress(getDeviceAddress());
        info.setDeviceName(Build.MODEL);
        info.setDeviceOS("Android " + Build.VERSION.RELEASE);
        return info;
    }

    private String getDeviceSN() {
        SharedPreferences settings = context.getSharedPreferences(ClientConfig.settings, Context.MODE_APPEND);
        String sn = settings.getString(ClientConfig.DEVICEINFO_IMEI, "");
        if (sn.length() == 0) {
            sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (sn == null || sn.trim().length() == 0) {
                sn = UUID.randomUUID().toString().replace("-", "");
            }
            settings.edit().putString(ClientConfig.DEVICEINFO_IMEI, sn).commit();
        }
        return sn;
    }

    /**
     * The first IPv4 address of an interface other than loopback, or "" when there is none.
     */
    private String getDeviceAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "read device address fail: " + e.getMessage());
        }
        return "";
    }
}
