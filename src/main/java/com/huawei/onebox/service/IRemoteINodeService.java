/*
 * Declares remote lookup of a folder's children as FileFolderInfo lists, filtered by owner,
 * parent, ordering, page index and size, and keyword, in two variants with the same parameters,
 * plus a boolean change flag read and written through a getter and setter pair.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.util.List;

public interface IRemoteINodeService {

    List<FileFolderInfo> getInodeFileFolderList(String ownerId, String parentId,
                                        Context context,
                                        String orderBy, int pageIndex,
                                        int pageSize, String keyword) throws ClientException;
    List<FileFolderInfo> getInodeFileFolderListDB(String ownerId, String parentId,
                                                  Context context,
                                                  String orderBy, int pageIndex,
                                                  int pageSize, String keyword) throws ClientException;

    boolean getInodeIsChange();

    void setInodeIsChange(boolean isChange);

}
