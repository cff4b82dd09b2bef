/*
 * Contract for the cached files of shared spaces: insert, insert-or-update and update from server
 * responses, delete by id and user or all, field updates (sync status, transfer status, local
 * path), and reads by parent, by page or by id and owner.
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.FileInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.List;

public interface IShareFileDao extends IBaseDao {

    List<FileInfo> getFileList(String id, String ownerBy);

    long insertFile(FileInfoResponseV2 fileResponse);

    void deleteAll();

    void cleanCatch();

    void deleteFile(String fileId, String userId);

    void updateFile(FileInfo mFileInfoResponse);

    void inserOrUpdateFile(FileInfoResponseV2 fileResponse);

    List<FileInfo> getFileListPage(int currentPage, String parentId);

    /**
     * The new value comes first here, then id and owner, which is the reverse of the IFileDao
     * overloads.
     */
    void updateSyncStatus(int isSync, String id, String ownerBy);

    void updateLocalPath(String id, String ownerBy, String localPath);

    void updateTransStatus(int transStatus, String id, String ownerBy);

    FileInfo getFileById(String id, String ownerBy);

    void updateFile(FileInfoResponseV2 fileResponse, boolean notSync);
}
