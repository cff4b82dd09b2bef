/*
 * Keeps the device-side record of cloud files: most methods forward to the file DAO obtained from
 * DAOFactory.instance(getContext()), with deleteFile and renameFile also touching thumbnails and
 * downloaded copies on disk through iFileManager. Sync cancelling and moves also update the owning
 * folder's record through the folder DAO. Cache size and cache clearing each run on a new thread
 * and report back through a caller's Handler, with message what 1 carrying the formatted size and
 * what 2 signalling that clearing finished.
 */
package com.huawei.onebox.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.ImageUtils;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LocalFileService extends AbstractLocalService implements
        ILocalFileService {

    @Override
    public void inserOrUpdateFile(FileInfoResponseV2 file) {
    }

    @Override
    public long insertFile(FileInfoResponseV2 file) {
        return DAOFactory.instance(getContext()).getFileDao().insertFile(file);
    }

    @Override
    public void updateFile(FileInfoResponseV2 file) {
        // Same as the three-argument overload with isFav and update both false.
        DAOFactory.instance(getContext()).getFileDao().updateFile(file, false, false);
    }

    @Override
    public void updateFile(FileInfoResponseV2 curInfo, boolean isFav, boolean update) {
        DAOFactory.instance(getContext()).getFileDao().updateFile(curInfo, isFav, update);
    }

    @Override
    public void updateFile(FileInfo info) {
        DAOFactory.instance(getContext()).getFileDao().update(info);
    }

    @Override
    public List<FileInfo> getFileList(FileFolderInfo fileInfo) {
        return DAOFactory.instance(getContext()).getFileDao().getFileList(fileInfo);
    }

    @Override
    public List<FileInfo> getFileList(String owner, String resID) {
        return DAOFactory.instance(getContext()).getFileDao().getFileList(
                owner, resID);
    }

    @Override
    public HashMap<String, FileInfo> getMappedFileList(String owner, String resID) {
        return DAOFactory.instance(getContext()).getFileDao().getMappedFileDatas(owner, resID);
    }

    @Override
    public List<FileInfo> getFileListPage(String owner, String resID) {
        // Always asks the DAO for the first page, index 0.
        return DAOFactory.instance(getContext()).getFileDao().getFileListPage(
                owner, resID, 0);
    }

    @Override
    public FileInfo getFileById(FileFolderInfo fileInfo) {
        return DAOFactory.instance(getContext()).getFileDao().getFile(fileInfo);
    }

    @Override
    public void deleteFile(FileFolderInfo fileInfo) {
        // The stored record is read before anything is removed, because the thumbnail name and
        // local path come from it, not from the argument.
        FileInfo target = DAOFactory.instance(getContext()).getFileDao()
                .getFile(fileInfo);
        // With no stored record the method returns at once, so no file on disk and no DAO row is
        // touched.
        if (target == null) {
            LogUtil.w("LocalFileService", " deleteFile,target is empty");
            return;
        }
        iFileManager mdmTools = FileManagerFactory.getFileManager(getContext());
        // Only image names have a thumbnail, built from owner, id and name, to delete.
        if (target != null && ImageUtils.isImageType(target.getName())) {
            mdmTools.deleteFile(DirectoryUtil.genThumbnailFileFullName(
                    getContext(), target.getOwnerBy(), target.getId(),
                    target.getName()));
        }
        // A synced file also has a downloaded copy at its local path, which is removed before the
        // row.
        if (target != null && target.isSync()) {
            mdmTools.deleteFile(target.getLoctPath());
        }
        DAOFactory.instance(getContext()).getFileDao().delete(fileInfo);
    }

    @Override
    public void deleteFileVirtual(FileFolderInfo fileInfo) {
        // Removes only the DAO row; thumbnail and downloaded copy stay on disk, unlike deleteFile.
        DAOFactory.instance(getContext()).getFileDao().delete(fileInfo);
    }

    @Override
    public FileFolderInfo renameFile(FileInfoResponseV2 curInfo,
            FileFolderInfo fileInfo) {
        FileFolderInfo infos = null;
        try {
            iFileManager mdmTools = FileManagerFactory.getFileManager(getContext());

            // Both paths are built from the same owner and id, so they differ only in the name:
            // the new one takes the server response's name, the old one the name still held by
            // fileInfo.
            String newFilePath = DirectoryUtil.generateFileDownloadPath(context,
                    fileInfo.getOwnerId(), fileInfo.getId(), curInfo.getName());
            String oldFilePath = DirectoryUtil.generateFileDownloadPath(context,
                    fileInfo.getOwnerId(), fileInfo.getId(), fileInfo.getName());
            // The rename result is only logged; the DAO rename below runs whether it succeeded or
            // not.
            boolean isSuccess = mdmTools.rename(oldFilePath, newFilePath);
            LogUtil.e("~~", "moveFile rename :" + isSuccess);

            DAOFactory.instance(getContext()).getFileDao()
                    .rename(curInfo, curInfo.getName());

            // Re-reads the renamed record so the caller gets the stored state, not the response
            // object.
            infos = DAOFactory.instance(getContext()).getFileDao()
                    .getFile(curInfo);

            LogUtil.e("testff", "infos.getName:" + infos.getName());
            LogUtil.e("testff", "infos.getName[1]:" + curInfo.getName());
            LogUtil.e("testff", "infos.getModifyTime:"
                    + PublicTools.longToString(infos.getModifiedAt()));
            LogUtil.e("testff",
                    "infos.getModifyTime[1]:"
                            + PublicTools.longToString(curInfo.getModifiedAt()));
            LogUtil.e("~~","infos.getLoctPath():"+infos.getLoctPath());

        } catch (Exception e) {
            // Any failure is logged and swallowed, so the result is null when it happens before
            // the re-read completes.
            LogUtil.e("LocalFileService", "renameFile failed: " + e);
            e.printStackTrace();
        }

        return infos;
    }

    @Override
    public void moveFile(FileFolderInfo fileInfo, FileFolderInfo resInfo) {
        // After moving, the destination folder is flagged as changed with the value "1".
        DAOFactory.instance(getContext()).getFileDao().move(fileInfo, resInfo);
        DAOFactory.instance(getContext()).getFolderDao().setChangedFolderId(resInfo, "1");
    }

    @Override
    public void syncFile(FileFolderInfo fileInfo,
            String localToParentPath) {
        // Only sets the stored sync status to 1; no file is copied here.
        DAOFactory.instance(getContext()).getFileDao()
                .updateSyncStatus(fileInfo, 1);
    }

    @Override
    public void cancelSyncFile(FileFolderInfo fileInfo,
            String localToParentPath) {
        FileInfo curInfo = DAOFactory.instance(getContext()).getFileDao()
                .getFile(fileInfo);
        // Nothing happens if the file has no stored record.
        if (curInfo != null) {
            String parent = curInfo.getParent();
            FolderInfo curFolder = DAOFactory.instance(getContext())
                    .getFolderDao()
                    .getFolderById(fileInfo.getOwnerId(), parent);
            // If the parent folder was marked synced, its sync status is cleared to 0 before the
            // file's own status is set to 0.
            if (curFolder != null && curFolder.isSync()) {
                DAOFactory
                        .instance(getContext())
                        .getFolderDao()
                        .updateSyncStatuc(fileInfo.getOwnerId(), parent, 0);
            }
            DAOFactory.instance(getContext()).getFileDao()
                    .updateSyncStatus(fileInfo, 0);
        }
    }

    @Override
    public void updateLocalPath(FileFolderInfo fileInfo, String localPath) {
        DAOFactory.instance(getContext()).getFileDao()
                .updateLocalPath(fileInfo, localPath);
    }

    @Override
    public void updateTransStatus(FileFolderInfo fileInfo, int transStatus) {
        DAOFactory.instance(getContext()).getFileDao()
            .updateTransStatus(fileInfo, transStatus);
    }

    @Override
    public void updateSyncStatus(FileFolderInfo fileInfo, int newSyncStatus) {
        DAOFactory.instance(getContext()).getFileDao()
                .updateSyncStatus(fileInfo, newSyncStatus);
    }

    @Override
    public void getCloudDriveCache(final Handler handler) {
        // Work runs on a new thread, so the handler receives the result asynchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                double size = 0.0D;
                try {
                    iFileManager mdmTools = FileManagerFactory.getFileManager(getContext());
                    size = mdmTools.getCloudDriveSize();
                    // The total is the file manager's drive size plus the RMS document size; any
                    // exception resets it to 0 so a formatted zero is still sent.
                    size += PublicTools.getCloudDriveRMSDocmentSize();
                } catch (Exception e) {
                    e.printStackTrace();
                    size = 0.0D;
                }
                String value = FileHelper.formatFileSize(size);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = value;
                // The handler is used without a null check, so it must be non-null.
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void clearCloudDriveCache(final Handler handler) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // All current download tasks are cancelled before the data is cleared.
                Set<DownloadTask> taskes = DownloadTaskManager.getAllTaskes();
                if (taskes != null && taskes.size() > 0) {
                    for(DownloadTask task : taskes) {
                        task.cancelDownloadTask();
                    }
                }
                PublicTools.clearCloudDriveData(getContext());
                // Unlike the size query, a null handler is allowed here and simply gets no
                // completion message.
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @Override
    public List<FileFolderInfo> getFileFolderInfos(Context context,String ownerId,String folderID,String des,String orderby) {
        List<FileFolderInfo> FileFolderInfo = new ArrayList<>();
        try {
            // Folders are added before files, both from page 0 with the given direction and order.
            List<FolderInfo> folderlist = DAOFactory.instance(context)
                    .getFolderDao().getFolderListPage(0, ownerId, folderID,des,orderby);
            FileFolderInfo.addAll(folderlist);

            List<FileInfo> filelist = DAOFactory.instance(context).getFileDao()
                    .getFileListPage(ownerId, folderID, 0,des,orderby);
            FileFolderInfo.addAll(filelist);

        }catch(Exception e){
            // On failure the partly filled list is returned, for example folders only if the file
            // query throws.
            LogUtil.e("LocalFileService", "getFileFolderInfos failed: " + e);
            e.printStackTrace();
        }

        return FileFolderInfo;
    }

    @Override
    public List<FileFolderInfo> searchInDB(String ownerBy, String searchStr, Context context) {

        List<FileFolderInfo> resource = new ArrayList<FileFolderInfo>();

        // Here files come before folders, the reverse of getFileFolderInfos, and DAO exceptions
        // are not caught.
        List<FileInfo> fileList = DAOFactory.instance(context).getFileDao()
                .getSearchFileList(ownerBy, searchStr);
        List<FolderInfo> folderist = DAOFactory.instance(context).getFolderDao()
                .getSearchFolderList(ownerBy, searchStr);

        resource.addAll(fileList);
        resource.addAll(folderist);
        return resource;
    }
}
