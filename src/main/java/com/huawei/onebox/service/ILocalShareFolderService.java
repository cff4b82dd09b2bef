/*
 * Declares local storage for shared folders, keyed by user id and folder id. Folders come from
 * server FolderResponse objects, either with an explicit ownerId or through insertOrUpdateFolder.
 * Besides rename, move and delete-with-children, it records per folder the sync and transfer
 * state, a local path, and a last-refresh time. A caller can store that time after a list refresh
 * and read it back later through getLastRefreshTime.
 */
package com.huawei.onebox.service;

import com.huawei.onebox.entities.FolderInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.List;

/**
 * updateSyncStatus, unlike the other update methods, returns an int to its caller.
 */
public interface ILocalShareFolderService extends ILocalService {
    // 查询文件夹下的所有文件夹
    public List<FolderInfo> getFolderList(String userId, String parentId);

    // 根据Id查询文件夹
    public FolderInfo getFolderById(String userId, String folderId);

    // 查询共享文件夹
    public FolderInfo selectShareFolder(String userId, String folderId);

    // 按服务器上更新的顺序插入文件夹
    public void insertOrUpdateFolder(FolderResponse object);

    // 插入文件夹信息
    public void insertFolder(FolderResponse object, String ownerId);

    // 更version
    public void updateFolder(FolderInfo folderInfo);

    // 更version
    public void updateFolder(FolderResponse object, String ownerId);

    // 删除文件夹以及下级所有内容信息
    public void deleteFolderAndChild(String userId, String folderId);

    // 改单文件夹
    public void renameFolder(String userId, String localId, String folderName);

    // 移动文件夹
    public void moveFolder(String userId, String localId, String destFolderId);

    // 同步文件夹
    public void syncFolder(String userId, String localId, String localPath);

    // 本地路径更新
    public void updateLocalPath(String userId, String localId, String localPath);

    // 更新传输状态
    public void updateTransStatus(int state, String userId, String folderId);

    // 同步状态
    public int updateSyncStatus(int state, String userId, String folderId);

    // 刷新列表设置时间
    public void updateLastRefreshTime(String userId, String folderId);

    // 查询刷新列表时间
    public long getLastRefreshTime(String userId, String folderId);

    // 取消同步
    public void cancelSyncFolder(String userId, String localPath, String mobilePath);
}
