/*
 * Contract for the cached listing of the user's own files in tb_file_list. Most operations come in
 * overloads that take the local entity (FileFolderInfo), the server response (FileInfoResponseV2)
 * or a raw id and owner, letting callers write server results straight in or update rows they
 * already hold. Rows are inserted or added if missing, then mutated field by field (rename, move,
 * sync status, transfer status, local path, share link, identity), and read back singly, as a
 * folder's list, in pages, as a map or by name search.
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.HashMap;
import java.util.List;

public interface IFileDao extends IBaseDao {

    /**
     * Column text is "current_user_jd" as written; IFolderDao uses the same value. Since it is in
     * the primary key, the same file id and owner cached under two signed-in users produces two
     * rows.
     */
    String CURRENT_USER_ID = "current_user_jd";

    String TABLE_NAME = "tb_file_list";

    /**
     * 文件表
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME + "("
            + FIELD_ID + " integer,"
            + id + " text,"
            + owner_by + " text,"
            + file_name + " text,"
            + is_file + " integer,"
            + parent_folder_id + " text,"
            + file_md5 + " text,"
            + file_size + " integer,"
            + server_ctime + " integer,"
            + server_mtime + " integer,"
            + local_path + " text,"
            + client_ctime + " integer,"
            + client_mtime + " integer,"
            + content_sync_status + " integer,"
            + static_status + " text,"
            + trans_status + " integer,"
            + trans_status_ref_cnt + " integer,"
            + is_exist + " integer,"
            + file_true_md5 + " text,"
            + local_operation_time + " integer,"
            + local_last_modify_time + " integer,"
            + last_refresh_time + " integer,"
            + description + " text,"
            + file_etag + " text,"
            + file_sha1 + " text,"
            + "a" + file_version+ " text,"
            + isshare  + " text,"
            + isshare_link + " text,"
            + isencrypt  + " text,"
            + isSync  + " integer,"
            + fileIcon +" text,"
            + CURRENT_USER_ID + " text,"
            + "CONSTRAINT pk_tb_file_list PRIMARY KEY (" + id + "," + owner_by + "," + CURRENT_USER_ID + "))";

    /**
     * Overloads for both entity types write the same table; which one to call depends on whether
     * the data came from the server response or a local object.
     */
    long insertFile(FileFolderInfo fileFolderInfo);

    void cleanCatch();

    void updateSyncStatus(FileFolderInfo fileFolderInfo, int isSyncValue);

    FileInfo getFile(FileFolderInfo fileFolderInfo);

    long insertFile(FileInfoResponseV2 fileResponse);


    void updateSyncStatus(FileInfoResponseV2 fileInfoResponseV2, int isSyncValue);

    void rename(FileInfoResponseV2 mFileResponse, String name);

    void rename(FileFolderInfo fileNode, String name);

    void updateTransStatus(FileInfoResponseV2 fileInfo, int transStatus);

    void updateTransStatus(FileFolderInfo fileInfo, int transStatus);

    void update(FileFolderInfo mFileFolderInfoResponse);

    void deleteAll();

    void delete(FileFolderInfo mFileFolderInfoResponse);

    void move(FileFolderInfo mFileFolderInfoResponse, FileFolderInfo targetFolderInfo);


    FileInfo getFile(FileInfoResponseV2 fileResponse);


    List<FileInfo> getFileList(FileFolderInfo fileFolderInfo);

    void updateLocalSaveState(FileFolderInfo fileFolderInfo);

    void updateFile(FileInfoResponseV2 fileResponse, boolean isSync, boolean isContentSync);

    List<FileInfo> getSearchFileList(String name, String userID);



    /**
     * These overloads key the last-update time by a folder record instead of the owner-only key in
     * IBaseDao.
     */
    long getLastUpdateTime(FileFolderInfo fileFolderInfo);

    /**
     * Returns rows in a HashMap keyed by String, so callers can look an entry up directly instead
     * of scanning the list from getFileList.
     */
    HashMap<String, FileInfo> getMappedFileDatas(FileFolderInfo folderInfo);

    void updateLastUpdateTime(FileFolderInfo fileFolderInfo);

    List<FileInfo> getFileList(String folderId, String ownerBy);

    /**
     * Unlike getFileListByPage, this overload takes no page size or ordering arguments.
     */
    List<FileInfo> getFileListPage(String folderId, String ownerBy, int page);

    void updateLocalPath(FileFolderInfo fileFolderInfo, String localPath);

    void updateLocalPath(FileInfoResponseV2 fileInfoResponseV2, String localPath);

    void setShareLink(FileFolderInfo fileFolderInfo, boolean isLink);

    void syncFileInfoToLocal(FileFolderInfo fileFolderInfo);

    HashMap<String, FileInfo> getMappedFileDatas(String folderId, String ownerBy);

    void updateTransStatus(String id, String ownerBy, int value);

    FileInfo getFile(String id, String ownerBy);

    void updateSyncStatus(String id, String ownerBy, int value);

    void updateLocalPath(String id, String ownerBy, String localPath);

    void rename(String id, String ownerBy, long modifiedAt, String name);

    int getTransStatus(FileFolderInfo fileFolderInfo);

    List<FileInfo> getFileListByPage(String parentId, String ownerBy, int currentPage, int limit, String orderType, String order);

    /**
     * Returns an int rather than the long row id returned by insertFile.
     */
    int addIfNotExist(FileInfoResponseV2 fileResponse);

    List<FileInfo> getFileListPage(String parentId, String ownerBy, int currentPage, String orderType, String order);

    void updateFileIdentify(FileFolderInfo fileFolderInfo, String identity);
}
