package com.huawei.onebox.operation.group;

/**
 * Team mode operation.
 */
public interface TeamspaceOperation<T> extends BasicItemOperation<T>{
}
