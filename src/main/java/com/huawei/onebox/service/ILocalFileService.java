/*
 * Declares the local store of the user's own cloud files: lookups by user id and parent folder id
 * or by a FileFolderInfo, writes fed from server FileInfoResponseV2 objects, and per-file sync,
 * transfer and local-path state. getMappedFileList returns the same children as getFileList, but
 * in a HashMap with String keys. The cache methods return nothing and take a Handler instead of
 * giving back a value. It extends ILocalService, so each implementation also carries the Android
 * Context it works with.
 */
package com.huawei.onebox.service;

import android.content.Context;
import android.os.Handler;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.HashMap;
import java.util.List;

/**
 * Several names repeat with different arguments. updateFile takes either a local FileInfo or a
 * server FileInfoResponseV2, and its three-argument form adds the boolean flags virtualFlag and
 * dirFlag. deleteFile sits beside deleteFileVirtual, and insertFile returns a long while
 * inserOrUpdateFile returns nothing, so callers choose the overload by which object they hold and
 * what they need back.
 */
public interface ILocalFileService extends ILocalService {
    // 查询文件夹下的所有文件
    public List<FileInfo> getFileList(String userId, String parentId);

    // 查询文件夹下的所有文件
    public List<FileInfo> getFileListPage(String userId, String parentId);

    // 查询文件夹下的所有文件
    public HashMap<String, FileInfo> getMappedFileList(String userId, String parentId);

    // 查询文件夹下的所有文件
    public List<FileInfo> getFileList(FileFolderInfo fileFolderInfo);

    // 根据Id查询文件
    public FileInfo getFileById(FileFolderInfo fileFolderInfo);

    // 查询文件夹下的所有文件和文件夹
    public List<FileFolderInfo> getFileFolderInfos(Context context, String userId, String parentId, String searchKey,
            String keyword);

    // 查询文件夹下的所有文件和文件夹
    public List<FileFolderInfo> searchInDB(String deviceId, String tempFolderId, Context context);

    // 插入文件信息
    public long insertFile(FileInfoResponseV2 object);

    // 插入文件信息
    public void inserOrUpdateFile(FileInfoResponseV2 object);

    // 更新文件信息
    public void updateFile(FileInfo fileInfo);

    // 更新文件信息
    public void updateFile(FileInfoResponseV2 object);

    // 更新文件信息
    public void updateFile(FileInfoResponseV2 object, boolean virtualFlag, boolean dirFlag);

    // 改名文件信息
    public FileFolderInfo renameFile(FileInfoResponseV2 item, FileFolderInfo fileInfo);

    // 删除文件信息
    public void deleteFile(FileFolderInfo fileFolderInfo);

    // 删除文件信息
    public void deleteFileVirtual(FileFolderInfo fileFolderInfo);

    // 移动文件
    public void moveFile(FileFolderInfo fileFolderInfo, FileFolderInfo destFolderInfo);

    // 下载
    public void syncFile(final FileFolderInfo fileFolderInfo, final String mobilePath);

    // 更新文件同步状态
    public void updateSyncStatus(FileFolderInfo fileFolderInfo, int status);

    // 传输状态
    public void updateTransStatus(FileFolderInfo fileFolderInfo, int status);

    // 更新文件本地地址
    public void updateLocalPath(FileFolderInfo fileFolderInfo, String mobilePath);

    // 取消文件同步:文件删除,本地路径清空
    public void cancelSyncFile(FileFolderInfo fileFolderInfo, String mobilePath);

    // 获取缓存路径
    public void getCloudDriveCache(Handler handler);

    // 删除缓存路径
    public void clearCloudDriveCache(Handler handler);
}
