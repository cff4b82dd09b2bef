package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.List;

/**
 * Folder operations against the server. Each takes the owner (ownerBy) of the folder it acts on,
 * and failures surface as ClientException. getFolderList returns FileFolderInfo items.
 * getFolderListResponse takes the same paging and ordering arguments and returns the
 * FolderListResponseV2 instead. deleteFolder has two forms: owner id plus folder id, or a
 * FolderBaseRequest. Renaming also has two forms: renameFolder by owner id, and renameFolderInfo
 * by request. isUpdate tells whether curFolder should be updated from the server.
 */
public interface IRemoteShareFolderService {
    /**
     * create folder by folder name from remote.
     *
     * @param ownerBy
     * @param request
     *
     * @return FolderResponse
     * @throws ClientException
     */
    FolderResponse createFolder(String ownerBy,
            FolderCreateRequest request) throws ClientException;

    /**
     * get folder by folder id and owner id.
     *
     * @param ownerBy
     * @param id
     * @return FolderResponse
     * @throws ClientException
     */
    FolderResponse getFolderResponse(String ownerBy, String id) throws ClientException;

    /**
     * get folder list.
     *
     * @param context
     * @param ownerBy
     * @param id
     * @param pageIndex
     * @param pageSize
     * @param orderBy
     * @return FileFolderInfo
     * @throws ClientException
     */
    List<FileFolderInfo> getFolderList(Context context,
                String ownerBy, String id, int pageIndex,
                int pageSize, String orderBy) throws ClientException;

    /**
     *
     * @param ownerBy
     * @param id
     * @param pageIndex
     * @param pageSize
     * @param orderBy
     * @return FolderListResponseV2
     * @throws ClientException
     */
    FolderListResponseV2 getFolderListResponse(String ownerBy, String id,
            int pageIndex, int pageSize, String orderBy) throws ClientException;

    /**
     * delete folder by owner and folder id.
     *
     * @param ownerBy
     * @param sourceId
     * @return String
     * @throws ClientException
     */
    String deleteFolder(String ownerBy, String sourceId) throws ClientException;

    /**
     * delete folder.
     *
     * @param request
     * @return String
     * @throws ClientException
     */
    String deleteFolder(FolderBaseRequest request) throws ClientException;

    /**
     * move folder to target.
     *
     * @param sourceId
     * @param sourceOwnerBy
     * @param targetRequest
     * @return FolderResponse
     * @throws ClientException
     */
    FolderResponse moveFolder(String sourceId, String sourceOwnerBy,
                    FolderMoveRequstV2 targetRequest) throws ClientException;

    /**
     * copy folder to target.
     *
     * @param ownerBy
     * @param sourceId
     * @return FolderResponse
     * @throws ClientException
     */
    FolderResponse copyFolder(String ownerBy, String sourceId,
                    FolderCopyRequstV2 request) throws ClientException;

    /**
     * rename folder.
     *
     * @param ownerBy
     * @param newName
     * @return FolderResponse
     * @throws ClientException
     */
    FolderResponse renameFolder(String ownerBy, String newName) throws ClientException;

    /**
     * rename folder information.
     *
     * @param folderInfo
     * @return FolderResponse
     * @throws ClientException
     */
    FolderResponse renameFolderInfo(FolderBaseRequest folderInfo, String newName) throws ClientException;

    /**
     * copy folder to target.
     *
     * @param sourceFolder
     * @param targetFolder
     * @return FolderResponse
     * @throws ClientException
     */
    FolderResponse copyFolderToTarget(FileFolderInfo sourceFolder,
            FileFolderInfo targetFolder) throws ClientException;

    /**
     * is or not update server.
     * @param curFolder
     * @return
     */
    boolean isUpdate(Context context, FileFolderInfo curFolder)
            throws ClientException;
}
