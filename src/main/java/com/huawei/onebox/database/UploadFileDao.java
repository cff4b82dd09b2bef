/*
 * Keeps the local upload queue in tb_upload_file_list and a list of notification ids in
 * tb_upload_notify_list, reaching both through getDb() from BaseDao. UploadObject converts itself
 * to and from a row with toContentValues() and fromCursor(), so the column layout lives there and
 * this class only chooses rows. An upload row is found by its owner together with either its id or
 * the pair of parent folder and local path. The list queries instead filter on the current_user_id
 * column, using the user id from ShareDriveApplication. Status, progress, chunk index and upload
 * URL are changed one column at a time by separate updates keyed by id and owner. Most methods
 * catch and log errors and return -1, null or an empty list.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadFileDao extends BaseDao implements IUploadFileDao {
    private static final String LOG_TAG = "UploadFileDao";

    // 上传文件中需要提示的id
    private static final String TABLE_NAME_UPLOAD_NOTIFY_LIST = "tb_upload_notify_list";

    /**
     * No last-update time is kept for uploads, so 0 is returned for every id.
     */
    @Override
    public long getLastUpdateTime(String objectId) {
        return 0;
    }

    @Override
    public void updateLastUpdateTime(String objectId) {
    }

    /**
     * Inserts the upload only when no existing row is found for it. The check passes the local
     * path as the id argument of getUploadFileFileInfoById, so a row counts as existing when its
     * id column equals that path and its owner_by equals getOwnerId().
     */
    @Override
    public long insertFile(UploadObject fileInfo) {
        LogUtil.i(LOG_TAG, "fileInfo.getName():" + fileInfo.getName());
        // Stays -1 when the insert is skipped as a duplicate or an exception is caught, so callers
        // cannot tell those two cases apart.
        long row = -1;
        try {
            UploadObject fileInfoResponse = getUploadFileFileInfoById(fileInfo.getLoctPath(), fileInfo.getOwnerId());
            Log.e(LOG_TAG, "fileInfo.getLoctPath():" + fileInfo.getLoctPath());
            if (fileInfoResponse != null
                    ) {
                LogUtil.e(LOG_TAG, "fileDao no need insertFile, id identical");
            } else {
                ContentValues cv = fileInfo.toContentValues();
                row = getDb().insert("tb_upload_file_list", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }
        return row;
    }

    /**
     * Overwrites the row matched by owner, parent folder and local path with every value from
     * toContentValues(), and returns the number of rows changed, or 0 when none match. There is no
     * try/catch here, so a database error reaches the caller.
     */
    @Override
    public int updateUploadObject(UploadObject fileInfo) {
        String whereCase = "owner_by = ? and parent_folder_id = ? and local_path =? ";
        String[] whereArgs = {fileInfo.getOwnerBy(), fileInfo.getParent(),fileInfo.getLoctPath()};
        return getDb().update("tb_upload_file_list", fileInfo.toContentValues(), whereCase, whereArgs);
    }

    /**
     * A blank fileId is ignored, so nothing is deleted rather than running a query with an empty
     * key.
     */
    @Override
    @Deprecated
    public void deleteFile(String fileId, String ownerId) {
        try {
            if (!StringUtil.isBlank(fileId)) {
                String sql = "delete from tb_upload_file_list where id = ? and owner_by =? ";
                getDb().execSQL(sql, new String[]{fileId, ownerId});
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteFile is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the same three-column key as updateUploadObject and getUploadFile, with no blank check,
     * so a null field is passed straight to the bind arguments.
     */
    @Override
    public void deleteFile(UploadObject fileInfo) {
        try {
                String sql = "delete from tb_upload_file_list where "
                        + "local_path = ?"
                        + " and parent_folder_id = ?"
                        + " and owner_by =? ";
                getDb().execSQL(sql, new String[]{fileInfo.getLoctPath(), fileInfo.getParent(),fileInfo.getOwnerBy()});

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteFile is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the notification id together with the current time in milliseconds. Returns the new
     * row id, or -1 on failure.
     */
    @Override
    public long insertNotify(int notifyId) {
        long row = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("nid", notifyId);
            cv.put("notify_ctime", new Date().getTime());
            row = getDb().insert(TABLE_NAME_UPLOAD_NOTIFY_LIST, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertNotify fail:" + e.getLocalizedMessage());
        }
        return row;
    }

    /**
     * Deletes every row that carries this notification id, not just one.
     */
    @Override
    public void deleteNotify(int notifyId) {
        try {
            String sql = "delete from " + TABLE_NAME_UPLOAD_NOTIFY_LIST + " where nid = ? ";

            getDb().execSQL(sql, new Integer[]{notifyId});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteNotify is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Empties the notify table. The empty bind array matches the statement, which has no
     * placeholders.
     */
    @Override
    public void deleteAllNotify() {
        try {
            String sql = "delete from " + TABLE_NAME_UPLOAD_NOTIFY_LIST;

            getDb().execSQL(sql, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteAllNotify is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Changes only trans_status and leaves the other columns of the row as they are. A blank Id
     * skips the update.
     */
    @Override
    public void updateUploadState(String Id, String ownerId, int state) {
        try {
            if (!StringUtil.isBlank(Id)) {
                String whereCase = "id = ? and owner_by=? ";
                String[] whereArgs = {Id, ownerId};

                ContentValues cv = new ContentValues();
                cv.put("trans_status", state);
                getDb().update("tb_upload_file_list", cv, whereCase, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "ShareDriveApplication.getInstance().getWnerID():"
                    + e.getLocalizedMessage());
        }

    }

    /**
     * Returns the current user's uploads in every status. It filters on current_user_id rather
     * than on owner_by, which the single-row methods use.
     */
    @Override
    public List<UploadObject> getUploadFileList() {
        String sql = "select * from tb_upload_file_list"
                + " where current_user_id =?";
        String[] sqlArgument = {ShareDriveApplication.getInstance().getWnerID()};
        return queryForResult(sql, sqlArgument);
    }

    @Override
    public List<UploadObject> getComplateUploadFileList() {
        String sql = "select * from tb_upload_file_list"
                + " where current_user_id =? and trans_status=?";
        // trans_status 7 marks a completed upload
        String[] sqlArgument = {ShareDriveApplication.getInstance().getWnerID(),
                "7"};
        return queryForResult(sql, sqlArgument);
    }

    /**
     * This is the counterpart of getComplateUploadFileList. Rows whose trans_status is NULL match
     * neither query, because an SQL comparison with NULL is never true.
     */
    @Override
    public List<UploadObject> getNotComplateUploadFileList() {
        String sql = "select * from tb_upload_file_list"
                + " where current_user_id"
                + " =? and trans_status"
                + "<>?";
        String[] sqlArgument = {ShareDriveApplication.getInstance().getWnerID(),
                "7"};
        return queryForResult(sql, sqlArgument);
    }

    /**
     * The status and type literals are bound as strings, the same way as the other list queries.
     */
    @Override
    public List<UploadObject> getAlbumBackupFailuredLi() {
        String sql = "select * from tb_upload_file_list"
                + " where current_user_id"
                + " =? and trans_status=?"
                + " and type=?";
        String[] sqlArgument = {ShareDriveApplication.getInstance().getWnerID(), "6",
                "1"};
        return queryForResult(sql, sqlArgument);
    }

    /**
     * Serves all four list getters. It starts with moveToNext from the position before the first
     * row, so an empty result simply skips the loop. The list is never null: if an error is
     * caught, it holds the rows read before that error.
     */
    private List<UploadObject> queryForResult(String sql, String[] selectionArgs) {
        List<UploadObject> fileInfoList = new ArrayList<UploadObject>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                UploadObject uploadObj = new UploadObject();
                uploadObj.fromCursor(cursor);
                fileInfoList.add(uploadObj);
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFileList fail:" + e.getLocalizedMessage());
        } finally {
            // The isClosed check avoids closing a cursor twice.
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        }
        LogUtil.d("UploadObject--->fileInfoList:" + fileInfoList.size());
        return fileInfoList;
    }

    /**
     * Returns every stored notification id in table order. The list is empty when the table has no
     * rows or an error is caught.
     */
    @Override
    public List<Integer> getNotifyList() {
        List<Integer> notifyList = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME_UPLOAD_NOTIFY_LIST;
            cursor = getDb().rawQuery(sql, new String[0]);
            if (cursor.moveToFirst()) {
                do {
                    notifyList
                            .add(cursor.getInt(cursor
                                    .getColumnIndex("nid")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getNotifyList fail:" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notifyList;
    }

    /**
     * When several rows match, the do-while reloads the same UploadObject from each one, so with
     * three matches the object returned holds the values of the third row.
     */
    @Override
    public UploadObject getUploadFileFileInfoById(String fileIdOrFilePath, String ownerId) {
        UploadObject fileInfo = null;
        Cursor cursor = null;
        try {
            String sql = "select * from tb_upload_file_list where id = ? and owner_by=?";
            cursor = getDb().rawQuery(sql, new String[]{fileIdOrFilePath ,ownerId});
            if (cursor.moveToFirst()) {
                fileInfo = new UploadObject();
                do {
                    fileInfo.fromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileList fail:"
                    + e.getLocalizedMessage());
            // Resets the result so that a partly filled object is never returned after an error.
            fileInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileInfo;
    }


    /**
     * Follows the same pattern as getUploadFileFileInfoById, but the key is SHA-1, parent folder
     * and owner. With several matches, the last row's values win.
     */
    @Override
    public UploadObject getUploadFileFileInfoBySha1(String Sha1, String folderId, String ownerId) {
        UploadObject fileInfo = null;
        Cursor cursor = null;
        try {
            String sql = "select * from tb_upload_file_list where file_sha1=? and parent_folder_id = ? and owner_by=?";
            cursor = getDb().rawQuery(sql, new String[]{Sha1, folderId, ownerId});
            if (cursor.moveToFirst()) {
                fileInfo = new UploadObject();
                do {
                    fileInfo.fromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileList fail:"
                    + e.getLocalizedMessage());
            fileInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileInfo;
    }

    /**
     * Unlike the two lookups above, this reads only the first matching row. It returns null when
     * nothing matches or an error is caught.
     */
    @Override
    public UploadObject getUploadFile(String ownerId, String folderId, String filePath) {
        UploadObject fileInfo = null;
        Cursor cursor = null;
        try {
            String sql = "select * from tb_upload_file_list where local_path=? and parent_folder_id = ? and owner_by=?";
            cursor = getDb().rawQuery(sql, new String[]{filePath, folderId, ownerId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fileInfo = new UploadObject();
                    fileInfo.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileList fail:"
                    + e.getLocalizedMessage());
            fileInfo = null;
        }

        return fileInfo;
    }

    /**
     * Sets only upload_path on the row matched by id and owner. A blank fileId skips the
     * statement.
     */
    @Override
    public void updateUploadUrl(String fileId, String ownerId, String url) {
        try {
            if (!StringUtil.isBlank(fileId)) {
                String sql = "update tb_upload_file_list"
                        + " set upload_path = ? where id = ? and owner_by=?";
                getDb().execSQL(sql, new String[]{url, fileId, ownerId});
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "update transStatus is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the index as the string it was given, in the current_index column of the row matched
     * by id and owner.
     */
    @Override
    public void updateCurrentIndex(String fileId, String ownerId, String indexFinished) {
        try {
            if (!StringUtil.isBlank(fileId)) {
                String sql = "update tb_upload_file_list"
                        + " set current_index = ? where id = ? and owner_by=?";
                getDb().execSQL(sql, new String[]{indexFinished, fileId, ownerId});
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "update transStatus is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Each progress update also sets trans_status to 3, so it overwrites whatever status the row
     * held before, including 7.
     */
    @Override
    public void updateProgress(String fileId, String ownerId, long finisheSize) {
        try {
            if (!StringUtil.isBlank(fileId)) {
                String whereCase = "id = ? and owner_by=?";
                String[] whereArgs = {fileId, ownerId};

                ContentValues cv = new ContentValues();
                cv.put("trans_status", 3);
                cv.put("current_progress", finisheSize);
                getDb().update("tb_upload_file_list", cv, whereCase, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "update transStatus is fail:"
                    + e.getLocalizedMessage());
        }
    }

}
