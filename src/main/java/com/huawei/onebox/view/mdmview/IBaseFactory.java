/*
 * Lifecycle callbacks, including onStart, for an object driven by a screen's lifecycle.
 */
package com.huawei.onebox.view.mdmview;

public interface IBaseFactory
{
    public void onDestory();

    public void onStart();

    public void onStop();

    public void onResume();
}
