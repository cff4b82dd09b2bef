// Stand-in for the maker's gateway connection state (com.huawei.anyoffice.sdk.network, no registry
// serves it). Before a gateway login there is no connection: offline. After one, it reports what
// Android's connectivity service reports for the active network.
package com.huawei.anyoffice.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusManager {

    private static final int NET_STATUS_OFFLINE = 0;

    private static final int NET_STATUS_ONLINE = 1;

    private static final int NET_STATUS_CONNECTING = 2;

    private static final NetStatusManager INSTANCE = new NetStatusManager();

    /** Set by the first gateway login; null until then. */
    private volatile Context context;

    private volatile NetChangeCallback netChangeCallback;

    public static NetStatusManager getInstance() {
        return INSTANCE;
    }

    public void setNetChangeCallback(NetChangeCallback netChangeCallback) {
        this.netChangeCallback = netChangeCallback;
    }

    public int getNetStatus() {
        Context current = context;
        if (current == null) {
            return NET_STATUS_OFFLINE;
        }
        ConnectivityManager cm = (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return NET_STATUS_OFFLINE;
        }
        if (info.isConnected()) {
            return NET_STATUS_ONLINE;
        }
        return info.isConnectedOrConnecting() ? NET_STATUS_CONNECTING : NET_STATUS_OFFLINE;
    }

    /**
     * Called by the login stand-in once the gateway has accepted the user: from now on the state
     * follows the device's network, and the listener hears of the change.
     */
    public void onLoggedIn(Context loginContext) {
        int oldState = getNetStatus();
        context = loginContext.getApplicationContext();
        int newState = getNetStatus();
        NetChangeCallback callback = netChangeCallback;
        if (callback != null && oldState != newState) {
            callback.onNetChanged(oldState, newState, 0);
        }
    }
}
