/*
 * Stores and reads folder rows for one team space in a local SQLite table, mapping server folder
 * responses and FolderInfo objects to columns and back. The table name comes from the one-argument
 * constructor and the team space id from setTeamSpaceId, and both must be set before use. Nearly
 * every statement matches rows on both id and teamspace_id, so the same folder id can be stored
 * once per team space. Writes go through insert, update or execSQL on getDb(), and reads build
 * FolderInfo objects with fromCursor. Paged listings take their page number from the application's
 * page counters, and most methods catch every exception, log it and return an empty, null or
 * default value instead of throwing.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.service.FileHelper;
import com.huawei.onebox.util.ChinsesCharComp;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.FolderResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements ITeamSpaceFolderDao on top of BaseDao, whose getDb() gives the database handle that
 * every method here uses.
 */
public class TeamSpaceFolderDao extends BaseDao implements ITeamSpaceFolderDao{

    /**
     * Team space id bound into each id-based WHERE clause and written into teamspace_id on insert;
     * it is read from this field at call time, so it stays null until setTeamSpaceId is called.
     */
    private String mTeamSpaceId;

    public static final String LOG_TAG = "TeamSpaceFolderDao";

    /**
     * Table that every statement targets, concatenated directly into the SQL; only the
     * one-argument constructor sets it, so an instance built with the no-argument constructor has
     * a null table name.
     */
    public String TABLE_NAME;
    public TeamSpaceFolderDao() {

    }

    public TeamSpaceFolderDao(String tablename) {
        TABLE_NAME = tablename;
    }


    @Override
    public String getTeamSpaceId() {
        return mTeamSpaceId;
    }

    /**
     * Must be called before any read or write that filters on team space, because no method takes
     * the team space as a parameter.
     */
    @Override
    public void setTeamSpaceId(String mTeamSpaceId) {
        this.mTeamSpaceId = mTeamSpaceId;
    }

