package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.R;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.util.List;

public class UploadAction extends BaseAction {
    private static final String TAG = UploadAction.class.getName();

    /**
     * upload task.
     * @param context context
     * @param ownerId accountId
     * @param folderID destFolderId
     * @param filePaths filePaths
     * @param handler handler
     */
    public void uploadFile(Context context, String ownerId, String folderID,
            List<String> filePaths, final Handler handler) {
        // Each path is queued as its own UploadTask with its own callback. A path that does not
        // exist is skipped and reported with UPLOAD_FAIL, and later paths in the list are still queued.
        for (String sourceFilePath : filePaths) {
            final SvnFile localFile = new SvnFile(sourceFilePath);
            if (!localFile.exists()) {
                LogUtil.e(TAG, "uploadFile... file not exist:" + sourceFilePath);
                handler.sendEmptyMessage(MessageCode.UPLOAD_FAIL);
                continue;
            }

            String fileName = localFile.getName();
            LogUtil.i(TAG, "uploadFile... fileName:" + fileName);
            IUploadCallback callback = new IUploadCallback() {
                // Success posts UPLOAD_SUCCESS with a FileInfo built from the server response.
                public void onSuccess(FileInfoResponseV2 fileInfo) {
                    FileInfo uploadedFile = new FileInfo();
                    uploadedFile.valueOf(fileInfo);

                    LogUtil.i(TAG, "uploadShareFile onSuccess...");
                    Message msg = new Message();
                    msg.what = MessageCode.UPLOAD_SUCCESS;
                    msg.obj = uploadedFile;
                    handler.sendMessage(msg);
                }

                public void onProgress(int jobId, long completed, long total) {
                }

                public void onFailure(Throwable error) {
                    LogUtil.e(TAG, "uploadShareFile... onFailure:" + error.getLocalizedMessage());
                    // A ClientException is posted with its status code as what and the exception
                    // as obj. Any other error posts UPLOAD_FAIL with no obj.
                    if (error instanceof ClientException) {
                        ClientException clientException = (ClientException) error;
                        Message msg = new Message();
                        msg.what = clientException.getStatusCode();
                        msg.obj = clientException;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(MessageCode.UPLOAD_FAIL);
                    }
                }

                public void onStop() {
                }

                public void onStart() {
                    LogUtil.i(TAG, "uploadShareFile start...");
                }

                @Override
                public void onCanceled() {
                    
                }

                @Override
                public void onDettach() {
                    
                }
            };
            UploadTask uploadTask = new UploadTask(context, ownerId, folderID,
                    sourceFilePath, null);
            uploadTask.setCallback(callback);
            // When the manager rejects the task, only a log line is written, unless the manager
            // holds more than 10 tasks. With 11 or more, UPLOAD_FAIL is also sent.
            boolean isAddSuccess = UploadTaskManager.addTask(uploadTask);
            if (!isAddSuccess) {
                LogUtil.e(TAG,
                        "uploadShareFile... onFailure:"
                                + context.getString(R.string.upload_failed_noneedupload_again));
                int maxTaskCount = 10;
                if (UploadTaskManager.getAllTaskes().size() > maxTaskCount) {
                    handler.sendEmptyMessage(MessageCode.UPLOAD_FAIL);
                }
                
            }
        }
    }
}
