/*
 * Keeps the local database records of shared folders in step with the server and with the device's
 * storage. Most methods pass straight to the share folder DAO from DAOFactory, and a few also
 * write the general folder DAO. Deleting walks the local folder tree, removing each folder record
 * and the downloaded copies of its files. Syncing and cancelling sync each run on a new thread.
 * That thread lists a folder from the server, reconciles it with local records or removes synced
 * copies, and recurses into each subfolder the server returns.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets its Context from AbstractLocalService, and each DAO lookup goes through DAOFactory.instance
 * with that context.
 */
public class LocalShareFolderService extends AbstractLocalService implements ILocalShareFolderService {
    private static final String TAG = "LocalShareFolderService";
    
    @Override
    public void insertFolder(FolderResponse folder, String parentId) {
        DAOFactory.instance(getContext()).getShareFolderDao().insertFolder(folder, parentId);
    }
    
    @Override
    public void updateFolder(FolderResponse folderResponse, String defaultId) {
        DAOFactory.instance(getContext()).getShareFolderDao().updateFolder(folderResponse, defaultId);
    }
    
    @Override
    public void updateFolder(FolderInfo folderInfo) {
        DAOFactory.instance(getContext()).getShareFolderDao().updateFolder(folderInfo);
    }

    @Override
    public void insertOrUpdateFolder(FolderResponse folder) {

    }

    @Override
    public List<FolderInfo> getFolderList(String folderId, String ownerBy) {
        return DAOFactory.instance(getContext()).getShareFolderDao().getFolderList(folderId, ownerBy);
    }
    
    /**
     * Takes the file manager once and hands it down the whole recursion, so every level removes
     * files through the same instance.
     */
    @Override
    public void deleteFolderAndChild(String folderId, String ownerBy) {
        iFileManager mdmTools = FileManagerFactory.getFileManager(getContext());
        deleteLocalFolder(mdmTools, folderId, ownerBy);
    }
    
    /**
     * Works depth first. The folder's own record goes first, then the local copy of each file the
     * share file DAO lists under it, then each child folder listed under it, recursing with the
     * child's own id and owner. For files, this method itself only calls deleteFile on their
     * stored local paths. An empty child list ends the recursion.
     */
    private void deleteLocalFolder(iFileManager mdmTools, String folderId, String ownerBy) {
        DAOFactory.instance(getContext()).getShareFolderDao().deleteFolder(folderId, ownerBy);
        List<FileInfo> fileInfos = DAOFactory.instance(getContext()).getShareFileDao().getFileList(folderId, ownerBy);
        for (FileInfo fi : fileInfos) {
            mdmTools.deleteFile(fi.getLoctPath());
        }
        List<FolderInfo> folderInfos = DAOFactory.instance(getContext()).getShareFolderDao().getFolderList(folderId, ownerBy);
        for (FolderInfo f : folderInfos) {
            deleteLocalFolder(mdmTools, f.getId(), f.getOwnerBy());
        }
    }

    @Override
    public void renameFolder(String newName, String folderId, String ownerBy) {
        DAOFactory.instance(getContext()).getShareFolderDao().renameFolder(newName, folderId, ownerBy);
    }

    @Override
    public void moveFolder(String parentId, String folderId, String ownerBy) {
        DAOFactory.instance(getContext()).getShareFolderDao().moveFolder(parentId, folderId, ownerBy);
    }

    @Override
    public FolderInfo getFolderById(String folderId, String ownerBy) {
        return DAOFactory.instance(getContext()).getShareFolderDao().getFolderById(folderId, ownerBy);
    }

    @Override
    public void updateLocalPath(String folderId, String localPath, String ownerBy) {
        DAOFactory.instance(getContext()).getShareFolderDao().updateLocalPath(folderId, localPath, ownerBy);
    }

    @Override
    public void updateTransStatus(int transStatus, String folderId, String ownerBy) {
        // Writes the same status to both the general folder table and the share folder table. The
        // two DAOs take their arguments in different orders: owner first for the folder DAO,
        // status first for the share folder DAO.
        DAOFactory.instance(getContext()).getFolderDao().updateTransStatus(ownerBy, folderId, transStatus);
        DAOFactory.instance(getContext()).getShareFolderDao().updateTransStatus(transStatus, folderId, ownerBy);
    }

