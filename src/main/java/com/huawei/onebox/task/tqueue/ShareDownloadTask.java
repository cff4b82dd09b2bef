/*
 * Downloads one shared file through FileClientV2 into a temporary path, renames it to the
 * destination path on success, and writes each stage into a status column of either the share
 * inode table or the share file table, chosen by isInode. The constructor builds the temp path and
 * stores status 1. run then marks the task running in ShareDownloadTaskManager and hands an
 * anonymous AbsDownloadProcessorV3 to client.download. That processor's hooks report start,
 * progress, failure, cancellation, low space and success to the callback and the manager. Another
 * thread requests cancellation through the volatile isCancel flag, which the processor polls, and
 * on every exit run removes the task from the manager.
 */
package com.huawei.onebox.task.tqueue;

import android.content.Context;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.callback.IShareDownloadCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.manager.ShareDownloadTaskManager;
import com.huawei.onebox.service.FileHelper;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.FileUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.serviceV2.AbsDownloadProcessorV3;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.util.Locale;
import java.util.Random;

public class ShareDownloadTask extends ShareDownloadPriorityTask {

    private static final String TAG = "DownloadTask";
    /**
     * Receives every lifecycle event; the constructor substitutes a no-op callback when given
     * null, and setCallback can swap it later.
     */
    private ICallback callback = null;
    private FileClientV2 client = null;
    /**
     * Volatile because cancelDownloadTask sets it on a caller thread while the download thread
     * polls it through requestCancelTask.
     */
    private volatile boolean isCancel = false;
    private boolean isStop = false;
    /**
     * Download target until success; computed in the constructor from the entry's owner, inode id
     * and name, and deleted by deleteSelfFile.
     */
    private String tempPath = "";

    private int priority;

    private final String fileID;

    private final String folderID;

    private String ownerID;

    private final String id;

    /**
     * Resume offset: a positive value passed in is used as is, otherwise getStartIndex derives it
     * from the temp file length and stores it back here.
     */
    private long startIndex = 0l;

    private String path;

    private Context context;

    /**
     * Selects the table in every status update below: 0 means the share inode DAO, any other value
     * the share file DAO.
     */
    private int isInode;

    /**
     * Read once at construction, so this task keeps using the value the application held at that
     * moment.
     */
    private String authorization;

    FileFolderInfo mFileFolderInfo;

    private Random random;

    /**
     * Expected total size, reported to the processor by getFileSize and compared with the temp
     * file length when resuming.
     */
    private final long fileSize;

    public long getFileSize() {
        return fileSize;
    }

    public String getId() {
        return id;
    }

    public String getFolderID() {
        return folderID;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Raises the priority above any value the constructor's random draw can give (0 to 9).
     */
    public void setTipTopPriority() {
        this.priority = Integer.MAX_VALUE;
    }

    /**
     * Sets the cancel flag first so a running download stops at its next poll, then drops the task
     * from the manager and deletes the partial temp file; this method writes no database status
     * itself.
     */
    public void cancelDownloadTask(Context context) {
        isCancel = true;
        ShareDownloadTaskManager.removeTask(this);
        deleteSelfFile(context);
    }

    /**
     * Removes only the temp file through the context's file manager; a file already renamed to
     * path is not touched.
     */
    public void deleteSelfFile(Context context) {
        iFileManager mdmTools = FileManagerFactory.getFileManager(context);
        mdmTools.deleteFile(tempPath);
    }

    public String getPath() {
        return path;
    }

    /**
     * Requires a non-null fileFolderInfo, whose owner, inode id and name build the temp path,
     * while ownerID is what the DAO updates and the download call use.
     */
    public ShareDownloadTask(Context context, String ownerID, String folderID, String fileID,
            long startIndex, long fileSize, String path, ICallback callback,
            FileFolderInfo fileFolderInfo, int isInode) {

        this.context = context;
        random = new Random();
        // nextInt() % 10 lies in -9..9 and abs folds it to 0..9; for example nextInt() returning
        // -27 gives -7 and so priority 7.
        this.priority = Math.abs(random.nextInt() % 10);

        // The task id is the file id, so equality and hashing of tasks follow the file id.
        this.id = fileID;
        this.ownerID = ownerID;
        this.folderID = folderID;
        this.fileID = fileID;
        authorization = ShareDriveApplication.getInstance().getAuthorization();
        this.startIndex = startIndex;
        this.path = path;
        this.isCancel = false;
        this.isInode = isInode;
        this.mFileFolderInfo = fileFolderInfo;
        // A null callback is replaced by one whose methods do nothing, so the hooks below call it
        // without null checks.
        if (callback == null) {
            callback = new IShareDownloadCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onStart() {}

                @Override
                public void onProgress(int currentProgress, long currentSize, long maxSize) {}

                @Override
                public void onFailure(Throwable error, int httpStatusCode) {}

                @Override
                public void onStop() {}

                @Override
                public void onCanceled() {}

                @Override
                public void onDettach() {}
            };
        }
        this.tempPath = DirectoryUtil.generateTempShareDownloadPath(context,
                mFileFolderInfo.getOwnerBy(), mFileFolderInfo.getiNodeId(),
                mFileFolderInfo.getName());
        this.callback = callback;

        if (client == null) {
            client = FileClientV2.getInstance();
        }

        this.fileSize = fileSize;

        // Status 1 is written as soon as the task is built, keyed by fileID and ownerID, in the
        // table isInode selects.
        if (isInode == 0) {
            DAOFactory.instance(context).getShareINodeDao()
                    .updateTransStatus(1, fileID, ownerID);
        } else {
            DAOFactory.instance(context).getShareFileDao()
                    .updateTransStatus(1, fileID, ownerID);
        }

    }

