package com.huawei.onebox.operation;

/**
 * Representation of a item sharing action which from view.
 */
public interface ItemShareOperation<T> {
    /**
     * Called with the position and the item to share.
     */
    void onShareItem(int position, T t);
}
