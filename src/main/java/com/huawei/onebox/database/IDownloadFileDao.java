/*
 * Contract for the download queue table: one row per file id and owner, with transfer status,
 * progress, byte counts, local path, object id and a sync flag. Callers insert a DownloadObject,
 * update its state or progress as the transfer runs, and read it back as the whole list, the
 * complete or incomplete subsets, or a single row by id and owner.
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.DownloadObject;

import java.util.List;

public interface IDownloadFileDao extends IBaseDao {

    String TABLE_NAME = "tb_download_file_list";

    /**
     * Column named "current_user_id", which is not the "current_user_jd" column used by the file
     * and folder tables.
     */
    String current_user_id = "current_user_id";
    /**
     * SQLite has no boolean type, so flags like these are stored as 0 and 1 in integer columns.
     */
    int REQUEST_SYNC_FALSE = 0;
    int REQUEST_SYNC_TRUE = 1;
    /**
     * Key (id, owner_by): the same file id under two owners gives two rows.
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME + "("
            + FIELD_ID + " integer,"
            + id + " text,"
            + owner_by + " text,"
            + file_name + " text,"
            + parent_folder_id + " text,"
            + trans_status + " integer ,"
            + current_progress + " integer,"
            + current_size + " integer,"
            + file_size + " integer,"
            + local_path + " text,"
            + objectID + " text, "
            + lastUpdateDate +" integer,"
            + isSync + " integer,"
            + current_user_id +" text,"
            + "CONSTRAINT pk_tb_shard_inode PRIMARY KEY (" + id + "," + owner_by + "))";

    /**
     * Builds the same CREATE TABLE text as TABLE_COMMAND.
     */
    String UPDATE_COMMAND = "Create table " + TABLE_NAME + "("
            + FIELD_ID + " integer,"
            + id + " text,"
            + owner_by + " text,"
            + file_name + " text,"
            + parent_folder_id + " text,"
            + trans_status + " integer ,"
            + current_progress + " integer,"
            + current_size + " integer,"
            + file_size + " integer,"
            + local_path + " text,"
            + objectID + " text, "
            + lastUpdateDate +" integer,"
            + isSync + " integer,"
            + current_user_id +" text,"
            + "CONSTRAINT pk_tb_shard_inode PRIMARY KEY (" + id + "," + owner_by + "))";



    long insertFile(DownloadObject downloadObject);

    List<DownloadObject> getDownloadFileList();

    void deleteFile(String fileId, String ownerBy);

    void updateDownloadState(String fileId, String ownerBy, int downloadState);

    /**
     * Progress and sizes are passed as long; SQLite integer columns hold up to 8 bytes, so full
     * Java long values fit.
     */
    void updateProgress(String fileId, String ownerBy, long currentProgress, long currentSize);

    int updateDownloadObject(DownloadObject downloadObject);

    List<DownloadObject> getComplateDownloadFileList();

    List<DownloadObject> getNotComplateDownloadFileList();

    DownloadObject getDownloadFileById(String fileId, String ownerBy);

}
