// Stand-in for the maker's app store client (com.huawei.anyoffice.sdk.app, no registry serves it).
// There is no app store behind it: it reports no newer version, so there is never a package to
// install.
package com.huawei.anyoffice.sdk.app;

import android.content.Context;

public class AppManager {

    /**
     * @return the newer version's entry, or null when there is none (always, here)
     */
    public AppInfo checkUpdateWithAppid(String appId, String currentVersion, int type) {
        return null;
    }

    public void installPackage(Context context, String packageName) {
    }
}
