/*
 * Connects the app's file browser to the remote drive service. It wraps the SDK file, folder and
 * user clients for single-node operations such as rename, delete, move and copy. For folder
 * listings it decides on each call whether to query the server, merges the server's answer into
 * the local folder and file tables through FileHelper, and then reads the result back from those
 * tables, so callers see database rows rather than raw responses. That choice depends on an online
 * flag in the "settings" shared preferences and on the per-folder last refresh time kept by the
 * folder DAO. Copy, thumbnail and background sync work runs on new threads and reports through
 * callbacks or an Android Handler.
 */
package com.huawei.onebox.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.task.tqueue.DownloadThumbnailTask;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskINodeRequest;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileService extends AbstractBaseService implements
        IRemoteFileService {

    /**
     * Log tag shared by every LogUtil call in this class.
     */
    private static final String TAG = "RemoteFileService";

    /**
     * Set by setResourceIsChange after a full server sync of a folder and read back through
     * getResourceIsChange; it is a plain field, so it holds only the outcome of the most recent
     * sync.
     */
    private boolean isChange = false;
    /**
     * Fetched from the application singleton once, when the service is constructed, and used for
     * logout and server address lookups.
     */
    UserClientV2 userClient = ShareDriveApplication.getInstance()
            .getUserClientV2();
    /**
     * SDK file client singleton used for the single-file operations below.
     */
    FileClientV2 fileClient = FileClientV2.getInstance();

    /**
     * Returns the server's current metadata for one node, addressed by its owner id and node id.
     */
    @Override
    public FileInfoResponseV2 getFileResponse(final FileFolderInfo info)
            throws ClientException {

        return fileClient.getFileInfo(info.getOwnerId(), info.getId(),
                getAuthCode());

    }

    /**
     * The server answers with the node's updated metadata, which is passed straight back to the
     * caller.
     */
    @Override
    public FileInfoResponseV2 renameFile(final FileFolderInfo node,
            final String newName) throws ClientException {

        FileInfoResponseV2 response = fileClient.renameFile(node.getOwnerId(),
                node.getId(), getAuthCode(), newName);

        return response;

    }

    /**
     * Synchronous delete; the returned string is whatever the SDK reports for the request.
     */
    @Override
    public String deleteFile(final FileFolderInfo fileFolderInfo)
            throws ClientException {
        shareDriveApplication.smartAuthorization();
        String response = fileClient.deleteFile(fileFolderInfo.getOwnerId(),
                fileFolderInfo.getId(), getAuthCode());
        return response;

    }

    /**
     * Submits the delete as a server-side asynchronous task, and the supplied handler receives its
     * progress. Both ids are strings parsed with Long.valueOf, so a non-numeric id throws
     * NumberFormatException before anything is sent.
     */
    @Override
    public void deleteFileAsync(final FileFolderInfo fileFolderInfomation,
            final AsyncTaskHandler handler) throws ClientException {
        Long ownerId = Long.valueOf(fileFolderInfomation.getOwnerId());
        Long fileId = Long.valueOf(fileFolderInfomation.getId());

        shareDriveApplication.smartAuthorization();

        AsyncTaskRequest fileToDeleteRequest = new AsyncTaskRequest();
        // The task type string tells the server which asynchronous operation to run; here the
        // source list holds exactly one node.
        fileToDeleteRequest.setType("delete");
        fileToDeleteRequest.setSrcOwnerId(ownerId);
        ArrayList<AsyncTaskINodeRequest> fileToDeleteList = new ArrayList<AsyncTaskINodeRequest>();
        AsyncTaskINodeRequest fileToDelete = new AsyncTaskINodeRequest(fileId);
        fileToDeleteList.add(fileToDelete);
        fileToDeleteRequest.setSrcNodeList(fileToDeleteList);
        fileClient.deleteFileAsy(ShareDriveApplication.getInstance()
                .getAuthorization(), fileToDeleteRequest, handler);

    }

    /**
     * A null target folder means the root, whose id is "0". Example: moving into null sends
     * destParent 0.
     */
    @Override
    public String moveFile(final FileFolderInfo file,
            final FileFolderInfo targetFolder) throws ClientException {
        String targetFolderId = "0";
        if (targetFolder != null) {
            targetFolderId = targetFolder.getId();
        }
        MoveFileRequestV2 request = new MoveFileRequestV2();
        request.setDestParent(Long.valueOf(targetFolderId));
        // With auto-rename enabled, a name clash in the destination is resolved by the server
        // instead of failing the move.
        request.setAutoRename(true);
        // The destination owner is always the file's own owner, so this method moves only within
        // one user's space.
        request.setDestOwnerId(Long.valueOf(file.getOwnerId()));

        shareDriveApplication.smartAuthorization();
        String response = fileClient.moveFile(file.getOwnerId(), file.getId(),
                request, getAuthCode());
        return response;
    }

    /**
     * Copies a node using a caller-built request, authorizing with the application's stored
     * authorization value.
     */
    @Override
    public FileInfoResponseV2 copyFile(final String resourceOwnerId,
            final String resourceId, final CopyFileRequestV2 request)
            throws ClientException {
        FileInfoResponseV2 response = FileClientV2.getInstance().copyFile(
                resourceOwnerId, resourceId, ShareDriveApplication
                        .getInstance().getAuthorization(), request);

        return response;
    }

    /**
     * Searches the signed-in user's space by name, using the owner id taken from the application
     * rather than a parameter.
     */
    @Override
    public List<FileFolderInfo> searchRemote(final Context context,
            final int limit, final int offset, final String keyValue)
            throws ClientException {
        shareDriveApplication.smartAuthorization();
        FolderSearchRequestV2 request = new FolderSearchRequestV2();
        request.setName(keyValue);
        request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());

        FolderListResponseV2 response = FolderClientV2.getInstance().search(
                request,
                ShareDriveApplication.getInstance().getAuthorization());
        List<FileFolderInfo> folderList = FileHelper
                .convertFolderRemoteToLocal(response);
        List<FileFolderInfo> fileList = FileHelper
                .convertFileRemoteToLocal(response);
        // Folders come first in the returned list and files follow, the same order the listing
        // methods use.
        folderList.addAll(fileList);
        return folderList;
    }

    /**
     * Used for choosing a move destination: it can refresh the folder from the server, but it
     * always returns only local folder rows, never files.
     */
    @Override
    public List<FileFolderInfo> getMoveFolderList(final Context context,
            final String ownerId, final String folderID, final String des,
            final int limit, final int offset, final String orderby)
            throws ClientException {

        shareDriveApplication.smartAuthorization();
        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        long lastRefreshTime = DAOFactory.instance(context).getFolderDao()
                .getLastRefreshTime(ownerId, folderID);
        long nowTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_APPEND);
        boolean isOnline = settings.getBoolean(
                "INTERNETSTATE", false);

        // Because the time-window operand begins with false, the server is queried whenever the
        // stored flag reports online, whatever the last refresh time.
        if (!(!(isOnline) || (false && 1800000L >= (nowTime - lastRefreshTime)))) {
            LogUtil.i(TAG, "Get server file&folder list...");

            FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(folderID);
            request.setLimit(limit);
            request.setOffset(offset);

            request.setOwnerID(ownerId);
            Order o = new Order();
            o.setDirection(des);
            o.setField(orderby);
            List<Order> olist = new ArrayList<Order>();
            olist.add(o);

            request.setOrder(olist);

            FolderListResponseV2 response = FolderClientV2.getInstance()
                    .getFolderInfoList(request, getAuthCode());

            List<FileFolderInfo> folderList = FileHelper
                    .convertFolderRemoteToLocal(response);
            // The converted server folders are added here but discarded by the clear below; what
            // the caller sees comes only from the database after the compare calls.
            fileFolderInfoList.addAll(folderList);

            List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                    .getFolderDao().getFolderList(ownerId, folderID);
            List<FileInfo> fileInfoList = DAOFactory.instance(context)
                    .getFileDao().getFileList(ownerId, folderID);

            // The compare calls take the server lists and the current database lists and bring the
            // tables for this owner and folder in line with the server.
            FileHelper.compareServiceClientFolder(context,
                    response.getFolders(), folderInfoList, ownerId,
                    folderID);
            FileHelper.compareServiceClientFile(context,
                    response.getFiles(), fileInfoList, ownerId, folderID);

            // Stores this call's start time as the folder's refresh time, which the time-window
            // checks in the listing methods compare against.
            DAOFactory.instance(context).getFolderDao()
                    .updateLastRefreshTime(ownerId, folderID, nowTime);

        }

        // Clearing the list makes the result come solely from the database, whether or not the
        // server was reached.
        fileFolderInfoList.clear();
        List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                .getFolderDao().getFolderList(ownerId, folderID);
        fileFolderInfoList.addAll(folderInfoList);

        return fileFolderInfoList;

    }

    /**
     * Full listing with a time-based cache: reconcile with the server when needed, then return
     * every local folder and file row for the folder. It is synchronized, so concurrent refreshes
     * through this instance run one at a time.
     */
    @Override
    public synchronized List<FileFolderInfo> getFileFolderList(
            boolean autoManualFlag, final Context context, final String ownerId,
            final String folderID, final String des, final int limit,
            final int offset, final String orderby) throws ClientException {

        shareDriveApplication.smartAuthorization();
        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        long lastRefreshTime = DAOFactory.instance(context).getFolderDao()
                .getLastRefreshTime(ownerId, folderID);
        long nowTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_APPEND);
        boolean isOnline = settings.getBoolean(
                "INTERNETSTATE", false);
        // Refresh from the server only when online and either autoManualFlag is false or the last
        // refresh is more than 1800000 ms (30 minutes) old. Example: autoManualFlag true and a
        // refresh ALBUM_ACTION_BASE_CODE ms (10 minutes) ago means the database answers without a
        // request.
        if (!(!(isOnline) || (autoManualFlag && 1800000L >= (nowTime - lastRefreshTime)))) {

            FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(folderID);
            request.setLimit(limit);
            request.setOffset(offset);
            request.setOwnerID(ownerId);
            Order o = new Order();
            o.setDirection(des);
            o.setField(orderby);
            List<Order> olist = new ArrayList<Order>();
            olist.add(o);

            request.setOrder(olist);

            FolderListResponseV2 response = FolderClientV2.getInstance()
                    .getFolderInfoList(request, getAuthCode());

            // The converted server lists are discarded by the clear further down; only the compare
            // calls' effect on the tables reaches the caller.
            List<FileFolderInfo> folderList = FileHelper
                    .convertFolderRemoteToLocal(response);
            List<FileFolderInfo> fileList = FileHelper
                    .convertFileRemoteToLocal(response);
            fileFolderInfoList.addAll(folderList);
            fileFolderInfoList.addAll(fileList);

            List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                    .getFolderDao().getFolderList(ownerId, folderID);
            List<FileInfo> fileInfoList = DAOFactory.instance(context)
                    .getFileDao().getFileList(ownerId, folderID);

            // Folders are reconciled before files, both against rows read just before this point.
            FileHelper.compareServiceClientFolder(context,
                    response.getFolders(), folderInfoList, ownerId, folderID);
            FileHelper.compareServiceClientFile(context, response.getFiles(),
                    fileInfoList, ownerId, folderID);
            DAOFactory.instance(context).getFolderDao()
                    .updateLastRefreshTime(ownerId, folderID, nowTime);
        }

        // The returned list is always built from the database, folders first and then files.
        fileFolderInfoList.clear();
        List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                .getFolderDao().getFolderList(ownerId, folderID);
        fileFolderInfoList.addAll(folderInfoList);
        List<FileInfo> fileInfoList = DAOFactory.instance(context).getFileDao()
                .getFileList(ownerId, folderID);
        fileFolderInfoList.addAll(fileInfoList);

        return fileFolderInfoList;
    }

    /**
     * Paged listing that tries one page from the server first and falls back to the database's
     * first page. The server path also starts a background sync of the whole folder. A request
     * failure is reported to the handler and the database answers instead.
     */
    @Override
    public synchronized List<FileFolderInfo> getFileFolderListPage(
            final boolean autoManualFlag, final Context context,
            final String ownerId, final String folderID, final String des,
            final String orderby, final Handler handler) {

        // This list is filled by the server helper, which adds the page into it and returns the
        // same list.
        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        long lastRefreshTime = DAOFactory.instance(context).getFolderDao()
                .getLastRefreshTime(ownerId, folderID);
        long nowTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_APPEND);
        boolean isOnline = settings.getBoolean(
                "INTERNETSTATE", false);
        // Same rule as the existing comment in getFileFolderList, written without the double
        // negation: online, and either a manual request or a last refresh older than 1800000 ms.
        if ((isOnline && (!autoManualFlag || 1800000L < (nowTime - lastRefreshTime)))) {
            LogUtil.i(TAG, "Get server file&folder list...");
            List<FileFolderInfo> serverList = getServerFileFolderListPage(context, ownerId,
                    folderID, des, orderby, fileFolderInfoList, nowTime,
                    handler);
            // The helper returns null when the page request fails, so the database answers then.
            if (serverList != null) {
                return serverList;
            }
        }
        // Database fallback: folders and files of page index 0 in the requested order.
        fileFolderInfoList.clear();
        List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                .getFolderDao().getFolderListPage(0, ownerId, folderID, des,
                        orderby);
        fileFolderInfoList.addAll(folderInfoList);
        List<FileInfo> fileInfoList = DAOFactory.instance(context).getFileDao()
                .getFileListPage(ownerId, folderID, 0, des, orderby);
        fileFolderInfoList.addAll(fileInfoList);

        // When the database has nothing for this folder, one more server page is requested. Its
        // result is not read, but the helper adds the page into this same list on success, so the
        // caller can still get server rows.
        if (fileFolderInfoList == null || fileFolderInfoList.size() == 0) {
            getServerFileFolderListPage(context, ownerId,
                    folderID, des, orderby, fileFolderInfoList, nowTime,
                    handler);
        }

        return fileFolderInfoList;
    }

    /**
     * The flag is reset first, so it ends up true only if this sync changed folders or files.
     * Example: false and true gives true, and false and false gives false.
     */
    public void setResourceIsChange(boolean folderisChange,
            boolean fileIsChange) {
        isChange = false;
        LogUtil.i(TAG, "folderisChange:[setResourceIsChange]" + folderisChange);
        if (folderisChange || fileIsChange) {
            isChange = true;
        }
    }

    @Override
    public boolean getResourceIsChange() {
        return isChange;
    }

    /**
     * Forces a server fetch of the first 25 entries, reconciles them with the first database page
     * and records whether anything changed. It then returns the database's first page.
     */
    @Override
    public List<FileFolderInfo> getFileFolderListFromServer(
            final Context context, final String ownerId, final String folderID,
            final String des, final String orderby, final Handler handler) throws ClientException {

        shareDriveApplication.smartAuthorization();

        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        long nowTime = System.currentTimeMillis();

        List<FolderInfo> folderInfoList = new ArrayList<FolderInfo>();
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderID);
        // Offset 0 and limit 25 match the first page that getFolderListPage and getFileListPage
        // read with index 0.
        request.setLimit(25);
        request.setOffset(0);
        request.setOwnerID(ownerId);
        Order o = new Order();
        o.setDirection(des);
        o.setField(orderby);
        List<Order> olist = new ArrayList<Order>();
        olist.add(o);

        request.setOrder(olist);

        FolderListResponseV2 response = FolderClientV2.getInstance()
                .getFolderInfoList(request, getAuthCode());
        // With a null response nothing is reconciled and isChange keeps its earlier value.
        if (response != null) {
            // The refresh time is recorded before the compare calls, so it is set even if the
            // comparison throws.
            DAOFactory.instance(context).getFolderDao()
                    .updateLastRefreshTime(ownerId, folderID, nowTime);

            folderInfoList = DAOFactory.instance(context).getFolderDao()
                    .getFolderListPage(0, ownerId, folderID, des, orderby);
            fileInfoList = DAOFactory.instance(context).getFileDao()
                    .getFileListPage(ownerId, folderID, 0, des, orderby);
            boolean fileIsChanged = false;
            boolean folderIsChanged = false;
            // Each compare runs only when the server returned that list; a missing list leaves its
            // change flag false.
            if (response.getFolders() != null) {

                folderIsChanged = FileHelper.compareServiceClientFolder(context,
                        response.getFolders(), folderInfoList, ownerId, folderID);
                LogUtil.i(TAG, "the folder " + folderID + "is change ? "
                        + folderIsChanged);
            }
            if (response.getFiles() != null) {

                fileIsChanged = FileHelper.compareServiceClientFile(context,
                        response.getFiles(), fileInfoList, ownerId, folderID);
            }

            // Publishes the outcome for getResourceIsChange.
            setResourceIsChange(folderIsChanged, fileIsChanged);
        }
        // insert 0 to folder
        if ("0".equals(folderID)) {
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setId(folderID);
            folderInfo.setOwnerBy(ShareDriveApplication.getInstance()
                    .getWnerID());
            folderInfo.setLastRefreshTime(nowTime);
            DAOFactory.instance(context).getFolderDao()
                    .insertOrUpdateFolder(folderInfo, context);
        }

        // As in the other listings, the result is re-read from the database after reconciliation.
        fileFolderInfoList.clear();
        folderInfoList = DAOFactory.instance(context).getFolderDao()
                .getFolderListPage(0, ownerId, folderID, des, orderby);
        fileFolderInfoList.addAll(folderInfoList);
        fileInfoList = DAOFactory.instance(context).getFileDao()
                .getFileListPage(ownerId, folderID, 0, des, orderby);
        fileFolderInfoList.addAll(fileInfoList);
        return fileFolderInfoList;
    }

    /**
     * Remote-only name search, paged 25 at a time; the database is not touched. Example: pageNo 2
     * requests offset 50.
     */
    @Override
    public PagedList<FileFolderInfo> searchNodeListFromServer(
            final Context context, final String ownerId,
            final String keyWords, final String des,
            final String orderby, final int pageNo, final Handler handler) throws ClientException {
        FolderSearchRequestV2 request = new FolderSearchRequestV2();
        request.setLimit(25);
        request.setOffset(pageNo * 25);
        request.setOwnerID(ownerId);
        request.setName(keyWords);
        FolderListResponseV2 response = FolderClientV2.getInstance().search(
                request, getAuthCode());

        return translateNode(response, pageNo);
    }

    /**
     * Remote-only folder page of 25 entries with a fixed type-ascending order; the database is not
     * touched. Example: pageNo 3 gives offset 75.
     */
    @Override
    public PagedList<FileFolderInfo> getNodeListFromServer(
            final Context context, final String ownerId, final String folderID,
            final String des, final String orderby, final int pageNo,
            final Handler handler) throws ClientException {
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderID);
        request.setLimit(25);
        request.setOffset(pageNo * 25);
        request.setOwnerID(ownerId);

        List<Order> olist = new ArrayList<Order>();
        olist.add(new Order("type", "ASC"));

        request.setOrder(olist);

        FolderListResponseV2 response = FolderClientV2.getInstance()
                .getFolderInfoList(request, getAuthCode());

        return translateNode(response, pageNo);
    }

    /**
     * Turns a listing or search response into a PagedList of local entities, folders before files.
     * For a null response the PagedList comes back with no list, total or page number set.
     */
    private PagedList<FileFolderInfo> translateNode(
            final FolderListResponseV2 response, final int pageNo) {
        PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        if (response != null) {

            if (response.getFolders() != null) {
                List<FolderResponse> serverList = response.getFolders();
                List<FolderInfo> translateList = new ArrayList<FolderInfo>(
                        serverList.size());
                FolderInfo tmpFolder;
                for (FolderResponse item : serverList) {
                    tmpFolder = new FolderInfo();
                    // valueOf fills the new entity from the server item; the same pattern is used
                    // for files below.
                    tmpFolder.valueOf(item);
                    translateList.add(tmpFolder);
                }
                fileFolderInfoList.addAll(translateList);
            }

            if (response.getFiles() != null) {
                List<FileInfoResponseV2> serverList = response.getFiles();
                List<FileInfo> translateList = new ArrayList<FileInfo>(
                        serverList.size());
                FileInfo tmpFile;
                for (FileInfoResponseV2 item : serverList) {
                    tmpFile = new FileInfo();
                    tmpFile.valueOf(item);
                    translateList.add(tmpFile);
                }
                fileFolderInfoList.addAll(translateList);
            }
            // The total is the server's count for the whole query, not the size of this page, so
            // callers can compute how many pages remain.
            pagedList.setTotal(response.getTotalCount());
            pagedList.setPagedList(fileFolderInfoList);
            pagedList.setPageNumber(pageNo);

        }

        return pagedList;
    }

    /**
     * Fetches one 25-entry page, starting the full-folder sync and recording the refresh time on
     * success. It returns the list passed in, with the page's folders and then files added, or
     * null when the page request fails.
     */
    private synchronized List<FileFolderInfo> getServerFileFolderListPage(
            final Context context, final String ownerId,
            final String folderID, final String des, final String orderby,
            List<FileFolderInfo> fileFolderInfoList, final long nowTime,
            final Handler handler) {

        // Any ClientException from authorization or the page request lands in the catch below,
        // which returns null; the background sync is started only after a page succeeded.
        try {
            shareDriveApplication.smartAuthorization();
            final FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(folderID);
            request.setLimit(25);
            // The page number comes from the application's current cloud drive page. Example: page
            // 2 gives offset 50, that is, entries 50 to 74.
            request.setOffset(ShareDriveApplication.getInstance()
                    .getMyCloudDrivePage()
                    * 25);
            request.setOwnerID(ownerId);
            Order o = new Order();
            o.setDirection(des);
            o.setField(orderby);
            List<Order> olist = new ArrayList<Order>();
            olist.add(o);
            request.setOrder(olist);

            FolderListResponseV2 response = FolderClientV2.getInstance()
                    .getFolderInfoList(request, getAuthCode());
            List<FileFolderInfo> folderList = FileHelper
                    .convertFolderRemoteToLocal(response);
            List<FileFolderInfo> fileList = FileHelper
                    .convertFileRemoteToLocal(response);
            fileFolderInfoList.addAll(folderList);
            fileFolderInfoList.addAll(fileList);

            // Sync the whole folder into the local database in the background
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Widens the same request to the first 1000 entries, so the local tables
                        // are reconciled against up to 1000 server entries, not just the page
                        // shown.
                        request.setLimit(1000);
                        request.setOffset(0);
                        FolderListResponseV2 responseAll = FolderClientV2
                                .getInstance().getFolderInfoList(request,
                                        getAuthCode());

                        List<FolderInfo> folderInfoList = DAOFactory
                                .instance(context).getFolderDao()
                                .getFolderList(ownerId, folderID);
                        List<FileInfo> fileInfoList = DAOFactory
                                .instance(context).getFileDao()
                                .getFileList(ownerId, folderID);

                        FileHelper.compareServiceClientFolder(context,
                                responseAll.getFolders(), folderInfoList,
                                ownerId, folderID);
                        FileHelper.compareServiceClientFile(context,
                                responseAll.getFiles(), fileInfoList, ownerId,
                                folderID);
                        // The refresh time is stored only after both compares finish; any failure
                        // in this thread is printed and otherwise ignored, and the caller is not
                        // told.
                        DAOFactory.instance(context).getFolderDao()
                                .updateLastRefreshTime(ownerId, folderID, nowTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).start();

        } catch (ClientException e) {
            LogUtil.i(TAG, "getServerFileFolderListPage e:" + e.getStatusCode());
            Message msg = new Message();
            // The handler receives message code 5 with the SDK status code as its object, so
            // handler must not be null when a request can fail.
            msg.what = 5;
            msg.obj = e.getStatusCode();
            handler.sendMessage(msg);
            e.printStackTrace();
            return null;
        }
        return fileFolderInfoList;
    }

    /**
     * Database-only listing of every stored folder, then file, for the given owner and folder; no
     * server call is made.
     */
    @Override
    public synchronized List<FileFolderInfo> getFileFolderList(
            final Context context, final String ownerId, final String folderID) {

        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        fileFolderInfoList.clear();
        List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                .getFolderDao().getFolderList(ownerId, folderID);
        fileFolderInfoList.addAll(folderInfoList);
        List<FileInfo> fileInfoList = DAOFactory.instance(context).getFileDao()
                .getFileList(ownerId, folderID);
        fileFolderInfoList.addAll(fileInfoList);

        return fileFolderInfoList;
    }

    /**
     * Database-only first page, index 0, for the given folder, folders before files.
     */
    @Override
    public synchronized List<FileFolderInfo> getFileFolderListPage(
            final Context context, FileFolderInfo folder) {

        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                .getFolderDao()
                .getFolderListPage(folder.getOwnerId(), folder.getId(), 0);
        fileFolderInfoList.addAll(folderInfoList);
        List<FileInfo> fileInfoList = DAOFactory.instance(context).getFileDao()
                .getFileListPage(folder.getOwnerId(), folder.getId(), 0);
        fileFolderInfoList.addAll(fileInfoList);

        return fileFolderInfoList;
    }

    /**
     * Listing for a shared folder, keyed by the folder's owner. It uses a one-minute cache window
     * (60000 ms) and pages of 10 from the application's share page counter. Example: share page 3
     * gives offset 30.
     */
    @Override
    public synchronized List<FileFolderInfo> getSharedFileFolderList(
            boolean autoManualFlag, final Context context,
            final FileFolderInfo folder, final String des, final int limit,
            final int offset, final String orderby, final String shareOwnerId)
            throws ClientException {

        shareDriveApplication.smartAuthorization();
        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();
        String folderID = folder.getId();
        long lastRefreshTime = DAOFactory.instance(context).getFolderDao()
                .getLastRefreshTime(folder.getOwnerId(), folderID);
        long nowTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_APPEND);
        boolean isOnline = settings.getBoolean(
                "INTERNETSTATE", false);
        // Refreshes when online and either a manual request or more than 60000 ms since the last
        // refresh. Example: automatic with a refresh 30 s ago uses the database.
        if (!(!(isOnline) || (autoManualFlag && 60000L >= (nowTime - lastRefreshTime)))) {
            LogUtil.i(TAG, "Get server file&folder shared list...");
            FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(folderID);
            request.setLimit(10);
            request.setOffset(ShareDriveApplication.getInstance()
                    .getMySharePage()
                    * 10);
            request.setOwnerID(folder.getOwnerId());
            Order o = new Order();
            o.setDirection(des);
            o.setField(orderby);
            List<Order> olist = new ArrayList<Order>();
            olist.add(o);

            request.setOrder(olist);

            FolderListResponseV2 response = FolderClientV2.getInstance()
                    .getFolderInfoList(request, getAuthCode());

            List<FileFolderInfo> folderList = FileHelper
                    .convertFolderRemoteToLocal(response);
            List<FileFolderInfo> fileList = FileHelper
                    .convertFileRemoteToLocal(response);
            fileFolderInfoList.addAll(folderList);
            fileFolderInfoList.addAll(fileList);

            List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                    .getFolderDao().getFolderList(folder.getOwnerId(), folderID);
            // File rows are looked up by the folder object itself, while folder rows use the owner
            // and id pair.
            List<FileInfo> fileInfoList = DAOFactory.instance(context)
                    .getFileDao().getFileList(folder);

            FileHelper.compareServiceClientFolder(context,
                    response.getFolders(), folderInfoList, folder.getOwnerId(),
                    folderID);
            FileHelper.compareServiceClientFile(context, response.getFiles(),
                    fileInfoList, folder.getOwnerId(), folderID);
            // The refresh time is stored under the folder's owner, the same key getLastRefreshTime
            // reads at the top of this method.
            DAOFactory.instance(context).getFolderDao()
                    .updateLastRefreshTime(folder.getOwnerId(), folderID,
                            nowTime);
        }

        fileFolderInfoList.clear();
        List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                .getFolderDao().getFolderList(folder.getOwnerId(), folderID);
        fileFolderInfoList.addAll(folderInfoList);

        List<FileInfo> fileInfoList = DAOFactory.instance(context).getFileDao()
                .getFileList(folder);
        fileFolderInfoList.addAll(fileInfoList);

        return fileFolderInfoList;
    }

    /**
     * Ends the session on the server by deleting the current token.
     */
    @Override
    public String logout() throws ClientException {

        shareDriveApplication.smartAuthorization();
        String response = userClient.deleteToken(getAuthCode());
        return response;
    }

    /**
     * Delegates sign-in to UserControl, logging the calling thread id first.
     */
    @Override
    public UserResponseV2 login(Context context, String name, String password)
            throws ClientException {
        LogUtil.i(TAG, "(" + android.os.Process.myTid() + ") RemoteFile lgoin...");
        UserResponseV2 response = UserControl.Login(context, name, password);
        return response;
    }

    /**
     * Database-only list of subfolders, leaving out the folder whose id equals excption, such as a
     * folder being moved; a null excption keeps every row.
     */
    @Override
    public List<FileFolderInfo> getMoveFolderDB(final Context context,
            final String ownerId, final String folderID, final String excption)
            throws ClientException {

        List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();

        List<FolderInfo> folderInfoList = DAOFactory.instance(context)
                .getFolderDao().getFolderList(ownerId, folderID);

        if (excption != null) {
            for (int i = 0; i < folderInfoList.size(); i++) {
                if (excption.equals(folderInfoList.get(i).getId())) {
                    folderInfoList.remove(i);
                }
            }
        }
        fileFolderInfoList.addAll(folderInfoList);

        return fileFolderInfoList;

    }

    /**
     * Starts a DownloadThumbnailTask on a new thread. If authorization or getting the auth code
     * throws, the error is only printed and the callback is never called.
     */
    @Override
    public void downloadThumbnailIcon(String ownerBy, String fileId,
            String iconPath, IDownloadThumbnailCallback callback) {
        try {
            shareDriveApplication.smartAuthorization();
            new Thread(new DownloadThumbnailTask(getAuthCode(), ownerBy,
                    fileId, iconPath, callback)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves exactly like downloadThumbnailIcon, including how errors are handled; the owner
     * passed in is the share's owner.
     */
    @Override
    public void downloadShareThumbnailIcon(String ownerID, String fileId,
            String iconPath, IDownloadThumbnailCallback callback) {
        try {
            shareDriveApplication.smartAuthorization();
            new Thread(new DownloadThumbnailTask(getAuthCode(), ownerID,
                    fileId, iconPath, callback)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies several shared nodes into the user's drive as one server-side asynchronous copy task,
     * run on a new thread; every callback is optional.
     */
    @Override
    public void shareFileSaveMyCloud(final String targetOwnerId, final String srcOwnerId, final String destFolderId, final List<String> srcFileIdList, final IFileRemoteServiceCallback callback) {
        // Adapts the SDK task handler to the caller's callback, passing only the exception message
        // on failure.
        AsyncTaskHandler handler = new AsyncTaskHandler() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ClientException exception) {
                if (callback != null) {
                    callback.onFailure(exception.getMessage());
                }
            }

            @Override
            public void onExecuting() {
                if (callback != null) {
                    callback.onExecuting();
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<AsyncTaskINodeRequest> srcNodeList = new ArrayList<AsyncTaskINodeRequest>();
                    // Each id is parsed with Long.valueOf; a non-numeric id throws, and the catch
                    // reports it through onFailure before any request is sent.
                    for (String fileId : srcFileIdList) {
                        AsyncTaskINodeRequest folderToCopy = new AsyncTaskINodeRequest();
                        folderToCopy.setSrcNodeId(Long.valueOf(fileId));
                        srcNodeList.add(folderToCopy);
                    }
                    shareDriveApplication.smartAuthorization();
                    AsyncTaskRequest request = new AsyncTaskRequest();
                    request.setType("copy");
                    request.setDestOwnerId(Long.valueOf(targetOwnerId));
                    request.setSrcOwnerId(Long.valueOf(srcOwnerId));
                    request.setDestFolderId(Long.valueOf(destFolderId));
                    request.setSrcNodeList(srcNodeList);
                    // Auto-rename lets copies keep going when the destination already holds the
                    // same names.
                    request.setAutoRename(true);

                    FileClientV2.getInstance().copyFileAsy(getAuthCode(),
                            request, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e.getMessage());
                    }
                }
            }

        }).start();
    }

    /**
     * Copies one shared file into the destination folder with a synchronous copy call on a new
     * thread. The callback sees onExecuting first, then onSuccess or onFailure.
     */
    @Override
    public void shareFileSaveMyCloud(final String srcOwnerId,
            final String destOwnerId, final String destFolderId,
            final String srcFileId, final IFileRemoteServiceCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    shareDriveApplication.smartAuthorization();
                    if (callback != null) {
                        callback.onExecuting();
                    }
                    final CopyFileRequestV2 request = new CopyFileRequestV2();
                    request.setAutoRename(true);
                    request.setDestOwnerId(Long.valueOf(destOwnerId));
                    request.setDestParent(Long.valueOf(destFolderId));
                    request.setLink(null);

                    FileInfoResponseV2 response = FileClientV2.getInstance()
                            .copyFile(srcOwnerId, srcFileId, getAuthCode(),
                                    request);
                    // A null response is only logged; onSuccess is still called below.
                    if (response == null) {
                        LogUtil.e(TAG,
                                "[shareFileSaveMyCloud]response == null !!!");
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the user service for a server address of the given type.
     */
    @Override
    public ServerUrlV2 getServerAddress(final String type)
            throws ClientException {
        shareDriveApplication.smartAuthorization();
        return userClient.getServerAddress(getAuthCode(), type);
    }

    /**
     * Defaults to true, so the file counts as updated unless both a server record and a local
     * record exist and FileHelper says otherwise. The info passed in, not the local record, is
     * compared with the server metadata.
     */
    @Override
    public boolean isFileUpdate(final Context context, final FileFolderInfo info)
            throws ClientException {
        boolean flag = true;
        shareDriveApplication.smartAuthorization();
        FileInfoResponseV2 fileObj = getFileResponse(info);
        if (fileObj != null) {
            FileInfo localFileObj = ServiceFactory.instance(context)
                    .getLocalFileService().getFileById(info);
            if (localFileObj != null) {
                flag = FileHelper.isFileUpdate(context, fileObj, info);
            }
        }

        return flag;
    }

}
