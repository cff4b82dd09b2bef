package com.huawei.onebox.operation;

/**
 * Exit my share file action which from view.
 */
public interface ItemExitShareOperation<T> {
    /**
     * Called with the position and the share item being left.
     */
    void onExitShare(int position, T t);
}
