/*
 * Wraps the SDK folder and link clients so callers can read, list, rename, delete, create, move,
 * copy, search and share remote folders, and can check whether a folder tree on the server differs
 * from the local database. Most methods first call smartAuthorization() on the shared application
 * object. They then build an SDK request from owner id, folder id and the current authorization
 * token, and pass it to FolderClientV2, LinkClientV2 or LinkClientV3. createFolder and the
 * recursive isUpdate also write to the local folder DAO, so the local database follows the server
 * results.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFolderDao;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskINodeRequest;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.LinkClientV2;
import com.huawei.sharedrive.sdk.android.serviceV3.LinkClientV3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Service of folderLists, The server against to the ClientV2 service
 * 
 */
public class RemoteFolderService extends AbstractBaseService implements IRemoteFolderService {

    /**
     * Fetches one folder's details. Unlike most methods here it does not call smartAuthorization()
     * first, so it sends whatever token getAuthCode() currently holds.
     */
    @Override
    public FolderResponse getFolderResponse(String ownerId, String folderId) throws ClientException {
        FolderBaseRequest request = new FolderBaseRequest();
        request.setFolderID(folderId);
        request.setAuthorization(getAuthCode());
        request.setOwnerID(ownerId);
        FolderResponse response = FolderClientV2.getInstance().getFolderInfo(request);
        return response;
        
    }
    /**
     * Returns one raw page of a folder's children. The owner is always the signed-in user from
     * getWnerID(), not a parameter, so this cannot list another owner's folder.
     */
    @Override
    public FolderListResponseV2 getFolderListResponse(String folderID,String des,  int limit, int offset,String orderby)
            throws ClientException {
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderID);
        request.setLimit(limit);
        request.setOffset(offset);
        request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
            // A single Order built from des and orderby is wrapped in a one-element list, so the
            // server sorts by exactly one field.
            Order o=new Order();
            o.setDirection(des);
            o.setField(orderby);
            List<Order> olist = new ArrayList<Order>();
            olist.add(o);
            request.setOrder(olist);
        // Renewal comes before getAuthCode() on the next line, so the request carries the
        // refreshed token rather than an expired one.
        shareDriveApplication.smartAuthorization();
        FolderListResponseV2 response = FolderClientV2.getInstance().getFolderInfoList(request, getAuthCode());
        return response;
    }
    
    
    /**
     * @param context
     *            Context
     * @param folderID
     *            folderID
     * @param des
     *            sort direction
     * @param limit
     *            limit
     * @param offset
     *            offset
     * @param orderby
     *            sort field
     * @return List<FileFolderInfo>
     * @throws ClientException
     *             Application exception, ClientExceptionCode to see the error
     *             code
     */
    @Override
    public List<FileFolderInfo> getFolderList(Context context, String folderID,String des,  int limit, int offset,String orderby)
            throws ClientException {
        
        // Set volume parameters
        FolderListRequestV2 request = new FolderListRequestV2();
        // Builds the same request as getFolderListResponse; the difference is that the response is
        // converted into local FileFolderInfo entities before returning.
        request.setFolderID(folderID);
        request.setLimit(limit);
        request.setOffset(offset);
        request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
            Order o=new Order();
            o.setDirection(des);
            o.setField(orderby);
            List<Order> olist = new ArrayList<Order>();
            olist.add(o);
            request.setOrder(olist);
        shareDriveApplication.smartAuthorization();
        FolderListResponseV2 response = FolderClientV2.getInstance().getFolderInfoList(request,
                getAuthCode());
        // The conversion in FileHelper turns the server's folder and file entries into the entity
        // list the UI and DAOs use.
        List<FileFolderInfo> folderList = FileHelper.convertFolderRemoteToLocal(response);
        return folderList;
    }

    /**
     * @param fileInformation
     *            fileFolderInfo
     * @param name
     *            folderName
     * @return FolderResponse
     * @throws ClientException
     *             Application error exception
     */
    @Override
    public FolderResponse renameFolder(FileFolderInfo fileInformation, String name)
            throws ClientException {
            // The authorization is read after smartAuthorization() has renewed it.
            shareDriveApplication.smartAuthorization();
            FolderBaseRequest request = new FolderBaseRequest();
            request.setAuthorization(ShareDriveApplication.getInstance().getAuthorization());
            // The owner comes from getOwnerId() here, while the delete and link methods take it
            // from getOwnerBy().
            request.setFolderID(fileInformation.getId());
            request.setOwnerID(fileInformation.getOwnerId());
            return FolderClientV2.getInstance().renameFolderInfo(request, name);
    }

    /**
     * The caller builds the request, including its authorization. This method only renews the
     * app-wide token and does not copy it into the request, so a stale token set by the caller is
     * sent as is.
     */
    @Override
    public FolderResponse renameFolderInfo(FolderBaseRequest request, String name)
            throws ClientException {
        shareDriveApplication.smartAuthorization();
        FolderResponse response = FolderClientV2.getInstance().renameFolderInfo(request, name);
        return response;
    }
    /**
     * @param ownerId
     *            ownerId
     * @param folderId
     *            folderId
     * @return String
     * @throws ClientException
     *             Application error exception
     */
    @Override
    public String deleteFolder(String ownerId, String folderId) throws ClientException {
        // Deletes by raw ids and returns the SDK's string result unchanged; the local database is
        // not updated here.
        shareDriveApplication.smartAuthorization();
        FolderBaseRequest fbr = new FolderBaseRequest();
        fbr.setAuthorization(getAuthCode());
        fbr.setFolderID(folderId);
        fbr.setOwnerID(ownerId);
        return FolderClientV2.getInstance().deleteFolder(fbr);
    }

    @Override
    public String deleteFolder(FileFolderInfo fileFolderInfo) throws ClientException {
        shareDriveApplication.smartAuthorization();
        FolderBaseRequest fbr = new FolderBaseRequest();
        fbr.setAuthorization(ShareDriveApplication.getInstance().getAuthorization());
        fbr.setFolderID(fileFolderInfo.getId());
        // The owner sent is the entity's getOwnerBy() value, not getOwnerId().
        fbr.setOwnerID(fileFolderInfo.getOwnerBy());
        return FolderClientV2.getInstance().deleteFolder(fbr);
    }

    /**
     * Starts a server-side delete task instead of a direct delete; the outcome reaches the caller
     * through the handler, not through a return value.
     */
    @Override
    public void deleteFolderAsyn(FileFolderInfo fileFolderInfomation, AsyncTaskHandler handler) throws ClientException {
        // Both ids are parsed as numbers before any request is built, so a non-numeric owner or
        // node id throws NumberFormatException and nothing is sent.
        Long OwnerId = Long.valueOf(fileFolderInfomation.getOwnerBy());
        long nodeId = Long.valueOf(fileFolderInfomation.getId());
        AsyncTaskRequest folderToDeleteRequest = new AsyncTaskRequest();
        folderToDeleteRequest.setType("delete");
        folderToDeleteRequest.setSrcOwnerId(OwnerId);
        // The task request takes a list of nodes, but this method always puts exactly one node in
        // it.
        ArrayList<AsyncTaskINodeRequest> folderToDeleteList = new ArrayList<AsyncTaskINodeRequest>();
        AsyncTaskINodeRequest folderToDelete = new AsyncTaskINodeRequest(nodeId);
        folderToDeleteList.add(folderToDelete);
        folderToDeleteRequest.setSrcNodeList(folderToDeleteList);
        shareDriveApplication.smartAuthorization();
        FolderClientV2.getInstance().deleteFolderAsy(shareDriveApplication.getAuthorization(),
                folderToDeleteRequest, handler);
    }


    /**
     * @param request
     *            request
     * @return FolderListResponseV2
     * @throws ClientException
     *             Application error exception
     */
    @Override
    public FolderListResponseV2 searchFolder(FolderSearchRequestV2 request) throws ClientException {
        // The caller supplies the complete search request; only the renewed token is passed
        // alongside it.
        shareDriveApplication.smartAuthorization();
        return FolderClientV2.getInstance().search(request, getAuthCode());
    }

    /*
     * Create the folder
     * 
     * @param context Context
     * 
     * @param ownerId ownerId
     * 
     * @param request FolderCreateRequest
     * 
     * @return FileFolderInfo
     * 
     * @throws ClientException Application error exception
     */
    @Override
    public FileFolderInfo createFolder(Context context, String ownerId, FolderCreateRequest request)
            throws ClientException {
        // Creates the folder on the server, stores the returned folder in the local folder table,
        // and returns the stored entity.
        shareDriveApplication.smartAuthorization();
        com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse folderResponse = FolderClientV2.getInstance()
                .create(ownerId, request, getAuthCode());
        // The local insert runs only after the server call returns, so if create throws, no local
        // row is written.
        return DAOFactory.instance(context).getFolderDao().insertFolder(folderResponse, 0);
    }

    /**
     * @param fileFolderInfo
     *            fileFolderInfo
     * @param targetFolder
     *            targetFolder
     * @return FolderResponse
     * @throws ClientException
     *             Application exception, ClientExceptionCode to see the error
     *             code
     */
    @Override
    public FolderResponse moveFolder(FileFolderInfo fileFolderInfo, FileFolderInfo targetFolder)
            throws ClientException {
        // With no target folder, "0" becomes the destination parent and no destination owner is
        // set. With a target, both its id and its owner are sent.
        String targetId = "0";
        if (null != targetFolder) {
            targetId = targetFolder.getId();
        }
        FolderMoveRequstV2 request = new FolderMoveRequstV2();
        request.setDestParent(targetId);
        if (null != targetFolder) {
            request.setDestOwnerId(targetFolder.getOwnerId());
        }
        shareDriveApplication.smartAuthorization();
        FolderResponse folderResponse = FolderClientV2.getInstance().moveFolder(
                fileFolderInfo.getOwnerId(), fileFolderInfo.getId(), getAuthCode(), request);
        return folderResponse;
    }
    
    /**
     * Does not call smartAuthorization(); it reads the application's authorization as it stands at
     * call time.
     */
    @Override
    public FolderResponse copyFolder(String ownerId,String folderID,FolderCopyRequstV2 request) throws ClientException{
        FolderResponse response = FolderClientV2.getInstance().copyFolder(ownerId,folderID, ShareDriveApplication.getInstance().getAuthorization(),request);
        return response;
        
    }
    /**
     * @param context
     *            Context
     * @param mInfo
     *            The file information
     * @return boolean
     * @throws ClientException
     *             Application error exception
     */
    @Override
    public boolean isUpdate(Context context, FileFolderInfo mInfo) throws ClientException {
        // Starts the recursive check from the entity's owner and id.
        return isUpdate(context, mInfo.getOwnerId(), mInfo.getId());

    }

    /*
     * Determine whether Folder or document update (private method, recursive
     * over sub folders)
     * 
     * @param context Context
     * 
     * @param ownerId ownerId
     * 
     * @param folderId folderId
     * 
     * @return boolean
     * 
     * @throws ClientException Application error exception
     */
    private boolean isUpdate(Context context, String ownerId, String folderId)
            throws ClientException {
        // Lists the folder on the server newest-first and compares its files, then its subfolders,
        // against the local database. It then recurses into each remote subfolder. The first
        // difference marks the folder's content sync state 0, saves it, notifies listeners and
        // returns true. That true propagates up, so every ancestor on the path is also marked 0:
        // if A holds B and B has a new file, B is marked 0, then A's loop sees true and marks A 0.
        // With no difference, the folder is marked 1.
        boolean isUpdate = false;
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderId);
        // Only the first 1000 children are fetched, so entries beyond that are not compared.
        request.setLimit(1000);
        request.setOffset(0);
        request.setOwnerID(ownerId);
            Order o=new Order();
            o.setDirection("DESC");
            o.setField("modifiedAt");
            List<Order> olist = new ArrayList<Order>();
            olist.add(o);
            request.setOrder(olist);
        IFolderDao folderDao = DAOFactory.instance(context).getFolderDao();
        // The local record is read before the network call; it is the object whose sync state is
        // written on every path except a null response.
        FolderInfo folderInfo = folderDao.getFolderById(ownerId, folderId);

        shareDriveApplication.smartAuthorization();
        FolderListResponseV2 response = FolderClientV2.getInstance().getFolderInfoList(request,
                ShareDriveApplication.getInstance().getAuthorization());
        // A null response returns false without touching the local sync state.
        if (null == response) {
            return isUpdate;
        }
        List<FolderInfo> localFolderList = ServiceFactory.instance(context).getLocalFolderService()
                .getFolderList(ownerId, folderId);
        List<FileInfo> localFileList = ServiceFactory.instance(context).getLocalFileService()
                .getFileList(ownerId, folderId);
        // Determining whether the document is the latest
        boolean isFileUpdate = FileHelper.isFileUpdate(context, response.getFiles(), localFileList);
        if (isFileUpdate) {
            folderInfo.setContentSyncState(0);
            folderDao.updateLocalSaveState(folderInfo);
            folderInfo.notifyChange();
            return true;
        }
        List<FolderResponse> folderResponseList = response.getFolders();
        // Determine whether to has been updated folder
        boolean isFolderUpdate = FileHelper.isFolderUpdate(context, response.getFolders(),
                localFolderList);
        if (isFolderUpdate) {
            folderInfo.setContentSyncState(0);
            folderDao.updateLocalSaveState(folderInfo);
            folderInfo.notifyChange();
            return true;
        }

        // Each recursion level issues its own list request, so the number of calls grows with the
        // number of subfolders visited. The loop stops at the first subfolder that reports a
        // change.
        for (FolderResponse folderResponse : folderResponseList) {
            isUpdate = isUpdate(context, folderResponse.getOwnerBy(), folderResponse.getId());
            if (isUpdate) {
                folderInfo.setContentSyncState(0);
                folderDao.updateLocalSaveState(folderInfo);
                folderInfo.notifyChange();
                return true;
            }
        }
        // If the file or folder is not Update, the update state of the folder
        // in folderInfo is 1.
        folderInfo.setContentSyncState(1);
        DAOFactory.instance(context).getFolderDao().updateLocalSaveState(folderInfo);
        folderInfo.notifyChange();
        return isUpdate;
    }

    /**
     * Returns every link the server reports for the node, using getOwnerId() as the owner.
     */
    @Override
    public List<LinkInfoV3> getLink(FileFolderInfo fileInformation) throws ClientException {
        shareDriveApplication.smartAuthorization();
        List<LinkInfoV3> linkInfo = LinkClientV3.getInstance().getLink(
                ShareDriveApplication.getInstance().getAuthorization(), fileInformation.getOwnerId(),
                fileInformation.getId());
        return linkInfo;

    }

    /**
     * Renews the app token but sends the authorization argument given by the caller, not the
     * renewed one.
     */
    @Override
    public boolean isComplexLinkCode(String authorization) throws ClientException {
        shareDriveApplication.smartAuthorization();
        return LinkClientV2.getInstance().isComplexLinkCode(authorization);
    }

    /**
     * Removes the link named by linkCode on the node, with getOwnerBy() as the owner.
     */
    @Override
    public void deleteLink(FileFolderInfo fileInformation, String linkCode) throws ClientException {
        shareDriveApplication.smartAuthorization();
        LinkClientV3.getInstance().deleteLink(ShareDriveApplication.getInstance().getAuthorization(),
                fileInformation.getOwnerBy(), fileInformation.getId(), linkCode);
    }

    @Override
    public LinkInfoV3 createLink(FileFolderInfo fileInformation) throws ClientException {
        LinkCreateRequestV2 request = new LinkCreateRequestV2();
        request.setRole("viewer"); // 分享链接权限默认为可查看
        request.setAccess("");
        // The access code mode is fixed to "static" for every link created here; callers wanting
        // other settings use updateLink.
        request.setAccessCodeMode("static");

        shareDriveApplication.smartAuthorization();
        LinkInfoV3 linkInfo = LinkClientV3.getInstance().createLink(
                ShareDriveApplication.getInstance().getAuthorization(), fileInformation.getOwnerBy(),
                fileInformation.getId(), request);

        return linkInfo;

    }

    /**
     * Sends the caller's request unchanged and returns the server's updated link.
     */
    @Override
    public LinkInfoV3 updateLink(FileFolderInfo fileInformation, LinkCreateRequestV2 linkRequest)
            throws ClientException {

        shareDriveApplication.smartAuthorization();
        LinkInfoV3 linkInfo = LinkClientV3.getInstance().updateLink(ShareDriveApplication.getInstance().getAuthorization(),
                fileInformation.getOwnerBy(), fileInformation.getId(), linkRequest);

        return linkInfo;

    }

}
