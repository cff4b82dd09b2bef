/*
 * Keeps a local SQLite table of team space file rows and reads them back as FileInfo objects. Most
 * queries and writes filter on a file id, parent folder id or name together with the team space id
 * held in the instance, so setTeamSpaceId must be called before use; the table name comes from the
 * constructor. Server responses enter through insertFile or updateFile, and later calls change
 * single columns such as trans_status, local_path, issync or local_last_modify_time. The list
 * methods page their results using page counters kept on the application object, and most methods
 * catch failures and return -1, 0, null, an empty list or an unchanged row instead of throwing.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.TeamSpaceFileInfo;
import com.huawei.onebox.util.ChinsesCharComp;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Each row-level call pairs its key with mTeamSpaceId, while TABLE_NAME picks the table; the
 * no-argument constructor leaves TABLE_NAME null.
 */
public class TeamSpaceFileDao extends BaseDao implements ITeamSpaceFileDao {

    public static final String LOG_TAG = "TeamSpaceFileDao";
    /**
     * Bound as a query argument on each filtered call, so changing it redirects every later read
     * and write to another team space's rows.
     */
    private String mTeamSpaceId;
    public String TABLE_NAME;

    public TeamSpaceFileDao() {
    }
    public TeamSpaceFileDao(String inTableName) {
        // The name is joined straight into each SQL string rather than bound, so it must be a real
        // table name.
        this.TABLE_NAME = inTableName;
    }
    @Override
    public String getTeamSpaceId() {
        return mTeamSpaceId;
    }
    @Override
    public void setTeamSpaceId(String mTeamSpaceId) {
        this.mTeamSpaceId = mTeamSpaceId;
    }
    @Override
    public long insertFile(FileInfoResponseV2 fileInfo) {
        long nRet = -1;
        try {
            // Looks the id up in the current team space first. A row is inserted only when none
            // matches or the stored id differs after trimming, so repeated calls for one id insert
            // once and then return -1.
            FileInfo fileFolderInfo = getFileById(fileInfo.getId());
            if (fileFolderInfo == null || fileFolderInfo.getId() == null
                    || (!fileFolderInfo.getId().trim().equals(fileInfo.getId().trim()))) {
                // A new row starts with no local copy: empty local_path and file_true_md5,
                // trans_status and its ref count at 0, and both local times set to the current
                // time.
                ContentValues cValue = new ContentValues();
                cValue.put("id", fileInfo.getId());
                cValue.put("file_name", fileInfo.getName());
                cValue.put("is_file", 1);
                cValue.put("owner_by", fileInfo.getOwnerBy());
                cValue.put("parent_folder_id", fileInfo.getParent());
                cValue.put("file_md5", fileInfo.getMd5());
                cValue.put("file_size", fileInfo.getSize());
                cValue.put("server_ctime", fileInfo.getCreatedAt());
                cValue.put("server_mtime", fileInfo.getModifiedAt());
                cValue.put("local_path", "");
                cValue.put("client_ctime", fileInfo.getContentCreatedAt());
                cValue.put("client_mtime", fileInfo.getContentModifiedAt());
                cValue.put("static_status", fileInfo.getStatus());
                cValue.put("trans_status", 0);
                cValue.put("trans_status_ref_cnt", 0);
                // 0:不存在，1:存在
                cValue.put("is_exist", 0);
                cValue.put("file_true_md5", "");
                cValue.put("local_operation_time", Calendar.getInstance()
                        .getTimeInMillis());
                cValue.put("local_last_modify_time", Calendar.getInstance()
                        .getTimeInMillis());
                cValue.put("description",fileInfo.getDescription());
                cValue.put("file_etag",fileInfo.getEtag());
                cValue.put("file_sha1",fileInfo.getSha1());
                cValue.put("isencrypt",fileInfo.isEncrypt());
                cValue.put("isshare",fileInfo.isShare());
                cValue.put("isshare_link",fileInfo.isSharelink());
                cValue.put("file_icon",fileInfo.getThumbnailURL());
                // 0 不需要同步到云端；1 需要同步到云端
                cValue.put("issync", 0);
                //team space id
                cValue.put("teamspace_id", mTeamSpaceId);
                // Gives the new row id from SQLiteDatabase.insert, which is -1 when the insert
                // fails.
                nRet = getDb().insert(TABLE_NAME, null, cValue);
            } else {
                LogUtil.e("test1", "fileDao no need insertFile, id identical");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }
        return nRet;
    }

    /**
     * Empty body; only the response-based overload below writes to the table.
     */
    @Override
    public void updateFile(FileInfo inFileInfo) {
    }

    @Override
    public void updateFile(FileInfoResponseV2 fileInfoResponse, boolean resetTransStatus) {
        try {
            // Overwrites the row with the response id in the current team space. When no such row
            // exists, the update touches nothing, so this method never creates a row.
            String where = "id = ?  and teamspace_id = ? ";
            String[] whereValue = { fileInfoResponse.getId(), mTeamSpaceId};
            ContentValues cValue = new ContentValues();
            cValue.put("id", fileInfoResponse.getId());
            cValue.put("file_name", fileInfoResponse.getName());
            cValue.put("is_file", 1);
            cValue.put("owner_by", fileInfoResponse.getOwnerBy());
            cValue.put("parent_folder_id", fileInfoResponse.getParent());
            // Unlike insertFile, file_md5 is written as a single space rather than the response
            // value.
            cValue.put("file_md5", " ");
            cValue.put("file_size", fileInfoResponse.getSize());
            cValue.put("server_ctime", fileInfoResponse.getCreatedAt());
            cValue.put("server_mtime", fileInfoResponse.getModifiedAt());
            cValue.put("local_path", "");
            cValue.put("client_ctime", fileInfoResponse.getContentCreatedAt());
            cValue.put("client_mtime", fileInfoResponse.getContentModifiedAt());
            cValue.put("static_status", fileInfoResponse.getStatus());
            // With resetTransStatus false, the stored trans_status is kept, but the ref count on
            // the next line is still reset to 0.
            if (resetTransStatus) {
                cValue.put("trans_status", 0);
            }
            cValue.put("trans_status_ref_cnt", 0);
            cValue.put("is_exist", 0);//0:不存在，1:存在
            cValue.put("file_true_md5", "");
            cValue.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
            cValue.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
            cValue.put("description", fileInfoResponse.getDescription());
            cValue.put("file_etag", fileInfoResponse.getEtag());
            cValue.put("file_sha1", fileInfoResponse.getSha1());
            cValue.put("isencrypt", fileInfoResponse.isEncrypt());
            cValue.put("isshare", fileInfoResponse.isShare());
            cValue.put("isshare_link", fileInfoResponse.isSharelink());
            cValue.put("file_icon", fileInfoResponse.getThumbnailURL());
            // teamspace_id is not put in cValue, so the row keeps its team space.
            getDb().update(TABLE_NAME, cValue, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateFile fail:" + e.getLocalizedMessage());
        }
    }
    /**
     * Empty body: callers get neither an insert nor an update.
     */
    @Override
    public void inserOrUpdateFile(FileInfoResponseV2 fileInfo) {
    }

    @Override
    public List<FileInfo> getFileList(String parentId) {
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            // Returns every file in the folder with no paging or order, built as
            // TeamSpaceFileInfo, while the paged methods build plain FileInfo.
            cursor = getDb().rawQuery("select * from " + TABLE_NAME +" where parent_folder_id = ?  and teamspace_id = ? ",
                     new String[] {parentId, mTeamSpaceId});
            // An empty result leaves the list empty; the cursor is closed in finally even when
            // reading a row fails.
            if (cursor.moveToFirst()) {
                do {
                    TeamSpaceFileInfo fileInfo = new TeamSpaceFileInfo();
                    fileInfo.fromCursor(cursor);
                    fileInfoList.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileList fail:" + e.getLocalizedMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return fileInfoList;
    }

    @Override
    public List<FileInfo> getFileListPage(int type, String parentId) {
        // A null parent gives null rather than an empty list, so callers must handle both.
        if (null == parentId) {
            LogUtil.e(LOG_TAG, "getFileListPage folderId is null");
            return null;
        }
        // The offset is the page number times the page size. Type 1 uses the share page counter
        // with 10 rows, and any other type uses the cloud drive counter with 25 rows. Example:
        // drive page 2 gives offset 50, which is rows 51 to 75 by newest server_mtime.
        int count = ShareDriveApplication.getInstance()
                .getMyCloudDrivePage() * 25;
        int size = 25;
        if (1 == type) {
            count = ShareDriveApplication.getInstance()
                    .getMySharePage() * 10;
            size = 10;
        }
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(
                    "select * from " + TABLE_NAME
                            + " where parent_folder_id = ? and teamspace_id= ?  Order by server_mtime desc limit ? offset ?",
                    new String[] { parentId, mTeamSpaceId, String.valueOf(size), String.valueOf(count) });
            if (cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.fromCursor(cursor);
                    fileInfoList.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileListPage is fail:" + e.getLocalizedMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return fileInfoList;
    }
    @Override
    public List<FileInfo> getFileListPage(int type, String parentId, String order, String orderField) {
        // order equal to "DESC" sorts descending; any other value, null included, sorts ascending.
        String orderBy = "server_mtime";
        String direction = "DESC";
        if ("DESC".equals(order)) {
            direction = "DESC";
        }else{
            direction = "ASC";
        }
        // Only fixed column names and directions reach the SQL text: "size" selects file_size,
        // "name" hands off to the name sort, and anything else uses server_mtime.
        if("size".equals(orderField)){
            orderBy = "file_size";
        }else if("name".equals(orderField)){
            // This return comes before the null parent check below, so the name path relies on its
            // own check.
            return getFileListPageOrderByName(type, parentId, order, orderBy);
        }else{
            orderBy = "server_mtime";
        }
        List<FileInfo> fileInfoList = null;
        if (null == parentId) {
            LogUtil.e(LOG_TAG, "folderId is null");
            return fileInfoList;
        }
        // Same offset rule as the two-argument overload. Example: type 1 on share page 3 gives
        // offset 30 and 10 rows.
        int count = ShareDriveApplication.getInstance()
                .getMyCloudDrivePage() * 25;
        int size = 25;
        if (1 == type) {
            count = ShareDriveApplication.getInstance()
                    .getMySharePage() * 10;
            size = 10;
        }
        fileInfoList = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(
                    "select * from " + TABLE_NAME +
                            " where parent_folder_id = ? and teamspace_id = ? " +
                            " Order by " + orderBy + " " + direction +
                            " limit ? offset ?",
                    new String[] { parentId,mTeamSpaceId, String.valueOf(size), String.valueOf(count) });
            if (cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.fromCursor(cursor);
                    fileInfoList.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileListPage is fail:" + e.getLocalizedMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return fileInfoList;
    }
    
    @Override
    public List<FileInfo> getFileListPageOrderByName(int type, String parentId, String order, String orderField) {
        // orderField is ignored. Rows are read by server_mtime in the requested direction, and
        // because Collections.sort is stable, names the comparator treats as equal keep that time
        // order.
        String orderBy = "server_mtime";
        String direction = "DESC";
        if ("DESC".equals(order)) {
            direction = "DESC";
        }else{
            direction = "ASC";
        }
        List<FileInfo> fileInfoList = null;
        if (null == parentId) {
            LogUtil.e(LOG_TAG, "folderId is null");
            return fileInfoList;
        }
        // count and size are not used in the query here; they slice the sorted list in memory at
        // the end.
        int count = ShareDriveApplication.getInstance()
                .getMyCloudDrivePage() * 25;
        int size = 25;
        if (1 == type) {
            count = ShareDriveApplication.getInstance()
                    .getMySharePage() * 10;
            size = 10;
        }
        fileInfoList = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            // All rows of the folder are read here and the page is taken after the name sort
            // below, so paging follows the name order.
            cursor = getDb().rawQuery("select * from " + TABLE_NAME + " where " + "parent_folder_id" + " = ?" +
                            " and " + "teamspace_id" + " = ? " +
                            " Order by " + orderBy + " "+direction,
                    new String[] { parentId , mTeamSpaceId });
            if (cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.fromCursor(cursor);
                    fileInfoList.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFileListPage is fail:" + e.getLocalizedMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // names starting with a non-ASCII character are sorted separately from the rest
        Iterator<FileInfo> iterator = fileInfoList.iterator();
        List<FileInfo> englishList = new ArrayList<FileInfo>();
        List<FileInfo> chineseList = new ArrayList<FileInfo>();
        while(iterator.hasNext()){
            FileInfo bean = iterator.next();
             // The first char of each name picks the group: a code above 128 goes to the second
             // list, and 128 or below goes to the first.
             char c = bean.getName().toCharArray()[0];
             if(c > 128){
                 chineseList.add(bean);
             }else{
                 englishList.add(bean);
             }
        }
        // Each group gets its own comparator set to the same direction, so both lists are ordered
        // by ChinsesCharComp the same way before they are joined.
        ChinsesCharComp c = new ChinsesCharComp();
        c.setOrder(direction);
        Collections.sort(englishList, c);
        ChinsesCharComp c1 = new ChinsesCharComp();
        c1.setOrder(direction);
        Collections.sort(chineseList, c1);
        fileInfoList = new ArrayList<FileInfo>();
        // The two groups are sorted separately and then joined. Under DESC the non-ASCII group
        // comes first; any other order puts the ASCII-range group first.
        if("DESC".equals(order)){
            fileInfoList.addAll(chineseList);
            fileInfoList.addAll(englishList);
        }else{
            fileInfoList.addAll(englishList);
            fileInfoList.addAll(chineseList); 
        }
        // Both bounds are clamped to the list size. With 30 files on cloud drive page 1, count is
        // 25, giving from 25 and to 30, five items. Page 2 gives from 30 and to 30, an empty list.
        int from = Math.min(count, fileInfoList.size());
        int to = Math.min(count + size, fileInfoList.size());
        // The slice is copied into a new list so the result does not remain a view of the full
        // sorted list.
        return new ArrayList<FileInfo>(fileInfoList.subList(from, to));
    }
    
    @Override
    public FileInfo getFileById(String fileId) {
        // Returns null when fileId is null, when no row matches in the current team space, or when
        // the query fails; only the first matching row is read.
        FileInfo fileInfo = null;
        if (fileId != null) {
            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery("select * from " + TABLE_NAME + "  where id = ? and teamspace_id = ?",
                        new String[] { fileId, mTeamSpaceId });
                if (cursor.moveToFirst()) {
                    fileInfo = new FileInfo();
                    fileInfo.fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getFileById is fail:" + e.getLocalizedMessage());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return fileInfo;
    }

    @Override
    public void deleteFile(String fileId) {
        if (fileId != null) {
            try {
                // Removes only the row in the current team space; a null id does nothing.
                getDb().execSQL("delete from " + TABLE_NAME + " where id = ? and teamspace_id = ?",new String[] { fileId, mTeamSpaceId });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateLocalPath(String fileId, String localPath) {
        if (fileId != null) {
            try {
                getDb().execSQL("update  " + TABLE_NAME + " set local_path = ? where id = ? and teamspace_id = ?", new String[] { localPath, fileId , mTeamSpaceId });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLocalPath is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateTransStatus(int transStatus, String id) {
        if (id != null) {
            String sql;
            try {
                // transStatus is an int placed directly in the SQL text, while the id and team
                // space are bound.
                sql = "update " + TABLE_NAME +
                        "  set trans_status = " + transStatus +
                        " where id = ? and teamspace_id = ?";
                getDb().execSQL(sql, new Object[] { id, mTeamSpaceId });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateTransStatus is fail:" + e.getLocalizedMessage());
            }
        }
    }
    @Override
    public void updateTransStatusAll(int transStatus) {
        String sql;
        try {
            // No where clause: every row in the table gets the status, whatever its team space.
            sql = "update " + TABLE_NAME + "  set trans_status = " + transStatus ;
            getDb().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateTransStatus is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void updateSyncStatus(int synStatus, String fileId) {
        try {
            String where = "id=? and teamspace_id = ?";
            String[] whereValue = { fileId , mTeamSpaceId };
            ContentValues cValue = new ContentValues();
            // Writes only issync, the flag that insertFile starts at 0, on the row in the current
            // team space.
            cValue.put("issync", synStatus);
            getDb().update(TABLE_NAME, cValue, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateSyncStatus is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public long getLastUpdateTime(String fileId) {
        // Stays 0 when the id is null, no row matches or the read fails, so callers cannot tell
        // these cases from a stored 0.
        long lastUpdateTime = 0;
        Cursor cursor = null;
        if (fileId != null) {
            try {
                cursor = getDb().rawQuery(
                        "select * from  " + TABLE_NAME + " where id = ? and teamspace_id = ?",
                        new String[] { fileId, mTeamSpaceId });
                if (cursor.moveToFirst()) {
                    // Reads local_last_modify_time, which insertFile, updateFile and
                    // updateLastUpdateTime set from the same millisecond clock.
                    lastUpdateTime = cursor.getLong(cursor.getColumnIndex("local_last_modify_time"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getLastUpdateTime is fail:" + e.getLocalizedMessage());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return lastUpdateTime;
    }
    @Override
    public void updateLastUpdateTime(String fileId) {
        if (fileId != null) {
            try {
                getDb().execSQL(
                        "update  " + TABLE_NAME + " set local_last_modify_time= ? where id = ? and teamspace_id = ?",
                        new String[] { Calendar.getInstance().getTimeInMillis() + "", fileId,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLastUpdateTime is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void renameFile(String name, FileInfoResponseV2 fileInfoResponse, String absoluteRemoteFolderPath) {

        try {
            if (fileInfoResponse.getId() != null) {
                // The file name and local_path are set from the arguments as passed, and
                // server_mtime is set from the response's modified time, all on one row.
                getDb().execSQL("update  " + TABLE_NAME + " set file_name = ? , local_path = ? , server_mtime = ? where id = ? and teamspace_id = ?",
                        new String[] { name,absoluteRemoteFolderPath, fileInfoResponse.getModifiedAt() + "", fileInfoResponse.getId() , mTeamSpaceId});
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "renameFile is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void moveFile(String curFolderID, String fileId, String filePath) {
        if (fileId != null) {
            String sql;
            try {
                sql = "update " + TABLE_NAME +
                        " set parent_folder_id = ? , local_path = ? where id = ? and teamspace_id = ?";
                // The parent folder and local path are rewritten together, so the row moves
                // folders without changing its team space.
                getDb().execSQL(sql, new String[]{curFolderID, filePath, fileId, mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "moveFile is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void deleteAll() {
        try {
            // Empties the whole table across all team spaces, unlike the filtered single-row
            // deletes.
            getDb().delete(TABLE_NAME,null,null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public List<FileFolderInfo> getSearchFileList(String fileName) {
        List<FileFolderInfo> fileInfoList = new ArrayList<FileFolderInfo>();
        // fileName is wrapped in % on both sides for a substring match. Any % or _ inside it also
        // act as wildcards, and a null name becomes the literal text null.
        Cursor cursor = getDb().rawQuery("select * from " + TABLE_NAME +" where file_name like ? and "
                + "teamspace_id" + " = ?", new String[] {'%'+fileName+'%', mTeamSpaceId});
        if(cursor.moveToFirst()) {
            do {
                FileInfo fileInfo = new FileInfo();
                fileInfo.fromCursor(cursor);
                fileInfoList.add(fileInfo);
            } while(cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return fileInfoList;
    }
    @Override
    public long insertFile(FileFolderInfo fileInfo) {
        long nRet = -1;
        try {
            // Uses the same duplicate check as the response overload, but the column values all
            // come from toContentValues; this overload does not add teamspace_id itself.
            FileInfo fileFolderInfo = getFileById(fileInfo.getId());
            if (fileFolderInfo == null || fileFolderInfo.getId() == null
                    || (!fileFolderInfo.getId().trim().equals(fileInfo.getId().trim()))) {
                nRet = getDb().insert(TABLE_NAME, null, fileInfo.toContentValues());
            } else {
                LogUtil.e("test1", "fileDao no need insertFile, id identical");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }
        return nRet;
    }

    @Override
    public int getTransStates(String fileId) {
        // -1 means no matching row or a failed query, since only a found row replaces it.
        int trans_status = -1;
        Cursor cursor = null;
        try {
            // Only the trans_status column is fetched, filtered by id and the current team space.
            cursor = getDb().query(TABLE_NAME, new String[]{"trans_status"},
                    "id = ? and teamspace_id = ?", new String[]{fileId, mTeamSpaceId}, null, null, null);
            if (cursor != null ) {
                if (cursor.moveToFirst()) {
                    int colIdx = cursor.getColumnIndex("trans_status");
                    trans_status = cursor.getInt(colIdx);
                }
            }
        } catch (Exception e) {
            // the status stays -1 when the query fails
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                // cursor may be null or already closed
            }
        }
        return trans_status;
    }
}
