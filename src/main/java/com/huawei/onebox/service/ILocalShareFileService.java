/*
 * Declares local storage for files shared with the user, addressed by a device or user id plus a
 * file id rather than by FileFolderInfo objects. Entries arrive as server FileInfoResponseV2
 * objects through insertFile, which returns a long, or through inserOrUpdateFile. Sync, transfer
 * and local-path state is then updated per file id.
 */
package com.huawei.onebox.service;

import com.huawei.onebox.entities.FileInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.List;

/**
 * Extends ILocalService, so the Context getter and setter come with every implementation.
 */
public interface ILocalShareFileService extends ILocalService {

    // 插入文件信息
    public long insertFile(FileInfoResponseV2 object);

    // 插入文件信息
    public void inserOrUpdateFile(FileInfoResponseV2 object);

    // 更新文件信息
    public void updateFile(FileInfo fileInfo);

    // 更新文件信息
    public void updateFile(FileInfoResponseV2 object);

    // 根据Id查询文件
    public FileInfo getFileById(String deviceId, String fileId);

    // 删除文件信息
    public void deleteFile(String userId, String fileId);

    // 改名文件信息
    public void renameFile(String deviceId, String localId, String fileName);

    // 移动文件
    public void moveFile(String deviceId, String localId);

    // 同步文件
    public void syncFile(String localPath, String fileName);

    // 本地路径
    public void updateLocalPath(String deviceId, String fileId, String path);

    // 取消同步
    public void cancelSyncFile(String deviceId, String fileId, String fileName);

    // 查询文件夹下文件
    public List<FileInfo> getFileList(String userId, String inodeId);

    // 查询共享文件信息
    public FileInfo selectShareFile(String userid, String uuid);

    // 更新同步状态
    public void updateSyncStatus(String deviceId, int state, String fileId);

    // 更新传输状态
    public void updateTransStatus(String deviceId, int state, String fileId);
}
