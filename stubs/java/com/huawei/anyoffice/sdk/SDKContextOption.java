// Stand-in for the maker's mobile-office SDK start options (com.huawei.anyoffice.sdk, no registry
// serves it): holds what the app sets.
package com.huawei.anyoffice.sdk;

import android.content.Context;

public class SDKContextOption {

    public Context context;

    public String workPath;

    public String userNames;

    public boolean isSdkeyAuth;

    private boolean enableWaterMark;

    public void setEnableWaterMark(boolean enableWaterMark) {
        this.enableWaterMark = enableWaterMark;
    }
}
