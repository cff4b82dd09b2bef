/*
 * Stores and queries the rows of the album sync table that track local album files, keyed by local
 * path or file name. Every query, update and delete here is limited to the owner id from
 * ShareDriveApplication's getWnerID. Lookups fill a single AlbumFileInfo through fromCursor, list
 * queries build a fresh object per row, and writes go through toContentValues or getStatusCV. The
 * status column drives the counters: updateAlbumStateToNew sets every owned row to 0, and
 * getNotBackedFileList, getUnBackupedSize and getRemainCount then read the rows still at 0, while
 * getFailedAlbumInfoList reads status 3. Methods wrapped in try/catch log and return a fallback,
 * whereas the size, count and failed-list queries let database exceptions reach the caller.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.AlbumFileInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumDao extends BaseDao implements IAlbumDao {

    public static final String LOG_TAG = "AlbumDao";

    /**
     * album file table name
     */
    public static final String FILE_TABLE_NAME = "tb_album_sync_list";

    /**
     * 未备份文件个数
     */
    public static final String REMAIN_COUNT = "remain_count";

    /**
     * 未备份文件总大小
     */
    public static final String BACKED_SIZE = "backed_size";

    /**
     * 相册文件总大小
     */
    public static final String TOTAL_SIZE = "totalSize";

    public AlbumDao() {
    }

    @Override
    public AlbumFileInfo getFile(String fileName) {
        // Stays null when the name is blank, when no row matches for this owner, or when the query
        // throws; if several rows share the name, only the first is read.
        AlbumFileInfo ret = null;
        Cursor cursor = null;
        try {
            // A blank name returns before any query, so an empty file_name is never matched.
            if (!StringUtil.isNotBlank(fileName)) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("select * from ").append(FILE_TABLE_NAME);
            builder.append(" where ").append("file_name").append("=?");
            builder.append(" and ").append("owner_by").append("=?");
            // The owner id is bound as the second argument, so another owner's row with the same
            // name is never returned.
            cursor = getDb().rawQuery(builder.toString(), new String[] { fileName,
                    ShareDriveApplication.getInstance().getWnerID() });
            if (cursor != null && cursor.moveToFirst()) {
                ret = new AlbumFileInfo();
                ret.fromCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFile is fail:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public AlbumFileInfo getFileByPath(String filePath) {
        // Same lookup as getFile but keyed on local_path, which is also the key that
        // updateAlbumState and deleteAlbumByPath match on.
        AlbumFileInfo ret = null;
        Cursor cursor = null;
        try {
            if (!StringUtil.isNotBlank(filePath)) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("select * from ").append(FILE_TABLE_NAME);
            builder.append(" where ").append("local_path").append("=?");
            builder.append(" and ").append("owner_by").append("=?");
            cursor = getDb().rawQuery(builder.toString(), new String[] { filePath,
                    ShareDriveApplication.getInstance().getWnerID() });
            if (cursor != null && cursor.moveToFirst()) {
                ret = new AlbumFileInfo();
                ret.fromCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFile is fail:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public void insertFile(AlbumFileInfo albumFileInfo) {
        try {
            // The whole row comes from toContentValues and no existence check runs first;
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // and that result is discarded here.
            ContentValues cv = albumFileInfo.toContentValues();
            getDb().insert(FILE_TABLE_NAME, null, cv);
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void deleteFile(String fileName) {
        try {
            // Blank names make this a no-op rather than deleting rows whose name is empty.
            if (!StringUtil.isNotBlank(fileName)) {
                return;
            }

            getDb().execSQL("delete from " + FILE_TABLE_NAME + " where file_name"
                    + " = ? and owner_by = ?", new String[] { fileName,
                    ShareDriveApplication.getInstance().getWnerID() });

        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void deleteAlbumByPath(String filePath) {
        try {
            // Blank paths return without touching the table.
            if (!StringUtil.isNotBlank(filePath)) {
                return;
            }
            getDb().execSQL("delete from " + FILE_TABLE_NAME + " where local_path"
                    + " = ? and owner_by = ?", new String[] { filePath,
                    ShareDriveApplication.getInstance().getWnerID() });

        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public int updateAlbumState(AlbumFileInfo albumFileInfo) {
        int ret = -1;
        try {
            // Rows are matched on local_path plus owner, so getFilePath must be set; only the
            // values supplied by getStatusCV are written.
            String whereClause = "local_path=? and owner_by=?";
            String[] whereArgs = { albumFileInfo.getFilePath(),
                    ShareDriveApplication.getInstance().getWnerID() };
            // Returns the number of rows changed, so 0 means the owner has no row for this path,
            // while -1 remains only when the update throws.
            ret = getDb().update(FILE_TABLE_NAME, albumFileInfo.getStatusCV(), whereClause, whereArgs);
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
        }
        return ret;
    }

    @Override
    public int updateAlbumStateToNew() {
        int ret = -1;
        try {
            String whereClause = "owner_by=?";
            String[] whereArgs = { ShareDriveApplication.getInstance().getWnerID() };
            // A throwaway AlbumFileInfo with status 0 is built just to reuse the getStatusCV
            // mapping that updateAlbumState also writes through.
            AlbumFileInfo albumFileInfo = new AlbumFileInfo();
            albumFileInfo.setStatus(0);
            // The only condition is the owner, so every owned row is reset; for example, with 5
            // owned rows the call returns 5 and getRemainCount then reports 5.
            ret = getDb().update(FILE_TABLE_NAME, albumFileInfo.getStatusCV(), whereClause, whereArgs);
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
        }
        return ret;
    }

    @Override
    public List<AlbumFileInfo> getNotBackedFileList() {
        Cursor cursor = null;
        // The list is created before the query, so the caller gets an empty list, never null, when
        // nothing matches or the query fails; a failure partway through leaves the rows read so
        // far.
        List<AlbumFileInfo> folderList = new ArrayList<AlbumFileInfo>();
        try {
            String strSQL = "select * from " + FILE_TABLE_NAME + " where owner_by=? and status=?";
            // Status is bound as the string "0"; together with the owner id it selects the same
            // rows that getRemainCount counts and getUnBackupedSize sums.
            String[] selectionArgs = new String[]{ShareDriveApplication.getInstance().getWnerID(), "0"};
            cursor = getDb().rawQuery(strSQL, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AlbumFileInfo albumFile = new AlbumFileInfo();
                    albumFile.fromCursor(cursor);
                    folderList.add(albumFile);
                }
                cursor.close();
            }
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFileListPage is fail:" + e.getLocalizedMessage());
        }
        return folderList;
    }

    @Override
    public void deleteAllAlbumFiles() {
        try {
            // Only the current owner's rows are removed; rows stored under other owner ids stay.
            getDb().execSQL(
                    "delete from " + FILE_TABLE_NAME + " where owner_by = ?",
                    new String[] { ShareDriveApplication.getInstance().getWnerID() });
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void deleteAlbumFile(AlbumFileInfo info) {
        // Deletes by local path rather than by name, so an info whose path is blank leaves the
        // table unchanged.
        deleteAlbumByPath(info.getFilePath());
    }

    @Override
    public void deleteAllAlbumFilesByFolder(String parentPath) {
        try {
            // The parentPath argument is compared with the parent_folder_id column, together with
            // the owner id.
            getDb().execSQL(
                    "delete from " + FILE_TABLE_NAME + " where owner_by"
                            + " = ? and parent_folder_id=?",
                    new String[] { ShareDriveApplication.getInstance().getWnerID(), parentPath });
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public long getLastUpdateTime(String objectId) {
        return 0;
    }

    @Override
    public void updateLastUpdateTime(String objectId) {
    }

    @Override
    public long getTotalAlbumSize() {
        long ret = 0;
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();

        // sum(file_size) is aliased to TOTAL_SIZE so the result column can be found by name below,
        // and rows of every status are included.
        builder.append("select ").append("sum(").append("file_size").append(")").append(" as ")
                .append(TOTAL_SIZE);
        builder.append(" from ").append(FILE_TABLE_NAME);
        builder.append(" where ").append("owner_by").append("=?");
        String[] selectionArgs = new String[]{ShareDriveApplication.getInstance().getWnerID()};
        cursor = getDb().rawQuery(builder.toString(), selectionArgs);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // An aggregate without grouping yields exactly one row; for example, owned rows
                // with file_size 100 and 250 give 350.
                ret = cursor.getLong(cursor.getColumnIndex(TOTAL_SIZE));
            }
            cursor.close();
        }

        return ret;
    }

    @Override
    public long getUnBackupedSize() {
        long ret = 0;
        StringBuilder builder = null;
        Cursor cursor = null;
        builder = new StringBuilder();

        // Same sum as getTotalAlbumSize but narrowed to status 0 and aliased to BACKED_SIZE; with
        // rows of 100 at status 0 and 250 at status 3, this gives 100 while the total gives 350.
        builder.append("select ").append("sum(").append("file_size").append(")").append(" as ")
                .append(BACKED_SIZE);
        builder.append(" from ").append(FILE_TABLE_NAME);
        builder.append(" where ").append("owner_by").append("=?");
        builder.append(" and ").append("status").append("=?");
        String[] selectionArgs = new String[]{ShareDriveApplication.getInstance().getWnerID(), "0"};
        cursor = getDb().rawQuery(builder.toString(), selectionArgs);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                ret = cursor.getLong(cursor.getColumnIndex(BACKED_SIZE));
            }
            cursor.close();
        }

        return ret;
    }

    @Override
    public int getRemainCount() {
        StringBuilder builder = new StringBuilder();
        Cursor cursor = null ;
        int remainCount = 0;
        // count(*) always yields exactly one row, so the result is 0 rather than an empty cursor
        // when no owned row is at status 0.
        builder.append("select ").append("count(*)").append(" as ").append(REMAIN_COUNT);
        builder.append(" from ").append(FILE_TABLE_NAME);
        builder.append(" where ").append("owner_by").append("=?");
        builder.append(" and ").append("status").append("=?");
        String[] selectionArgs = new String[]{ShareDriveApplication.getInstance().getWnerID(), "0"};
        cursor = getDb().rawQuery(builder.toString(), selectionArgs);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                remainCount = cursor.getInt(cursor.getColumnIndex(REMAIN_COUNT));
            }
            cursor.close();
        }

        return remainCount;
    }

    @Override
    public List<AlbumFileInfo> getFailedAlbumInfoList() {
        StringBuilder builder = new StringBuilder();
        Cursor cursor = null;
        List<AlbumFileInfo> failedList = new ArrayList<AlbumFileInfo>();
        builder.append("select ").append("*");
        builder.append(" from ").append(FILE_TABLE_NAME);
        builder.append(" where ").append("owner_by").append("=?");
        builder.append(" and ").append("status").append("=?");
        // Status 3 selects the rows returned as failed; unlike getNotBackedFileList there is no
        // try/catch, so a query error reaches the caller instead of producing an empty list.
        String[] selectionArgs = new String[]{ShareDriveApplication.getInstance().getWnerID(), "3"};
        cursor = getDb().rawQuery(builder.toString(), selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumFileInfo albumFile = new AlbumFileInfo();
                albumFile.fromCursor(cursor);
                failedList.add(albumFile);
            }
            cursor.close();
        }
        return failedList;
    }
}
