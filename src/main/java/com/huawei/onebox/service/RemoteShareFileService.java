/*
 * Wraps the remote file, folder and share clients of the SDK for the app's file screens. Every
 * remote call first runs smartAuthorization() on the application and then passes an authorization
 * code. The listing methods work as a cache: they check a network flag and the folder's last
 * refresh time, fetch from the server, reconcile the server lists with the local DAO tables
 * through FileHelper, stamp the refresh time and then return the rows from the local database. The
 * paged shared listing returns one ten-item page from the server at once and syncs the full folder
 * on a background thread. isChanged carries the result of the last full shared sync to
 * getShareResourceIsChanged().
 */
package com.huawei.onebox.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.CopyFileRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteShareFileService extends AbstractBaseService  implements IRemoteShareFileService {
    private static final String TAG = "RemoteShareFileService";
    /**
     * Set only by setShareResourceIsChanged(), which getServerShareResourceList() calls after each
     * reconciliation. It starts false, so no change is reported before the first sync.
     */
    private boolean isChanged = false;
    @Override
    public FileInfoResponseV2 getFileResponse(String fileID) {
        return null;
    }

    @Override
    public FileInfoResponseV2 renameFile(String ownerBy, String fileID, String newName)
            throws ClientException {
        // Authorization is refreshed first; getAuthCode() is then evaluated as an argument, so the
        // request carries the code as it stands after that refresh.
        shareDriveApplication.smartAuthorization();
        return FileClientV2.getInstance().renameFile(ownerBy, fileID, getAuthCode(), newName);
    }

    @Override
    public String deleteFile(String ownerBy, String fileID) throws ClientException {
        FileClientV2 fileClient = FileClientV2.getInstance();
        shareDriveApplication.smartAuthorization();
        // Returns the server's response string unchanged; a ClientException from the client
        // reaches the caller.
        return fileClient.deleteFile(ownerBy, fileID, getAuthCode());
    }

    @Override
    public String moveFile(String ownerBy, String fileID, MoveFileRequestV2 moveFileRequest)
            throws ClientException {
        shareDriveApplication.smartAuthorization();
        // Delegates the move with the caller's request; the owner and file ids are passed to the
        // client as given.
        return FileClientV2.getInstance().moveFile(ownerBy, fileID, moveFileRequest, getAuthCode());
    }

    @Override
    public String copyFolder(String folderID, CopyFileRequest copyFileRequest)
            throws ClientException {
        // TODO 待实现
        return null;
    }

    @Override
    public List<FileFolderInfo> searchRemote(Context context, int limit, int offset, String key)
        throws ClientException {
        // The search runs in the current user's own space (getWnerID()) and is paged by the
        // caller's limit and offset.
        FolderSearchRequestV2 folderSearchRequestV2 = new FolderSearchRequestV2();
        folderSearchRequestV2.setName(key);
        folderSearchRequestV2.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
        folderSearchRequestV2.setLimit(limit);
        folderSearchRequestV2.setOffset(offset);
        shareDriveApplication.smartAuthorization();
        FolderListResponseV2 folderListResponse = FolderClientV2.getInstance()
                .search(folderSearchRequestV2, ShareDriveApplication.getInstance().getAuthorization());
        // Folders come first and files are appended after them. Search results are returned
        // straight from the response and are not written to the local cache.
        List<FileFolderInfo> lsFolder = FileHelper.convertFolderRemoteToLocal(folderListResponse);
        List<FileFolderInfo> lsFile = FileHelper.convertFileRemoteToLocal(folderListResponse);
        lsFolder.addAll(lsFile);
        return lsFolder;
    }

    @Override
    public List<FileFolderInfo> getFileFolderList(String ownerBy, boolean autoFlag, Context context, String folderId, String order, int limit,
                                                  int offset, String filed) throws ClientException {
        List<FileFolderInfo> lsFileFolderInfo = new ArrayList<FileFolderInfo>();
        // The last refresh time is stored per (ownerBy, folderId) pair by the folder DAO.
        long reTime = DAOFactory.instance(context).getFolderDao().getLastRefreshTime(ownerBy, folderId);
        long  nowTime = System.currentTimeMillis();
        SharedPreferences setViewMember = context.getSharedPreferences("settings",
        Context.MODE_APPEND);
        // The network flag is read from the "settings" preferences; if the key is absent it
        // defaults to false and the method serves only the cache.
        boolean isInternetState = setViewMember.getBoolean("INTERNETSTATE", false);
        // The server is queried only when online and either autoFlag is false (a forced refresh)
        // or more than 60000 ms have passed since the last refresh. For example, reTime 1,000,000
        // and nowTime 1,050,000 give 50,000, so with autoFlag true only the cache is used; at
        // nowTime 1,070,000 the server is queried.
        if (isInternetState && (!autoFlag || 60000L < (nowTime - reTime))) {
            LogUtil.i(TAG, "Get server file&folder list...");
            FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(folderId);
            request.setLimit(limit);
            request.setOffset(offset);
            request.setOwnerID(ownerBy);
            // A single sort order is sent, built from the direction in order and the field name in
            // filed.
            Order orderObj = new Order();
            orderObj.setDirection(order);
            orderObj.setField(filed);
            List<Order> orders = new ArrayList<Order>();
            orders.add(orderObj);
            request.setOrder(orders);
            shareDriveApplication.smartAuthorization();
            // A ClientException from this call leaves the method before any reconciliation or
            // timestamp update, so the next call tries the server again.
            FolderListResponseV2 response = FolderClientV2.getInstance()
                    .getFolderInfoList(request, getAuthCode());
            List<FileFolderInfo> lsFolder = FileHelper.convertFolderRemoteToLocal(response);
            List<FileFolderInfo> lsFile = FileHelper.convertFileRemoteToLocal(response);
            lsFileFolderInfo.addAll(lsFolder);
            lsFileFolderInfo.addAll(lsFile);
            //文件夹列表
            List<FolderInfo> listFolderInfo = DAOFactory.instance(context).getFolderDao().getFolderList(ownerBy, folderId);
            DAOFactory.instance(context).getFolderDao().getFolderById(ownerBy, folderId);
            //文件列表
            List<FileInfo> listFileInfo = DAOFactory.instance(context).getFileDao().getFileList(ownerBy, folderId);
            //比较服务器端和本地缓存
            FileHelper.compareServiceClientFolder(context, response.getFolders(), listFolderInfo, ownerBy, folderId);
            FileHelper.compareServiceClientFile(context, response.getFiles(), listFileInfo, ownerBy, folderId);
            // The refresh time is stored only after both comparisons have returned, and it uses
            // the nowTime taken before the request.
            DAOFactory.instance(context).getFolderDao().updateLastRefreshTime(ownerBy, folderId, nowTime);
        }
        // Whether or not the server was contacted, the result is rebuilt from the local database,
        // so callers always get the cached rows with folders before files.
        lsFileFolderInfo.clear();
        List<FolderInfo> folderList = DAOFactory.instance(context).getFolderDao()
            .getFolderList(ownerBy, folderId);
        lsFileFolderInfo.addAll(folderList);
        List<FileInfo> fileList = DAOFactory.instance(context).getFileDao().getFileList(ownerBy, folderId);
        lsFileFolderInfo.addAll(fileList);
        return lsFileFolderInfo;
    }

    @Override
    public List<FileFolderInfo> getFileFolderList(Context context, String ownerBy, String folderId) {
        List<FileFolderInfo> lsFileFolderInfo = new ArrayList<FileFolderInfo>();
        List<FolderInfo> folderList = DAOFactory.instance(context).getFolderDao()
            .getFolderList(ownerBy, folderId);
        lsFileFolderInfo.addAll(folderList);
        List<FileInfo> fileList = DAOFactory.instance(context).getFileDao().getFileList(ownerBy, folderId);
        lsFileFolderInfo.addAll(fileList);
        return lsFileFolderInfo;
    }

    @Override
    public List<FileFolderInfo> getSharedFileFolderList(boolean autoFlag, Context context,
            String fileFlolderId, String order, int limit, int offset, String field, String shareFolderOwnerBy, String ownerBy) {
        List<FileFolderInfo> lsFileFolderInfo = new ArrayList<FileFolderInfo>();
        // For shared folders the refresh time is keyed by shareFolderOwnerBy, while the cache
        // lists below are queried with (folder id, ownerBy), in that argument order.
        long reTime = DAOFactory.instance(context).getShareFolderDao().getLastRefreshTime(shareFolderOwnerBy, fileFlolderId);
        long  nowTime = System.currentTimeMillis();
        SharedPreferences setViewMember = context.getSharedPreferences("settings",
        Context.MODE_APPEND);
        boolean isInternetState = setViewMember.getBoolean("INTERNETSTATE", false);
        // The same one-minute rule as the own-folder listing, checked against the shared folder
        // DAO's timestamp.
        if (isInternetState && (!autoFlag || 60000L < (nowTime - reTime))) {
            LogUtil.i(TAG, "Get server file&folder list...");
            FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(fileFlolderId);
            request.setLimit(limit);
            request.setOffset(offset);
            // The server is asked for the folder as owned by the share's owner, not by the current
            // user.
            request.setOwnerID(shareFolderOwnerBy);
            Order orderObj = new Order();
            orderObj.setDirection(order);
            orderObj.setField(field);
            List<Order> orders = new ArrayList<Order>();
            orders.add(orderObj);
            request.setOrder(orders);
            // Unlike the own-folder listing, a ClientException is caught here and the method falls
            // back to the cache instead of throwing.
            try {
                shareDriveApplication.smartAuthorization();
                FolderListResponseV2 response = FolderClientV2.getInstance()
                        .getFolderInfoList(request, getAuthCode());
                List<FileFolderInfo> lsFolder = FileHelper.convertFolderRemoteToLocal(response);
                List<FileFolderInfo> lsFile = FileHelper.convertFileRemoteToLocal(response);
                lsFileFolderInfo.addAll(lsFolder);
                lsFileFolderInfo.addAll(lsFile);
                //文件夹列表
                List<FolderInfo> listFolderInfo = DAOFactory.instance(context).getShareFolderDao()
                	.getFolderList(fileFlolderId, ownerBy);
                //文件列表
                List<FileInfo> listFileInfo = DAOFactory.instance(context).getShareFileDao().getFileList(fileFlolderId, ownerBy);
                //比较服务器端和本地缓存
                FileHelper.compareShareServiceClientFolder(context, response.getFolders(), listFolderInfo, fileFlolderId);
                FileHelper.compareShareServiceClientFile(context, response.getFiles(), listFileInfo);
                // Reached only if the fetch and both comparisons succeed; after a failure the old
                // timestamp stays, so the next automatic call retries.
                DAOFactory.instance(context).getShareFolderDao().updateLastRefreshTime(shareFolderOwnerBy, fileFlolderId, nowTime);
            } catch (ClientException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getSharedFileFolderList exception: StatusCode:"
                        + e.getStatusCode() + " | code:" + e.getCode() + " | message:" + e.getLocalizedMessage());
                // On failure the partly filled list is discarded and rebuilt from the share DAOs,
                // giving the same result as the offline path.
                lsFileFolderInfo.clear();
                List<FolderInfo> folderList = DAOFactory.instance(context).getShareFolderDao()
                    .getFolderList(fileFlolderId, ownerBy);
                lsFileFolderInfo.addAll(folderList);
                List<FileInfo> fileList = DAOFactory.instance(context).getShareFileDao().getFileList(fileFlolderId, ownerBy);
                lsFileFolderInfo.addAll(fileList);
                return lsFileFolderInfo;
            }
        }
        // Offline, inside the refresh window, or after a successful sync, the result is the cached
        // shared rows, folders first.
        lsFileFolderInfo.clear();
        List<FolderInfo> folderList = DAOFactory.instance(context).getShareFolderDao()
            .getFolderList(fileFlolderId, ownerBy);
        lsFileFolderInfo.addAll(folderList);
        List<FileInfo> fileList = DAOFactory.instance(context).getShareFileDao().getFileList(fileFlolderId, ownerBy);
        lsFileFolderInfo.addAll(fileList);
        return lsFileFolderInfo;
    }

    /**
     * Synchronized, so calls on one service instance run one at a time; the private page helper
     * uses the same monitor and can be entered again by the same thread.
     */
    @Override
    public synchronized List<FileFolderInfo> getSharedFileFolderListPage(boolean autoFlag, Context context,
            final String fileFlolderId, final String order, final String field, final Handler handler, final String ownerBy) {
        LogUtil.i(TAG, "getSharedFileFolderListPage...");
        List<FileFolderInfo> lsFileFolderInfo = new ArrayList<FileFolderInfo>();
        // Here the refresh time is keyed by ownerBy, the same key the background sync uses when it
        // stores the time.
        long  reTime = DAOFactory.instance(context).getShareFolderDao().getLastRefreshTime(ownerBy, fileFlolderId);
        long  nowTime = System.currentTimeMillis();
        context.getSharedPreferences("settings", Context.MODE_APPEND);

        // Network state comes from the application's WiFi controller here, not from the
        // preferences flag used by the other listings.
        boolean isInternetState = ShareDriveApplication.getInstance().getWifiController().getNetworkState();
        // The refresh window here is 1800000 ms (30 minutes), so a page is fetched when forced or
        // when the cache is older than that.
        if (isInternetState && (!autoFlag || 1800000L < (nowTime - reTime))) {
            LogUtil.i(TAG, "Get server file&folder list...");
            lsFileFolderInfo = getServerFileFolderListPage(context, fileFlolderId, order,
                     field, lsFileFolderInfo, nowTime, handler, ownerBy);
            // The server page is returned only if it holds entries. An empty page, which is also
            // what the error path returns, falls through to the cache.
            if (null != lsFileFolderInfo && 0 != lsFileFolderInfo.size()) {
                LogUtil.i(TAG, "get server list:"+lsFileFolderInfo.size());
                return lsFileFolderInfo;
            }
        }

        // The cache fallback always asks the DAOs for page 1 of this folder, whatever page the
        // server call targeted.
        lsFileFolderInfo.clear();
        List<FolderInfo> folderList = DAOFactory.instance(context).getShareFolderDao()
            .getFolderListPage(1, fileFlolderId);
        lsFileFolderInfo.addAll(folderList);
        List<FileInfo> fileList = DAOFactory.instance(context).getShareFileDao()
            .getFileListPage(1, fileFlolderId);
        lsFileFolderInfo.addAll(fileList);
        return lsFileFolderInfo;
    }

    @Override
    public List<FileFolderInfo> getServerShareResourceList(Context context, String order, String folderId, String ownerBy, String field)
        throws ClientException {
        List<FileFolderInfo> lsFileFolderInfo = new ArrayList<FileFolderInfo>();
        long  nowTime = System.currentTimeMillis();
        FolderListRequestV2 request = new FolderListRequestV2();
        request.setFolderID(folderId);
        // One request of up to 1000 entries from offset 0; this method does not page further.
        int limit = 1000;
        int offset = 0;
        request.setLimit(limit);
        request.setOffset(offset);
        request.setOwnerID(ownerBy);
        Order orderObj = new Order();
        orderObj.setDirection(order);
        orderObj.setField(field);
        List<Order> orders = new ArrayList<Order>();
        orders.add(orderObj);
        request.setOrder(orders);
        // 鉴权
        shareDriveApplication.smartAuthorization();
        FolderListResponseV2 response = FolderClientV2.getInstance()
            .getFolderInfoList(request, getAuthCode());
        //文件夹列表
        List<FolderInfo> listFolderInfo = DAOFactory.instance(context).getShareFolderDao()
            .getFolderList(folderId, ownerBy);
        //文件列表
        List<FileInfo> listFileInfo = DAOFactory.instance(context).getShareFileDao().getFileList(folderId, ownerBy);
        //比较服务器端和本地缓存
        boolean isFolderChange = FileHelper.compareShareServiceClientFolder(context, response.getFolders(), listFolderInfo,
                folderId);
        boolean isFileChange = FileHelper.compareShareServiceClientFile(context, response.getFiles(), listFileInfo);
        setShareResourceIsChanged(isFolderChange, isFileChange);
        //更新最后刷新时间
        DAOFactory.instance(context).getShareFolderDao().updateLastRefreshTime(ownerBy, folderId, nowTime);
        // The cache is read again after reconciliation, so the result reflects the server state as
        // it was stored locally.
        List<FolderInfo> folderList = DAOFactory.instance(context).getShareFolderDao()
            .getFolderList(folderId, ownerBy);
        List<FileInfo> fileList = DAOFactory.instance(context).getShareFileDao().getFileList(folderId, ownerBy);
        lsFileFolderInfo.addAll(folderList);
        lsFileFolderInfo.addAll(fileList);
        return lsFileFolderInfo;
    }


    @Override
    public void setShareResourceIsChanged(boolean isFolderChange, boolean isFileChange) {
        // The net effect is isChanged = folder change OR file change; for example, false and true
        // give true. The log line shows only the folder flag.
        isChanged = false;
        LogUtil.i(TAG, "setShareResourceIsChanged:"+isFolderChange);
        isChanged = isFolderChange || isFileChange;
    }

    @Override
    public boolean getShareResourceIsChanged() {
        return isChanged;
    }

    @Override
    public List<FileFolderInfo> getBaseServerShareResourceList() throws ClientException {
        return null;
    }

    /**
     * Fetches one page of ten entries for the shared folder and appends it to the caller's list. A
     * full resync runs in the background only when that page request succeeds.
     */
    private synchronized List<FileFolderInfo> getServerFileFolderListPage(final Context context,
            final String fileFlolderId, final String order, final String field,
            List<FileFolderInfo> lsFileFolderInfo, final long nowTime, final Handler handler, final String ownerBy) {
        try {
            LogUtil.i(TAG, "getServerFileFolderListPage SHARED_COUNT_PER_PAGE:" + ShareDriveApplication.getInstance()
                    .getMySharePage());
            final FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(fileFlolderId);
            request.setLimit(10);
            // The offset is the application's current page number times ten; for example, page 2
            // gives offset 20, i.e. entries 20 to 29.
            request.setOffset(ShareDriveApplication.getInstance().getMySharePage()*10);
            request.setOwnerID(ownerBy);
            Order orderObj = new Order();
            orderObj.setDirection(order);
            orderObj.setField(field);
            List<Order> orders = new ArrayList<Order>();
            orders.add(orderObj);
            request.setOrder(orders);
            shareDriveApplication.smartAuthorization();
            FolderListResponseV2 response = FolderClientV2.getInstance()
                .getFolderInfoList(request, getAuthCode());
            List<FileFolderInfo> lsFolder = FileHelper.convertFolderRemoteToLocal(response);
            List<FileFolderInfo> lsFile = FileHelper.convertFileRemoteToLocal(response);
            // The page is returned in converted form, with folders ahead of files; it is not
            // written to the cache here.
            lsFileFolderInfo.addAll(lsFolder);
            lsFileFolderInfo.addAll(lsFile);
            // 后台拉取完整列表并同步本地缓存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The same request object is reused and widened to 1000 entries from
                        // offset 0. This is safe for the page result because that response has
                        // already been converted above.
                        request.setLimit(1000);
                        request.setOffset(0);
                        shareDriveApplication.smartAuthorization();
                        FolderListResponseV2 response = FolderClientV2.getInstance()
                                .getFolderInfoList(request, getAuthCode());
                        LogUtil.i(TAG, "server list file:"+response.getFiles().size()+" | folder:"+response.getFolders().size());
                        List<FolderInfo> listFolderInfo = DAOFactory.instance(context).getShareFolderDao()
                                .getFolderList(fileFlolderId, ownerBy);
                        //文件列表
                        List<FileInfo> listFileInfo = DAOFactory.instance(context).getShareFileDao()
                                .getFileList(fileFlolderId, ownerBy);
                        //比较服务器端和本地缓存
                        FileHelper.compareShareServiceClientFolder(context, response.getFolders(), listFolderInfo, fileFlolderId);
                        FileHelper.compareShareServiceClientFile(context, response.getFiles(), listFileInfo);
                        // The refresh time is stored only once the sync has finished.
                        DAOFactory.instance(context).getShareFolderDao().updateLastRefreshTime(ownerBy, fileFlolderId, nowTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (ClientException e) {
            LogUtil.e(TAG, "getSharedFileFolderList exception: StatusCode:"
                    + e.getStatusCode() + " | code:" + e.getCode() + " | message:" + e.getLocalizedMessage());
            Message msg = new Message();
            msg.what = 5;
            msg.obj = e.getStatusCode();
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        return lsFileFolderInfo;
    }

    @Override
    public FileInfoResponseV2 copyFileToTarget(FileFolderInfo sourceResourceInfo,
            FileFolderInfo selectedRsourceInfo) throws ClientException {
        // The source id is the node id, or the plain id when the node id is blank by
        // StringUtil.isBlank.
        String sourceFileID = sourceResourceInfo.getiNodeId();
        if (StringUtil.isBlank(sourceFileID))
        	sourceFileID = sourceResourceInfo.getId();
        CopyFileRequestV2 params = new CopyFileRequestV2();
        params.setAutoRename(true); //动态改名
        // The copy goes into the current user's space, with the selected resource's id as the
        // parent folder.
        params.setDestOwnerId(Long.valueOf(ShareDriveApplication.getInstance().getWnerID())); //目标所有者 Id
        params.setDestParent(Long.valueOf(selectedRsourceInfo.getId()));
        params.setLink(null);
        shareDriveApplication.smartAuthorization();
        // The source is addressed by its own owner and the chosen id; the application's
        // getAuthorization() supplies the credential.
        return FileClientV2.getInstance().copyFile(sourceResourceInfo.getOwnerBy(), sourceFileID, ShareDriveApplication.getInstance()
                .getAuthorization(), params);
    }


    @Override
    public void rejectShare(String ownerBy, long sourceOwnerID, long sourceID) throws ClientException{
        // The shared user is the current user, so deleting the share ship for the given source
        // owner and id removes this user from that share.
        SharedUserV2 sharedUser = new SharedUserV2();
        sharedUser.setId(ShareDriveApplication.getInstance().getWnerID());
        shareDriveApplication.smartAuthorization();
        ShareClientV2.getInstance().deleteShareShips(ownerBy, sharedUser, String.valueOf(sourceOwnerID),
                String.valueOf(sourceID));
    }
}
