package com.huawei.onebox.operation.group;

import com.huawei.onebox.operation.ItemDeleteOperation;
import com.huawei.onebox.operation.ItemDownOperation;
import com.huawei.onebox.operation.ItemLinkOperation;
import com.huawei.onebox.operation.ItemMoveOperation;
import com.huawei.onebox.operation.ItemRenameOperation;
import com.huawei.onebox.operation.ItemShareOperation;
import com.huawei.onebox.operation.ItemShareToTeamOperation;

/**
 * File operation interface, contains, share file, link file, download file, delete file, move file, rename file,
 * share file to team
 */
public interface FileOperation<T> extends BasicItemOperation<T>, ItemShareOperation<T>, ItemLinkOperation<T>,
        ItemDownOperation<T>, ItemMoveOperation<T>, ItemRenameOperation<T>, ItemDeleteOperation<T>,
        ItemShareToTeamOperation<T> {
}
