/*
 * A marker subtype of ICallback that declares no methods of its own.
 */
package com.huawei.onebox.callback;

public interface IDownloadCallback extends ICallback {
}
