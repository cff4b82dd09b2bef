/*
 * Declares a single onFinish hook through which an implementer is told of completion.
 */
package com.huawei.onebox.callback;

public interface IOneboxLastDisTimerListener {

    void onFinish();

}
