package com.huawei.onebox.service;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.callback.IDownloadCallback;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.callback.IShareDownloadCallback;
import com.huawei.onebox.callback.IUpdateStateChangeListener;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.ShareDownloadTask;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.model.response.ADUser;
import com.huawei.sharedrive.sdk.android.modelV2.request.ClientInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.RefreshToken;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

public interface ICloudDriveService {
    /**
     * 查找邮箱列表
     *
     * @param mailFix
     * @return
     * @throws ClientException
     */
    public List<UserInfoV2> queryMailList(String mailFix)
            throws ClientException, Exception;

    /**
     * 查找邮箱列表
     *
     * @param mailFix
     * @return
     * @throws ClientException
     */
    public List<UserInfoV2> svQueryMailList(String mailFix)
            throws ClientException;

    /**
     * 重命名文件
     *
     * @param fileInfo
     * @return
     * @throws ClientException
     */
    public FileFolderInfo renameFile(Context context, FileFolderInfo fileInfo, String fileName)
            throws ClientException;

    /**
     * 重命名文件夹
     *
     * @param fileInfo
     * @return
     * @throws ClientException
     */
    public FileFolderInfo renameFolder(FileFolderInfo fileInfo, String folderName)
            throws ClientException;

    /**
     * 获取文件按页查询
     *
     * @param userId
     * @param inodeid
     * @param deviceId
     * @return
     * @throws ClientException
     */
    public List<FileFolderInfo> getSharedFileFolder(boolean isRoot, String userId, String inodeid, String deviceId,
            int pageNum, int pageSize, String keyword) throws ClientException;

    /**
     * 获取共享文件页面
     *
     * @param isRoot
     * @param context
     * @param userId
     * @param inodeid
     * @param pageNum
     * @param pageSize
     * @param deviceId
     * @param keyword
     * @return
     * @throws ClientException
     */
    public List<FileFolderInfo> getSharedFileFolderList(boolean isRoot, Context context, String userId, String inodeid,
            int pageNum, int pageSize, String deviceId, String keyword) throws ClientException;

    /**
     * Handler-taking variant of getSharedFileFolderList with no pageNum or pageSize, so the caller
     * does not choose the page. The argument order differs from that method: deviceId here comes
     * right after inodeid, and keyword comes last. userId, inodeid, deviceId and keyword are all
     * Strings, so passing them in the other method's order still compiles.
     */
    public List<FileFolderInfo> getSharedFileFolderListPage(boolean isRoot, Context context, String userId,
            String inodeid, String deviceId, Handler handler, String keyword) throws ClientException;

    /**
     * 获取最近一次更新状态
     *
     * @return
     */
    public boolean getResourceIsChange();

    /**
     * 获取展示的共享文件数据
     *
     * @param userId
     * @param inodeid
     * @return
     */
    public List<FileFolderInfo> getDBShareResourceList(String userId, String inodeid, boolean isRoot,
            int pageNum, int pageSize, String keyword);

    /**
     * Separate from getResourceIsChange and getInodeResourceIsChange. Callers must ask the flag
     * that matches the list they are showing.
     */
    public boolean getShareResourceIsChange();

    // 获取共享INode资源的更新状态
    public boolean getInodeResourceIsChange();

    /**
     * 获取服务器ServerAddress
     *
     * @param userId
     * @throws ClientException
     */
    public String getServerAddress(String userId) throws ClientException;

    /**
     * 获取文件夹列表
     *
     * @param userId
     * @param inodeid
     * @return
     */
    List<FileFolderInfo> getFileFolderList(String userId, String inodeid, String deviceId,
            int pageNum, int pageSize, String keyword) throws ClientException;

    /**
     * 获取文件夹页面
     *
     * @param userId
     * @param inodeid
     * @param deviceId
     * @return
     * @throws ClientException
     */
    public List<FileFolderInfo> getFileFolderListPage(String userId, String inodeid, String deviceId, String keyword)
            throws ClientException;

    // 获取文件夹页面
    public List<FileFolderInfo> getFileFolderListPage(FileFolderInfo folderInfo);

    /**
     * 获取文件夹排序
     *
     * @param userId
     * @param inodeid
     * @param deviceId
     * @return
     * @throws ClientException
     */
    public List<FileFolderInfo> sortFileFolder(String userId, String inodeid, String deviceId, int pageNum,
            int pageSize, String keyword) throws ClientException;

