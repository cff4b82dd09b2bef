/*
 * Uploads one local album file to a remote folder as a prioritized task, and mirrors its state in
 * a local upload database and an Android notification. The constructor posts the notification,
 * records its ID and broadcasts a start intent. run() then checks the file, computes a whole-file
 * identity (plus a partial one for larger files) and hands the request to FileSmartUploadV4. The
 * uploader reports back through fileUploadCallBackV2, whose handlers share the uploadInfo record,
 * update the upload DAO and forward results to uploadCallback. uploadCallback fans out to the
 * caller's callback and to nififyCallback; stop and cancel work through volatile flags that the
 * upload path checks.
 */
package com.huawei.onebox.task.tqueue;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.huawei.onebox.MainFrameActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.ITCallback;
import com.huawei.onebox.callback.ITCallbackObserver;
import com.huawei.onebox.constant.ErrorConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.manager.AlbumUploadTaskManager;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.identity.AbsIdentity;
import com.huawei.onebox.util.identity.FileMD5Identity;
import com.huawei.onebox.util.identity.IidentityCallback;
import com.huawei.onebox.util.identity.PartFileMD5Identity;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.FileSmartUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FilePreUploadResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UploadUrlRefreshResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSmartUploadV4;
import com.huawei.sharedrive.sdk.android.uploadfile.UploadCallBackV3;
import com.huawei.sharedrive.sdk.android.util.StringUtil;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.util.Random;

/**
 * Equality and hash are based only on the file path, so two tasks for the same path compare equal.
 */
public class AlbumUploadTask extends PriorityTask {

    private static final String TAG = "UploadTask";

    // 文件标识的计算工具，可以计算外部标识和内部标识
    private AbsIdentity identityTool = null;

    // 文件上传线程
    private FileSmartUploadV4 uploadThread = null;
    // 是否已被取消
    private volatile boolean isCancel = false;

    /**
     * Set by stopUploadTask or by the uploader's onUploadStoped. runFilePathUpload checks it after
     * hashing, so a stop during hashing aborts before any upload starts.
     */
    private volatile boolean isStoped = false;
    // 待上传的文件
    SvnFile uploadFile = null;

    /**
     * Shared upload record, written by several callbacks: loaded from the DAO by identity in
     * isRecordExistByIdentity and onStart, created in onPreUploadSuccess, or filled minimally by
     * ensureUploadInfo. It may still be null when a failure is reported early.
     */
    UploadObject uploadInfo = null;
    /**
     * Taken once per task, so every notify and cancel call for this task, and the
     * insertNotify/deleteNotify records, use the same ID.
     */
    int notificationID = ShareDriveApplication.getInstance().getNotificationID();
    NotificationManager mNotificationManager = null;
    NotificationCompat.Builder mNotification = null;

    private Context context;
    private String ownerID;
    private String folderID;
    private String filePath;
    private final String id;
    /**
     * Fixed to 1 in the constructor and copied into the record created in onPreUploadSuccess.
     */
    private int uploadType;
    /**
     * Captured once at construction and sent with the upload request. The post-upload file lookup
     * in onSuccess fetches the authorization again instead.
     */
    private String authorization;

