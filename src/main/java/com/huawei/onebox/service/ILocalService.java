/*
 * Base of the local services; holds the Android Context they use.
 */
package com.huawei.onebox.service;

import android.content.Context;

public interface ILocalService {
    public void setContext(Context context);

    public Context getContext();
}
