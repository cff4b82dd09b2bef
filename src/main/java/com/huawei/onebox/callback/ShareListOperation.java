/*
 * A single hook that passes an int enable value to an implementer.
 */
package com.huawei.onebox.callback;

public interface ShareListOperation {

    void shareListOperating(int enable);
}
