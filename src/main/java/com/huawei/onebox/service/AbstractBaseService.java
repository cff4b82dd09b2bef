/*
 * Base for services that need the current authorization string, read from the application
 * singleton.
 */
package com.huawei.onebox.service;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

public abstract  class AbstractBaseService {

    /**
     * Caught once when the object is built. getAuthCode reads the singleton again instead of using
     * this field.
     */
    ShareDriveApplication shareDriveApplication = ShareDriveApplication.getInstance();
    protected String getAuthCode() {
        String AuthCode = ShareDriveApplication.getInstance().getAuthorization();
        // A blank or null authorization becomes an empty string, so callers never receive null.
        if (StringUtil.isBlank(AuthCode)) {
            AuthCode = "";
        }
        return AuthCode ;
    }
}
