/*
 * Contract for remembering files already pre-uploaded, one row per owner, target folder and file
 * identity with local path and upload time. Callers insert or update a PreUploadObject and look
 * one up by the three key parts.
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.PreUploadObject;

public interface IPreUploadDao extends IBaseDao {

    String TABLE_NAME = "pre_upload_table";

    String OWNER_ID = "owner_id";

    String FOLDER_ID = "upload_folder_id";

    String FILE_IDENTITY = "file_identity";

    String LOCAL_FILEPATH = "local_filepath";

    String UPLOAD_TIME = "upload_time";

    /**
     * The primary key is (owner_id, upload_folder_id, file_identity), so one identity can be
     * recorded once per folder per owner.
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME + " (" +
            OWNER_ID + " text," +
            FOLDER_ID + " text," +
            FILE_IDENTITY + " text," +
            LOCAL_FILEPATH + " text," +
            UPLOAD_TIME + " integer," +
            "CONSTRAINT pk_tb_preupload_list PRIMARY KEY (" +
            OWNER_ID + "," +
            FOLDER_ID + "," +
            FILE_IDENTITY + "))";


    long insertPreUploadObject(PreUploadObject object);

    /**
     * Arguments match the key columns in order: owner, folder, then the identity hash.
     */
    PreUploadObject getPreUploadObject(String ownerId, String uploadFolderId, String hashSha1Md5);

    int updataPreUploadObject(PreUploadObject object);
}
