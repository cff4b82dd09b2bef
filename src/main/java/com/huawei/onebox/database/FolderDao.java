/*
 * Caches folder records in the SQLite table tb_folder_list, converting server FolderResponse
 * objects and FolderInfo entities to and from ContentValues and Cursor rows. Nearly every read and
 * write picks a row with one positional filter of folder id, owner id and the signed-in user's id
 * from getCurrentUserId, so folders cached for different users stay apart even when their ids
 * match. Child listings swap the id for parent_folder_id and may add ORDER BY with LIMIT/OFFSET
 * paging. Most methods catch any Exception, log it under LOG_TAG and return a fallback such as
 * null, an empty list, 0, -1 or "0" instead of throwing.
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
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FolderDao extends BaseDao implements IFolderDao {
    /**
     * Tag passed to LogUtil.e by every catch block, with a message naming the failing operation.
     */
    public static final String LOG_TAG = "FolderDao";

    @Override
    public FolderInfo insertFolder(FolderResponse fo, int syncStu) {
        FolderInfo folderInfo = null;
        try {
            folderInfo = new FolderInfo();
            folderInfo.valueOf(fo);
            folderInfo.setSync(syncStu == 1);
            getDb().insert("tb_folder_list", null, folderInfo.toContentValues());
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "insertFolder is fail:" + e.getLocalizedMessage());
        }
        return folderInfo;
    }

    @Override
    public void insertFolder(FileFolderInfo folder) {
        getDb().insert("tb_folder_list", null, folder.toContentValues());
    }

    @Override
    public void updateFolder(FolderResponse fo) {
        try {
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.valueOf(fo);


            String[] whereValue = getQueryValue(folderInfo.getId(), fo.getOwnerBy());
            getDb().update("tb_folder_list", folderInfo.toContentValues(), getQueryKey(),
                    whereValue);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateFolder is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public int updateFolder(FolderInfo fo) {
        try {
            String[] whereValue = getQueryValue(fo.getId(), fo.getOwnerId());
            return getDb().update("tb_folder_list", fo.toContentValues(),
                    getQueryKey(), whereValue);

        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateFolder is fail:" + e.getLocalizedMessage());
        }
        return -1;
    }

    @Override
    public long insertOrUpdateFolder(FolderInfo fo, Context context) {
        try {
            long result;
            FolderInfo folderInfo = getFolderById(fo.getOwnerId(), fo.getId());
            if (null != folderInfo) {
                String[] whereValue = getQueryValue(fo.getId(), fo.getOwnerId());
                result = getDb().update("tb_folder_list", fo.toContentValues(),
                        getQueryKey(), whereValue);
            } else {
                result = getDb().insert("tb_folder_list", null, fo.toContentValues());
            }

            return result;
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "insertFolder is fail:" + e.getLocalizedMessage());
        }
        return -1;
    }

    @Override
    public void insertOrUpdateFolder(FolderResponse fo, Context context) {
        try {
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.valueOf(fo);

            FolderInfo folderInfoLocal = getFolderById(fo.getOwnerBy(), fo.getId());

            if (folderInfoLocal != null) {
                String[] whereValue = getQueryValue(fo.getId(), fo.getOwnerBy());
                getDb().update("tb_folder_list", folderInfo.toContentValues(),
                        getQueryKey(), whereValue);
            } else {
                folderInfo.setSync(false);
                getDb().insert("tb_folder_list", null, folderInfo.toContentValues());
            }

        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "insertFolder is fail:" + e.getLocalizedMessage());
        }

    }

    @Override
    public List<FolderInfo> getFolderList(String ownerId, String folderId) {
        List<FolderInfo> fileInfoList = new ArrayList<FolderInfo>();
        try {

            if(folderId == null){
                return fileInfoList;
            }

            // getSubCollectQueryKey has the same three-placeholder shape as getQueryKey, so
            // getQueryValue fills it positionally with folderId as parent_folder_id.
            String sql = "select * from tb_folder_list where " +  getSubCollectQueryKey() ;
            Cursor cursor = getDb().rawQuery(sql,  getQueryValue(folderId,ownerId));

            if (cursor.moveToFirst()) {
                do {
                    FolderInfo fileInfo = new FolderInfo();
                    fileInfo.fromCursor(cursor);
                    fileInfoList.add(fileInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFolderList is fail:" + e.getLocalizedMessage());
        }
        return fileInfoList;
    }

    @Override
    public HashMap<String, FolderInfo> getMappedFolderDatas(String ownerId, String folderId) {
        HashMap<String, FolderInfo> map = new HashMap<>();
        if (StringUtil.isBlank(folderId)) {
            return map;
        }

        Cursor cursor = null;
        try {
            String sql = "select * from tb_folder_list where " +  getSubCollectQueryKey() ;
            cursor = getDb().rawQuery(sql,  getQueryValue(folderId,ownerId));
            if (cursor == null) {
                return map;
            }
            while (cursor.moveToNext()) {
                FolderInfo folder = new FolderInfo();
                folder.fromCursor(cursor);
                map.put(folder.getId(), folder);
            }

        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFolderList is fail:" + e.getLocalizedMessage());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }

        return map;
    }

    /**
     * Returns null when folderId is null, but an empty list when the query finds nothing or fails.
     * The page index comes from application state rather than from a parameter.
     */
    @Override public List<FolderInfo> getFolderListPage(String ownerId, String folderId, int flag) {
        List<FolderInfo> folderInfoList = null;
        if(folderId == null){
            LogUtil.e(LOG_TAG, "folderId is null");
            return folderInfoList;
        }

        // flag 1 switches to the share page size and page counter. For example, flag 0 with
        // getMyCloudDrivePage() = 2 gives LIMIT 25 OFFSET 50, which is rows 51 to 75, newest
        // server_mtime first.
        int limintPage = 25;
        int offset = ShareDriveApplication.getInstance().getMyCloudDrivePage() * limintPage;

        if(1 == flag){
            limintPage = 10;
            offset = ShareDriveApplication.getInstance().getMySharePage() * limintPage;
        }
        folderInfoList = new ArrayList<FolderInfo>();

        try {

            String sql = "select * from tb_folder_list where " +  getSubCollectQueryKey() + " Order by server_mtime desc limit ? offset ?" ;
            // Five bind values fill the three filter placeholders and then LIMIT and OFFSET.
            // SQLite converts the numeric strings into integers.
            Cursor cursor = getDb().rawQuery(sql,  new String[]{folderId, ownerId, getCurrentUserId(),String.valueOf(limintPage), String.valueOf(offset)});
            if (cursor.moveToFirst()) {
                do {
                    FolderInfo folderInfo = new FolderInfo();
                    folderInfo.fromCursor(cursor);
                    folderInfoList.add(folderInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFolderListPage is fail:" + e.getLocalizedMessage());
        }

        return folderInfoList;
    }

    /**
     * startPage counts from 1. With startPage 3 and limitPage 20 the offset is (3-1)*20 = 40, so
     * rows 41 to 60 come back. Returns null for a null folderId, otherwise a list that may be
     * empty.
     */
    @Override public List<FolderInfo> getFolderListByPage(int startPage, int limitPage, String ownerId,
        String folderId, String sortSequence, String sortBy) {

        int offset = (startPage - 1)*limitPage;


        List<FolderInfo> folderInfoList = null;
        if(folderId == null){
            LogUtil.e(LOG_TAG, "folderId is null");
            return null;
        }
        String sort = "desc";
        // Only the exact string "DESC" selects descending order. "desc", null or any other value
        // gives ascending order.
        if (!"DESC".equals(sortSequence)) {
            sort = "asc";
        }
        //目前只支持按时间，名字，大小排序
        String order = "server_mtime";
        if ("size".equals(sortBy)) {
            order = "file_size";
        } else if ("name".equals(sortBy)) {
            order = "file_name";
        }
        folderInfoList = new ArrayList<FolderInfo>();

        try {

            String sql;

            // Sorting by name uses COLLATE NOCASE so that, for example, "apple" comes before
            // "Banana". The default binary collation would put every upper-case initial first.
            if("name".equals(sortBy)) {
                sql = "select * from tb_folder_list where " + getSubCollectQueryKey()
                    + " Order by " +order + " collate nocase " + sort + " limit ? offset ?";
            }else{
                sql = "select * from tb_folder_list where " + getSubCollectQueryKey()
                    + " Order by " +order + " "  + sort + " limit ? offset ?";
            }


            Cursor cursor = getDb().rawQuery(sql, new String[] {folderId, ownerId, getCurrentUserId(),
                String.valueOf(limitPage), String.valueOf(offset)});
            while(cursor.moveToNext()) {
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.fromCursor(cursor);
                folderInfoList.add(folderInfo);
            }
            cursor.close();
        } catch(Exception e) {
            LogUtil.e(LOG_TAG, "getFolderListPage is fail:" + e.getLocalizedMessage());
        }

        return folderInfoList;
    }

    @Override
    @Deprecated
    public List<FolderInfo> getFolderListPage(int flag, String ownerId, String folderId,
        String sortSequence, String orderByField) {
        String sort = "desc";
        if (!"DESC".equals(sortSequence)) {
            sort = "asc";
        }
        //目前只支持按时间，名字，大小排序
        String order = "server_mtime";
        if ("size".equals(orderByField)) {
            order = "file_size";
        } else if ("name".equals(orderByField)) {
            order = "file_name";
        }


        List<FolderInfo> folderInfoList = null;
        if (folderId == null) {
            LogUtil.e(LOG_TAG, "folderId is null");
            return folderInfoList;
        }
        int limitPage = 25;
        int offset = ShareDriveApplication.getInstance().getMyCloudDrivePage() * limitPage;

        if (1 == flag) {
            limitPage = 10;
            offset = ShareDriveApplication.getInstance().getMySharePage() * limitPage;
        }
        folderInfoList = new ArrayList<FolderInfo>();

        try {
            String sql;
            if ("name".equals(orderByField)) {
                sql = "select * from tb_folder_list where " + getSubCollectQueryKey() + " Order by " +order + " collate nocase " +
                    sort + " limit ? offset ?";
            } else {
                sql = "select * from tb_folder_list where " + getSubCollectQueryKey() + " Order by " +order + " " +
                    sort + " limit ? offset ?";
            }


            Cursor cursor = getDb().rawQuery(sql, new String[] {
                folderId, ownerId, getCurrentUserId(), String.valueOf(limitPage), String.valueOf(offset)
            });
            while (cursor.moveToNext()) {
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.fromCursor(cursor);
                folderInfoList.add(folderInfo);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFolderListPage is fail:" + e.getLocalizedMessage());
        }

        return folderInfoList;
    }

    @Override
    public void deleteFolder(String ownerId, String folderId) {
        try {
            if(folderId == null){
                return;
            }
            getDb().execSQL("delete from tb_folder_list where "+getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteFolder is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public FolderInfo getFolderById(String ownerId, String folderId) {
        FolderInfo fileInfo = null;

        if(folderId == null){
            return fileInfo;
        }

        try {
            String sql = "select * from tb_folder_list where " + getQueryKey() + " order by id desc" ;
            Cursor cursor = getDb().rawQuery(sql, getQueryValue(folderId, ownerId));
            if (cursor.moveToFirst()) {
                fileInfo = new FolderInfo();
                fileInfo.fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFolderById is fail:" + e.getLocalizedMessage());
        }
        return fileInfo;
    }
    @Override
    public void updateLocalPath(String ownerId, String folderId, String locapath) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("local_path", locapath);
            getDb().update("tb_folder_list", cv, getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateLocalPath is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void updateTransStatus(String ownerId, String folderId, int status) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("trans_status", status);
            getDb().update("tb_folder_list", cv, getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateTransStatus is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Writes the same column as move, but with no null guard on folderId.
     */
    @Override public void updateParent(String ownerId, String folderId, String parent) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("parent_folder_id", parent);
            getDb().update("tb_folder_list", cv, getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateParent is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public int updateSyncStatuc(String ownerId, String folderId, int issync) {
        try {
            String[] whereValue = getQueryValue(folderId, ownerId);
            ContentValues cv = new ContentValues();
            cv.put("issync", issync);

            return getDb().update("tb_folder_list", cv, getQueryKey(), whereValue);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateSyncStatuc is fail:" + e.getLocalizedMessage());
        }
        return -1;
    }

    @Override
    public void updateLastRefreshTime(String ownerId, String folderId, long lastRefreshTime) {
        if(folderId == null){
            return;
        }

        try {
            ContentValues cv = new ContentValues();
            cv.put("last_refresh_time", lastRefreshTime);
            getDb().update("tb_folder_list", cv, getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateLastRefreshTime is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public long getLastRefreshTime(String ownerId, String folderId) {
        long lastRefreshTime = 0;
        if(folderId == null){
            return lastRefreshTime;
        }
        try {

            String sql = "select * from  tb_folder_list where " + getQueryKey() ;
            Cursor cursor = getDb().rawQuery(sql,  getQueryValue(folderId, ownerId));

            if (cursor.moveToFirst()) {
                lastRefreshTime = cursor.getLong(cursor
                    .getColumnIndex("last_refresh_time"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getLastRefreshTime is fail:" + e.getLocalizedMessage());
        }
        return lastRefreshTime;
    }

    /**
     * Reads local_last_modify_time, which updateLastUpdateTime fills. It falls back to 0 in the
     * same cases as getLastRefreshTime.
     */
    @Override public long getLastUpdateTime(String ownerId, String folderId) {
        long lastUpdateTime = 0;
        if (folderId == null) {
            return lastUpdateTime;
        }

        try {
            String sql = "select * from tb_folder_list where " + getQueryKey();
            Cursor cursor = getDb().rawQuery(sql, getQueryValue(folderId, ownerId));

            if (cursor.moveToFirst()) {
                lastUpdateTime = cursor.getLong(cursor
                    .getColumnIndex("local_last_modify_time"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getLastUpdateTime is fail:" + e.getLocalizedMessage());
        }
        return lastUpdateTime;
    }

    @Override public void updateLastUpdateTime(String ownerId, String folderId) {
        if (folderId == null) {
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            // Stores the device's wall-clock time in epoch milliseconds, so it is not comparable
            // with server_mtime set from server responses.
            cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());

            getDb().update("tb_folder_list", cv, getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateLastUpdateTime is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void updateLocalSaveState(FileFolderInfo fileFolderInfo) {
        try {

            if(fileFolderInfo.getId() != null) {
                getDb().update("tb_folder_list", fileFolderInfo.getSyncStateCV(), getQueryKey(),
                    getQueryValue(fileFolderInfo.getId(), fileFolderInfo.getOwnerBy()));
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateLocalSaveState is fail:" + e.getLocalizedMessage());
        }

    }

    /**
     * The row is found by oldFile's owner and id, while the new name and modification time come
     * from the arguments.
     */
    @Override public void rename(String newName, FolderResponse frServer, FileFolderInfo oldFile) {

        rename(newName,frServer,oldFile.getOwnerId(),oldFile.getId());
    }

    @Override
    public void rename(String newName, FolderResponse frServer, String ownerId, String folderID) {
        if(folderID == null){
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("file_name", newName);
            cv.put("server_mtime", frServer.getModifiedAt());

            getDb().update("tb_folder_list", cv, getQueryKey(),
                getQueryValue(folderID, ownerId));

        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "renameFolder is fail:" + e.getLocalizedMessage());
        }
    }



    /**
     * fileTarget's id becomes the new parent of fileDrag. Both owner and source id come from the
     * dragged folder.
     */
    @Override public void move(FileFolderInfo fileDrag,FileFolderInfo fileTarget) {
        move(fileDrag.getOwnerId(),fileTarget.getId(),fileDrag.getId());

    }

    @Override
    public void move(String ownerId, String distFolderId, String sourceFolderId) {
        if(sourceFolderId == null){
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("parent_folder_id", distFolderId);

            getDb().update("tb_folder_list", cv, getQueryKey(),
                getQueryValue(sourceFolderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "moveFolder is fail:" + e.getLocalizedMessage());
            return;
        }
    }

    @Override
    public void deleteAll() {
        try {
            String whereClause = "current_user_jd=?";
            String[] whereArgs = new String[] {
                getCurrentUserId()
            };
            getDb().delete("tb_folder_list", whereClause, whereArgs);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }

    @Override public FolderInfo getFolderByName(FileFolderInfo source, String name) {
        return getFolderByName(source.getOwnerId(),name);
    }

    @Override
    public FolderInfo getFolderByName(String ownerId, String name) {
        FolderInfo folderInfo = null;

        if(name == null){
            return folderInfo;
        }

        try {
            Cursor cursor = getDb().rawQuery(
                "select * from tb_folder_list where file_name"
                    + "=? and owner_by=? and "
                    + "current_user_jd=? order by id desc",
                new String[] { name, ownerId, getCurrentUserId() });
            if (cursor.moveToFirst()) {
                folderInfo = new FolderInfo();
                folderInfo.fromCursor(cursor);
                // The sync flag is set again straight from the issync column, with 1 read as true
                // and any other value as false.
                boolean isSynca = false;
                int sync = cursor.getInt(cursor.getColumnIndex("issync"));
                if (sync == 1) {
                    isSynca = true;
                }
                folderInfo.setSync(isSynca);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFolderByName is fail:" + e.getLocalizedMessage());
        }

        return folderInfo;
    }




    @Override public List<FolderInfo> getSearchFolderList(FileFolderInfo folder, String searchName) {
        return getSearchFolderList(folder.getOwnerId(),searchName);
    }

    /**
     * Finds folders of this owner anywhere in the tree whose name contains searchName. SQLite's
     * LIKE ignores case for ASCII letters, and a % or _ inside searchName acts as a wildcard.
     */
    @Override
    public List<FolderInfo> getSearchFolderList(String ownerId, String searchName) {
        List<FolderInfo> fileInfoList = new ArrayList<FolderInfo>();
        try {
            Cursor cursor = getDb().rawQuery("select * from tb_folder_list where "
                    + "owner_by"
                    + "=? and current_user_jd = ? and "
                    + "file_name like ?",
                new String[] { ownerId, getCurrentUserId(), "%" + searchName + "%" });
            while (cursor.moveToNext()) {
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.fromCursor(cursor);
                fileInfoList.add(folderInfo);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getFolderList is fail:" + e.getLocalizedMessage());
        }
        return fileInfoList;
    }

    @Override public void setChangedFolderId(FileFolderInfo folder, String changed_folderId) {
        setChangedFolderId(folder.getOwnerId(),folder.getId(),changed_folderId);
    }


    @Override
    public void setChangedFolderId(String ownerId, String folderId, String changed_folderId) {
        if(folderId == null){
            return;
        }
        try {

            ContentValues cv = new ContentValues();
            cv.put("changed_folderId", changed_folderId);
            getDb().update("tb_folder_list", cv, getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateLastRefreshTime is fail:" + e.getLocalizedMessage());
        }
    }

    @Override public String getChangedFolderId(FileFolderInfo folder) {
        return getChangedFolderId(folder.getOwnerId(),folder.getId());
    }

    @Override public String getChangedFolderId(String ownerId, String folderId) {
        // Returns "0" when folderId is null or no row matches. If the row exists but the column is
        // NULL, Cursor.getString returns null, so callers can get null as well as "0".
        String changed_folderId = "0";

        if(folderId == null){
            return changed_folderId;
        }

        try {

            String sql = "select * from  tb_folder_list where " + getQueryKey() ;
            Cursor cursor = getDb().rawQuery(sql,  getQueryValue(folderId, ownerId));

            if (cursor.moveToFirst()) {
                changed_folderId = cursor.getString(cursor
                    .getColumnIndex("changed_folderId"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "getLastRefreshTime is fail:" + e.getLocalizedMessage());
        }
        return changed_folderId;
    }

    @Override public void setFolderLink(FileFolderInfo folder, boolean isShare) {
        setFolderLink(folder.getOwnerId(),folder.getId(),isShare);
    }

    @Override
    public void setFolderLink(String ownerId, String folderId, boolean isShare) {
        if(folderId == null){
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            // ContentValues keeps the Boolean, and SQLite stores it in isshare_link as the integer
            // 1 or 0.
            cv.put("isshare_link", isShare);
            getDb().update("tb_folder_list", cv, getQueryKey(), getQueryValue(folderId, ownerId));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "updateShareLink is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void cleanCatch() {
        try {
            ContentValues values = new ContentValues();
            values.put("trans_status", 0);
            values.put("issync", 0);

            String whereClause = "current_user_jd=?";
            String[] whereArgs = new String[] {
                getCurrentUserId()
            };
            getDb().update("tb_folder_list",values,whereClause,whereArgs);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }

    @Override
    public long getLastUpdateTime(String objectId) {
        return 0L;
    }

    @Override
    public void updateLastUpdateTime(String objectId) {
    }

    @Override
    public FolderInfo getFolderById(FileFolderInfo folder) {
        return getFolderById(folder.getOwnerId(), folder.getId());
    }

    @Override
    public FolderInfo getFolderById(FolderResponse frServer) {
        return getFolderById(frServer.getOwnerBy(), frServer.getId());
    }

    @Override
    public void updateSyncStatuc(FolderResponse frServer, int downloadStatusCacheDb) {
        updateSyncStatuc(frServer.getOwnerBy(), frServer.getId(), downloadStatusCacheDb);
    }

    @Override
    public void rename(FolderResponse frServer, FileFolderInfo oldFile) {
        rename(frServer.getName(), frServer, frServer.getOwnerBy(), frServer.getId());
    }

    /**
     * The placeholders must stay in the order id, owner, user, because getQueryValue fills them by
     * position.
     */
    private String getQueryKey() {
        return "id=? and owner_by=? and "
            + "current_user_jd=?";
    }

    private String getSubCollectQueryKey() {
        return "parent_folder_id=? and owner_by=? and "
            + "current_user_jd=?";
    }

    /**
     * Builds the bind values for both getQueryKey and getSubCollectQueryKey. getCurrentUserId is
     * called on each use, so a change of signed-in user affects the very next query.
     */
    private String[] getQueryValue(String folderId, String ownerid) {
        return new String[] { folderId, ownerid, getCurrentUserId() };
    }

    private String getCurrentUserId() {
        // The user id comes from the application singleton rather than from a field, so this DAO
        // holds no per-user state of its own.
        return ShareDriveApplication.getInstance().getWnerID();
    }

}
