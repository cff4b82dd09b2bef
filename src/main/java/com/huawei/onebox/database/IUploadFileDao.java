package com.huawei.onebox.database;

import com.huawei.onebox.entities.UploadObject;

import java.util.List;

/**
 * 文件相关接口类.
 */
public interface IUploadFileDao extends IBaseDao {
    /**
     * Table holding queued and finished upload records.
     */
    String TABLE_NAME_UPLOAD_FILE_LIST = "tb_upload_file_list";


    /**
     * The primary key is (owner_by, parent_folder_id, local_path), so a local file can be queued
     * once per owner and target folder. A second insert with the same three values breaks the key.
     * fid is a plain integer column, not part of the key.
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME_UPLOAD_FILE_LIST
            + "("
            + "fid integer"
            + ",id text"
            + ",owner_by text"
            + ",file_sha1 text"
            + ",extend_identity text"
            + ",file_name text"
            + ",parent_folder_id text"
            + ",trans_status integer"
            + ",current_progress integer"
            + ",file_size integer"
            + ",current_size integer"
            + ",current_index integer"
            + ",local_path text"
            + ",upload_path text"
            + ",last_update_date integer"
            + ",type integer"
            + ",notify_id integer"
            + ",current_user_id text"
            + ",CONSTRAINT pk_tb_upload_list PRIMARY KEY("
            + "owner_by,"
            + "parent_folder_id,"
            + "local_path)"
            + ")";
    /**
     * Column name constant declared apart from the DDL string. It must stay equal to the
     * "current_user_id" literal in TABLE_COMMAND.
     */
    String current_user_id="current_user_id";
    /**
     * sql语句- 用来更新新的表。
     */
    String UPDATE_COMMAND = TABLE_COMMAND;


    /**
     * 判断是否全部完成上传.
     *
     * @return
     */
    List<UploadObject> getComplateUploadFileList();

    /**
     * 判断是否全部完成上传.
     *
     * @return
     */
    List<UploadObject> getNotComplateUploadFileList();

    /**
     * 获取异常文件列表.
     *
     * @return
     */
    List<UploadObject> getAlbumBackupFailuredLi();

    /**
     * 删除上传中一条记录.
     *
     * @param parentFolderId parentFolderId
     * @param fid            fid
     */
    void deleteFile(String parentFolderId, String fid);

    /**
     * deleteFile.
     *
     * @param item item
     */
    void deleteFile(UploadObject item);

    /**
     * 获取上传对象
     *
     * @param parentFolderId parentFolderId
     * @param fid            fid
     * @return 上传对象
     */
    UploadObject getUploadFileFileInfoById(String parentFolderId, String fid);

    /**
     * 方法用于获取上传对象.
     *
     * @param parentFolderId parentFolderId
     * @param fid            fid
     * @param fileSha1       fileSha1
     * @return UploadObject
     */
    UploadObject getUploadFileFileInfoBySha1(
            String parentFolderId, String fid, String fileSha1);

    /**
     * getUploadFile.
     *
     * @param ownerId        ownerId
     * @param localPath      localPath
     * @param parentFolderId parentFolderId
     * @return UploadObject
     */
    UploadObject getUploadFile(
            String localPath, String ownerId, String parentFolderId);

    /**
     * insertFile.
     *
     * @param uploadObject uploadObject
     * @return long
     */
    long insertFile(UploadObject uploadObject);

    /**
     * 更新断点记录.
     *
     * @param fid        fid
     * @param totalSize  totalSize
     * @param uploadSize uploadSize
     */
    void updateProgress(String fid, String totalSize, long uploadSize);

    /**
     * updateCurrentIndex.
     *
     * @param fid             fid
     * @param currentIndex    currentIndex
     * @param currentProgress currentProgress
     */
    void updateCurrentIndex(String fid, String currentIndex,
                            String currentProgress);

    /**
     * updateUploadUrl.
     *
     * @param fid               fid
     * @param id                id
     * @param parentFolderIdDto parentFolderIdDto
     */
    void updateUploadUrl(String parentFolderIdDto, String id,
                         String fid);

    /**
     * 更新上传状态
     *
     * @param parentFolderId parentFolderId
     * @param fid            fid
     * @param transStatus    传输状态
     */
    void updateUploadState(String parentFolderId, String fid, int transStatus);

    /**
     * updateUploadObject.
     *
     * @param uploadObject uploadObject
     * @return int
     */
    int updateUploadObject(UploadObject uploadObject);

    /**
     * getUploadFileList.
     *
     * @return List<UploadObject>
     */
    List<UploadObject> getUploadFileList();

    /**
     * 查询全部的记录.
     *
     * @return 数据库中的全部记录
     */
    List<Integer> getNotifyList();

    /**
     * 插入一条调用者的记录.
     *
     * @return 插入结果
     */
    long insertNotify(int type);

    /**
     * 删除一条调用者的记录.
     */
    void deleteNotify(int type);

    /**
     * 删除所有的调用者记录.
     */
    void deleteAllNotify();

}
