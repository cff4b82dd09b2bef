package com.huawei.onebox.service;

import android.content.Context;

/**
 * Base of the local (database and cache) services. ServiceFactory hands each one its context
 * right after creating it.
 */
public abstract class AbstractLocalService implements ILocalService {
    protected Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
