/*
 * Contract for the cached folders of shared spaces: insert and update from server responses or
 * local objects, delete by id or all, rename, move, field updates, and reads by parent, by page or
 * by id. It also keeps a last refresh time per folder, written by updateLastRefreshTime and read
 * back by getLastRefreshTime for the same id and owner.
 */
package com.huawei.onebox.database;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.List;

public interface IShareFolderDao extends IBaseDao {

    List<FolderInfo> getFolderList(String id, String ownerBy);


    void insertFolder(FolderResponse folderResponse, String userId);

    void cleanCatch();

    void deleteFolder(String folderId, String userId);

    void deleteAll();

    void updateFolder(FolderInfo folderInfo);

    void insertOrUpdateFolder(Context mContext, FileFolderInfo folderResponse);

    void updateFolder(FolderResponse folderResponse, String userId);

    List<FolderInfo> getFolderListPage(int currentPage, String parentId);

    /**
     * Value first, then id and owner; returns an int like the IFolderDao overload of the same
     * name.
     */
    int updateSyncStatuc(int isSync, String id, String ownerBy);

    void updateTransStatus(int transStatus, String id, String ownerBy);

    FolderInfo getFolderById(String id, String ownerBy);

    void renameFolder(String id, String ownerBy, String name);

    /**
     * The owner comes first, then the current parent id and the target id.
     */
    void moveFolder(String ownerBy, String parentId, String targetId);

    void updateLocalPath(String id, String ownerBy, String localPath);

    void updateLastRefreshTime(String id, String onwerBy, long time);

    long getLastRefreshTime(String id, String ownerBy);
}