    /**
     * 获取文件夹列表页面
     *
     * @param isRoot
     * @param context
     * @param userId
     * @param inodeid
     * @param deviceId
     * @param handler
     * @param keyword
     * @return
     * @throws ClientException
     */
    public List<FileFolderInfo> getFileFolderListPage(boolean isRoot, Context context, String userId, String inodeid,
            String deviceId, String keyword, Handler handler) throws ClientException;

    /**
     * 查询文件夹
     *
     * @param request
     * @return
     * @throws ClientException
     */
    public FolderListResponseV2 searchFolder(FolderSearchRequestV2 request) throws ClientException;

    // 云端搜索
    public List<FileFolderInfo> searchInCloud(Context context, int pageNum, int pageSize, String keyword)
            throws ClientException;

    // 本地数据库搜索
    public List<FileFolderInfo> searchInDB(String deviceId, String tempFolderId, Context context);

    /**
     * 删除文件/文件夹
     *
     * @return
     */
    public String deleteAllFile(FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 删除文件/文件夹异步
     *
     * @param servicecontext
     * @param fileFolderInfo
     * @param handler
     * @throws ClientException
     */
    public void deleteAllFileAsync(Context servicecontext, FileFolderInfo fileFolderInfo, AsyncTaskHandler handler)
            throws ClientException;

    // 删除文件夹
    public String deleteAllFolder(FileFolderInfo fileFolderInfo) throws ClientException;

    // 删除文件夹异步
    public void deleteAllFolderAync(FileFolderInfo fileFolderInfo, AsyncTaskHandler handler) throws ClientException;

    /**
     * 删除文件夹，不删除文件
     *
     * @param deviceId
     */
    public void deleteInodeFileOrFolder(String deviceId, String ownerId);

    /**
     * 获取移动文件夹列表
     *
     * @param userId
     * @param inodeid
     * @param deviceId
     * @return
     * @throws ClientException
     */
    public List<FileFolderInfo> getMoveFolderList(String userId, String inodeid, String deviceId, int pageNum,
            int pageSize, String keyword) throws ClientException;

    /**
     * 获取移动文件夹数据库
     *
     * @return
     */
    public List<FileFolderInfo> getMoveFolderListDB(String userId, String inodeid, String deviceId)
            throws ClientException;

    /**
     * 移动文件夹
     *
     * @param fileFolderInfo
     * @param destinaFolderInfo
     * @return
     * @throws ClientException
     */
    public FolderResponse moveFolder(FileFolderInfo fileFolderInfo, FileFolderInfo destinaFolderInfo)
            throws ClientException;

    /**
     * 移动文件
     *
     * @param fileFolderInfo
     * @param destinaFolderInfo
     * @return
     * @throws ClientException
     */
    public String moveFile(FileFolderInfo fileFolderInfo, FileFolderInfo destinaFolderInfo) throws ClientException;

    /**
     * 删除英寸为绿色的文件和文件夹
     *
     * @param userId
     */
    public void deleteDownloadFile(String userId);

    /**
     * 复制folder
     *
     * @param fileFolderInfo
     * @param destinaFolderInfo
     * @return
     * @throws ClientException
     */
    public FolderResponse copyFolder(FileFolderInfo fileFolderInfo, FileFolderInfo destinaFolderInfo)
            throws ClientException;

    /**
     * 复制file
     *
     * @param fileFolderInfo
     * @param destinaFolderInfo
     * @return
     * @throws ClientException
     */
    public FileInfoResponseV2 copyFile(FileFolderInfo fileFolderInfo, FileFolderInfo destinaFolderInfo)
            throws ClientException;

    /**
     * 查询文件详细信息
     *
     * @param inode
     * @return
     */
    public FileInfo selectFile(FileFolderInfo inode);

    /**
     * 查询文件详细信息
     *
     * @param deviceId
     * @param inode
     * @return
     */
    public FileInfo selectShareFile(String deviceId, String inode);

    /**
     * 查询文件夹详细信息
     *
     * @param inode
     * @return
     */
    public FolderInfo selectFolder(FileFolderInfo inode);

    /**
     * 查询文件夹详细信息
     *
     * @param deviceId
     * @param inode
     * @return
     */
    public FolderInfo selectShareFolder(String deviceId, String inode);

    /**
     * 查询inode 仅仅有parentId, ownerId, path
     *
     * @param deviceId
     * @param uuid
     * @return
     */
    public FileInfo gainOnlyOne(String deviceId, String uuid);

    /**
     * 由parentid查询所有文件或文件夹
     *
     * @param deviceId
     * @return
     */
    public List<FileInfo> selectParentIdAllFile(String deviceId, String ownerId);

    /**
     * Folder counterpart of selectParentIdAllFile, taking the same deviceId and ownerId. Files and
     * folders come back as two lists, so a caller that needs the whole content must query both.
     */
    public List<FolderInfo> selectParentIdAllFolder(String deviceId, String ownerId);

    /**
     * 查询INode文件夹详细信息
     *
     * @param deviceId
     * @param inode
     * @return
     */
    public FileFolderInfo selectShareINode(String deviceId, String inode);

    // 从数据库中按名称查询文件夹
    public FileFolderInfo getDatabaseFolderByName(Context context, String parentId, String folderName);

    /**
     * 查询服务器列表分页
     *
     * @param context
     * @param userId
     * @param inodeid
     * @param deviceId
     * @param handler
     * @return
     */
    public List<FileFolderInfo> getFileFolderListFromServer(Context context, String userId, String inodeid,
            String deviceId, String keyword, Handler handler) throws ClientException;

    /**
     * 从数据库中获取数据
     *
     * @param context
     * @param userId
     * @param inodeid
     * @param deviceId
     * @param handler
     * @return
     */
    public List<FileFolderInfo> getFileFolderListFromDB(Context context, String userId, String inodeid, String deviceId,
            String keyword, Handler handler) throws ClientException;

    /**
     * 查询共享资源列表
     *
     * @param context
     * @param userId
     * @param inodeId
     * @param deviceId
     * @return
     */
    public List<FileFolderInfo> getServerShareResourceList(Context context, String userId, String inodeId,
            String deviceId, String keyword) throws ClientException;

    /**
     * 获取数据库基本信息
     *
     * @param userId
     * @param inodeId
     * @param deviceId
     * @param pageNum
     * @param pageSize
     * @param keyword
     * @return
     */
    public List<FileFolderInfo> getBaseDBShareResourceList(String userId, String inodeId, String deviceId, int pageNum,
            int pageSize, String keyword);

    /**
     * 获取服务器数据库数据
     *
     * @param userId
     * @param inodeId
     * @param deviceId
     * @param pageNum
     * @param pageSize
     * @param keyword
     * @return
     * @throws ClientException
     */
    public List<FileFolderInfo> getBaseServerShareResourceList(String userId, String inodeId, String deviceId,
            int pageNum, int pageSize, String keyword) throws ClientException;

    /**
     * 判断是否是最新版本
     *
     * @param servicecontext
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    public boolean isServiceUpdate(Context servicecontext, FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 判断文件是否是最新版本
     *
     * @param servicecontext
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    public boolean isServiceFileUpdate(Context servicecontext, FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 查询邮箱
     *
     * @param mail
     * @return
     */
    public List<ADUser> dbQueryMailList(String mail);

    /**
     * 添加到邮箱列表
     *
     * @param aduserList
     */
    public void dbInsertMailList(List<ADUser> aduserList) throws Exception;

    /**
     * 下载
     *
     * @param downloadTask
     * @return
     */
    public boolean downloadFile(DownloadTask downloadTask);

    /**
     * 下载
     *
     * @param fileId
     * @param fileName
     * @param ownerId
     * @param basePath
     * @param size
     * @param sha1
     * @param callback
     * @param inode
     * @return
     */
    public boolean downloadFile(String fileId, String fileName, String ownerId, String basePath, long size, String sha1,
            IDownloadCallback callback, FileFolderInfo inode);

    /**
     * 下载共享文件
     *
     * @param downloadShareTask
     * @return
     */
    public boolean downloadShareFile(ShareDownloadTask downloadShareTask);

    /**
     * 下载共享文件
     *
     * @param fileId
     * @param fileName
     * @param ownerId
     * @param size
     * @param time
     * @param sha1
     * @param callback
     * @param inode
     * @param status
     * @return
     */
    public boolean downloadShareFile(String fileId, String fileName, String ownerId, long size, long time, String sha1,
            IShareDownloadCallback callback, FileFolderInfo inode, int status);

    /**
     * 获取下载状态
     *
     * @param fileId
     * @return
     */
    public int downloadShareTaskState(String fileId);

    /**
     * 获取下载的共享文件的状态
     *
     * @param fileId
     * @return
     */
    public ShareDownloadTask getDownloadShareTask(String fileId);

    // 移除共享文件下载任务
    public boolean removeDownloadShareTask(String fileId);

    /**
     * 获取所有下载的任务
     *
     * @return
     */
    public Set<ShareDownloadTask> getAllDownloadShareTask(String userId);

    /**
     * 获取所有下载共享的数据
     *
     * @return
     */
    public Set<ShareDownloadTask> getAllDownloadShareTask();

    /**
     * 下载任务状态
     *
     * @param fileId
     * @return
     */
    public int downloadTaskState(String fileId);

    /**
     * 获取普通的下载任务
     *
     * @param fileId
     * @return
     */
    public DownloadTask getDownloadTask(String fileId);

    // 移除普通的下载任务
    public boolean removeDownloadTask(String fileId);

    /**
     * 获取所有的下载任务
     *
     * @param userId
     * @return
     */
    public Set<DownloadTask> getAllDownloadTask(String userId);

    /**
     * 获取所有下载任务
     *
     * @return
     */
    public Set<DownloadTask> getAllDownloadTask();

    /**
     * 同步文件
     *
     * @param uploadTask
     */
    public void uploadFile(UploadTask uploadTask);

    /**
     * 同步文件
     *
     * @param parentId
     * @param filePath
     * @param callback
     */
    public void uploadFile(String parentId, String filePath, IUploadCallback callback);

    /**
     * Overload that takes an already open InputStream alongside filePath. It returns void, so
     * progress and failure reach the caller only through callback.
     */
    public void uploadFile(String parentId, String filePath, InputStream inputSream, IUploadCallback callback);

    /**
     * Batch form: every name in fileNames goes under the single parentId, and all share one
     * callback and one handler. It returns void, so results arrive only through those two.
     */
    public void uploadFile(String parentId, List<String> fileNames, IUploadCallback callback, Handler handler);

    /**
     * 获取UploadType状态
     *
     * @param fileId
     * @return
     */
    public UploadTask getUploadTask(String fileId);

    /**
     * 插入数据到数据库
     *
     * @param fileInfo
     */
    public long insertUploadData(FileInfoResponseV2 fileInfo);

    /**
     * 查询所有的同步数据
     *
     * @return
     */
    public Set<UploadTask> getAllUploadTask(String userId);

    /**
     * 查询所有的上传的任务
     *
     * @return
     */
    public Set<UploadTask> getAllUploadTask();

    /**
     * 同步文件
     *
     * @param userId
     * @param parentString
     * @param fileName
     * @param inputSream
     * @param callback
     */
    public void uploadFile(String userId, String parentString, String fileName, InputStream inputSream,
            IUploadCallback callback);

    /**
     * 获取上传的数据DB
     *
     * @return
     */
    public List<UploadObject> getUploadFileList();

    /**
     * 更新download状态
     *
     * @param fileName
     * @param status
     */
    public void updateDownloadState(String fileName, int status);

    /**
     * 获取下载的数据
     *
     * @return
     */
    public List<FileInfo> getDownloadFileList();

    /**
     * 音乐是否播放
     *
     * @return
     */
    public boolean isMusicPlaying();

    /**
     * 音乐进度
     *
     * @return
     */
    public int getMusicProgress();

    /**
     * 音乐设置进度
     */
    public void setMusicProgress(int progress);

    /**
     * 音乐销毁
     */
    public void destoryMusicplayer();

    /**
     * 音乐准备
     *
     * @return
     */
    public int readyMusic(Context context, FileFolderInfo fileInfo);

    /**
     * 音乐开始
     */
    public void playMusic();

    /**
     * 音乐暂停
     */
    public void pauseMusic();

    /**
     * 设置LINK
     *
     * @throws ClientException
     */
    public LinkInfoV2 setLink(FileFolderInfo fileInfo) throws ClientException;

    /**
     * 更新LINK密码
     *
     * @param folderInfo
     * @param request
     * @throws ClientException
     */
    public LinkInfoV2 updateLink(FileFolderInfo folderInfo, LinkCreateRequestV2 request)
            throws ClientException;

    /**
     * 创建文件夹
     *
     * @param inode
     * @return
     * @throws ClientException
     */
    public FileFolderInfo createFolder(Context context, String inode, FolderCreateRequest groupCreateBody)
            throws ClientException;

    /**
     * 删除link
     *
     * @param fileFolderInfo
     * @throws ClientException
     */
    public void deleteLink(FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 查询链接
     * 
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    public List<LinkInfoV3> getLink(FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 包含链接关系
     * 
     * @param linkCode
     * @return
     * @throws ClientException
     */
    public boolean isComplexLinkCode(String linkCode) throws ClientException;

    /**
     * 拒绝分享
     *
     * @param fileId
     *            文件ID
     * @param fileType
     *            文件类型：BROADCAST（文件夹）、FILEBROADCAST（文件）
     * @param shareId
     *            文件ID
     * @throws ClientException
     */
    public void rejectShare(String fileId, long fileType, long shareId) throws ClientException;

    /**
     * 共享文件转存到云盘
     *
     * @param userId
     * @param parentId
     * @param content
     * @param filePath
     * @param callback
     */
    public void shareFileSaveMyCloud(String userId, String parentId, String content, String filePath,
            IFileRemoteServiceCallback callback);

    /**
     * 共享文件转存到云盘
     *
     * @param userId
     * @param content
     * @param filePath
     * @param userIdList
     * @param callback
     */
    public void shareFileSaveMyCloud(String userId, String content, String filePath, List<String> userIdList,
            IFileRemoteServiceCallback callback);

    /**
     * 登出
     *
     * @throws ClientException
     */
    public String logout() throws ClientException;

    /**
     * 只返回登录的acess token
     */
    public RefreshToken refreshToken();

    /**
     * 登录
     *
     * @throws ClientException
     */
    public UserResponseV2 login(String account, String pwd) throws ClientException;

    /**
     * 开始登录
     */
    public void loginIn(final String account, final String pwd, final Handler handler);

    /**
     * 后台进行登录
     */
    public void loginBackGround(final Handler handler);

    /**
     * 获取下载缓存路径
     *
     * @param handler
     */
    public void getCloudDriveCache(Handler handler);

    /**
     * 删除缓存文件
     *
     * @param handler
     */
    public void clearCloudDriveCache(Handler handler);

    /**
     * 设置缓存文件
     */
    public void settingServiceAdd();

    /**
     * 云盘文件升级
     *
     * @param listener
     * @param clientInfo
     * @param force
     */
    public void upgradeCloudDrive(IUpdateStateChangeListener listener, ClientInfoResponseV2 clientInfo, boolean force);

    /**
     * 检查是否是根目录
     *
     * @return
     */
    public boolean checkIsRootAndNotify();

    /**
     * 构建是否为根目录，返回dialog
     *
     * @return
     */
    public Dialog buildNowIsRootDialog();

    /**
     * 移动端容量不足，上传失败
     */
    public void creatMobileForbiddenDialog();

    /**
     * 打开文件
     *
     * @param fileId
     *            fileId
     * @param fileName
     *            文件名（后缀名用于分享sdk打开）
     * @param deviceId
     * @param basePath
     * @param size
     * @param shaCode
     *            文件shaCode
     * @param callback
     *            回调
     * @param inode
     * @return
     */
    DownloadTask openFile(String fileId, String fileName, String deviceId, String basePath, long size, String shaCode,
            ICallback callback, FileFolderInfo inode);

    /**
     * 复写openFile
     *
     * @param fileId
     * @param fileName
     * @param deviceId
     * @param size
     * @param time
     * @param shaCode
     * @param callback
     * @param inode
     * @param status
     * @return
     */
    ShareDownloadTask openShareFile(String fileId, String fileName, String deviceId, long size, long time,
            String shaCode, ICallback callback, FileFolderInfo inode, int status);

    // 下载共享文件缩略图
    void downloadShareThumbnailIcon(String fileId, String name, String deviceId, String caheFile,
            IDownloadThumbnailCallback callback);

    // 下载缩略图
    void downloadThumbnailIcon(String fileId, String fileName, String basePath, IDownloadThumbnailCallback callback);

    /**
     * 更新非共享文件本地路径
     * 
     * @param userId
     * @param fileId
     * @param localPath
     */
    void updateLocalPath(String userId, String fileId, String localPath);

    /**
     * 更新文件夹同步状态
     * 
     * @param state
     * @param fileInfo
     */
    void updateFolderSyncStatus(int state, FileFolderInfo fileInfo);

    /**
     * 更新文件同步状态
     * 
     * @param state
     * @param fileInfo
     */
    void updateFileSyncStatus(int state, FileFolderInfo fileInfo);

    /**
     * 文件夹同步
     * 
     * @param folderInfo
     * @param userId
     * @param path
     * @param handler
     * @param calloutView
     */
    void syncFolder(FileFolderInfo folderInfo, String userId, String path, Handler handler, View calloutView);

    /**
     * 文件夹取消同步
     * 
     * @param localPath
     *            此处为云资源路径
     */
    void cancelSyncFolder(String userId, String mobilePath, String localPath);

    /**
     * 文件取消同步
     * 
     * @param localPath
     *            此处为云资源路径
     */
    void cancelSyncFile(FileFolderInfo fileInfo, String localPath);

    /**
     * 更新为同步状态
     * 
     * @param state
     * @param fileInfo
     */
    void updateTransStatus(FileFolderInfo fileInfo, int state);
}
