/*
 * Groups the "more actions" callback under the common item-operation root.
 */
package com.huawei.onebox.operation.group;

import com.huawei.onebox.operation.ItemMoreOperation;

public interface FileItemMoreOperation<T> extends BasicItemOperation<T>, ItemMoreOperation<T>{
}
