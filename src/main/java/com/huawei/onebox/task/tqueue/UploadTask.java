/*
 * Runs one file upload into a cloud folder as a prioritized queue task, reading either a local
 * path or an input stream and handing the transfer to the SDK's FileSmartUploadV3 engine.
 * Constructors create or reuse an UploadObject record in the upload DAO, and the non-deprecated
 * ones also post a progress notification. run() checks the cancel and stop flags, links the record
 * to the task, builds a request and passes it with fileUploadCallBackV2 to the engine. The
 * engine's callbacks compute identities, save the file id, upload URL, part index and a numeric
 * transfer status on the record, and relay events through uploadCallback to registered listeners.
 * The record is deleted on success, on server-side existence and on cancel; on failure it is kept
 * and the task is added to UploadTaskManager's fail list.
 */
package com.huawei.onebox.task.tqueue;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFileDao;
import com.huawei.onebox.database.IUploadFileDao;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.identity.AbsIdentity;
import com.huawei.onebox.util.identity.FileMD5Identity;
import com.huawei.onebox.util.identity.IidentityCallback;
import com.huawei.onebox.util.identity.PartFileMD5Identity;
import com.huawei.onebox.util.identity.StreamMD5FileIdentity;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.BaseUploadRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FileSmartUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.StreamUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FilePreUploadResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UploadUrlRefreshResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSmartUploadV3;
import com.huawei.sharedrive.sdk.android.uploadfile.UploadCallBackV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Random;

/**
 * Two tasks are the same task when they share id, ownerID and folderID, which equals and hashCode
 * compare.
 */
public class UploadTask extends UploadPriorityTask {
    private static final String TAG = "UploadTask";

    /**
     * Set to the local file path by every constructor, and returned by getId.
     */
    private final String id;

    private Random random;

    /** 上下文 **/
    private Context context;

    /** 要上传的文件对象 **/
    private FileInfo fileinfo;

    /** userID **/
    private String ownerID;

    /** 目标上传父目录的id **/
    private String folderID;

    /** 优先级 **/
    private int priority;

    /** authorization token **/
    private String authorization;

    /**
     * Starts as a whole-file or whole-stream identity tool set in the run methods; computeIdentity
     * later replaces it with a part-range tool.
     */
    private AbsIdentity identityTool = null;

    /**
     * Created once per task; its callbacks run on fileUploadCallBackV2, and stopUploadTask and the
     * progress callback call it directly.
     */
    private FileSmartUploadV3 uploadThread = new FileSmartUploadV3();

    /**
     * Volatile so that a write from another thread through cancelUploadTask is seen by run and by
     * the progress callback.
     */
    private volatile boolean isCancel = false;

    /**
     * Volatile for the same reason; set by stopUploadTask and onUploadStoped, cleared by
     * initRunEnveriment.
     */
    private volatile boolean isStoped = false;

    /**
     * Null selects the path upload in run; non-null selects the stream upload, and only the
     * deprecated constructors set it.
     */
    private InputStream inputStream = null;

    private String filePath;

    /**
     * Gives the name and length stored in new records and the name shown in the notification.
     */
    File uploadFile = null;

    private int uploadType;

    private String fileEncDir;

    /**
     * The persisted record for this upload; nearly every callback changes it, calls notifyChange
     * and writes it back through uploadDao.
     */
    private UploadObject uploadInfo;

    /**
     * Built only in runFilePathUpload or runFileStreamUpload, so isHistoryRecordExist and
     * computeIdentity need one of those to have run first.
     */
    BaseUploadRequest baseUploadRequest;

    IUploadFileDao uploadDao = null;

    IFileDao fileDao = null;

    /**
     * -1 marks that no id has been assigned yet; getNotificationID fills it in on first use.
     */
    private int notificationID = -1;

    NotificationManager mNotificationManager = null;

    NotificationCompat.Builder mNotification = null;

