package com.huawei.onebox.operation.group;

import com.huawei.onebox.operation.ICancelShareOperation;
import com.huawei.onebox.operation.IViewShareOperation;

/**
 * My send share operation actions interface, contains, cancel share, view my share
 */
public interface MySendShareOperation<T> extends BasicItemOperation<T>,ICancelShareOperation<T>, IViewShareOperation<T> {
}
