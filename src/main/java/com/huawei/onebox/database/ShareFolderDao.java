/*
 * Stores and reads folder rows in the SQLite table tb_shard_folder_list through the database
 * handle from BaseDao, matching rows by the pair of id and owner_by. Server FolderResponse objects
 * and local FolderInfo or FileFolderInfo objects are flattened into ContentValues for insert or
 * update, and rows are turned back into FolderInfo through fromCursor. Narrow updates change one
 * column at a time (local path, transfer status, sync flag, refresh time, name, parent) and leave
 * the rest of the row alone. Database calls sit inside try blocks that log and swallow exceptions,
 * returning an empty list, null, 0 or -1, so callers cannot tell a failure from an empty result.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 分享文件夹表
 *
 */

public class ShareFolderDao extends BaseDao implements IShareFolderDao {
    /**
     * Table every query in this DAO reads or writes.
     */
    public static final String TABLE_NAME = "tb_shard_folder_list";

    /**
     * Tag passed to LogUtil for every failure logged here.
     */
    public static final String LOG_TAG = "ShareFolderDao";

    /**
     * Builds a complete row from a server response and inserts it without first checking for an
     * existing id and owner pair; callers that need insert-or-update use insertOrUpdateFolder
     * instead. New rows start unrefreshed with an empty local path, zeroed transfer counters and
     * issync 0, and both local timestamps are set to the current time in milliseconds.
     */
    @Override
    public void insertFolder(final FolderResponse folderInfoResponse, final String parentID) {
        try{
        ContentValues cv = new ContentValues();
        cv.put("id", folderInfoResponse.getId());
        cv.put("file_name", folderInfoResponse.getName());
        cv.put("is_file", 0);
        cv.put("owner_by", folderInfoResponse.getOwnerBy());
        // The response's own parent wins; parentID is only used when the server left the parent
        // null, for example when listing a folder's children.
        if (null != folderInfoResponse.getParent()) {
            cv.put("parent_folder_id", folderInfoResponse.getParent());
        } else {
            cv.put("parent_folder_id", parentID);
        }
        cv.put("file_size", folderInfoResponse.getSize());
        cv.put("server_ctime", folderInfoResponse.getCreatedAt());
        cv.put("server_mtime", folderInfoResponse.getModifiedAt());
        //设置刷新为未刷新
        cv.put("last_refresh_time", 0);
        cv.put("local_path", "");
        cv.put("client_ctime", folderInfoResponse.getContentCreatedAt());
        cv.put("client_mtime", folderInfoResponse.getContentModifiedAt());
        cv.put("static_status", folderInfoResponse.getStatus());
        cv.put("trans_status", 0);
        cv.put("trans_status_ref_cnt", 0);
        cv.put("is_exist", 0);
        cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        cv.put("isencrypt", folderInfoResponse.getIsEncrypt());
        cv.put("isshare", folderInfoResponse.getIsShare());
        cv.put("isshare_link", folderInfoResponse.getIsSharelink());
        cv.put("issync", 0);
        // SQLiteDatabase.insert returns -1 on a constraint error instead of throwing, and that
        // result is ignored here, so such a failure is neither logged nor reported.
        getDb().insert(TABLE_NAME, null, cv);
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"insertFolder is fail:"+ex.getLocalizedMessage());
        }
    }

    /**
     * Rewrites the row matching the response's id and owner_by, or does nothing if no row matches.
     * Unlike insertFolder it takes issync from the response and does not write isshare_link, so
     * the stored link flag survives. last_refresh_time is reset to 0, so the folder counts as
     * unrefreshed again after every server update.
     */
    @Override
    public void updateFolder(final FolderResponse folderInfoResponse, final String parentID) {
        try{
        String where = "id=? and owner_by=?";
        String[] whereValue = {folderInfoResponse.getId(), folderInfoResponse.getOwnerBy()};
        ContentValues cv = new ContentValues();
        cv.put("id", folderInfoResponse.getId());
        cv.put("file_name", folderInfoResponse.getName());
        cv.put("is_file", 0);
        cv.put("owner_by", folderInfoResponse.getOwnerBy());
        if (null != folderInfoResponse.getParent()) {
            cv.put("parent_folder_id", folderInfoResponse.getParent());
        } else {
            cv.put("parent_folder_id", parentID);
        }
        cv.put("file_size", folderInfoResponse.getSize());
        cv.put("server_ctime", folderInfoResponse.getCreatedAt());
        cv.put("server_mtime", folderInfoResponse.getModifiedAt());
        cv.put("local_path", "");
        cv.put("client_ctime", folderInfoResponse.getContentCreatedAt());
        cv.put("client_mtime", folderInfoResponse.getContentModifiedAt());
        //设置刷新时间为0 未刷新
        cv.put("last_refresh_time",  0);
        cv.put("static_status", folderInfoResponse.getStatus());
        cv.put("trans_status", 0);
        cv.put("trans_status_ref_cnt", 0);
        cv.put("is_exist", 0);
        cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        cv.put("isencrypt", folderInfoResponse.getIsEncrypt());
        cv.put("isshare", folderInfoResponse.getIsShare());

        // The boolean sync flag is stored as 1 or 0.
        cv.put("issync", folderInfoResponse.getIsSync() ? 1 : 0);
        getDb().update(TABLE_NAME, cv, where, whereValue);
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"updateFolder is fail:"+ex.getLocalizedMessage());
        }


    }

    /**
     * Updates the matching row from a local FolderInfo and, unlike the response-based overload,
     * keeps the object's last_refresh_time instead of resetting it. The parent is written as
     * given, with no fallback. isshare_link is not written, so its stored value is kept.
     */
    @Override
    public void updateFolder(FolderInfo folderInfo) {
        try {
            String where = "id=? and owner_by=?";
            String[] whereValue = {folderInfo.getId(), folderInfo.getOwnerBy()};
            ContentValues cv = new ContentValues();

            cv.put("id", folderInfo.getId());
            cv.put("file_name", folderInfo.getName());
            cv.put("is_file", 0);
            cv.put("owner_by", folderInfo.getOwnerBy());
            cv.put("parent_folder_id", folderInfo.getParent());

            cv.put("file_size", folderInfo.getSize());
            cv.put("server_ctime", folderInfo.getCreatedAt());
            cv.put("server_mtime", folderInfo.getModifiedAt());
            cv.put("local_path", "");
            cv.put("client_ctime", folderInfo.getContentCreatedAt());
            cv.put("client_mtime", folderInfo.getContentModifiedAt());
            //刷新时间
            cv.put("last_refresh_time", folderInfo.getLastRefreshTime());

            // A null status or description is stored as an empty string, so later reads find ""
            // rather than null.
            if (folderInfo.getStatus() != null) {
                cv.put("static_status", folderInfo.getStatus());
            } else {
                cv.put("static_status", "");
            }
            cv.put("trans_status", 0);
            cv.put("trans_status_ref_cnt", 0);
            cv.put("is_exist", 0);
            cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
            cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
            if (folderInfo.getDescription() != null) {
                cv.put("description", folderInfo.getDescription());
            } else {
                cv.put("description", "");
            }
            cv.put("isencrypt", folderInfo.isEncrypt());
            cv.put("isshare", folderInfo.isShare());

            cv.put("issync", folderInfo.isSync() ? 1 : 0);
            getDb().update(TABLE_NAME, cv, where, whereValue);
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"updateFolder is fail:"+ex.getLocalizedMessage());
        }

    }

    /**
     * Upsert for a FileFolderInfo: a lookup decides between insert and update. isencrypt, isshare,
     * isshare_link and issync are not put into the values, so an update keeps their old values and
     * an insert leaves them out. The lookup and the write are separate statements, not wrapped in
     * a transaction.
     */
    @Override
    public void insertOrUpdateFolder(Context context, final FileFolderInfo folderInfo) {
        try{
        String where = "id=? and owner_by=?";
        String[] whereValue = {folderInfo.getId(), folderInfo.getOwnerBy()};
        ContentValues cv = new ContentValues();
        cv.put("id", folderInfo.getId());
        cv.put("file_name", folderInfo.getName());
        cv.put("is_file", 0);
        cv.put("owner_by", folderInfo.getOwnerBy());
        cv.put("parent_folder_id", folderInfo.getParent());
        cv.put("file_size", folderInfo.getSize());
        cv.put("server_ctime", folderInfo.getCreatedAt());
        cv.put("server_mtime", folderInfo.getModifiedAt());
        cv.put("local_path", "");
        cv.put("client_ctime", folderInfo.getContentCreatedAt());
        cv.put("client_mtime", folderInfo.getContentModifiedAt());

        cv.put("last_refresh_time", folderInfo.getLastRefreshTime());

        cv.put("static_status", folderInfo.getStatus());
        cv.put("trans_status", 0);
        cv.put("trans_status_ref_cnt", 0);
        cv.put("is_exist", 0);
        cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        cv.put("description", folderInfo.getDescription());

        // The existence check goes through the DAO obtained from DAOFactory for this context
        // rather than through this instance.
        IShareFolderDao dao = DAOFactory.instance(context).getShareFolderDao();
        FileFolderInfo folderinfors = dao.getFolderById(folderInfo.getId(),folderInfo.getOwnerBy());
        // getFolderById also returns null when its query throws, so a failed lookup leads to an
        // insert attempt.
        if(null == folderinfors ){
            getDb().insert(TABLE_NAME, null, cv);
        }else {
            getDb().update(TABLE_NAME, cv, where, whereValue);
        }
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"updateFolder is fail:"+ex.getLocalizedMessage());
        }
    }

    /**
     * Returns every direct child folder of itemId owned by ownerBy, in no guaranteed order. A null
     * itemId, no match or a query error all give an empty list, never null.
     */
    @Override
    public List<FolderInfo> getFolderList(final String itemId, final String ownerBy) {
        List<FolderInfo> fileInfoList = new ArrayList<FolderInfo>();
        try{
        if (null != itemId) {
            Cursor cursor = getDb().rawQuery("select * from " + TABLE_NAME + " where parent_folder_id = ? and owner_by=?",
                    new String[]{itemId, ownerBy});
            // moveToFirst is false on an empty cursor, so the do-while body only runs when at
            // least one row exists.
            if (cursor.moveToFirst()) {
                do {
                    FolderInfo folderInfo = new FolderInfo();
                    folderInfo.fromCursor(cursor);
                    fileInfoList.add(folderInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"getFolderList is fail:"+ex.getLocalizedMessage());
        }

        return fileInfoList;
    }

    /**
     * Removes the single row for this id and owner. Rows whose parent_folder_id points at it are
     * not deleted, so any children stay in the table.
     */
    @Override
    public void deleteFolder(final String itemId, final String ownerBy) {
        try{
        if (null != "id") {
            // Values are bound as arguments rather than concatenated into the SQL.
            getDb().execSQL("delete from " + TABLE_NAME + " where id = ? and owner_by=?", new String[]{itemId, ownerBy});
        }
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"deleteFolder is fail:"+ex.getLocalizedMessage());
        }

    }

    /**
     * Looks up one folder by id and owner, reading an explicit column list that
     * FolderInfo.fromCursor maps. Returns null when id is null, when no row matches or when the
     * query fails.
     */
    @Override
    public FolderInfo getFolderById(final String id, final String ownerBy) {
        FolderInfo folderInfo = null;
        try{
        if (id != null) {
            Cursor cursor = getDb().query(TABLE_NAME, new String[]{"fid", "id", "file_name",
                            "owner_by", "is_file", "parent_folder_id",
                            "file_size", "server_ctime", "server_mtime", "last_refresh_time",
                            "local_path", "client_ctime", "client_mtime", "static_status",
                            "trans_status", "trans_status_ref_cnt", "is_exist", "local_operation_time",
                            "local_last_modify_time", "description", "isencrypt",
                            "isshare", "isshare_link", "issync"}, "id = ? and owner_by=?", new String[]{id, ownerBy}, null, null, " id desc");
            // Only the first row is read; if more than one row shares the same id and owner, the
            // rest are ignored.
            if (cursor.moveToFirst()) {
                folderInfo = new FolderInfo();
                folderInfo.fromCursor(cursor);
            }
            cursor.close();
        }
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"getFolderById is fail:"+ex.getLocalizedMessage());
        }

        return folderInfo;
    }

    /**
     * Sets only local_path on the matching row; a null itemId skips the update without logging.
     */
    @Override
    public void updateLocalPath(final String itemId, final String path, final String ownerBy) {
        if (itemId != null) {
            try{
            getDb().execSQL("update  " + TABLE_NAME + " set local_path=? where id = ? and owner_by=?", new String[]{path, itemId, ownerBy});
            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.e(LOG_TAG,"updateLocalPath is fail:"+ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Sets only trans_status on the matching row; the status codes are not checked here.
     */
    @Override
    public void updateTransStatus(int status, final String itemId, final String ownerBy) {
        try {
            String where = "id=? and owner_by=?";
            String[] whereValue = {itemId, ownerBy};
            ContentValues cv = new ContentValues();
            cv.put("trans_status", status);
            getDb().update(TABLE_NAME, cv, where, whereValue);
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"updateTransStatus is fail:"+ex.getLocalizedMessage());
        }

    }

    /**
     * Returns the number of rows changed: 1 for one matching row, 0 when the id and owner match
     * nothing, and -1 when the update threw.
     */
    @Override
    public int updateSyncStatuc(int status, final String itemId, final String ownerBy) {
        int syncRow = -1;
        try {
            String where = "id = ? and owner_by = ?";
            String[] whereValue = {itemId, ownerBy};
            ContentValues cv = new ContentValues();
            cv.put("issync", status);
            syncRow = getDb().update(TABLE_NAME, cv, where, whereValue);
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"updateSyncStatuc is fail:"+ex.getLocalizedMessage());
        }
        return syncRow;
    }

    /**
     * Note the argument order: owner first, then item. The long is turned into a string for
     * execSQL binding, for example 1700000000000L becomes "1700000000000".
     */
    @Override
    public void updateLastRefreshTime(final String ownerID, final String itemId, final long lastRefreshTime) {
        if (itemId != null) {
            try{
            getDb().execSQL("update  " + TABLE_NAME + " set last_refresh_time=? where id = ? and owner_by=?", new String[]{lastRefreshTime + "", itemId, ownerID});
            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.e(LOG_TAG,"updateLastRefreshTime is fail:"+ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns 0 for a missing row, a null itemId or an error, which is the same value insertFolder
     * and the response-based update write for an unrefreshed folder, so callers see all of these
     * as never refreshed.
     */
    @Override
    public long getLastRefreshTime(final String ownerID, final String itemId) {
        long lastRefreshTime = 0;
        try{
        if (itemId != null) {
            Cursor cursor = getDb().rawQuery("select * from  " + TABLE_NAME + " where id = ? and owner_by=?", new String[]{itemId, ownerID});
            if (cursor.moveToFirst()) {
                lastRefreshTime = cursor.getLong(cursor.getColumnIndex("last_refresh_time"));
            }
            cursor.close();
        }
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"getLastRefreshTime is fail:"+ex.getLocalizedMessage());
        }
        return lastRefreshTime;
    }
    /**
     * Matches on id alone, so it returns local_last_modify_time from the first row with that id,
     * whatever its owner; 0 when none is found.
     */
    @Override
    public long getLastUpdateTime(final String itemId){
        long lastUpdateTime = 0;
        try{
        if (itemId != null) {
            Cursor cursor = getDb().rawQuery("select * from  " + TABLE_NAME + " where id = ?" , new String[]{itemId});
            if (cursor.moveToFirst()) {
                lastUpdateTime = cursor.getLong(cursor.getColumnIndex("local_last_modify_time"));
            }
            cursor.close();
        }
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"getLastUpdateTime is fail:"+ex.getLocalizedMessage());
        }
        return lastUpdateTime;
    }
    /**
     * Stamps the current time on every row with this id across all owners, since the filter has no
     * owner condition.
     */
    @Override
    public void updateLastUpdateTime(final String itemId) {
        if (itemId != null) {
            try{
            getDb().execSQL("update  " + TABLE_NAME + " set local_last_modify_time=? where id = ?", new String[]{Calendar.getInstance().getTimeInMillis() + "", itemId});
            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.e(LOG_TAG,"updateLastUpdateTime is fail:"+ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Changes only file_name on the matching row; a null itemId skips the update.
     */
    @Override
    public void renameFolder(final String newName, final String itemId, final String ownerBy) {
        if (itemId != null) {
            try{
            getDb().execSQL("update " + TABLE_NAME + " set file_name = ? where id = ? and owner_by=?", new String[]{newName, itemId, ownerBy});
            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.e(LOG_TAG,"renameFolder is fail:"+ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Changes only parent_folder_id. Descendants refer to this folder by its id, so they move with
     * it without further updates.
     */
    @Override
    public void moveFolder(final String newParent, final String itemId, final String ownerBy) {
        if (itemId != null) {
            try{
            getDb().execSQL("update " + TABLE_NAME + " set parent_folder_id = ? where id = ? and owner_by=?", new String[]{newParent, itemId, ownerBy});
            }catch (Exception ex){
                ex.printStackTrace();
                LogUtil.e(LOG_TAG,"moveFolder is fail:"+ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Empties the whole table for all owners, not only the current one.
     */
    @Override
    public void deleteAll() {
        try{
        this.getDb().delete(TABLE_NAME, null, null);
        }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"deleteAll is fail:"+ex.getLocalizedMessage());
        }
    }

    /**
     * Reads one page of child folders ordered by server_mtime, newest first. flag 1 uses page size
     * 10 and the MyShare page counter; any other flag uses 25 and the MyCloudDrive counter. The
     * offset is pageSize times pageNumber, so page numbers start at 0; for example flag 1 on page
     * 2 gives limit 10, offset 20, which is rows 21 to 30. Only parent_folder_id is filtered, so
     * rows of every owner can appear. A null itemId returns null rather than an empty list.
     */
    @Override
    public List<FolderInfo> getFolderListPage(int flag, final String itemId) {
        List<FolderInfo> fileInfoList = null;
        if (itemId != null) {
            int pageSize = 25;//MyCloudDrive
            int pageNumber = ShareDriveApplication.getInstance().getMyCloudDrivePage();
            if (1 == flag) {
                pageSize = 10;//MyShare
                pageNumber = ShareDriveApplication.getInstance().getMySharePage();
            }
            int prevPageSize = pageSize * pageNumber;
            fileInfoList = new ArrayList<FolderInfo>();
            if (itemId != null) {
                try{
                // LIMIT and OFFSET are bound as strings; SQLite converts them to integers.
                Cursor cursor = getDb().rawQuery("select * from " + TABLE_NAME + " where parent_folder_id = ? Order by server_mtime desc limit ? offset ?", new String[]{itemId, String.valueOf(pageSize), String.valueOf(prevPageSize)});
                if (cursor.moveToFirst()) {
                    do {
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.fromCursor(cursor);
                        fileInfoList.add(folderInfo);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                }catch (Exception ex){
                    ex.printStackTrace();
                    LogUtil.e(LOG_TAG,"getFolderListPage is fail:"+ex.getLocalizedMessage());
                }
            }
        } else {
            LogUtil.e(LOG_TAG, "folderId is null");
        }
        return fileInfoList;
    }

    /**
     * Resets cached state for the current owner only; names, parents, server times and refresh
     * times are left unchanged.
     */
    @Override
    public void cleanCatch() {
        // 清除当前用户文件夹的本地路径、传输状态和同步状态
        try {
            String ownerID = ShareDriveApplication.getInstance().getWnerID();
            // With a null or empty owner ID nothing is updated, so rows of other owners are never
            // touched here.
            if (ownerID != null && (!"".equals(ownerID))) {
                ContentValues cv = new ContentValues();
                cv.put("local_path", "");
                cv.put("trans_status", 0);
                cv.put("issync", 0);

                String where = "owner_by = ?";
                String[] whereValue = {ownerID};
                getDb().update(TABLE_NAME, cv, where, whereValue);
            }
         }catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e(LOG_TAG,"cleanCatch is fail:"+ex.getLocalizedMessage());
        }
    }
}
