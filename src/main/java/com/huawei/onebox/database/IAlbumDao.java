/*
 * Contract for the album-backup store: one SQLite row per local photo path and owner, holding its
 * name, target parent folder, MD5, size, client timestamps and an integer status. Callers insert
 * files found on the device, then read the not-backed and failed lists, move rows between states
 * with the update methods, and delete rows by path, by folder or all at once. Column names come
 * from constants inherited from IBaseDao, so owner_by resolves to "owner_by".
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.AlbumFileInfo;

import java.util.List;

/**
 * 相册同步使用的文件源
 */
public interface IAlbumDao extends IBaseDao {
    /**
     * 相册表
     */
    String TABLE_NAME_ALBUM_SYNC_LIST = "tb_album_sync_list";

    /**
     * 相册表SQL语句
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME_ALBUM_SYNC_LIST + "("
            + IAlbumDao.owner_by + " text,"
            + IAlbumDao.file_name + " text,"
            + IAlbumDao.parent_folder_id + " text,"
            + IAlbumDao.local_path + " text,"
            + IAlbumDao.file_md5 + " text,"
            + IAlbumDao.file_size + " integer,"
            + IAlbumDao.status + " integer,"
            + IAlbumDao.client_ctime + " integer,"
            + IAlbumDao.client_mtime + " integer,"
            + "CONSTRAINT pk_tb_album_sync PRIMARY KEY (" + local_path + ","
            + owner_by  + "))";

    /**
     * Builds the same CREATE TABLE text as TABLE_COMMAND, column for column, including the key on
     * local_path and owner_by.
     */
    String UPDATE_COMMAND = "Create table " + TABLE_NAME_ALBUM_SYNC_LIST + "("
            + IAlbumDao.owner_by + " text,"
            + IAlbumDao.file_name + " text,"
            + IAlbumDao.parent_folder_id + " text,"
            + IAlbumDao.local_path + " text,"
            + IAlbumDao.file_md5 + " text,"
            + IAlbumDao.file_size + " integer,"
            + IAlbumDao.status + " integer,"
            + IAlbumDao.client_ctime + " integer,"
            + IAlbumDao.client_mtime + " integer,"
            + "CONSTRAINT pk_tb_album_sync PRIMARY KEY (" + local_path + ","
            + owner_by  + "))";

    /**
     * Status codes run 0 to 3 in the order new, backing up, succeeded, failed; each is a distinct
     * integer.
     */
    int ALBUM_STATUS_NEWFILE = 0;

    int ALBUM_STATUS_BACKING = 1;

    int ALBUM_STATUS_SUCCESS = 2;

    int ALBUM_STATUS_FAILURE = 3;

    /**
     * With the primary key on (local_path, owner_by), one path may appear once per owner; a second
     * row with both values equal breaks the constraint.
     */
    void insertFile(AlbumFileInfo albumFileInfo);

    void deleteAlbumByPath(String Path);

    List<AlbumFileInfo> getNotBackedFileList();

    List<AlbumFileInfo> getFailedAlbumInfoList();

    void deleteAllAlbumFiles();

    void deleteAllAlbumFilesByFolder(String folderId);

    int getRemainCount();

    void deleteAlbumFile(AlbumFileInfo albumFileInfo);

    void deleteFile(String filePath);

    long getUnBackupedSize();

    int updateAlbumState(AlbumFileInfo albumFileInfo);

    int updateAlbumStateToNew();

    long getTotalAlbumSize();

    AlbumFileInfo getFile(String localPath);

    AlbumFileInfo getFileByPath(String localPath);
}
