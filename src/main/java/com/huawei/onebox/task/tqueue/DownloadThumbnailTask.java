/*
 * Downloads one file's thumbnail through the shared FileClientV2 and writes it to a local path,
 * reporting start, progress, success and failure to a callback. The constructor stores the request
 * data and swaps a null callback for a no-op one. run builds the request and passes a processor to
 * downloadImageThum. The processor's onSuccess replaces any file at the path with the streamed
 * bytes, then in its finally block closes the stream and either reports success or deletes the
 * file; its onFailure deletes the file and reports the error. The isSuccess field carries the
 * copy's outcome into that finally block.
 */
package com.huawei.onebox.task.tqueue;

import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.service.FileClient;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileOutputStream;

import java.io.InputStream;

public class DownloadThumbnailTask implements Runnable {
    private static final String LOG_TAG = "DownloadThumbnailTask";
    private final String authorization;
    private final String ownerID;
    private final String fileId;
    private final String iconPath;
    /**
     * Never null after construction, since a null argument is swapped for a no-op implementation;
     * setCallback stores its argument without that swap.
     */
    private IDownloadThumbnailCallback callback = null;
    /**
     * Set by the processor's onSuccess copy and read in its finally block to choose between
     * reporting success and deleting the file.
     */
    private boolean isSuccess = false;
    private FileClientV2 client = null;

    /**
     * 缩略图下载任务的构造方法
     *
     * @param authorization
     * String 服务器端所需鉴权信息
     * @param ownerID
     * String 文件ownerId
     * @param fileId
     * String 文件ID
     * @param filePath
     * String 缩略图保存地址
     * @param callback
     * IDownloadThumbnailCallback  回调接口
     */
    public DownloadThumbnailTask(final String authorization, final String ownerID, final String fileId,
                                 final String filePath, final IDownloadThumbnailCallback callback) {
        this.authorization = authorization;
        this.ownerID = ownerID;
        this.fileId = fileId;
        this.iconPath = filePath;

        this.callback = callback == null ? new IDownloadThumbnailCallback() {

            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onProgress(int value, long currentCount,
                                   long totalSize) {
            }

            @Override
            public void onSuccess(String fileId) {

            }

            @Override
            public void onStart() {

            }
        } : callback;


        // The field initializer has just set client to null, so this always takes the shared
        // FileClientV2 instance.
        if (client == null) {
            client = FileClientV2.getInstance();
        }
    }

    @Override
    public void run() {

        ImageThumRequest thumRequest = new ImageThumRequest();
        thumRequest.setFileId(this.fileId);
        thumRequest.setOwnerID(this.ownerID);
        // Asks the server for a thumbnail at least 75 by 75.
        thumRequest.setMinHeight(75);
        thumRequest.setMinWidth(75);

        FileClient.ThumbDownloadProcessor processor = new FileClient.ThumbDownloadProcessor() {

            @Override
            public void onSuccess(InputStream inputStream) {
                isSuccess = false;
                callback.onStart();
                SvnFileOutputStream fos = null;

                SvnFile file = new SvnFile(iconPath);
                try {
                    // Any earlier file is deleted and recreated, along with missing parent
                    // directories, so the copy starts from an empty file.
                    if(file.exists()) {
                        file.delete();
                    }
                    SvnFile dirs = new SvnFile(file.getParent());
                    if (!dirs.exists() ) {
                        dirs.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new SvnFileOutputStream(file);
                    byte[] buff = new byte[12288];
                    int len = 0;
                    long count = 0;
                    // Progress is reported only at 0 and 100, with the running byte count used as
                    // both current and total; a 30000-byte thumbnail gives onProgress(0, 0, 0)
                    // then onProgress(100, 30000, 30000).
                    callback.onProgress(0, count, count);
                    while ((len = inputStream.read(buff)) != -1) {

                        fos.write(buff, 0, len);
                        count += len;
                    }

                    callback.onProgress(100, count, count);
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                    LogUtil.e(LOG_TAG, "[" + iconPath + "]" + e.getLocalizedMessage());
                    callback.onFailure(e.fillInStackTrace());
                } finally {
                    // The stream is closed before onSuccess, so the callback sees the complete
                    // file.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (isSuccess) {
                            LogUtil.i(LOG_TAG, "[" + iconPath
                                    + "]onSuccess:");
                            callback.onSuccess(fileId);
                        } else {
                            LogUtil.e(LOG_TAG, "[" + iconPath
                                    + "]onSuccess fail, need to delete it:" +
                                    file.length());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                        LogUtil.e(LOG_TAG, "fos.close()[" + iconPath
                                + "]" + e.getLocalizedMessage());
                        callback.onFailure(e.fillInStackTrace());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                isSuccess = false;
                LogUtil.e(LOG_TAG, "onFailure[" + iconPath
                        + "]" + e.getLocalizedMessage());
                SvnFile file = new SvnFile(iconPath);
                if (file.exists()) {
                    file.delete();
                }
                callback.onFailure(e.fillInStackTrace());
            }
        };

        client.downloadImageThum(thumRequest,
                this.authorization, processor);
    }

    public void setCallback(IDownloadThumbnailCallback callback) {
        this.callback = callback;
    }
}
