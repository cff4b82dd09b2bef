package com.huawei.onebox.operation;

/**
 * Cancel my share file action which from view.
 */
public interface ICancelShareOperation<T> {
    /**
     * Called with the item's position and the item whose share is cancelled.
     */
    void onCancelShareItem(int position, T t);
}
