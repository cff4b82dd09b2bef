/*
 * Backs up the user's local media folders to the server on a repeating timer. Once
 * startAlbumBackup runs, AlbumBackUpTimerTask fires after 3 s and then every five minutes. Each
 * pass checks the user's settings and the network, finds or creates the album root folder and a
 * per-device folder under it, and mirrors each recorded local album folder into a server folder
 * under the device folder. It then records new local media files in the album database and queues
 * one upload. After that, uploads chain through iCallback: each one that ends stores its status
 * and queues the next pending file. The fields user, ownerId, myAlbumFolder and myDeviceFolder are
 * refilled at the start of each pass and read by later steps and by the callback;
 * isRequestStopBackup, set by stopAlbumBackup, ends both.
 */
package com.huawei.onebox.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.ITCallback;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IAlbumDao;
import com.huawei.onebox.database.IAlbumFolderDao;
import com.huawei.onebox.entities.AlbumFileInfo;
import com.huawei.onebox.entities.AlbumFolderInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.entities.User;
import com.huawei.onebox.filter.MadieFilter;
import com.huawei.onebox.task.tqueue.AlbumUploadTask;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class AlbumBackManager {

    protected static final String TAG = AlbumBackManager.class.getSimpleName();
    protected static final int BACKUP_COUNT_ONCE = 10;
    /**
     * Lazily created singleton; the context passed on the first instance call is the one kept.
     */
    private static AlbumBackManager manager = null;
    /**
     * Built in startAlbumBackup and cancelled and dropped in stopAlbumBackup, so each start after
     * a stop gets a fresh Timer.
     */
    private Timer backupTimer = null;
    /**
     * Set on each pass to the device serial number, which names the per-device server folder.
     */
    String deviceName = "";
    String albumFolderName = "";
    String albumFolderId = "";
    /**
     * Volatile so a stop from another thread is seen by the timer thread and by upload callbacks;
     * startAlbumBackup and each doTask pass clear it again.
     */
    volatile boolean isRequestStopBackup = false;
    /**
     * Server folders resolved in the current pass: the device folder and the album root it sits
     * under.
     */
    FolderResponse myDeviceFolder = null;
    FolderResponse myAlbumFolder = null;
    /**
     * Owner id of the current user, used on every server request and album database lookup.
     */
    String ownerId = "";
    /**
     * Refreshed at the start of every timer run; the upload callback reads its auto-backup flag.
     */
    User user = null;

    /**
     * Also serves as the lock that makes startAlbumBackup schedule the task only once per start.
     */
    StateWrappter state = new StateWrappter();
    /**
     * Passed to listFiles to choose which files in an album folder are scanned.
     */
    MadieFilter filter = new MadieFilter();
    private Context context;

    class StateWrappter {
        private boolean taskIsRunning = false;

        public boolean isTaskIsRunning() {
            return taskIsRunning;
        }

        public void setTaskIsRunning(boolean taskIsRunning) {
            this.taskIsRunning = taskIsRunning;
        }

    }


    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes; this is both the timer period and the token-time
     * threshold checked in doTask.
     */
    private static final int ALBUM_BACKUP_ERVER_MILLIS = 1000 * 60 * 5;
    /**
     * A cancelled TimerTask cannot be scheduled again, so stopAlbumBackup sets this to null and
     * the next start builds a new one.
     */
    private AlbumBackUpTimerTask albumBackupTimerTask = null;

    /**
     * Runs one backup pass per timer tick, all on the Timer's single thread.
     */
    private class AlbumBackUpTimerTask extends TimerTask {

        @Override
        public void run() {

            // Exceptions are logged and not rethrown, because an exception escaping run() would
            // end the Timer thread and with it all later passes.
            try {
                user = ShareDriveApplication.getInstance().getCurrentUser();
                // Nothing runs unless there is a current user whose album flag is 1.
                if (user == null || (1 != user.getAlbumEnabled())) {
                    return;
                }

                // Only users with auto-backup set to 1 get a pass.
                if (1 == user.getAlbumAutoBackup()) {
                    NetworkInfo network = ShareDriveApplication.getInstance().getWifiController().getNetworkInfo();
                    if (!network.isAvailable()) {
                        return;
                    }

                    if (1 == user.getBackupAlbumOnlyWifi()
                            && ConnectivityManager.TYPE_WIFI == network.getType()) {

                    }

                    // With the Wi-Fi-only setting at 1, the pass runs only on a Wi-Fi connection;
                    // otherwise any available network will do.
                    if (1 == user.getBackupAlbumOnlyWifi()) {
                        if (ConnectivityManager.TYPE_WIFI == network.getType()) {
                            doTask();
                        }
                    } else {
                        doTask();
                    }
                }
            } catch (ClientException e) {
                LogUtil.e(TAG, e.getMessage());
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }

        /**
         * Each step needs the folders resolved by the one before: root, then device folder, then
         * folder structure, then file scan and upload, with a stop request checked between steps.
         */
        private void doTask() throws ClientException {
            // When PublicTools reports less than 300000 ms for this context, a background login is
            // done before any server call is made.
            if (PublicTools.getAvaliedTimeMillis(context) < ALBUM_BACKUP_ERVER_MILLIS) {
                PublicTools.reGetTokenByLoginInBanck(context);
            }

            // Clears the last pass's folders so a failed lookup below can't fall back on stale
            // ones.
            myDeviceFolder = null;
            myAlbumFolder = null;
            albumFolderId = "";
            isRequestStopBackup = false;
            ownerId = user.getUserId();
            albumFolderName = context.getString(R.string.camera_folder_name);
            albumFolderId = user.getAlbumFolderId();
            deviceName = new DeviceInfoManager(context).getDeviceInfo().getDeviceSN();
            // A blank stored id, or one the server rejects, gives null here, which makes the code
            // below look up the root by name or create it.
            myAlbumFolder = getAlbumFolderFromServer(albumFolderId);
            if (isRequestStopBackup) {
                return;
            }

            if (null == myAlbumFolder) {
                // The root is looked up by name under parent id "0"; its id is then saved so later
                // passes can fetch it directly by id.
                myAlbumFolder = makeSureTargetFolderExists(ownerId, "0",
                        albumFolderName);
                updateAlbumFolderIdToUserInfo(myAlbumFolder);
            }

            if (null != myAlbumFolder) {
                // The device folder is named by the serial number and lives under the album root.
                myDeviceFolder = makeSureTargetFolderExists(ownerId,
                        myAlbumFolder.getId(), deviceName);
            }

            if (isRequestStopBackup) {
                return;
            }

            // Without a device folder there is no place to mirror album folders, so the pass ends
            // here.
            if (null == myDeviceFolder) {
                LogUtil.e(TAG, "no get available album folder");
                return;
            }

            IAlbumFolderDao albumFolderDao = DAOFactory.instance(context).getAlbumFolderDao();
            List<AlbumFolderInfo> albumFolderList = backupFolderStruct(albumFolderDao);
            if (isRequestStopBackup) {
                return;
            }

            scanBackupFolderChange(albumFolderList);
            if (isRequestStopBackup) {
                return;
            }

            backupFiles(albumFolderDao, albumFolderList);
        }

        /**
         * Adds a database record for each new media file in every listed folder; files whose
         * absolute path is already recorded are skipped, so repeated scans add no duplicates.
         */
        private void scanBackupFolderChange(List<AlbumFolderInfo> albumFolders) {
            if (null == albumFolders) {
                return;
            }

            IAlbumDao albumDao = DAOFactory.instance(context).getAlbumDao();

            for (AlbumFolderInfo folder : albumFolders) {
                String folderPath = folder.getFolderPath();

                File folderFile = new File(folderPath);
                // Records dropped in backupFolderStruct point at paths that no longer exist, so
                // they are skipped here.
                if (!folderFile.exists()) {
                    continue;
                }

                File[] fileArr = folderFile.listFiles(filter);
                // listFiles returns null when the path is not a readable directory.
                if (null == fileArr) {
                    continue;
                }

                AlbumFileInfo albumFileInfo;
                for (File f : fileArr) {
                    // Hidden files, whose names start with a dot, are not backed up.
                    if (f.getName().startsWith(".")) {
                        continue;
                    }
                    long fileLenght = f.length();
                    // Skips empty files and files larger than 1073741824 bytes (2^30, one GiB).
                    if (fileLenght <= 0 || fileLenght > 1073741824L) {
                        continue;
                    }

                    if (null == albumDao.getFileByPath(f.getAbsolutePath())) {
                        albumFileInfo = new AlbumFileInfo();
                        albumFileInfo.setFileName(f.getName());
                        albumFileInfo.setFilePath(f.getAbsolutePath());
                        albumFileInfo.setFileSize(f.length());
                        albumFileInfo.setClientMtime(f.lastModified());
                        albumFileInfo.setParent(folderPath);
                        albumFileInfo.setOwnerBy(ownerId);
                        // New records start at status 0; the upload callback later sets 2 on
                        // success or 3 on failure.
                        albumFileInfo.setStatus(0);
                        albumDao.insertFile(albumFileInfo);
                    }
                }
            }
        }

        /**
         * Stores the root folder id both on the in-memory user and in the user table.
         */
        private void updateAlbumFolderIdToUserInfo(FolderResponse myAlbumFolder) {
            if (null == myAlbumFolder || null == user) {
                return;
            }
            user.setAlbumFolderId(myAlbumFolder.getId());
            DAOFactory.instance(context).getUserDao().updateAlbumFolderId(user);
        }

        /**
         * Starts an upload chain only when no album upload is queued. A chain that is already
         * running continues through iCallback, so only the first pending file that has a folder
         * record is queued here.
         */
        private void backupFiles(IAlbumFolderDao albumFolderDao,
                                 List<AlbumFolderInfo> albumFolderList) {

            Set<AlbumUploadTask> uploadTasks = AlbumUploadTaskManager.instance()
                    .getAllTaskes();
            if (uploadTasks.isEmpty()) {
                IAlbumDao albumDao = DAOFactory.instance(context).getAlbumDao();
                List<AlbumFileInfo> albumFiles = albumDao.getNotBackedFileList();
                if (albumFiles.isEmpty()) {
                    return;
                }
                AlbumFileInfo albumFile = null;
                AlbumFolderInfo backFolder = null;
                // Picks the first pending file whose parent path has a folder record for this
                // owner; pending files from unrecorded folders are passed over.
                for (AlbumFileInfo pendingFile : albumFiles) {
                    backFolder = albumFolderDao.getAlbumFolder(ownerId,
                            pendingFile.getParent());
                    if (null != backFolder) {
                        albumFile = pendingFile;
                        break;
                    }
                }
                if (null == albumFile) {
                    return;
                }
                // The file goes to the server folder recorded for its local folder; when it ends,
                // iCallback queues the next file.
                AlbumUploadTask uploadTask = new AlbumUploadTask(context,
                        ownerId,
                        backFolder.getServerFolderId(),
                        albumFile.getFilePath(), iCallback);
                AlbumUploadTaskManager.instance().addTask(uploadTask);
            }
        }

        /**
         * Keeps a record's server folder when it still exists directly under this device folder;
         * otherwise it drops records of vanished local folders, or finds or creates a matching
         * server folder and stores its id. The full list is returned, dropped items included.
         */
        private List<AlbumFolderInfo> backupFolderStruct(IAlbumFolderDao albumFolderDao)
                throws ClientException {

            List<AlbumFolderInfo> albumFolderList = albumFolderDao
                    .getAlbumFolders(ownerId);
            FolderResponse tempAlbumFolder;
            for (AlbumFolderInfo folder : albumFolderList) {

                tempAlbumFolder = getAlbumFolderFromServer(folder
                        .getServerFolderId());

                // A server folder that is missing, or whose parent is no longer the device folder,
                // is matched again below.
                if (null != tempAlbumFolder
                        && myDeviceFolder.getId().equals(
                        tempAlbumFolder.getParent())) {
                    continue;
                }
                if (!new File(folder.getFolderPath()).exists()) {
                    // The local directory is gone, so drop its record
                    albumFolderDao.deleteAlumbFolderInfo(folder);
                    // The item stays in the returned list with state 1, even though its record was
                    // deleted.
                    folder.setState(1);
                    continue;
                }
                FolderResponse albumFolder = makeSureTargetFolderExists(
                        ownerId, myDeviceFolder.getId(), folder);

                // The stored id is replaced with the id of the folder that was matched or created,
                // which may differ from the old one.
                folder.setServerFolderId(albumFolder.getId());
                albumFolderDao.updateAlumbFolderInfo(folder);
            }

            return albumFolderList;

        }

        /**
         * Searches the first 1000 children of folderId, sorted by type, for the local folder. A
         * name matches if it is the local name followed by any number of "(digits)" groups; e.g.
         * for "Camera", both "Camera" and "Camera(2)(3)" match, but "Camera 1" does not. If none
         * matches, the folder is created.
         */
        private FolderResponse makeSureTargetFolderExists(String ownerId,
                                                          String folderId, AlbumFolderInfo albumFolder) throws ClientException {
            List<Order> orderList = new ArrayList<Order>();
            orderList.add(new Order("type", "ASC"));
            FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(folderId);
            request.setLimit(1000);
            request.setOffset(0);
            request.setOwnerID(ownerId);
            request.setOrder(orderList);
            FolderListResponseV2 folderList = FolderClientV2.getInstance()
                    .getFolderInfoList(request, ShareDriveApplication.getInstance()
                            .getAuthorization());
            FolderResponse serverAlbumFolder = null;
            List<FolderResponse> folders = folderList.getFolders();
            for (FolderResponse serverFolder : folders) {
                // Pattern.quote makes characters such as '.' or '(' in the local name match
                // literally.
                String re = "(" + Pattern.quote(albumFolder.getFolderName()) + ")(\\(\\d{1,}\\)){0,}";
                if (null == serverFolder.getName() || !serverFolder.getName().matches(re)) {
                    continue;
                }

                // With no stored server id, the folder is matched by creation time; with one, only
                // by id.
                if (StringUtil.isBlank(albumFolder.getServerFolderId())) {
                    if (serverFolder.getContentCreatedAt() == albumFolder
                            .getContentCreateAt()) {
                        serverAlbumFolder = serverFolder;
                        break;
                    }
                } else {
                    if (serverFolder.getId().equals(
                            albumFolder.getServerFolderId())) {
                        serverAlbumFolder = serverFolder;
                        break;
                    }
                }
            }

            if (null == serverAlbumFolder) {
                serverAlbumFolder = createFolder(folderId, albumFolder);
            }

            return serverAlbumFolder;
        }

        /**
         * Takes the first child of folderId, among the first 1000 sorted by type, whose name
         * equals folderName exactly; if there is none, one is created under folderId. Used for the
         * album root and for the device folder.
         */
        private FolderResponse makeSureTargetFolderExists(String ownerId,
                                                          String folderId, String folderName) throws ClientException {
            List<Order> orderList = new ArrayList<Order>();
            orderList.add(new Order("type", "ASC"));
            FolderListRequestV2 request = new FolderListRequestV2();
            request.setFolderID(folderId);
            request.setLimit(1000);
            request.setOffset(0);
            request.setOwnerID(ownerId);
            request.setOrder(orderList);
            FolderListResponseV2 folderList = FolderClientV2.getInstance()
                    .getFolderInfoList(request, ShareDriveApplication.getInstance()
                            .getAuthorization());
            FolderResponse albumFolder = null;
            List<FolderResponse> folders = folderList.getFolders();
            for (FolderResponse serverFolder : folders) {
                if (serverFolder.getName().equals(folderName)) {
                    albumFolder = serverFolder;
                    break;
                }
            }

            if (null == albumFolder) {
                albumFolder = createFolder(folderId, folderName);
            }

            return albumFolder;
        }

        /**
         * Creates folderName under parentId for ownerId and returns the server's reply.
         */
        private FolderResponse createFolder(String parentId, String folderName)
                throws ClientException {
            FolderCreateRequest createReq = new FolderCreateRequest();
            createReq.setName(folderName);
            createReq.setParent(parentId);

            return FolderClientV2.getInstance().create(ownerId, createReq,
                    ShareDriveApplication.getInstance().getAuthorization());
        }

        /**
         * Creates the folder under the album root, carrying the local creation time, then moves it
         * into parentId with auto-rename on, and returns the moved folder.
         */
        private FolderResponse createFolder(String parentId, AlbumFolderInfo albumFolder)
                throws ClientException {
            String tempFolderId = "";
            if (null != myAlbumFolder) {
                tempFolderId = myAlbumFolder.getId();
            }

            FolderCreateRequest createReq = new FolderCreateRequest();
            createReq.setName(albumFolder.getFolderName());
            createReq.setParent(tempFolderId);
            createReq.setContentCreatedAt(albumFolder.getContentCreateAt());
            FolderResponse tempFolder = FolderClientV2.getInstance().create(ownerId, createReq,
                    ShareDriveApplication.getInstance().getAuthorization());

            try {
                FolderMoveRequstV2 request = new FolderMoveRequstV2();
                request.setDestParent(parentId);
                request.setAutoRename(true);
                request.setDestOwnerId(ownerId);

                return FolderClientV2.getInstance().moveFolder(
                        tempFolder.getOwnedBy(), tempFolder.getId(),
                        ShareDriveApplication.getInstance().getAuthorization(), request);
            } catch (ClientException e) {
                // On a 404 from the move, the newly created folder is deleted so it is not left
                // behind under the album root.
                if (404 == e.getStatusCode() && null != tempFolder) {
                    FolderBaseRequest delteReq = new FolderBaseRequest();
                    delteReq.setOwnerID(ownerId);
                    delteReq.setFolderID(tempFolder.getId());
                    delteReq.setAuthorization(ShareDriveApplication.getInstance().getAuthorization());
                    FolderClientV2.getInstance().deleteFolder(delteReq);
                }
                // The error is rethrown in every case, so backupFolderStruct and doTask stop and
                // run() logs it.
                throw e;
            }

        }

    }

    /**
     * Reads the ownerId field, so it must be called after doTask sets it. It returns null for a
     * blank id or any ClientException, and callers take null to mean that the folder must be found
     * again or created, or that the chain stops.
     */
    private FolderResponse getAlbumFolderFromServer(String folderId) {
        FolderResponse folder = null;
        if (StringUtil.isBlank(folderId)) {
            return folder;
        }

        FolderBaseRequest folderRequest = new FolderBaseRequest();
        folderRequest.setOwnerID(ownerId);
        folderRequest.setFolderID(folderId);
        folderRequest.setAuthorization(ShareDriveApplication.getInstance().getAuthorization());
        try {
            folder = FolderClientV2.getInstance().getFolderInfo(folderRequest);
        } catch (ClientException e) {
            // treated as "folder not found"
        }

        return folder;
    }

    private AlbumBackManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the existing manager.
     */
    public static AlbumBackManager instance(Context context) {
        if (manager == null) {
            manager = new AlbumBackManager(context);
        }
        return manager;
    }

    /**
     * Schedules the pass 3000 ms from now and every five minutes after; while a start is in
     * effect, further calls do nothing. After a stop, a new Timer and task are built, since
     * cancelled ones can't be scheduled again.
     */
    public void startAlbumBackup() {
        synchronized (state) {
            if (!state.isTaskIsRunning()) {
                if (backupTimer == null) {
                    backupTimer = new Timer();
                }
                isRequestStopBackup = false;
                if (albumBackupTimerTask == null) {
                    albumBackupTimerTask = new AlbumBackUpTimerTask();
                }
                if (backupTimer != null && albumBackupTimerTask != null) {
                    backupTimer.schedule(albumBackupTimerTask, 3000,
                            ALBUM_BACKUP_ERVER_MILLIS);
                }
                state.setTaskIsRunning(true);
            }
        }
    }

    /**
     * Cancelling the Timer does not interrupt a pass that is already running; that pass sees
     * isRequestStopBackup at its next check. Clearing the running flag lets a later start schedule
     * again, and all queued album uploads are stopped and dropped.
     */
    public void stopAlbumBackup() {
        if (backupTimer != null) {
            backupTimer.cancel();
            backupTimer = null;
        }
        isRequestStopBackup = true;
        if(albumBackupTimerTask != null){
            albumBackupTimerTask.cancel();
            albumBackupTimerTask = null;
        }
        synchronized (state) {
            state.setTaskIsRunning(false);
        }
        AlbumUploadTaskManager.instance().stopAllTasks();
    }

    /**
     * Chains uploads: each finished upload records its result and queues the next pending file, so
     * after backupFiles starts a chain, files go up one after another.
     */
    private ITCallback<UploadObject, FileInfoResponseV2> iCallback = new ITCallback<UploadObject, FileInfoResponseV2>() {

        @Override
        public void onStart(UploadObject request) {
        }

        @Override
        public void onFailure(UploadObject request, Throwable t) {
            updateStatusAndStartNewBackupItem(request, 3);
        }

        @Override
        public void onSuccess(UploadObject request, FileInfoResponseV2 successItem) {
            updateStatusAndStartNewBackupItem(request, 2);
        }

        @Override
        public void onProgress(UploadObject request, int currentProgress, long currentSize, long maxSize) {
            if (null == request) {
                return;
            }
            // Looks up the record for the path being uploaded and writes it back through
            // updateAlbumState without changing any field.
            IAlbumDao albumDao = DAOFactory.instance(context).getAlbumDao();
            AlbumFileInfo albumFile = albumDao.getFileByPath(request
                    .getLoctPath());
            if (null != albumFile) {
                albumDao.updateAlbumState(albumFile);
            }
        }

        // Stores the status on the file's record, then queues the next pending file that has a
        // folder record, but only if auto-backup is still on and authorization hasn't timed out.
        // If the next file's server folder can't be fetched, the chain ends here.
        private void updateStatusAndStartNewBackupItem(UploadObject request, int status) {
            // Once a stop is requested, neither the status nor a next upload is written.
            if (isRequestStopBackup) {
                return;
            }
            if (null != request) {
                IAlbumDao albumDao = DAOFactory
                        .instance(context).getAlbumDao();
                AlbumFileInfo albumFile = albumDao.getFileByPath(request
                        .getLoctPath());
                if (null != albumFile) {
                    albumFile.setStatus(status);
                    albumDao.updateAlbumState(albumFile);
                }
            }

            if (null == user || 0 == user.getAlbumAutoBackup()) {
                return;
            }
            if (PublicTools.isAuthiorzationGotoTimeout(context)) {
                return;
            }
            IAlbumDao albumDao = DAOFactory.instance(context)
                    .getAlbumDao();
            List<AlbumFileInfo> albumFiles = albumDao.getNotBackedFileList();
            if (albumFiles.isEmpty()) {
                return;
            }

            IAlbumFolderDao albumFolderDao = DAOFactory.instance(context)
                    .getAlbumFolderDao();
            AlbumFileInfo albumFile = null;
            AlbumFolderInfo backFolder = null;
            for (AlbumFileInfo pendingFile : albumFiles) {
                backFolder = albumFolderDao.getAlbumFolder(
                        ownerId, pendingFile.getParent());
                if (null != backFolder) {
                    albumFile = pendingFile;
                    break;
                }
            }
            if (null == albumFile) {
                return;
            }
            // The folder is checked on the server before queuing, so no upload is aimed at a
            // folder id that fails to resolve.
            FolderResponse tempAlbumFolder = getAlbumFolderFromServer(backFolder
                    .getServerFolderId());
            if (null == tempAlbumFolder) {
                return;
            }
            AlbumUploadTask uploadTask = new AlbumUploadTask(context, ownerId,
                    backFolder.getServerFolderId(), albumFile.getFilePath(), iCallback);
            AlbumUploadTaskManager.instance().addTask(uploadTask);
        }

    };

}
