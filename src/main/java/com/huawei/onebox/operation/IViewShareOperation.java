package com.huawei.onebox.operation;

/**
 * View my share file action which from view.
 */
public interface IViewShareOperation<T> {
    /**
     * Called with the item's position and the share item to show.
     */
    void onViewShareItem(int position, T t);
}
