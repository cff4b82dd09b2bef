package com.huawei.onebox.operation;

/**
 * Download file operation action which from view.
 */
public interface ItemDownOperation<T> {
    /**
     * Called with the position and the item to download.
     */
    void onDownloadItem(int position, T t);
}
