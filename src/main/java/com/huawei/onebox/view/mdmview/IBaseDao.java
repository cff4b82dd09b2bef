/*
 * Lifecycle callbacks forwarded to each preview; only onDestory does work in the views here.
 */
package com.huawei.onebox.view.mdmview;

/**
 * 封装PhotoView，VideoView，Document的接口
 */
public interface IBaseDao
{
    void onDestory();

    void onStop();

    void onResume();
}
