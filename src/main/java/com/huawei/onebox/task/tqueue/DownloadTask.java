/*
 * Downloads one file into a temporary file and, when the received length matches the expected
 * size, moves it to its final download path, keeping the file table, the download table and the
 * in-memory node in step. Construction resolves IDs, paths, DAOs and the client, registers the
 * caller's callback in a DownloadCallbackWrapper and inserts the download record. run then
 * refreshes the authorization, registers the task with CatchManager and DownloadTaskManager, and
 * drives FileClientV2.download through the inner DownloadProcessor. The processor's hooks report
 * start, progress, stop, cancel, failure and success; each hook updates transfer states through
 * setTransStatus and setDownloadObjectState and notifies the wrapper. Cancel and stop are volatile
 * flags that the processor exposes for polling, and run resets them when it ends.
 */
package com.huawei.onebox.task.tqueue;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IDownloadFileDao;
import com.huawei.onebox.database.IFileDao;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.manager.DownloadTaskManager;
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

/**
 * 文件下载异步任务 <br>
 * 该异步任务为单线程下载，没有分段下载管理诸如分块等下载管理机制，<br>
 * 它在保存下载数据时，将数据保存在一个临时文件中。当下载成功后，再更改文件名称<br>
 */
public class DownloadTask extends PriorityTask
{
    private static final String TAG = "DownloadTask";

    /**
     * Multiplexes events to every registered listener. The constructors and setCallback add
     * listeners to it, and remveCallback removes them.
     */
    private DownloadCallbackWrapper callback = new DownloadCallbackWrapper();

    private String authorization;

    private String fileID;

    private FileClientV2 client = null;

    private Context context;

    private String folderID;

    private String ownerID;

    private String path;

    /**
     * Starts as a random value from 0 to 9, and becomes Integer.MAX_VALUE after setTipTopPriority.
     */
    private int priority;

    private Random random;

    /**
     * Written by cancelDownloadTask from any thread and read through requestCancelTask during the
     * transfer, so it is volatile; isStoped works the same way through requestStopTask.
     */
    private volatile boolean isCancel = false;

    private volatile boolean isStoped = false;

    private boolean isUpdateSync;

    IFileDao fileDao;

    IDownloadFileDao downloadDao;

    /**
     * Byte offset to resume from. It is set to 0 at construction, refreshed by every progress
     * report and read by getStartIndex.
     */
    private long startIndex;

    /**
     * Expected byte count taken from the download object; onTaskSuccess compares it with the
     * temporary file's length.
     */
    private long fileSize;

    private String objectId;

    /**
     * File that receives the bytes, derived from the file ID and file name. getStartIndex resumes
     * from the saved size only if this file already exists.
     */
    private String tempPath;

    /**
     * 下载任务构造方法
     * 
     * @param context 激活下载请求的系统上下文对象
     * @param startIndex 下传文件起始长度
     * @param callback 回掉接口
     * @param downloadObj 下载信息对象
     * @param isUpdateSync 是否需要更新新版本文件信息
     */
    public DownloadTask(Context context, long startIndex, ICallback callback, DownloadObject downloadObj,
            boolean isUpdateSync)
    {
        // The startIndex argument is not stored. initDownloadTask sets the field to 0, and
        // getStartIndex later picks the resume offset from the temporary file.
        this.downloadObj = downloadObj;
        initDownloadTask(context, callback, isUpdateSync);
    }

    /**
     * 下载任务构造方法
     * 
     * @param context 激活下载请求的系统上下文对象
     * @param callback 回掉接口
     * @param downloadNode 下的文件或文件夹所属节点
     * @param isUpdateSync 是否需要更新新版本文件信息
     */
    public DownloadTask(Context context, ICallback callback, FileFolderInfo downloadNode, boolean isUpdateSync)
    {
        this.downloadNode = downloadNode;
        // Builds the download record from the node, so both constructors have downloadObj set
        // before initDownloadTask reads it.
        downloadObj = new DownloadObject();
        downloadObj.fromFileFolderInfo(downloadNode);
        initDownloadTask(context, callback, isUpdateSync);
    }

