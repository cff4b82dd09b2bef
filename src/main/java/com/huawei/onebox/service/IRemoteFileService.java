package com.huawei.onebox.service;

import android.content.Context;
import android.os.Handler;

import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;

import java.util.List;

/**
 * Server-side file operations. Most methods declare ClientException, but
 * getFileFolderList(Context, String, String) and getFileFolderListPage(Context, FileFolderInfo) do
 * not. Two paging styles exist: the list methods take pageNum and pageSize, while
 * getNodeListFromServer and searchNodeListFromServer take a limit and return a PagedList. Several
 * signatures differ from their ICloudDriveService counterparts. getServerAddress returns
 * ServerUrlV2 instead of a String. login needs a Context. downloadShareThumbnailIcon has no
 * deviceId. copyFile takes a CopyFileRequestV2 rather than a destination FileFolderInfo.
 * shareFileSaveMyCloud and the thumbnail downloads return void and report only through their
 * callback.
 */
public interface IRemoteFileService {
    /**
     * 获取文件按页查询
     * 
     * @param context
     * @param fileFolder
     * @param deviceId
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getSharedFileFolderList(boolean isRoot, Context context, FileFolderInfo fileFolder,
            String deviceId, int pageNum, int pageSize, String keyword, String rootFolder) throws ClientException;

    /**
     * get file response from server according to the object
     * 
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    FileInfoResponseV2 getFileResponse(FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 获取文件夹列表
     * 
     * @param context
     * @param userId
     * @param inodeId
     * @return
     */
    List<FileFolderInfo> getFileFolderList(Context context, String userId, String inodeId);

    /**
     * 获取文件夹列表
     * 
     * @param isRoot
     * @param context
     * @param userId
     * @param inodeId
     * @param deviceId
     * @param pageNum
     * @param pageSize
     * @param keyword
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getFileFolderList(boolean isRoot, Context context, String userId, String inodeId,
            String deviceId, int pageNum, int pageSize, String keyword) throws ClientException;

    /**
     * 获取文件夹页面
     * 
     * @param context
     * @param folderInfo
     * @return
     */
    List<FileFolderInfo> getFileFolderListPage(Context context, FileFolderInfo folderInfo);

    /**
     * 重命名文件
     *
     * @param fileInfo
     * @return
     * @throws ClientException
     */
    FileInfoResponseV2 renameFile(FileFolderInfo fileInfo, String fileName) throws ClientException;

    /**
     * 共享文件转存到云盘
     * 
     * @param userId
     * @param parentId
     * @param content
     * @param filePath
     * @param callback
     */
    void shareFileSaveMyCloud(String userId, String parentId, String content, String filePath,
            IFileRemoteServiceCallback callback);

    /**
     * 共享文件转存到云盘
     * 
     * @param userId
     * @param userIdList
     * @param content
     * @param filePath
     * @param callback
     */
    void shareFileSaveMyCloud(String userId, String content, String filePath, List<String> userIdList,
            IFileRemoteServiceCallback callback);

    /**
     * copy file
     * 
     * @param userId
     * @param fileId
     * @param request
     * @return
     * @throws ClientException
     */
    FileInfoResponseV2 copyFile(String userId, String fileId, CopyFileRequestV2 request) throws ClientException;

    /**
     * 移动文件
     *
     * @param fileFolderInfo
     * @param destinaFolderInfo
     * @return
     * @throws ClientException
     */
    String moveFile(FileFolderInfo fileFolderInfo, FileFolderInfo destinaFolderInfo) throws ClientException;

    /**
     * dowmload small size thumbnail
     * 
     * @param fileId
     * @param fileName
     * @param basePath
     * @param callback
     */
    void downloadThumbnailIcon(String fileId, String fileName, String basePath, IDownloadThumbnailCallback callback);

    /**
     * download share file thumnailed icon
     * 
     * @param fileId
     * @param fileName
     * @param cacheFilePath
     * @param callback
     */
    void downloadShareThumbnailIcon(String fileId, String fileName, String cacheFilePath,
            IDownloadThumbnailCallback callback);

    /**
     * 删除文件/文件夹异步
     * 
     * @param fileFolderInfo
     * @param handler
     * @throws ClientException
     */
    void deleteFileAsync(FileFolderInfo fileFolderInfo, AsyncTaskHandler handler) throws ClientException;

    /**
     * 删除文件/文件夹
     * 
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    String deleteFile(FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 获取移动列表
     * 
     * @param context
     * @param userId
     * @param inodeId
     * @param deviceId
     * @param pageNum
     * @param pageSize
     * @param keyword
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getMoveFolderList(Context context, String userId, String inodeId, String deviceId,
            int pageNum, int pageSize, String keyword) throws ClientException;

    /**
     * 获取移动的文件夹列表
     * 
     * @param context
     * @param userId
     * @param inodeId
     * @param deviceId
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getMoveFolderDB(Context context, String userId, String inodeId, String deviceId)
            throws ClientException;

    /**
     * 判断是否是最新版本
     * 
     * @param servicecontext
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    boolean isFileUpdate(Context servicecontext, FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 登录
     * 
     * @param cx
     * @param account
     * @param password
     * @return
     * @throws ClientException
     */
    UserResponseV2 login(Context cx, String account, String password) throws ClientException;

    /**
     * 登出
     * 
     * @return
     * @throws ClientException
     */
    String logout() throws ClientException;

    /**
     * 获取服务器地址
     * 
     * @param userId
     * @return
     * @throws ClientException
     */
    ServerUrlV2 getServerAddress(String userId) throws ClientException;

    /**
     * 获取文件夹列表页面
     * 
     * @param context
     * @param userId
     * @param inodeId
     * @param deviceId
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getFileFolderListPage(boolean isRoot, Context context, String userId, String inodeId,
            String deviceId, String keyword, Handler mhandler) throws ClientException;

    /**
     * 获取服务器列表分页
     * 
     * @param context
     * @param userId
     * @param inodeId
     * @param deviceId
     * @param keyword
     * @param handler
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getFileFolderListFromServer(Context context, String userId, String inodeId, String deviceId,
            String keyword, Handler handler) throws ClientException;

    /**
     * 查询云端列表
     * 
     * @param cx
     * @param pageNum
     * @param pageSize
     * @param keyword
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> searchRemote(Context cx, int pageNum, int pageSize, String keyword) throws ClientException;

    /**
     * 按页获取文件列表
     * 
     * @param userId
     * @param parentId
     * @param limit
     * @param keyword
     * @return
     * @throws ClientException
     */
    public PagedList<FileFolderInfo> getNodeListFromServer(Context context, String userId, String parentId, String keyword,
            String searchKey, int limit, Handler mHandler) throws ClientException;

    /**
     * 按页搜索文件列表
     * 
     * @param userId
     * @param parentId
     * @param limit
     * @param keyword
     * @return
     * @throws ClientException
     */
    public PagedList<FileFolderInfo> searchNodeListFromServer(Context context, String userId, String parentId,
            String keyword, String searchKey, int limit, Handler mHandler) throws ClientException;

    /**
     * Declares no ClientException, unlike the listing calls, so callers need not wrap it.
     */
    boolean getResourceIsChange();
}
