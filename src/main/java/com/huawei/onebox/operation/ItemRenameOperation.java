package com.huawei.onebox.operation;

/**
 * File rename action which from view.
 */
public interface ItemRenameOperation<T> {
    /**
     * Called with the position and the item to rename.
     */
    void onRename(int position, T t);
}