    @Override
    public int updateSyncStatus(int syncStatus, String folderId, String ownerBy) {
        // Returns whatever count the share DAO reports. Unlike updateTransStatus, the status is
        // written only to the share folder DAO here.
        return DAOFactory.instance(getContext()).getShareFolderDao().updateSyncStatuc(syncStatus, folderId, ownerBy);
    }

    @Override
    public void updateLastRefreshTime(String owenerID, String folderID) {
        // The time is stamped from the device clock in milliseconds and kept by the general folder
        // DAO rather than the share folder DAO. getLastRefreshTime reads it back from the same
        // place.
        long refreshTime = System.currentTimeMillis();
        DAOFactory.instance(getContext()).getFolderDao().updateLastRefreshTime(owenerID, folderID, refreshTime);
    }
    @Override
    public long getLastRefreshTime(String owenerID, String folderID) {
        return DAOFactory.instance(getContext()).getFolderDao().getLastRefreshTime(owenerID, folderID);
    }

    /**
     * Returns at once, because the work runs on a new thread that nothing joins, so callers get no
     * completion signal or error.
     */
    @Override
    public void syncFolder(final String folderId, final String folderName, final String ownerBy) {
        final Context context = getContext();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                syncInnerFolder(folderId, folderName, ownerBy);
            }

            // Marks the folder as syncing (status 1) before contacting the server, so the mark
            // stays even if the listing fails. A ClientException is printed and ends the descent
            // at that folder. Otherwise each subfolder in the response is synced in turn, depth
            // first, with this folder's name passed down as fName.
            private void syncInnerFolder(final String fId, final String fName, final String ownerBy) {

                ServiceFactory.instance(context).getLocalShareFolderService().updateSyncStatus(1, fId, ownerBy);             
                FolderListResponseV2 folderListResponse = null;
                try {
                    folderListResponse = syncFolderList(context, ownerBy, fId, fName);
                } catch (ClientException e) {
                    e.printStackTrace();
                }           
                if (folderListResponse != null) {
                    List<FolderResponse> folderResponse = folderListResponse.getFolders();
                    for (FolderResponse folderresponse : folderResponse) {
                        syncInnerFolder(folderresponse.getId(), fName, ownerBy);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Background, recursive counterpart of syncFolder. It writes status 0 through both the local
     * folder service, whose argument order is (status, owner, id), and the local share folder
     * service.
     */
    @Override
    public void cancelSyncFolder(String owner, final String id, final String fileName) {
        final Context context = getContext();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                cancelSyncInnerFolder(owner, id, fileName);
            }

            // Resets this folder to 0 in both tables before listing it. For each subfolder the
            // server returns, the general folder table is set to 1, and then the recursive call
            // writes 0 for the same owner and id at its entry. As a result, after a successful
            // walk every reached folder holds 0. A failed listing is printed and stops the descent
            // at that folder.
            private void cancelSyncInnerFolder(final String partenetOwenr, final String parentId,
                    final String fileName) {
                ServiceFactory.instance(context).getLocalFolderService().updateSyncStatus(0, partenetOwenr, parentId);
                ServiceFactory.instance(context).getLocalShareFolderService().updateSyncStatus(0, parentId, partenetOwenr);
            
                FolderListResponseV2 folderListResponse = null;
                try {
                    // The listing uses partenetOwenr as the owner id.
                    folderListResponse = cancelSyncFolderList(context, partenetOwenr, parentId, fileName);
                } catch (ClientException e) {
                    e.printStackTrace();
                }
                if (folderListResponse != null) {
                    List<FolderResponse> folderResponse = folderListResponse.getFolders();
                    for (int i = 0; i < folderResponse.size(); i++) {
                        ServiceFactory.instance(context).getLocalFolderService().updateSyncStatus(1, folderResponse.get(i).getOwnerBy(), folderResponse.get(i).getId());
                        FolderResponse folderresponse = folderResponse.get(i);
                        cancelSyncInnerFolder(folderresponse.getOwnerBy(), folderresponse.getId(), folderresponse.getName());
                    }
                }
            }
        });
        thread.start();

    }
    /**
     * Fetches one page of at most 1000 entries from offset 0, newest modifiedAt first, so a folder
     * with more entries is only partly reconciled. The server's files and folders are then handed,
     * with the local file and folder records for the same owner and folder, to FileHelper's
     * compare-and-download helpers. A ClientException from the listing is thrown before any local
     * comparison runs.
     */
    private static FolderListResponseV2 syncFolderList(final Context context, String ownerID, String folderID,
            String fileName) throws ClientException {
        LogUtil.i(TAG, "start get synce data");
        FolderListRequestV2 folderListRequest = new FolderListRequestV2();
        folderListRequest.setFolderID(folderID);
        folderListRequest.setLimit(1000);
        folderListRequest.setOffset(0);
        folderListRequest.setOwnerID(ownerID);
        Order order = new Order();
        order.setDirection("DESC");
        order.setField("modifiedAt");
        List<Order> ordeList = new ArrayList<Order>();
        ordeList.add(order);
        folderListRequest.setOrder(ordeList);
        FolderListResponseV2 folderListResponse = FolderClientV2.getInstance().getFolderInfoList(
                folderListRequest, ShareDriveApplication.getInstance().getAuthorization());
        // The local file and folder services take the owner first, then the folder id, which is
        // the reverse of the share folder DAO's order.
        List<FileInfo> sqlfileInformationFile = ServiceFactory.instance(context).getLocalFileService().getFileList(ownerID, folderID);
        List<FolderInfo> sqlfileInformationFolder = ServiceFactory.instance(context).getLocalFolderService().getFolderList(ownerID, folderID);
        FileHelper.compareServiceClientFileAndDownload(context, folderListResponse.getFiles(), sqlfileInformationFile, folderID);
        FileHelper.compareServiceClientFolderAndDownload(context, folderListResponse.getFolders(), sqlfileInformationFolder);
        return folderListResponse;
    }

