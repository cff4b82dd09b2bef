/*
 * Acts as a bound Android service that sits in front of the cloud drive client. Most methods pass
 * calls on to remote services, which talk to the server, or to local services and DAOs, which use
 * the on-device database. Where both are involved, the remote call runs first, and the local
 * record changes only after that call returns or its async interceptor reports success. Downloads
 * and uploads are queued through static task managers, and the own-file download entry points
 * first run a root check that can stop the call and start a logout-and-wipe flow. Network changes
 * come in through a throttled broadcast receiver and become messages on the service Handler. They
 * are then written to the "settings" preferences and rebroadcast with a state code.
 */
package com.huawei.onebox.service;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.callback.IDownloadCallback;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.callback.IShareDownloadCallback;
import com.huawei.onebox.callback.IUpdateStateChangeListener;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.manager.ShareDownloadTaskManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.ShareDownloadTask;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.CloudDriveDialogUtil;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PollingAlarmUtils;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.UpgradeUtils;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.model.response.ADUser;
import com.huawei.sharedrive.sdk.android.modelV2.request.ClientInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.RefreshToken;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskResponseInterceptor;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CloudDriveService extends Service implements ICloudDriveService {

    private static final String TAG = "CloudDriveService";
    /**
     * Local binder handed to every client in onBind; getService gives back this instance, so
     * callers in the same process call the ICloudDriveService methods directly.
     */
    private final IBinder binder = new CenterShareDriveServiceServiceBinder();
    /**
     * Read from the application singleton when the service object is constructed, not in onCreate;
     * refreshToken uses this client to exchange the stored refresh token.
     */
    UserClientV2 userClient = ShareDriveApplication.getInstance().getUserClientV2();
    /**
     * The remote and local service references stay null until onCreate fills them from
     * ServiceFactory, so the forwarding methods depend on onCreate having run first.
     */
    private IRemoteFileService remoteFileService = null;
    private IRemoteFolderService remoteFolderService = null;
    private IRemoteINodeService remoteINodeService = null;
    /**
     * Unlike the other remote services, this one is not set in onCreate; svQueryMailList creates
     * it on first use and reuses it afterwards.
     */
    private IRemoteMailListService remoteMailListService = null;
    private IRemoteShareFileService remoteShareFileService = null;
    private IRemoteShareFolderService remoteShareFolderService = null;

    /**
     * 1001 is the base code for the multi-file upload notices, which use 1001 for start, 1002 for
     * progress, 1003 for success, 1004 for failure and 1005 for a task that was not queued.
     * loginIn also puts it in arg1 to mark server-side login errors.
     */
    private static final int sendFromLogin = 1001;
    /**
     * Passed as arg1 with what=2 to the caller's upload handler when one file of a multi-file
     * upload succeeds.
     */
    private static final int uplodadUpdate = 1007;
    private ILocalFileService localFileService = null;
    private ILocalShareINodeService localShareINodeService = null;
    private IMailListService iMailListService = null;
    private IMusicService iMusicService = null;
    /**
     * The what codes 4 to 8 are dispatched by the service handler: 4 runs getInternetState, 5
     * retries login, 6 only logs, 7 logs the missing network, and 8 is sent to callers' handlers
     * on login errors.
     */
    private static final int internetState = 4;
    /**
     * Time in milliseconds of the last connectivity broadcast that was let through; mReceiver
     * compares each new broadcast against it to drop bursts.
     */
    private long oldSystemTime = -1;
    private static final int failedToAuthen = 5;
    private static final int refreshToken = 6;
    private SharedPreferences settings = null;
    private static final int networkIsNotAvailible = 7;
    private static final int loginException = 8;

    @Override
    public boolean onUnbind(Intent intent) {

        LogUtil.i("CloudDriveService", "onUnBind");
        // Only bindings made with the "tokenAlarm" action registered reloginReceiver in onBind.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so binding and unbinding have to use the same action.
        if ("tokenAlarm".equals(intent.getAction())) {
            IntentFilter oIntentFilter = new IntentFilter("relogin");
            unregisterReceiver(reloginReceiver);
        }
        // Unbinding also tears down the shared music player and closes the tracked activities
        // through shutUpApp before the default unbind result is returned.
        iMusicService.destory();

        shutUpApp();

        return super.onUnbind(intent);
    }

    /*Service Override Begin*/
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the connectivity receiver does not outlive
        // the service.
        unregisterReceiver(mReceiver);
        LogUtil.i("CloudDriveService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("CloudDriveService", "onBind");
        // Each binding receives the same binder, but only a "tokenAlarm" binding adds the relogin
        // listener, which reacts to "relogin" broadcasts.
        if ("tokenAlarm".equals(intent.getAction())) {
            IntentFilter oIntentFilter = new IntentFilter("relogin");
            registerReceiver(reloginReceiver, oIntentFilter);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        // Local folders are created and the connectivity receiver is registered before the service
        // references are resolved. The receiver only posts to the handler, and its first broadcast
        // is processed later on the main looper.
        PublicTools.createLocalFolad();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, filter);
        remoteFileService = ServiceFactory.getRemoteFileService();
        remoteFolderService = ServiceFactory.getRemoteFolderService();
        remoteINodeService = ServiceFactory.getRemoteINodeService();
        remoteShareFileService = ServiceFactory.instance(this).getRemoteShareFileService();
        localFileService = ServiceFactory.instance(this).getLocalFileService();
        localShareINodeService = ServiceFactory.instance(this).getLocalShareINodeService();
        remoteShareFolderService = ServiceFactory.instance(this).getRemoteShareFolderService();
        iMailListService = ServiceFactory.instance(getApplicationContext()).getIamIMailListService();
        iMusicService = ServiceFactory.getMusicService();
        LogUtil.openLog(this);
        super.onCreate();

        // clear upload notifications left from a previous run
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload DAO keeps the ids of notifications posted during earlier runs; each one is
        // cancelled. The stored ids are deleted only when the list had at least one entry.
        List<Integer> notifyList = DAOFactory.instance(this).getUploadFileDao().getNotifyList();
        for (Integer notifyId : notifyList) {
            mNotificationManager.cancel(notifyId.intValue());
        }
        if (notifyList != null && notifyList.size() > 0) {
            DAOFactory.instance(this).getUploadFileDao().deleteAllNotify();
        }
    }

    ///mail list service
    @Override
    public List<ADUser> dbQueryMailList(String queryText) {
        // Queries the mail list cached in the local database; svQueryMailList asks the server
        // instead.
        return iMailListService.selectMailList(queryText);
    }

    @Override
    public void dbInsertMailList(List<ADUser> datas) throws Exception {
        iMailListService.dbInsertMailList(datas);

    }

    @Override
    public List<UserInfoV2> svQueryMailList(String queryText) throws ClientException {
        // The remote mail list service is created lazily here and then kept for later queries.
        if (remoteMailListService == null) {
            remoteMailListService = new RemoteMailListService();
        }
        return remoteMailListService.queryMailList(queryText);
    }

    ///settings
    @Override
    public void settingServiceAdd() {

    }

    ///music player
    @Override
    public int readyMusic(Context context, FileFolderInfo path) {
        // Each music call goes to the single music service taken from ServiceFactory in onCreate;
        // onUnbind destroys the same instance.
        return iMusicService.readyMusic(context, path);
    }

    @Override
    public void playMusic() {
        iMusicService.play();
    }

    @Override
    public void pauseMusic() {
        iMusicService.pause();
    }

    @Override
    public int getMusicProgress() {
        return iMusicService.getProgress();
    }

    @Override
    public void setMusicProgress(int position) {
        iMusicService.setProgress(position);
    }

    @Override
    public boolean isMusicPlaying() {
        return iMusicService.isMusicPlaying();
    }

    @Override
    public void destoryMusicplayer() {
        iMusicService.destory();
    }

    ///Service File
    @Override
    public List<UserInfoV2> queryMailList(String queryText) throws Exception, ClientException {
        // Same server query as svQueryMailList; the broader throws clause does not change what is
        // called.
        return svQueryMailList(queryText);
    }

    @Override
    public List<FileFolderInfo> getFileFolderList(String ownerID, String folderID, String des, int limite, int offset, String orderBy) throws ClientException {

        LogUtil.i(TAG, "Get service list save");
        // Pages through a folder on the server. The leading false and this service as context go
        // to the remote file service, and limite and offset choose the page.
        List<FileFolderInfo> list = remoteFileService.getFileFolderList(false, CloudDriveService.this, ownerID, folderID, des, limite,
                offset, orderBy);
        return list;
    }

    @Override
    public FileFolderInfo getDatabaseFolderByName(Context context, String ownerId, String folderName) {
        LogUtil.i(TAG, "getDatabaseFolderByName");
        return getLocalFolderService(context).getDatabaseFolderByName(context, ownerId, folderName);
    }

    private ILocalFileService getLocalFileService(Context context) {
        // Each helper resolves the local service from ServiceFactory for the given context on
        // every call, instead of reusing the references cached in onCreate.
        return ServiceFactory.instance(context).getLocalFileService();
    }

    private IlocalFolderService getLocalFolderService(Context context) {
        return ServiceFactory.instance(context).getLocalFolderService();
    }

    private ILocalShareINodeService getLocalShareINodeService(Context context) {
        return ServiceFactory.instance(context).getLocalShareINodeService();
    }

    private ILocalShareFileService getLocalShareFileService(Context context) {
        return ServiceFactory.instance(context).getLocalShareFileService();
    }

    private ILocalShareFolderService getLocalShareFolderService(Context context) {
        return ServiceFactory.instance(context).getLocalShareFolderService();
    }

    @Override
    public List<FileFolderInfo> getMoveFolderList(String ownerID, String folderID, String des, int limite, int offset, String orderBy) throws ClientException {
        // Lists the folders a move can target, page by page from the server; getMoveFolderListDB
        // reads the same kind of list from the database.
        List<FileFolderInfo> list = remoteFileService.getMoveFolderList(CloudDriveService.this, ownerID, folderID, des, limite,
                offset, orderBy);
        return list;
    }

    @Override
    public List<FileFolderInfo> getMoveFolderListDB(String ownerID, String folderID, String des) throws ClientException {
        List<FileFolderInfo> list = remoteFileService.getMoveFolderDB(this, ownerID, folderID, des);
        return list;
    }

    @Override
    public List<FileFolderInfo> getFileFolderListPage(String ownerID, String folderID, String des, String orderBy) throws ClientException {
        LogUtil.i(TAG, "Get service list save and page");
        // Fetches the whole listing without an explicit page, passing a null handler so that no
        // progress messages are posted.
        List<FileFolderInfo> list = remoteFileService.getFileFolderListPage(false, CloudDriveService.this, ownerID, folderID, des, orderBy, null);
        return list;
    }

    @Override
    public List<FileFolderInfo> getFileFolderListPage(FileFolderInfo item) {
        LogUtil.i(TAG, "Get service list save");
        // Variant keyed by a FileFolderInfo; which folder it lists is decided by the remote file
        // service from that item.
        List<FileFolderInfo> list = remoteFileService.getFileFolderListPage(CloudDriveService.this, item);
        return list;
    }

    @Override
    public String deleteAllFile(FileFolderInfo item)
            throws ClientException
    {
        // The server delete runs first; if it throws ClientException, the local record is left as
        // it is, and the server response string is returned only after the local delete.
        String response = remoteFileService.deleteFile(item);

        getLocalFileService(this).deleteFile(item);
        return response;
    }

    @Override
    public void deleteAllFileAsync(final Context context, final FileFolderInfo item, AsyncTaskHandler handler)
            throws ClientException {
        // Local cleanup lives in the interceptor, so it runs only when the async delete reports
        // success; a failure leaves the thumbnail, the database row and the cached file in place.
        AsyncTaskResponseInterceptor interceptor = new AsyncTaskResponseInterceptor() {

            @Override
            public void onExecuting() {

            }

            @Override
            public void onSuccess() {
                // 删除缩略图
                // 删除本地缓存文件
                DirectoryUtil.deleteFileThumbnailPath(context, item.getOwnerBy(), item.getId(), item.getName());
                getLocalFileService(CloudDriveService.this).deleteFile(item);
                DirectoryUtil.deleteFile(context, item);
            }

            @Override
            public void onFailure(ClientException ex) {

            }
        };

        // The interceptor has to be attached before the request starts, so that the handler
        // already holds it when the response arrives.
        handler.setInterceptor(interceptor);
        remoteFileService.deleteFileAsync(item, handler);
    }

    @Override
    public String deleteAllFolder(FileFolderInfo item)
            throws ClientException
    {
        // Same order as deleteAllFile: remote folder delete first, then the local folder and its
        // child records.
        String response = remoteFolderService.deleteFolder(item);

        getLocalFolderService(this).deleteFolderAndChild(item);
        return response;
    }

    @Override
    public void deleteAllFolderAync(final FileFolderInfo item, AsyncTaskHandler handler)
            throws ClientException {
        AsyncTaskResponseInterceptor interceptor = new AsyncTaskResponseInterceptor() {

            @Override
            public void onExecuting() {

            }

            @Override
            public void onSuccess() {
                // The folder and its children are removed locally only on async success; the empty
                // onFailure leaves local data unchanged.
                getLocalFolderService(CloudDriveService.this).deleteFolderAndChild(item);
            }

            @Override
            public void onFailure(ClientException ex) {

            }
        };

        handler.setInterceptor(interceptor);

        remoteFolderService.deleteFolderAsyn(item, handler);
    }

    @Override
    public FolderListResponseV2 searchFolder(FolderSearchRequestV2 requese) throws ClientException {
        // Both calls go straight to the remote folder service with no local database step.
        return remoteFolderService.searchFolder(requese);
    }

    @Override
    public FileFolderInfo createFolder(Context context, String ownerId, FolderCreateRequest request) throws ClientException {
        return remoteFolderService.createFolder(context, ownerId, request);
    }

    @Override
    public String moveFile(FileFolderInfo source, FileFolderInfo desc) throws ClientException {
        // The server move runs first; the local record moves only when it returns without
        // throwing.
        String reponse = remoteFileService.moveFile(source, desc);
        getLocalFileService(this).moveFile(source, desc);
        return reponse;
    }

    @Override
    public FolderResponse moveFolder(FileFolderInfo source, FileFolderInfo desc) throws ClientException {
        // A null destination means the root, whose id is "0". For example, moving folder "42" with
        // desc null updates the local parent to "0" through moveFolder(owner, "0", "42").
        String descID = "0";
        if (desc != null) {
            descID = desc.getId();
        }
        FolderResponse folderResponse = remoteFolderService.moveFolder(source, desc);
        getLocalFolderService(this).moveFolder(source.getOwnerId(), descID, source.getId());
        // After a successful move, the destination row is flagged with changed id "1"; this call
        // receives desc itself, which can be null.
        DAOFactory.instance(this).getFolderDao().setChangedFolderId(desc, "1");
        return folderResponse;

    }

    @Override
    public List<FileFolderInfo> searchInCloud(Context context, int top, int page, String key)
            throws ClientException
    {
        // Server-side search; top and page are handed to the remote file service without being
        // changed.
        List<FileFolderInfo> fileList = remoteFileService.searchRemote(context, top, page, key);

        return fileList;

    }

    @Override
    public List<FileFolderInfo> sortFileFolder(String ownerBy, String key, String orderby, int top, int page, String wildcard)
            throws ClientException
    {
        // Reuses getFileFolderList by position: key fills the folder-id slot, orderby the des
        // slot, top and page the limit and offset, and wildcard the orderBy slot.
        List<FileFolderInfo> sortlist = remoteFileService.getFileFolderList(false, this, ownerBy, key, orderby, top, page,
                wildcard);
        return sortlist;
    }

    @Override
    public UserResponseV2 login(String userName, String password) throws ClientException {
        // Logs the calling thread id; login is a blocking network call, so callers run it off the
        // main thread, as loginIn's retry from the handler does.
        LogUtil.i(TAG, "(" + android.os.Process.myTid() + ") http lgoin...");
        return remoteFileService.login(this, userName, password);

    }

    @Override
    public String logout() throws ClientException {
        return remoteFileService.logout();

    }

    @Override
    public FileFolderInfo renameFile(Context context, FileFolderInfo item, String newName) throws ClientException {
        // The server rename response is written into the local record, and that updated local
        // object is returned.
        FileInfoResponseV2 response = remoteFileService.renameFile(item, newName);
        return getLocalFileService(this).renameFile(response, item);
    }

    @Override
    public FileFolderInfo renameFolder(FileFolderInfo item, String newName) throws ClientException {
        FolderResponse response = remoteFolderService.renameFolder(item, newName);
        return getLocalFolderService(this).renameFolder(response, item);
    }

    @Override
    public void syncFolder(FileFolderInfo fileFolderInfo, String path, String parentID, Handler handler, View itemView) {
        // The local folder service receives the handler and item view, so it can report sync
        // progress back to the UI.
        getLocalFolderService(this).syncFolder(fileFolderInfo, path, parentID, handler, itemView);
    }

    @Override
    public void updateFileSyncStatus(int status, FileFolderInfo item) {
        // Sets the sync status of the file row only; the status value is stored as given.
        getLocalFileService(this).updateSyncStatus(item, status);
    }

    @Override
    public void updateFolderSyncStatus(int status, FileFolderInfo item) {
        // Folder rows are keyed by owner id and folder id taken from the item.
        getLocalFolderService(this).updateSyncStatus(status, item.getOwnerId(), item.getId());
    }

    @Override
    public FolderInfo selectFolder(FileFolderInfo item) {
        return getLocalFolderService(this).getFolderById(item);
    }

    @Override
    public FileInfo selectFile(FileFolderInfo item) {
        return getLocalFileService(this).getFileById(item);
    }

    @Override
    public List<FileFolderInfo> getSharedFileFolder(boolean isFolderFirst, String desc, String owner, String parentId, int limit,
            int offset, String orderBy) throws ClientException
    {
        // Shared listings go through the inode service with the parent folder and owner;
        // isFolderFirst is not forwarded.
        List<FileFolderInfo> resource = remoteINodeService.getInodeFileFolderList(parentId, owner, CloudDriveService.this, desc, limit,
                offset, orderBy);
        return resource;
    }

    @Override
    public List<FileFolderInfo> getFileFolderListPage(boolean isFolderFirst, Context aDisplayActivity, String owner, String fileID, String des, String orderBy, Handler handler)
            throws ClientException
    {
        List<FileFolderInfo> resource = remoteFileService.getFileFolderListPage(isFolderFirst, aDisplayActivity, owner, fileID, des, orderBy, handler);
        return resource;
    }

    @Override
    public List<FileFolderInfo> getFileFolderListFromDB(Context context, String owner, String parentId, String osdDesc, String orderBy, Handler handler) throws ClientException {
        // Reads the listing from the local database through the service cached in onCreate rather
        // than through the context argument.
        List<FileFolderInfo> folderinfolist = localFileService.getFileFolderInfos(context, owner, parentId, osdDesc, orderBy);
        return folderinfolist;
    }

    @Override
    public List<FileFolderInfo> searchInDB(String parentID, String searchKey, Context context) {
        return localFileService.searchInDB(parentID, searchKey, context);
    }

    @Override
    public long insertUploadData(FileInfoResponseV2 infoResponse) {

        // Inserts the server's file description as a local file row and returns the insert result
        // from the local service.
        return getLocalFileService(this).insertFile(infoResponse);
    }

    @Override
    public List<FileFolderInfo> getFileFolderListFromServer(Context aDisplayActivity, String owner, String fileID, String desc, String orderBy, Handler handler)
            throws ClientException
    {
        // For any folder other than the root "0", the folder's own metadata is fetched first. It
        // is posted to the handler as what=54 with a FolderInfo and saved to the folder table, so
        // a non-null handler is required in that case.
        if (!"0".equals(fileID)) {
            FolderResponse resp = remoteFolderService.getFolderResponse(owner, fileID);
            FolderInfo fileinfo = new FolderInfo();
            fileinfo.valueOf(resp);
            Message msg = handler.obtainMessage();
            msg.what = 54;
            msg.obj = fileinfo;
            msg.sendToTarget();
            //更新数据库一条记录
            DAOFactory.instance(aDisplayActivity).getFolderDao().updateFolder(resp);
        }
        // The listing itself is fetched after the folder metadata, so a ClientException from
        // getFolderResponse means no listing is returned.
        List<FileFolderInfo> resource = remoteFileService.getFileFolderListFromServer(aDisplayActivity, owner, fileID, desc, orderBy, handler);
        return resource;
    }

    @Override
    public List<FileFolderInfo> getSharedFileFolderListPage(boolean isFolderFirst, Context aDisplayActivity, String fileID, String des, String orderBy, Handler handler, String sharedOwner)
            throws ClientException
    {
        // Forwards the shared-folder page request with sharedOwner identifying whose share is
        // listed.
        List<FileFolderInfo> resource = remoteShareFileService.getSharedFileFolderListPage(isFolderFirst, aDisplayActivity, fileID, des, orderBy, handler,
                sharedOwner);

        return resource;
    }

    @Override
    public List<FileFolderInfo> getSharedFileFolderList(boolean isFolderFirst, Context aDisplayActivity, String owner, String des, int limit, int offset, String orderBy, String sharedOwner)
            throws ClientException
    {
        // sharedOwner is passed to both trailing parameters of the remote call.
        List<FileFolderInfo> resource = remoteShareFileService.getSharedFileFolderList(isFolderFirst, aDisplayActivity, owner, des, limit,
                offset, orderBy, sharedOwner, sharedOwner);

        return resource;
    }

    ///down and upload function
    private void cancelSyncInnerFolder(String ownerId, String folderId, String folderName) {
        // 更新下文件夹的sync_status为0
        ServiceFactory.instance(CloudDriveService.this).getLocalFolderService().updateSyncStatus(0, ownerId, folderId);

        // Kept null when the listing throws, which skips the subfolder loop below, so a failed
        // request stops recursion at that level.
        FolderListResponseV2 folderListRespone = null;
        try {
            // 取文件夹下的文件
            folderListRespone = ServiceFactory.getRemoteFolderService().getFolderListResponse(folderId, "DESC", 1000, 0, "modifiedAt");
            // Only the first page is handled: at most 1000 entries, newest modifiedAt first,
            // starting at offset 0. Entries beyond 1000 are not reset.
            for (FileInfoResponseV2 fileinformation : folderListRespone.getFiles()) {
                // 取消下载任务
                DownloadTask task = DownloadTaskManager.getTask(fileinformation.getId());
                // Running or waiting downloads are looked up by file id and cancelled before the
                // local copy is removed.
                if (task != null) {
                    task.cancelDownloadTask();
                }
                //如果文件本地有sync_status！=0，则更新，并把本地文件删除了
                FileFolderInfo fileInformation = DAOFactory.instance(CloudDriveService.this).getFileDao().getFile(fileinformation);
                // Only files marked as synced have their sync and transfer status set to 0 and
                // their downloaded copy deleted from the generated download path.
                if (fileInformation.isSync()) {
                    DAOFactory.instance(CloudDriveService.this).getFileDao().updateSyncStatus(fileinformation, 0);
                    DAOFactory.instance(CloudDriveService.this).getFileDao().updateTransStatus(fileinformation, 0);

                    String path = DirectoryUtil.generateFileDownloadPath(CloudDriveService.this, fileinformation.getOwnerBy(),
                            fileinformation.getId(), fileinformation.getName());
                    iFileManager mdmTools = FileManagerFactory.getFileManager(CloudDriveService.this);
                    mdmTools.deleteFile(path);
                }
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }

        //判断此次查询的SHAREFOLDERS不为空，则循环调用自己。
        if (folderListRespone != null) {
            List<FolderResponse> folderResponseList = folderListRespone.getFolders();
            // Each subfolder is reset here and again at the start of its own call; the recursion
            // goes as deep as the folder tree.
            for (int i = 0; i < folderResponseList.size(); i++) {
                //更新文件夹的sync－status
                ServiceFactory.instance(CloudDriveService.this).getLocalFolderService()
                        .updateSyncStatus(0, folderResponseList.get(i).getOwnerBy(), folderResponseList.get(i).getId());
                FolderResponse folderResponse = folderResponseList.get(i);
                cancelSyncInnerFolder(folderResponse.getOwnerBy(), folderResponse.getId(), folderResponse.getName());
            }
        }
    }

    @Override
    public void cancelSyncFolder(final String ownerId, final String folderId, final String folderName) {
        // Runs on a new thread because the recursion makes network calls. The method returns at
        // once and gives no signal when the work is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelSyncInnerFolder(ownerId, folderId, folderName);
            }
        }).start();
    }

    @Override
    public void cancelSyncFile(FileFolderInfo item, String path) {
        // Unlike cancelSyncFolder, this runs on the caller's thread and goes through the local
        // file service with the given path.
        getLocalFileService(this).cancelSyncFile(item, path);
    }

    @Override
    public boolean downloadFile(String ownerID, String folderID, String fileID, String memo, long startIndex, String path, IDownloadCallback callback,
            FileFolderInfo fileStringInfomation)
    {
        // A rooted device returns false before anything is written. Otherwise the local path is
        // stored first, so the row already points at the target file when the task starts.
        if (checkIsRootAndNotify()) {
            return false;
        }

        DAOFactory.instance(this).getFileDao().updateLocalPath(ownerID, fileID, path);
        // The true flag marks a plain download, while openFile builds the same task with false.
        // The result is whatever DownloadTaskManager.addTask reports.
        return DownloadTaskManager.addTask(new DownloadTask(this, callback, fileStringInfomation, true));
    }

    @Override
    public DownloadTask openFile(String ownerID, String folderID, String fileID, String authorization, long startIndex, String path,
            final ICallback callback, FileFolderInfo fileInformation) {
        // Returns null on a rooted device. Otherwise it returns the created task even if addTask
        // did not accept it, because addTask's result is not checked here.
        if (checkIsRootAndNotify()) {
            return null;
        }
        DAOFactory.instance(this).getFileDao().updateLocalPath(ownerID, fileID, path);
        DownloadTask myTask = new DownloadTask(this, callback, fileInformation, false);
        DownloadTaskManager.addTask(myTask);
        return myTask;
    }

    @Override
    public boolean downloadFile(DownloadTask downloadTask) {
        if (checkIsRootAndNotify()) {
            return false;
        }
        // Queues a prebuilt task after the same root check; no database path update is done here.
        return DownloadTaskManager.addTask(downloadTask);
    }

    @Override
    public Set<DownloadTask> getAllDownloadTask() {
        return DownloadTaskManager.getAllTaskes();
    }

    @Override
    public Set<DownloadTask> getAllDownloadTask(String folderId) {
        return DownloadTaskManager.getAllTaskes(folderId);
    }

    @Override
    public DownloadTask getDownloadTask(String fileSha1) {
        return DownloadTaskManager.getTask(fileSha1);
    }

    @Override
    public boolean removeDownloadTask(String fileSha1) {
        // The task is cancelled before it is removed; when no task matches, null goes to
        // removeTask and its result is returned.
        DownloadTask tempTask = DownloadTaskManager.getTask(fileSha1);
        if (tempTask != null) {
            tempTask.cancelDownloadTask();
        }
        return DownloadTaskManager.removeTask(tempTask);
    }

    @Override
    public int downloadTaskState(String fileSha1) {
        // With no matching task, null is passed to isRunning and isWaiting, and the result is
        // whatever those two return for it.
        DownloadTask tempTask = DownloadTaskManager.getTask(fileSha1);

        // 0 running, 1 waiting, -1 neither
        return DownloadTaskManager.isRunning(tempTask) ? 0 : DownloadTaskManager.isWaiting(tempTask) ? 1 : -1;
    }

    @Override
    public void downloadThumbnailIcon(String ownerBy, String fileId, String iconPath, IDownloadThumbnailCallback callback) {
        remoteFileService.downloadThumbnailIcon(ownerBy, fileId, iconPath, callback);
    }

    @Override
    public boolean downloadShareFile(String ownerID, String fileLocalSign, String source, long startIndex, long offset, String path, IShareDownloadCallback callback, FileFolderInfo fileFolderInfo, int isInode) {

        // Share downloads skip the root check and mark the own-file row keyed by source as sync
        // status 1 with the target path before queuing.
        DAOFactory.instance(this).getFileDao().updateSyncStatus(ownerID, source, 1);
        DAOFactory.instance(this).getFileDao().updateLocalPath(ownerID, source, path);
        return ShareDownloadTaskManager.addTask(new ShareDownloadTask(this, ownerID, fileLocalSign, source, startIndex, offset, path, callback, fileFolderInfo, isInode));
    }

    @Override
    public ShareDownloadTask openShareFile(String ownerID, String fileLocalSign, String source, long startIndex, long offset, String path, final ICallback callback,
            FileFolderInfo fileFolderInfo, int isInode)
    {
        // isInode 0 updates the share-inode table; any other value updates the share-file table.
        // Both set sync status 1 and the local path before the task is built.
        if (isInode == 0) {
            DAOFactory.instance(this).getShareINodeDao().updateSyncStatuc(1, source, ownerID);
            DAOFactory.instance(this).getShareINodeDao().updateLocalPath(source, ownerID, path);
        } else {
            DAOFactory.instance(this).getShareFileDao().updateSyncStatus(1, source, ownerID);
            DAOFactory.instance(this).getShareFileDao().updateLocalPath(source, ownerID, path);
        }
        ShareDownloadTask myTask = new ShareDownloadTask(this, ownerID, fileLocalSign, source, startIndex, offset, path, callback, fileFolderInfo, isInode);
        // The addTask result is not checked; the task is returned either way so that the caller
        // can follow it.
        ShareDownloadTaskManager.addTask(myTask);
        return myTask;
    }

    @Override
    public boolean downloadShareFile(ShareDownloadTask downloadTask) {
        return ShareDownloadTaskManager.addTask(downloadTask);
    }

    @Override
    public Set<ShareDownloadTask> getAllDownloadShareTask() {
        return ShareDownloadTaskManager.getAllTaskes();
    }

    @Override
    public Set<ShareDownloadTask> getAllDownloadShareTask(String folderId) {
        return ShareDownloadTaskManager.getAllTaskes(folderId);
    }

    @Override
    public ShareDownloadTask getDownloadShareTask(String fileSha1) {
        return ShareDownloadTaskManager.getTask(fileSha1);
    }

    @Override
    public boolean removeDownloadShareTask(String fileSha1) {
        return ShareDownloadTaskManager.removeTask(ShareDownloadTaskManager.getTask(fileSha1));
    }

    @Override
    public int downloadShareTaskState(String fileSha1) {
        ShareDownloadTask tempTask = ShareDownloadTaskManager.getTask(fileSha1);
        // Same encoding as downloadTaskState: 0 running, 1 waiting, -1 neither.
        return ShareDownloadTaskManager.isRunning(tempTask) ? 0 : ShareDownloadTaskManager.isWaiting(tempTask) ? 1 : -1;
    }

    @Override
    public void downloadShareThumbnailIcon(String ownerBy, String fileLocalSign, String shareId, String iconPath, IDownloadThumbnailCallback callback) {
        String fileId = null;
        // fileLocalSign wins when it is non-null; for example, with fileLocalSign "a1" and shareId
        // "s9", the thumbnail is requested for "a1".
        if (fileLocalSign != null) {
            fileId = fileLocalSign;
        } else {
            fileId = shareId;
        }
        remoteFileService.downloadShareThumbnailIcon(ownerBy, fileId, iconPath, callback);
    }

    @Override
    public void shareFileSaveMyCloud(String fileId, String sharedOwner, String desc, List<String> seris, IFileRemoteServiceCallback callback) {
        // The list form saves several entries named in seris; the overload below takes a single
        // seri and a root id.
        remoteFileService.shareFileSaveMyCloud(fileId, sharedOwner, desc, seris, callback);
    }

    @Override
    public void shareFileSaveMyCloud(String ownerId, String sharedOwner, String root, String seri, IFileRemoteServiceCallback callback) {
        remoteFileService.shareFileSaveMyCloud(ownerId, sharedOwner, root, seri, callback);
    }

    ///upload file
    @Override
    public void uploadFile(String ownerID, String path, IUploadCallback uploadCallback) {
        // Each single-file overload wraps its arguments in an UploadTask and queues it; the result
        // of addTask is dropped.
        UploadTaskManager.addTask(new UploadTask(this, ownerID, path, uploadCallback));
    }

    ///upload file
    @Override
    public void uploadFile(String ownerID, String path, InputStream inputStream, IUploadCallback uploadCallback) {
        UploadTaskManager.addTask(new UploadTask(this, ownerID, path, inputStream, uploadCallback));
    }

    @Override
    public void uploadFile(String ownerBy, String desc, String path, InputStream inputStream, IUploadCallback uploadCallback) {
        UploadTaskManager.addTask(new UploadTask(this, ownerBy, desc, path, inputStream, uploadCallback));

    }

    ///upload file
    @Override
    public void uploadFile(UploadTask uploadTask) {
        UploadTaskManager.addTask(uploadTask);
    }

    @Override
    public void uploadFile(final String ownerBy, final List<String> paths, IUploadCallback uploadCallback, final Handler uploadHandler) {

        // Paths are handled in order, and the loop stops at the first path that does not exist, so
        // later paths in the list are not queued.
        for (int i = 0; i < paths.size(); i++) {
            final String path = paths.get(i);
            File file = new File(path);
            if (!file.exists()) {
                break;
            }
            String filename = file.getName();
            LogUtil.i(TAG, "uploadFile... fileName:" + filename);

            // Each path gets its own callback that captures the path, so a success message can
            // carry the local path of that file.
            IUploadCallback callback = new IUploadCallback() {

                @Override
                public void onSuccess(FileInfoResponseV2 item) {

                    FileInfo fileInformation = new FileInfo();
                    fileInformation.valueOf(item);
                    fileInformation.setLoctPath(path);
                    LogUtil.i(TAG, "uploadShareFile onSuccess...");
                    // Success sends 1003 with the file name to the service handler, which shows
                    // the upload-success toast, then notifies uploadHandler.
                    Message msg = new Message();
                    msg.what = sendFromLogin + 2;
                    msg.obj = fileInformation.getName();
                    handler.sendMessage(msg);

                    Message uploadMsg = new Message();
                    // uploadHandler receives what=2 with arg1=1007 and the uploaded FileInfo (with
                    // its local path) as obj.
                    uploadMsg.what = 2;
                    uploadMsg.arg1 = uplodadUpdate;
                    uploadMsg.obj = fileInformation;
                    uploadHandler.sendMessage(uploadMsg);
                }

                @Override
                public void onStop() {
                     
                }

                @Override
                public void onStart() {
                    LogUtil.i(TAG, "uploadShareFile start...");
                    // 1001 is sent when the upload starts and 1002 on each progress event.
                    handler.sendEmptyMessage(sendFromLogin);
                }

                @Override
                public void onProgress(int percent, long transed, long total) {
                    handler.sendEmptyMessage(sendFromLogin + 1);
                }

                @Override
                public void onFailure(Throwable arg0) {
                    LogUtil.e(TAG, "uploadShareFile... onFailure:" + arg0.getLocalizedMessage());
                    // 1004 equals sendFromLogin + 3, the case in the service handler that shows
                    // the upload-failed toast.
                    handler.sendEmptyMessage(sendFromLogin + 1 + 2);
                }

                @Override
                public void onDettach() {
                    
                }

                @Override
                public void onCanceled() {
                    
                }

            };
            // The task is built with the caller's uploadCallback and then given the per-path
            // callback through setCallback.
            UploadTask uploadTask = new UploadTask(this, ownerBy, path, uploadCallback);
            uploadTask.setCallback(callback);
            boolean isAddSuccess = UploadTaskManager.addTask(uploadTask);
            // addTask returns false when the task is not queued; the reason is logged from
            // upload_failed_noneedupload_again, and code 1005 is sent.
            if (!isAddSuccess) {
                LogUtil.e(TAG, "uploadShareFile... onFailure:" + getString(R.string.upload_failed_noneedupload_again));
                handler.sendEmptyMessage(sendFromLogin + 1 + 3);
            }

        }

    }

    @Override
    public void creatMobileForbiddenDialog() {
        // Shows the device_disable dialog with outside touches and the back key both turned off.
        Dialog dialog = CloudDriveDialogUtil.getCloudDriveDialog(this, R.string.device_disable, new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }

        }, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public Set<UploadTask> getAllUploadTask() {
        return UploadTaskManager.getAllTaskes();
    }

    @Override
    public Set<UploadTask> getAllUploadTask(String folderId) {
        return UploadTaskManager.getAllTaskes(folderId);
    }

    @Override
    public UploadTask getUploadTask(String sharedFileId) {
        return UploadTaskManager.getTask(sharedFileId);
    }

    @Override
    public boolean isServiceUpdate(Context context, FileFolderInfo item) throws ClientException {
        // Asks the remote folder service whether the item has changed on the server.
        return remoteFolderService.isUpdate(context, item);
    }

    @Override
    public RefreshToken refreshToken() {
        LogUtil.i(TAG, "refreshToken");
        // Returns null on a rooted device. It also returns null when no "REFRESHTOKEN" is stored
        // or when the server call throws, in which case only the status code is logged.
        if (checkIsRootAndNotify()) {
            return null;
        }
        RefreshToken _refreshToken = null;
        String refreshToken;

        // The refresh token is read from the same "settings" preferences that the root dialog and
        // loginBackGround use.
        refreshToken = getSharedPreferences("settings", Context.MODE_APPEND).getString("REFRESHTOKEN", "");
        try {
            if (!StringUtil.isBlank(refreshToken)) {
                _refreshToken = userClient.refreshToken(refreshToken);
            }
        } catch (ClientException e) {
            LogUtil.e(TAG, "e:" + e.getStatusCode());
        }

        return _refreshToken;
    }

    @Override
    synchronized public void upgradeCloudDrive(IUpdateStateChangeListener updateStateChange, ClientInfoResponseV2 clientInfoResponse, boolean isAutoCheck) {
        UpgradeUtils upgradeUtils = new UpgradeUtils(this);

        if (updateStateChange != null) {
            upgradeUtils.setOnUpdateStateChangeListener(updateStateChange);
        } else {
            upgradeUtils.setOnUpdateStateChangeListener(null);
        }
        upgradeUtils.upgradeCloudDrive(clientInfoResponse, isAutoCheck);
    }

    @Override
    public void updateTransStatus(FileFolderInfo itemFile, int trans_status) {
        // Writes the transfer status to the file row as given, without checking its range.
        DAOFactory.instance(this).getFileDao().updateTransStatus(itemFile, trans_status);
    }

    @Override
    public void loginIn(String userName, String passWord, Handler handler) {
        // A null handler falls back to the service handler, whose cases do not include the codes
        // this method sends.
        if (handler == null) {
            handler = this.handler;
        }
        try {
            LogUtil.i(TAG, "start loginIn()");
            // The server address saved in the application is set on CommonClient before login, so
            // the request goes to the address currently configured.
            String address = ShareDriveApplication.getInstance().getServerAddress();
            CommonClient.getInstance().setServiceURL(address);

            login(userName, passWord);
        } catch (ClientException e) {
            // Status 10001 sends loginException with arg1 404 only when the user name or the
            // password is null or empty; with both present, no message is sent.
            if (e.getStatusCode() == 10001) {
                if (userName == null || userName.length() <= 0) {
                    Message msg = new Message();
                    msg.what = loginException;
                    msg.arg1 = 404;
                    handler.sendMessage(msg);
                } else if (passWord == null || passWord.length() <= 0) {
                    Message msg = new Message();
                    msg.what = loginException;
                    msg.arg1 = 404;
                    handler.sendMessage(msg);
                }
            } else {
                // Any other error becomes a message with the HTTP status as what, 1001 in arg1 and
                // the error code string in obj, or "" when getCode is null. For example, a 401
                // "unauthorized" reaches operateExceptionHandlers as what=401 with obj
                // "unauthorized".
                Message msg = new Message();
                msg.what = e.getStatusCode();
                msg.arg1 = sendFromLogin;
                String errCode = "";
                if (e.getCode() != null) {
                    errCode = e.getCode();
                }
                msg.obj = errCode;
                handler.sendMessage(msg);
            }
        }
    }

    private String computeUserId(UserResponseV2 response) {
        // The cloud user id is preferred; for example, a response with cloudUserId null and userId
        // "u7" yields "u7".
        String id = response.getCloudUserId() == null ? response.getUserId() : response.getCloudUserId();
        return id;
    }

    public void getInternetState() {
        ShareDriveApplication.getInstance().getWifiController().is3GorWifi();

        LogUtil.i(TAG, "wifi_type:" + ShareDriveApplication.getInstance().getWifiController().getWifiType());

        // The result is stored under "INTERNETSTATE"; reloginReceiver reads it later to decide
        // whether to act.
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        // With a network, a refreshToken message is posted after 1000 ms and statecode 1 is
        // broadcast to the all-files and shared-with-me screens. Without one, statecode 0 goes to
        // both and code 7 is posted.
        if (ShareDriveApplication.getInstance().getWifiController().networkIsAvailible())
                {
            Message msg = new Message();
            msg.what = refreshToken;
            handler.sendMessageDelayed(msg, 1000);
            editor.putBoolean("INTERNETSTATE", true);
            Intent intent1 = new Intent("com.huawei.sharedrive.ALLFILESTATE");
            intent1.putExtra("statecode", 1);
            sendBroadcast(intent1);
            Intent intent2 = new Intent("com.huawei.sharedrive.SHAREDFORMESTATE");
            intent2.putExtra("statecode", 1);
            sendBroadcast(intent2);

        } else {
            LogUtil.i(TAG, "No internet enable!");
            editor.putBoolean("INTERNETSTATE", false);
            Message msg = new Message();
            msg.what = networkIsNotAvailible;
            handler.sendMessage(msg);
            Intent intent = new Intent("com.huawei.sharedrive.ALLFILESTATE");
            intent.putExtra("statecode", 0);
            sendBroadcast(intent);
            Intent intent2 = new Intent("com.huawei.sharedrive.SHAREDFORMESTATE");
            intent2.putExtra("statecode", 0);
            sendBroadcast(intent2);
        }
        // commit writes synchronously on the handler thread, so the flag is saved before
        // getInternetState returns.
        editor.commit();

    }

    @Override
    public FileInfo gainOnlyOne(String ownerId, String iNodeId) {
        // Looks up one local file row by owner id and inode id.
        return DAOFactory.instance(this).getFileDao().getFile(ownerId, iNodeId);
    }

    @Override
    public void updateLocalPath(String ownerId, String iNodeId, String path) {
        DAOFactory.instance(this).getFileDao().updateLocalPath(ownerId, iNodeId, path);
    }

    @Override
    public List<FolderInfo> selectParentIdAllFolder(String ownerId, String owodId) {
        // Both selects read the children of the folder owodId for one owner from the local folder
        // and file tables.
        return DAOFactory.instance(this).getFolderDao().getFolderList(ownerId, owodId);
    }

    @Override
    public List<FileInfo> selectParentIdAllFile(String ownerId, String owodId) {
        return DAOFactory.instance(this).getFileDao().getFileList(ownerId, owodId);
    }

    @Override
    public FileFolderInfo selectShareINode(String fileId, String ownerId) {
        // The three share selects read the local share-inode, share-folder and share-file tables,
        // with the file id passed first and the owner id second.
        return getLocalShareINodeService(this).getFileById(fileId, ownerId);
    }

    @Override
    public FolderInfo selectShareFolder(String fileId, String ownerId) {
        return getLocalShareFolderService(this).getFolderById(fileId, ownerId);
    }

    @Override
    public FileInfo selectShareFile(String fileId, String ownerId) {
        return getLocalShareFileService(this).getFileById(fileId, ownerId);
    }

    @Override
    public void deleteDownloadFile(String sharedFileId) {
        // Download rows are keyed by shared file id plus the owner id the application currently
        // holds, so they are scoped to the signed-in user.
        DAOFactory.instance(this).getDownloadFileDao().deleteFile(sharedFileId, ShareDriveApplication.getInstance().getWnerID());
    }

    @Override
    public void updateDownloadState(String sharedFileId, int state) {
        DAOFactory.instance(this).getDownloadFileDao().updateDownloadState(sharedFileId, ShareDriveApplication.getInstance().getWnerID(), state);
    }

    @Override
    public List<FileInfo> getDownloadFileList() {
        return null;
    }

    @Override
    public List<UploadObject> getUploadFileList() {
        // Reads the upload records from the upload DAO as stored.
        return DAOFactory.instance(this).getUploadFileDao().getUploadFileList();
    }

    @Override
    public void clearCloudDriveCache(Handler handler) {
        // Cache clearing and cache sizing both report back through the given handler instead of
        // returning a value.
        getLocalFileService(this).clearCloudDriveCache(handler);
    }

    @Override
    public void getCloudDriveCache(Handler handler) {
        getLocalFileService(this).getCloudDriveCache(handler);
    }

    ///****handler*****////
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case internetState:
                getInternetState();
                break;
            case refreshToken:
                LogUtil.i(TAG, "start refreshToken...");
                break;
            case networkIsNotAvailible:
                LogUtil.e(TAG, "network is not availible");
                break;
            case failedToAuthen:
                LogUtil.e(TAG, "login Authen Fail!");
                // The automatic re-login runs only when the network state is true, and on a new
                // thread because loginIn blocks on the network. Its errors go to
                // operateExceptionHandlers.
                if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            loginIn(PublicTools.getClientUserName(CloudDriveService.this), PublicTools.getClientUserPassFail(CloudDriveService.this),
                                    operateExceptionHandlers);
                        }

                    }).start();
                }
                break;
            case sendFromLogin + 2:
            {
                LogUtil.i(TAG, "handler success ready insert database...");
                String filename = (String) msg.obj;
                // obj holds the file name set by the upload success callback, and it is shown in
                // brackets before the success text.
                Toast.makeText(CloudDriveService.this,
                        "[" + filename + "]" + CloudDriveService.this.getResources().getString(R.string.fileListadapter_upload_success), Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case sendFromLogin + 3:
            {
                Toast
                        .makeText(CloudDriveService.this, CloudDriveService.this.getResources().getString(R.string.fileListadapter_upload_failed),
                                Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
            }
        }
    };
    private Handler operateExceptionHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is expected to be the error code string that loginIn puts into its messages.
            String errCode = (String) msg.obj;
            switch (msg.what) {
            case 401:
                // Status 401 with "unauthorized" shows the wrong-password toast with the status
                // appended. With "clientunauthorized", it closes all activities and opens
                // LoginActivity in a new task, which is required when starting from a service.
                if ("unauthorized".equalsIgnoreCase(errCode)) {
                    Toast.makeText(CloudDriveService.this, CloudDriveService.this.getString(R.string.passwordiswrong) + "(" + msg.what + ")", Toast.LENGTH_SHORT)
                            .show();
                } else if ("clientunauthorized".equalsIgnoreCase(errCode)) {
                    ActivityTaskManager.getInstance().closeAllActivity();
                    Intent _intent = new Intent();
                    _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _intent.setClass(CloudDriveService.this, LoginActivity.class);
                    startActivity(_intent);
                }
                break;
            default:
                break;
            }

        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                LogUtil.i(TAG, "mReceiver network broadcast internetState...");
                // Throttle: a broadcast that comes within 1000 ms of the last one let through is
                // dropped. For example, with a broadcast let through at t=5000, t=5600 is dropped
                // (600 < 1000), and t=6200 passes and becomes the new reference time.
                if (0 == oldSystemTime) {
                    oldSystemTime = System.currentTimeMillis();
                } else {
                    long curSystemTime = System.currentTimeMillis();
                    if (curSystemTime - oldSystemTime < 1000) {
                        LogUtil.i(TAG, "mReceiver network broadcast internetState call is very busy...");
                        return;
                    }
                    oldSystemTime = curSystemTime;
                }

                LogUtil.i(TAG, "mReceiver network broadcast internetState need call internet state...");
                Message msg = new Message();
                msg.what = internetState;
                // The network check is not done here; it is posted as code 4 so that
                // getInternetState runs on the handler's thread.
                handler.sendMessage(msg);
            }
        }
    };

    private BroadcastReceiver reloginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Reacts only when the last stored network state was available, then posts
            // refreshToken after 1000 ms in the same way getInternetState does.
            boolean internetState = getSharedPreferences("settings", Context.MODE_APPEND).getBoolean("INTERNETSTATE", false);
            if (internetState) {
                LogUtil.i(TAG, "reloginReceiver refresh token broadcast refreshToken...");
                Message msg = new Message();
                msg.what = refreshToken;
                handler.sendMessageDelayed(msg, 1000);
            }
        }

    };

    public void shutUpApp() {
        // Calls closeAllActivityEnhance with "ViewActivity" only when the activity manager is
        // tracking at least one activity.
        if (!ActivityTaskManager.getInstance().isEmpty()) {
            ActivityTaskManager.getInstance().closeAllActivityEnhance("ViewActivity");
        }
    }

    public class CenterShareDriveServiceServiceBinder extends Binder {
        /**
         * Gives bound clients in the same process the service object itself; it does not provide
         * an IPC interface.
         */
        public CloudDriveService getService() {
            return CloudDriveService.this;
        }
    }

    @Override
    public boolean getResourceIsChange()
    {
        // The three change flags are read from the remote file, inode and share services, each of
        // which sets its own flag.
        return remoteFileService.getResourceIsChange();
    }

    @Override
    public boolean getInodeResourceIsChange() {

        return remoteINodeService.getInodeIsChange();
    }

    @Override
    public boolean getShareResourceIsChange()
    {
        return remoteShareFileService.getShareResourceIsChanged();
    }

    @Override
    public void rejectShare(String authorization, long ownerId, long iNodeId) throws ClientException {
        // Rejects the share on the server only; no local share rows are touched here.
        remoteShareFileService.rejectShare(authorization, ownerId, iNodeId);
    }

    @Override
    public FileInfoResponseV2 copyFile(FileFolderInfo shareFileInfo, FileFolderInfo saveMyCloudFolderInfo) throws ClientException {
        // After the server copy, the new file is inserted locally and the target folder is flagged
        // with changed id "1"; if the copy throws, neither local step runs.
        FileInfoResponseV2 response = remoteShareFileService.copyFileToTarget(shareFileInfo, saveMyCloudFolderInfo);
        //将response写入到本地数据库
        DAOFactory.instance(this).getFileDao().insertFile(response);
        DAOFactory.instance(this).getFolderDao().setChangedFolderId(saveMyCloudFolderInfo, "1");
        return response;
    }

    @Override
    public FolderResponse copyFolder(FileFolderInfo shareFolderInfo, FileFolderInfo saveMyCloudFolderInfo) throws ClientException {

        // Same order as copyFile, with the folder inserted locally using 0 as the second argument
        // to insertFolder.
        FolderResponse response = remoteShareFolderService.copyFolderToTarget(shareFolderInfo, saveMyCloudFolderInfo);
        //将response写入本地数据库
        DAOFactory.instance(this).getFolderDao().insertFolder(response, 0);
        DAOFactory.instance(this).getFolderDao().setChangedFolderId(saveMyCloudFolderInfo, "1");

        return response;
    }

    @Override
    public void deleteInodeFileOrFolder(String folderId, String ownerId) {

        // Removes the share-inode row through the local service cached in onCreate.
        localShareINodeService.deleteFileOrFolder(folderId, ownerId);

    }

    @Override
    public void loginBackGround(Handler handler) {
        LogUtil.i(TAG, "loginBackGround start...");
        // On a rooted device nothing is sent to the handler, and the root dialog started by
        // checkIsRootAndNotify takes over.
        if (checkIsRootAndNotify()) {
            LogUtil.i(TAG, "loginBackGround check device root, clean data...");
        } else {
            if (ShareDriveApplication.getInstance().getAuthorization() != null) {
                LogUtil.i(TAG, "loginBackGround authorization has value....");
                SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
                SharedPreferences.Editor editor = settings.edit();
                // A stored authorization that has not timed out sends what=1 right away. A
                // timed-out or missing authorization logs in again with the saved credentials.
                if (!PublicTools.isAuthiorzationGotoTimeout(this)) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendEmptyMessage(msg.what);
                    LogUtil.i(TAG, "loginBackGround authorization has value, no need to refresh token...");
                } else {
                    LogUtil.e(TAG, "loginBackGround authorization is null that need to loginInBackGround...");
                    loginInBackGround(handler);
                }
            } else {
                LogUtil.e(TAG, "loginBackGround authorization is null that need to loginInBackGround...");
                loginInBackGround(handler);
            }
        }

    }

    private void loginInBackGround(Handler handler) {
        LogUtil.i(TAG, "loginBackGround start...");
        try {
            LogUtil.i(TAG, "loginInBackGround user data exist...");

            // Logs in with the saved user name and the password returned by getClientUserPassFail,
            // and sends what=1 only for a non-null response.
            UserResponseV2 response = login(PublicTools.getClientUserName(this), PublicTools.getClientUserPassFail(this));
            if (response != null) {
                LogUtil.i(TAG, "loginInBackGround login response is success...");
                Message msg = new Message();
                msg.what = 1;
                handler.sendEmptyMessage(msg.what);
            } else {
                LogUtil.e(TAG, "loginInBackGround login response is null...");
            }

        } catch (ClientException e) {
            // 10001 is reported as loginException (8). Any other failure is reported with the HTTP
            // status code as what, so the caller's handler has to tell 1 and 8 apart from status
            // codes.
            if (e.getStatusCode() == 10001) {
                LogUtil.e(TAG, "loginBackGround user data is null, jump to login...");
                Message msg = new Message();
                msg.what = loginException;
                handler.sendMessage(msg);
            } else {
                LogUtil.e(TAG, "loginBackGround exception_Code:" + e.getStatusCode());
                Message msg = new Message();
                msg.what = e.getStatusCode();
                handler.sendMessage(msg);
            }
            e.printStackTrace();
        }
    }

    @Override
    public List<FileFolderInfo> getBaseServerShareResourceList(String folderId, String ownerId, String desc, int limite, int offset, String orderBy) throws ClientException {
        // Same inode listing as getSharedFileFolder, but with the folder id as the parent and the
        // page given by limite and offset.
        List<FileFolderInfo> resource = remoteINodeService.getInodeFileFolderList(folderId, ownerId, CloudDriveService.this, desc, limite,
                offset, orderBy);
        return resource;
    }

    @Override
    public List<FileFolderInfo> getServerShareResourceList(Context context, String des, String folderId, String shareOwnerId, String orderBy) throws ClientException {
        return remoteShareFileService.getServerShareResourceList(context, des, folderId, shareOwnerId, orderBy);
    }

    //没有排序
    @Override
    public List<FileFolderInfo> getDBShareResourceList(String folderId, String ownerId, boolean desc, int limite, int offset, String orderBy) {
        //拿到folder数据
        List<FileFolderInfo> resource = new ArrayList<FileFolderInfo>();
        // Folders are added before files in DAO order, and a null list from either DAO is skipped,
        // so the result is never null.
        List<FolderInfo> folderResource = DAOFactory.instance(this).getShareFolderDao().getFolderList(folderId, ownerId);

        List<FileInfo> fileResource = DAOFactory.instance(this).getShareFileDao().getFileList(folderId, ownerId);
        if (folderResource != null) {
            resource.addAll(folderResource);
        }
        if (fileResource != null) {
            resource.addAll(fileResource);
        }
        return resource;
    }

    @Override
    public List<FileFolderInfo> getBaseDBShareResourceList(String folderId, String ownerId, String desc, int limite, int offset, String orderBy) {
        List<FileFolderInfo> resource = null;
        try {
            // Any exception is printed and null is returned, so callers must handle a null list as
            // well as an empty one.
            resource = remoteINodeService.getInodeFileFolderListDB(folderId, ownerId, CloudDriveService.this, desc, limite, offset, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }

    @Override
    public String getServerAddress(String username) throws ClientException {
        // Asks the server for the address assigned to this user name and returns only its URL
        // string.
        return remoteFileService.getServerAddress(username).getServerUrl();
    }

    @Override
    public List<LinkInfoV3> getLink(FileFolderInfo item) throws ClientException {

        // Lists a file or folder's links on the server without a local database step.
        List<LinkInfoV3> linkInfo = remoteFolderService.getLink(item);
        return linkInfo;
    }

    @Override
    public boolean isComplexLinkCode(String code) throws ClientException {
        return remoteFolderService.isComplexLinkCode(code);
    }

    @Override
    public LinkInfoV2 setLink(FileFolderInfo item) throws ClientException {
        // After the server creates the link, the local row is flagged as linked: the file table
        // when getIsFile() is 1, and the folder table otherwise.
        LinkInfoV2 linkInfo = remoteFolderService.createLink(item);
        if (item.getIsFile() == 1) {
            DAOFactory.instance(this).getFileDao().setShareLink(item, true);
        } else {
            DAOFactory.instance(this).getFolderDao().setFolderLink(item, true);
        }

        return linkInfo;
    }

    @Override
    @Deprecated
    public void deleteLink(FileFolderInfo item) throws ClientException {
        // Clears only the local link flag, choosing the table by getIsFile() as setLink does; no
        // server call is made.
        if (item.getIsFile() == 1) {
            DAOFactory.instance(this).getFileDao().setShareLink(item, false);
        } else {
            DAOFactory.instance(this).getFolderDao().setFolderLink(item, false);
        }

    }

    @Override
    public LinkInfoV2 updateLink(FileFolderInfo fileInfo, LinkCreateRequestV2 link) throws ClientException {
        // Updates an existing link on the server and returns the server's view of it, leaving
        // local rows as they are.
        LinkInfoV2 linkInfo = remoteFolderService.updateLink(fileInfo, link);
        return linkInfo;
    }

    // 检查是否开启魔盒或ROOT
    @Override
    public boolean checkIsRootAndNotify() {
        // A detected root shows a dialog that cannot be dismissed and returns true even when
        // showing it throws; callers then stop their own work.
        if (PublicTools.mdmRootCheck()) {
            try {
                Dialog rootDialog = buildNowIsRootDialog();
                rootDialog.setCanceledOnTouchOutside(false);
                rootDialog.setCancelable(false);
                rootDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    @Override
    public Dialog buildNowIsRootDialog() {

        // The application context is captured so that the wipe runnable can still use it after the
        // dialog is gone.
        final Context context = this.getApplicationContext();

        Dialog dialog = CloudDriveDialogUtil.getCloudDriveDialog(this, R.string.root_message, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Logout is a network call, so it runs on a new thread; a ClientException is only
                // logged, and the local wipe goes ahead either way.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String loginout_res = logout();
                            LogUtil.e(TAG, "loginout_res:" + loginout_res);
                        } catch (ClientException exception) {
                            LogUtil.e(TAG, "statueCode:" + exception.getStatusCode());
                            exception.printStackTrace();

                        }

                        // A Message built with a Runnable runs that Runnable when the handler
                        // dispatches it, skipping handleMessage, so the wipe runs on the handler's
                        // thread.
                        Message msg0 = Message.obtain(handler, new Runnable() {
                            @Override
                            public void run() {
                                PublicTools.clearData(context);
                                
                                Toast.makeText(context, context.getString(R.string.setting_clear_ok), Toast.LENGTH_LONG).show();
                                
                                SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_APPEND);
                                SharedPreferences.Editor editor = settings.edit();

                                // Turns off auto-login and blanks the stored user names and
                                // passwords so that the next start cannot sign in without new
                                // credentials.
                                editor.putBoolean("AUTOLOGIN", false);
                                editor.putString("USERNAME", "");
                                editor.putString("CURRENTUSERNAME", "");
                                editor.putString("CURRENTPASSWORD", "");
                                editor.putString("LOGINPASSWORD", "");
                                editor.commit();

                                // Clears the in-memory authorization and owner id, sets the stored
                                // expiry to 0 and stops the "relogin" polling alarm before the
                                // login screen opens.
                                ShareDriveApplication.getInstance().setAuthorization(null);
                                ShareDriveApplication.getInstance().setWnerID(null);
                                PublicTools.setExpiredAt(CloudDriveService.this, 0);
                                PollingAlarmUtils.stopPollingService(context, 1, "relogin");
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // All activities are closed before LoginActivity starts;
                                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a
                                // non-activity context.
                                ActivityTaskManager.getInstance().closeAllActivity();
                                context.startActivity(intent);
                            }
                        });
                        handler.sendMessage(msg0);
                    }
                }).start();

            }

        }, null);
        return dialog;
    }

    @Override
    public boolean isServiceFileUpdate(Context context, FileFolderInfo item) throws ClientException
    {
        // Asks the remote file service whether the file has changed on the server since the local
        // copy.
        return remoteFileService.isFileUpdate(context, item);
    }

}
