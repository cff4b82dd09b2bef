/*
 * Stores and reads download records in the tb_download_file_list table, keyed to the signed-in
 * owner ID from ShareDriveApplication. Every read goes through queryForResult, which turns each
 * cursor row into a DownloadObject and returns an empty or partial list instead of throwing.
 * getLastUpdateTime and getDownloadFileById take the first match from that list. insertFile calls
 * getDownloadFileById first, so a record with the same id and owner is stored once. Writes catch
 * and log their own exceptions, so callers see a failure only through the -1 return of insertFile
 * and updateDownloadObject.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileDao extends BaseDao implements IDownloadFileDao
{
    private static final String LOG_TAG = "DownloadFileDao";

    @Override
    public long getLastUpdateTime(final String objectId)
    {
        // Stays 0 when no row matches the id and current owner ID, or when the query fails.
        long lastUpdateTime = 0;
        String sql = "select * from tb_download_file_list where id=? and owner_by=?";
        String[] selectionArgs = { objectId ,ShareDriveApplication.getInstance().getWnerID()};
        List<DownloadObject> resList = queryForResult(sql, selectionArgs);

        if (null != resList && !resList.isEmpty())
        {
            DownloadObject obj = resList.get(0);
            lastUpdateTime = obj.getLastUpdateTime();
        }
        return lastUpdateTime;
    }

    @Override
    public void updateLastUpdateTime(final String objectId)
    {
        return;
    }

    public DownloadFileDao()
    {
        super();
    }

    @Override
    public long insertFile(final DownloadObject fileInfo)
    {
        // -1 is returned both when a matching row already exists and when an exception is thrown;
        // otherwise the value comes from SQLiteDatabase.insert, which gives the new row ID or -1
        // on error.
        long insertResult = -1;
        try
        {
            // The lookup uses id plus owner, so the same id under a different owner is inserted as
            // a separate row.
            DownloadObject fileInfoResponse = getDownloadFileById(fileInfo.getId(),fileInfo.getOwnerBy());
            if (fileInfoResponse != null)
            {
                LogUtil.e(LOG_TAG, "fileDao no need insertFile, id identical");
            }
            else
            {
                ContentValues cv = fileInfo.toContentValues();
                insertResult = getDb().insert("tb_download_file_list", null, cv);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
        }
        return insertResult;
    }

    @Override
    public int updateDownloadObject(final DownloadObject fileInfo)
    {
        // Stays -1 for a null argument or an exception; 0 means no row matched all three keys.
        int rowAffected = -1;
        if (fileInfo != null)
        {
            try
            {
                // Unlike deleteFile and updateDownloadState, this match also requires
                // current_user_id to equal the signed-in owner ID.
                String whereClause = "id=? and owner_by=? and current_user_id=?";
                String[] whereArgs =
                        { fileInfo.getId(), fileInfo.getOwnerBy(), ShareDriveApplication
                                .getInstance().getWnerID(), };
                rowAffected = getDb().update("tb_download_file_list",
                        fileInfo.toContentValues(), whereClause, whereArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "insertFile fail:" + e.getLocalizedMessage());
            }
        }
        return rowAffected;
    }

    @Override
    public void deleteFile(String id,String ownerBy)
    {
        // A null id skips the delete without logging; ownerBy is bound as given.
        if (id != null)
        {
            try
            {
                getDb().execSQL("delete from tb_download_file_list where id = ? and owner_by=?",
                        new String[]
                                { id,ownerBy });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "deleteFile is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateDownloadState(String id,String ownerBy,int transferState)
    {
        if (id != null)
        {
            try
            {
                getDb()
                        .execSQL(
                                "update tb_download_file_list set trans_status = ? where id = ? and owner_by=?",
                                new String[]
                                        { transferState + "", id, ownerBy });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "update transStatus is fail:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void updateProgress(String id,String ownerBy,long totalSize,long currentSize)
    {
        if (id != null)
        {
            try
            {
                String whereClause = "id=? and owner_by=?" ;
                String[] whereArgs =
                        { id, ownerBy };
                ContentValues cv = new ContentValues();
                // Each progress update also sets trans_status to 3 on the matching row.
                cv.put("trans_status", 3);
                cv.put("current_size", totalSize);
                cv.put("current_progress", currentSize);
                getDb().update("tb_download_file_list", cv, whereClause, whereArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "update transStatus is fail:" + e.getLocalizedMessage());
            }

        }
    }

    @Override
    public List<DownloadObject> getDownloadFileList()
    {
        // Returns every row for the signed-in user, whatever its trans_status.
        String sql = "select * from tb_download_file_list where current_user_id=?";
        String[] selectionArgs = { ShareDriveApplication.getInstance().getWnerID() };
        List<DownloadObject> fileInfoList = queryForResult(sql, selectionArgs);
        return fileInfoList;
    }

    @Override
    public List<DownloadObject> getComplateDownloadFileList()
    {
        // Together with getNotComplateDownloadFileList this splits the user's rows on
        // trans_status: this query keeps rows equal to 7 and the other keeps the rest. Rows whose
        // trans_status is NULL appear in neither, because SQL comparisons with NULL are never
        // true.
        String sql = "select * from tb_download_file_list where current_user_id=? and trans_status=?";
        String[] selectionArgs = { ShareDriveApplication.getInstance().getWnerID() ,"7"};
        List<DownloadObject> fileInfoList = queryForResult(sql, selectionArgs);
        return fileInfoList;
    }

    @Override
    public List<DownloadObject> getNotComplateDownloadFileList()
    {
        String sql = "select * from tb_download_file_list where current_user_id=? and trans_status<>?";
        String[] selectionArgs = { ShareDriveApplication.getInstance().getWnerID() ,"7"};
        List<DownloadObject> fileInfoList = queryForResult(sql, selectionArgs);
        return fileInfoList;
    }

    /**
     * Always returns a non-null list. On an exception it logs and returns the rows mapped so far,
     * so a failed read looks like an empty or shorter result. The cursor is closed in finally on
     * both paths.
     */
    private List<DownloadObject> queryForResult(String sql, String[] selectionArgs)
    {
        Cursor cursor = null;
        List<DownloadObject> fileInfoList = new ArrayList<DownloadObject>();
        try
        {
            cursor = getDb().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext())
            {
                DownloadObject fileInfo = new DownloadObject();
                // fromCursor reads the current row's columns; select * keeps every column
                // available to it.
                fileInfo.fromCursor(cursor);
                fileInfoList.add(fileInfo);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(LOG_TAG, "getFileList fail:" + e.getLocalizedMessage());
            return fileInfoList;
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return fileInfoList;
    }

    @Override
    public DownloadObject getDownloadFileById(final String id,String ownerBy)
    {
        DownloadObject downloadObject = null;
        String sql = "select * from tb_download_file_list where id = ? and owner_by=?";
        String[] selectionArgs = { id,ownerBy };
        List<DownloadObject> resList = queryForResult(sql, selectionArgs);
        // If more than one row shares the id and owner, only the first is used.
        if (null != resList && !resList.isEmpty())
        {
            downloadObject = resList.get(0);
        }
        return downloadObject;
    }

}