    private static FolderListResponseV2 cancelSyncFolderList(Context context, String folderID, String fileNmae)
            throws ClientException {
        return cancelSyncFolderList(context, ShareDriveApplication.getInstance().getWnerID(), folderID, fileNmae);
    }

    /**
     * Lists the same first 1000 entries, newest first, as syncFolderList. For each listed file
     * whose local record is marked synced, it clears the flag to 0 and deletes the downloaded copy
     * at the path built from the file's owner, id and name. Files not marked synced keep their
     * copies. Subfolders are not touched here, because the caller recurses into them.
     */
    private static FolderListResponseV2 cancelSyncFolderList(Context context, String ownerID, String folderID,
            String fileNmae) throws ClientException {
        FolderListRequestV2 folderListRequest = new FolderListRequestV2();
        folderListRequest.setFolderID(folderID);
        folderListRequest.setLimit(1000);
        folderListRequest.setOffset(0);
        folderListRequest.setOwnerID(ownerID);
        Order order = new Order();
        order.setDirection("DESC");
        order.setField("modifiedAt");
        List<Order> ordeList = new ArrayList<Order>();
        ordeList.add(order);
        folderListRequest.setOrder(ordeList);
        FolderListResponseV2 folderListResponse = FolderClientV2.getInstance().getFolderInfoList(
                folderListRequest, ShareDriveApplication.getInstance().getAuthorization());
        iFileManager mdmTools = FileManagerFactory.getFileManager(context);
        for (FileInfoResponseV2 iterable_element : folderListResponse.getFiles()) {
            String path = DirectoryUtil.generateFileDownloadPath(context, iterable_element.getOwnerBy(),
                    iterable_element.getId(), iterable_element.getName());
            FileInfo fileInfo = new FileInfo();
            fileInfo = DAOFactory.instance(context).getFileDao().getFile(iterable_element);
            if (fileInfo.isSync()) {
                DAOFactory.instance(context).getFileDao().updateSyncStatus(iterable_element, 0);
                mdmTools.deleteFile(path);
            }
        }
        return folderListResponse;
    }

    /**
     * Performs the same lookup as getFolderById, with the id and owner in the same order.
     */
    @Override
    public FolderInfo selectShareFolder(String id, String owner) {
        return DAOFactory.instance(getContext()).getShareFolderDao().getFolderById(id, owner);
    }
}
