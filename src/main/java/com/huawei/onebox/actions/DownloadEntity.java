/*
 * Mirrors a remote file or folder tree into the local database and queues downloads for it,
 * applying one sync flag throughout. The constructor writes that flag onto the entry and keeps its
 * 0/1 form for the later sync-status writes. startDownloadFile enqueues a single DownloadTask.
 * startDownloadFolder fetches the remote folder and walks it depth first: it updates the folder's
 * own rows, lists its children, reconciles files against local rows while queueing downloads where
 * content is new or changed, then reconciles subfolders and recurses into each. The shared
 * callback writes download failures back onto the entry the instance was built for.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.service.ILocalFileService;
import com.huawei.onebox.service.IlocalFolderService;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.CollectionUtils;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadEntity {
    private Context context;
    
    /**
     * Only null-checked inside the callback and passed on to the per-file instances; nothing in
     * this class sends messages through it.
     */
    private Handler msgHandler;
    
    private FileFolderInfo folderInfo;
    
    private ILocalFileService localFileDbService;
    
    private IlocalFolderService localFolderDbService;
    
    /**
     * Also handed to each DownloadTask from startDownloadFile and to the per-file DownloadEntity
     * instances built during file reconciliation.
     */
    private boolean syncStatus = false;
    
    /**
     * Integer form of syncStatus, 1 when true and 0 when false, used by the DAO sync-status
     * updates; it is set once in the constructor, so every row this instance marks as synced gets
     * the same value.
     */
    private int tempSynStatus = 0;
    
    public DownloadEntity(Context context, Handler msgHandler,
            FileFolderInfo folderInfo, boolean syncStatus) {
        this.context = context;
        this.msgHandler = msgHandler;
        this.syncStatus = syncStatus;
        this.folderInfo = folderInfo;
        localFileDbService = ServiceFactory.instance(context)
                .getLocalFileService();
        localFolderDbService = ServiceFactory.instance(context)
                .getLocalFolderService();
        // Constructing an instance has side effects even if no download is ever started: the
        // entry's flag changes in memory, observers are notified, and the file-table row for the
        // same owner and id is updated.
        folderInfo.setSync(syncStatus);
        folderInfo.notifyChange();
        if (syncStatus) {
            tempSynStatus = 1;
        } else {
            tempSynStatus = 0;
        }
        // Goes through the file DAO whether folderInfo is a file or a folder; folder-table rows
        // are written separately in handleFolderSelf.
        DAOFactory.instance(context)
                .getFileDao()
                .updateSyncStatus(folderInfo.getOwnerId(), folderInfo.getId(),
                        tempSynStatus);
    }
    
    public void startDownloadFile() throws ClientException {
        // Always false, so the decision below rests on the transfer status alone: any value other
        // than 3 enqueues a task, and an entry already at 3 is left untouched.
        boolean needToUpdata = false;
        // 3: already downloaded
        if  (needToUpdata
                || folderInfo.getTransStatus() != 3) {
            
            // Failures of this task reach this instance's callback, which updates folderInfo and
            // its stored row.
            DownloadTaskManager.addTask(new DownloadTask(context, callback,
                    folderInfo, syncStatus));
        }
    }
    
    /**
     * Does nothing when the remote service returns no folder. The progress thread starts first and
     * runs alongside the reconciliation, which runs on the calling thread and blocks it until the
     * whole tree has been walked, with network calls at every level.
     */
    public void startDownloadFolder() throws ClientException {
        FolderResponse folder = ServiceFactory.getRemoteFolderService()
                .getFolderResponse(folderInfo.getOwnerId(), folderInfo.getId());
        if (folder != null) {
            new Thread(new VirtureProgress(context, folderInfo)).start();
            doDownloadFolder(folder);
            
        }
    }
    
    /**
     * The folder's own sync rows are written first, files are reconciled before subfolders, and
     * each subfolder is fully processed before the next one starts, so the recursion depth equals
     * the depth of the tree.
     */
    private void doDownloadFolder(FolderResponse folder) throws ClientException {
        // 处理文件夹自己
        handleFolderSelf(folder);
        FolderListResponseV2 folderInfomation = requestFolderInfomation(folder.getId(),folder.getOwnerBy());
        // 处理文件
        handleSubFileCollection(folder,folderInfomation);
        // 处理文件夹
        handleSubFolderCollection(folder,folderInfomation);
        
    }
    
    private FolderListResponseV2 requestFolderInfomation(String id,String ownerId) throws ClientException {
       
        // One order list and one request object serve every page; only the offset changes between
        // calls.
        List<Order> olist = new ArrayList<Order>();
        
        olist.add(new Order("modifiedAt","DESC"));
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(id);
        // Pages of 1000 children, newest modification first; the later pages are joined to the
        // first, so the lists compared afterwards hold every child.
        request.setLimit(1000);
        request.setOffset(0);
        request.setOwnerID(ownerId);
        request.setOrder(olist);
        
        FolderListResponseV2 response = FolderClientV2.getInstance().getFolderInfoList(request,
                ShareDriveApplication.getInstance().getAuthorization());
        // Example: with getTotalCount() of 2500, the first call covers offsets 0 to 999, and this
        // loop fetches offsets 1000 and 2000, three requests in all; with 1000 or fewer children,
        // no extra request is made.
        for (int offset = 1000; offset < response.getTotalCount(); offset += 1000) {
            request.setOffset(offset);
            FolderListResponseV2 page = FolderClientV2.getInstance().getFolderInfoList(request,
                    ShareDriveApplication.getInstance().getAuthorization());
            response.getFolders().addAll(page.getFolders());
            response.getFiles().addAll(page.getFiles());
        }
        return response;
    }
    
    // 处理文件夹自己
    private void handleFolderSelf(FolderResponse folder) {
        // Writes the same sync value to both the folder table and the file table for the folder's
        // id, matching the constructor's file-table write.
        localFolderDbService.updateSyncStatus(tempSynStatus,
                folder.getOwnerBy(), folder.getId());
        DAOFactory
                .instance(context)
                .getFileDao()
                .updateSyncStatus(folder.getOwnerBy(), folder.getId(),
                        tempSynStatus);
    }
    
    // 处理子文件夹
    private void handleSubFolderCollection(FolderResponse folder,
            FolderListResponseV2 folderInfomation) throws ClientException {
        // 子文件夹
        localFolderDbService.updateSyncStatus(tempSynStatus,
                folder.getOwnerBy(), folder.getId());
        // Local subfolders of this folder keyed by id; the comparison below removes matched keys
        // from this map, so its contents afterwards are only the local-only entries.
        HashMap<String, FolderInfo> folderDatas = localFolderDbService
                .getMappedFolderDatas(folder.getOwnerBy(),folder.getId());
        compareServiceClientFolderAndDownload(context,folderInfomation.getFolders(), folderDatas);
        List<FolderResponse> folderResponseList = folderInfomation.getFolders();
    	if(folderResponseList != null){
            // Recursion follows the server list, so subfolders that exist only locally, already
            // deleted virtually above, are never descended into.
            for (FolderResponse folderResponse : folderResponseList) {
            	doDownloadFolder(folderResponse);
            }
        }
    }
    
    // 处理子文件
    private void handleSubFileCollection(FolderResponse folder,
            FolderListResponseV2 folderV2) throws ClientException {
        // Local files of this folder keyed by id, matched against the server's file list by id.
        HashMap<String,FileInfo> mapDatas = localFileDbService.getMappedFileList(folder.getOwnerBy(),folder.getId());
        compareServiceClientFileAndDownload(context,folderV2.getFiles(), mapDatas, folder.getId());
    }
    
    /**
     * Three cases: when both lists are empty nothing happens; when the server list is empty every
     * local subfolder is deleted virtually; otherwise each server folder is updated or inserted
     * and given transfer status 3, and any entries left in clientList afterwards are deleted
     * virtually.
     */
    public void compareServiceClientFolderAndDownload(Context context,
            List<FolderResponse> serverList, HashMap<String, FolderInfo> clientList) {
       
        if ((CollectionUtils.isEmpty(serverList))
                && (CollectionUtils.isEmpty(clientList))) {
            return;
        } else if ((CollectionUtils.isEmpty(serverList))
                && (!CollectionUtils.isEmpty(clientList))) {
            Set<Map.Entry<String, FolderInfo>> datas = clientList.entrySet();
            for (Map.Entry<String, FolderInfo> localFolder : datas) {
                localFolderDbService.deleteFolderAndChildVirtual(localFolder
                        .getValue());
            }
        } else {
            FolderInfo localFolder = null;
            for (FolderResponse frServer : serverList) {
                localFolder = clientList.get(frServer.getId());
                if (localFolder != null) {
                    // The stored row is rewritten only when modification times differ; sync and
                    // transfer status are set in either case.
                    if (frServer.getModifiedAt() != localFolder.getModifiedAt()) {
                        DAOFactory.instance(context).getFolderDao()
                                .updateFolder(frServer);
                    }
                    localFolderDbService.updateSyncStatus(tempSynStatus,
                            frServer.getOwnerBy(), frServer.getId());
                    localFolderDbService.updateTransStatus(
                            3, frServer.getOwnerBy(),
                            frServer.getId());
                } else {
                    // An id missing from this parent's local map may still have a row, so the
                    // folder is looked up by owner and id and updated before falling back to an
                    // insert.
                    FolderInfo fileInfo = DAOFactory.instance(context)
                            .getFolderDao()
                            .getFolderById(frServer.getOwnerBy(),
                                    frServer.getId());
                    if(fileInfo != null){
                        DAOFactory.instance(context).getFolderDao()
                        .updateFolder(frServer);
                        DAOFactory.instance(context).getFileDao().updateSyncStatus(frServer.getOwnerBy(), frServer.getId(), tempSynStatus);
                    }else{
                        DAOFactory.instance(context).getFolderDao()
                        .insertFolder(frServer, tempSynStatus);
                    }
                    localFolderDbService.updateTransStatus(
                            3, frServer.getOwnerBy(),
                            frServer.getId());
                }
                // Removing each matched id is what leaves only local-only folders in clientList
                // for the deletion loop below.
                clientList.remove(frServer.getId());
            }
            Set<Map.Entry<String, FolderInfo>> datas = clientList.entrySet();
            for (Map.Entry<String, FolderInfo> localFolder1 : datas) {
                localFolderDbService.deleteFolderAndChildVirtual(localFolder1
                        .getValue());
            }
        }
    }
    
    /**
     * Same three-case structure as the folder comparison, but each server file can also be queued
     * for download. isNeedUpdate becomes true for a newly inserted file, for an unmapped file
     * whose stored identity differs, or for a mapped file whose identity differs after a
     * modification-time change.
     */
    public void compareServiceClientFileAndDownload(Context context,
            List<FileInfoResponseV2> serverList,
            HashMap<String, FileInfo> clientDatas, String folderID) {
        
		boolean isNeedUpdate = false;
        if ((CollectionUtils.isEmpty(serverList))
                && (CollectionUtils.isEmpty(clientDatas))) {
            return;
        } else if ((CollectionUtils.isEmpty(serverList))
                && (!CollectionUtils.isEmpty(clientDatas))) {
            Set<Map.Entry<String, FileInfo>> datas = clientDatas.entrySet();
            for (Map.Entry<String, FileInfo> localFolder : datas) {
                localFileDbService.deleteFileVirtual(localFolder.getValue());
            }
        } else {
            FileInfo localFile = null;
            for (FileInfoResponseV2 frServer : serverList) {
				isNeedUpdate = false;
                localFile = clientDatas.get(frServer.getId());
                if (localFile != null) {
                    if (frServer.getModifiedAt() != localFile.getModifiedAt()) {
                        DAOFactory.instance(context).getFileDao()
                                .updateFile(frServer, false, true);
                        if(!frServer.getIdentity().equals(localFile.getIdentity())){
                            isNeedUpdate = true;
                        }
                    }
                } else {
                    FileInfo fileInfo = DAOFactory
                            .instance(context)
                            .getFileDao()
                            .getFile(frServer.getOwnerBy(), frServer.getId());
                    if(fileInfo != null){
                        DAOFactory.instance(context).getFileDao()
                        .updateFile(frServer, false, false);
                        if(!frServer.getIdentity().equals(fileInfo.getIdentity())){
                            isNeedUpdate = true;
                        }
                    }else{
                        DAOFactory.instance(context).getFileDao().insertFile(frServer);
                        isNeedUpdate = true;
                    }
                    DAOFactory.instance(context).getFileDao().updateSyncStatus(frServer, tempSynStatus);
                }
                // Re-read after the writes above so the status check sees the row as it now
                // stands.
                FileInfo fileDownloaded = DAOFactory.instance(context).getFileDao().getFile(frServer);
                // Example: a mapped file with an unchanged modifiedAt and transfer status 3 only
                // gets its sync flag set if it is unset; the same file at status 5 is queued
                // again; a file whose modifiedAt and identity both changed is queued whatever its
                // status.
                if(!isNeedUpdate && fileDownloaded.getTransStatus() == 3){
                	if(!fileDownloaded.isSync()){
                		DAOFactory.instance(context).getFileDao()
                        .updateSyncStatus(frServer,tempSynStatus);
                	}	
                }else{
                    // The download path is derived from owner, id and name, and it is stored on
                    // the row along with the sync status before the task is queued.
                    String tempPath = DirectoryUtil.generateFileDownloadPath(context, frServer.getOwnerBy(), frServer.getId(), frServer.getName());
                    fileDownloaded.valueOf(frServer);
                    DAOFactory.instance(context).getFileDao()
                    .updateSyncStatus(frServer,tempSynStatus);
                	DAOFactory.instance(context).getFileDao().updateLocalPath(frServer,tempPath); 
                	// Each file gets its own DownloadEntity so that a failure updates that file's
                	// row through its own callback; building it also runs the constructor's sync
                	// write and notifyChange for the file. The task's last argument is true
                	// regardless of syncStatus.
                	DownloadTaskManager.addTask(new DownloadTask(context,
                            new DownloadEntity(context, msgHandler, fileDownloaded, syncStatus).callback,
                            fileDownloaded, true));
                }
                // Removing matched ids leaves only local-only files for the virtual deletion
                // below.
                clientDatas.remove(frServer.getId());
            }
            Set<Map.Entry<String, FileInfo>> datas = clientDatas.entrySet();
            for (Map.Entry<String, FileInfo> localFile1 : datas) {
                localFileDbService.deleteFileVirtual(localFile1.getValue());
            }
        }
    }
    
    /**
     * Handed to every DownloadTask enqueued with this instance; only onFailure changes state, and
     * it always acts on this instance's folderInfo.
     */
    ICallback callback = new ICallback() {
        
        @Override
        public void onStart() {
            if (msgHandler != null) {
                
            }
        }
        
        @Override
        public void onFailure(Throwable t, int statusCode) {
            // Default for any failure code not handled below; it is also the value stored in the
            // database unless the first branch resets it to 0.
            int transStatus = 5;
            // 403 and DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE: reset the sync state and mark the
            // entry with a dedicated status
            if (statusCode == 403 || statusCode == Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE) {
                transStatus = 0;
                // getIsFile() of 1 routes the sync reset to the file table; any other value goes
                // to the folder table.
                if (folderInfo.getIsFile() == 1) {
                    DAOFactory
                            .instance(context)
                            .getFileDao()
                            .updateSyncStatus(folderInfo.getOwnerId(),
                                    folderInfo.getId(),
                                    0);
                } else {
                    DAOFactory
                            .instance(context)
                            .getFolderDao()
                            .updateSyncStatuc(folderInfo.getOwnerId(),
                                    folderInfo.getId(),
                                    0);
                }
                int tmpTransStatus;
                // DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE is marked 8 in memory and 403 is marked
                // 7, while both clear the sync flag.
                if(statusCode == Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE){
                    tmpTransStatus = 8;
                    }else{
                        tmpTransStatus = 7;
                    }
                folderInfo.setTransStatus(tmpTransStatus);
            }else if(statusCode == UiConstant.TASK_TRANSLATE_CANCELED){
                folderInfo.setTransStatus(0);
            }else{
                folderInfo.setTransStatus(transStatus);
            }
            // The stored status is transStatus, which is 0 for 403 and
            // DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE and 5 for every other code including
            // TASK_TRANSLATE_CANCELED, so the database value can differ from the in-memory status
            // set just above.
            if (folderInfo.getIsFile() == 1) {
                DAOFactory
                        .instance(context)
                        .getFileDao()
                        .updateTransStatus(folderInfo.getOwnerId(),
                                folderInfo.getId(), transStatus);
            } else {
                DAOFactory
                        .instance(context)
                        .getFolderDao()
                        .updateTransStatus(folderInfo.getOwnerId(),
                                folderInfo.getId(), transStatus);
            }
            // Observers are notified once, after both the in-memory status and the stored status
            // have been written.
            folderInfo.notifyChange();
        }
        
        // Success, progress, stop, cancel and detach events are ignored, so this class never
        // records a completed download itself.
        @Override
        public void onSuccess() { }
        
        @Override
        public void onProgress(int currentProgress, long currentSize,
                long maxSize) { }
        
        @Override
        public void onStop() { }
        
        @Override
        public void onCanceled() { }

        @Override
        public void onDettach() { }
    
    };
}
