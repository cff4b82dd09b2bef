// Stand-in for the maker's app store entry (com.huawei.anyoffice.sdk.app, no registry serves it).
package com.huawei.anyoffice.sdk.app;

public class AppInfo {

    private String appVersion;

    public String getAppVersion() {
        return appVersion;
    }
}
