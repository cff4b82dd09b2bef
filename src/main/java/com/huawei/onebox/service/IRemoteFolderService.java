package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;

import java.util.List;

/**
 * 文件夹云端操作
 */
public interface IRemoteFolderService {
    /**
     * 获取文件按页查询
     * 
     * @param userId
     * @param parentId
     * @param offset
     * @param limit
     * @param keyword
     * @return
     * @throws ClientException
     */
    FolderListResponseV2 getFolderListResponse(String userId, String parentId, int offset, int limit, String keyword)
            throws ClientException;

    /**
     * 返回文件夹列表
     * 
     * @param context
     * @param userId
     * @param inodeId
     * @param pageNum
     * @param pageSize
     * @return
     * @throws ClientException
     */
    List<FileFolderInfo> getFolderList(Context context, String userId, String inodeId, int pageNum, int pageSize,
            String keyword) throws ClientException;

    /**
     * 获取指定的文件夹Response
     * 
     * @param userId
     * @param folderId
     * @return
     * @throws ClientException
     */
    FolderResponse getFolderResponse(String userId, String folderId) throws ClientException;

    /**
     * 删除文件夹异步
     * 
     * @param fileFolderInfo
     * @param handler
     * @throws ClientException
     */
    void deleteFolderAsyn(FileFolderInfo fileFolderInfo, AsyncTaskHandler handler) throws ClientException;

    /**
     * 删除文件夹
     * 
     * @param fileInfo
     * @return
     * @throws ClientException
     */
    String deleteFolder(FileFolderInfo fileInfo) throws ClientException;

    /**
     * 删除文件夹
     * 
     * @param userId
     * @param fileId
     * @return
     * @throws ClientException
     */
    String deleteFolder(String userId, String fileId) throws ClientException;

    /**
     * 移动文件夹
     *
     * @param fileFolderInfo
     * @param destinaFolderInfo
     * @return
     * @throws ClientException
     */
    FolderResponse moveFolder(FileFolderInfo fileFolderInfo, FileFolderInfo destinaFolderInfo) throws ClientException;

    /**
     * 重命名文件夹
     *
     * @param fileFolderInfo
     * @param newFolderName
     * @return
     * @throws ClientException
     */
    FolderResponse renameFolder(FileFolderInfo fileFolderInfo, String newFolderName) throws ClientException;

    /**
     * 重命名的新版本底层实现
     *
     * @param request
     * @param destination
     * @return
     * @throws ClientException
     */
    public FolderResponse renameFolderInfo(FolderBaseRequest request, String destination) throws ClientException;

    /**
     * 查询文件夹
     *
     * @param request
     * @return
     * @throws ClientException
     */
    FolderListResponseV2 searchFolder(FolderSearchRequestV2 request) throws ClientException;

    /**
     * 复制文件夹
     * 
     * @param userId
     * @param sourceId
     * @param desID
     * @return
     * @throws ClientException
     */
    FolderResponse copyFolder(String userId, String sourceId, FolderCopyRequstV2 desID) throws ClientException;

    /**
     * isUpdate
     * 
     * @param servicecontext
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    public boolean isUpdate(Context servicecontext, FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 文件夹设置链接
     * 
     * @param fileFolderInfo
     * @return
     */
    public LinkInfoV3 createLink(FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 链接更改密码
     * 
     * @param fileFolderInfo
     * @return
     */
    public LinkInfoV3 updateLink(FileFolderInfo fileFolderInfo, LinkCreateRequestV2 request) throws ClientException;

    /**
     * 创建文件夹
     * 
     * @param servicecontext
     * @param inode
     * @param folderCreateRequest
     * @return
     * @throws ClientException
     */
    public FileFolderInfo createFolder(Context servicecontext, String inode, FolderCreateRequest folderCreateRequest)
            throws ClientException;

    /**
     * 删除链接
     * 
     * @param fileFolderInfo
     * @param shareId
     * @throws ClientException
     */
    void deleteLink(FileFolderInfo fileFolderInfo, String shareId) throws ClientException;

    /**
     * 查询链接
     * 
     * @param fileFolderInfo
     * @return
     * @throws ClientException
     */
    List<LinkInfoV3> getLink(FileFolderInfo fileFolderInfo) throws ClientException;

    /**
     * 包含链接关系
     * 
     * @param linkCode
     * @return
     * @throws ClientException
     */
    boolean isComplexLinkCode(String linkCode) throws ClientException;
}
