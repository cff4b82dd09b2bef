/*
 * Contract for the cached folder tree of the user's own space in tb_folder_list, keyed by folder
 * id, owner and current user. Folders enter through insert or insert-or-update calls fed by server
 * responses or local FolderInfo objects, are changed in place (rename, move, re-parent, sync and
 * transfer status, local path, share link, changed-folder marker), and are read by id, by name, by
 * parent as a list, page or map, or by keyword search. Each folder row has two separate timestamp
 * pairs: last update time and last refresh time, stored and read through separate methods.
 */
package com.huawei.onebox.database;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.HashMap;
import java.util.List;

public interface IFolderDao extends IBaseDao {

    /**
     * Same "current_user_jd" column text as IFileDao, so both tables partition rows by the
     * signed-in user in the same way.
     */
    String CURRENT_USER_ID = "current_user_jd";

    String TABLE_NAME = "tb_folder_list";

    /**
     * 文件夹表
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME + "("
            + FIELD_ID + " integer,"
            + id + " text,"
            + owner_by + " text,"
            + file_name + " text,"
            + is_file + " integer,"
            + parent_folder_id + " text,"
            + file_size + " integer,"
            + server_ctime + " integer,"
            + server_mtime + " integer,"
            + local_path + " text,"
            + client_ctime + " integer,"
            + client_mtime + " integer,"
            + last_refresh_time + " integer,"
            + content_sync_status + " integer,"
            + static_status + " text,"
            + trans_status + " integer,"
            + trans_status_ref_cnt + " integer,"
            + is_exist + " integer,"
            + local_operation_time + " integer,"
            + local_last_modify_time + " integer,"
            + description + " text,"
            + file_version + " text,"
            + isshare  + " text,"
            + isshare_link + " text,"
            + isencrypt  + " text,"
            + isSync + " integer,"
            + fileIcon + " text,"
            + changed_folderId + " char,"
            + CURRENT_USER_ID + " text,"
            + "CONSTRAINT pk_tb_folder_list PRIMARY KEY (" + id + "," + owner_by + "," + CURRENT_USER_ID + "))";


    /**
     * Lists the folders under a parent id for one owner; the map form for the same arguments is
     * getMappedFolderDatas.
     */
    List<FolderInfo> getFolderList(String id, String ownerBy);

    void cleanCatch();

    /**
     * Both insert-or-update overloads take a Context in addition to the folder data.
     */
    void insertOrUpdateFolder(FolderResponse mFolderResponse, Context context);

    void updateFolder(FolderResponse mFolderResponse);

    void deleteAll();

    void deleteFolder(String folderId, String userId);

    /**
     * Marked deprecated; getFolderListByPage takes the same arguments plus an explicit page size.
     */
    @Deprecated
    List<FolderInfo> getFolderListPage(int currentPage, String parentId, String ownerBy, String orderType, String order);

    List<FolderInfo> getFolderListPage(String parentId, String ownerBy, int currentPage);

    List<FolderInfo> getFolderListByPage(int currentPage, int limit, String parentId, String ownerBy, String orderType, String order);

    long insertOrUpdateFolder(FolderInfo mFolderInfo, Context mContext);

    int updateFolder(FolderInfo mFolderInfo);

    FolderInfo getFolderById(FileFolderInfo folderInfo);

    FolderInfo getFolderById(FolderResponse folderResponse);

    FolderInfo getFolderById(String id, String ownerBy);

    HashMap<String, FolderInfo> getMappedFolderDatas(String id, String ownerBy);


    void insertFolder(FileFolderInfo fileFolderInfo);

    /**
     * Spelled "Statuc" as declared; the id-based overload below returns an int while this one
     * returns nothing.
     */
    void updateSyncStatuc(FolderResponse folderResponse, int isSync);

    void updateTransStatus(String id, String ownerBy, int transStatus);

    FolderInfo getFolderByName(FileFolderInfo childFolderInfo, String name);

    FolderInfo getFolderByName(String ownerBy, String name);

    List<FolderInfo> getSearchFolderList(FileFolderInfo fileFolderInfo, String keyword);

    List<FolderInfo> getSearchFolderList(String keyword, String ownerBy);

    FileFolderInfo insertFolder(FolderResponse folderResponse, int isSync);

    void move(FileFolderInfo childFolderInfo, FileFolderInfo targetFolderInfo);

    /**
     * The changed-folder marker is stored in a column of SQL type char, read and written by entity
     * or by id and owner.
     */
    String getChangedFolderId(FileFolderInfo fileFolderInfo);

    void setChangedFolderId(FileFolderInfo fileFolderInfo, String changed_folderId);

    void setFolderLink(FileFolderInfo childFolderInfo, boolean success);

    void updateLocalSaveState(FileFolderInfo fileFolderInfo);

    void move(String id, String ownerBy, String spaceTo);

    void rename(FolderResponse folderResponse, FileFolderInfo fileFolderInfo);

    String getChangedFolderId(String id, String ownerBy);

    void setChangedFolderId(String id, String ownerBy, String changedFolderId);

    void setFolderLink(String currentDire, String ownerBy, boolean folderLevel);

    /**
     * Last update time and last refresh time are separate values; reading one does not return the
     * other.
     */
    void updateLastUpdateTime(String id, String user);

    long getLastUpdateTime(String id, String user);

    void rename(String ownerBy, FolderResponse folderResponse, FileFolderInfo currentDire);

    void rename(String ownerBy, FolderResponse folderResponse, String id, String name);

    int updateSyncStatuc(String id, String ownerBy, int isSync);

    void updateLastRefreshTime(String id, String user, long nowTime);

    long getLastRefreshTime(String id, String current);

    void updateLocalPath(String id, String ownerBy, String localPath);

    /**
     * Changes only the parent folder id of one row; move also covers moving between spaces.
     */
    void updateParent(String id, String ownerBy, String parentId);
}
