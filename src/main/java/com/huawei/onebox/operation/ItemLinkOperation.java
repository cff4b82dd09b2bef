package com.huawei.onebox.operation;

/**
 * Link item representation of actions which from view.
 */
public interface ItemLinkOperation<T> {
    /**
     * Called with the position and the item to create a link for.
     */
    void onLinkItem(int position, T t);
}
