package com.huawei.onebox.operation.group;

import com.huawei.onebox.operation.ItemDownOperation;
import com.huawei.onebox.operation.ItemExitShareOperation;
import com.huawei.onebox.operation.ItemSaveOperation;

/**
 * My received share operation actions interface, contains save file to me, download file, exit share file
 */
public interface MyReceveShareOperation<T> extends BasicItemOperation<T>, ItemDownOperation<T>,
        ItemSaveOperation<T>, ItemExitShareOperation<T> {
}
