/*
 * Sends shared-folder requests through the FolderClientV2 singleton and returns its responses,
 * mostly unchanged. Most methods build the SDK request from their arguments, call
 * shareDriveApplication.smartAuthorization(), and then attach the authorization from
 * getAuthCode(), either on the request or as a separate argument. Listing requests carry a single
 * Order built from a direction and a field name. isUpdate walks the server folder tree recursively
 * and compares each level against the local file and folder services from ServiceFactory, stopping
 * at the first difference. Any ClientException from the SDK goes straight to the caller.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps FolderClientV2 folder calls. Each method calls shareDriveApplication.smartAuthorization()
 * before its SDK request, and before it reads the authorization for it.
 */
public class RemoteShareFolderService extends AbstractBaseService implements IRemoteShareFolderService {

    /**
     * Fetches one folder's metadata for the given owner, unlike the list calls below, which always
     * use the app's current owner ID.
     */
    @Override
    public FolderResponse getFolderResponse(String ownerId,String folderId) throws ClientException {
        shareDriveApplication.smartAuthorization();
        FolderBaseRequest request = new FolderBaseRequest();
        request.setFolderID(folderId);
        request.setAuthorization(getAuthCode());
        request.setOwnerID(ownerId);
        FolderResponse response = FolderClientV2.getInstance().getFolderInfo(request);
        return response;
    }

