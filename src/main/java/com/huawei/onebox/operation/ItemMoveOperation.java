package com.huawei.onebox.operation;

/**
 * Representation of a item moving action which from view.
 */
public interface ItemMoveOperation<T> {
    /**
     * Called with the position and the item chosen for moving.
     */
    void onMove(int position, T t);
}
