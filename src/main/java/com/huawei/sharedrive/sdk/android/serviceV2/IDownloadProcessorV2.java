/*
 * Streams a download from an InputStream into an OutputStream supplied by a subclass, and reports
 * each stage through abstract callbacks that the subclass implements. onDownloading is the only
 * concrete method and drives the callbacks in a fixed order: get the start index and file size,
 * then open the output, signal the start, copy chunk by chunk with progress and a cancel/stop
 * check, and finish with success or failure. Both streams are closed in the finally block.
 * onDownloadFinished fires after success, after an IOException, or when no output stream is
 * available, but not when the input is null.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is used to download file method.<br>
 *
 */
public abstract class IDownloadProcessorV2 {

    private static final String TAG = "IDownloadProcessor";

    /**
     * Each read copies at most 12 * 1024 = 12288 bytes.
     */
    private static final int MAX_BUFF_SIZE = 12 * 1024;

    /**
     * The returned offset seeds currentProgress, so percentages include bytes from an earlier
     * partial download. For example, a start of 6000 and a size of 24000 give 76% after one full
     * 12288-byte chunk.
     */
    protected abstract long getStartIndex(String objectId);

    protected abstract long getFileSize(String objectId);

    protected abstract OutputStream getOutputStream() throws IOException;


    protected abstract void onDownloadStart(long startPos, long filesize);

    protected abstract void onFailure(ClientException exception);

    protected abstract void onProgress(int percent, long currentPos, long len);

    protected abstract void onDownloadFinished();
   
    protected abstract boolean isCanceld();

    protected abstract void onCanceled();
    
    protected abstract boolean isStoped();

    protected abstract void onStoped();

    protected abstract void InputStreamIsInvalid();

    protected abstract void onSuccess();

    public final void onDownloading(InputStream in, String objectId) {
        long currentProgress = getStartIndex(objectId);
        long fileSize = getFileSize(objectId);
        long progress = 0L;
        byte[] buff = new byte[MAX_BUFF_SIZE];
        int len;
        OutputStream outputStream = null;
        // cancel, stop and unexpected errors end without onDownloadFinished
        boolean notifyFinished = false;
        // A null input skips the try block entirely, so neither stream is touched and no finished
        // callback runs.
        if (in == null) {
            InputStreamIsInvalid();
            return;
        }
        try {
            outputStream = getOutputStream();
            // A null output ends the call before onDownloadStart and counts as finished without
            // any success or failure callback.
            if (outputStream == null) {
                notifyFinished = true;
                return;
            }
            onDownloadStart(currentProgress, fileSize);

            while ((len = in.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
                currentProgress += len;
                // The product is computed in long before the int cast, so large files do not
                // overflow. A fileSize of zero throws ArithmeticException, which no catch here
                // handles.
                int oldProgress = (int) (currentProgress * 100 / fileSize);
                // Progress is reported only when the whole percent changes, and len is this
                // chunk's size, not the running total.
                if (progress != oldProgress) {
                    progress = oldProgress;
                    onProgress((int) progress, currentProgress, len);
                }
                // The checks run after the chunk is written, so written bytes stay in the output,
                // which the finally block closes. Cancel is checked before stop.
                if (isCanceld()) {
                    onCanceled();
                    return;
                }
                if(isStoped()){
                    onStoped();
                    return;
                }
            }
            // The stream is closed and nulled here so finally does not close it twice. If this
            // close throws, control goes to the catch block and onFailure runs instead of
            // onSuccess.
            outputStream.close();
            outputStream = null;
            onSuccess();
            notifyFinished = true;
        } catch (IOException e) {
            onFailure(new ClientException(
                    2000, "download task meet io exception"));
            notifyFinished = true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SDKLogUtil.e(TAG, "close input stream exception");
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    SDKLogUtil.e(TAG, "close output stream exception");
                }
            }
            if (notifyFinished) {
                onDownloadFinished();
            }
        }
    }

}
