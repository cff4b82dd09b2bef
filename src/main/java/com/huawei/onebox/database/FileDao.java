/*
 * Caches file records in the local SQLite table tb_file_list and converts between server
 * responses, FileFolderInfo/FileInfo entities and ContentValues. A single row is found by the
 * triple id, owner_by and current_user_jd, built by getQueryKey plus getQueryValue, and every
 * query here also filters on current_user_jd. This lets rows from different signed-in accounts
 * share one table without mixing. Many overloads only unwrap an entity or response into owner and
 * id and pass them to a string-based variant. Most methods catch and log errors, then return a
 * default such as -1, 0, null or an empty list instead of throwing.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state of its own: the database comes from getDb() and the account id is read fresh from
 * the application singleton on each call.
 */
public class FileDao extends BaseDao implements IFileDao {
    public static final String LOG_TAG = "FileDao";

    @Override
    public long insertFile(FileInfoResponseV2 info) {
        long lRet = -1;
        try {
            // A duplicate check against getFile keeps one cached row per (owner, id, user) triple;
            // getFile returns null for a null id, so such a response always reaches the insert.
            FileFolderInfo fnn = getFile(info.getOwnerBy(), info.getId());
            if (fnn != null) {
                LogUtil.e(LOG_TAG, "fileDao no need insertFile, id identical");
            } else {
                FileInfo fn = new FileInfo();
                fn.valueOf(info);
                lRet = getDb().insert("tb_file_list", null, fn.toContentValues());
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }
        return lRet;
    }

    @Override
    public long insertFile(FileFolderInfo fileInfo) {
        long lRet = -1;
        try {
            // No duplicate check is made here, unlike the response overload. Android's insert
            // returns -1 on a database error, which is passed through unchanged.
            lRet = getDb().insert("tb_file_list", null, fileInfo.toContentValues());
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }

        return lRet;
    }

    @Override
    public void updateFile(FileInfoResponseV2 fileInfo,boolean ispdate, boolean isUpdate) {
        try {
            // The lookup uses getOwnerBy, and the later update keys on the owner_by column with
            // the merged object's owner.
            FileInfo tempInfo = this.getFile(fileInfo.getOwnerBy(), fileInfo.getId());
            if (tempInfo == null) {
                // A blank FileInfo is used when nothing is cached; update never inserts, so in
                // that case the write matches no existing row.
                tempInfo = new FileInfo();
                LogUtil.e(LOG_TAG, "update file infomation use new instanc!");
            }
            tempInfo.copyFiledValue(fileInfo);
            ContentValues cv = tempInfo.toContentValues();
            if (ispdate) {
                cv.put("trans_status", 0);
            } else {
                // Removing the key is what leaves the column untouched: an update only writes the
                // columns present in the ContentValues.
                cv.remove("trans_status");
            }
            if (!isUpdate) {
                cv.remove("file_md5");
                cv.remove("file_sha1");
            }
            getDb().update("tb_file_list", cv, getQueryKey(),
                    getQueryValue(tempInfo.getId(), tempInfo.getOwnerBy()));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateFile fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void update(FileFolderInfo fileInfo) {
        try {
            String[] whereValue = getQueryValue(fileInfo.getId(), fileInfo.getOwnerBy());
            getDb().update("tb_file_list", fileInfo.toContentValues(), getQueryKey(), whereValue);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateFile fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void updateLocalPath(String owerId, String id, String localPath) {
        if (id != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("local_path", localPath);
                getDb().update("tb_file_list", cv, getQueryKey(), getQueryValue(id, owerId));
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "updateLocalPath is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateLocalPath(FileFolderInfo filenode, String localPath) {
        updateLocalPath(filenode.getOwnerId(), filenode.getId(), localPath);
    }

    @Override
    public void updateLocalPath(FileInfoResponseV2 filenode, String localPath) {
        updateLocalPath(filenode.getOwnerBy(), filenode.getId(), localPath);
    }

    @Override
    public void updateTransStatus(FileFolderInfo filenode, int transStatus) {
        updateTransStatus(filenode.getOwnerId(), filenode.getId(), transStatus);
    }

    @Override
    public void updateTransStatus(FileInfoResponseV2 filenode, int transStatus) {
        updateTransStatus(filenode.getOwnerBy(), filenode.getId(), transStatus);
    }

    @Override
    public void updateTransStatus(String ownerId, String id, int transStatus) {
        if (id != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("trans_status", transStatus);
                getDb().update("tb_file_list", cv, getQueryKey(), getQueryValue(id, ownerId));
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "updateTransStatus is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateFileIdentify(FileFolderInfo fileInfo, String isCheckSum) {
        try {
            if (fileInfo.getId() != null) {
                ContentValues cv = new ContentValues();
                cv.put("file_md5", isCheckSum);
                getDb().update("tb_file_list", cv, getQueryKey(),
                        getQueryValue(fileInfo.getId(), fileInfo.getOwnerId()));
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateFileIdentify is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public int getTransStatus(FileFolderInfo node) {
        int nTransportStatus = -1;
        try {
            if (node.getId() != null) {
                String strSQL = "select  trans_status from tb_file_list where "
                        + getQueryKey();
                Cursor cursor = getDb().rawQuery(strSQL, getQueryValue(node.getId(), node.getOwnerId()));
                if (cursor.moveToFirst()) {
                    // Column 0 is trans_status because the select names just that one column.
                    nTransportStatus = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getTransStatus fail:" + e.getLocalizedMessage());
        }
        return nTransportStatus;
    }

    @Override
    public void updateSyncStatus(FileInfoResponseV2 filenode, int isSync) {
        updateSyncStatus(filenode.getOwnerBy(), filenode.getId(), isSync);
    }

    @Override
    public void updateSyncStatus(String ownerId, String id, int isSync) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("issync", isSync);
            getDb().update("tb_file_list", cv, getQueryKey(), getQueryValue(id, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateSyncStatus is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void updateSyncStatus(FileFolderInfo filenode, int isSync) {
        updateSyncStatus(filenode.getOwnerId(), filenode.getId(), isSync);
    }

    @Override
    public long getLastUpdateTime(String data) {
        return 0;
    }

    @Override
    public void updateLastUpdateTime(String data) {
    }

    @Override
    public long getLastUpdateTime(FileFolderInfo node) {
        long lastTime = 0;
        try {
            if (node.getId() != null) {
                String strSQL = "select * from  tb_file_list where " + getQueryKey();
                Cursor cursor = getDb().rawQuery(strSQL, getQueryValue(node.getId(), node.getOwnerId()));
                if (cursor.moveToFirst()) {
                    // The column index is looked up by name because select * does not fix where
                    // local_last_modify_time sits.
                    lastTime = cursor.getLong(cursor.getColumnIndex("local_last_modify_time"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getLastUpdateTime is fail:" + e.getLocalizedMessage());
        }
        return lastTime;
    }

    @Override
    public void updateLastUpdateTime(FileFolderInfo node) {
        try {
            if (node.getId() != null) {
                ContentValues cv = new ContentValues();
                // Stores the current wall-clock time in epoch milliseconds, e.g. a value around
                // 1.7e12, which getLastUpdateTime(FileFolderInfo) later reads back.
                cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
                getDb().update("tb_file_list", cv, getQueryKey(), getQueryValue(node.getId(), node.getOwnerId()));
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateLastUpdateTime is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void updateLocalSaveState(FileFolderInfo node) {
        try {
            if (node.getId() != null) {
                // Which columns change depends entirely on what getSyncStateCV puts into its
                // ContentValues for this node.
                getDb().update("tb_file_list", node.getSyncStateCV(), getQueryKey(),
                        getQueryValue(node.getId(), node.getOwnerId()));
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateLastUpdateTime is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public List<FileInfo> getFileList(FileFolderInfo parentNode) {
        return getFileList(parentNode.getOwnerId(), parentNode.getId());
    }

    @Override
    public List<FileInfo> getFileList(String ownerID, String parentID) {
        List<FileInfo> fileNodes = new ArrayList<FileInfo>();
        try {
            String strSQL = "select * from tb_file_list where " + getSubCollectQueryKey();
            Cursor cursor = getDb().rawQuery(strSQL, getQueryValue(parentID, ownerID));
            FileInfo fn = null;
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    fn = new FileInfo();
                    fn.fromCursor(cursor);
                    fileNodes.add(fn);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFileList fail:" + e.getLocalizedMessage());
        }
        return fileNodes;
    }

    @Override
    public HashMap<String, FileInfo> getMappedFileDatas(FileFolderInfo filenode) {
        return getMappedFileDatas(filenode.getOwnerId(), filenode.getId());
    }

    @Override
    public HashMap<String, FileInfo> getMappedFileDatas(String ownerID, String parentID) {
        HashMap<String, FileInfo> fileNodes = new HashMap<String, FileInfo>();
        Cursor cursor = null;
        try {
            String strSQL = "select * from tb_file_list where " + getSubCollectQueryKey();
            cursor = getDb().rawQuery(strSQL, getQueryValue(parentID, ownerID));
            FileInfo fn = null;
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    fn = new FileInfo();
                    fn.fromCursor(cursor);
                    fileNodes.put(fn.getId(), fn);
                }
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFileList fail:" + e.getLocalizedMessage());
        } finally {
            // Closing in finally releases the cursor even when fromCursor throws partway through
            // the rows.
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileNodes;
    }

    @Override
    public void delete(FileFolderInfo fileNode) {
        try {
            if (fileNode.getId() != null) {
                String sql = "delete from tb_file_list where " + getQueryKey();
                getDb().execSQL(sql, getQueryValue(fileNode.getId(), fileNode.getOwnerId()));
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void deleteAll() {
        try {
            String sql = "current_user_jd = ?";
            String[] values = {getCurrentUserId()};
            getDb().delete("tb_file_list", sql, values);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void rename(FileFolderInfo fileNode, String newName) {
        // Uses getOwnerBy here, while most other FileFolderInfo overloads use getOwnerId for the
        // owner slot.
        rename(fileNode.getOwnerBy(), fileNode.getId(), fileNode.getModifiedAt(), newName);
    }

    @Override
    public void rename(FileInfoResponseV2 fileNode, String newName) {
        rename(fileNode.getOwnerBy(), fileNode.getId(), fileNode.getModifiedAt(), newName);
    }

    @Override
    public void setShareLink(FileFolderInfo node, boolean isShareLink) {
        try {
            ContentValues cv = new ContentValues();
            // ContentValues stores the boolean so that SQLite holds it as an integer, 1 for true
            // and 0 for false.
            cv.put("isshare_link", isShareLink);
            getDb().update("tb_file_list", cv, getQueryKey(), getQueryValue(node.getId(), node.getOwnerId()));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateSyncStatus is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void rename(String ownerId, String id, long modifiedAt, String newName) {
        if (id != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("file_name", newName);
                cv.put("server_mtime", modifiedAt);
                getDb().update("tb_file_list", cv, getQueryKey(), getQueryValue(id, ownerId));
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "renameFile is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void move(FileFolderInfo node, FileFolderInfo parentNode) {
        try {
            if (node.getId() != null) {
                ContentValues cv = new ContentValues();
                cv.put("parent_folder_id", parentNode.getId());
                getDb().update("tb_file_list", cv, getQueryKey(), getQueryValue(node.getId(), node.getOwnerId()));
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "moveFile is fail:" + e.getLocalizedMessage());
        }
    }

    private String getQueryKey() {
        // Placeholders are positional: getQueryValue must supply id, owner and current user in
        // exactly this order.
        return "id=? and owner_by=? and current_user_jd=?";
    }

    private String getSubCollectQueryKey() {
        // Uses the same three-slot shape as getQueryKey, so one getQueryValue can bind both; the
        // first slot then carries the parent folder id.
        return "parent_folder_id=? and owner_by=? and current_user_jd=?";
    }

    // arguments matching getQueryKey() / getSubCollectQueryKey()
    private String[] getQueryValue(String id, String ownerId) {
        // The first element fills either the id or the parent_folder_id slot, depending on which
        // key string the caller joins into the SQL.
        return new String[]{id, ownerId,getCurrentUserId()};
    }

    @Override
    public List<FileInfo> getFileListPage(String ownerID, String folderID, int flag) {
        List<FileInfo> fileNodes = null;
        if (folderID != null) {
            int pagenumber = 25;
            // With 25 rows per page, a stored page index of 2 gives offset 50, so rows 51 to 75
            // come back.
            int offset = pagenumber * ShareDriveApplication.getInstance().getMyCloudDrivePage();
            // flag 1 pages the share list instead of the cloud drive list
            if (1 == flag) {
                pagenumber = 10;
                // Share pages hold 10 rows, so a share page index of 3 gives offset 30.
                offset = pagenumber * ShareDriveApplication.getInstance().getMySharePage();
            }
            fileNodes = new ArrayList<FileInfo>();
            try {
                String strSQL = "select * from tb_file_list where " + getSubCollectQueryKey()
                        + " Order by server_mtime desc limit ? offset ?";
                String[] selectionArgs = new String[]{folderID, ownerID, getCurrentUserId(), String.valueOf(pagenumber),
                        String.valueOf(offset)};
                Cursor cursor = getDb().rawQuery(strSQL, selectionArgs);
                // moveToFirst before the do-while means an empty result adds nothing, and the list
                // stays empty rather than null.
                if (cursor.moveToFirst()) {
                    do {
                        FileInfo fn = new FileInfo();
                        fn.fromCursor(cursor);
                        fileNodes.add(fn);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "getFileListPage is fail:" + e.getLocalizedMessage());
            }
        } else {
            LogUtil.e(LOG_TAG, "getFileListPage folderId is null");
        }
        return fileNodes;
    }

    @Override
    public List<FileInfo> getFileListByPage(String ownerID, String folderID, int pageNum,int pageSize,String des,String sortBy) {
        String strdes,strSortBy;
        List<FileInfo> fileNodes = null;
        // Any value other than exactly "DESC", including null or lowercase "desc", sorts
        // ascending.
        if ("DESC".equals(des)){
            strdes=" desc";
        }else{
            strdes=" asc";
        }
        if ("size".equals(sortBy)){
            strSortBy="file_size";
        }else if ("name".equals(sortBy)){
            strSortBy="file_name";
        }else {
            // An unknown or null sortBy falls back to server_mtime ordering.
            strSortBy="server_mtime";
        }
        if (folderID != null) {
            int offset = (pageNum-1) * pageSize;
            fileNodes = new ArrayList<FileInfo>();
            try {
                String strSQL;
                if ("name".equals(sortBy)){
                    // collate nocase makes name order ignore letter case, so "apple" and "Banana"
                    // sort alphabetically instead of uppercase first.
                    strSQL = "select * from tb_file_list where " + getSubCollectQueryKey()
                            + " Order by " + strSortBy+" collate nocase"+strdes+" limit ? offset ?";
                }else{
                    strSQL = "select * from tb_file_list where " + getSubCollectQueryKey()
                            + " Order by " + strSortBy+strdes+" limit ? offset ?";
                }

                String[] selectionArgs = new String[]{folderID, ownerID, getCurrentUserId(), String.valueOf(pageSize),
                        String.valueOf(offset)};
                Cursor cursor = getDb().rawQuery(strSQL, selectionArgs);
                if (cursor.moveToFirst()) {
                    do {
                        FileInfo fn = new FileInfo();
                        fn.fromCursor(cursor);
                        fileNodes.add(fn);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "getFileListPage is fail:" + e.getLocalizedMessage());
            }
        } else {
            LogUtil.e(LOG_TAG, "folderId is null");
        }
        return fileNodes;
    }

    @Override
    public List<FileInfo> getFileListPage(String ownerId, String folderId, int flag, String des,String sortBy) {
        String strdes,strSortBy;
        if ("DESC".equals(des)){
            strdes=" desc";
        }else{
            strdes=" asc";
        }
        if ("size".equals(sortBy)){
            strSortBy="file_size";
        }else if ("name".equals(sortBy)){
            strSortBy="file_name";
        }else {
            strSortBy="server_mtime";
        }
        List<FileInfo> fileNodes = null;
        if (folderId != null) {
            int pageNum = 25;
            // pageNum here is the page size, not an index: 25 rows, and a cloud drive page index
            // of 1 gives offset 25.
            int offset = pageNum * ShareDriveApplication.getInstance().getMyCloudDrivePage();
            // flag 1 pages the share list instead of the cloud drive list
            if (1 == flag) {
                pageNum = 10;
                offset = pageNum * ShareDriveApplication.getInstance().getMySharePage();
            }
            fileNodes = new ArrayList<FileInfo>();
            try {
                String strSQL;
                if ("name".equals(sortBy)){
                    strSQL = "select * from tb_file_list where " + getSubCollectQueryKey()
                            + " Order by " + strSortBy+" collate nocase"+strdes+" limit ? offset ?";
                }else{
                    strSQL = "select * from tb_file_list where " + getSubCollectQueryKey()
                            + " Order by " + strSortBy+strdes+" limit ? offset ?";
                }

                String[] selectionArgs = new String[]{folderId, ownerId, getCurrentUserId(), String.valueOf(pageNum),
                        String.valueOf(offset)};
                Cursor cursor = getDb().rawQuery(strSQL, selectionArgs);
                if (cursor.moveToFirst()) {
                    do {
                        FileInfo fn = new FileInfo();
                        fn.fromCursor(cursor);
                        fileNodes.add(fn);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "getFileListPage is fail:" + e.getLocalizedMessage());
            }
        } else {
            LogUtil.e(LOG_TAG, "folderId is null");
        }
        return fileNodes;
    }

    @Override
    public List<FileInfo> getSearchFileList(String ownerID, String nodeName) {
        List<FileInfo> infoList = new ArrayList<FileInfo>();
        try {
            String sql = "select * from tb_file_list where owner_by=? and file_name=? and current_user_jd=?";
            Cursor c = getDb().rawQuery(sql, new String[]{ownerID, nodeName,getCurrentUserId()});
            if (null != c) {
                FileInfo node = null;
                while (c.moveToNext()) {
                    node = new FileInfo();
                    node.fromCursor(c);
                    infoList.add(node);
                }
                c.close();
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "renameFile is fail:" + e.getLocalizedMessage());
        }
        return infoList;
    }

    @Override
    public void cleanCatch() {
        try {
            ContentValues values = new ContentValues();
            values.put("local_path", "");
            values.put("trans_status", 0);
            values.put("issync", 0);
            String sql = "current_user_jd = ?";
            String[] value = new String[] {getCurrentUserId()};
            getDb().update("tb_file_list", values,sql,value);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public int addIfNotExist(FileInfoResponseV2 info) {
        try {
            FileFolderInfo fnn = getFile(info.getOwnerBy(), info.getId());
            if (fnn != null) {
                LogUtil.e(LOG_TAG, "fileDao need not insertFile, id identical");
                return 0;
            } else {
                FileInfo fn = new FileInfo();
                fn.valueOf(info);
                getDb().insert("tb_file_list", null, fn.toContentValues());
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }
        return 1;
    }

    @Override
    public FileInfo getFile(FileInfoResponseV2 filenode) {
        return getFile(filenode.getOwnerBy(), filenode.getId());
    }

    @Override
    public FileInfo getFile(FileFolderInfo filenode) {
        return getFile(filenode.getOwnerBy(), filenode.getId());
    }

    @Override
    public FileInfo getFile(String ownerID, String id) {
        FileInfo fn = null;
        if (id != null) {
            try {
                String strSQL = "select * from tb_file_list  where " + getQueryKey();
                Cursor cursor = getDb().rawQuery(strSQL, getQueryValue(id, ownerID));
                if (cursor.moveToFirst()) {
                    fn = new FileInfo();
                    fn.fromCursor(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "getFileById is fail:" + e.getLocalizedMessage());
            }
        }
        return fn;
    }

    private String getCurrentUserId() {
    	// Read on every call, so a change of signed-in account takes effect on the next query
    	// without rebuilding this DAO.
    	return ShareDriveApplication.getInstance().getWnerID();
    }

    @Override
    public void syncFileInfoToLocal(FileFolderInfo info) {
        if (info != null) {
            info.setLocalIdentity(info.getIdentity());
            getDb().update("tb_file_list", info.getIdentityCV(), getQueryKey(),
                    getQueryValue(info.getId(), info.getOwnerBy()));
        }
    }
}
