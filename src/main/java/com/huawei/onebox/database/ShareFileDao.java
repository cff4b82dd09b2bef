/*
 * Keeps a local SQLite cache of shared files in tb_shard_file_list, built from server
 * FileInfoResponseV2 records and read back as FileInfo objects through fromCursor. Most reads and
 * writes match a row by both id and owner_by; getLastUpdateTime and updateLastUpdateTime match by
 * id alone, and getFileListPage by parent folder alone. Inserts and updates copy server fields and
 * reset local columns such as local_path, trans_status and issync, which later calls set again or
 * cleanCatch clears for the current owner. Each database access catches exceptions, logs them and
 * returns a default instead of throwing.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareFileDao extends BaseDao implements IShareFileDao {
    public static final String LOG_TAG = "ShareFileDao";

    public static final String TABLE_NAME = "tb_shard_file_list";

    @Override
    public long insertFile(FileInfoResponseV2 fileInfo) {
        // Stays -1 when an exception occurs; otherwise holds SQLiteDatabase.insert's result, the
        // new row id or -1.
        long res = -1;
        try {
            ContentValues content = new ContentValues();
            content.put("id", fileInfo.getId());
            content.put("file_name", fileInfo.getName());
            content.put("is_file", 1);
            content.put("owner_by", fileInfo.getOwnerBy());
            content.put("parent_folder_id", fileInfo.getParent());
            content.put("file_md5", fileInfo.getMd5());
            content.put("file_size", fileInfo.getSize());
            content.put("server_ctime", fileInfo.getCreatedAt());
            content.put("server_mtime", fileInfo.getModifiedAt());
            // Local columns start from fixed values: empty local_path and file_true_md5, and zero
            // for trans_status, trans_status_ref_cnt, is_exist and issync.
            content.put("local_path", "");
            content.put("client_ctime", fileInfo.getContentCreatedAt());
            content.put("client_mtime", fileInfo.getContentModifiedAt());
            content.put("static_status", fileInfo.getStatus());
            content.put("trans_status", 0);
            content.put("trans_status_ref_cnt", 0);
            content.put("is_exist", 0);
            content.put("file_true_md5", "");
            content.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
            content.put("local_last_modify_time", Calendar.getInstance()
                    .getTimeInMillis());
            content.put("file_sha1", fileInfo.getSha1());
            content.put("isencrypt", fileInfo.isEncrypt());
            content.put("isshare", fileInfo.isShare());
            content.put("isshare_link", fileInfo.isSharelink());
            content.put("issync", 0);
            content.put("file_icon", fileInfo.getThumbnailURL());
            res = getDb().insert(TABLE_NAME, null, content);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertFile is fail:" + e.getLocalizedMessage());
        }

        return res;
    }

    @Override
    public void inserOrUpdateFile(FileInfoResponseV2 fileInfo) {

    }

    @Override
    public void updateFile(FileInfo fileInfo) {

    }

    @Override
    public void updateFile(FileInfoResponseV2 fileInfo, boolean isSyncFolder) {
        try {
            // The row is found by id and owner; when none matches, nothing changes and no row is
            // inserted.
            String where = "id=? and owner_by"
                    + "=?";
            String[] whereValue = {fileInfo.getId(), fileInfo.getOwnerBy()};
            ContentValues content = new ContentValues();

            content.put("id", fileInfo.getId());
            content.put("file_name", fileInfo.getName());
            content.put("is_file", 1);
            content.put("owner_by", fileInfo.getOwnerBy());
            content.put("parent_folder_id", fileInfo.getParent());
            content.put("file_md5", fileInfo.getMd5());
            content.put("file_size", fileInfo.getSize());
            content.put("server_ctime", fileInfo.getCreatedAt());
            content.put("server_mtime", fileInfo.getModifiedAt());
            // As in insertFile, local columns are rewritten to their defaults, so this update
            // drops any local path or transfer status stored earlier for the row.
            content.put("local_path", "");
            content.put("client_ctime", fileInfo.getContentCreatedAt());
            content.put("client_mtime", fileInfo.getContentModifiedAt());
            content.put("static_status", fileInfo.getStatus());
            content.put("trans_status", 0);
            content.put("trans_status_ref_cnt", 0);
            content.put("is_exist", 0);
            content.put("file_true_md5", "");
            content.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
            content.put("local_last_modify_time", Calendar.getInstance()
                    .getTimeInMillis());
            content.put("file_sha1", fileInfo.getSha1());
            content.put("isencrypt", fileInfo.isEncrypt());
            content.put("isshare", fileInfo.isShare());
            content.put("isshare_link", fileInfo.isSharelink());

            // A sync folder always stores issync 0; otherwise the flag follows fileInfo.isSync(),
            // so true is stored as 1.
            if (isSyncFolder) {
                content.put("issync", 0);
            } else {
                content.put("issync", fileInfo.isSync() ? 1 : 0);
            }
            content.put("file_icon", fileInfo.getThumbnailURL());
            getDb().update(TABLE_NAME, content, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public List<FileInfo> getFileList(String parentFolderId, String ownerBy) {
        // Rows come back in database order; after an exception the rows read so far are returned,
        // so an empty list can mean either no rows or a failed query.
        List<FileInfo> list = new ArrayList<>();
        try {
            Cursor cursor = getDb().rawQuery(
                    "select * from " + TABLE_NAME + " where parent_folder_id =? and owner_by=?",
                    new String[]{parentFolderId, ownerBy});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.fromCursor(cursor);
                        list.add(fileInfo);

                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even when fromCursor throws, before the
                // outer catch logs.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileList is fail:" + e.getLocalizedMessage());
        }
        return list;
    }


    @Override
    public FileInfo getFileById(String id , String ownerBy) {
        // Stays null when id is null, when no row matches id and owner, or when the query fails;
        // only the first matching row is read.
        FileInfo fileInfo = null;
        if (id != null) {
            try {
                Cursor cursor = getDb().rawQuery(
                        "select * from " + TABLE_NAME + "  where id"
                                + " = ? and owner_by=?", new String[]{id, ownerBy});
                try {
                    if (cursor.moveToFirst()) {
                        fileInfo = new FileInfo();
                        fileInfo.fromCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getFileById is fail:" + e.getLocalizedMessage());
            }
        }
        return fileInfo;
    }

    @Override
    public void deleteFile(String id , String ownerBy) {
        // A null id skips the delete; otherwise the row with this id and owner is removed, and
        // nothing happens if none matches.
        if (id != null) {
            try {
                getDb().execSQL(
                        "delete from " + TABLE_NAME + " where id"
                                + " = ? and owner_by=?",
                        new String[]{id , ownerBy});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
            }
        }
    }


    @Override
    public void updateLocalPath(String id, String ownerBy , String localpath) {
        // Only local_path is written, for the row matching id and owner; a null id skips the
        // statement.
        if (id != null) {
            try {
                getDb().execSQL(
                        "update  " + TABLE_NAME + " set local_path"
                                + " = ? where id = ? and owner_by=?",
                        new String[]{localpath, id, ownerBy});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLocalPath is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateTransStatus(int status, String id ,String ownerBy) {
        if (id != null) {
            try {
                // The integer status is placed into the SQL text while id and owner are bound, so
                // status 2 yields "trans_status = 2".
                String command = "update " + TABLE_NAME + "  set "
                        + "trans_status = " + status + " where "
                        + "id = ? and owner_by = ?";
                getDb().execSQL(command, new Object[]{id, ownerBy});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateTransStatus is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateSyncStatus(int syncStatus, String id , String ownerBy) {
        // No null check on id comes first here; only issync is written for the row matching id and
        // owner.
        try {
            String where = "id=? and owner_by"
                    + "=?";
            String[] whereValue = {id, ownerBy};
            ContentValues content = new ContentValues();
            content.put("issync", syncStatus);
            getDb().update(TABLE_NAME, content, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateSyncStatus is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public long getLastUpdateTime(String fileId) {
        // Reads local_last_modify_time in milliseconds from the first row with this id, whatever
        // its owner; stays 0 when fileId is null, nothing matches or the query fails.
        long lastModifyTime = 0;
        if (fileId != null) {
            try {
                Cursor cursor = getDb().rawQuery(
                        "select * from  " + TABLE_NAME + " where id = ?",
                        new String[]{fileId});
                try {
                    if (cursor.moveToFirst()) {
                        lastModifyTime = cursor.getLong(cursor
                                .getColumnIndex("local_last_modify_time"));
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getLastUpdateTime is fail:" + e.getLocalizedMessage());
            }
        }
        return lastModifyTime;
    }

    @Override
    public void updateLastUpdateTime(String objctId) {
        if (objctId != null) {
            try {
                // The current time is bound as a decimal string, and the match is by id only, so
                // each owner's row with this id gets the new time.
                getDb().execSQL(
                        "update  " + TABLE_NAME + " set local_last_modify_time"
                                + "= ? where id = ?",
                        new String[]{"" + Calendar.getInstance().getTimeInMillis(), objctId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLastUpdateTime is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void deleteAll() {
        try {
            // A null where clause removes every row for every owner, whereas cleanCatch keeps rows
            // and only resets local columns.
            getDb().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public List<FileInfo> getFileListPage(int versionTag, String parentFolderId){
        List<FileInfo> list;
        // Pages a folder's rows newest first by server_mtime, without filtering by owner. By
        // default a page holds 25 rows at offset 25 times the drive page counter; versionTag 1
        // switches to 10 rows at offset 10 times the share page counter, so share page 2 gives
        // limit 10 offset 20, skipping the 20 newest rows.
        if (parentFolderId != null) {
            int pageSize = 25;
            int currentPage = pageSize * ShareDriveApplication.getInstance().getMyCloudDrivePage();
            // 1 表示共享列表的分页
            if(1 == versionTag) {
                pageSize = 10;
                currentPage = pageSize * ShareDriveApplication.getInstance().getMySharePage();
            }
            list = new ArrayList<>();
            try {

                Cursor cursor = getDb().rawQuery(
                        "select * from " + TABLE_NAME + " where "
                                + "parent_folder_id = ? Order by "
                                + "server_mtime desc limit ? offset ?",
                        new String[]{parentFolderId, String.valueOf(pageSize), String.valueOf(currentPage)});
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.fromCursor(cursor);
                            list.add(fileInfo);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getFileListPage is fail:"
                        + e.getLocalizedMessage());
            }
        } else {
            // A null folder id returns null, while a failed or empty query returns an empty list.
            list = null;
            LogUtil.e(LOG_TAG, "folderId is null");
        }
        return list;
    }

    @Override
    public void cleanCatch() {
        try {
            // The owner comes from ShareDriveApplication; a null or empty id leaves the table
            // unchanged.
            String owneBy = ShareDriveApplication.getInstance().getWnerID();
            if(null != owneBy && !owneBy.equals("")){
                // Clears the cached path, transfer status and sync flag on this owner's rows while
                // keeping their server metadata.
                ContentValues content = new ContentValues();
                content.put("local_path", "");
                content.put("trans_status", 0);
                content.put("issync", 0);
                String where = "owner_by"
                        + " = ?";
                String[] whereValue = { owneBy };
                getDb().update(TABLE_NAME, content, where, whereValue);
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }
}
