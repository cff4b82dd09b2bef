/*
 * Brings the locally stored subfolders and files of one folder into line with a server listing of
 * that folder. Each method sorts the server list by numeric id and pairs every server item with
 * the local entry of the same id. A changed pair updates the database, and a server item with no
 * local pair is inserted, or updated if the database already holds it under another folder. A
 * second pass deletes every local entry whose id is missing from the server list. For files, a
 * name or content change also renames or deletes the downloaded copy and its thumbnail.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.util.CollectionUtils;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSyncComparator {

    public static void syncFolderToLocal(Context context, List<FolderResponse> serverList, List<FolderInfo> clientList, String ownerId, String folderId) {
        // The method returns only when both lists are empty. An empty server list with local
        // entries still runs the delete pass, which removes all of them.
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {
            return;
        }
        // Sorts the caller's list in place by the numeric value of the id, so "9" sorts before
        // "10". An id that is not numeric makes Long.valueOf throw NumberFormatException. Matching
        // below is a linear search, so this order only sets the order in which DAO calls are made.
        Collections.sort(serverList, new Comparator<FolderResponse>() {
            @Override
            public int compare(FolderResponse obj1, FolderResponse obj2) {
                String id1 = obj1.getId();
                String id2 = obj2.getId();
                return Long.valueOf(id1).compareTo(Long.valueOf(id2));
            }

        });

        boolean isUpdate = false;
        FolderInfo currentFolder = null;
        boolean isSyncFlag = false;

        // When the parent folder is marked as synced, every server subfolder gets sync status 1 in
        // the loop below, whether it matched a local entry or not.
        FolderInfo folderInfo = DAOFactory.instance(context).getFolderDao().getFolderById(ownerId, folderId);
        if (folderInfo != null && folderInfo.isSync()) {
            isSyncFlag = true;
        }
        //server file add or modify
        for (FolderResponse frServer : serverList) {
            // These flags are reset for each server item, so one item's result never carries into
            // the next.
            isUpdate = false;
            currentFolder = null;
            for (FolderInfo frLocal : clientList) {
                if (!frServer.getId().equals(frLocal.getId())) {
                    continue;
                }
                currentFolder = frLocal;
                // A differing name or a differing modification time marks the folder for a
                // database update. The id is never compared as changed, because it was used to
                // find the pair.
                if (!frServer.getName().equals(frLocal.getName())) {
                    isUpdate = true;
                } else if (frServer.getModifiedAt() != frLocal.getModifiedAt()) {
                    isUpdate = true;
                }
                break;
            }
            if (isUpdate) {
                DAOFactory.instance(context).getFolderDao().updateFolder(frServer);
            }
            // The folder is not in this folder's local list. The DAO is asked whether it exists
            // anywhere. If not, it is inserted with 0 as the second argument. Otherwise the
            // existing row is overwritten with the server data.
            if (currentFolder == null) {
                FolderInfo folderCheckInsert = DAOFactory.instance(context).getFolderDao().getFolderById(frServer);
                if (null == folderCheckInsert) {//insert
                    DAOFactory.instance(context).getFolderDao().insertFolder(frServer, 0);
                } else {
                    DAOFactory.instance(context).getFolderDao().updateFolder(frServer);
                }
            }
            if (isSyncFlag) {
                DAOFactory.instance(context).getFileDao().updateSyncStatus(frServer.getOwnerBy(), frServer.getId(), 1);
            }
        }

        //server file delete
        for (FolderInfo frLocal : clientList) {
            // Looks for each local folder in the server list by id. Any folder the server no
            // longer lists is removed, together with its children, through the local folder
            // service.
            boolean isExist = false;
            for (FolderResponse frServer : serverList) {
                if (frServer.getId().equals(frLocal.getId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                ServiceFactory.instance(context).getLocalFolderService().deleteFolderAndChild(frLocal);
            }
        }
    }

    public static void syncFileToLocal(Context context, List<FileInfoResponseV2> serverList, List<FileInfo> clientList, String ownerId, String folderId) {
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {
            return;
        }
        Collections.sort(serverList, new Comparator<FileInfoResponseV2>() {
            @Override
            public int compare(FileInfoResponseV2 obj1, FileInfoResponseV2 obj2) {
                String id1 = obj1.getId();
                String id2 = obj2.getId();
                return Long.valueOf(id1).compareTo(Long.valueOf(id2));
            }

        });

        // These flags and currentFile are reset at the top of each server item. oldPath is not
        // reset, but it is only read in the same iteration that set it, because both isNameChanged
        // and isContentChanged are set next to an assignment to oldPath.
        boolean isUpdate = false;
        boolean isNameChanged = false;
        boolean isContentChanged = false;
        FileInfo currentFile;
        String oldPath = null;

        FolderInfo folderInfo = DAOFactory.instance(context).getFolderDao().getFolderById(ownerId, folderId);
        iFileManager mdmTools = FileManagerFactory.getFileManager(context);

        //server file add or modify
        for (FileInfoResponseV2 frServer : serverList) {
            isUpdate = false;
            isContentChanged = false;
            isNameChanged = false;
            currentFile = null;
            for (FileInfo frLocal : clientList) {
                if (!frServer.getId().equals(frLocal.getId())) {
                    continue;
                }
                currentFile = frLocal;
                if (!frServer.getName().equals(frLocal.getName())) {
                    isUpdate = true;
                    isNameChanged = true;
                    // The download path is built from the local owner, the id and the old name, so
                    // the later rename or delete acts on the file as it is stored now.
                    oldPath = DirectoryUtil.generateFileDownloadPath(context, frLocal.getOwnerBy(), frLocal.getId(), frLocal.getName());
                }
                // A content difference always updates the database. Only a local file that is
                // marked as synced also has its downloaded copy discarded.
                if (!fileContentEquals(frServer, frLocal)) {
                    isUpdate = true;
                    if (frLocal.isSync()) {
                        isContentChanged = true;
                    }
                    oldPath = DirectoryUtil.generateFileDownloadPath(context, frLocal.getOwnerBy(), frLocal.getId(), frLocal.getName());
                }
                // A change in modification time alone updates the database row and leaves files on
                // disk alone.
                if (frServer.getModifiedAt() != frLocal.getModifiedAt()) {
                    isUpdate = true;
                }
                break;
            }

            if (isUpdate) {
                LogUtil.i("~~", "server update file item" + frServer.getName());
                DAOFactory.instance(context).getFileDao().updateFile(frServer, false, false);
                if (isContentChanged) {
                    LogUtil.i("~~", "server update file content" + currentFile.getName());

                    // The stale local copy and its thumbnail are removed, and the transfer status
                    // is set to 0 for that file.
                    mdmTools.deleteFile(oldPath);
                    DirectoryUtil.deleteFileThumbnailPath(context, currentFile.getOwnerBy(), currentFile.getId(), currentFile.getName());
                    DAOFactory.instance(context).getFileDao().updateTransStatus(currentFile, 0);
                }
                // Example: local "a.txt" and server "b.txt" with the same id give oldPath …/a.txt
                // and newPath …/b.txt. The stored local path is updated first, then the file on
                // disk is renamed, then the thumbnail is renamed from the old name to the new one.
                if (isNameChanged) {
                    //rename current path

                    String newPath = DirectoryUtil.generateFileDownloadPath(context, frServer.getOwnerBy(), frServer.getId(), frServer.getName());
                    DAOFactory.instance(context).getFileDao().updateLocalPath(frServer, newPath);
                    LogUtil.i("~~", "server update file item'name: old name: " + currentFile.getName() + "new name: " + frServer.getName());

                    mdmTools.rename(oldPath, newPath);
                    DirectoryUtil.renameThumbnailFile(context, currentFile.getOwnerBy(), currentFile.getId(), currentFile.getName(), frServer.getName());
                }
            }

            if (currentFile == null) {
                //add
                LogUtil.i("~~", "server \"add\" new file item" + frServer.getName());

                // The file is not in this folder's local list, but it may exist in the database
                // under another parent. That case is handled as a move: the row is updated and
                // paths are rebuilt from the old and new names.
                FileInfo fileInfo = DAOFactory.instance(context).getFileDao().getFile(frServer);
                if (fileInfo != null) {
                    DAOFactory.instance(context).getFileDao().updateFile(frServer, false, false);
                    LogUtil.i("~~", "server move file item: old-> " + fileInfo.getParent() + "new-> " + frServer.getParent());

                    oldPath = DirectoryUtil.generateFileDownloadPath(context, frServer.getOwnerBy(), fileInfo.getId(), fileInfo.getName());
                    String newPath = DirectoryUtil.generateFileDownloadPath(context, frServer.getOwnerBy(), frServer.getId(), frServer.getName());
                    // For a moved file with a different hash, the old copy and thumbnail are
                    // deleted and the transfer status is reset, the same as for an in-place
                    // content change. Here it happens whether or not the file was synced.
                    if (!fileContentEquals(frServer, fileInfo)) {
                        LogUtil.i("~~", "server move and update file content: " + fileInfo.getName());
                        mdmTools.deleteFile(oldPath);
                        DirectoryUtil.deleteFileThumbnailPath(context, fileInfo.getOwnerBy(), fileInfo.getId(), fileInfo.getName());
                        DAOFactory.instance(context).getFileDao().updateTransStatus(fileInfo, 0);
                    }
                    // For a moved file, a rename on disk happens only when the name differs. A
                    // same-name move leaves the downloaded file where it is.
                    if (!frServer.getName().equals(fileInfo.getName())) {
                        DAOFactory.instance(context).getFileDao().updateLocalPath(frServer, newPath);
                        LogUtil.i("~~", "server move and update file item'name: old name: " + fileInfo.getName() + "new name: " + frServer.getName());
                        mdmTools.rename(oldPath, newPath);

                        DirectoryUtil.renameThumbnailFile(context, fileInfo.getOwnerBy(), fileInfo.getId(), fileInfo.getName(), frServer.getName());
                    }
                } else {
                    LogUtil.i("~~", "server add new file item: " + frServer.getName());
                    DAOFactory.instance(context).getFileDao().insertFile(frServer);
                }
                // New or moved files placed in a synced folder are marked with sync status 1.
                if (folderInfo != null && folderInfo.isSync()) {
                    DAOFactory.instance(context).getFileDao().updateSyncStatus(frServer, 1);
                }

            }
        }

        //server file delete
        for (FileInfo frLocal : clientList) {
            // Local files missing from the server list lose their downloaded copy at the stored
            // local path and their thumbnail, and are then removed through the local file service.
            boolean isExist = false;
            for (FileInfoResponseV2 frServer : serverList) {
                if (frServer.getId().equals(frLocal.getId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                LogUtil.i("~~", "server delete file item!");
                mdmTools.deleteFile(frLocal.getLoctPath());
                DirectoryUtil.deleteFileThumbnailPath(context, frLocal.getOwnerBy(), frLocal.getId(), frLocal.getName());
                ServiceFactory.instance(context).getLocalFileService().deleteFileVirtual(frLocal);


            }
        }
    }

    /**
     * Compares MD5 when the server provides one and SHA-1 otherwise. A local hash that is null
     * against a non-null server hash counts as different. If the comparison throws, for example
     * when both hashes from the server are null, the exception is logged and the result stays
     * true. In that case the content is treated as unchanged.
     */
    private static boolean fileContentEquals(FileInfoResponseV2 frServer, FileInfo frLocal) {
        boolean isEqual = true;
        try {
            if (frServer.getMd5() != null) {
                isEqual = frServer.getMd5().equals(frLocal.getMd5());
            } else {
                isEqual = frServer.getSha1().equals(frLocal.getSha1());
            }
        }catch(Exception e){
            LogUtil.e("File content compare exception: " + e.getMessage());
        }
        return isEqual;
    }
}
