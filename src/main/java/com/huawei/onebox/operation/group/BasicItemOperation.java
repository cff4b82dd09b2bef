package com.huawei.onebox.operation.group;

/**
 * Root interface for ItemOperation.
 */
public interface BasicItemOperation<T> {

}
