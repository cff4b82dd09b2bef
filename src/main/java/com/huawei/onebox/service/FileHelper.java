/*
 * Maps cloud-drive SDK responses into local FileFolderInfo records and reconciles server listings
 * with the local database, the on-device copies and their thumbnails. The convert,
 * getFolderFromServer and createFolder methods copy response fields one by one. getSharedResource
 * fetches one page of the shares-to-me listing and wraps each entry as a ShareINode. The compare
 * methods take a server list plus the matching local list. A first pass matches server items to
 * local ones by id to update or insert records. A later pass deletes local items missing from the
 * server list, except that for personal files and folders the server is first asked about each
 * one. Every member but getFileCount is static and keeps no state between calls, reaching the
 * database through DAOFactory and ServiceFactory on each call; several methods call the server
 * synchronously.
 */
package com.huawei.onebox.service;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IDownloadCallback;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFileDao;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.CollectionUtils;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareToMeRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Function of file tool class:
 * <p/>
 * 1. Change  object
 * <p/>
 * 2. Get and convert object list based on network interface data.
 * <p/>
 *
 */
public class FileHelper {

    /**
     * Log tag passed to LogUtil.i by both isFileUpdate overloads when a server file's identity no
     * longer matches the local record.
     */
    private static final String TAG = "FileHelper";

    /**
     * Convert the file list from remote to local.
     *
     * @param folerListResponse A server file list
     * @return A file list for storage
     */
    public static List<FileFolderInfo> convertFileRemoteToLocal(FolderListResponseV2 folerListResponse) {
        // Starts empty and stays empty when the response has no files, so callers get an empty
        // list rather than null; each server file becomes one new FileFolderInfo, appended in
        // server order.
        List<FileFolderInfo> fileList = new ArrayList<FileFolderInfo>();
        if (!CollectionUtils.isEmpty(folerListResponse.getFiles())) {
            // file
            for (com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2 fileInfoResponse : folerListResponse
                    .getFiles()) {
                FileFolderInfo fileInformation = new FileFolderInfo();
                fileInformation.setName(fileInfoResponse.getName());
                fileInformation.setContentCreatedAt(fileInfoResponse.getContentCreatedAt());
                fileInformation.setContentModifiedAt(fileInfoResponse.getContentModifiedAt());
                fileInformation.setCreatedAt(fileInfoResponse.getCreatedAt());
                fileInformation.setCreatedBy(fileInfoResponse.getCreatedBy());
                fileInformation.setEncrypt(fileInfoResponse.isEncrypt());
                fileInformation.setId(fileInfoResponse.getId());
                fileInformation.setMd5(fileInfoResponse.getMd5());
                fileInformation.setModifiedAt(fileInfoResponse.getModifiedAt());
                fileInformation.setModifiedBy(fileInfoResponse.getModifiedBy());
                fileInformation.setOwnerBy(fileInfoResponse.getOwnerBy());
                // The owner id is also stored as the shared-owner id, so records built here carry
                // the same value in both fields.
                fileInformation.setSharedOwnerId(fileInfoResponse.getOwnerBy());

                fileInformation.setParent(fileInfoResponse.getParent());
                fileInformation.setSha1(fileInfoResponse.getSha1());
                fileInformation.setShare(fileInfoResponse.isShare());
                fileInformation.setSharelink(fileInfoResponse.isSharelink());
                fileInformation.setSize(fileInfoResponse.getSize());
                fileInformation.setStatus(fileInfoResponse.getStatus());
                fileInformation.setSync(fileInfoResponse.isSync());
                fileInformation.setType(fileInfoResponse.getType());
                fileInformation.setVersion(fileInfoResponse.getVersion());
                // Marks the entry as a file; the folder converters and both createFolder methods
                // set 0, and this flag is what tells the two kinds apart once they share the
                // FileFolderInfo type.
                fileInformation.setIsFile(1);
                fileInformation.setThumbnailURL(fileInfoResponse.getThumbnailURL());
                fileList.add(fileInformation);
            }
        }
        return fileList;
    }

    /**
     * Convert the folder list from remote to local.
     *
     * @param folerListResponse folerListResponse A server file list
     * @return A file list for storage
     */
    public static List<FileFolderInfo> convertFolderRemoteToLocal(FolderListResponseV2 folerListResponse) {
        // Counterpart of convertFileRemoteToLocal for the folders part of the same response; an
        // absent or empty folder list yields an empty list.
        List<FileFolderInfo> fileFolderList = new ArrayList<FileFolderInfo>();
        if (!CollectionUtils.isEmpty(folerListResponse.getFolders())) {

            // folder
            for (FolderResponse folderResponse : folerListResponse.getFolders()) {
                FileFolderInfo fileInformation = new FileFolderInfo();
                fileInformation.setName(folderResponse.getName());
                fileInformation.setContentCreatedAt(folderResponse.getContentCreatedAt());
                fileInformation.setContentModifiedAt(folderResponse.getContentModifiedAt());
                fileInformation.setCreatedAt(folderResponse.getCreatedAt());
                fileInformation.setCreatedBy(folderResponse.getCreatedBy());
                // Folder responses expose getIsEncrypt, getIsShare and getIsSync instead of the
                // is-prefixed getters of file responses; md5, sha1, version and thumbnail are not
                // set for folders here.
                fileInformation.setEncrypt(folderResponse.getIsEncrypt());
                fileInformation.setId(folderResponse.getId());
                fileInformation.setModifiedAt(folderResponse.getModifiedAt());
                fileInformation.setModifiedBy(folderResponse.getModifiedBy());
                fileInformation.setOwnerBy(folderResponse.getOwnerBy());
                fileInformation.setSharedOwnerId(folderResponse.getOwnerBy());
                fileInformation.setParent(folderResponse.getParent());
                fileInformation.setShare(folderResponse.getIsShare());
                fileInformation.setSize(folderResponse.getSize());
                fileInformation.setStatus(folderResponse.getStatus());
                fileInformation.setSync(folderResponse.getIsSync());
                fileInformation.setType(folderResponse.getType());
                fileInformation.setIsFile(0);
                fileFolderList.add(fileInformation);
            }
        }
        return fileFolderList;
    }

