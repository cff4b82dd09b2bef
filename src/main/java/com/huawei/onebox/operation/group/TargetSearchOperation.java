package com.huawei.onebox.operation.group;

/**
 * Select In folder/Select target folder tow operation
 */
public interface TargetSearchOperation<T> extends BasicItemOperation<T>{
}