    /**
     * Receives uploader events and turns them into upload-DAO updates and uploadCallback
     * notifications. The handlers share fileId and the outer uploadInfo, so their effect depends
     * on which earlier handler filled those in.
     */
    UploadCallBackV3 fileUploadCallBackV2 = new UploadCallBackV3() {

        // The server file ID of the record being worked on. It is set from the stored record or
        // the pre-upload response, and used as the key for DAO updates and deletes.
        private String fileId;

        // oldProgress holds the latest computed percentage; progress holds the last one actually
        // reported. Both are reset in preper.
        private long oldProgress = 0L;
        private long progress = 0L;

        @Override
        public boolean isRecordExistByIdentity(String ownerId, String shareFolderId, String identity) {

            // Replaces uploadInfo with whatever record matches this identity, folder and owner, or
            // with null. The getters below then read from that record.
            uploadInfo = DAOFactory.instance(context).getUploadFileDao().getUploadFileFileInfoBySha1(
                    identity, shareFolderId, ownerId);

            // A record counts as existing only if it is present and its transfer status is not 7.
            return uploadInfo != null && uploadInfo.getTransStatus() != 7;
        }

        @Override
        public String getFileIdByIdentity(String identity) {
            // Returns an empty string rather than null when no record was found.
            return uploadInfo == null ? "" : uploadInfo.getId();
        }

        @Override
        public String getUploadUrlByFileId(String fileId) {
            return uploadInfo == null ? "" : uploadInfo.getUploadPath();
        }

        @Override
        public void onSuccessRefreshUploadPath(UploadUrlRefreshResponse uploadUrlRefreshResponse) {
            // With a record, both the in-memory object and the DB row get the new URL and fileId
            // is synced. Without one, only the DB row keyed by the last known fileId is updated.
            if (uploadInfo != null) {
                uploadInfo.setUploadPath(uploadUrlRefreshResponse.getUploadUrl());
                DAOFactory.instance(context).getUploadFileDao()
                        .updateUploadUrl(uploadInfo.getId(), uploadInfo.getOwnerId(),
                                uploadUrlRefreshResponse.getUploadUrl());
                fileId = uploadInfo.getId();
            } else {
                DAOFactory.instance(context).getUploadFileDao()
                        .updateUploadUrl(fileId, ownerID, uploadUrlRefreshResponse.getUploadUrl());
            }
        }

        @Override
        public void onRefreshUploadPathFailure(String identity) {
            // Drops the local record so a later attempt does not try to resume with a stale upload
            // path.
            DAOFactory.instance(context).getUploadFileDao().deleteFile(fileId, ownerID);
        }

        @Override
        public void onReUploadRetainPartFailure(String identity) {

        }

        @Override
        public void onHistoryFileNotExsits(String identity) {
            // Deletes the stale local record because the uploader reports the earlier upload is
            // gone.
            DAOFactory.instance(context).getUploadFileDao().deleteFile(fileId, ownerID);
        }

        @Override
        public void onGetFilePartsInfoNotFinishedFailure(String identity) {
            DAOFactory.instance(context).getUploadFileDao().deleteFile(fileId, ownerID);
        }

        // Builds or reuses uploadInfo from the pre-upload response and local file data, marks it
        // status 2 and inserts it. Later progress and index updates are keyed by the fileId set
        // here.
        @Override
        public void onPreUploadSuccess(FilePreUploadResponseV2 fResponse, String identity,
                                        String filePath) {

            SvnFile file = new SvnFile(filePath);
            if (uploadInfo == null) {
                uploadInfo = new UploadObject();
            }
            fileId = fResponse.getFileId();
            uploadInfo.setId(fResponse.getFileId());
            uploadInfo.setOwnerBy(ownerID);
            uploadInfo.setIdentity(identity);
            uploadInfo.setName(file.getName());
            uploadInfo.setSize(file.length());
            uploadInfo.setParent(folderID);
            uploadInfo.setLoctPath(filePath);
            uploadInfo.setUploadPath(fResponse.getUploadUrl());
            uploadInfo.setTransStatus(2);
            uploadInfo.setType(uploadType);

            DAOFactory.instance(context).getUploadFileDao().insertFile(uploadInfo);
        }

        @Override
        public void onServerExists(String fileID, String ownerId,
                                    FileInfoResponseV2 FileInfoResponse) {
            // uploadInfo can be null when the server already holds the file and no local record
            // exists, so a minimal one is built first for the callbacks.
            ensureUploadInfo();

            LogUtil.i(TAG, "[" + filePath + "]onSuccess()");

            // The task leaves the manager before any result is reported, both here and in every
            // other terminal handler.
            AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);

            try {
                if (null != FileInfoResponse) {
                    // When addIfNotExist returns 0, the cached thumbnail for that file is deleted.
                    int flag = DAOFactory.instance(context).getFileDao()
                            .addIfNotExist(FileInfoResponse);
                    if (flag == 0) {
                        DirectoryUtil.deleteFileThumbnailPath(context,
                                FileInfoResponse.getOwnerBy(),
                                FileInfoResponse.getId(), FileInfoResponse.getName());
                    }

                    if (uploadInfo != null) {
                        // A mismatch between the server's ID and the local record's ID is only
                        // logged; the local record is still deleted by its own ID.
                        if (fileID != null && !fileID.equals(uploadInfo.getId())) {
                            LogUtil.e(TAG, "new success fileId not equals old fileId");
                        }
                        DAOFactory.instance(context).getUploadFileDao()
                                .deleteFile(uploadInfo.getId(), uploadInfo.getOwnerBy());
                    }

                    // Since the content is already on the server, progress jumps straight to 100
                    // with current and total size both set to the server's reported size.
                    uploadCallback.onProgress(uploadInfo, 100, FileInfoResponse.getSize(),
                            FileInfoResponse.getSize());
                } else {
                    LogUtil.e(TAG, "FileClientV2 getFileInfo() is null");
                }

                // Runs even when FileInfoResponse is null, so listeners may get a null file on
                // success.
                uploadCallback.onSuccess(uploadInfo, FileInfoResponse);
            } catch (Exception ex) {
                uploadCallback.onFailure(uploadInfo, ex);
            }
        }

