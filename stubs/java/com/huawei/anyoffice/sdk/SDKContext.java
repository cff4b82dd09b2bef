// Stand-in for the maker's mobile-office SDK context (com.huawei.anyoffice.sdk, no registry serves
// it). The SDK's own logging and secure work folder are not rebuilt: both calls are accepted.
package com.huawei.anyoffice.sdk;

public class SDKContext {

    private static final SDKContext INSTANCE = new SDKContext();

    public static SDKContext getInstance() {
        return INSTANCE;
    }

    public boolean setLogParam(String logPath, int logLevel) {
        return true;
    }

    public boolean init(SDKContextOption option) {
        return true;
    }
}
