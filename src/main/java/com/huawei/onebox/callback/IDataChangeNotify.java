/*
 * A single hook through which an implementer is told that data has changed.
 */
package com.huawei.onebox.callback;

/**
 * 数据改变通知接口
 */
public interface IDataChangeNotify {

    void notifyChange();
}
