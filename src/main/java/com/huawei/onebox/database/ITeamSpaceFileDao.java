/*
 * Contract for the cached files of a team space. Methods take only a file or parent id, with no
 * owner argument, and the DAO itself carries a team space id through setTeamSpaceId and
 * getTeamSpaceId. Rows are inserted from local objects or server responses, updated field by field
 * (sync status, local path, transfer status, move, rename), and read by id, by parent, in pages
 * with optional ordering, or by name search.
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.List;

public interface ITeamSpaceFileDao extends IBaseDao {

    List<FileInfo> getFileList(String id);

    long insertFile(FileFolderInfo fileFolderInfo);

    long insertFile(FileInfoResponseV2 fileResponse);

    void deleteAll();

    void deleteFile(String fileId);

    void updateFile(FileInfo mFileInfoResponse);

    void inserOrUpdateFile(FileInfoResponseV2 fileResponse);

    List<FileInfo> getFileListPageOrderByName(int currentPage, String parentId, String orderType, String order);

    List<FileInfo> getFileListPage(int currentPage, String parentId, String orderType, String order);

    List<FileInfo> getFileListPage(int currentPage, String parentId);

    void updateSyncStatus(int isSyncValues, String id);

    void updateLocalPath(String id, String localPath);

    void updateTransStatus(int transStatus, String id);

    /**
     * Sets one transfer status on every row rather than on a single id.
     */
    void updateTransStatusAll(int transStatus);

    void moveFile(String id, String parentId, String targetId);

    /**
     * Returns the stored transfer status as an int for one file id.
     */
    int getTransStates(String id);

    FileInfo getFileById(String id);

    void renameFile(String id, FileInfoResponseV2 file, String name);

    String getTeamSpaceId();

    void setTeamSpaceId(String teamSpaceId);

    void updateFile(FileInfoResponseV2 fileInfoResponseV2, boolean isSync);

    List<FileFolderInfo> getSearchFileList(String name);
}