        @Override
        public void onBeginUploadPartByIndex(String fileId, String index) {

            // Stores the index of the part about to be sent, keyed by the task owner rather than
            // the ownerId of the handler.
            DAOFactory.instance(context).getUploadFileDao()
                    .updateCurrentIndex(fileId, ownerID, index);
        }

        @Override
        public void onFinishUploadPartByIndex(String fileId, String index) {

        }

        @Override
        public void onUploadStoped() {

            // Sets the same flag stopUploadTask sets, so isTaskStoped reports true whichever side
            // began the stop.
            isStoped = true;

            ensureUploadInfo();

            // The record is marked status 4 and kept, unlike the success paths, which delete it.
            DAOFactory.instance(context).getUploadFileDao()
                    .updateUploadState(uploadInfo.getId(), uploadInfo.getOwnerId(), 4);

            AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);

            // A stop is reported through onFailure with the UPLOAD_TASK_STOPED code, so listeners
            // tell it apart from real errors by that code.
            ClientException ex = new ClientException(ErrorConstant.UPLOAD_TASK_STOPED,
                    "stoped upload task");
            uploadCallback.onFailure(uploadInfo, ex);

        }

        @Override
        public void onCancleUpload(String fileId, String ownerId) {

        }

        @Override
        public void onCancleSuccess(String fileId, String ownerId) {
            // Marks status 6, the same state onOperationFailure writes; this uses the shared
            // uploadInfo, not the handler's fileId argument.
            DAOFactory.instance(context).getUploadFileDao()
                    .updateUploadState(uploadInfo.getId(), uploadInfo.getOwnerId(), 6);
        }

        @Override
        public void onCancleFail(String fileId, String ownerId) {

        }

        @Override
        public void preper(String identity) {
            // Clears the progress bookkeeping so a new upload pass starts reporting from zero.
            oldProgress = 0;
            progress = 0;
        }

        @Override
        public void onStart(String identity) {

            LogUtil.i(TAG, "upload started!");

            // Re-reads the stored record for this identity. Listeners get onStart only when a
            // record exists, which makes this start a resume of a known upload.
            uploadInfo = DAOFactory.instance(context).getUploadFileDao().getUploadFileFileInfoBySha1(
                    identity, folderID, ownerID);

            if (uploadInfo != null) {
                fileId = uploadInfo.getId();
                uploadCallback.onStart(uploadInfo);
                LogUtil.d(TAG, "start record by identity is exits!");
            } else {
                LogUtil.d(TAG, "start record by identity is not exits!");
            }
        }

        @Override
        public void onProgres(long bytesWritten, long totalSize) {

            // A cancel request takes effect here, on the next progress tick, by asking the
            // uploader to cancel its parts. This tick's progress is still computed and may still
            // be reported.
            if (isCancel) {
                if (uploadThread != null) {
                    uploadThread.cancelPartsUpload();
                }
            }
            // Integer percentage of bytes sent; e.g. 500 of 1000 bytes gives 50.
            oldProgress = (bytesWritten * 100L) / totalSize;
            // Below 11 percent nothing is stored or reported; oldProgress just gets 11 added (5
            // becomes 16). From 11 upward (e.g. 11 after a last report of 0), a changed percentage
            // is saved and forwarded, so repeated ticks at one percentage cause a single update.
            if (11 > (int) oldProgress) {
                oldProgress = (int) oldProgress + 11;
            } else if ((int) progress != (int) oldProgress) {
                progress = oldProgress;

                DAOFactory.instance(context).getUploadFileDao()
                        .updateProgress(fileId, ownerID, progress);

                uploadCallback.onProgress(uploadInfo, (int) progress,
                        bytesWritten, totalSize);
            }
        }

        @Override
        public void onSuccess(String fileID, String ownerId, FileInfoResponseV2 FileInfoResponse) {
            LogUtil.i(TAG, "[" + filePath + "]onSuccess()");
            // The local upload record is removed right away, before the file details are fetched,
            // so a later lookup failure leaves no record behind.
            AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);

            DAOFactory.instance(context).getUploadFileDao()
                    .deleteFile(uploadInfo.getId(), uploadInfo.getOwnerBy());
            try {

                FileInfoResponseV2 resposeObject = FileInfoResponse;

                // When the uploader supplies no file details, they are fetched from the server.
                // The token is refreshed first if it is about to expire.
                if (null == FileInfoResponse) {

                    if (PublicTools.isAuthiorzationGotoTimeout(context)) {

                        PublicTools.reGetTokenByLoginInBanck(context);

                    }
                    resposeObject = FileClientV2.getInstance().getFileInfo(ownerID,
                            fileID, ShareDriveApplication.getInstance().getAuthorization());
                }

                if (resposeObject != null) {

                    // Adds the uploaded file to the file DAO; a 0 result clears any cached
                    // thumbnail under the same owner, ID and name.
                    int flag = DAOFactory.instance(context).getFileDao()
                            .addIfNotExist(resposeObject);
                    if (flag == 0) {
                        DirectoryUtil.deleteFileThumbnailPath(context,
                                resposeObject.getOwnerBy(),
                                resposeObject.getId(), resposeObject.getName());
                    }
                } else {
                    LogUtil.e(TAG, "FileClientV2 getFileInfo() is null");
                }
                // Listeners receive the fetched response, which can still be null if the lookup
                // returned nothing.
                uploadCallback.onSuccess(uploadInfo, resposeObject);
            } catch (ClientException ex) {

                uploadCallback.onFailure(uploadInfo, ex);
            }
        }

        @Override
        public void onOperationFailure(String fileID, Throwable t) {

            LogUtil.e(TAG, "[" + filePath + "]" + t.getLocalizedMessage());

            // A refused pre-upload leaves no record: the photo is still marked failed.
            ensureUploadInfo();

            // Failures keep the record and mark it status 6, after ensureUploadInfo so an ID-less
            // record is still passed to listeners.
            DAOFactory.instance(context).getUploadFileDao()
                    .updateUploadState(uploadInfo.getId(), uploadInfo.getOwnerId(), 6);

            AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);

            uploadCallback.onFailure(uploadInfo, t);
        }
    };

    /**
     * Hooks into identity computation. Only onStart does real work: it turns the indeterminate
     * notification from the constructor into a determinate bar at 0 with a preparing message.
     */
    IidentityCallback fileSha1Callback = new IidentityCallback() {

        @Override
        public void onStart() {

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setClass(context, MainFrameActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 0 and no flags, matching the PendingIntent built in the constructor.
            PendingIntent p = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            mNotification.setAutoCancel(false);
            mNotification.setTicker(context.getResources().getString(
                    R.string.upload_Notification_title));
            mNotification.setContentIntent(p);
            mNotification.setContentTitle(uploadFile.getName());
            mNotification.setProgress(100, 0, false);
            mNotification.setContentText(context.getResources().getString(
                    R.string.upload_Notification_preper_date));
            mNotificationManager.notify(notificationID, mNotification.build());

        }

        @Override
        public void onProgress(int currentProgress, long currentSize, long maxSize) {

        }

        @Override
        public void onSuccess(String identity) {

            LogUtil.i(TAG, "File MD5 Identity: " + identity);
        }

        @Override
        public void onFailure(Throwable t) {

            LogUtil.e(TAG, "[" + filePath + "]" + t.getLocalizedMessage());
        }
    };

    /**
     * 上传Callback，同时上传应通知的回调列表
     */
    ITCallbackObserver<UploadObject, FileInfoResponseV2> uploadCallback = new ITCallbackObserver<>();

    private FileInfo fileinfo = new FileInfo();

    private Random random = new Random();

    /**
     * random.nextInt() % 10 lies in -9..9, so the absolute value gives a starting priority from 0
     * to 9.
     */
    private int priority = Math.abs(random.nextInt() % 10);

    /**
     * Sets up state, registers the caller's callback (if any) and the notification callback, and
     * shows an indeterminate progress notification before any work runs. The notification ID is
     * recorded in the DB and a start broadcast carrying the path is sent. No upload starts until
     * run() is called.
     */
    public AlbumUploadTask(Context context, String ownerId, String shareFolderId,
                           String filePath, ITCallback<UploadObject, FileInfoResponseV2> callback) {
        id = filePath;
        this.context = context;
        this.ownerID = ownerId;
        this.folderID = shareFolderId;
        this.authorization = (ShareDriveApplication.getInstance()).getAuthorization();
        this.filePath = filePath;
        isCancel = false;
        SvnFile file = new SvnFile(filePath);
        fileinfo.setName(file.getName());
        fileinfo.setParent(shareFolderId);
        fileinfo.setLoctPath(filePath);
        if (callback != null) {
            this.uploadCallback.registerCallback(callback);
        }
        // Only affects the type stored on the record created in onPreUploadSuccess.
        uploadType = 1;
        uploadFile = new SvnFile(filePath);
        uploadCallback.registerCallback(nififyCallback);

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(context, MainFrameActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent p = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder's initial title is replaced two lines later by the get-data string followed
        // by the file name.
        mNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(uploadFile.getName())
                .setContentText(context.getResources().getString(
                        R.string.upload_Notification_title));
        mNotification.setSmallIcon(R.drawable.icon_logo);
        mNotification.setContentTitle(context.getResources().getString(
                R.string.huawei_cloud_get_data)
                + uploadFile.getName());

        mNotification.setAutoCancel(false);
        mNotification.setContentIntent(p);
        mNotification.setProgress(100, 100, true);
        mNotificationManager.notify(notificationID, mNotification.build());

        // Records the notification ID so it can be found again; nififyCallback deletes it when the
        // upload ends.
        DAOFactory.instance(context).getUploadFileDao().insertNotify(notificationID);

        // Tells receivers a task for this path was created, with the path under the task_date1
        // extra.
        Intent intent = new Intent("album.task.action.start");
        intent.putExtra("task_date1", filePath);
        context.sendBroadcast(intent);
    }

    @Override
    public String getId() {
        // The file path doubles as the task ID.
        return id;
    }

    public String getFolderID() {
        return folderID;
    }

    /**
     * Fills uploadInfo with name, local path and parent only, with no server ID, for paths that
     * report a result before any record was loaded or created.
     */
    private void ensureUploadInfo() {
        if (null == uploadInfo) {
            SvnFile file = new SvnFile(filePath);
            uploadInfo = new UploadObject();
            uploadInfo.setName(file.getName());
            uploadInfo.setLoctPath(filePath);
            uploadInfo.setParent(folderID);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setTipTopPriority() {
        // Integer.MAX_VALUE outranks every value from the random 0..9 range.
        priority = Integer.MAX_VALUE;
    }

    /**
     * Only sets the flag and drops the task from the manager; parts are cancelled on the next
     * progress tick, so a cancel before the upload begins sending stops nothing by itself.
     */
    public void cancelUploadTask() {
        isCancel = true;
        AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);
    }

    @Override
    public void run() {
        // Exceptions are printed and swallowed; runFilePathUpload already reports its own failures
        // to uploadCallback.
        try {
            runFilePathUpload();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Keeps the notification in step with the upload. On success or failure it posts the final
     * text and then cancels the notification at once, also deleting the stored notification ID.
     */
    ITCallback<UploadObject, FileInfoResponseV2> nififyCallback = new ITCallback<UploadObject, FileInfoResponseV2>() {

        @Override
        public void onSuccess(UploadObject request, FileInfoResponseV2 successItem) {
            mNotification.setContentText(uploadFile.getName() + "  "
                    + context.getResources().getString(R.string.fileListadapter_upload_success));
            mNotificationManager.notify(notificationID, mNotification.build());

            mNotificationManager.cancel(notificationID);
            DAOFactory.instance(context).getUploadFileDao().deleteNotify(notificationID);

        }

        @Override
        public void onStart(UploadObject request) {
            LogUtil.i(TAG, "uploadShareFile start...notificationID:" + notificationID);
        }

        @Override
        public void onProgress(UploadObject request, int currentProgress, long currentSize, long maxSize) {
            mNotification.setContentTitle(uploadFile.getName());
            // Shows a determinate bar out of 100 with the percentage in the text; it is only
            // reached for values the onProgres throttle lets through, or 100 from onServerExists.
            mNotification.setProgress(100, currentProgress, false);
            mNotification.setContentText(context.getResources().getString(
                    R.string.upload_Notification_title)
                    + "    " + currentProgress + "%");
            mNotificationManager.notify(notificationID, mNotification.build());
        }

        @Override
        public void onFailure(UploadObject request, Throwable t) {
            LogUtil.e(TAG, "uploadShareFile... onFailure:notificationID:" + notificationID);
            mNotification.setContentText(uploadFile.getName() + "  "
                    + context.getResources().getString(R.string.fileListadapter_upload_failed));
            mNotificationManager.notify(notificationID, mNotification.build());

            mNotificationManager.cancel(notificationID);
            DAOFactory.instance(context).getUploadFileDao().deleteNotify(notificationID);

        }
    };

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-based hash of the path alone, consistent with equals.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals an AlbumUploadTask even with the
        // same path.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AlbumUploadTask other = (AlbumUploadTask) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    private String fileEncDir;

    public String getFileEnDir() {
        return fileEncDir;
    }

    public void setFileEnDir(String fileEnDir) {
        this.fileEncDir = fileEnDir;
    }

    /**
     * Adds another listener to uploadCallback; null is ignored. Listeners added after an event do
     * not get it again.
     */
    public void setCallback(ITCallback<UploadObject, FileInfoResponseV2> callback) {
        if (callback != null) {
            uploadCallback.registerCallback(callback);
        }
    }

    /**
     * 移除回调
     * 
     * @param callback
     */
    public void removeCallback(ITCallback<UploadObject, FileInfoResponseV2> callback) {
        if (callback != null) {
            uploadCallback.unRegisterCallback(callback);
        }
    }

    /**
     * Order matters: the file must exist and be non-empty, then a non-blank identity must be
     * computed while not stopped, before the uploader starts. Each early exit removes the task and
     * reports onFailure with uploadInfo, which at this point may still be null.
     */
    private void runFilePathUpload() {
        try {

            LogUtil.i(TAG, "[" + filePath + "] runFilePathUpload... ");

            FileSmartUploadRequestV2 frRequest = new FileSmartUploadRequestV2();
            frRequest.setAuthorization(authorization);
            frRequest.setFilePath(filePath);
            frRequest.setOwnerID(ownerID);
            frRequest.setParentId(folderID);

            // 计算文件标识
            if (uploadFile == null || !uploadFile.exists() || uploadFile.length() <= 0) {

                // 文件丢失，删除本地相册文件记录
                DAOFactory.instance(context).getAlbumDao().deleteAlbumByPath(filePath);
                // An empty or missing file also removes its album record, so it is not queued
                // again.
                ClientException ex = new ClientException(
                        "album file not exists or length is zero!");

                AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);
                uploadCallback.onFailure(uploadInfo, ex);

                return;
            }
            // Identity computation runs synchronously on this thread and drives fileSha1Callback,
            // which updates the notification.
            identityTool = new FileMD5Identity(filePath, fileSha1Callback);

            String fileSHA1 = identityTool.computeIdentity();
            // A blank identity, or a stop raised while hashing, ends the task with error code
            // -9999.
            if (StringUtil.isNotBlank(fileSHA1) && !isStoped) {
                frRequest.setPrimaryIdentity(fileSHA1);
            } else {
                ClientException ex = new ClientException(-9999,
                        "file sha1 is null!");

                LogUtil.e(TAG, "[" + filePath + "]" + ex.getLocalizedMessage());

                AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);

                uploadCallback.onFailure(uploadInfo, ex);

                return;
            }


            // 计算文件的外部标识
            if (frRequest.getSize() > 262144L) {
                // The external identity is computed over a range given by 0 and 262144 for large
                // files, by 0 and 256 for mid-size ones, and is not set at all when the request
                // size is 256 or less.
                identityTool = new PartFileMD5Identity(filePath, 0L, 262144L);
                String extenalIndetity = identityTool.computeIdentity();
                frRequest.setExtenalIdentity(extenalIndetity);

            } else if (frRequest.getSize() > 256L) {
                identityTool = new PartFileMD5Identity(filePath, 0L, 256L);
                String extenalIndetity = identityTool.computeIdentity();
                frRequest.setExtenalIdentity(extenalIndetity);
            }

            // From here on, all results arrive through fileUploadCallBackV2; uploadThread is kept
            // so stop and cancel can reach the uploader.
            uploadThread = new FileSmartUploadV4(frRequest, fileUploadCallBackV2);
            uploadThread.startUpload();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[" + filePath + "]" + e.getLocalizedMessage());
            // Any unexpected exception ends the task the same way as the explicit checks above.
            AlbumUploadTaskManager.instance().removeTask(AlbumUploadTask.this);
            uploadCallback.onFailure(uploadInfo, e);
        }
    }

    public boolean isTaskStoped() {
        return isStoped;
    }

    /**
     * Marks the task stopped and asks a running uploader to stop. That uploader is expected to
     * report back through onUploadStoped; before the uploader exists, the flag alone blocks the
     * upload after hashing.
     */
    public void stopUploadTask() {
        isStoped = true;
        if (uploadThread != null) {
            uploadThread.stopUpload();
        }
    }
}