    /**
     * Builds the same folder entries as convertFolderRemoteToLocal but loops over getFolders
     * directly, without the emptiness check, so the response must carry a non-null folder list.
     */
    public static List<FileFolderInfo> getFolderFromServer(FolderListResponseV2 folerListResponse) {
        List<FileFolderInfo> fileFolderList = new ArrayList<FileFolderInfo>();
        for (FolderResponse folderResponse : folerListResponse.getFolders()) {
            FileFolderInfo fileInformation = new FileFolderInfo();
            fileInformation.setName(folderResponse.getName());
            fileInformation.setContentCreatedAt(folderResponse.getContentCreatedAt());
            fileInformation.setContentModifiedAt(folderResponse.getContentModifiedAt());
            fileInformation.setCreatedAt(folderResponse.getCreatedAt());
            fileInformation.setCreatedBy(folderResponse.getCreatedBy());
            fileInformation.setEncrypt(folderResponse.getIsEncrypt());
            fileInformation.setId(folderResponse.getId());
            fileInformation.setModifiedAt(folderResponse.getModifiedAt());
            fileInformation.setModifiedBy(folderResponse.getModifiedBy());
            fileInformation.setOwnerBy(folderResponse.getOwnerBy());
            fileInformation.setSharedOwnerId(folderResponse.getOwnerBy());
            fileInformation.setParent(folderResponse.getParent());
            fileInformation.setShare(folderResponse.getIsShare());
            fileInformation.setSize(folderResponse.getSize());
            fileInformation.setStatus(folderResponse.getStatus());
            fileInformation.setSync(folderResponse.getIsSync());
            fileInformation.setType(folderResponse.getType());
            fileInformation.setIsFile(0);
            fileFolderList.add(fileInformation);
        }
        return fileFolderList;
    }

    /**
     * Get the type of the file according to the file's name
     *
     * @param fileName file name
     * @return Get the type of file
     */
    public static String getFileType(String fileName) {
        String fileType = "";
        // Returns the extension including its dot, cut at the last dot: "report.final.pdf" gives
        // ".pdf", "notes." gives ".", and a blank name or one with no dot gives "".
        if (!StringUtil.isBlank(fileName) && fileName.contains(".")) {
            int startIndex = fileName.lastIndexOf(".");
            fileType = fileName.substring(startIndex, fileName.length());
        }

        return fileType;

    }

