/*
 * Writes a download stream into a local file, starting at a resume offset. Subclasses supply the
 * target file, the expected size, the free space and the start offset, and they receive lifecycle
 * callbacks. preAssignFileSpace may run first: it checks free space, creates the file and opens
 * the shared random-access writer. onDownloading reuses that writer, targetFile and fileLength
 * when they are set, and otherwise obtains them itself. Reads of up to 12288 bytes are gathered in
 * a 2 MiB buffer before being written, and progress, cancel and stop are checked after every read.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.thirdpart.zip.SvnRandomAccessFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载处理基类，通过SvnRandomAccessFile将下载流写入目标文件。
 * 此类保留核心逻辑，所有下载平台继承该类，可以保证逻辑和规范的统一。
 */
public abstract class AbsDownloadProcessorV3 {
    /**
     * Shared between preAssignFileSpace and onDownloading. It is set back to null once closed, so
     * a later download opens a new writer instead of reusing a closed one.
     */
    private SvnRandomAccessFile randomWriter = null;
    private SvnFile targetFile = null;
    /**
     * -1 means the size is not known yet. Any value <= 0 makes onDownloading ask getFileSize
     * again, and it fails with TASk_LENGTH_ERROR if the value is still <= 0.
     */
    private long fileLength = -1;
    /**
     * Codes 4097–4101 are passed to onTaskFailure for missing-file, null-file, length and general
     * I/O failures.
     */
    public static final int TASk_FILE_NOT_EXSITS = 4097;
    public static final int TASk_RW_IO_EXCEPTION = 4098;
    public static final int TASk_RW_FILE_NULL = 4099;
    /**
     * 下载目标文件size 为<=0 （可能无效的fileId）
     */
    public static final int TASk_LENGTH_ERROR = 4100;
    public static final int TASk_INDEX_ERROR = 4101;

    /**
     * Codes 8192–8196 name the onDownloading step that was running when an IOException was thrown.
     */
    public static final int TASk_IO_EXCEPTION_CREATE = 8192;
    public static final int TASk_IO_EXCEPTION_SETLENGTH = 8193;
    public static final int TASk_IO_EXCEPTION_SETSTART = 8194;
    public static final int TASk_IO_EXCEPTION_SERVER = 8195;
    public static final int TASk_IO_EXCEPTION_CLIENT = 8196;
    /**
     * Set just before each I/O step in onDownloading, so the IOException handler can report which
     * step failed.
     */
    private int errorCode;

