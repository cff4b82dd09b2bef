/*
 * Keeps a local SQLite cache of shared nodes in the tb_shard_inode table and reads it back as
 * entity objects for the current share user. Most queries and writes are scoped by shared_userId
 * set to ShareDriveApplication's getWnerID value, and most rows are keyed by node id together with
 * an owner column. Server responses (INodeShareV2, INodeShare) and local entities (ShareINode,
 * FolderInfo) are flattened into ContentValues on write. List reads map each cursor row through
 * fentchCursorToObject, while the ShareINode reads use that entity's own fromCursor. Most failures
 * are logged and swallowed, so callers get an empty list, null, -1 or no change instead of an
 * exception.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.model.response.INodeShare;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享空间用户INode表实现类
 */
public class ShareINodeDao extends BaseDao implements IShareINodeDao {
    /**
     * Tag passed to LogUtil for every error this DAO logs.
     */
    public static final String LOG_TAG = "ShareINodeDao";

    /**
     * Builds a new row from a server share record. The node id fills both id and inodeid, and the
     * owner id fills both owner_by and owner_id, so lookups on either pair of columns find the
     * row.
     */
    @Override
    public void insertFolderOrFile(INodeShareV2 nodeShare) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", nodeShare.getNodeId());
            cv.put("owner_by", nodeShare.getOwnerId());
            cv.put("inodeid", nodeShare.getNodeId());
            cv.put("file_name", nodeShare.getName());
            cv.put("modified_at", nodeShare.getModifiedAt());
            cv.put("modified_by", nodeShare.getModifiedBy());
            cv.put("owner_name", nodeShare.getOwnerName());
            cv.put("owner_id", nodeShare.getOwnerId());
            cv.put("file_size", nodeShare.getSize());