    /**
     * 初始下载任务信息
     * 
     * @param context 激活下载任务的上下文对象
     * @param callback 回调接口实例
     * @param isUpdateSync 是否需要更新新版本的文件信息
     */
    private void initDownloadTask(Context context, ICallback callback, boolean isUpdateSync)
    {
        this.context = context;
        random = new Random();
        // The remainder lies in -9..9, so Math.abs gives 0..9 and cannot overflow; for example,
        // nextInt -23 gives -3, which becomes 3.
        priority = Math.abs(random.nextInt() % 10);
        this.ownerID = downloadObj.getOwnerBy();
        this.folderID = downloadObj.getParentId();
        this.fileID = downloadObj.getId();
        this.startIndex = 0;
        this.isCancel = false;
        this.isUpdateSync = isUpdateSync;
        this.objectId = downloadObj.getObjectId();

        // The DAOs must exist before setSync and setTransStatus below, because both write through
        // fileDao.
        this.fileDao = DAOFactory.instance(context).getFileDao();
        this.downloadDao = DAOFactory.instance(context).getDownloadFileDao();
        this.tempPath = DirectoryUtil.generateTempFileDownloadPath(context, downloadObj.getId(), downloadObj.getFileName());
        if (null != callback)
        {
            this.callback.registerCallback(callback);
        }
        if (null == client)
        {
            client = FileClientV2.getInstance();
        }
        fileSize = downloadObj.getFileSize();

        Intent intent = new Intent("download_refresh");
        context.sendBroadcast(intent);

        path = DirectoryUtil.generateFileDownloadPath(context, downloadObj);
        // Writes the sync flag and transfer status 1 to the file table and the in-memory node,
        // mirrors them on the download record, and then persists that record with insertFile.
        setSync(isUpdateSync);
        setTransStatus(1);
        downloadObj.setSync(isUpdateSync);
        downloadObj.setTransStatus(1);
        downloadDao.insertFile(downloadObj);
    }

    /**
     * 构建下载任务运行环境
     */
    public void initRunEnveriment()
    {
        // Authorization is fetched anew on every run.
        if (null == downloadDao)
        {
            // Each dependency is recreated only when null, so a run after construction reuses the
            // objects made in initDownloadTask.
            downloadDao = DAOFactory.instance(context).getDownloadFileDao();
        }
        if (null == this.fileDao)
        {
            this.fileDao = DAOFactory.instance(context).getFileDao();
        }
        if (null == this.client)
        {
            this.client = FileClientV2.getInstance();
        }
        this.authorization = ShareDriveApplication.getInstance().getAuthorization();
        // Paired with removeDownloadObject in run's finally block, so the object is held by
        // CatchManager only while run executes.
        CatchManager.getInstance().putDownloadObject(downloadObj);
        downloadObj.setDownloadTask(this);
    }

    FileFolderInfo downloadNode = null;

    DownloadObject downloadObj = null;

    /**
     * Lazily resolves the node: first the node given to the second constructor, then the
     * file-table row for owner and ID, and otherwise an empty FileInfo, so callers never get null.
     * Whatever is found is cached, so a row created later is not picked up.
     */
    public FileFolderInfo getDownloadNode()
    {
        if (null == downloadNode)
        {
            downloadNode = fileDao.getFile(downloadObj.getOwnerBy(), downloadObj.getId());
            if (null == downloadNode)
            {
                downloadNode = new FileInfo();
            }
        }

        return downloadNode;
    }

    /**
     * 设置下载节点的同步状态
     * 
     * @param syncState 需要设置的同步状态
     */
    public void setSync(boolean syncState)
    {
        // The file table stores the sync flag as 1 for true and 0 for false.
        if (syncState)
        {
            fileDao.updateSyncStatus(ownerID, fileID, 1);
        }
        else
        {
            fileDao.updateSyncStatus(ownerID, fileID, 0);
        }
        // The database is written first, then the in-memory node is updated, then notifyChange
        // lets observers of the node see the new value.
        getDownloadNode().setSync(syncState);
        getDownloadNode().notifyChange();
    }

    /**
     * 设置下载节点的传输状态
     * 
     * @param transState 下载节点的传输状态
     */
    public void setTransStatus(int transState)
    {
        fileDao.updateTransStatus(ownerID, fileID, transState);
        getDownloadNode().setTransStatus(transState);
        getDownloadNode().notifyChange();
    }

    /**
     * 设置下载节点传输进度信息
     * 
     * @param progress 传输进度
     */
    public void setProgress(int progress)
    {
        getDownloadNode().setProgress(progress);
        getDownloadNode().notifyChange();
    }

    /**
     * 设置下载信息对象的状态
     * 
     * @param transState 下载信息对象的状态
     */
    public void setDownloadObjectState(int transState)
    {
        // Unlike setTransStatus, this changes the download record in the download table, not the
        // file row. Run and the processor hooks usually call both, each with its own code.
        downloadObj.setTransStatus(transState);
        downloadObj.notifyChange();
        downloadDao.updateDownloadObject(downloadObj);
    }

    @Override
    public String getId()
    {
        return fileID;
    }

