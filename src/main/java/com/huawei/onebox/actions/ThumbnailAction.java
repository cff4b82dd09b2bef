package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.task.tqueue.DownloadThumbnailTask;

public class ThumbnailAction extends BaseAction {



    /**
     * download thumbnail icon.
     * 
     * @param context context
     * @param ownerBy ownerBy
     * @param nodeId nodeId
     * @param iconPath iconPath
     * @param messageHandler data handleing handler
     */
    public void downloadThumbnailIcon(Context context, String ownerBy, String nodeId, String iconPath,
            final Handler messageHandler) {

        // When getNetworkState reports false, the download is dropped and no message reaches the
        // handler.
        boolean hasWifiConnected = ShareDriveApplication.getInstance().getWifiController().getNetworkState();
        if (!hasWifiConnected) {
            return;
        }
        // A failed token check also returns before any task is queued.
        boolean isTokenAvaiable = checkToken(context, messageHandler);
        if (!isTokenAvaiable) {
            return;
        }
        final IDownloadThumbnailCallback callback = new IDownloadThumbnailCallback() {

            @Override
            public void onFailure(Throwable paramThrowable) {
            }

            @Override
            public void onProgress(int paramInt, long paramLong1, long paramLong2) {
            }

            @Override
            public void onStart() {
            }

            // Only success is reported, as REQUEST_THUMBNAIL_INLOCAL with no obj. Failure, progress
            // and start are ignored, so the handler hears nothing when a download fails.
            @Override
            public void onSuccess(String paramString) {
                
                Message resourceMsg = messageHandler.obtainMessage();
                resourceMsg.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
            
                messageHandler.sendMessage(resourceMsg);
            }

        };
        String token = ShareDriveApplication.getInstance().getAuthorization();
        DownloadThumbnailTask task = new DownloadThumbnailTask(token, ownerBy, nodeId,
                iconPath, callback);
        executeRunTask(task);
    }

}
