/*
 * Declares the local folder store: inserting, updating, moving, renaming and deleting folder
 * records, tracking sync and transfer status and refresh times, and listing, mapping, looking up
 * and searching folders. It extends ILocalService and mixes FolderResponse, FolderInfo and
 * FileFolderInfo inputs.
 */
package com.huawei.onebox.service;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.HashMap;
import java.util.List;

public interface IlocalFolderService extends ILocalService {
    void updateFolder(FolderInfo info);

    void moveFolder(String ownerBy, String folderId, String parentId);

    void insertFolder(FolderResponse response, int forceInsert);

    void insertOrUpdateFolder(FolderResponse response);

    void updateFolder(FolderResponse response);
    
    /**
     * Refresh times are stored and read per owner and folder id pair, and read back as a long.
     */
    void updateLastRefreshTime(String ownerBy, String folderId);
    
    long getLastRefreshTime(String ownerBy, String folderId);

    /**
     * Sync status updates return an int, while transfer status updates return nothing.
     */
    int updateSyncStatus(int newSyncStatus, String ownerId, String parentId);
    void updateTransStatus(int newTransStatus, String ownerId, String parentId);

    FileFolderInfo renameFolder(FolderResponse response, FileFolderInfo info);

    /**
     * Synchronising takes a Handler and a View in addition to the folder and the target path and
     * folder names.
     */
    void syncFolder(FileFolderInfo info, String localToParentPath,
           String syncFolderName, Handler handler, View view);

    void cancelSyncFolder(String ownerBy, String folderId, String localToParentPath);

    /**
     * Returns the folders under a parent in a HashMap keyed by String.
     */
    HashMap<String, FolderInfo> getMappedFolderDatas(String ownerId, String parentFolderId);

    List<FolderInfo> getFolderListPage(String ownerBy, String resId);

    void updateLocalPath(String ownerId, String resId, String localPath);

    List<FolderInfo> getFolderList(String ownerBy, String resId);

    /**
     * get folder by owner and folder
     * @param ownerBy
     * @param resId
     * @return folderinfo
     */
    FolderInfo getFolderById(String ownerBy, String resId);
    /**
     * get folder by folderinfo owner and folder
     * @param info
     * @return folderinfo
     */
    FolderInfo getFolderById(FileFolderInfo info);

    /**
     * delete folder virtual
     * @param info
     */
    void deleteFolderAndChildVirtual(FileFolderInfo info);

    /**
     * delete folder
     * @param info
     */
    void deleteFolderAndChild(FileFolderInfo info);

    /**
     * search in db
     * @param ownerBy
     * @param searchStr
     * @return List<FileFolderInfo>
     */
    List<FileFolderInfo> searchInDB(String ownerBy, String searchStr, Context context);

    /**
     * Finds a single folder by name for an owner and returns it as a FileFolderInfo.
     */
    FileFolderInfo getDatabaseFolderByName(
            Context context, String ownerBy,
            String folderName);
}