    /**
     * Returns the raw list page for folderID. limit and offset page the result, des is the sort
     * direction and orderby the sort field, all sent as a one-element order list. Example: limit
     * 50 with offset 100 asks for up to 50 entries after the first 100. The owner is always
     * ShareDriveApplication's current owner ID.
     */
    @Override
    public FolderListResponseV2 getFolderListResponse(String folderID,String des,int limit,int offset,String orderby) throws ClientException {
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderID);
        request.setLimit(limit);
        request.setOffset(offset);
        request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
        Order o = new Order();
        o.setDirection(des);
        o.setField(orderby);
        List<Order> olist = new ArrayList<Order>();
        olist.add(o);
        request.setOrder(olist);
        // Authorization is refreshed only after the request is built, just before getAuthCode() is
        // read for the call.
        shareDriveApplication.smartAuthorization();
        FolderListResponseV2 response = FolderClientV2.getInstance().getFolderInfoList(request,getAuthCode());
        return response;
    }

    /**
     * Sends the same request as getFolderListResponse, but passes the response through
     * FileHelper.convertFolderRemoteToLocal to return local FileFolderInfo entries.
     */
    @Override
    public List<FileFolderInfo> getFolderList(Context context,String folderID,String des,int limit,int offset,String orderby) throws ClientException {
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderID);
        request.setLimit(limit);
        request.setOffset(offset);
        request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
        Order o = new Order();
        o.setDirection(des);
        o.setField(orderby);
        List<Order> olist = new ArrayList<Order>();
        olist.add(o);
        request.setOrder(olist);
        shareDriveApplication.smartAuthorization();
        FolderListResponseV2 response = FolderClientV2.getInstance().getFolderInfoList(request,getAuthCode());
        List<FileFolderInfo> folderList =FileHelper.convertFolderRemoteToLocal(response);
        return folderList;
    }

    @Override
    public FolderResponse renameFolder(String folderID, String name) throws ClientException{
       return null;
    }

    /**
     * The request is forwarded as given, with nothing added, so its owner, folder ID and
     * authorization all come from the caller.
     */
    @Override
    public FolderResponse renameFolderInfo(FolderBaseRequest request, String name) throws ClientException{
        shareDriveApplication.smartAuthorization();
        FolderResponse response = FolderClientV2.getInstance().renameFolderInfo(request, name);
        return response;
    }

    /**
     * Builds the delete request from ownerId and folderID and returns the SDK's string result
     * unchanged.
     */
    @Override
    public String deleteFolder(String ownerId, String folderID) throws ClientException {
        shareDriveApplication.smartAuthorization();
        FolderBaseRequest fbr = new FolderBaseRequest ();
        fbr.setAuthorization(getAuthCode());
        fbr.setFolderID(folderID);
        fbr.setOwnerID(ownerId);
        return FolderClientV2.getInstance().deleteFolder(fbr);
    }

    /**
     * Overload for a prepared request: fbr is forwarded as is, and the authorization refreshed
     * above is not written into it here.
     */
    @Override
    public String deleteFolder(FolderBaseRequest fbr) throws ClientException {
        shareDriveApplication.smartAuthorization();
        String deleteFolderRes = FolderClientV2.getInstance().deleteFolder(fbr);
        return deleteFolderRes;
    }

    /**
     * create, moveFolder and copyFolder take the owner and the fresh authorization as separate
     * arguments instead of on the request object.
     */
    @Override
    public FolderResponse createFolder(String ownerId,FolderCreateRequest request) throws ClientException {
        shareDriveApplication.smartAuthorization();
        return FolderClientV2.getInstance().create(ownerId,request, getAuthCode());
    }

    @Override
    public FolderResponse moveFolder(String ownerId,String folderID,FolderMoveRequstV2 folderMoveRequst) throws ClientException {
        shareDriveApplication.smartAuthorization();
        return FolderClientV2.getInstance().moveFolder(ownerId,folderID,getAuthCode(),folderMoveRequst);
    }


    @Override
    public FolderResponse copyFolder(String ownerId,String folderID,FolderCopyRequstV2 folderCopyRequst) throws ClientException {
        shareDriveApplication.smartAuthorization();
        FolderResponse response = FolderClientV2.getInstance().copyFolder(ownerId,folderID,getAuthCode(),folderCopyRequst);
        return response;
    }

    /**
     * Reports whether the folder described by info differs from the local copy anywhere in its
     * subtree, using that entry's owner and ID.
     */
    @Override
    public boolean isUpdate(Context context,FileFolderInfo info) throws ClientException {
        return isUpdate(context, info.getOwnerId(),info.getId());
    }

    /**
     * Depth-first check. It lists up to 1000 children of folderId, newest modification first, and
     * compares files and then folders against the local database. It then recurses into each
     * server-side subfolder until one call returns true. Example: if the top level matches but the
     * second subfolder has a changed file, the first subfolder is checked fully, then the second
     * returns true and the walk stops. Entries past the first 1000 are never fetched.
     */
    private boolean isUpdate(Context context, String ownerId,String folderId) throws ClientException {
        boolean isUpdate = false;
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderId);
        request.setLimit(1000);
        request.setOffset(0);
        request.setOwnerID(ownerId);
        Order o = new Order();
        o.setDirection("DESC");
        o.setField("modifiedAt");
        List<Order> olist = new ArrayList<Order>();
        olist.add(o);
        request.setOrder(olist);
        shareDriveApplication.smartAuthorization();
        // Unlike the other calls, this one reads the authorization directly from
        // ShareDriveApplication instead of through getAuthCode().
        FolderListResponseV2 response = FolderClientV2.getInstance().getFolderInfoList(request,ShareDriveApplication.getInstance().getAuthorization());

        // A null response leaves isUpdate false, so the folder counts as unchanged.
        if (null != response ) {

            // The local lookups use the ownerId argument, as does the server request above.
            List<FolderInfo> localFolderList = ServiceFactory.instance(context).getLocalFolderService().getFolderList(ownerId,folderId);
            List<FileInfo>  localFileList = ServiceFactory.instance(context).getLocalFileService().getFileList(ownerId,folderId);
            // Files are compared before folders, so a file difference returns without any
            // subfolder requests.
            boolean isFileUpdate = FileHelper.isFileUpdate(context, response.getFiles(), localFileList);
            if (isFileUpdate) {
                return true;
            }
            List<FolderResponse> folderResponseList = response.getFolders();

            boolean isFolderUpdate = FileHelper.isFolderUpdate(context, response.getFolders(), localFolderList);
            if (isFolderUpdate) {
                return true;
            } else {
               // check sub folders recursively
               for(FolderResponse localFolder: folderResponseList){
                   // Each child is checked with its own owner from getOwnerBy(), not the parent's
                   // owner.
                   isUpdate = isUpdate(context,localFolder.getOwnerBy(),localFolder.getId());
                   if (isUpdate) {
                       return isUpdate;
                   }
               }
            }
        }

        // Only reached when no difference was found, because every true result returns earlier, so
        // this returns false.
        return isUpdate;
    }

    /**
     * Copies a saved entry into targetFolder, with the current user as the destination owner. The
     * source ID is getiNodeId(), or getId() when the inode ID is blank, and the source owner is
     * the entry's getOwnerBy().
     */
    @Override
    public FolderResponse copyFolderToTarget(FileFolderInfo savedFileFolderInfo,FileFolderInfo targetFolder) throws ClientException{
        String folderID = savedFileFolderInfo.getiNodeId();
        if(StringUtil.isBlank(folderID)){
            folderID = savedFileFolderInfo.getId();
        }
        FolderCopyRequstV2 fc = new FolderCopyRequstV2();
        fc.setDestParent(targetFolder.getId());
        fc.setDestOwnerId(ShareDriveApplication.getInstance().getWnerID());
        shareDriveApplication.smartAuthorization();
        // Authorization here is read directly from ShareDriveApplication, after
        // smartAuthorization() has run.
        FolderResponse response = FolderClientV2.getInstance().copyFolder(savedFileFolderInfo.getOwnerBy(),folderID,ShareDriveApplication.getInstance().getAuthorization(),fc);
        return response;
    }
}