            cv.put("status", nodeShare.getStatus());
            cv.put("type", nodeShare.getType());
            cv.put("shared_userId", nodeShare.getSharedUserId());
            cv.put("shared_user_loginname", nodeShare.getSharedUserLoginName());
            cv.put("shared_user_name", nodeShare.getSharedUserName());
            cv.put("shared_user_type", nodeShare.getSharedUserType());
            // New rows start with trans_status 0 and issync 0; cleanCatch resets both columns to
            // these same values.
            cv.put("trans_status", 0);
            cv.put("issync", 0);
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
            // such a failure does not reach the catch below; the return value is not read.
            getDb().insert("tb_shard_inode", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertFolderOrFile is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Changes only file_size. The row is matched on inodeid and owner_id with no shared_userId
     * filter, so every cached copy of that node for that owner gets the new size.
     */
    @Override
    public void updateFolderOrFile(INodeShare nodeShare) {
        // A null record is a no-op rather than an exception.
        if (nodeShare == null) {
            return;
        }
        try {
            long fileSize = nodeShare.getSize();

            // Bind values are passed as strings built by concatenation. For example, a size of
            // 2048 binds as "2048".
            getDb().execSQL(
                    "update  tb_shard_inode set file_size=? where inodeid = ? and owner_id=?",
                    new String[]{"" + fileSize, "" + nodeShare.getiNodeId(), "" + nodeShare.getOwnerId()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateFolderOrFile is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Inserts whatever columns ShareINode.toContentValues supplies. Unlike the INodeShareV2
     * overload, trans_status and issync are not forced to 0 here.
     */
    @Override
    public void insertFolderOrFile(ShareINode nodeShare) {
        try {
            getDb().insert("tb_shard_inode", null, nodeShare.toContentValues());
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "Insert FolderOrFile is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Has no try/catch, so any database exception reaches the caller.
     */
    @Override
    public void updateFolderOrFile(ShareINode nodeShare) {
        String where = "id=? and owner_by=? and shared_userId=?";
        // The key, including shared_userId, comes from the node itself rather than from getWnerID,
        // so this can update rows belonging to another share user.
        String[] whereValue = {nodeShare.getId(), nodeShare.getOwnerId(), "" + nodeShare.getSharedUserId()};
        getDb().update("tb_shard_inode", nodeShare.toContentValues(), where, whereValue);
    }

    /**
     * Has no try/catch, so database errors propagate. deleteFileOrFolder matches the same three
     * columns but logs its errors instead.
     */
    @Override
    public void deleteFolderOrFile(String nodeId, String ownerId) {
        String where = "id=? and owner_by=? and shared_userId=?";
        String[] whereValue = {nodeId, ownerId, ShareDriveApplication.getInstance().getWnerID()};
        getDb().delete("tb_shard_inode", where, whereValue);
    }

    /**
     * Returns every cached row for the current share user, unordered and built through
     * ShareINode.fromCursor. Unlike the list methods below, rows with inodeid "0" are kept.
     */
    @Override
    public List<FileFolderInfo> getAllMySharedShip() {
        List<FileFolderInfo> nodeList = new ArrayList<FileFolderInfo>();
        try {
            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append("select * from ").append("tb_shard_inode");
            sqlSb.append(" where ").append("shared_userId").append("=?");

            String[] whereArgument = new String[]{ShareDriveApplication.getInstance().getWnerID()};
            Cursor cursor = getDb().rawQuery(sqlSb.toString(), whereArgument);
            ShareINode nodeTmp = null;
            // If the query throws, the catch returns whatever rows were added before the failure.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    nodeTmp = new ShareINode();
                    nodeTmp.fromCursor(cursor);
                    nodeList.add(nodeTmp);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFileList is fail:" + e.getLocalizedMessage());
        }
        return nodeList;
    }

    /**
     * Returns the first row matching id, owner_by and the current share user, or null when no row
     * matches or the query fails.
     */
    @Override
    public ShareINode getShareINode(String resId, String ownerId) {
        ShareINode shareInode = null;
        try {
            // A blank resId or ownerId returns null without touching the database.
            if (StringUtil.isNotBlank(resId) && StringUtil.isNotBlank(ownerId)) {
                StringBuilder sqlSb = new StringBuilder();
                sqlSb.append("select * from ").append("tb_shard_inode");
                sqlSb.append(" where ").append("id").append("=?").append(" and ");
                sqlSb.append("owner_by").append("=?").append(" and ");
                sqlSb.append("shared_userId").append("=?");

                String[] whereArgument = new String[] { resId, ownerId,
                        ShareDriveApplication.getInstance().getWnerID() };
                Cursor cursor = getDb().rawQuery(sqlSb.toString(), whereArgument);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        shareInode = new ShareINode();
                        shareInode.fromCursor(cursor);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFileList is fail:" + e.getLocalizedMessage());
        }
        return shareInode;
    }

    /**
     * Converts the numeric ids with string concatenation. For example, a node id of 15 and an
     * owner id of 3 look up id "15" and owner_by "3".
     */
    @Override
    public ShareINode getShareINode(INodeShareV2 nodeShare) {
        return getShareINode(nodeShare.getNodeId() + "", nodeShare.getOwnerId() + "");
    }

    /**
     * Returns every row of the current share user, files and folders alike, with the newest
     * modified_at first. folderId must be non-null, otherwise the list is empty, but neither
     * folderId nor ownerId is bound into the query.
     */
    @Override
    public List<FileFolderInfo> getFileList(String folderId, String ownerId) {
        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        try {
            if (folderId != null) {
                String strSQL = "select * from tb_shard_inode where "
                        + "shared_userId" + " =? Order by " + "modified_at" + " desc";
                String[] where = new String[]{ShareDriveApplication.getInstance().getWnerID()};
                Cursor cursor = getDb().rawQuery(strSQL, where);
                FileFolderInfo fileOrFolderInfo = null;
                // moveToFirst is false on an empty result, so the do/while body runs only when at
                // least one row exists.
                if (cursor.moveToFirst()) {
                    do {
                        fileOrFolderInfo = new FileFolderInfo();
                        fetchCarsorToFileFolderInfoList(fileOrFolderInfo, cursor, fileFolderInfoList);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileList is fail:" + e.getLocalizedMessage());
        }

        return fileFolderInfoList;
    }

    /**
     * Returns rows with type "1", each built as a FileInfo. folderId only gates the query and
     * ownerId is not used.
     */
    @Override
    public List<FileFolderInfo> getFileList(String folderId, String ownerId, String des, String orderBy) {
        List<FileFolderInfo> fileInfoList = new ArrayList<FileFolderInfo>();
        try {
            if (folderId != null) {
                // orderBy and des are placed into the SQL text as given, so they must be a column
                // name and a sort keyword. For example, "file_name" and "desc" produce "Order by
                // file_name desc".
                Cursor cursor = getDb().rawQuery(
                        "select * from " + "tb_shard_inode" + " where "
                                + "shared_userId" + " =? and type = ? Order by "
                                + orderBy + " " + des, new String[]{
                                ShareDriveApplication.getInstance().getWnerID(), "1"});
                FileInfo fileInfo = null;
                if (cursor.moveToFirst()) {
                    do {
                        fileInfo = new FileInfo();
                        fetchCarsorToFileFolderInfoList(fileInfo, cursor, fileInfoList);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileList is fail:" + e.getLocalizedMessage());
        }
        return fileInfoList;
    }

    /**
     * Same query shape as the four-argument getFileList, but it selects type "0" and builds each
     * row as a FolderInfo.
     */
    @Override
    public List<FileFolderInfo> getFolderList(String folderId, String ownerId, String des, String orderBy) {
        List<FileFolderInfo> folderInfoList = new ArrayList<FileFolderInfo>();

        try {
            if (folderId != null) {
                Cursor cursor = getDb().rawQuery(
                        "select * from " + "tb_shard_inode" + " where "
                                + "shared_userId" + " =? and type = ? Order by "
                                + orderBy + " " + des, new String[]{
                                ShareDriveApplication.getInstance().getWnerID(), "0"});
                FolderInfo folderInfo = null;
                if (cursor.moveToFirst()) {
                    do {
                        folderInfo = new FolderInfo();
                        fetchCarsorToFileFolderInfoList(folderInfo, cursor, folderInfoList);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFolderList is fail:" + e.getLocalizedMessage());
        }
        return folderInfoList;
    }

    /**
     * Fills the supplied object from the current cursor row and appends it to the list, except
     * when its inodeid is "0".
     */
    private FileFolderInfo fetchCarsorToFileFolderInfoList(FileFolderInfo fileOrFolderInfo,
                                                           Cursor cursor, List<FileFolderInfo> fileFolderInfoList) {

        fileOrFolderInfo = fentchCursorToObject(fileOrFolderInfo, cursor);

        // For example, a row with inodeid "0" is read but left out of the list, while a row with
        // inodeid "42" is added.
        if (!"0".equals(fileOrFolderInfo.getiNodeId())) {
            fileFolderInfoList.add(fileOrFolderInfo);
        }
        return fileOrFolderInfo;
    }

    /**
     * Both id and iNodeId come from the inodeid column. ownerBy comes from owner_id.
     */
    private FileFolderInfo fentchCursorToObject(FileFolderInfo folderInfo,
                                                Cursor cursor) {
        folderInfo.setId(cursor.getString(cursor
                .getColumnIndex("inodeid")));
        folderInfo.setiNodeId(cursor.getString(cursor
                .getColumnIndex("inodeid")));
        folderInfo.setModifiedAt(cursor.getLong(cursor
                .getColumnIndex("modified_at")));
        folderInfo.setModifiedBy(cursor.getString(cursor
                .getColumnIndex("modified_by")));
        folderInfo.setName(cursor.getString(cursor
                .getColumnIndex("file_name")));
        folderInfo.setOwnerBy(cursor.getString(cursor
                .getColumnIndex("owner_id")));
        folderInfo.setOwnerName(cursor.getString(cursor
                .getColumnIndex("owner_name")));
        folderInfo.setToleName(cursor.getString(cursor
                .getColumnIndex("role_name")));
        folderInfo.setShareDepartment(cursor.getString(cursor
                .getColumnIndex("share_department")));
        folderInfo.setSharedUserId(cursor.getInt(cursor
                .getColumnIndex("shared_userId")));
        folderInfo.setSharedUserLoginName(cursor.getString(cursor
                .getColumnIndex("shared_user_loginname")));
        folderInfo.setSharedUserName(cursor.getString(cursor
                .getColumnIndex("shared_user_name")));
        // type is read as text and parsed. A row whose type is not an integer string makes
        // parseInt throw, which ends the caller's loop in its catch and returns only the rows
        // gathered before it.
        folderInfo.setIsFile(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex("type"))));
        folderInfo
                .setSharedUserType(cursor.getString(cursor
                        .getColumnIndex("shared_user_type")));
        folderInfo.setStatus(cursor.getString(cursor
                .getColumnIndex("status")));
        folderInfo.setRoleName(cursor.getString(cursor
                .getColumnIndex("role_name")));
        folderInfo.setSize(cursor.getLong(cursor
                .getColumnIndex("file_size")));
        // The issync value 1 maps to true, and any other value, including 0, maps to false.
        folderInfo.setSync(cursor.getInt(cursor
                .getColumnIndex("issync")) == 1);
        folderInfo.setTransStatus(cursor.getInt(cursor
                .getColumnIndex("trans_status")));
        folderInfo.setThumbnailURL(cursor.getString(cursor
                .getColumnIndex("file_icon")));
        return folderInfo;
    }

    /**
     * Deletes the current share user's row for id and owner_by. Note the argument order: folderId,
     * then the share user, then ownerId, matching the order of the placeholders.
     */
    @Override
    public void deleteFileOrFolder(String folderId, String ownerId) {
        try {
            getDb().execSQL("delete from " + "tb_shard_inode"
                            + " where " + "id" + " = ? and "
                            + "shared_userId" + " =? and " + "owner_by" + " =?",
                    new String[]{folderId,
                            ShareDriveApplication.getInstance().getWnerID(),
                            ownerId});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteFileOrFolder is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Sets trans_status on the current share user's row matched by inodeid and owner_by. Errors
     * are logged, and no row count is returned.
     */
    @Override
    public void updateTransStatus(int status, String folderId, String ownerBy) {
        try {
            String where = "inodeid" + "=? and "
                    + "owner_by" + "=? and "
                    + "shared_userId" + " =?";
            String[] whereValue = {folderId, ownerBy,
                    ShareDriveApplication.getInstance().getWnerID()};
            ContentValues cv = new ContentValues();
            cv.put("trans_status", status);
            getDb().update("tb_shard_inode", cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateTransStatus is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the number of rows updated, so 1 when the current share user's row for inodeid and
     * owner_by exists and 0 when it does not. It returns -1 only when the update threw.
     */
    @Override
    public int updateSyncStatuc(int syncStatus, String folderId, String ownerBy) {
        int update = -1;
        try {
            String where = "inodeid" + " = ? and "
                    + "owner_by" + " = ? and "
                    + "shared_userId" + " =?";
            String[] whereValue = {folderId, ownerBy,
                    ShareDriveApplication.getInstance().getWnerID()};
            ContentValues cv = new ContentValues();
            cv.put("issync", syncStatus);
            update = getDb().update("tb_shard_inode", cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateSyncStatuc is fail:" + e.getLocalizedMessage());
        }
        return update;
    }

    /**
     * Reads last_refresh_time, which insertOrUpdateShareFolder writes, for the first row with this
     * inodeid. The share user here comes from PublicTools.getOwnerId(context) rather than
     * getWnerID, and owner_by is not filtered.
     */
    @Override
    public long getLastUpdateTime(Context context, String objectId) {
        // Stays 0 when objectId is null, when no row matches, or when the query fails.
        long lastUpdateTime = 0l;
        if (objectId != null) {
            try {
                String[] whereValue = {objectId, PublicTools.getOwnerId(context)};
                Cursor cursor = getDb().rawQuery("select * from tb_shard_inode where inodeid = ? and shared_userId =?", whereValue);
                if (cursor.moveToFirst()) {
                    lastUpdateTime = cursor.getLong(cursor.getColumnIndex("last_refresh_time"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getLastUpdateTime is fail:" + e.getLocalizedMessage());
            }
        }
        return lastUpdateTime;
    }

    @Override
    public void updateLastUpdateTime(String objectId) {
    }

    /**
     * Overwrites a cached row with server fields. The row is matched on inodeid and owner_id,
     * unlike most methods here, which match on owner_by.
     */
    @Override
    public void updateFile(INodeShareV2 nodeShare, boolean issync) {
        try {
            String where = "inodeid" + "=? and "
                    + "owner_id" + "=? and "
                    + "shared_userId" + " =?";
            String[] whereValue = {nodeShare.getNodeId().toString(),
                    nodeShare.getOwnerId() + "",
                    ShareDriveApplication.getInstance().getWnerID()};

            ContentValues cv = new ContentValues();
            cv.put("owner_by", nodeShare.getOwnerId());
            cv.put("inodeid", nodeShare.getNodeId());
            cv.put("file_name", nodeShare.getName());
            cv.put("modified_at", nodeShare.getModifiedAt());
            cv.put("modified_by", nodeShare.getModifiedBy());
            cv.put("owner_name", nodeShare.getOwnerName());
            cv.put("owner_id", nodeShare.getOwnerId());
            cv.put("file_size", nodeShare.getSize());

            cv.put("status", nodeShare.getStatus());
            cv.put("type", nodeShare.getType());
            // shared_userId is rewritten from the record, so if it differs from getWnerID the row
            // moves to that share user.
            cv.put("shared_userId", nodeShare.getSharedUserId());
            cv.put("shared_user_loginname",
                    nodeShare.getSharedUserLoginName());
            cv.put("shared_user_name",
                    nodeShare.getSharedUserName());
            cv.put("shared_user_type",
                    nodeShare.getSharedUserType());
            // When issync is true the sync flag is reset to 0; when it is false the stored flag is
            // left as it is. trans_status is never touched here.
            if (issync) {
                cv.put("issync", 0);
            }
            getDb().update("tb_shard_inode", cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateFile is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the first row matching inodeid, owner_by and the current share user, built through
     * fentchCursorToObject. It returns null when fileID is null, when no row matches, or when the
     * query fails.
     */
    @Override
    public FileFolderInfo getFileById(String fileID, String ownerBy) {
        FileFolderInfo fileFolderInfo = null;
        Cursor cursor = null;
        try {
            if (fileID != null) {
                String[] whereValue = {fileID, ownerBy,
                        ShareDriveApplication.getInstance().getWnerID()};
                cursor = getDb()
                        .rawQuery(
                                "select * from tb_shard_inode where inodeid = ? and owner_by = ? and shared_userId =?",
                                whereValue);
                if (cursor.moveToFirst()) {
                    fileFolderInfo = new FileFolderInfo();
                    fileFolderInfo = fentchCursorToObject(fileFolderInfo, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileById is fail:" + e.getLocalizedMessage());
        } finally {
            // The cursor is closed here for both the normal path and the exception path; the
            // isClosed check avoids closing it twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return fileFolderInfo;
    }

    /**
     * Stores the local file path for the current share user's row. A null fileId makes this a
     * no-op.
     */
    @Override
    public void updateLocalPath(String fileId, String ownerBy, String localPath) {
        if (fileId != null) {
            try {
                getDb()
                        .execSQL(
                                "update  tb_shard_inode set local_path = ? where inodeid = ? and owner_by=? and shared_userId =?",
                                new String[]{localPath, fileId, ownerBy,
                                        ShareDriveApplication.getInstance().getWnerID()});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLocalPath is fail:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Clears the whole table for every share user, unlike cleanCatch, which resets only the
     * current share user's transfer columns.
     */
    @Override
    public void deleteAll() {
        try {
            getDb().delete("tb_shard_inode", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }

    }

    /**
     * 插入或更新共享文件夹信息：按 parentId 与 ownerBy 查不到记录时插入，否则更新
     *
     * @param nodeShare 要写入的文件夹信息
     * @param parentId  用于查询已有记录的节点id
     * @param ownerBy   拥有者id
     */
    @Override
    public void insertOrUpdateShareFolder(Context context, String parentId,
                                          String ownerBy, FolderInfo nodeShare) {
        // The update matches inodeid with shared_userId bound to the current user's id. The
        // insert-or-update choice is made on a different key (see getFileById below).
        try {
            String where = "inodeid" + "=? and "
                    + "shared_userId" + "=?";
            String[] whereValue = {nodeShare.getiNodeId(),
                    ShareDriveApplication.getInstance().getWnerID()};

            ContentValues cv = new ContentValues();
            cv.put("id", nodeShare.getiNodeId());
            cv.put("owner_by", nodeShare.getOwnerId());
            cv.put("inodeid", nodeShare.getiNodeId());
            cv.put("file_name", nodeShare.getName());
            cv.put("modified_at", nodeShare.getModifiedAt());
            cv.put("modified_by", nodeShare.getModifiedBy());
            cv.put("owner_name", nodeShare.getOwnerName());
            cv.put("owner_id", nodeShare.getOwnerId());
            cv.put("file_size", nodeShare.getSize());
            // The status goes into status, the column that fentchCursorToObject reads back.
            cv.put("status", nodeShare.getStatus());
            cv.put("type", nodeShare.getType());
            cv.put("shared_userId", Long.valueOf(nodeShare.getSharedUserId()));
            cv.put("shared_user_loginname",
                    nodeShare.getSharedUserLoginName());
            cv.put("shared_user_name",
                    nodeShare.getSharedUserName());
            cv.put("shared_user_type",
                    nodeShare.getSharedUserType());
            // last_refresh_time is the column getLastUpdateTime(Context, String) reads back.
            cv.put("last_refresh_time",
                    nodeShare.getLastRefreshTime());
            // Looks the key up through the DAO that DAOFactory returns rather than through this
            // instance. A null result, which means no row or a failed query, leads to an insert.
            FileFolderInfo infors = DAOFactory.instance(context)
                    .getShareINodeDao().getFileById(parentId, ownerBy);
            if (infors == null) {
                // trans_status and issync are set only for a new row, so the update branch keeps
                // the existing transfer and sync state.
                cv.put("trans_status", 0);
                cv.put("issync", 0);
                getDb().insert("tb_shard_inode", null, cv);
            } else {
                getDb().update("tb_shard_inode", cv, where,
                        whereValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public long getLastUpdateTime(String objectId) {
        return 0;
    }

    /**
     * Resets the local copy state (local_path, trans_status, issync) for the current share user's
     * rows, but keeps their metadata.
     */
    @Override
    public void cleanCatch() {
        try {
            String wnerID = ShareDriveApplication.getInstance().getWnerID();
            // A null or empty id skips the update, so no row is reset without a share user to
            // match.
            if (wnerID != null && !wnerID.equals("")) {
                ContentValues cv = new ContentValues();
                cv.put("local_path", "");
                cv.put("trans_status", 0);
                cv.put("issync", 0);
                String where = "shared_userId =?";
                String[] whereValue = {wnerID};
                getDb().update("tb_shard_inode", cv, where,
                        whereValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "cleanCatch is fail:" + e.getLocalizedMessage());
        }
    }
}
