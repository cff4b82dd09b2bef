/*
 * Downloads a thumbnail from a URL into a local file over a plain HttpURLConnection, on whatever
 * thread runs it. run reports onStart, then streams the body to iconPath in 512-byte chunks with
 * whole-percent progress. onSuccess fires only when the body was fully written and both streams
 * closed without error.
 */
package com.huawei.onebox.task.tqueue;

import android.content.Context;

import com.huawei.onebox.callback.IShareDownloadThumbnailCallback;
import com.huawei.onebox.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareDownloadThumbnailTask implements Runnable {

    private static final String LOG_TAG = "ShareDownloadThumbnailTask";

    private final String iconUrl;

    private final String iconPath;

    private final Context context;

    private IShareDownloadThumbnailCallback callback = null;

    /**
     * Reset at the start of each run and read in finally to decide whether onSuccess fires.
     */
    private boolean isSuccess = false;

    public ShareDownloadThumbnailTask(Context context, String iconUrl, String iconPath,
            IShareDownloadThumbnailCallback callback) {
        this.context = context;
        this.iconUrl = iconUrl;
        this.iconPath = iconPath;
        // A null callback is replaced with a no-op one, so run calls it unguarded.
        if (callback == null) {
            callback = new IShareDownloadThumbnailCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onStart() {}

                @Override
                public void onProgress(int currentProgress, long currentSize, long maxSize) {}

                @Override
                public void onFailure(Throwable error) {}
            };
        }
        this.callback = callback;
    }

    @Override
    public void run() {
        isSuccess = false;
        callback.onStart();
        InputStream in = null;
        FileOutputStream fos = null;
        File iFile = new File(iconPath);
        HttpURLConnection con = null;
        try {
            URL connectUrl = new URL(iconUrl);
            con = (HttpURLConnection) connectUrl.openConnection();
            con.setDoInput(true);
            con.connect();
            int responseCode = con.getResponseCode();
            // Any status other than 200 fails without opening an output stream on iconPath.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // getContentLength is -1 when the length is unknown; the maxProgress > 0 check
                // below then suppresses progress.
                double maxProgress = con.getContentLength();
                double currentProgress = 0;
                double newProgress = 0;
                double oldProgress = 0;
                in = con.getInputStream();
                fos = new FileOutputStream(iFile);
                byte[] buff = new byte[512];
                int len = -1;
                while ((len = in.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                    currentProgress += len;
                    newProgress = 100 * currentProgress / maxProgress;
                    // Reports only when the whole-number percent changes; with 2048 bytes, a first
                    // 512-byte read gives 25 and onProgress(25, 512, 2048), while reads that leave
                    // the integer percent unchanged report nothing.
                    if (maxProgress > 0 && (int) oldProgress != (int) newProgress) {
                        oldProgress = newProgress;
                        callback.onProgress((int) oldProgress, (long) currentProgress,
                                (long) maxProgress);
                    }
                }
                isSuccess = true;
            } else {
                isSuccess = false;
                Exception e = new Exception("download tumbnail icon fail:connect server fail!");
                LogUtil.e(LOG_TAG, "[" + iconPath + "]" + e.getLocalizedMessage());
                callback.onFailure(e.fillInStackTrace());
            }
        } catch (Exception e) {
            isSuccess = false;
            // The file is deleted only if the output stream was opened, that is, the failure came
            // after the file was created.
            if (fos != null) {
                iFile.delete();
            }
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "[" + iconPath + "]" + e.getLocalizedMessage());
            callback.onFailure(e.fillInStackTrace());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // onSuccess waits until both streams are closed, so listeners see a closed file; a
                // close failure turns it into onFailure instead.
                if (isSuccess) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "[" + iconPath + "]" + e.getLocalizedMessage());
                callback.onFailure(e.fillInStackTrace());
            }
            // The connection is disconnected last, on every path.
            if (con != null) {
                con.disconnect();
            }
        }

    }

    public void setCallback(IShareDownloadThumbnailCallback callback) {
        this.callback = callback;
    }

}
