/*
 * Gives local database access for shared files, passing most calls to the share-file DAO that
 * DAOFactory returns. Deleting a file also removes its local copy, and cancelling a file's sync
 * clears the synced flag on its parent shared folder as well. The transfer and sync status updates
 * go through the general file DAO instead of the share-file DAO.
 */
package com.huawei.onebox.service;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.List;

public class LocalShareFileService extends AbstractLocalService implements
ILocalShareFileService {

    @Override
    public long insertFile(FileInfoResponseV2 file) {
        return DAOFactory.instance(getContext()).getShareFileDao()
                .insertFile(file);
    }

    @Override
    public void updateFile(FileInfoResponseV2 file) {
        DAOFactory.instance(getContext()).getShareFileDao()
                .updateFile(file, false);
    }

    @Override
    public void updateFile(FileInfo fileInformation) {
        DAOFactory.instance(getContext()).getShareFileDao()
                .updateFile(fileInformation);
    }

    @Override
    public void inserOrUpdateFile(FileInfoResponseV2 fileInfo) {
    }

    @Override
    public List<FileInfo> getFileList(String parentId, String ownedBy) {
        return DAOFactory.instance(getContext()).getShareFileDao()
                .getFileList(parentId, ownedBy);
    }

    @Override
    public FileInfo getFileById(String fileId, String ownedBy) {
        return DAOFactory.instance(getContext()).getShareFileDao()
                .getFileById(fileId, ownedBy);
    }

    @Override
    public void deleteFile(String fileId, String ownedBy) {
        // The row is read before it is deleted, because the local path needed for the disk
        // deletion lives only in that row.
        FileInfo file = DAOFactory.instance(getContext()).getShareFileDao()
                .getFileById(fileId, ownedBy);
        iFileManager fmt = FileManagerFactory.getFileManager(getContext());
        // With no stored row there is no path, so only the DAO delete runs.
        if (file != null) {
            fmt.deleteFile(file.getLoctPath());
        }
        DAOFactory.instance(getContext()).getShareFileDao()
                .deleteFile(fileId, ownedBy);

    }

    @Override
    public void renameFile(String ownerId, String fileId, String fileName) {
    }

    @Override
    public void moveFile(String fileId, String parentId) {
    }

    public void syncFile(String fileId, String fileName, String ownedBy) {
        // Sets the shared file's sync status to 1; the file name is not used.
        DAOFactory.instance(getContext()).getShareFileDao()
                .updateSyncStatus(1, fileId, ownedBy);
    }

    @Override
    public void cancelSyncFile(String fileId, String fileName, String ownedBy) {
        FileInfo file = DAOFactory.instance(getContext()).getShareFileDao()
                .getFileById(fileId, ownedBy);
        // When no row exists for the id and owner, nothing is changed.
        if (file != null) {
            String folderId = file.getParent();
            FolderInfo folder = DAOFactory.instance(getContext())
                    .getShareFolderDao().getFolderById(folderId, ownedBy);
            // A parent folder marked synced has its flag cleared, so it no longer reports itself
            // synced once one of its files is not; a missing or unsynced folder is left alone.
            if (folder != null && folder.isSync()) {
                DAOFactory.instance(getContext()).getShareFolderDao()
                        .updateSyncStatuc(0, folderId, ownedBy);
            }
            DAOFactory.instance(getContext()).getShareFileDao()
                    .updateSyncStatus(0, fileId, ownedBy);
        }
    }

    @Override
    public void updateLocalPath(String fileId, String localPath, String ownedBy) {
        // The DAO takes the arguments in the order file id, owner, path, unlike this method's
        // order.
        DAOFactory.instance(getContext()).getShareFileDao()
                .updateLocalPath(fileId, ownedBy, localPath);
    }

    @Override
    public void updateTransStatus(String ownerId, int status, String fileId) {
        // Reorders the arguments to owner, file id, status for the general file DAO.
        DAOFactory.instance(getContext()).getFileDao()
                .updateTransStatus(ownerId, fileId, status);
    }

    @Override
    public void updateSyncStatus(String ownerId, int status, String fileId) {
        DAOFactory.instance(getContext()).getFileDao()
                .updateSyncStatus(ownerId, fileId, status);
    }

    @Override
    public void syncFile(String ownedBy, String fileName) {
    }

    @Override
    public FileInfo selectShareFile(String fileId, String ownedBy) {
        // Same lookup as getFileById; returns whatever the DAO finds for the id and owner pair.
        return DAOFactory.instance(getContext()).getShareFileDao()
                .getFileById(fileId, ownedBy);
    }

}