    public String getOwnerID()
    {
        return ownerID;
    }

    public String getFolderID()
    {
        return folderID;
    }

    @Override
    public int getPriority()
    {
        return priority;
    }

    @Override
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * Integer.MAX_VALUE is larger than any priority initDownloadTask can assign, which is at most
     * 9.
     */
    @Override
    public void setTipTopPriority()
    {
        this.priority = Integer.MAX_VALUE;
    }

    /**
     * Only sets the flag. If it is set before run starts, run exits early on the cancel path;
     * otherwise it is seen through requestCancelTask.
     */
    public void cancelDownloadTask()
    {
        this.isCancel = true;
    }

    /**
     * Only sets the flag. If it is set before run starts, run exits early on the stop path;
     * otherwise it is seen through requestStopTask.
     */
    public void stopDownloadTask()
    {
        this.isStoped = true;
    }

    public String getPath()
    {
        return path;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    /**
     * 下载文件处理类
     */
    class DownloadProcessor extends AbsDownloadProcessorV3
    {
        /**
         * Handle to the temporary file, created on the first getTargetFile call. onTaskSuccess
         * reads its length, which relies on getTargetFile having run during the transfer.
         */
        SvnFile file = null;

        @Override
        protected void onDownloadStart(long currentPosition, long maxSize)
        {
            // Start marks the file row and the download record as running before listeners hear
            // onStart.
            setTransStatus(2);
            setDownloadObjectState(3);
            callback.onStart();
        }

        @Override
        protected long getStartIndex(String objectId)
        {
            // A positive offset is returned without checking the file. For example, after a
            // progress report of 4096 bytes, a retry on this task starts at 4096.
            if (startIndex > 0)
            {
                LogUtil.i(TAG, "[NONMDM] start Index is: " + startIndex);
                return startIndex;
            }
            else
            {
                // With no known offset, the saved currentSize is used if the temporary file
                // exists, else 0. For example, a leftover file with currentSize 1048576 resumes at
                // 1048576.
                SvnFile file = getTargetFile();
                if (file.exists())
                {
                    LogUtil.i(TAG, "[NONMDM] temp file is exist!");
                    startIndex = downloadObj.getCurrentSize();
                }
                else
                {
                    LogUtil.i(TAG, "[NONMDM] temp file is not exist!");
                    startIndex = 0;
                }
                LogUtil.i(TAG, "[NONMDM] start Index is: " + startIndex);
                return startIndex;
            }

        }

        @Override
        protected long getFileSize(String objectId)
        {
            LogUtil.i(TAG, "getFileSize-> " + fileSize);
            return fileSize;
        }

        @Override
        protected SvnFile getTargetFile()
        {
            if (null == file)
            {
                file = new SvnFile(tempPath);
            }
            return file;

        }

        @Override
        protected void onProgress(int progress, long currentSize, long totalSize)
        {
            // Each report persists offset, percent and state 3 to the download table, so a later
            // task can resume from the last reported size.
            startIndex = currentSize;
            downloadObj.setCurrentSize(currentSize);
            downloadObj.setCurrentPaogress(progress);
            downloadObj.setTransStatus(3);
            downloadDao.updateDownloadObject(downloadObj);
            setProgress(progress);
            callback.onProgress(progress, currentSize, totalSize);
        }

        /**
         * Exposes a cancel request made through cancelDownloadTask to the download processor.
         */
        @Override
        protected boolean requestCancelTask()
        {
            return isCancel;

        }

        /**
         * Cancel discards everything: it marks the file unsynced, deletes the download record and
         * the temporary file, removes the task from the manager and then tells listeners.
         */
        @Override
        protected void onTaskCanceled()
        {
            Log.i("devtrace", "cancel run");
            LogUtil.e(TAG, "[" + tempPath + "]cancel cache success!");
            setTransStatus(4);
            setSync(false);
            downloadDao.deleteFile(fileID, ownerID);
            DownloadTaskManager.removeTask(DownloadTask.this);
            iFileManager mdmTools = FileManagerFactory.getFileManager(context);
            mdmTools.deleteFile(tempPath);
            callback.onCanceled();
        }

        @Override
        protected boolean requestStopTask()
        {
            return isStoped;
        }

        /**
         * Stop keeps the temporary file and the download record and moves the task to the fail
         * list, so a later run can resume through getStartIndex.
         */
        @Override
        protected void onTaslStoped()
        {
            Log.i("devtrace", "cancel run");
            setTransStatus(1);
            setDownloadObjectState(4);
            DownloadTaskManager.addFailTask(DownloadTask.this);
            DownloadTaskManager.removeTask(DownloadTask.this);
            callback.onStop();
        }

        /**
         * The server's code and message become a ClientException, and its status code is passed as
         * the error number.
         */
        @Override
        protected void onTaskFailure(int errorCode, String errorMsg)
        {

            LogUtil.e(TAG, "[" + tempPath + "] code:" + errorCode + ", msg:" + errorMsg);
            setTransStatus(5);
            setDownloadObjectState(6);

            DownloadTaskManager.addFailTask(DownloadTask.this);
            DownloadTaskManager.removeTask(DownloadTask.this);
            ClientException e = new ClientException(errorCode, errorMsg);
            callback.onFailure(e, e.getStatusCode());

        }

        @Override
        protected void onTaskSuccess()
        {
            // Checking the length guards against a truncated or oversized temporary file. For
            // example, 1000 bytes received against an expected 1024 goes to the mismatch branch.
            long realFileSize = file.length();
            // Only a temp file of exactly the expected length is moved. On a length mismatch or a
            // failed move, the task is marked failed and the temp file stays.
            if (realFileSize == fileSize)
            {
                // The target is path, built by generateFileDownloadPath at construction.
                if (!FileUtil.moveSvnFile(tempPath, getFilePath()))
                {
                    LogUtil.e(TAG, "move file failed");
                    notifyLocalFailure("move file failed");
                }
                else
                {
                    downloadObj.setTransStatus(7);
                    downloadObj.notifyChange();
                    // A finished download no longer needs its resume record, so the row is removed
                    // from the download table.
                    downloadDao.deleteFile(fileID, ownerID);
                    LogUtil.i(TAG, "[" + tempPath + "]onSuccess:" + file.length());
                    FileFolderInfo info = getDownloadNode();
                    // 更新状态
                    info.setTransStatus(3);
                    // 更新是否下载至本地
                    info.setContentSyncState(1);
                    // 更新数据库中内容
                    fileDao.updateTransStatus(ownerID, fileID, 3);
                    // 是否需要同步加密文件信息到本地
                    if (info.getIdentity() != null)
                    {
                        fileDao.syncFileInfoToLocal(info);
                    }
                    fileDao.updateLocalSaveState(info);
                    info.notifyChange();
                    callback.onSuccess();

                }
            }
            else
            {
                LogUtil.e(TAG, "downloaded file is diety\n realLenght:>" + realFileSize + ", hopeLenght:"
                        + fileSize);
                notifyLocalFailure("downloaded file size mismatch");
            }
            // Runs after both success and local failure, so every outcome of this hook removes the
            // task from the manager.
            DownloadTaskManager.removeTask(DownloadTask.this);

        }

        /**
         * Marks both records failed and adds the task to the fail list, but leaves removal to
         * onTaskSuccess. The ClientException carries only a message, so the error number is
         * whatever its status code defaults to.
         */
        private void notifyLocalFailure(String errorMsg)
        {
            setTransStatus(5);
            setDownloadObjectState(6);
            DownloadTaskManager.addFailTask(DownloadTask.this);
            ClientException e = new ClientException(errorMsg);
            callback.onFailure(e, e.getStatusCode());
        }

        @Override
        protected void InputStreamIsInvalid()
        {

            LogUtil.e(TAG, "input stream is null");

        }

        @Override
        protected long getAvalibleSpace()
        {
            // Free space is measured under the cache path plus /data/, and the double result is
            // truncated to long.
            String cahtchPath = DirectoryUtil.getCurrentCachePath(context);
            double freeSpace = FileHelper.getUsingSDCardSize(context, cahtchPath + "/data/");
            return (long) freeSpace;
        }

        @Override
        protected void onSystemSpaceNotEnough()
        {
            setTransStatus(5);
            setDownloadObjectState(6);
            String errorMsg = context.getString(R.string.download_file_larger_than_local_cache);
            ClientException e = new ClientException(errorMsg);
            DownloadTaskManager.removeTask(DownloadTask.this);
            // Error numbers passed to callbacks: DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE for too
            // little space, DOWNLOAD_FAIL_FILE_ASSIGN_CACHESIZE when space cannot be assigned,
            // DOWNLOAD_FAIL_FILEDID_NULL_CODE for a blank fileID and DOWNLOAD_THREAD_ERROR_CODE for
            // an unexpected exception.
            callback.onFailure(e, Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE);
            // After listeners get the failure, the download_catch_not_enough action is broadcast
            // through the context, and then the base class handler runs.
            Intent intent = new Intent("download_catch_not_enough");
            context.sendBroadcast(intent);
            super.onSystemSpaceNotEnough();
        }

        @Override
        protected void onAssignSpaceFailure()
        {
            String error = context.getString(R.string.assign_file_space_failure);
            setTransStatus(5);
            setDownloadObjectState(6);
            ClientException e = new ClientException(Constant.DOWNLOAD_FAIL_FILE_ASSIGN_CACHESIZE, error);
            DownloadTaskManager.removeTask(DownloadTask.this);
            callback.onFailure(e, e.getStatusCode());
            super.onAssignSpaceFailure();
        }

    }

    @Override
    public void run()
    {
        // 初始化下载任务运行的环境变量
        initRunEnveriment();
        try
        {
            // A stop or cancel requested before the transfer is handled here without contacting
            // the server. A null client returns with no callback; the finally block still runs.
            if (null == client || isStoped || isCancel)
            {
                if (isStoped)
                {
                    setTransStatus(1);
                    setDownloadObjectState(4);
                    DownloadTaskManager.removeTask(DownloadTask.this);
                    DownloadTaskManager.addFailTask(DownloadTask.this);
                    callback.onStop();
                }
                else if (isCancel)
                {
                    setSync(false);
                    setTransStatus(4);
                    downloadDao.deleteFile(fileID, ownerID);
                    FileManagerFactory.getFileManager(context).deleteFile(tempPath);
                    callback.onCanceled();
                    DownloadTaskManager.removeTask(DownloadTask.this);
                }
                return;
            }

            // 更新下载信息对象的状态信息
            setDownloadObjectState(2);
            // Moves the task from the waiting set to the running set before the request is made.
            DownloadTaskManager.removeWaitingTask(this);
            DownloadTaskManager.addRunningTask(this);
            // A null or blank fileID fails with DOWNLOAD_FAIL_FILEDID_NULL_CODE without a request.
            if (null != fileID && !"".equalsIgnoreCase(fileID.trim()))
            {
                // The DownloadProcessor hooks get the start, progress and outcome of this transfer
                // and update state there.
                client.download(ownerID, fileID, objectId, authorization, new DownloadProcessor());
            }
            else
            {
                Exception e = new Exception("fileID is null");
                LogUtil.e(TAG, "[" + tempPath + "]" + e.getLocalizedMessage());
                callback.onFailure(e.fillInStackTrace(), Constant.DOWNLOAD_FAIL_FILEDID_NULL_CODE);
                DownloadTaskManager.addFailTask(DownloadTask.this);
            }
        }
        catch (Exception e)
        {
            // Any unexpected exception marks the file row and the download record failed and moves
            // the task from the running set to the fail list.
            e.printStackTrace();
            // 更新传输条目的状态信息
            LogUtil.e(TAG, "[" + tempPath + "]" + e.getLocalizedMessage());
            setTransStatus(5);
            setDownloadObjectState(6);

            DownloadTaskManager.removeTask(DownloadTask.this);
            DownloadTaskManager.addFailTask(DownloadTask.this);
            callback.onFailure(e.fillInStackTrace(), Constant.DOWNLOAD_THREAD_ERROR_CODE);
        }
        finally
        {
            // The finally block runs on every path, including the early return, so onDettach fires
            // once per run and the CatchManager entry from initRunEnveriment is removed.
            callback.onDettach();
            CatchManager.getInstance().removeDownloadObject(downloadObj);
            // The flags are cleared so a task that was stopped before can run again.
            isCancel = false;
            isStoped = false;
        }

    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Lower-casing with Locale.ROOT keeps the hash consistent with the case-insensitive
        // equals; for example, "AbC" and "abc" hash alike.
        result = prime * result + ((fileID == null) ? 0 : fileID.toLowerCase(Locale.ROOT).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        DownloadTask other = (DownloadTask) obj;
        // Two tasks are equal when their file IDs match ignoring case, whatever their other
        // fields; two null IDs are also equal.
        if (fileID == null)
        {
            if (other.fileID != null)
            {
                return false;
            }
        }
        else if (!fileID.equalsIgnoreCase(other.fileID))
        {
            return false;
        }
        return true;
    }

    /**
     * Adds a listener rather than replacing one. A null listener is ignored, and the wrapper skips
     * duplicates.
     */
    public void setCallback(ICallback callback)
    {
        if (null != callback)
        {
            this.callback.registerCallback(callback);
        }
    }

    public void remveCallback(ICallback callback)
    {
        if (null != callback)
        {
            this.callback.unRegisterCallback(callback);
        }
    }

    private String getFilePath()
    {
        return path;
    }

    public boolean isRequestUpdateSync()
    {
        return isUpdateSync;
    }

}