    /** 上传过程回调 **/
    UploadCallBackV2 fileUploadCallBackV2 = new UploadCallBackV2() {
        // oldProgress holds the percentage just computed and progress holds the last one reported;
        // onStart resets both so a restarted upload reports again from the start.
        private long oldProgress = 0;
        private long progress = 0;

        // Tells the listeners first, then saves status 2 so the record shows the upload as
        // started.
        @Override
        public void onStart() {
            oldProgress = 0;
            progress = 0;
            uploadCallback.onStart();
            uploadInfo.setTransStatus(2);
            uploadInfo.notifyChange();
            uploadDao.updateUploadObject(uploadInfo);
            LogUtil.i(TAG, "upload started!");
        }

        // Works out an integer percentage and reports it only when it is 11 or more and differs
        // from the last one reported. Each report also saves status 3 and the percentage on the
        // record.
        @Override
        public void onProgres(long writeSize, long totalSize) {
            // Cancellation takes effect here: once cancelUploadTask has set the flag, every later
            // progress event asks the engine to cancel its part uploads.
            if (isCancel && uploadThread != null) {
                uploadThread.cancelPartsUpload();
            }
            // Integer math truncates the result; for example, 300 of 1000 bytes gives 30, and 5 of
            // 1000 gives 0.
            oldProgress = (writeSize * 100) / totalSize;
            // Percentages below 11 are neither stored nor reported. 50 of 1000 bytes gives 5, so
            // oldProgress becomes 16, and the next event recomputes it anyway.
            if (11 > (int) oldProgress) {
                oldProgress = 11 + (int) oldProgress;
            } else {
                // Repeated events in the same percentage produce only one database write and one
                // listener call. For example, 301 of 1000 bytes after 300 gives 30 again and is
                // skipped.
                if ((int) progress != (int) oldProgress) {
                    progress = oldProgress;
                    uploadInfo.setTransStatus(3);
                    uploadInfo.setCurrentPaogress(progress);
                    uploadInfo.notifyChange();
                    uploadDao.updateUploadObject(uploadInfo);

                    uploadCallback.onProgress((int) progress, writeSize, totalSize);
                }
            }
        }

        // Ignores the hash passed in and returns the file id saved on the record by
        // onPreUploadSuccess, which may be null on a first upload.
        @Override
        public String getFileIdByIdentity(String sha1value) {
            return uploadInfo.getId();
        }

        // Returns false when there is no record, when its id is blank or when its status is 7, the
        // value onSuccess writes. Otherwise it returns true so the engine can resume with the
        // stored state.
        @Override
        public boolean isHistoryRecordExist() {
            boolean isHistoryExist = true;
            if (uploadInfo == null || StringUtil.isBlank(uploadInfo.getId()) || uploadInfo.getTransStatus() == 7) {
                isHistoryExist = false;
            }

            // A record built here is not inserted into the database; later callbacks only update
            // it through uploadDao.
            if (uploadInfo == null) {
                uploadInfo = new UploadObject();
                uploadInfo.setOwnerBy(ownerID);
                uploadInfo.setName(uploadFile.getName());
                uploadInfo.setSize(uploadFile.length());
                uploadInfo.setParent(folderID);
                uploadInfo.setLoctPath(filePath);
                uploadInfo.setTransStatus(1);
                uploadInfo.setType(uploadType);
                uploadInfo.setCurrentUserId(ShareDriveApplication.getInstance().getWnerID());
            }

            // Copies identities saved by an earlier computeIdentity into the request, so a resumed
            // upload can use them without hashing again.
            if (StringUtil.isNotBlank(uploadInfo.getIdentity())) {
                baseUploadRequest.setPrimaryIdentity(uploadInfo.getIdentity());
            }
            if (StringUtil.isNotBlank(uploadInfo.getExtendIdentity())) {
                baseUploadRequest.setExtenalIdentity(uploadInfo.getExtendIdentity());
            }

            return isHistoryExist;
        }

        // True once a primary identity is stored on the record, either by computeIdentity or by an
        // earlier run.
        @Override
        public boolean isIdentityAvaliable() {
            String primaryIdentityInDb = uploadInfo.getIdentity();
            return !StringUtil.isBlank(primaryIdentityInDb);
        }

        // Gets the primary identity from identityTool and saves it on the record. Only if that
        // works does it add the extended identity and persist both; a ClientException during that
        // step makes the method return false.
        @Override
        public boolean computeIdentity() {
            boolean retVal = false;
            String identity = identityTool.computeIdentity();
            if (StringUtil.isNotBlank(identity)) {
                uploadInfo.setIdentity(identity);
                retVal = true;
            }

            try {
                if (retVal) {
                    // The extended identity covers the range from 0 to 262144 for files larger
                    // than that, or 0 to 256 for files of 257 to 262144 bytes. A 1,000,000-byte
                    // file uses the first range, a 1000-byte file the second, and a 200-byte file
                    // gets none.
                    if (baseUploadRequest.getSize() > 262144L) {
                        // This replaces the whole-file tool, so a later computeIdentity call on
                        // this task uses this part-range tool.
                        identityTool = new PartFileMD5Identity(filePath, 0, 262144L);
                        String extenalIdentity = identityTool.computeIdentity();
                        baseUploadRequest.setExtenalIdentity(extenalIdentity);
                        uploadInfo.setExtendIdentity(extenalIdentity);
                    } else {
                        if (baseUploadRequest.getSize() > 256L) {
                            identityTool = new PartFileMD5Identity(filePath, 0, 256L);
                            String extenalIdentity = identityTool.computeIdentity();
                            baseUploadRequest.setExtenalIdentity(extenalIdentity);
                            uploadInfo.setExtendIdentity(extenalIdentity);
                        }
                    }

                    uploadInfo.notifyChange();
                    uploadDao.updateUploadObject(uploadInfo);
                    baseUploadRequest.setPrimaryIdentity(identity);
                }
            } catch (ClientException e) {
                retVal = false;
            }

            return retVal;
        }

        // Ignores the id passed in and returns the URL saved by onPreUploadSuccess or
        // onSuccessRefreshUploadPath.
        @Override
        public String getUploadUrlByFileId(String fileID) {
            return uploadInfo.getUploadPath();
        }

        // Saves the server's file id and upload URL, which getFileIdByIdentity,
        // getUploadUrlByFileId and isHistoryRecordExist read back later, with status 3.
        @Override
        public void onPreUploadSuccess(FilePreUploadResponseV2 fResponse, String uploadurl, String busIdentity) {
            uploadInfo.setId(fResponse.getFileId());
            uploadInfo.setUploadPath(fResponse.getUploadUrl());
            uploadInfo.setTransStatus(3);
            uploadInfo.setType(uploadType);
            uploadInfo.notifyChange();
            uploadDao.updateUploadObject(uploadInfo);

        }

        // Sets status 7 and deletes the record and the task from the manager before fetching
        // metadata. A failed fetch still leaves the upload recorded as done, and listeners then
        // get onFailure instead of onSuccess.
        @Override
        public void onSuccess(String fileID, String fileSHA1, FileInfoResponseV2 FileInfoResponse) {
            LogUtil.i(TAG, "[" + filePath + "]" + "onSuccess()");
            uploadInfo.setTransStatus(7);
            uploadInfo.notifyChange();
            uploadDao.deleteFile(uploadInfo);
            UploadTaskManager.removeTask(UploadTask.this);
            FileInfoResponseV2 resposeObject = null;
            try {
                // When the engine gives no metadata it is fetched from the server. If the token is
                // close to expiring, it is renewed first with a background login.
                if (FileInfoResponse == null) {
                    if (PublicTools.isAuthiorzationGotoTimeout(context)) {
                        PublicTools.reGetTokenByLoginInBanck(context);
                    }
                    resposeObject = FileClientV2.getInstance().getFileInfo(
                            ownerID, fileID, ShareDriveApplication.getInstance().getAuthorization());
                } else {
                    resposeObject = FileInfoResponse;
                }

                if (resposeObject != null) {
                    // Caches the uploaded file's metadata in the file DAO. A flag of 0 deletes the
                    // local thumbnail stored for that owner, id and name.
                    int flag = fileDao.addIfNotExist(resposeObject);
                    if (flag == 0) {
                        DirectoryUtil.deleteFileThumbnailPath(context, resposeObject.getOwnerBy(), resposeObject.getId(), resposeObject.getName());
                    }
                } else {
                    LogUtil.e(TAG, "FileClientV2 getFileInfo() is null");
                }

                uploadCallback.onSuccess(resposeObject);

            } catch (ClientException e) {
                uploadCallback.onFailure(e);
            }
        }

        // Runs when the server already has the file. The record and task are removed as in
        // onSuccess, but no status is set and nothing is fetched when the response is null.
        // Listeners then get onSuccess with null.
        @Override
        public void onServerExists(String fileID, String fileSHA1, FileInfoResponseV2 FileInfoResponse) {
            LogUtil.i(TAG, "[" + filePath + "]" + "onSuccess()");
            uploadDao.deleteFile(uploadInfo);
            UploadTaskManager.removeTask(UploadTask.this);
            try {
                if (FileInfoResponse != null) {
                    int flag = fileDao.addIfNotExist(FileInfoResponse);
                    if (flag == 0) {
                        // 删除本地缩略图
                        DirectoryUtil.deleteFileThumbnailPath(context, FileInfoResponse.getOwnerBy(), FileInfoResponse.getId(),
                                FileInfoResponse.getName());
                    }
                    // A differing file id is only logged; the task still succeeds with the
                    // response from the server.
                    if (fileID == null || !fileID.equals(uploadInfo.getId())) {
                        LogUtil.e(TAG, "new success fileId not equals old fileId");
                    }
                    // Sends 100% first, because a file found on the server produces no progress
                    // events that would reach 100 otherwise.
                    uploadCallback.onProgress(100, FileInfoResponse.getSize(), FileInfoResponse.getSize());
                } else {
                    LogUtil.e(TAG, "FileClientV2 getFileInfo() is null");
                }
                uploadCallback.onSuccess(FileInfoResponse);

            } catch (Exception e) {
                uploadCallback.onFailure(e);
            }

        }

        // Keeps the record with status 6 and moves the task to the manager's fail list, so it can
        // be found again instead of being deleted. The error is then normalized as the comment
        // below explains.
        @Override
        public void onOperationFailure(String fileID, Throwable t) {
            LogUtil.e(TAG, "[" + filePath + "]" + t.getLocalizedMessage());
            uploadInfo.setTransStatus(6);
            uploadInfo.notifyChange();
            uploadDao.updateUploadObject(uploadInfo);
            UploadTaskManager.addFailTask(UploadTask.this);
            UploadTaskManager.removeTask(UploadTask.this);
            ClientException e;
            if (t instanceof ClientException) {
                e = (ClientException) t;
                // A status code of 0 is replaced with TASK_TRANSLATE_FAILED, so listeners always
                // get a non-zero code. A non-ClientException is wrapped and also gets
                // TASK_TRANSLATE_FAILED.
                if (e.getStatusCode() == 0) {
                    e.setStatusCode(UiConstant.TASK_TRANSLATE_FAILED);
                }
            } else {
                e = new ClientException(t);
                e.setStatusCode(UiConstant.TASK_TRANSLATE_FAILED);
            }
            uploadCallback.onFailure(e);
        }

        // Deletes the record after setting status 5. Listeners are told later through
        // onCancleSuccess or onCancleFail.
        @Override
        public void onCancleUpload(String fileId, String sha1) {
            UploadTaskManager.removeTask(UploadTask.this);
            uploadInfo.setTransStatus(5);
            uploadInfo.notifyChange();
            uploadDao.deleteFile(uploadInfo);
        }

        // Success and failure of the cancel request both report onCanceled, so listeners see one
        // outcome either way.
        @Override
        public void onCancleSuccess(String fileId, String sha1) {
            uploadCallback.onCanceled();
        }

        @Override
        public void onCancleFail(String fileId, String sha1) {
            uploadCallback.onCanceled();
        }

        // Saves the index of the part being sent, keyed by upload URL and owner, each time a part
        // begins.
        @Override
        public void onBeginUploadPartByIndex(String uploadUrl, String uploadPartIndex) {
            uploadDao.updateCurrentIndex(uploadUrl, ownerID, uploadPartIndex);
        }

        @Override
        public void onFinishUploadPartByIndex(String uploadUrl, String uploadPartIndex) {

        }

        // Saves the new URL so that getUploadUrlByFileId returns it on later calls and after a
        // restart.
        @Override
        public void onSuccessRefreshUploadPath(UploadUrlRefreshResponse refreshResponse) {
            uploadInfo.setTransStatus(3);
            uploadInfo.setUploadPath(refreshResponse.getUploadUrl());
            uploadInfo.notifyChange();
            uploadDao.updateUploadObject(uploadInfo);
        }

        // Unlinks the task from the record and keeps the record with status 4, so the upload can
        // be started again by a new task.
        @Override
        public void onUploadStoped() {
            isStoped = true;
            uploadInfo.setTransStatus(4);
            uploadInfo.notifyChange();
            uploadInfo.setUploadTask(null);
            uploadDao.updateUploadObject(uploadInfo);

            uploadCallback.onStop();
        }

    };

