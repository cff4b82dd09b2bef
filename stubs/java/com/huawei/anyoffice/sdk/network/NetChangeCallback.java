// Stand-in for the maker's gateway connection listener (com.huawei.anyoffice.sdk.network, no
// registry serves it). States: 0 offline, 1 online, 2 connecting.
package com.huawei.anyoffice.sdk.network;

public interface NetChangeCallback {

    void onNetChanged(int oldState, int newState, int errorCode);
}