    /**
     * Format the size of the file
     *
     * @param fileS File size
     * @return Format the size of the file string
     */
    public static String formatFileSize(double fileS) {
        // Uses binary units with one decimal: 1024 bytes per KB, 1048576 per MB and 1073741824 per
        // GB. For example, 1536 gives "1.5KB" and 5242880 gives "5.0MB". Zero and negative sizes
        // give "0B", the text the settings screen checks for an empty cache.
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString;
        if (fileS <= 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            // The pattern "#.0" always prints one decimal and has no mandatory integer digit, so
            // 500 gives "500.0B" while a fractional size such as 0.5 gives ".5B".
            fileSizeString = df.format(fileS) + "B";
        } else if (fileS < 1048576) {
            // Each branch divides by its unit before formatting; the bounds are exclusive, so
            // exactly 1024 lands here as "1.0KB", and 1048575 rounds to "1024.0KB" rather than
            // moving to MB.
            fileSizeString = df.format(fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format(fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format(fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Counts the entries that are not directories under folderPath, at any depth. Each level
     * starts from its number of entries and, for every subdirectory, adds that subdirectory's own
     * count minus one for the directory entry itself. A folder holding two files and one subfolder
     * with three files gives 3, then 3 + 3 - 1 = 5. It reads no instance state, and folderPath
     * must name a directory that can be listed.
     */
    public int getFileCount(String folderPath) {
        File[] flist;
        flist = new File(folderPath).listFiles();
        int size = flist.length;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + this.getFileCount(flist[i].getAbsolutePath()) - 1;
            }
        }
        return size;
    }

    /**
     * Function: List of files shared with me.
     *
     * @param limite
     * @param offset
     * @return Return to my shared resource list BaseNode
     * @throws ClientException
     */
    public static List<INodeShareV2> getSharedList(String desc, int limite, int offset, String orderBy)
            throws ClientException {
        // Requests one page of the items shared with the current user: limite caps the page size
        // and offset skips that many items.
        ShareToMeRequestV2 request = new ShareToMeRequestV2();
        request.setLimit(limite);
        request.setOffset(offset);

        // Sorting uses a single Order whose field is orderBy and whose direction is the desc
        // string, both passed through unchanged.
        List<Order> orderList = new ArrayList<Order>();
        Order order = new Order();
        order.setField(orderBy);
        order.setDirection(desc);
        orderList.add(order);

        request.setOrder(orderList);

        // Synchronous call made with the application's current authorization; a ClientException
        // from the client reaches the caller.
        ShareResourceV2 response = ShareClientV2.getInstance().listShareResourceToMe(
                ShareDriveApplication.getInstance().getAuthorization(), request);
        List<INodeShareV2> list = new ArrayList<INodeShareV2>();
        // A null response leaves the empty list in place; otherwise the response's contents list
        // is returned as it comes.
        if (response != null) {
            list = response.getContents();
        }
        return list;
    }

    /**
     * Wraps each share entry as a ShareINode filled through valueOf, keeping server order; a null
     * input gives an empty list. This private overload is picked by its single List parameter, not
     * confused with the public paged fetch above.
     */
    private static ArrayList<FileFolderInfo> getSharedList(List<INodeShareV2> shareList) {
        ArrayList<FileFolderInfo> list = new ArrayList<FileFolderInfo>();
        if (shareList != null)
            for (int i = 0; i < shareList.size(); i++) {
                INodeShareV2 iNodeShare = shareList.get(i);
                FileFolderInfo fileInformation = new ShareINode();
                fileInformation.valueOf(iNodeShare);
                list.add(fileInformation);
            }
        return list;
    }

    /**
     * Fetches one page of shares-to-me and converts it to ShareINode entries in a mutable
     * ArrayList; a ClientException from the fetch reaches the caller before any conversion.
     */
    public static ArrayList<FileFolderInfo> getSharedResource(String desc, int limite, int offset, String orderBy)
            throws ClientException {
        List<INodeShareV2> shareList = getSharedList(desc, limite, offset, orderBy);
        ArrayList<FileFolderInfo> list = getSharedList(shareList);
        return list;

    }

    /**
     * Function : compare the files from the service list with the files in the local database list
     * and judge whether there are any changes on the server .
     *
     * @return boolean The file is changed?
     */
    public static boolean isFileUpdate(Context context, List<FileInfoResponseV2> serverList, List<FileInfo> clientList) {

        // isChange is never assigned again, so reaching the end means every server file matched a
        // synced local record whose identity agrees.
        boolean isChange = false;
        // Equal sizes are required before any pairwise check: server [A, B] against client [A]
        // returns true here without looking at ids.
        if (serverList.isEmpty() && clientList.isEmpty()) {
            return false;
        } else if (serverList.size() != clientList.size()) {
            return true;
        } else {
            for (FileInfoResponseV2 firServer : serverList) {
                FileInfo currentFile = null;
                for (FileInfo firClient : clientList) {
                    // The inner loop does not break after a match, so each server file is compared
                    // against every client entry.
                    if (firServer.getId().equals(firClient.getId())) {
                        currentFile = firClient;
                        // A matched local record that is not synced counts as a change on its own,
                        // before identities are compared.
                        if (!currentFile.isSync()) {
                            return true;
                        }

                        // This call can write to the database: it refreshes the record when
                        // modifiedAt differs and resets the content sync state when the identity
                        // differs, so checking for updates has side effects.
                        if (isFileUpdate(context, firServer, firClient)) {
                            LogUtil.i(TAG, "serverList  getSha1 not equalaaaaaaaaaa");
                            return true;
                        }
                    }
                }
                // A server file with no client record of the same id means the listing changed;
                // for example server [A, B] against client [A, C] returns true at B.
                if (currentFile == null) {
                    return true;
                }
            }
        }

        return isChange;
    }

    /**
     * Function : compare the folder from the service list with the folder in the local database list
     * and judge whether there are any changes on the server .
     *
     * @param context
     * @param serverList
     * @param clientList
     * @return always false
     */
    public static boolean isFolderUpdate(Context context, List<FolderResponse> serverList, List<FolderInfo> clientList) {

        // Neither list is read and the result is false for any input, including null lists.
        boolean isChange = false;

        return isChange;
    }

    /**
     * file service and database compare information in subfolders of the directory synchronization
     *
     * @param context
     * @param serverList
     * @param clientList
     * @return
     */
    public static boolean compareServiceClientFolder(Context context, List<FolderResponse> serverList,
                                                     List<FolderInfo> clientList, String ownerId, String folderId) {
        // The returned flag starts false and is only ever assigned false below, so callers get
        // false on every path; the effect of this method lies in the database and local-folder
        // updates it performs.
        boolean isChange = false;
        // Proceeds unless both lists are empty or null; serverList is then iterated directly, so
        // it needs to be non-null from here on.
        if (!(CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList))) {
            // Looked up once, the parent folder decides whether each server subfolder gets sync
            // status 1 in the loop below.
            FolderInfo parentFolder = DAOFactory.instance(context).getFolderDao().getFolderById(ownerId, folderId);

            for (FolderResponse frServer : serverList) {
                boolean isFolderUpdate = false;
                FolderInfo currentFolder = null;
                for (FolderInfo localFolder : clientList) {
                    // Match by id; a changed name or a different modifiedAt marks the record for
                    // refresh, and break stops at the first id match.
                    if (frServer.getId().equals(localFolder.getId())) {
                        currentFolder = localFolder;
                        if (!frServer.getName().equals(localFolder.getName())) {
                            isFolderUpdate = true;
                        } else if (frServer.getModifiedAt() != localFolder.getModifiedAt()) {
                            isFolderUpdate = true;
                        }
                        break;
                    }
                }
                if (isFolderUpdate) {
                    DAOFactory.instance(context).getFolderDao().updateFolder(frServer);
                }

                // No local entry in this folder has the id: the folder may already exist elsewhere
                // in the database, so an existing row is updated and only a missing one is
                // inserted, with 0 as the second argument where
                // compareServiceClientFolderAndDownload passes 1.
                if (currentFolder == null) {
                    FolderInfo local = DAOFactory.instance(context).getFolderDao().getFolderById(frServer);
                    if (local == null) {
                        DAOFactory.instance(context).getFolderDao().insertFolder(frServer, 0);
                    } else {
                        DAOFactory.instance(context).getFolderDao().updateFolder(frServer);
                    }
                    isChange = false;
                }

                // When the parent folder is synced, each listed subfolder has its sync status set
                // to 1 through the file DAO, keyed by owner and id, whether or not it changed.
                if ((parentFolder != null) && parentFolder.isSync()) {
                    DAOFactory.instance(context).getFileDao().updateSyncStatus(frServer.getOwnerBy(), frServer.getId(), 1);
                }
            }

            // Second pass over local folders absent from the server listing; each is looked up on
            // the server by id before anything is deleted, since absence from this listing alone
            // does not prove removal.
            for (FolderInfo localFolder : clientList) {
                boolean isExist = false;
                for (FolderResponse frServer : serverList) {
                    if (frServer.getId().equals(localFolder.getId())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    isChange = false;

                    // Stays true when getFolderInfo returns null or the server answers 404. In
                    // those cases the folder and its children are deleted locally.
                    boolean serverRemoved = true;

                    // The request asks for this folder id under the application's current owner id
                    // and authorization, not under the folder record's own owner.
                    try {
                        FolderBaseRequest request = new FolderBaseRequest();
                        request.setFolderID(localFolder.getId());
                        request.setAuthorization(ShareDriveApplication.getInstance().getAuthorization());
                        request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
                        // A non-null answer means the folder still exists, for example moved
                        // elsewhere, so its record is refreshed from the server copy and kept.
                        FolderResponse serverItemInfo = FolderClientV2.getInstance().getFolderInfo(request);
                        if (serverItemInfo != null) {
                            DAOFactory.instance(context).getFolderDao().updateFolder(serverItemInfo);
                            serverRemoved = false;
                        }
                    } catch (ClientException e) {
                        Log.e("file removed at server:", localFolder.getId());
                        // Only a 404 status confirms deletion; any other ClientException, such as
                        // a network or authorization failure, leaves the local folder untouched.
                        if (404 != e.getStatusCode()) {
                            serverRemoved = false;
                        }
                    }

                    if (serverRemoved) {
                        // Removes the folder's record together with its children through the local
                        // folder service.
                        ServiceFactory.instance(context).getLocalFolderService().deleteFolderAndChild(localFolder);
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * share service and database compare information in subfolders
     *
     * @param context
     * @param serverList
     * @param clientList
     * @return
     */
    public static boolean compareShareServiceClientFolder(Context context, List<FolderResponse> serverList,
                                                          List<FolderInfo> clientList, String defaultId) {
        // Returns true when any share folder record was inserted, updated or deleted.
        boolean isChange = false;
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {
            isChange = false;

        } else {
            // An empty or null server list removes every local share folder together with its
            // children, keyed by id and owner.
            if (CollectionUtils.isEmpty(serverList)) {
                for (FolderInfo localFolder : clientList) {
                    ServiceFactory.instance(context).getLocalShareFolderService()
                            .deleteFolderAndChild(localFolder.getId(), localFolder.getOwnerBy());
                }
                isChange = true;
            } else {
                for (FolderResponse frServer : serverList) {
                    boolean isFolderUpdate = false;
                    FolderInfo currentFolder = null;
                    for (FolderInfo localFolder : clientList) {
                        if (frServer.getId().equals(localFolder.getId())) {
                            currentFolder = localFolder;
                            // The first differing modifiedAt or name ends the scan for this server
                            // folder with an update; a match without differences lets the scan
                            // continue over the rest of clientList.
                            if (frServer.getModifiedAt() != localFolder.getModifiedAt()) {
                                isFolderUpdate = true;
                                break;
                            }
                            if (!frServer.getName().equals(localFolder.getName())) {
                                isFolderUpdate = true;
                                break;
                            }
                            if (frServer.getModifiedAt() != localFolder.getModifiedAt()) {
                                isFolderUpdate = true;
                                break;
                            }
                        }
                    }
                    if (isFolderUpdate) {
                        // Updates are stored against defaultId, the same id passed when inserting
                        // new share folders below.
                        DAOFactory.instance(context).getShareFolderDao()
                                .updateFolder(frServer, defaultId);
                        isChange = true;
                    }

                    // No local record with the id: the folder is inserted through the local
                    // share-folder service under defaultId.
                    if (currentFolder == null) {
                        ServiceFactory.instance(context).getLocalShareFolderService()
                                .insertFolder(frServer, defaultId);
                        isChange = true;
                    }
                }

                // Local share folders no longer listed are deleted outright with their children;
                // unlike compareServiceClientFolder, the server is not asked about them again.
                for (FolderInfo localFolder : clientList) {
                    boolean isExist = false;
                    for (FolderResponse frServer : serverList) {
                        if (frServer.getId().equals(localFolder.getId())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        ServiceFactory.instance(context).getLocalShareFolderService()
                                .deleteFolderAndChild(localFolder.getId(), localFolder.getOwnerBy());
                        isChange = true;
                    }
                }
            }
        }
        return isChange;
    }


    /**
     * compare the server file list with the local file records and update the local records
     *
     * @param context
     * @param serverList
     * @param clientList
     * @return true if a file's content was changed, added or removed
     */
    public static boolean compareServiceClientFile(Context context, List<FileInfoResponseV2> serverList,
                                                   List<FileInfo> clientList, String ownerId, String folderId) {
        // Set to true only for a content change detected on a matched or relocated record, or for
        // an inserted record; renames and metadata refreshes alone leave it false.
        boolean isChange = false;
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {
            isChange = false;

        } else {
            // Shared across iterations and reassigned before each use: oldFilePath is always built
            // from the local record's owner, id and name, newFilePath from the server's.
            String oldFilePath = null;
            String newFilePath = null;
            // The containing folder's record decides whether files newly found in it get sync
            // status 1.
            FolderInfo folder = DAOFactory.instance(context).getFolderDao().getFolderById(ownerId, folderId);
            // File manager used to delete and rename the on-device copies whose paths come from
            // DirectoryUtil.generateFileDownloadPath.
            iFileManager mdmTools = FileManagerFactory.getFileManager(context);

            for (FileInfoResponseV2 frServer : serverList) {
                boolean FileContentIsChanged = false;
                boolean nameIsUpdate = false;
                boolean isFileUpate = false;
                FileInfo currentFile = null;

                for (FileInfo localFile : clientList) {
                    if (frServer.getId().equals(localFile.getId())) {
                        currentFile = localFile;
                        // A name change records the old download path so the on-device copy and
                        // thumbnail can be renamed once the database is updated.
                        if (!frServer.getName().equals(localFile.getName())) {
                            isFileUpate = true;
                            nameIsUpdate = true;
                            oldFilePath = DirectoryUtil.generateFileDownloadPath(context, localFile.getOwnerBy(),
                                    localFile.getId(), localFile.getName());
                        }
                        // Differing content (md5, else sha1) always updates the record, but only a
                        // synced local file has a cached copy to discard, so FileContentIsChanged
                        // is set just in that case.
                        if (!fileContentEquals(frServer, localFile)) {
                            isFileUpate = true;
                            if (localFile.isSync()) {
                                FileContentIsChanged = true;
                            }
                            oldFilePath = DirectoryUtil.generateFileDownloadPath(context, localFile.getOwnerBy(),
                                    localFile.getId(), localFile.getName());
                        }
                        // A different modifiedAt alone refreshes the record without touching any
                        // file; break stops after the first id match.
                        if (frServer.getModifiedAt() != localFile.getModifiedAt()) {
                            isFileUpate = true;
                        }
                        break;
                    }
                }
                if (isFileUpate) {
                    LogUtil.i("~~", "server update file item" + frServer.getName());
                    DAOFactory.instance(context).getFileDao().updateFile(frServer, false, false);
                    // Content change on a synced file: the old copy and its thumbnail are deleted
                    // and the record's transfer status is set to 0, and this counts as a change.
                    if (FileContentIsChanged) {
                        LogUtil.i("~~",
                                "server update file content" + currentFile.getName());// delete content, reset trans status
                        mdmTools.deleteFile(oldFilePath);
                        DirectoryUtil.deleteFileThumbnailPath(context, currentFile.getOwnerBy(), currentFile.getId(),
                                currentFile.getName());
                        DAOFactory.instance(context).getFileDao().updateTransStatus(currentFile, 0);
                        isChange = true;
                    }
                    // Rename: the stored local path is switched to the path built from the new
                    // name, then the file and thumbnail are renamed from the old path, so the
                    // record and the disk agree on the new name.
                    if (nameIsUpdate) {
                        newFilePath = DirectoryUtil.generateFileDownloadPath(context, frServer.getOwnerBy(),
                                frServer.getId(), frServer.getName());
                        DAOFactory.instance(context).getFileDao().updateLocalPath(frServer, newFilePath);
                        LogUtil.i("~~", "server update file item'name: old name: " + currentFile.getName() + "new name: "
                                + frServer.getName());
                        mdmTools.rename(oldFilePath, newFilePath);
                        DirectoryUtil.renameThumbnailFile(context, currentFile.getOwnerBy(), currentFile.getId(),
                                currentFile.getName(), frServer.getName());
                    }
                }
                // Not in this folder locally: getFile looks for a record of the same file anywhere
                // in the database, which the log treats as a move from another folder; when none
                // exists the file is new.
                if (currentFile == null) {
                    LogUtil.i("~~", "server \"add\" new file item" + frServer.getName());
                    FileInfo fileInfo = DAOFactory.instance(context).getFileDao().getFile(frServer);
                    if (fileInfo != null) {
                        DAOFactory.instance(context).getFileDao().updateFile(frServer, false, false);
                        LogUtil.i("~~", "server move file item: old-> " + fileInfo.getParent() + "new-> "
                                + frServer.getParent());
                        oldFilePath = DirectoryUtil.generateFileDownloadPath(context, fileInfo.getOwnerBy(),
                                fileInfo.getId(), fileInfo.getName());
                        newFilePath = DirectoryUtil.generateFileDownloadPath(context, frServer.getOwnerBy(),
                                frServer.getId(), frServer.getName());
                        // For a moved file, content change and rename are handled as in the
                        // matched case, using the paths derived from the record found elsewhere.
                        if (!fileContentEquals(frServer, fileInfo)) {
                            LogUtil.i("~~", "server move and update file content: " + fileInfo.getName());
                            mdmTools.deleteFile(oldFilePath);
                            DirectoryUtil.deleteFileThumbnailPath(context, fileInfo.getOwnerBy(), fileInfo.getId(),
                                    fileInfo.getName());
                            DAOFactory.instance(context).getFileDao().updateTransStatus(fileInfo, 0);
                            isChange = true;
                        }
                        if (!frServer.getName().equals(fileInfo.getName())) {
                            DAOFactory.instance(context).getFileDao().updateLocalPath(frServer, newFilePath);
                            LogUtil.i("~~", "server move and update file item'name: old name: " + fileInfo.getName()
                                    + "new name: " + frServer.getName());
                            mdmTools.rename(oldFilePath, newFilePath);
                            DirectoryUtil.renameThumbnailFile(context, fileInfo.getOwnerBy(), fileInfo.getId(),
                                    fileInfo.getName(), frServer.getName());
                        }
                    } else {
                        // New file: only the record is inserted; nothing is downloaded here.
                        LogUtil.i("~~", "server add new file item: " + frServer.getName());
                        DAOFactory.instance(context).getFileDao().insertFile(frServer);
                        isChange = true;
                    }
                    // Files found in a synced folder get sync status 1, whether moved in or newly
                    // inserted.
                    if ((folder != null) && folder.isSync()) {
                        DAOFactory.instance(context).getFileDao().updateSyncStatus(frServer, 1);
                    }
                }
            }

            // Last pass over local files missing from the server listing: each is asked for
            // individually, because it may have moved to another folder rather than been deleted.
            for (FileInfo localFile : clientList) {
                boolean isExist = false;
                for (FileInfoResponseV2 frServer : serverList) {
                    if (frServer.getId().equals(localFile.getId())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // Stays true when getFileInfo returns null or the server answers 404. In those
                    // cases the local copy, thumbnail and record are removed below.
                    boolean serverRemove = true;

                    // The lookup uses the application's owner id and authorization, not
                    // localFile.getOwnerBy().
                    try {
                        LogUtil.i("~~", "server \"delete\" file item: " + localFile.getName());

                        // the file may have been moved rather than deleted on the server
                        com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2 serverItemInfo = FileClientV2
                                .getInstance().getFileInfo(ShareDriveApplication.getInstance().getWnerID(),
                                        localFile.getId(),
                                        ShareDriveApplication.getInstance().getAuthorization());

                        // Still on the server: the record is refreshed from the server copy;
                        // changed content discards the cached file and thumbnail and counts as a
                        // change, and a name that differs after trimming both sides updates the
                        // path and renames the file and thumbnail.
                        if (serverItemInfo != null) {
                            DAOFactory.instance(context).getFileDao().updateFile(serverItemInfo, false, false);
                            oldFilePath = DirectoryUtil.generateFileDownloadPath(context, localFile.getOwnerBy(),
                                    localFile.getId(), localFile.getName());
                            newFilePath = DirectoryUtil.generateFileDownloadPath(context, serverItemInfo.getOwnerBy(),
                                    serverItemInfo.getId(), serverItemInfo.getName());
                            if (!fileContentEquals(serverItemInfo, localFile)) {
                                LogUtil.i("~~", "server move and update file content");
                                mdmTools.deleteFile(oldFilePath);
                                DirectoryUtil.deleteFileThumbnailPath(context, localFile.getOwnerBy(), localFile.getId(),
                                        localFile.getName());
                                isChange = true;
                            }

                            if (!serverItemInfo.getName().trim().equals(localFile.getName().trim())) {
                                DAOFactory.instance(context).getFileDao().updateLocalPath(serverItemInfo, newFilePath);
                                LogUtil.i("~~",
                                        "server move and rename file item:new name->: " + serverItemInfo.getName());
                                mdmTools.rename(oldFilePath, newFilePath);
                                DirectoryUtil.renameThumbnailFile(context, localFile.getOwnerBy(), localFile.getId(),
                                        localFile.getName(), serverItemInfo.getName());
                            }

                            serverRemove = false;
                        }
                    } catch (ClientException e) {
                        Log.e("file removed at server:", localFile.getId());
                        // Only a 404 confirms removal; any other ClientException keeps the local
                        // file and its record.
                        if (404 != e.getStatusCode()) {
                            serverRemove = false;
                        }
                    }

                    if (serverRemove) {

                        LogUtil.i("~~", "server delete file item!");

                        // The copy is deleted at the path stored in the record (getLoctPath), not
                        // a regenerated one, then the thumbnail is removed and the record goes
                        // through deleteFileVirtual.
                        mdmTools.deleteFile(localFile.getLoctPath());
                        DirectoryUtil.deleteFileThumbnailPath(context, localFile.getOwnerBy(), localFile.getId(),
                                localFile.getName());

                        ServiceFactory.instance(context).getLocalFileService().deleteFileVirtual(localFile);
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * share service and database compare subfolder is not included file information synchronization
     *
     * @param context
     * @param serverList
     * @param clientList
     * @return
     */
    public static boolean compareShareServiceClientFile(Context context,
                                                        List<FileInfoResponseV2> serverList, List<FileInfo> clientList) {
        // Returns true on insertions and deletions; refreshing an existing record alone does not
        // set it.
        boolean isChange = false;
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {
            isChange = false;

        } else if (CollectionUtils.isEmpty(serverList)) {
            for (FileInfo localFolder : clientList) {
                ServiceFactory.instance(context).getLocalShareFileService()
                        .deleteFile(localFolder.getId(), localFolder.getOwnerBy());
            }
            isChange = true;
        } else {
            for (FileInfoResponseV2 frServer : serverList) {
                boolean isFileUpate = false;
                FileInfo currentFile = null;
                for (FileInfo localFile : clientList) {
                    if (frServer.getId().equals(localFile.getId())) {
                        currentFile = localFile;
                        // Any of modifiedAt, name or content differing ends the scan and leads to
                        // updateFile with true as its second argument.
                        if (frServer.getModifiedAt() != localFile.getModifiedAt()) {
                            isFileUpate = true;
                            break;
                        }
                        if (!frServer.getName().equals(localFile.getName())) {
                            isFileUpate = true;
                            break;
                        }
                        if (!fileContentEquals(frServer, localFile)) {
                            isFileUpate = true;
                            break;
                        }
                        if (frServer.getModifiedAt() != localFile.getModifiedAt()) {
                            isFileUpate = true;
                            break;
                        }
                    }
                }

                if (isFileUpate) {
                    DAOFactory.instance(context).getShareFileDao().updateFile(frServer, true);
                }

                // Unmatched server files are inserted directly; no record is looked for elsewhere,
                // unlike compareServiceClientFile.
                if (currentFile == null) {
                    DAOFactory.instance(context).getShareFileDao()
                            .insertFile(frServer);
                    isChange = true;
                }
            }
            for (FileInfo localFile : clientList) {
                boolean isExist = false;
                for (FileInfoResponseV2 frServer : serverList) {
                    if (frServer.getId().equals(localFile.getId())) {
                        isExist = true;
                        break;
                    }
                }
                // Missing from the server listing: the on-device copy at its stored path and the
                // record are both deleted, with no follow-up query to the server.
                if (!isExist) {
                    iFileManager mdmTools = FileManagerFactory.getFileManager(context);
                    Log.e("~~", "localFile.getLoctPath():" + localFile.getLoctPath());
                    mdmTools.deleteFile(localFile.getLoctPath());
                    DAOFactory.instance(context).getShareFileDao()
                            .deleteFile(localFile.getId(), localFile.getOwnerBy());
                    isChange = true;
                }
            }
        }
        return isChange;
    }

    /**
     * share service and database compare not included folder and file information synchronization
     *
     * @param context
     * @param serverList
     * @param clientList
     * @return true if a shared node was added or removed
     */
    public static boolean compareServiceClientINode(Context context, List<INodeShareV2> serverList,
                                                    List<FileFolderInfo> clientList) {
        // Returns true when a shared-node record was inserted or deleted; refreshing an existing
        // one leaves it false.
        boolean isChanged = false;
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {
            isChanged = false;

        } else if (CollectionUtils.isEmpty(serverList)) {
            // No shares on the server: every local shared-node record is deleted by id and owner.
            for (FileFolderInfo localFolder : clientList) {
                DAOFactory.instance(context).getShareINodeDao()
                        .deleteFileOrFolder(localFolder.getId(), localFolder.getOwnerBy());
            }
            isChanged = true;
        } else {
            Boolean isnew;
            for (INodeShareV2 frServer : serverList) {
                isnew = true;
                boolean isFileUpate = false;
                // Server node and owner ids are turned into strings to compare with the local
                // iNodeId and ownerBy; a local record matches only when both agree.
                String frNodeid = String.valueOf(frServer.getNodeId());
                String frOwnerId = String.valueOf(frServer.getOwnerId());
                // clientList can still be null here, since only the empty-server case is handled
                // above; a null list makes every server entry new.
                if (clientList != null) {
                    for (FileFolderInfo localFile : clientList) {
                        if (frNodeid.equals(localFile.getiNodeId())
                                && frOwnerId.equals(localFile.getOwnerBy())) {
                            isnew = false;
                            // getModifiedAt on the share entry is unboxed with longValue, so the
                            // times are compared by value.
                            if (frServer.getModifiedAt().longValue() != localFile.getModifiedAt()) {
                                isFileUpate = true;
                                break;
                            }
                            if (!frServer.getName().equals(localFile.getName())) {
                                isFileUpate = true;
                                break;
                            }
                            if (frServer.getModifiedAt().longValue() != localFile.getModifiedAt()) {
                                isFileUpate = true;
                                break;
                            }
                        }
                    }
                }

                if (isFileUpate)
                    DAOFactory.instance(context).getShareINodeDao().updateFile(frServer, true);
                // isnew stays true when no local record matched both ids, so the node is inserted.
                if (isnew) {
                    DAOFactory.instance(context).getShareINodeDao().insertFolderOrFile(frServer);
                    isChanged = true;
                }
                // This removal pass sits inside the loop over server entries, so it runs once per
                // server entry against the same unchanged clientList; a local record matching no
                // server entry by node id and owner goes to deleteFileOrFolder on each run.
                if (clientList != null) {
                    for (FileFolderInfo localFile : clientList) {
                        boolean isExist = false;
                        for (INodeShareV2 frServer2 : serverList) {
                            String fr2Nodeid = String.valueOf(frServer2.getNodeId());
                            String fr2OwnerId = String.valueOf(frServer2.getOwnerId());
                            if (fr2Nodeid.equals(localFile.getiNodeId())
                                    && fr2OwnerId.equals(localFile.getOwnerBy())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            DAOFactory.instance(context).getShareINodeDao()
                                    .deleteFileOrFolder(localFile.getId(), localFile.getOwnerBy());
                            isChanged = true;
                        }
                    }
                }

            }
        }
        return isChanged;
    }

    /**
     * Function : compare the file list from the SDK with the file information in the SQL database
     * Queue auto download file to local into local SDPath.
     */
    public static void compareServiceClientFileAndDownload(final Context context,
                                                           List<FileInfoResponseV2> serverList, List<FileInfo> clientList, final String folderID) {
        // Both lists empty or null: nothing is changed and nothing is queued.
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {

        } else {
            // An empty server listing removes every local record through deleteFileVirtual and
            // queues no downloads.
            if (CollectionUtils.isEmpty(serverList)) {
                for (FileInfo localFolder : clientList) {
                    ServiceFactory.instance(context).getLocalFileService().deleteFileVirtual(localFolder);
                }
            } else {
                for (FileInfoResponseV2 frServer : serverList) {
                    boolean shouldUpdateFileContent = false;
                    boolean isFileUpate = false;
                    FileInfo currentFile = null;
                    for (FileInfo localFile : clientList) {
                        if (frServer.getId().equals(localFile.getId())) {
                            currentFile = localFile;
                            if (!frServer.getName().equals(localFile.getName())) {
                                isFileUpate = true;
                            }
                            // Differing content both refreshes the record and forces a new
                            // download below, even when the file was already synced.
                            if (!fileContentEquals(frServer, localFile)) {
                                shouldUpdateFileContent = true;
                                isFileUpate = true;
                            }
                            if (frServer.getModifiedAt() != localFile.getModifiedAt()) {
                                isFileUpate = true;
                            }
                            break;
                        }
                    }
                    // Target path for the download, built from the server's owner, id and name so
                    // a renamed file is stored under its new name.
                    final String path = DirectoryUtil.generateFileDownloadPath(context, frServer.getOwnerBy(),
                            frServer.getId(), frServer.getName());

                    if (isFileUpate) {
                        DAOFactory.instance(context).getFileDao().updateFile(frServer, false, true);
                    }
                    // Unmatched file: a record found elsewhere is refreshed with (true, false)
                    // only when content differs, otherwise a new record is inserted and always
                    // downloaded; either way the file gets sync status 1.
                    if (currentFile == null) {

                        FileInfo fileInfo = DAOFactory.instance(context).getFileDao().getFile(frServer);
                        if (fileInfo != null) { // file already has a local record
                            if (!fileContentEquals(frServer, fileInfo)) {
                                shouldUpdateFileContent = true;
                                DAOFactory.instance(context).getFileDao()
                                        .updateFile(frServer, true, false);
                            }

                        } else {
                            shouldUpdateFileContent = true;
                            DAOFactory.instance(context).getFileDao()
                                    .insertFile(frServer);
                        }
                        DAOFactory.instance(context).getFileDao()
                                .updateSyncStatus(frServer, 1);
                    }
                    // Re-read after the updates above so the download decision sees the current
                    // sync flag and transfer status; the decision below relies on this record
                    // being present.
                    final FileInfo fileInfo = DAOFactory.instance(context).getFileDao()
                            .getFile(frServer);

                    // Queues a download unless the record is synced with transfer status 3, and
                    // always when content changed: a synced file at status 3 with the same hash is
                    // skipped, while a file at any other status is queued again.
                    if (!(fileInfo.isSync() && (fileInfo.getTransStatus() == 3)) || shouldUpdateFileContent) {
                        // The callback ignores every event, so this method does not learn whether
                        // a download succeeded or failed.
                        IDownloadCallback callback = new IDownloadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onStart() {


                            }

                            @Override
                            public void onProgress(int currentProgress, long currentSize, long maxSize) {


                            }

                            @Override
                            public void onFailure(Throwable t, int statusCode) {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onCanceled() {

                            }

                            @Override
                            public void onDettach() {

                            }
                        };

                        // The record is refreshed from the server response, given sync status 1
                        // and its target path before queueing, so the database already points at
                        // the expected copy while the task runs.
                        fileInfo.valueOf(frServer);
                        DAOFactory.instance(context).getFileDao()
                                .updateSyncStatus(frServer, 1);
                        // record the local file path before downloading
                        DAOFactory.instance(context).getFileDao().updateLocalPath(frServer,
                                path);
                        // Each qualifying file gets its own DownloadTask built from the refreshed
                        // record.
                        DownloadTaskManager.addTask(new DownloadTask(context, callback, fileInfo, true));

                    }

                }
                for (FileInfo localFile : clientList) {
                    boolean isExist = false;
                    for (FileInfoResponseV2 frServer : serverList) {
                        if (frServer.getId().equals(localFile.getId())) {
                            isExist = true;
                            break;
                        }
                    }
                    // Local files missing from the listing are removed with deleteFileVirtual
                    // directly, without asking the server whether they moved.
                    if (!isExist) {
                        Log.e("~~", "localFile.getLoctPath():" + localFile.getLoctPath());
                        ServiceFactory.instance(context).getLocalFileService().deleteFileVirtual(localFile);
                    }
                }
            }
        }
    }

    /**
     * Function : compare the folder list from the SDK with the folder information in the SQL database
     *
     * @param context
     * @param serverList
     * @param clientList
     */
    public static void compareServiceClientFolderAndDownload(Context context, List<FolderResponse> serverList,
                                                             List<FolderInfo> clientList) {

        // Counterpart of compareServiceClientFileAndDownload for folders: records are reconciled
        // and every listed folder ends up with sync status 1, but no download is queued here.
        if (CollectionUtils.isEmpty(serverList) && CollectionUtils.isEmpty(clientList)) {

        } else {
            if (CollectionUtils.isEmpty(serverList)) {
                for (FolderInfo localFolder : clientList) {
                    ServiceFactory.instance(context).getLocalFolderService().deleteFolderAndChild(localFolder);
                }
            } else {
                for (FolderResponse frServer : serverList) {
                    boolean isFolderUpdate = false;
                    FolderInfo currentFolder = null;
                    for (FolderInfo localFolder : clientList) {
                        if (frServer.getId().equals(localFolder.getId())) {
                            currentFolder = localFolder;
                            // A differing modifiedAt or name refreshes the record; a match without
                            // differences keeps scanning the rest of clientList.
                            if (frServer.getModifiedAt() != localFolder.getModifiedAt()) {
                                isFolderUpdate = true;
                                break;
                            }
                            if (!frServer.getName().equals(localFolder.getName())) {
                                isFolderUpdate = true;
                                break;
                            }
                            if (frServer.getModifiedAt() != localFolder.getModifiedAt()) {
                                isFolderUpdate = true;
                                break;
                            }
                        }
                    }
                    if (isFolderUpdate) {
                        DAOFactory.instance(context).getFolderDao().updateFolder(frServer);
                    }

                    if (currentFolder == null) {
                        // Not in the given local list: an existing record elsewhere is refreshed
                        // and given sync status 1 through updateSyncStatuc, while a missing one is
                        // inserted with 1 as its second argument.
                        FolderInfo fileInfo = DAOFactory.instance(context).getFolderDao().getFolderById(frServer);
                        if (fileInfo != null) {
                            DAOFactory.instance(context).getFolderDao().updateFolder(frServer);
                            DAOFactory.instance(context).getFolderDao().updateSyncStatuc(frServer, 1);
                        } else {
                            DAOFactory.instance(context).getFolderDao().insertFolder(frServer, 1);
                        }
                    } else {
                        // Folders matched locally get sync status 1 through the local folder
                        // service, which takes the status first, then owner and id.
                        ServiceFactory.instance(context).getLocalFolderService()
                                .updateSyncStatus(1, frServer.getOwnerBy(), frServer.getId());
                    }
                }

                for (FolderInfo localFolder : clientList) {
                    boolean isExist = false;
                    for (FolderResponse frServer : serverList) {
                        if (frServer.getId().equals(localFolder.getId())) {
                            isExist = true;
                            break;
                        }
                    }
                    // Folders gone from the listing are deleted with their children, without a
                    // server recheck.
                    if (!isExist) {
                        ServiceFactory.instance(context).getLocalFolderService().deleteFolderAndChild(localFolder);
                    }
                }
            }
        }

    }

    /**
     * Same field mapping as convertFolderRemoteToLocal for a single V2 folder response, with
     * isFile 0 and the version set to the empty string.
     */
    public static FileFolderInfo createFolder(FolderResponse folderResponse) throws ClientException {

        FileFolderInfo fileInformation = new FileFolderInfo();
        fileInformation.setName(folderResponse.getName());
        fileInformation.setContentCreatedAt(folderResponse.getContentCreatedAt());
        fileInformation.setContentModifiedAt(folderResponse.getContentModifiedAt());
        fileInformation.setCreatedAt(folderResponse.getCreatedAt());
        fileInformation.setCreatedBy(folderResponse.getCreatedBy());
        fileInformation.setEncrypt(folderResponse.getIsEncrypt());
        fileInformation.setId(folderResponse.getId());
        fileInformation.setModifiedAt(folderResponse.getModifiedAt());
        fileInformation.setModifiedBy(folderResponse.getModifiedBy());
        fileInformation.setOwnerBy(folderResponse.getOwnerBy());
        fileInformation.setSharedOwnerId(folderResponse.getOwnerBy());
        fileInformation.setParent(folderResponse.getParent());
        fileInformation.setShare(folderResponse.getIsShare());
        fileInformation.setSize(folderResponse.getSize());
        fileInformation.setStatus(folderResponse.getStatus());
        fileInformation.setSync(folderResponse.getIsSync());
        fileInformation.setType(folderResponse.getType());
        fileInformation.setVersion("");
        fileInformation.setIsFile(0);
        return fileInformation;
    }

    /**
     * Get the phone's remaining space size
     *
     * @param context
     * @param pathDirectory
     * @return usingSize Get the phone's remaining space size
     */
    public static double getUsingSDCardSize(Context context, String pathDirectory) {

        // Returns the space still available on the file system holding pathDirectory: available
        // blocks times block size, for example 25000 blocks of 4096 bytes give 102400000.
        double totalSize = 0;
        double usingSize = 0;
        try {
            File path = new File(pathDirectory);
            // A path that does not exist, or any exception from StatFs, leaves the result at 0.
            if (path.exists()) {
                StatFs stat = new StatFs(path.getPath());
                // Block counts and size are held as doubles, so their product does not overflow
                // int arithmetic on large volumes.
                double blockSize = stat.getBlockSize();
                double usingBlocks = stat.getAvailableBlocks();
                double totalBlocks = stat.getBlockCount();
                usingSize = usingBlocks * blockSize;
                totalSize = totalBlocks * blockSize;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usingSize;
    }

    /**
     * Compares one server file with one local record and reports whether its content identity
     * changed. Different ids return true without touching anything, and two nulls return false.
     * For the same id, a modifiedAt difference only rewrites the database row and does not affect
     * the result; a differing identity sets the local content sync state to 0, saves it, calls
     * notifyChange and returns true.
     */
    public static boolean isFileUpdate(Context context, FileInfoResponseV2 serverFileObj,
                                       FileFolderInfo localFileObj) {
        boolean result = false;

        // Only the both-null case is handled; since ids are compared next, each argument is
        // otherwise expected non-null.
        if (serverFileObj == null && localFileObj == null) {
            return false;
        } else if (!serverFileObj.getId().equals(localFileObj.getId())) {
            return true;
        } else {
            IFileDao fileDao = DAOFactory.instance(context).getFileDao();

            if (serverFileObj.getModifiedAt() != localFileObj.getModifiedAt()) {
                fileDao.updateFile(serverFileObj, false, false);
            }
            if (!serverFileObj.getIdentity().equals(localFileObj.getLocalIdentity())) {
                LogUtil.i(TAG, "serverList  getSha1 not equalaaaaaaaaaa");
                localFileObj.setContentSyncState(0);
                fileDao.updateLocalSaveState(localFileObj);
                localFileObj.notifyChange();
                result = true;
            }
        }

        return result;
    }

    /**
     * Compares content by hash: when the server supplies an md5 only md5 values are compared,
     * otherwise sha1. Server md5 null, sha1 "s" and local sha1 null gives false. Any exception,
     * such as a null server sha1, is logged and the files are treated as equal, so that case
     * reports no change.
     */
    private static boolean fileContentEquals(FileInfoResponseV2 server, FileInfo local) {
        boolean result = true;
        try {
            if (server.getMd5() != null) {
                return server.getMd5().equals(local.getMd5());
            }

            return server.getSha1().equals(local.getSha1());
        } catch (Exception e) {
            LogUtil.e("File content compare exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Overload for the older SDK folder response type; unlike the V2 overload it also copies the
     * description and the response's own version.
     */
    public static FileFolderInfo createFolder(com.huawei.sharedrive.sdk.android.model.response.FolderResponse folderResponse) throws ClientException {
        FileFolderInfo fileInformation = new FileFolderInfo();
        fileInformation.setName(folderResponse.getName());
        fileInformation.setContentCreatedAt(folderResponse.getContentCreatedAt());
        fileInformation.setContentModifiedAt(folderResponse.getContentModifiedAt());
        fileInformation.setCreatedAt(folderResponse.getCreatedAt());
        fileInformation.setCreatedBy(folderResponse.getCreatedBy());
        fileInformation.setDescription(folderResponse.getDescription());

        fileInformation.setEncrypt(folderResponse.getIsEncrypt());
        fileInformation.setId(folderResponse.getId());
        fileInformation.setModifiedAt(folderResponse.getModifiedAt());
        fileInformation.setModifiedBy(folderResponse.getModifiedBy());
        fileInformation.setOwnerBy(folderResponse.getOwnerBy());
        fileInformation.setSharedOwnerId(folderResponse.getOwnerBy());
        fileInformation.setParent(folderResponse.getParent());
        fileInformation.setShare(folderResponse.getIsShare());
        fileInformation.setSize(folderResponse.getSize());
        fileInformation.setStatus(folderResponse.getStatus());
        fileInformation.setSync(folderResponse.getIsSync());
        fileInformation.setType(folderResponse.getType());
        fileInformation.setVersion(folderResponse.getVersion());
        fileInformation.setIsFile(0);

        return fileInformation;
    }
}
