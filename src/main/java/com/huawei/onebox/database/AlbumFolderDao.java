/*
 * Keeps one row per owner and folder path in backup_album_folder_table, matching on the owner_id
 * and foldr_path columns. insertAlbumFolder looks the pair up with getAlbumFolder first and
 * inserts only when it is absent, and updates and deletes use the same two-column key taken from
 * getOwnerBy and getFolderPath. None of the methods catch exceptions, so database errors reach the
 * caller.
 */
package com.huawei.onebox.database;

import android.database.Cursor;

import com.huawei.onebox.entities.AlbumFolderInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderDao  extends BaseDao implements IAlbumFolderDao  {
    
    @Override
    public long getLastUpdateTime(String objectId) {
        return 0;
    }
    
    @Override
    public void updateLastUpdateTime(String objectId) {
    }

    @Override
    public long insertAlbumFolder(AlbumFolderInfo albumFolder) {
        // -1 is returned both when the folder already exists and when insert itself fails;
        // otherwise the result is the new row id.
        long ret = -1;

        // The existence check uses getOwnerBy and getFolderPath, the same pair that update and
        // delete match on, so a second insert for the same folder is skipped.
        AlbumFolderInfo temp = getAlbumFolder(albumFolder.getOwnerBy(), albumFolder.getFolderPath());
        if (temp == null) {
            ret = getDb().insert("backup_album_folder_table",
                    null,
                    albumFolder.toContentValues());
        }

        return ret;
    }
    
    @Override
    public AlbumFolderInfo getAlbumFolder(String ownerId, String folderPath) {
        AlbumFolderInfo result = null;

        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ").append("backup_album_folder_table");
        builder.append(" where ").append("owner_id").append("=?");
        builder.append(" and ").append("foldr_path").append("=?");
        cursor = getDb().rawQuery(builder.toString(),
                new String[] { ownerId, folderPath });
        if (cursor != null) {
            // getCount is checked before moveToFirst, and an empty result leaves result null.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result = new AlbumFolderInfo();
                    result.fromCursor(cursor);
                }
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public List<AlbumFolderInfo> getAlbumFolders(String ownerId) {
        // Returns an empty list, never null, when the owner has no folders.
        List<AlbumFolderInfo> result = new ArrayList<AlbumFolderInfo>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();

        builder.append("select * from ").append("backup_album_folder_table");
        builder.append(" where ").append("owner_id").append("=?");
        cursor = getDb().rawQuery(builder.toString(), new String[] { ownerId });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumFolderInfo f = new AlbumFolderInfo();
                f.fromCursor(cursor);
                result.add(f);
            }
            cursor.close();
        }

        return result;
    }
    
    @Override
    public void deleteAlumbFolderInfo(AlbumFolderInfo albumFolder) {
        String whereCase = "owner_id=? and foldr_path=?";

        getDb().delete("backup_album_folder_table", whereCase,
                        new String[]{albumFolder.getOwnerBy(),
                albumFolder.getFolderPath()});
    }

    @Override
    public int updateAlumbFolderInfo(AlbumFolderInfo albumFolder) {
        String whereCase = "owner_id=? and foldr_path=?";
     
        // Returns the number of rows changed; 0 means no stored row has this owner and path, and
        // nothing is inserted in that case.
        return getDb().update("backup_album_folder_table",
                              albumFolder.getAlbumFolderCV(),
                              whereCase,
                              new String[] { albumFolder.getOwnerBy(),
                                             albumFolder.getFolderPath() });
    }

    @Override
    public int clearByUserId(String ownerId) {
        String whereCase = "owner_id=?";

        // Returns how many of this owner's folder rows were removed; rows belonging to other
        // owners stay.
        return getDb().delete("backup_album_folder_table",
                                               whereCase,
                                               new String[]{
                        ownerId});
    }
}
