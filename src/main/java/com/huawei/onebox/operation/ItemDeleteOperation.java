package com.huawei.onebox.operation;

/**
 * Representation of a file delete action from view.
 */
public interface ItemDeleteOperation<T> {
    /**
     * Called with the position and the item chosen for deletion.
     */
    void onDelete(int position, T t);
}