    /**
     * 为任务预创建文件，并分配足够的磁盘空间。
     * 
     * @param fileId
     * @return
     */
    public final boolean preAssignFileSpace(String fileId) {

        // Stays false on every path except the one where the writer opens and the file exists
        // afterwards.
        boolean result = false;
        try {
            targetFile = getTargetFile();
            if (targetFile == null) {
                onTaskFailure(TASk_RW_FILE_NULL, "target file is null instance!");
            } else {

                fileLength = getFileSize(fileId);
                if (fileLength <= 0) {
                    onTaskFailure(TASk_LENGTH_ERROR, "target file is null instance!");
                } else {

                    // 如果目标文件不存在，则先创建目标文件
                    if (!targetFile.exists()) {
                        // The parent directories are created before createNewFile, because
                        // creating the file fails if its directory is missing.
                        SvnFile target = targetFile.getParentFile();
                        if (target != null) {
                            target.mkdirs();
                        }

                        // Free space is checked only for a file that is new or empty, so an
                        // existing partial file skips the check. Equality also fails: a 100-byte
                        // file with 100 bytes free calls onSystemSpaceNotEnough.
                        long length = getAvalibleSpace();
                        if (fileLength >= length) {
                            onSystemSpaceNotEnough();
                            return result;
                        } else {
                            targetFile.createNewFile();
                        }
                    } else if (targetFile.length() == 0) {
                        long length = getAvalibleSpace();
                        /**
                         * 因为其实分配的空间始终==文件size，等于写满磁盘
                         */
                        if (fileLength >= length) {
                            onSystemSpaceNotEnough();
                            return result;
                        }
                    }

                    // Opening the writer here lets onDownloading skip its own open and write
                    // straight into this file.
                    randomWriter = new SvnRandomAccessFile(targetFile, "rw");

                    // The success callback depends on the file existing after the writer opens,
                    // not on any bytes being written.
                    if (targetFile.exists()) {
                        onAssignSpaceSuccess();
                        result = true;
                    } else {
                        onAssignSpaceFailure();
                    }
                }
            }
        } catch (IOException e) {
            // 关闭输出流
            try {
                // The writer is closed and cleared on failure, so onDownloading does not pick up a
                // half-initialised writer.
                if (randomWriter != null) {
                    randomWriter.close();
                }
                randomWriter = null;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            onAssignSpaceFailure();
        }
        return result;
    }

    /**
     * onAssignSpaceSuccess(分配资源，MetaSuccess成功)
     */
    protected void onAssignSpaceSuccess() {
    }

    /**
     * onAssignSpaceFailure(分配资源，MetaFailure失败)
     */
    protected void onAssignSpaceFailure() {
    }

    /**
     * 由于磁盘空间不足，申请资源失败(磁盘不足)
     */
    protected void onSystemSpaceNotEnough() {
    }

    /**
     * Method to judge if stop the task
     * 
     * @return boolean
     */
    protected boolean requestStopTask() {
        // The default never stops. A subclass overrides this, and it is polled once after each
        // read in onDownloading; requestCancelTask below works the same way.
        return false;
    }

    /**
     * Method to judge if cancel the task
     * 
     * @return boolean
     */
    protected boolean requestCancelTask() {
        return false;
    }

    /**
     * Called after the buffered bytes have been written, so the file holds everything read before
     * the stop.
     */
    protected void onTaslStoped() {

    }

    protected void onTaskCanceled() {

    }

    /**
     * Method to handle downloading progress
     * 
     * @param progress 百分比
     * @param currentPostion 当前进度
     * @param readedLength 最新一次读取的长度
     */
    protected void onProgress(int progress, long currentPostion, long readedLength) {
    }

    /**
     * Method to handle downloading failed
     */
    protected void onTaskFailure(int errorCode, String errorMessage) {
    }

    /**
     * Method to handle downloading success
     */
    protected void onTaskSuccess() {
    }

    /**
     * onTaskFinished(finally调用)
     */
    protected void onTaskFinished() {
    }

    /**
     * getFileSize(获取文件size)
     * 
     * @param fileId
     * @return
     */
    protected abstract long getFileSize(String fileId);

    /**
     * getAvalibleSpace(获取可用空间)
     * 
     * @return
     */
    protected abstract long getAvalibleSpace();

    /**
     * getTargetFile(获取目标文件)
     * 
     * @return SvnFile
     */
    protected abstract SvnFile getTargetFile();

    /**
     * getStartIndex(获取开始下载的 offset)
     * 
     * @return
     */

    protected long getStartIndex(String fileId) {
        // The default 0 downloads from the start. A subclass returns the resume offset, which
        // onDownloading uses both as the seek position and as the progress base.
        return 0;
    }

    /**
     * onDownloadStart(起始点通知)(获得文件大小后回调)
     * 
     * @param currentPosition 起始点
     * @param maxSize 文件大小
     */
    protected void onDownloadStart(long currentPosition, long maxSize) {
    }

    /**
     * InputStreamIsInvalid(input stream invalid)
     */
    protected void InputStreamIsInvalid() {
    }

    /**
     * onDownloading(下载中,下载thread调用,创建文件/流操作)
     * 
     * @param inputStream SvnInputStream
     * @param fileId fileId
     */
    public final void onDownloading(final InputStream inputStream, String fileId) {

        // A null stream returns before the try block, so neither onTaskFinished nor the
        // stream-closing code runs.
        if (inputStream == null) {
            InputStreamIsInvalid();
            return;
        }
        /**
         * 未经preAssignFileSpace为fileLength赋值时，在此获取文件大小。
         */
        if (fileLength <= 0) {
            // Covers callers that skip preAssignFileSpace, or a preAssignFileSpace call that
            // stopped before reading the size.
            fileLength = getFileSize(fileId);
        }
        long downloadId = getStartIndex(fileId);
        long currentPostion = downloadId;

        // 读缓冲区，以及攒满后再写入文件的缓冲区
        byte[] buff = new byte[12288];
        // 4*512*1024 = 2,097,152 bytes. After 170 full 12288-byte reads, 2,088,960 bytes are used
        // and 8192 are free, so the 171st read flushes the buffer first.
        byte[] byteBuff = new byte[4 * 512 * 1024];
        int byteBuffPosition = 0;
        int byteBufferLength = byteBuff.length;

        /**
         * 当前进度
         */
        long newCurrentPostion = currentPostion;
        // Holds the size of the latest read, which is passed to onProgress as readedLength.
        long lastCurrentStep = 0;
        int curProcess = 0;
        // onProgress fires only when the integer percentage changes, not after every read.
        int lastProcess = 0;

        try {

            // This check sits inside try, so the early return still closes the stream and calls
            // onTaskFinished in finally.
            if (fileLength <= 0) {
                onTaskFailure(TASk_LENGTH_ERROR, "target file length error!");
                return;
            }

            if (targetFile == null) {
                targetFile = getTargetFile();
            }

            if (targetFile == null) {
                onTaskFailure(TASk_RW_FILE_NULL, "target file is null instance!");
                return;
            }

            // Anything thrown while creating the file or opening the writer is reported as
            // TASk_IO_EXCEPTION_CREATE.
            errorCode = TASk_IO_EXCEPTION_CREATE;
            // 如果目标文件不存在，则先创建目标文件
            if (!targetFile.exists()) {
                SvnFile target = targetFile.getParentFile();
                target.mkdirs();
                targetFile.createNewFile();
            }
            if (randomWriter == null) {
                randomWriter = new SvnRandomAccessFile(targetFile, "rw");
            }

            // 初始化WriteFile的长度和指针位置
            if (randomWriter != null) {

                errorCode = TASk_IO_EXCEPTION_SETLENGTH;
                // Sizing the file to its full length first makes the seek to a resume offset land
                // inside the file.
                randomWriter.setLength(fileLength);

                errorCode = TASk_IO_EXCEPTION_SETSTART;
                randomWriter.seek(currentPostion);

                onDownloadStart(downloadId, fileLength);
                errorCode = TASk_IO_EXCEPTION_SERVER;
                // The first read happens before the loop, and each later read happens at the
                // bottom of it. Both run under the SERVER code, while buffering and writing run
                // under CLIENT.
                int size = inputStream.read(buff);
                while (size != -1) {
                    errorCode = TASk_IO_EXCEPTION_CLIENT;

                    // A read never exceeds 12288 bytes, so after the buffer is flushed the chunk
                    // always fits at position 0.
                    if (byteBufferLength - byteBuffPosition >= size) {
                        System.arraycopy(buff, 0, byteBuff, byteBuffPosition, size);
                        byteBuffPosition += size;
                    } else {
                        randomWriter.write(byteBuff, 0, byteBuffPosition);
                        byteBuffPosition = 0;
                        System.arraycopy(buff, 0, byteBuff, byteBuffPosition, size);
                        byteBuffPosition += size;
                    }

                    // 计算百分比
                    newCurrentPostion += lastCurrentStep = size;
                    // The multiplication happens in long arithmetic before dividing. For example,
                    // 512,000 bytes of 2,048,000 gives 25. A resumed download starts at its
                    // offset, so its percentage is already above 0.
                    curProcess = (int) (newCurrentPostion * 100 / fileLength);
                    if (lastProcess != curProcess) {
                        lastProcess = curProcess;
                        onProgress(curProcess, newCurrentPostion, lastCurrentStep);
                    }
                    // 任务取消或结束处理
                    if (requestCancelTask()) {
                        // 任务取消处理
                        randomWriter.write(byteBuff, 0, byteBuffPosition);
                        // Buffered bytes are written before the callback. The return still passes
                        // through finally, which closes both streams and calls onTaskFinished.
                        onTaskCanceled();
                        return;
                    }
                    if (requestStopTask()) {
                        // 任务暂停处理
                        randomWriter.write(byteBuff, 0, byteBuffPosition);
                        // Handled the same way as a cancel, but with the stop callback.
                        onTaslStoped();
                        return;
                    }

                    // 读取下一轮数据
                    errorCode = TASk_IO_EXCEPTION_SERVER;
                    size = inputStream.read(buff);
                }
                // The final flush writes whatever is left in the buffer after the stream reports
                // end of data.
                errorCode = TASk_IO_EXCEPTION_CLIENT;
                randomWriter.write(byteBuff, 0, byteBuffPosition);
                // 关闭输出流
                randomWriter.close();
                // Clearing the writer here keeps finally from closing it a second time.
                randomWriter = null;
                onTaskSuccess();
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught before the
            // general handler below.
            onTaskFailure(TASk_FILE_NOT_EXSITS, "target file not exists error!");
        } catch (IOException e) {
            // Maps the step recorded in errorCode to the same code and message passed to
            // onTaskFailure.
            switch (errorCode) {
                case TASk_IO_EXCEPTION_CREATE:
                    Log.e("AbsDownloadProcessorV3", "create file failure!");
                    onTaskFailure(TASk_IO_EXCEPTION_CREATE, "create file failure!");
                    break;
                case TASk_IO_EXCEPTION_SETLENGTH:
                    Log.e("AbsDownloadProcessorV3", "set fileLength failure!");
                    onTaskFailure(TASk_IO_EXCEPTION_SETLENGTH, "set fileLength failure!");
                    break;
                case TASk_IO_EXCEPTION_SETSTART:
                    Log.e("AbsDownloadProcessorV3", "set startIndex failure!");
                    onTaskFailure(TASk_IO_EXCEPTION_SETSTART, "set startIndex failure!");
                    break;
                case TASk_IO_EXCEPTION_SERVER:
                    Log.e("AbsDownloadProcessorV3", "read data from server failure!");
                    onTaskFailure(TASk_IO_EXCEPTION_SERVER, "read data from server failure!");
                    break;
                case TASk_IO_EXCEPTION_CLIENT:
                    Log.e("AbsDownloadProcessorV3", "write data to client file failure!");
                    onTaskFailure(TASk_IO_EXCEPTION_CLIENT, "write data to client file failure!");
                    break;
                // Covers an errorCode value outside the five step codes and reports it as the
                // general TASk_RW_IO_EXCEPTION.
                default:
                    Log.e("AbsDownloadProcessorV3", "default IO Exception!");
                    onTaskFailure(TASk_RW_IO_EXCEPTION, "task write file io exception ocurred!");
                    break;
            }

        } finally {
            // 关闭输入流
            new Thread() {
                @Override
                public void run() {
                    // The input stream is closed on its own thread, so finally does not wait on
                    // it. The close may therefore finish after onTaskFinished has run.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        SDKLogUtil.e("IDownloadProcessor", "close input stream exception");
                    }
                }
            }.start();

            // Closes a writer left open by an early return or an exception.
            try {
                if (randomWriter != null) {
                    randomWriter.close();
                    randomWriter = null;
                }

            } catch (IOException e) {
                SDKLogUtil.e("IDownloadProcessor", "close output stream exception");
            }

            // Runs on every path that enters the try block: success, cancel, stop, length or file
            // failure, and I/O failure.
            onTaskFinished();
        }
    }

}
