package com.huawei.onebox.operation;

/**
 * Save share to me file action which from view.
 */
public interface ItemSaveOperation<T> {
    /**
     * Called with the position and the received item to save.
     */
    void onSaveItem(int position, T t);
}