    /**
     * Moves the task from waiting to running in ShareDownloadTaskManager and rewrites status 1
     * before the download starts.
     */
    public void run() {
        try {
            // With a null client nothing is attempted and only the finally block runs.
            if (client != null) {
                ShareDownloadTaskManager.addRunningTask(this);
                ShareDownloadTaskManager.removeWaitingTask(this);
                if (isInode == 0) {
                    DAOFactory.instance(context).getShareINodeDao()
                            .updateTransStatus(1, fileID, ownerID);
                } else {
                    DAOFactory.instance(context).getShareFileDao()
                            .updateTransStatus(1, fileID, ownerID);
                }
                // A null or blank id skips the download; the failure is then reported with code 0
                // and the task recorded as failed, with no status update.
                if (this.id != null && !"".equalsIgnoreCase(this.id.trim())) {

                    // The hooks read this task's fields each time they run, so the callback and
                    // the cancel flag are looked up per event rather than copied.
                    AbsDownloadProcessorV3 processor = new AbsDownloadProcessorV3() {

                        @Override
                        public void onTaskFailure(int statusCode, String error) {
                            // Carries the server status code and message; status 5 and sync status
                            // 0 are stored, and the same status code reaches the callback.
                            ClientException e = new ClientException(statusCode, error);
                            e.printStackTrace();
                            LogUtil.e(TAG, "[" + tempPath + "]" + e.getLocalizedMessage());
                            ShareDownloadTaskManager.addFailTask(ShareDownloadTask.this);
                            if (isInode == 0) {
                                DAOFactory.instance(context).getShareINodeDao()
                                        .updateTransStatus(5, fileID, ownerID);
                            } else {
                                DAOFactory.instance(context).getShareFileDao()
                                        .updateTransStatus(5, fileID, ownerID);
                            }

                            if (isInode == 0) {
                                DAOFactory.instance(context).getShareINodeDao()
                                        .updateSyncStatuc(0, fileID, ownerID);
                            } else {
                                DAOFactory.instance(context).getShareFileDao()
                                        .updateSyncStatus(0, fileID, ownerID);
                            }
                            callback.onFailure(e.fillInStackTrace(), e.getStatusCode());
                        }

                        @Override
                        public long getFileSize(String fileID) {
                            return fileSize;
                        }

                        @Override
                        public long getStartIndex(String id) {
                            // With fileSize 1000: a supplied startIndex of 300 resumes at 300;
                            // otherwise a 400-byte temp file resumes at 400 and a missing temp
                            // file starts at 0.
                            if (startIndex > 0) {
                                return startIndex;
                            } else {
                                SvnFile tempFile = new SvnFile(tempPath);
                                if (tempFile.exists()) {
                                    LogUtil.i(TAG, "[NONMDM] temp file is exist!");
                                    startIndex = tempFile.length();
                                    // A temp file already at full length is downloaded again from
                                    // offset 0 rather than resumed, so 1000 of 1000 bytes gives 0.
                                    if (fileSize == startIndex) {
                                        startIndex = fileSize - 10L;
                                        startIndex = 0l;
                                    }
                                } else {
                                    LogUtil.i(TAG, "[NONMDM] temp file is not exist!");
                                    startIndex = 0l;
                                }
                                LogUtil.i(TAG, "[NONMDM] start Index is: " + startIndex);
                                return startIndex;
                            }
                        }

                        @Override
                        protected void onDownloadStart(long startIndex, long fileSize) {
                            callback.onStart();
                        }

                        @Override
                        protected SvnFile getTargetFile() {
                            return new SvnFile(tempPath);
                        }

                        @Override
                        protected void onProgress(int progress, long currentProgress, long maxProgress) {
                            callback.onProgress(progress, currentProgress, maxProgress);
                        }

                        @Override
                        protected boolean requestCancelTask() {
                            return isCancel;
                        }

                        // Cancellation is reported through onFailure with code
                        // DOWNLOAD_CANCEL_SUCCESS_CODE and the task is recorded as failed;
                        // onCanceled is not called.
                        @Override
                        protected void onTaskCanceled() {
                            Exception e = new Exception("cancel cache success!");
                            LogUtil.e(TAG, "[" + tempPath + "]" + e.getLocalizedMessage());
                            ShareDownloadTaskManager.addFailTask(ShareDownloadTask.this);
                            if (isInode == 0) {
                                DAOFactory.instance(context).getShareINodeDao()
                                        .updateTransStatus(4, fileID, ownerID);
                            } else {
                                DAOFactory.instance(context).getShareFileDao()
                                        .updateTransStatus(4, fileID, ownerID);
                            }
                            callback.onFailure(e.fillInStackTrace(), Constant.DOWNLOAD_CANCEL_SUCCESS_CODE);
                        }

                        @Override
                        protected boolean requestStopTask() {
                            return isStop;
                        }

                        @Override
                        protected void onTaslStoped() {}

                        // Success is signalled and status 3 stored only when the temp file was
                        // renamed to path. If the rename fails, the task is recorded as failed.
                        @Override
                        protected void onTaskSuccess() {
                            // If the rename fails, the downloaded bytes remain at tempPath and
                            // status 5 is stored.
                            boolean moveFlag = FileUtil.renameSvnFile(tempPath, path);
                            if (moveFlag) {
                                callback.onSuccess();
                                if (isInode == 0) {
                                    DAOFactory.instance(context).getShareINodeDao()
                                            .updateTransStatus(3, fileID, ownerID);
                                } else {
                                    DAOFactory.instance(context).getShareFileDao()
                                            .updateTransStatus(3, fileID, ownerID);
                                }
                            } else {
                                Exception e = new Exception("rename temp file failed");
                                LogUtil.e(TAG, "[" + tempPath + "]" + e.getLocalizedMessage());
                                ShareDownloadTaskManager.addFailTask(ShareDownloadTask.this);
                                if (isInode == 0) {
                                    DAOFactory.instance(context).getShareINodeDao()
                                            .updateTransStatus(5, fileID, ownerID);
                                } else {
                                    DAOFactory.instance(context).getShareFileDao()
                                            .updateTransStatus(5, fileID, ownerID);
                                }
                                callback.onFailure(e.fillInStackTrace(), 0);
                            }
                        }

                        @Override
                        protected void InputStreamIsInvalid() {
                            LogUtil.e(TAG, "the input stream is invalid!");
                        }

                        @Override
                        protected long getAvalibleSpace() {
                            // Measures the cache path's data directory; the double from FileHelper
                            // is truncated toward zero by the cast to long.
                            double avalibleSpace = FileHelper.getUsingSDCardSize(context,
                                    DirectoryUtil.getCurrentCachePath(context) + "/data/");
                            return (long) avalibleSpace;
                        }

                        // Status 6 and failure code DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE are set
                        // before the superclass handler runs.
                        @Override
                        protected void onSystemSpaceNotEnough() {
                            if (isInode == 0) {
                                DAOFactory.instance(context).getShareINodeDao()
                                        .updateTransStatus(6, fileID, ownerID);
                            } else {
                                DAOFactory.instance(context).getShareFileDao()
                                        .updateTransStatus(6, fileID, ownerID);
                            }
                            callback.onFailure(
                                    new ClientException(
                                            context.getString(
                                                    R.string.download_file_larger_than_local_cache)),
                                    Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE);
                            super.onSystemSpaceNotEnough();
                        }
                    };
                    // The processor above supplies the size, the start offset, the target file and
                    // every event hook for this call.
                    client.download(ownerID, fileID, null, authorization, processor);
                } else {
                    Exception e = new Exception("fileID is null");
                    LogUtil.e(TAG, "[" + tempPath + "]" + e.getLocalizedMessage());
                    callback.onFailure(e.fillInStackTrace(), 0);
                    ShareDownloadTaskManager.addFailTask(ShareDownloadTask.this);
                }
            }
        } catch (Exception e) {
            // Any exception from registration, DAO updates or the download call is reported with
            // code 0 and recorded as a failed task; no status column is updated here.
            e.printStackTrace();
            LogUtil.e(TAG, "[" + tempPath + "]" + e.getLocalizedMessage());
            ShareDownloadTaskManager.addFailTask(ShareDownloadTask.this);
            callback.onFailure(e.fillInStackTrace(), 0);
        } finally {
            // Calls removeTask on every exit path, success included, the same call
            // cancelDownloadTask makes.
            ShareDownloadTaskManager.removeTask(ShareDownloadTask.this);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.toLowerCase(Locale.ROOT).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ShareDownloadTask other = (ShareDownloadTask) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equalsIgnoreCase(other.id))
            return false;
        return true;
    }

    /**
     * Replaces the callback for all later events, including those of a download already running.
     */
    public void setCallback(IShareDownloadCallback callback) {
        this.callback = callback;
    }
}
