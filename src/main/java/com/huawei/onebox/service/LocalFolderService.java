/*
 * Keeps the local database's folder records in step with the server's folder tree, mostly by
 * passing calls to the folder DAO that DAOFactory gives for the service's context. Deletion walks
 * a folder's subtree recursively, removing folder and file rows and, in the full variant, the
 * downloaded files on disk. Sync and cancel-sync each start a new thread, set the folder's sync
 * flag, fetch one page of up to 1000 children from FolderClientV2 ordered by modifiedAt
 * descending, and recurse into the returned subfolders. Sync hands server and local listings to
 * FileHelper for comparison, while cancel clears the state of synced files and deletes their local
 * copies.
 */
package com.huawei.onebox.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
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
import java.util.HashMap;
import java.util.List;

public class LocalFolderService extends AbstractLocalService implements
        IlocalFolderService {
    private static final String TAG = "LocalFolderService";
    // 判断文件节点是否下载信息成功
    boolean isgetfileSuccess = true;

    @Override
    public void insertFolder(FolderResponse folderResponse, int isSync) {
        DAOFactory.instance(getContext()).getFolderDao()
                .insertFolder(folderResponse, isSync);
    }

    @Override
    public void updateFolder(FolderResponse folder) {
        DAOFactory.instance(getContext()).getFolderDao().updateFolder(folder);

    }

    @Override
    public void updateFolder(FolderInfo folder) {
        DAOFactory.instance(getContext()).getFolderDao().updateFolder(folder);
    }

    @Override
    public void insertOrUpdateFolder(FolderResponse folderInfo) {
    }

    @Override
    public List<FolderInfo> getFolderList(String ownedBy, String parentId) {
        return DAOFactory.instance(getContext()).getFolderDao()
                .getFolderList(ownedBy, parentId);
    }

    @Override
    public HashMap<String, FolderInfo> getMappedFolderDatas(String ownedBy,
            String parentId) {
        return DAOFactory.instance(getContext()).getFolderDao()
                .getMappedFolderDatas(ownedBy, parentId);
    }

    @Override
    public List<FolderInfo> getFolderListPage(String ownedBy, String parentId) {
        // The DAO's third argument is fixed at 0 here, so callers of this overload cannot pass a
        // different value.
        return DAOFactory.instance(getContext()).getFolderDao()
                .getFolderListPage(ownedBy, parentId, 0);
    }

    @Override
    public void deleteFolderAndChild(FileFolderInfo folder) {
        // Full removal: database rows for the whole subtree plus each file's local copy, deleted
        // through the file manager.
        iFileManager fmt = FileManagerFactory.getFileManager(getContext());
        this.deleteLocalFolder(fmt, folder.getOwnerId(), folder.getId());
    }

    @Override
    public void deleteFolderAndChildVirtual(FileFolderInfo folder) {
        // Removes only the database rows of the subtree; files already downloaded stay on disk.
        this.deleteLocalFolderMetadata(folder.getOwnerId(), folder.getId());
    }

    /**
     * Deletes the folder's own row first, then each child file row together with the file at its
     * local path, then recurses into every child folder. Children are found by querying on
     * folderID as parent id, so removing the parent row beforehand does not hide them. Recursion
     * depth equals the depth of the stored tree.
     */
    private void deleteLocalFolder(iFileManager fmt, String ownedBy,
            String folderID) {
        DAOFactory.instance(getContext()).getFolderDao()
                .deleteFolder(ownedBy, folderID);

        List<FileInfo> fileList = DAOFactory.instance(getContext())
                .getFileDao().getFileList(ownedBy, folderID);
        for (FileInfo fi : fileList) {
            DAOFactory.instance(getContext()).getFileDao().delete(fi);
            fmt.deleteFile(fi.getLoctPath());
        }

        List<FolderInfo> folderList = DAOFactory.instance(getContext())
                .getFolderDao().getFolderList(ownedBy, folderID);
        for (FolderInfo f : folderList) {
            // Each child is recursed with its own owner id rather than the caller's ownedBy.
            deleteLocalFolder(fmt, f.getOwnerId(), f.getId());
        }
    }

    /**
     * Same depth-first walk as deleteLocalFolder, but the file system is never touched.
     */
    private void deleteLocalFolderMetadata(String ownedBy, String folderID) {
        DAOFactory.instance(getContext()).getFolderDao()
                .deleteFolder(ownedBy, folderID);

        List<FileInfo> fileList = DAOFactory.instance(getContext())
                .getFileDao().getFileList(ownedBy, folderID);
        for (FileInfo fi : fileList) {
            DAOFactory.instance(getContext()).getFileDao().delete(fi);
        }

        List<FolderInfo> folderList = DAOFactory.instance(getContext())
                .getFolderDao().getFolderList(ownedBy, folderID);
        for (FolderInfo f : folderList) {
            deleteLocalFolderMetadata(f.getOwnerId(), f.getId());
        }
    }

    @Override
    public FileFolderInfo renameFolder(FolderResponse folderResponse,
            FileFolderInfo fileInformation) {
        // Writes the new name, then reads the stored row back so the caller receives the record as
        // the database now holds it.
        DAOFactory.instance(getContext()).getFolderDao()
                .rename(folderResponse, fileInformation);
        return DAOFactory.instance(getContext()).getFolderDao()
                .getFolderById(fileInformation);
    }

    @Override
    public void moveFolder(String ownedBy, String parentId, String folderId) {
        DAOFactory.instance(getContext()).getFolderDao()
                .move(ownedBy, parentId, folderId);
    }

    @Override
    public FolderInfo getFolderById(FileFolderInfo folder) {
        return DAOFactory.instance(getContext()).getFolderDao()
                .getFolderById(folder);
    }

    @Override
    public FolderInfo getFolderById(String ownedBy, String folderId) {
        return DAOFactory.instance(getContext()).getFolderDao()
                .getFolderById(ownedBy, folderId);
    }

    @Override
    public void updateLocalPath(String ownerId, String folderId,
            String localPath) {
        DAOFactory.instance(getContext()).getFolderDao()
                .updateLocalPath(ownerId, folderId, localPath);
    }

    @Override
    public void updateTransStatus(int status, String ownerId, String folderId) {
        DAOFactory.instance(getContext()).getFolderDao()
                .updateTransStatus(ownerId, folderId, status);
    }

    @Override
    public int updateSyncStatus(int status, String ownerId, String folderId) {
        // Returns whatever count or code the DAO's update reports, unchanged.
        return DAOFactory.instance(getContext()).getFolderDao()
                .updateSyncStatuc(ownerId, folderId, status);
    }

    @Override
    public void updateLastRefreshTime(String ownerId, String folderId) {
        // Wall-clock time in milliseconds since the epoch, taken at the moment of the call.
        long lastRefreshTime = System.currentTimeMillis();
        DAOFactory.instance(getContext()).getFolderDao()
                .updateLastRefreshTime(ownerId, folderId, lastRefreshTime);
    }

    @Override
    public long getLastRefreshTime(String ownerId, String folderId) {
        return DAOFactory.instance(getContext()).getFolderDao()
                .getLastRefreshTime(ownerId, folderId);
    }

    @Override
    public void syncFolder(final FileFolderInfo info, final String folderName,
            final String parent, final Handler handler, final View item) {
        // Returns at once; all network and database work runs on the new thread, and results reach
        // the UI only through the handler on failure.
        final Context context = this.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // folderName is passed unchanged to every level of the recursion, not replaced by
                // each subfolder's name.
                syncInnerFolder(info.getOwnerId(), info.getId(), folderName);
            }

            private void syncInnerFolder(String ownerId, String fId,
                    String fName) {
                // The flag is set to 1 before the listing is fetched, so it stays 1 even if the
                // fetch below throws.
                ServiceFactory.instance(context).getLocalFolderService()
                        .updateSyncStatus(1, ownerId, fId);
                FolderListResponseV2 f = null;
                try {
                    f = syncFolderList(context, ownerId, fId, fName);
                } catch (ClientException e) {
                    // obtainMessage sets what and obj, but both are then replaced: what becomes
                    // the exception's status code and obj becomes the list item view, with the
                    // exception's code string added under the key "code".
                    Message msg = handler.obtainMessage(110, e);
                    msg.what = e.getStatusCode();
                    msg.obj = item;
                    msg.getData().putString("code", e.getCode());
                    msg.sendToTarget();
                }
                // f stays null after an exception, so recursion stops at the failing folder while
                // sibling branches already in progress continue.
                if (f != null) {
                    List<FolderResponse> folderResponseList = f.getFolders();
                    // Depth-first: each subfolder's whole subtree is synced before the next
                    // sibling is fetched.
                    for (FolderResponse folderResponse : folderResponseList) {
                        syncInnerFolder(folderResponse.getOwnerBy(),
                                folderResponse.getId(), folderName);
                    }
                }
            }
        }).start();
    }

    @Override
    public void cancelSyncFolder(final String ownerBy, final String key,
            final String folderName) {
        final Context context = this.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelSyncInnerFolder(ownerBy, key, folderName);
            }

            private void cancelSyncInnerFolder(String ownerId, String fId,
                    String fName) {
                // Clears the sync status through the file DAO for this id before the folder's own
                // flag is cleared below.
                DAOFactory.instance(context).getFileDao()
                        .updateSyncStatus(ownerId, fId, 0);

                ServiceFactory.instance(context).getLocalFolderService()
                        .updateSyncStatus(0, ownerId, fId);
                FolderListResponseV2 f = null;
                try {
                    f = cancelSyncFolderList(context, fId, fName);
                } catch (ClientException e) {
                    // A failed listing is only printed; this folder's flags are already cleared,
                    // but its children are not visited.
                    e.printStackTrace();
                }
                if (f != null) {
                    List<FolderResponse> folderResponseList = f.getFolders();

                    for (int i = 0; i < folderResponseList.size(); i++) {
                        // Each child is set to 1 here, and the recursive call below sets it back
                        // to 0 at its start, so after the walk finishes normally the child ends at
                        // 0.
                        ServiceFactory.instance(context)
                                .getLocalFolderService()
                                .updateSyncStatus(1,
                                        folderResponseList.get(i).getOwnedBy(),
                                        folderResponseList.get(i).getId());
                        FolderResponse folderResponse = folderResponseList
                                .get(i);
                        cancelSyncInnerFolder(folderResponse.getOwnerBy(),
                                folderResponse.getId(), folderResponse.getName());
                    }
                }
            }
        }).start();
    }

    private static FolderListResponseV2 syncFolderList(Context mContext,
            String ownerBy, String folderID, String fileName)
            throws ClientException {
        // Builds a single request: offset 0 and limit 1000, newest modification first, so only the
        // first 1000 children of a folder are compared and recursed into.
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderID);
        request.setLimit(1000);
        request.setOffset(0);
        request.setOwnerID(ownerBy);
        Order order = new Order();
        order.setDirection("DESC");
        order.setField("modifiedAt");
        List<Order> orderList = new ArrayList<Order>();
        orderList.add(order);
        request.setOrder(orderList);
        // A ClientException from this call propagates before any local rows are read or compared.
        FolderListResponseV2 folderlList = FolderClientV2.getInstance()
                .getFolderInfoList(request,
                ShareDriveApplication.getInstance().getAuthorization());

        // Local file and folder rows for the same folder are read so FileHelper can compare them
        // with the server lists; only the file comparison also receives folderID.
        List<FileInfo> sqlfileInformationFile = ServiceFactory
                .instance(mContext).getLocalFileService()
                .getFileList(ownerBy, folderID);
        List<FolderInfo> sqlfileInformationFolder = ServiceFactory
                .instance(mContext).getLocalFolderService()
                .getFolderList(ownerBy, folderID);
        FileHelper.compareServiceClientFileAndDownload(mContext,
                folderlList.getFiles(), sqlfileInformationFile, folderID);
        FileHelper.compareServiceClientFolderAndDownload(mContext,
                folderlList.getFolders(), sqlfileInformationFolder);
        return folderlList;
    }

    private static FolderListResponseV2 cancelSyncFolderList(Context mContext,
            String folderID, String fileName) throws ClientException {
        LogUtil.i(TAG, "start get synce data");
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderID);
        request.setLimit(1000);
        request.setOffset(0);
        // The owner id comes from the application's current user, not from the ownerId the
        // recursion carries.
        request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
        Order order = new Order();
        order.setDirection("DESC");
        order.setField("modifiedAt");
        List<Order> orderList = new ArrayList<Order>();
        orderList.add(order);
        request.setOrder(orderList);
        FolderListResponseV2 folderlList = FolderClientV2.getInstance()
                .getFolderInfoList(request,
                ShareDriveApplication.getInstance().getAuthorization());

        iFileManager fmt = FileManagerFactory.getFileManager(mContext);
        // Clear sync state and remove the downloaded copy of every synced file
        for (FileInfoResponseV2 fileResponse : folderlList.getFiles()) {
            // The path is built from the server's owner, id and name, so it points at where
            // DirectoryUtil places a downloaded copy of this file.
            String path = DirectoryUtil.generateFileDownloadPath(mContext,
                    fileResponse.getOwnerBy(), fileResponse.getId(),
                    fileResponse.getName());
            FileInfo sqlFile = DAOFactory.instance(mContext).getFileDao()
                    .getFile(fileResponse);

            // Only files marked synced in the database are reset; other files keep their transfer
            // state and any downloaded copy.
            if (sqlFile.isSync()) {
                Log.e("~~", "is sync file");
                DAOFactory
                        .instance(mContext)
                        .getFileDao()
                        .updateSyncStatus(fileResponse, 0);
                DAOFactory
                        .instance(mContext)
                        .getFileDao()
                        .updateTransStatus(fileResponse, 0);
                // Rows are reset to 0 before the local copy is removed.
                fmt.deleteFile(path);
            }
        }
        return folderlList;
    }

    @Override
    public FileFolderInfo getDatabaseFolderByName(Context context,
            String parent, String fileName) {
        // The context argument is ignored; the service's own context is used.
        return DAOFactory.instance(this.getContext()).getFolderDao()
                .getFolderByName(parent, fileName);
    }

    @Override
    public List<FileFolderInfo> searchInDB(String parenId, String fileName,
            Context context) {
        // Only folders are searched here; they are copied into a list of the wider FileFolderInfo
        // type that callers expect.
        List<FileFolderInfo> items = new ArrayList<FileFolderInfo>();
        List<FolderInfo> folderList = DAOFactory
                .instance(this.getContext()).getFolderDao()
                .getSearchFolderList(parenId, fileName);
        items.addAll(folderList);
        return items;

    }

}