    /**
     * Inserts a row built from the server response unless a row with the same trimmed id already
     * exists in this team space, in which case it only logs. The lookup goes through
     * getFolderById, so a folder stored under another team space does not block the insert. issync
     * takes the caller's syncStu as given.
     */
    @Override
    public void insertFolder(FolderResponse folderResponse,int syncStu) {
        FolderInfo folderInfo = getFolderById(folderResponse.getId());
        if(folderInfo != null){
            LogUtil.e(LOG_TAG, "database FolderDao folderResponse.getOwnerBy():" + folderInfo.getOwnerBy());
        }
        // A null folderInfo short-circuits the check, so the response id is only trimmed after a
        // matching row was found.
        if(folderInfo != null && folderInfo.getId() != null && folderInfo.getId().trim().equals(folderResponse.getId().trim())){
            LogUtil.e(LOG_TAG, "FolderDao no need insertFile, id identical");
        }
        else {
            try {
                ContentValues cv = new ContentValues();
                cv.put("id", folderResponse.getId());
                cv.put("file_name", folderResponse.getName());
                // Rows written by this class always carry is_file 0.
                cv.put("is_file", 0);
                cv.put("owner_by", folderResponse.getOwnerBy());
                cv.put("parent_folder_id", folderResponse.getParent());
                cv.put("file_size", folderResponse.getSize());
                cv.put("server_ctime", folderResponse.getCreatedAt());
                cv.put("server_mtime", folderResponse.getModifiedAt());
                // Refresh time, transfer counters and the exist flag start at zero and local_path
                // starts empty for a new row, while both local times use the moment of the insert.
                cv.put("last_refresh_time", 0);
                cv.put("local_path", "");
                cv.put("client_ctime", folderResponse.getContentCreatedAt());
                cv.put("client_mtime", folderResponse.getContentModifiedAt());
                cv.put("static_status", folderResponse.getStatus());
                cv.put("trans_status", 0);
                cv.put("trans_status_ref_cnt", 0);
                cv.put("is_exist", 0);
                cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
                cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
                cv.put("description", folderResponse.getDescription());
                cv.put("isencrypt", folderResponse.getIsEncrypt());
                cv.put("isshare", folderResponse.getIsShare());
                cv.put("isshare_link", folderResponse.getIsSharelink());
                cv.put("issync", syncStu);
                cv.put("teamspace_id", mTeamSpaceId);
                // Exceptions are logged and swallowed here, so the caller cannot tell whether the
                // row was written.
                getDb().insert(TABLE_NAME, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "insertFolder is fail:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Uses the same column mapping as insertFolder but with no existence check, so calling it for
     * a folder that is already stored adds another row for the same id and team space when the
     * table allows it. After the insert it converts the response through FileHelper.createFolder
     * and returns that object. There is no try block, so exceptions from either step reach the
     * caller.
     */
    @Override
    public FileFolderInfo insertFolders(FolderResponse folderResponse,int syncStu) throws ClientException {
        ContentValues cv = new ContentValues();
        cv.put("id", folderResponse.getId());
        cv.put("file_name", folderResponse.getName());
        cv.put("is_file", 0);
        cv.put("owner_by", folderResponse.getOwnerBy());
        cv.put("parent_folder_id", folderResponse.getParent());
        cv.put("file_size", folderResponse.getSize());
        cv.put("server_ctime", folderResponse.getCreatedAt());
        cv.put("server_mtime", folderResponse.getModifiedAt());
        cv.put("last_refresh_time", 0);
        cv.put("local_path", "");
        cv.put("client_ctime", folderResponse.getContentCreatedAt());
        cv.put("client_mtime", folderResponse.getContentModifiedAt());
        cv.put("static_status", folderResponse.getStatus());
        cv.put("trans_status", 0);
        cv.put("trans_status_ref_cnt", 0);
        cv.put("is_exist", 0);
        cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        cv.put("description", folderResponse.getDescription());
        cv.put("isencrypt", folderResponse.getIsEncrypt());
        cv.put("isshare", folderResponse.getIsShare());
        cv.put("isshare_link", folderResponse.getIsSharelink());
        cv.put("issync", syncStu);
        cv.put("teamspace_id", mTeamSpaceId);
        getDb().insert(TABLE_NAME, null, cv);
        FileFolderInfo fileFolderInfo = FileHelper.createFolder( folderResponse );
        return fileFolderInfo;

    }

    /**
     * Overwrites the row matching the response id in the current team space. Only the columns put
     * here change: trans_status, issync, isshare_link and teamspace_id keep their stored values,
     * while last_refresh_time and trans_status_ref_cnt are reset to zero and local_path to empty.
     * If no row matches, nothing is written.
     */
    @Override
    public void updateFolder(FolderResponse folderInfoResponse) {
        try {
            String where = "id=?" + " and " + "teamspace_id"
                    + " = ?";
            String[] whereValue = {folderInfoResponse.getId(),mTeamSpaceId};
            ContentValues cv = new ContentValues();
            cv.put("id", folderInfoResponse.getId());
            cv.put("file_name", folderInfoResponse.getName());
            cv.put("is_file", 0);
            cv.put("owner_by", folderInfoResponse.getOwnerBy());
            cv.put("parent_folder_id", folderInfoResponse.getParent());
            cv.put("file_size", folderInfoResponse.getSize());
            cv.put("server_ctime", folderInfoResponse.getCreatedAt());
            cv.put("server_mtime", folderInfoResponse.getModifiedAt());
            cv.put("local_path", "");
            cv.put("client_ctime", folderInfoResponse.getContentCreatedAt());
            cv.put("client_mtime", folderInfoResponse.getContentModifiedAt());
            cv.put("last_refresh_time", 0);
            cv.put("static_status", folderInfoResponse.getStatus());
            cv.put("trans_status_ref_cnt", 0);
            cv.put("is_exist", 0);
            cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
            cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
            cv.put("description", folderInfoResponse.getDescription());
            cv.put("isencrypt", folderInfoResponse.getIsEncrypt());
            cv.put("isshare", folderInfoResponse.getIsShare());
            getDb().update(TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateFolder is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Keeps the caller's last refresh time, resets trans_status to zero and writes issync as 1 or
     * 0 from isSync(). isshare_link and teamspace_id are left as stored, and a missing row means
     * no change.
     */
    @Override
    public void updateFolder(FolderInfo folderInfo) {
        try {
            String where = "id=?" + " and " + "teamspace_id"
                    + " = ?";
            String[] whereValue = {folderInfo.getId(),mTeamSpaceId};
            ContentValues cv = new ContentValues();
            cv.put("id", folderInfo.getId());
            cv.put("file_name", folderInfo.getName());
            cv.put("is_file", 0);
            cv.put("owner_by", folderInfo.getOwnerBy());
            cv.put("parent_folder_id", folderInfo.getParent());
            cv.put("file_size", folderInfo.getSize());
            cv.put("server_ctime", folderInfo.getCreatedAt());
            cv.put("server_mtime", folderInfo.getModifiedAt());
            // local_path is cleared on every full update, so a path set by updateLocalPath does
            // not survive a later call to this method.
            cv.put("local_path", "");
            cv.put("client_ctime", folderInfo.getContentCreatedAt());
            cv.put("client_mtime", folderInfo.getContentModifiedAt());
            cv.put("last_refresh_time", folderInfo.getLastRefreshTime());
            // Null status and description are written as empty strings, so these columns never
            // receive null from this method.
            if (folderInfo.getStatus() != null) {
                cv.put("static_status", folderInfo.getStatus());
            } else {
                cv.put("static_status" , "");
            }
            cv.put("trans_status", 0);
            cv.put("trans_status_ref_cnt", 0);
            cv.put("is_exist", 0);
            cv.put("local_operation_time", Calendar.getInstance().getTimeInMillis());
            cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());

            if (folderInfo.getDescription() != null ){
                cv.put("description",folderInfo.getDescription());
            } else {
                cv.put("description","");
            }
            cv.put("isencrypt", folderInfo.isEncrypt());
            cv.put("isshare", folderInfo.isShare());
            cv.put("issync", folderInfo.isSync() == true ? 1 : 0);

            getDb().update(TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateFolder is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Builds the same values as updateFolder(FolderInfo) plus teamspace_id. It then looks the id
     * up in the current team space, updates the row if one exists and inserts a new one otherwise.
     * The lookup and the write are separate statements, not one atomic step.
     */
    @Override
    public void insertOrUpdateFolder(FolderInfo folderInfo,Context context) {
        try {
            String where = "id=?" + " and " + "teamspace_id" + " = ?";
            String[] whereValue = {folderInfo.getId(),mTeamSpaceId};
            ContentValues cv = new ContentValues();
            cv.put( "id", folderInfo.getId() );
            cv.put( "file_name",folderInfo.getName() );
            cv.put( "is_file",0 );
            cv.put( "owner_by",folderInfo.getOwnerBy() );
            cv.put( "parent_folder_id", folderInfo.getParent() );
            cv.put("file_size",folderInfo.getSize());
            cv.put( "server_ctime",folderInfo.getCreatedAt() );
            cv.put( "server_mtime",folderInfo.getModifiedAt() );
            cv.put( "local_path","" );
            cv.put( "client_ctime", folderInfo.getContentCreatedAt());
            cv.put( "client_mtime", folderInfo.getContentModifiedAt());
            cv.put("last_refresh_time",folderInfo.getLastRefreshTime());
            if (folderInfo.getStatus() != null ){
                cv.put( "static_status",folderInfo.getStatus() );
            }else {
                cv.put( "static_status","" );
            }
            cv.put( "trans_status",0 );
            cv.put("trans_status_ref_cnt",0);
            cv.put( "is_exist",0);
            cv.put("local_operation_time",Calendar.getInstance().getTimeInMillis());
            cv.put("local_last_modify_time",Calendar.getInstance().getTimeInMillis());
            if (folderInfo.getDescription() != null ){
                cv.put("description",folderInfo.getDescription() );
            } else {
                cv.put("description","" );
            }
            cv.put("isencrypt", folderInfo.isEncrypt());
            cv.put("isshare", folderInfo.isShare());
            cv.put("issync", folderInfo.isSync() == true ? 1 : 0);
            cv.put("teamspace_id", mTeamSpaceId);

            // getFolderById returns null both when no row exists and when its query fails, so a
            // failed lookup leads to an insert.
            FolderInfo folderIn = getFolderById( folderInfo.getId() );
            if( folderIn != null ){
                Log.i( "DebugTrace", folderIn.getName() + ":info name" );
                getDb().update(TABLE_NAME, cv, where, whereValue);
            } else {
                Log.i( "DebugTrace", "info null" );
                getDb().insert(TABLE_NAME, null, cv);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertFolder is fail:" + e.getLocalizedMessage());
        }
    }


    /**
     * Returns every child row of folderId in the current team space with no order or paging; a
     * null folderId or a query failure gives an empty list, never null.
     */
    @Override
    public List<FolderInfo> getFolderList(String folderId) {
        List<FolderInfo> fileInfoList = new ArrayList<FolderInfo>();
        try {
            if (folderId != null) {
                // Both ids are bound as arguments; only the table name is concatenated.
                Cursor cursor = getDb().rawQuery("select * from " + TABLE_NAME + " where " + "parent_folder_id"
                        + " = ? and " + "teamspace_id" + " = ?",new String[]{folderId,mTeamSpaceId});
                if (cursor.moveToFirst()) {
                    do {
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.fromCursor(cursor);
                        fileInfoList.add(folderInfo);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFolderList is fail:" + e.getLocalizedMessage());
        }
        return fileInfoList;
    }

    /**
     * Returns one page of children, newest first by server_mtime. Flag 1 gives pages of 10
     * numbered by the application's share page counter, and any other flag gives pages of 25
     * numbered by its cloud drive counter. With flag 1 and page 2, the query skips 20 rows and
     * returns up to 10.
     */
    @Override
    public List<FolderInfo> getFolderListPage(int flag, String folderId) {
        List<FolderInfo> fileInfoList = null;
        // A null folderId returns null rather than an empty list, unlike getFolderList, so callers
        // must check for null; a failed query still returns an empty list.
        if (null == folderId) {
            LogUtil.e(LOG_TAG, "folderId is null");
        } else {
            int pageCount = 25;
            int tempPage = 0;
            if (1 == flag) {
                pageCount = 10;
                tempPage = ShareDriveApplication.getInstance().getMySharePage();
            } else {
                tempPage = ShareDriveApplication.getInstance().getMyCloudDrivePage();
            }
            // Counters are zero-based: page 0 gives offset 0.
            int currpageCount = pageCount * tempPage;
            fileInfoList = new ArrayList<FolderInfo>();
            if (folderId != null) {
                try {
                    Cursor cursor = getDb().rawQuery("select * from " + TABLE_NAME + " where " + "parent_folder_id"
                            + " = ? and " + "teamspace_id" + " = ? Order by " + "server_mtime" + " desc limit ? offset ?",new String[]{folderId,mTeamSpaceId,String.valueOf(pageCount),String.valueOf(currpageCount)});
                    if (cursor.moveToFirst()) {
                        do {
                            FolderInfo folderInfo = new FolderInfo();
                            folderInfo.fromCursor(cursor);
                            fileInfoList.add(folderInfo);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(LOG_TAG, "getFolderListPage is fail:" + e.getLocalizedMessage());
                }
            }
        }
        return fileInfoList;
    }

    /**
     * Like the two-argument version but with a caller-chosen sort. way "DESC" sorts descending and
     * anything else, including null, ascending. field "size" sorts by file_size, "name" hands off
     * to getFolderListPageOrderByName, and any other value sorts by server_mtime. Only these fixed
     * strings are concatenated into the SQL, never the raw parameters.
     */
    @Override
    public List<FolderInfo> getFolderListPage(int flag, String folderId, String way, String field) {
        //file_size    file_name   server_mtime
        List<FolderInfo> fileInfoList = null;
        if (null == folderId) {
            LogUtil.e(LOG_TAG, "folderId is null");
        } else {
            String wayDB = "ASC";
            if ("DESC".equals(way)) {
                wayDB = "DESC";
            } else {
                wayDB = "ASC";
            }
            String fieldDB = "server_mtime";
            if ("size".equals(field)) {
                fieldDB = "file_size";
            } else if ("name".equals(field)) {
                // The name branch returns before paging is computed here; the callee does its own
                // paging and does not use the field argument passed to it.
                return getFolderListPageOrderByName(flag, folderId, way, "server_mtime");
            } else {
                fieldDB = "server_mtime";
            }

            int pageCount = 25;
            int tempPage = 0;
            if (1 == flag) {
                pageCount = 10;
                tempPage = ShareDriveApplication.getInstance().getMySharePage();
            } else {
                tempPage = ShareDriveApplication.getInstance().getMyCloudDrivePage();
            }
            // Example with flag 0 and page 3: 25 per page and offset 75, so rows 76 to 100 in sort
            // order.
            int currpageCount = pageCount * tempPage;
            fileInfoList = new ArrayList<FolderInfo>();
            Log.i("DebugTrace",mTeamSpaceId + ":mteamspaceid");
            Log.i("DebugTrace",folderId + ":folderid");
            if (folderId != null) {
                try {
                    Cursor cursor = getDb().rawQuery("select * from " + TABLE_NAME + " where " + "parent_folder_id"
                            + " = ? and " + "teamspace_id" + " = ? Order by "  + fieldDB + " "  + wayDB + " limit ? offset ?",new String[]{folderId,mTeamSpaceId,String.valueOf(pageCount),String.valueOf(currpageCount)});
                    if (cursor.moveToFirst()) {
                        do {
                            FolderInfo folderInfo = new FolderInfo();
                            folderInfo.fromCursor(cursor);
                            fileInfoList.add(folderInfo);
                        } while (cursor.moveToNext());
                    } else {
                        Log.i( "DebugTrace", "getFolderListPage size 0" );
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(LOG_TAG, "getFolderListPage is fail:" + e.getLocalizedMessage());
                }
            }

        }
        return fileInfoList;
    }

    /**
     * Sorts by name in memory rather than in SQL. It splits all child rows by whether the first
     * character's code is above 128, sorts each group with ChinsesCharComp in the chosen
     * direction, joins the groups and then cuts out the requested page. A null folderId returns
     * null, and a failed query leaves an empty list, which gives an empty page.
     */
    @Override
    public List<FolderInfo> getFolderListPageOrderByName(int flag, String folderId, String way, String field) {
        List<FolderInfo> fileInfoList = null;
        if (null == folderId) {
            LogUtil.e(LOG_TAG, "folderId is null");
        } else {
            String wayDB = "ASC";
            if ("DESC".equals(way)) {
                wayDB = "DESC";
            } else {
                wayDB = "ASC";
            }
            // All rows of the folder are read here and the page is taken after the name sort
            // below, so paging follows the name order.
            String fieldDB = "server_mtime";

            // Same page sizes and counters as the other paged reads.
            int pageCount = 25;
            int tempPage = 0;
            if (1 == flag) {
                pageCount = 10;
                tempPage = ShareDriveApplication.getInstance().getMySharePage();
            } else {
                tempPage = ShareDriveApplication.getInstance().getMyCloudDrivePage();
            }
            int currpageCount = pageCount * tempPage;
            fileInfoList = new ArrayList<FolderInfo>();
            if (folderId != null) {
                try {

                    // Collections.sort is stable, so folders the comparator ranks equal keep the
                    // server_mtime order from this query.
                    Cursor cursor = getDb().rawQuery(
                            "select * from " + TABLE_NAME +
                            " where " + "parent_folder_id" + " = ?" +
                            " and " + "teamspace_id" + " = ?" +
                            " Order by "  + fieldDB + " "  + wayDB,new String[]{folderId,mTeamSpaceId});
                    if (cursor.moveToFirst()) {
                        do {
                            FolderInfo folderInfo = new FolderInfo();
                            folderInfo.fromCursor(cursor);
                            fileInfoList.add(folderInfo);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(LOG_TAG, "getFolderListPage is fail:" + e.getLocalizedMessage());
                }
            }

            List<FolderInfo> fileInfoList2 = new ArrayList<FolderInfo>();
            List<FolderInfo> fileInfoList3 = new ArrayList<FolderInfo>();

            // Each name needs at least one character, since the first element of its char array is
            // read. Codes of 128 and below go to the second list and higher codes to the third.
            for (FolderInfo fileFolderInfo : fileInfoList) {
                char x = fileFolderInfo.getName().toCharArray()[0];
                if (x > 128) {
                    //中文
                    fileInfoList3.add(fileFolderInfo);
                } else {
                    //英文
                    fileInfoList2.add(fileFolderInfo);
                }
            }

            // The comparator takes the direction string, so both groups are sorted in the same ASC
            // or DESC order.
            ChinsesCharComp cmp = new ChinsesCharComp();
            cmp.setOrder(wayDB);
            Collections.sort(fileInfoList2, cmp);

            cmp.setOrder(wayDB);
            Collections.sort(fileInfoList3, cmp);

            fileInfoList = new ArrayList<FolderInfo>();
            // The group order follows the direction. Ascending puts the rest first, then the
            // above-128 group. Descending puts the above-128 group first, then the rest, so the
            // whole list reverses as one.
            if ("DESC".equals(way)) {
                fileInfoList.addAll(fileInfoList3);
                fileInfoList.addAll(fileInfoList2);
            } else {
                fileInfoList.addAll(fileInfoList2);
                fileInfoList.addAll(fileInfoList3);
            }
            // Both bounds are clamped to the list size, so a page past the end yields an empty
            // list instead of an exception. With 30 folders and 25 per page, page 1 gives indexes
            // 25 to 30 (five folders), and page 2 gives none.
            int from = Math.min(currpageCount, fileInfoList.size());
            int to = Math.min(currpageCount + pageCount, fileInfoList.size());
            // Copying the subList detaches the page from the full list.
            fileInfoList = new ArrayList<FolderInfo>(fileInfoList.subList(from, to));
        }
        return fileInfoList;
    }


    /**
     * Removes the row for this id in the current team space only; rows whose parent is this folder
     * are not touched. A null id does nothing.
     */
    @Override
    public void deleteFolder(String id) {
        if (id != null) {
            try {
                getDb().execSQL("delete from " + TABLE_NAME + " where "+ "id" + " = ? and " + "teamspace_id" + " = ?",new String[]{id,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "deleteFolder is fail:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 根据FileFolderID获取数据库的对象
     */
    @Override
    public FolderInfo getFolderById(String folderId) {
        // Returns the first row matching id and team space, ordered by id descending. It returns
        // null when folderId is null, nothing matches or the query throws. changed_folderId is not
        // among the selected columns.
        FolderInfo folderInfo = null;
        if (folderId != null) {
            try {
                Cursor cursor = getDb().query(TABLE_NAME, new String[]{"fid", "id", "file_name",
                        "owner_by", "is_file", "parent_folder_id",
                        "file_size", "server_ctime", "server_mtime",
                        "last_refresh_time", "local_path", "client_ctime",
                        "client_mtime", "static_status", "trans_status",
                        "trans_status_ref_cnt", "is_exist", "local_operation_time",
                        "local_last_modify_time", "description", "isencrypt",
                        "isshare","isshare_link","issync"}, "id = ?" + " and " + "teamspace_id" + " = ?",new String[]{folderId,mTeamSpaceId}, null, null, " id desc");
                if (cursor.moveToFirst()) {
                    folderInfo = new FolderInfo();
                    folderInfo.fromCursor(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getFolderById is fail:" + e.getLocalizedMessage());
            }
        }
        return folderInfo;
    }


    /**
     * 根据FileFolderID获取数据库的对象
     */
    @Override
    public FileFolderInfo getFileFolderById(String folderId) {
        // Runs the same query as getFolderById. The row is read into a FolderInfo, which the
        // declared FileFolderInfo type can hold because FolderInfo is a subtype of it.
        FileFolderInfo folderInfo = null;
        if (folderId != null) {
            try {
                Cursor cursor = getDb().query(TABLE_NAME, new String[]{"fid", "id", "file_name",
                        "owner_by", "is_file", "parent_folder_id",
                        "file_size", "server_ctime", "server_mtime",
                        "last_refresh_time", "local_path", "client_ctime",
                        "client_mtime", "static_status", "trans_status",
                        "trans_status_ref_cnt", "is_exist", "local_operation_time",
                        "local_last_modify_time", "description", "isencrypt",
                        "isshare","isshare_link","issync"}, "id = ?" + " and " + "teamspace_id" + " = ?",new String[]{folderId,mTeamSpaceId}, null, null, " id desc");
                if (cursor.moveToFirst()) {
                    folderInfo = new FolderInfo();
                    folderInfo.fromCursor(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getFileFolderById is fail:" + e.getLocalizedMessage());
            }
        }
        return folderInfo;
    }

    /**
     * 更新本地路径
     */
    @Override
    public void updateLocalPath(String folderId, String localPath) {
        // Stores localPath only for the folder in the current team space; a null folderId does
        // nothing.
        if (folderId != null) {
            try {
                getDb().execSQL("update  " + TABLE_NAME + " set " + "local_path" + "=?"+ " where " + "id" + " = ? and " + "teamspace_id" + " = ?",new String[]{localPath,folderId,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLocalPath is fail:" + e.getLocalizedMessage());
            }
        }
    }
    /**
     * 更新文件夹传输状态
     *
     * @param status
     */
    @Override
    public void updateTransStatus(int status, String folderId) {
        // Changes only trans_status and leaves every other column as stored; nothing happens if no
        // row matches.
        try {
            String where = "id=?" + " and " + "teamspace_id" + " = ?";
            String[] whereValue = {folderId,mTeamSpaceId};
            ContentValues cv = new ContentValues();
            cv.put("trans_status", status);
            getDb().update(TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateTransStatus is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Sets issync for one folder and returns the number of rows updated. 0 means no row matched
     * this id and team space, and -1 means the update threw.
     */
    @Override
    public int updateSyncStatuc(int syncStatus, String fileFolderId){
        int successCount = -1;
        try {
            String where = "id = ?" + " and " + "teamspace_id" + " = ?";
            String[] whereValue = {fileFolderId,mTeamSpaceId};
            ContentValues cv = new ContentValues();
            cv.put("issync", syncStatus);
            successCount = getDb().update(TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateSyncStatuc is fail:" + e.getLocalizedMessage());
        }

        return successCount;
    }
    /**
     * 更新刷新列表时间
     *
     * @param lastRefreshTime
     */
    @Override
    public void updateLastRefreshTime(String folderId, long lastRefreshTime) {
        // Binds the timestamp as its decimal string, so 1700 becomes "1700"; getLastRefreshTime
        // reads it back with getLong.
        if (folderId != null) {
            try {
                getDb().execSQL("update  " + TABLE_NAME + " set " + "last_refresh_time" + " = ? where " + "id" + " = ? and " + "teamspace_id" + " = ?",new String[]{lastRefreshTime +"",folderId,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLastRefreshTime is fail:" + e.getLocalizedMessage());
            }
        }
    }


    /**
     * 获取刷新列表时间
     */
    @Override
    public long getLastRefreshTime(String folderId) {
        // Returns 0 when folderId is null, no row matches or the query fails. Inserts also store
        // 0, so callers cannot tell a missing folder from a folder that was never refreshed.
        long lastRefreshTime = 0;
        if (folderId != null) {
            try {
                Cursor cursor = getDb().rawQuery("select * from  " + TABLE_NAME + " where " + "id" + " = ? and " + "teamspace_id" + " = ?"
                        ,new String[]{folderId,mTeamSpaceId});
                if (cursor.moveToFirst()) {
                    lastRefreshTime = cursor.getLong(cursor.getColumnIndex("last_refresh_time"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getLastRefreshTime is fail:" + e.getLocalizedMessage());
            }
        }
        return lastRefreshTime;
    }


    /**
     * 获取本地最后修改时间
     */
    @Override
    public long getLastUpdateTime(String folderId) {
        // Reads local_last_modify_time, which every insert and full update sets to the current
        // clock; it returns 0 in the same cases as getLastRefreshTime.
        long lastUpdateTime = 0;
        if (folderId != null) {
            try {
                Cursor cursor = getDb().rawQuery("select * from  " + TABLE_NAME + " where " + "id" + " = ? and " + "teamspace_id" + " = ?"
                        ,new String[]{folderId,mTeamSpaceId});
                if (cursor.moveToFirst()) {
                    lastUpdateTime = cursor.getLong(cursor.getColumnIndex("local_last_modify_time"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getLastUpdateTime is fail:" + e.getLocalizedMessage());
            }
        }
        return lastUpdateTime;
    }


    /**
     * 更新刷新列表操作时间
     */
    @Override
    public void updateLastUpdateTime(String folderId) {
        // Sets local_last_modify_time to the current time in milliseconds and leaves the other
        // columns unchanged.
        if (folderId != null) {
            try {
                getDb().execSQL("update  " + TABLE_NAME + " set " + "local_last_modify_time" + "=? where " + "id" + " = ? and " + "teamspace_id" + " = ?",new String[]{Calendar.getInstance().getTimeInMillis() + "",folderId,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLastUpdateTime is fail:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 重命名文件夹
     *
     * @param folderID 文件夹ID
     */
    @Override
    public void renameFolder(String name, FolderResponse folderResponse, String folderID) {
        // Updates only the name and server_mtime, taking the new modified time from the response.
        // If folderResponse is null, the exception is caught and logged and nothing changes.
        if (folderID != null) {
            try {
                getDb().execSQL("update " + TABLE_NAME + " set " + "file_name" + " = ? ," + " server_mtime"
                        + " = ? where " + "id" + " = ? and " + "teamspace_id" + " = ?",new String[]{name,folderResponse.getModifiedAt() + "",folderID,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "renameFolder is fail:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Changes only parent_folder_id, so the folder moves into the new parent's getFolderList
     * results; the parent id is not checked against stored rows.
     */
    @Override
    public void moveFolder(String parentID, String folderID) {
        if (folderID != null) {
            try {
                getDb().execSQL("update " + TABLE_NAME + " set " + "parent_folder_id"  + " = ? where " + "id" + " = ? and " + "teamspace_id" + " = ?",new String[]{parentID,folderID,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "moveFolder is fail:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Deletes every row of the table without a team space filter, so the rows of all team spaces
     * are removed.
     */
    @Override
    public void deleteAll() {
        try {
            getDb().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteAll is fail:" + e.getLocalizedMessage());
        }
    }


    /**
     * Finds a folder by exact name within the current team space. When several rows share the
     * name, the one that sorts first by id descending is returned. It returns null for a null
     * name, no match or a failed query.
     */
    @Override
    public FileFolderInfo getFolderByName(String folderName) {
        FileFolderInfo folderInfo = null;
        if (folderName != null) {
            try {
                Cursor cursor = getDb().query(TABLE_NAME, new String[]{"fid", "id", "file_name",
                                "owner_by", "is_file", "parent_folder_id",
                                "file_size", "server_ctime", "server_mtime",
                                "last_refresh_time", "local_path", "client_ctime",
                                "client_mtime", "static_status", "trans_status",
                                "trans_status_ref_cnt", "is_exist", "local_operation_time",
                                "local_last_modify_time", "description", "isencrypt",
                                "isshare", "isshare_link", "issync"},
                        "file_name = ?" + " and " + "teamspace_id" + " = ?",
                        new String[]{folderName,mTeamSpaceId}, null, null, " id desc");
                if (cursor.moveToFirst()) {
                    folderInfo = new FolderInfo();
                    folderInfo.fromCursor(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getFolderByName is fail:" + e.getLocalizedMessage());
            }
        }
        return folderInfo;
    }

    /**
     * Matches names that contain fileName anywhere, across every team space in the table, since
     * teamspace_id is not in the WHERE clause. % and _ inside fileName act as LIKE wildcards, and
     * a null fileName is concatenated as the text null. It returns an empty list on no match or
     * failure.
     */
    @Override
    public List<FileFolderInfo> getSearchFolderList(String fileName) {
        List<FileFolderInfo> fileInfoList = new ArrayList<FileFolderInfo>();
        try {
                Cursor cursor = getDb().rawQuery("select * from " + TABLE_NAME + " where " + "file_name" + " like ?",
                        new String[]{"%" + fileName+"%"});
                if (cursor.moveToFirst()) {
                    do {
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.fromCursor(cursor);
                        fileInfoList.add(folderInfo);
                    } while (cursor.moveToNext());
                }
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getFolderList is fail:" + e.getLocalizedMessage());
        }
        return fileInfoList;
    }

    /**
     * 设置changed folder id
     *
     * @param changeFolderId
     */
    @Override
    public void setChangedFolderId(String folderId, String changeFolderId) {
        // changeFolderId + "" turns a null argument into the text null rather than an SQL NULL; a
        // null folderId does nothing.
        if (folderId != null) {
            try {
                getDb().execSQL("update  " + TABLE_NAME + " set " + "changed_folderId" + "=?"
                        + " where " + "id" + " = ? and " + "teamspace_id" + " = ?",new String[]{changeFolderId +"",
                        folderId,mTeamSpaceId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "updateLastRefreshTime is fail:" + e.getLocalizedMessage());
            }
        }
    }


    /**
     * 获取changed folder id
     */
    @Override
    public String getChangedFolderId(String folderId) {
        // Defaults to "0" when folderId is null, no row matches or the query fails, while a
        // matching row whose changed_folderId is NULL yields null, not "0".
        String changedFolderId = "0";
        if (folderId != null) {
            try {
                Cursor cursor = getDb().rawQuery("select * from  " + TABLE_NAME + " where " + "id" + " = ? and " + "teamspace_id" + " = ?"
                        ,new String[]{folderId,mTeamSpaceId});
                if (cursor.moveToFirst()) {
                    changedFolderId = cursor.getString(cursor.getColumnIndex("changed_folderId"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "getLastRefreshTime is fail:" + e.getLocalizedMessage());
            }
        }
        return changedFolderId;
    }

}
