/*
 * Contract for tb_shard_inode, the list of items shared with or by the user: each row holds an
 * inode id, name, modification data, owner and role, size, status, type, the sharing user's id,
 * login, name and type, department, transfer and sync state, refresh time, local path and icon.
 * Rows come from ShareINode, INodeShare or INodeShareV2 objects and can be read as lists of files
 * or folders with a sort field and order, by id, or as all of the user's shares.
 */
package com.huawei.onebox.database;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.sharedrive.sdk.android.model.response.INodeShare;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.List;

public interface IShareINodeDao extends IBaseDao {


    /**
     * Viewed markers: 0 for not viewed, 1 for viewed.
     */
    int ITEM_NOT_VIEWED = 0;

    int ITEM_BEEN_VIEWED = 1;


    String TABLE_NAME = "tb_shard_inode";

    /**
     * Holds "fid", the same text as FIELD_ID, so the viewed marker and the fid field share one
     * integer column.
     */
    String itemViewed = "fid";

    /**
     * The key is (id, owner_by), so the same inode id may appear once for each owner.
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME + "("
            + FIELD_ID + " integer,"
            + id + " text,"
            + owner_by + " text,"
            + inodeid + " integer,"
            + file_name + " text,"
            + modifiedAt + " integer,"
            + modified_by + " text,"
            + ownerName + " text,"
            + ownerId + " integer,"
            + roleName + " text,"
            + file_size + " integer,"
            + status + " text,"
            + type + " text,"
            + sharedUserId + " integer,"
            + sharedUserLoginName + " text,"
            + sharedUserName + " text,"
            + sharedUserType + " text,"
            + trans_status + " integer,"
            + shareDepartment + " text,"
            + isSync + " integer,"
            + last_refresh_time + " integer,"
            + local_path + " text,"
            + fileIcon + " text,"
            + "CONSTRAINT pk_tb_shard_inode PRIMARY KEY (" + id + "," + owner_by + "))";

    void insertFolderOrFile(ShareINode shareINode);

    void updateFolderOrFile(ShareINode shareINode);

    void insertFolderOrFile(INodeShareV2 shareINode);

    List<FileFolderInfo> getFileList(String id, String ownerBy);

    void cleanCatch();

    void deleteAll();

    void deleteFileOrFolder(String fileId, String userId);

    void updateFolderOrFile(INodeShare shareINode);

    /**
     * Deletes by the invited-to and invited-by pair rather than by file id and user.
     */
    void deleteFolderOrFile(String invitedTo, String invitedBy);

    List<FileFolderInfo> getAllMySharedShip();

    FileFolderInfo getFileById(String fileId, String userId);

    int updateSyncStatuc(int isSync, String id, String ownerBy);

    void updateTransStatus(int transStatus, String id, String ownerBy);

    void updateLocalPath(String fileId, String userId, String localPath);

    void updateFile(INodeShareV2 mINodeShare, boolean isShared);

    List<FileFolderInfo> getFileList(String id, String createBy, String orderField, String order);

    List<FileFolderInfo> getFolderList(String id, String userId, String sortField, String sortOrder);

    ShareINode getShareINode(INodeShareV2 mINodeShareV2);

    ShareINode getShareINode(String fileId, String userId);

    /**
     * Takes both sides of a share plus the shared root folder, and a Context for the write.
     */
    void insertOrUpdateShareFolder(Context context, String invitedTo, String invitedBy, FolderInfo shareRootInfo);

    /**
     * Unlike the owner-keyed version in IBaseDao, this overload takes a Context and the inviting
     * user.
     */
    long getLastUpdateTime(Context context, String invitedBy);
}