    /**
     * Receives events from the identity tools. It only logs the result or the error;
     * computeIdentity reads the value from the tool's return value.
     */
    IidentityCallback fileSha1Callback = new IidentityCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int currentProgress, long currentSize, long maxSize) {

        }

        @Override
        public void onSuccess(String fileSha1Value) {
            LogUtil.i(TAG, "File MD5 Identity: " + fileSha1Value);
        }

        @Override
        public void onFailure(Throwable t) {
            LogUtil.e(TAG, "[" + filePath + "]" + t.getLocalizedMessage());
        }
    };

    /**
     * Relays every upload event to the callbacks registered on it: callers' callbacks and, for
     * tasks built through initUploadTask, nififyCallback.
     */
    UploadCallbackWrapper uploadCallback = new UploadCallbackWrapper();

    /**
     * Updates the system notification for each event; only initUploadTask registers it, and that
     * method also builds mNotification and mNotificationManager.
     */
    IUploadCallback nififyCallback = new IUploadCallback() {

        @Override
        public void onStart() {
            LogUtil.i(TAG, "uploadShareFile start...notificationID:" + getNotificationID());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping the notification opens LoginActivity as the launcher entry, bringing an
            // existing task forward instead of stacking a new one.
            PendingIntent p = PendingIntent.getActivity(context, 0, intent, 0);
            mNotification.setAutoCancel(false);
            mNotification.setTicker(context.getResources().getString(R.string.upload_Notification_title));
            mNotification.setContentIntent(p);
            mNotification.setContentTitle(getResourceName());
            mNotification.setProgress(100, 0, false);
            mNotification.setContentText(context.getResources().getString(R.string.upload_Notification_preper_date));
            mNotificationManager.notify(getNotificationID(), mNotification.build());
        }

        @Override
        public void onProgress(int currentProgress, long currentSize, long maxSize) {

            mNotification.setContentTitle(getResourceName());
            // Switches the bar from the indeterminate state set in initUploadTask to a determinate
            // 0 to 100 value.
            mNotification.setProgress(100, currentProgress, false);
            mNotification.setContentText(context.getResources().getString(R.string.upload_Notification_title) + "    "
                    + currentProgress + "%");
            mNotificationManager.notify(getNotificationID(), mNotification.build());
        }

        @Override
        public void onSuccess(FileInfoResponseV2 successItem) {

            mNotification.setContentText(getResourceName() + "  "
                    + context.getResources().getString(R.string.fileListadapter_upload_success));
            mNotificationManager.notify(getNotificationID(), mNotification.build());
            // The success text is posted and then cancelled at once, and the saved id is removed
            // from the notify table.
            mNotificationManager.cancel(getNotificationID());
            uploadDao.deleteNotify(getNotificationID());
        }

        @Override
        public void onFailure(Throwable t) {
        }

        @Override
        public void onCanceled() {
            LogUtil.e(TAG, "uploadShareFile... onFailure:notificationID:" + getNotificationID());
            mNotification.setContentText(getResourceName() + "  "
                    + context.getResources().getString(R.string.fileListadapter_upload_failed));
            mNotificationManager.notify(getNotificationID(), mNotification.build());
            mNotificationManager.cancel(getNotificationID());
            uploadDao.deleteNotify(getNotificationID());
        }

        // run's finally block calls this after every run, so the notification is replaced with the
        // failed text and then cancelled.
        @Override
        public void onDettach() {
            mNotification.setContentText(getResourceName() + "  "
                    + context.getResources().getString(R.string.fileListadapter_upload_failed));
            mNotificationManager.notify(getNotificationID(), mNotification.build());
            mNotificationManager.cancel(getNotificationID());
            uploadDao.deleteNotify(getNotificationID());
        }

        @Override
        public void onStop() {

        }

    };

    /** 根据已有上传记录创建任务 **/
    public UploadTask(Context context, UploadObject uploadInfo, IUploadCallback callback) {
        // Rebuilds a task from a saved record; the local path becomes the task id and the record's
        // owner, parent and type are reused.
        this.id = uploadInfo.getLoctPath();
        initUploadTask(context, uploadInfo.getOwnerBy(), uploadInfo.getParent(), uploadInfo.getLoctPath(), uploadInfo.getType(),
                callback);
        // Replaces any record lookup with the given one and resets its status to 1 before saving,
        // so a stopped or failed upload queues again.
        this.uploadInfo = uploadInfo;
        uploadInfo.setTransStatus(1);
        uploadInfo.notifyChange();
        uploadDao.updateUploadObject(uploadInfo);
        CatchManager.getInstance().putUploadObject(uploadInfo);
    }

    /**
     * Stream upload without initUploadTask, so no notification is built, nififyCallback is not
     * registered and fileDao stays null until initRunEnveriment.
     */
    @Deprecated
    public UploadTask(Context context, String folderID, String filePath, InputStream stream,
            IUploadCallback callback) {
        super();
        random = new Random();
        // Math.abs of a remainder by 10 keeps the priority in 0 to 9; for example, nextInt -27
        // gives -7 and then 7.
        priority = Math.abs(random.nextInt() % 10);
        this.id = filePath;
        this.context = context;
        this.ownerID = ShareDriveApplication.getInstance().getWnerID();
        this.folderID = folderID;
        this.authorization = ShareDriveApplication.getInstance().getAuthorization();
        this.inputStream = stream;
        this.isCancel = false;
        this.filePath = filePath;
        uploadFile = new File(filePath);
        // Always inserts a new record of type 0, even when one already exists for this path.
        insertRecord(0);
        if (callback != null) {
            uploadCallback.registerCallback(callback);
        }

    }

    /**
     * Main path constructor: after setup it reuses the record saved for the same owner, folder and
     * path, or inserts a new one.
     */
    public UploadTask(Context context, String ownerId, String folderID, String filePath, int type, IUploadCallback callback) {
        this.id = filePath;
        initUploadTask(context, ownerId, folderID, filePath, type, callback);
        // 第一次上传
        uploadInfo = uploadDao.getUploadFile(ownerId, folderID, filePath);
        // A history record is reused without changing its status or stored identities.
        if (uploadInfo == null) {
            Log.i(TAG, "first Upload file");
            insertRecord(type);
        } else {// 非第一次上传
            Log.i(TAG, "history Upload file");
        }
        CatchManager.getInstance().putUploadObject(uploadInfo);
    }

    /**
     * Same as the other deprecated constructor, and also keeps fileEncDir so runFileStreamUpload
     * picks an encrypted-directory file manager.
     */
    @Deprecated
    public UploadTask(Context context, String folderID, String filePath, String fileEncDir,
            InputStream stream, IUploadCallback callback) {
        super();
        random = new Random();
        priority = Math.abs(random.nextInt() % 10);
        this.id = filePath;
        this.context = context;
        this.ownerID = ShareDriveApplication.getInstance().getWnerID();
        this.folderID = folderID;
        this.authorization = ShareDriveApplication.getInstance().getAuthorization();
        this.inputStream = stream;
        this.isCancel = false;
        this.filePath = filePath;
        this.fileEncDir = fileEncDir;
        uploadFile = new File(filePath);
        insertRecord(0);
        if (callback != null) {
            uploadCallback.registerCallback(callback);
        }

    }

    /**
     * Inserts a new upload record of the file; a stream upload gets one too, as the started task
     * updates it.
     */
    private void insertRecord(int type) {
        uploadDao = DAOFactory.instance(context).getUploadFileDao();
        uploadInfo = new UploadObject();
        uploadInfo.setOwnerId(ownerID);
        uploadInfo.setParent(folderID);
        uploadInfo.setLoctPath(filePath);
        // File.length returns 0 for a path that does not exist, so such a record is saved with
        // size 0.
        uploadInfo.setSize(uploadFile.length());
        uploadInfo.setName(uploadFile.getName());
        uploadInfo.setTransStatus(1);
        uploadInfo.setType(type);
        uploadDao.insertFile(uploadInfo);
    }

    /**
     * Uses the owner id of the current application user.
     */
    public UploadTask(Context context, String folderID, String filePath, IUploadCallback callback) {
        this(context, ShareDriveApplication.getInstance().getWnerID(), folderID, filePath, callback);
    }

    /**
     * Uploads with type 0.
     */
    public UploadTask(Context context, String ownerId, String folderID, String filePath, IUploadCallback callback) {
        this(context, ownerId, folderID, filePath, 0, callback);
    }

    /**
     * Shared setup for the non-deprecated constructors: sets the fields, registers the caller's
     * callback and then nififyCallback, and posts the first notification.
     */
    private void initUploadTask(Context context, String ownerId, String folderID, String filePath, int type,
            IUploadCallback callback) {
        fileinfo = new FileInfo();
        random = new Random();
        // Same 0 to 9 range as in the deprecated constructors; setTipTopPriority is the only way
        // here to go above it.
        priority = Math.abs(random.nextInt() % 10);
        this.context = context;
        this.ownerID = ownerId;
        this.folderID = folderID;
        this.authorization = ShareDriveApplication.getInstance().getAuthorization();
        this.filePath = filePath;
        this.isCancel = false;
        inputStream = null;

        File file = new File(filePath);
        fileinfo.setName(file.getName());
        fileinfo.setParent(folderID);
        fileinfo.setLoctPath(filePath);

        if (callback != null) {
            uploadCallback.registerCallback(callback);
        }
        this.uploadType = type;
        uploadFile = new File(filePath);
        uploadDao = DAOFactory.instance(context).getUploadFileDao();
        fileDao = DAOFactory.instance(context).getFileDao();
        // Registered after the caller's callback; its notification fields are built below, before
        // any upload event can reach it.
        uploadCallback.registerCallback(nififyCallback);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent p1 = PendingIntent.getActivity(context, 0, intent, 0);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_logo).setContentTitle(getResourceName())
                .setContentText(context.getResources().getString(R.string.upload_Notification_title));

        mNotification.setSmallIcon(R.drawable.icon_logo);
        mNotification.setContentTitle(context.getResources().getString(R.string.huawei_cloud_get_data) + getResourceName());

        mNotification.setAutoCancel(false);
        mNotification.setContentIntent(p1);
        // An indeterminate bar is shown while the task waits; onProgress in nififyCallback
        // switches it to a percentage.
        mNotification.setProgress(100, 100, true);
        mNotificationManager.notify(getNotificationID(), mNotification.build());
        // Saves the notification id so notification callbacks can delete it later through
        // deleteNotify.
        uploadDao.insertNotify(getNotificationID());
    }

    /**
     * Called by run once the cancel and stop checks have passed. It clears the cancel and stop
     * flags and links the record to this task.
     */
    public void initRunEnveriment() {
        this.isCancel = false;
        isStoped = false;
        // The DAOs are filled in only when missing; the deprecated constructors leave fileDao
        // unset.
        if (uploadDao == null) {
            uploadDao = DAOFactory.instance(context).getUploadFileDao();
        }
        if (fileDao == null) {
            fileDao = DAOFactory.instance(context).getFileDao();
        }
        uploadInfo.setUploadTask(this);
    }

    private String getResourceName() {
        return this.uploadFile.getName();
    }

    /**
     * Returns the local file path given at construction.
     */
    @Override
    public String getId() {
        return this.id;
    }

    public String getFolderID() {
        return this.folderID;
    }

    public String getOwnerId() {
        return this.ownerID;
    }

    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;

    }

    /**
     * Integer.MAX_VALUE is above the 0 to 9 range set at construction, so this task ranks above
     * ones with a random priority.
     */
    @Override
    public void setTipTopPriority() {
        priority = Integer.MAX_VALUE;
    }

    /**
     * Only sets the flag. If run has not started it reports onCanceled; during the upload the next
     * progress event cancels the parts.
     */
    public void cancelUploadTask() {
        this.isCancel = true;
    }

    /**
     * A cancelled or stopped task never starts: cancel only tells listeners, while stop saves
     * status 4 and adds the task to the fail list. Otherwise the task moves from waiting to
     * running and starts the engine. Any exception saves status 6 and reports failure.
     */
    @Override
    public void run() {
        try {
            // Cancel is checked before stop, so a task with both flags set is reported as
            // cancelled.
            if (isCancel || isStoped) {
                if (isCancel) {
                    uploadCallback.onCanceled();
                } else if (isStoped) {
                    UploadTaskManager.addFailTask(UploadTask.this);
                    uploadInfo.setTransStatus(4);
                    uploadInfo.notifyChange();
                    uploadDao.updateUploadObject(uploadInfo);
                    uploadInfo.setUploadTask(null);
                    uploadCallback.onStop();
                } else {
                    uploadInfo.setTransStatus(6);
                    uploadInfo.notifyChange();
                    uploadDao.updateUploadObject(uploadInfo);
                    UploadTaskManager.addFailTask(UploadTask.this);
                    UploadTaskManager.removeTask(UploadTask.this);
                    ClientException e = new ClientException(UiConstant.TASK_TRANSLATE_FAILED, "file sha1 is null!");
                    LogUtil.e(UploadTask.class.getSimpleName(), "[" + filePath + "]" + e.getLocalizedMessage());
                    uploadCallback.onFailure(e);
                }
                return;
            }
            // Must come before the engine starts, because it clears the flags, fills the DAOs and
            // links the record that the callbacks use.
            initRunEnveriment();
            UploadTaskManager.addRunningTask(UploadTask.this);
            UploadTaskManager.removeWaitingTask(this);
            // A null stream selects the path upload; the stream upload is used only by tasks built
            // with the deprecated constructors.
            if (inputStream == null) {
                LogUtil.i(TAG, "[" + filePath + "]" + "runFilePathUpload... ");
                LogUtil.i(TAG, "inputStream is null, runFilePathUpload...");
                runFilePathUpload();
            } else {
                if (inputStream != null) {
                    LogUtil.i(TAG, "[" + filePath + "]" + "runFileStreamUpload... ");
                    LogUtil.i(TAG, "inputStream is not null, runFilePathUpload...");
                    runFileStreamUpload();
                }
            }

        } catch (Exception e) {
            // Exceptions thrown on this thread are handled like onOperationFailure, except the
            // exception is passed on without a status code.
            uploadInfo.setTransStatus(6);
            uploadInfo.notifyChange();
            uploadDao.updateUploadObject(uploadInfo);
            UploadTaskManager.addFailTask(UploadTask.this);
            UploadTaskManager.removeTask(UploadTask.this);
            e.printStackTrace();
            LogUtil.e(UploadTask.class.getSimpleName(), "[" + filePath + "]" + e.getLocalizedMessage());
            uploadCallback.onFailure(e);
        } finally {
            // Runs on every exit, including the early return, so listeners always get onDettach
            // and the record is removed from the CatchManager cache.
            uploadCallback.onDettach();
            CatchManager.getInstance().removeUploadObject(uploadInfo);
        }

    }

    /**
     * Null fields count as 0. Working through it: result = 31 + h(id), then result = 32 * result +
     * h(ownerID), and the value returned is 32 * result + h(folderID). With all three null that
     * gives 31, then 992, then 31744.
     */
    @Override
    public int hashCode() {
        int result = 31 + ((id == null) ? 0 : id.hashCode());
        result += result * 31 + ((ownerID == null) ? 0 : ownerID.hashCode());
        return result + result * 31 + ((folderID == null) ? 0 : folderID.hashCode());
    }

    /**
     * Matches a task of the same class by id, owner and folder; the same instance is always equal
     * to itself.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UploadTask other = (UploadTask) obj;
        // If the other task has a blank id, owner or folder, it is unequal to every task except
        // itself.
        if ((StringUtil.isBlank(other.id)) || (StringUtil.isBlank(other.ownerID))
                || (StringUtil.isBlank(other.folderID))) {
            return false;
        }

        return id.equals(other.id) && ownerID.equals(other.ownerID) && folderID.equals(other.folderID);
    }

    public String getFileEnDir() {
        return fileEncDir;
    }

    public void setFileEnDir(String fileEnDir) {
        this.fileEncDir = fileEnDir;
    }

    /**
     * Null is ignored; a non-null callback is added to the wrapper alongside those already
     * registered.
     */
    public void setCallback(IUploadCallback callback) {
        if (callback != null) {
            uploadCallback.registerCallback(callback);
        }
    }

    public void removeCallback(IUploadCallback callback) {
        if (callback != null) {
            uploadCallback.unRegisterCallback(callback);
        }
    }

    /**
     * Builds a path request; the engine reads the file itself and calls back into
     * fileUploadCallBackV2 for identities, progress and the result.
     */
    private void runFilePathUpload() {
        identityTool = new FileMD5Identity(filePath, fileSha1Callback);
        baseUploadRequest = new FileSmartUploadRequestV2();
        baseUploadRequest.setAuthorization(authorization);
        baseUploadRequest.setFilePath(filePath);
        baseUploadRequest.setOwnerID(ownerID);
        baseUploadRequest.setParentId(folderID);
        uploadThread.setUploadRequest(baseUploadRequest);
        uploadThread.setUploadCallBack(fileUploadCallBackV2);
        uploadThread.startUpload();
    }

    /**
     * 通过文件流上传文件
     */
    private void runFileStreamUpload() {
        iFileManager mdmTools;
        // A non-empty fileEncDir selects the file manager for that directory; null or an empty
        // string selects the default one.
        if ((fileEncDir != null) && (!"".equals(fileEncDir))) {
            mdmTools = FileManagerFactory.getFileManager(context, fileEncDir);
        } else {
            mdmTools = FileManagerFactory.getFileManager(context);
        }

        // The upload hashes the stream first and then resets it to its start, so it is buffered
        // and marked there.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }
        inputStream.mark(Integer.MAX_VALUE);
        identityTool = new StreamMD5FileIdentity(inputStream, fileSha1Callback);
        baseUploadRequest = new StreamUploadRequestV2();
        // The upload name comes from the file manager's view of filePath, not from uploadFile.
        baseUploadRequest.setFileName(mdmTools.getFileName(filePath));
        baseUploadRequest.setResouce(inputStream);
        baseUploadRequest.setOwnerID(ownerID);
        baseUploadRequest.setParentId(folderID);
        baseUploadRequest.setAuthorization(authorization);
        uploadThread.setUploadRequest(baseUploadRequest);
        uploadThread.setUploadCallBack(fileUploadCallBackV2);
        uploadThread.startUpload();
    }

    public boolean isTaskStoped() {
        return isStoped;
    }

    /**
     * Sets the flag before asking the engine to stop, so a run that has not started yet also ends
     * at its stop check.
     */
    public void stopUploadTask() {
        this.isStoped = true;
        uploadThread.stopUpload();
    }

    /**
     * Fetches an id from the application the first time and keeps it, so every notification update
     * for this task uses the same id.
     */
    int getNotificationID() {
        if (notificationID == -1) {
            notificationID = ShareDriveApplication.getInstance().getNotificationID();
        }

        return notificationID;
    }

    /**
     * Overrides the stored id; notifications posted after this use the new value.
     */
    void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }
}
