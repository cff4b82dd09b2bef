package com.huawei.onebox.operation;

/**
 * Show more actions of an item which from view.
 */
public interface ItemMoreOperation<T> {
    /**
     * Called with the position and the item whose extra actions are shown.
     */
    void onItemMore(int position, T t);
}
