package com.huawei.onebox.service;

import android.content.Context;
import android.os.Handler;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.CopyFileRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.List;

/**
 * Operations on shared files and folders. The list queries, search, rename, move, copy, delete and
 * reject declare ClientException. getFileFolderList(Context, String, String) and getFileResponse
 * declare none. getSharedFileFolderListPage takes a Handler instead of a page index and size, and
 * is meant only for page statistics. searchRemote pages by startIndex and endIndex, not by index
 * and size like the list methods. setShareResourceIsChanged takes a second flag for an owner
 * change, but getShareResourceIsChanged returns a single value.
 */
public interface IRemoteShareFileService {

    /**
     * get the file and folder list from server .
     *
     * @param isShared
     * @param context
     * @param ownerId
     * @param resId
     * @param pageIndex
     * @param pageSize
     * @param orderBy
     * @param des
     * @param parentId
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getSharedFileFolderList(boolean isShared, Context context,
                                                 String ownerId, String resId, int pageIndex,
                                                 int pageSize, String orderBy, String des,
                                                 String parentId) throws ClientException;

    /**
     * get file folder list of the share folder from server,only for page statistics.
     *
     * @param isShared
     * @param context
     * @param ownerId
     * @param resId
     * @param orderBy
     * @param handler
     * @param des
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getSharedFileFolderListPage(boolean isShared, Context context,
                                                     String ownerId, String resId, String orderBy,
                                                     Handler handler, String des) throws ClientException;

    /**
     * get the share resource list from DB.
     *
     * @param des
     * @param parentId
     * @param ownerId
     * @param orderBy
     * @param context
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getFileFolderList(String ownerId,
                                           boolean isShared, Context context, String orderBy,
                                           String des, int pageIndex, int pageSize, String parentId)
                                           throws ClientException;
    /**
     * get the source list from server.
     *
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getBaseServerShareResourceList() throws ClientException;

    /**
     * get the Share Resource List from server.
     *
     * @param context
     * @param searchText
     * @param ownerId
     * @param resId
     * @param orderBy
     * @return List<FileFolderInfo>
     * @throws ClientException
     */
    List<FileFolderInfo> getServerShareResourceList(Context context,
                                                    String searchText, String ownerId, String resId, String orderBy) throws ClientException;

    /**
     * Get the share resource Change marker.
     *
     * @return
     */
    boolean getShareResourceIsChanged();

    /**
     * Set the share resource change marker.
     *
     * @param isChanged
     * @param isOwnerChange
     */
    void setShareResourceIsChanged(boolean isChanged, boolean isOwnerChange);

    /**
     * 搜索
     */
    List<FileFolderInfo> searchRemote(Context context, int startIndex,
            int endIndex, String param) throws ClientException;

    /**
     * 重命名远程文件
     *
     * @param serId
     *            服务器地址标识
     * @param fileId
     *            需要重命名的文件Id
     * @param newName
     *            新文件名
     * @return 重命名后文件信息
     * @throws ClientException 重命名异常
     */
    FileInfoResponseV2 renameFile(String serId, String fileId,
            String newName) throws ClientException;

    /**
     * 移动远程文件
     *
     * @param serId
     *            服务器地址标识
     * @param sourceId
     *            需要移动的文件Id
     * @param request
     *            移动请求
     * @return 文件Id
     * @throws ClientException 异常信息
     */
    String moveFile(String serId, String sourceId,
            MoveFileRequestV2 request) throws ClientException;

    /**
     * 拷贝远程文件
     *
     * @param serId
     *            服务器地址标识
     * @param request
     *            拷贝请求
     * @return
     * @throws ClientException 异常信息
     */
    String copyFolder(String serId, CopyFileRequest request)
            throws ClientException;

    /**
     * 删除远程文件
     *
     * @param serId
     *            服务器地址标识
     * @param sourceOwnerBy
     *            需要删除的文件所属用户
     * @return
     * @throws ClientException
     */
    String deleteFile(String serId, String sourceOwnerBy)
            throws ClientException;

    /**
     * 获取云端文件
     *
     * @param context
     * @param ownerId
     * @param resId
     * @return
     */
    List<FileFolderInfo> getFileFolderList(Context context, String ownerId,
            String resId);

    /**
     * 源文件拷贝到目标文件夹
     *
     * @param sourceFile
     *            源文件对象
     * @param targetFile
     *            目标对象
     * @return
     * @throws ClientException
     *             服务端异常类
     */
    FileInfoResponseV2 copyFileToTarget(FileFolderInfo sourceFile,
            FileFolderInfo targetFile) throws ClientException;

    /**
     * 获取文件Response信息
     *
     * @param sourceOwnerBy
     * @return
     */
    FileInfoResponseV2 getFileResponse(String sourceOwnerBy);

    /**
     * 拒绝收到的共享资源
     *
     * @param serId
     * @param id
     * @param to
     * @throws ClientException
     */
    void rejectShare(String serId, long id, long to) throws ClientException;

}
