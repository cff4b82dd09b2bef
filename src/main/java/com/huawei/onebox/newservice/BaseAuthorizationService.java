/*
 * Reads the current authorization string from the application singleton on each call.
 */
package com.huawei.onebox.newservice;

import com.huawei.onebox.ShareDriveApplication;

public class BaseAuthorizationService {
    public String getAuthorization(){
        return ShareDriveApplication.getInstance().getAuthorization();
    }
}
