package com.huawei.onebox.operation.group;

import com.huawei.onebox.operation.ItemSaveOperation;

/**
 * Others share files interface, contains, save shared file
 */
public interface OtherPersonShareFileOperation<T> extends BasicItemOperation<T>, ItemSaveOperation<T> {
}
