package com.huawei.onebox.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.onebox.constant.ClientConfig;

/**
 * Reads the device's network state from ConnectivityManager. Every query reads the current state;
 * the context is only kept, so the controller can be created before the application is attached.
 */
public class WifiController {
    /** getNetWord values. */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;

    private final Context context;

    public WifiController(Context context) {
        this.context = context;
    }

    /**
     * The active network, or null when there is none.
     */
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when a network is connected.
     */
    public boolean getNetworkState() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a network is available (connected or connecting).
     */
    public boolean networkIsAvailible() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isAvailable() && info.isConnectedOrConnecting();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * NETWORK_NONE (0) without a connection, NETWORK_WIFI on Wi-Fi, NETWORK_MOBILE on any other
     * connection.
     */
    public int getNetWord() {
        NetworkInfo info = getNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /**
     * The current connection kind: ClientConfig.NETWORK_ISWIFI, NETWORK_IS3G or
     * NETWORK_IS_NOT_AVAILIBLE.
     */
    public String is3GorWifi() {
        switch (getNetWord()) {
            case NETWORK_WIFI:
                return ClientConfig.NETWORK_ISWIFI;
            case NETWORK_MOBILE:
                return ClientConfig.NETWORK_IS3G;
            default:
                return ClientConfig.NETWORK_IS_NOT_AVAILIBLE;
        }
    }

    /**
     * The current connection kind: "NETWORK_ISWIFI", "NETWORK_IS3G" or "NETWORK_IS_NOT_AVAILIBLE".
     */
    public String getWifiType() {
        return is3GorWifi();
    }
}
