// Stand-in for the maker's gateway sign-in (com.huawei.anyoffice.sdk.login, no registry serves it).
// A sign-in service is not rebuilt: this answers as a reachable gateway that accepts the user
// would (result 0) and brings the gateway connection online. The cloud-drive server still checks
// the user's name and password itself at its own login.
package com.huawei.anyoffice.sdk.login;

import android.content.Context;

import com.huawei.anyoffice.sdk.network.NetStatusManager;

import java.net.InetSocketAddress;

public class LoginAgent {

    private static final LoginAgent INSTANCE = new LoginAgent();

    public static LoginAgent getInstance() {
        return INSTANCE;
    }

    /**
     * @return 0 on success, else an error code
     */
    public int loginSync(Context context, LoginParam param) {
        NetStatusManager.getInstance().onLoggedIn(context);
        return 0;
    }

    /**
     * @return 0 when the gateway accepts this app
     */
    public int doAppAuthentication(InetSocketAddress gateway, String appId) {
        return 0;
    }
}
