/*
 * Uploads a local file to the cloud drive service, shows its progress in a status-bar
 * notification, and reports the result to a caller's Handler as Message codes. Each public method
 * first checks that the file exists. It then builds an IUploadCallback whose onStart creates the
 * notification builder, which onProgress, onSuccess and onFailure later update under
 * notificationID. Both uploadStream variants call the service from a new thread, while
 * uploadShareFile calls it on the caller's thread. The builder and the ID are instance fields
 * shared by every upload started from one instance, and each callback reads them when it runs.
 */
package com.huawei.onebox.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DataUploadUtil {
    /**
     * Null until a callback's onStart assigns it; the progress, success and failure callbacks
     * dereference it, so on this instance they rely on onStart having run first.
     */
    private NotificationCompat.Builder mNotification;
    private NotificationManager mNotificationManager;
    /**
     * Comes from the static ClientConfig.NOTIFICATION_ID counter. The constructor and each
     * uploadShareFile call take a new value from it; uploadStream keeps whatever value the
     * instance already holds.
     */
    private int notificationID;
    private Context context;
    private String folderID;
    private ICloudDriveService shareDriveService;

    /**
     * Instantiates a new data upload util.
     *
     * @param content the content
     * @param mshareDriveService the mshare drive service
     */
    public DataUploadUtil(Context content, ICloudDriveService mshareDriveService) {
        this.context = content;
        shareDriveService = mshareDriveService;
        // Pre-increment: if the counter is 5, this instance posts under 6 and the counter is left
        // at 6, so the next allocation yields 7.
        notificationID = ++ClientConfig.NOTIFICATION_ID;
        mNotificationManager =
                (NotificationManager) content.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     *
     * uploadStream.
     *
     * @param pFolderId          folder id.
     * @param pFileName          file path.
     * @param pHandler           handler.
     */
    @Deprecated
    public void uploadStream(final String pFolderId, final String pFileName, final Handler pHandler) {
        // The file manager answers both the existence check and the display name. A missing file
        // sends code 6 and starts neither a thread nor a notification.
        iFileManager ifm = FileManagerFactory.getFileManager(context);
        boolean isExist = ifm.fileIsExist(pFileName);
        if (!isExist) {
            pHandler.sendEmptyMessage(6);
        } else {
            // Used as the notification title and as the prefix of the success and failure texts.
            final String name = ifm.getFileName(pFileName);

            IUploadCallback callback = new IUploadCallback() {

                @Override
                public void onSuccess(FileInfoResponseV2 successItem) {
                    Message msg = new Message();
                    // Success code 3: msg.obj holds the local path, and the data Bundle carries
                    // the folder ID, the server-assigned file ID and the same path.
                    msg.what = 3;
                    msg.obj = pFileName;
                    Bundle bundle = new Bundle();
                    bundle.putString("folderID", pFolderId);
                    bundle.putString("fileID", successItem.getId());
                    bundle.putString("filePath", pFileName);
                    msg.setData(bundle);
                    mNotification.setContentText(name + "  "
                            + context.getResources().getString(R.string.fileListadapter_upload_success));
                    // The success text is posted, and the notification under the same ID is
                    // cancelled right after, so it leaves the status bar; the handler is told
                    // last.
                    mNotificationManager.notify(notificationID, mNotification.build());
                    mNotificationManager.cancel(notificationID);
                    pHandler.sendMessage(msg);
                }

                @Override
                public void onStart() {
                    // The builder is created only here, with the file name as title, an "upload"
                    // text and the app logo.
                    mNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_logo)
                            .setContentTitle(name).setContentText(
                                    context.getResources().getString(R.string.upload_Notification_title));
                    // Auto-cancel is off, so tapping the notification does not remove it;
                    // onSuccess and onFailure remove it with cancel.
                    mNotification.setAutoCancel(false);
                    mNotification
                            .setTicker(context.getResources().getString(R.string.upload_Notification_title));
                    Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                    notificationIntent.addCategory("android.intent.category.LAUNCHER");
                    // Tapping opens LoginActivity as a launcher entry in a new task, reset if
                    // needed, through a PendingIntent with request code 0 and no flags.
                    notificationIntent.setClass(context, LoginActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    PendingIntent contentIntent =
                            PendingIntent.getActivity(context, 0, notificationIntent, 0);
                    mNotification.setContentIntent(contentIntent);
                    // Determinate bar with a fixed maximum of 100, starting at 0 and shown as "
                    // 0%".
                    mNotification.setProgress(100, 0, false);
                    mNotification.setContentText(context.getResources().getString(
                            R.string.upload_Notification_title) + "    0%");
                    mNotificationManager.notify(notificationID, mNotification.build());
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onProgress(int progress, long currentSize, long maxSize) {
                    mNotification.setContentTitle(name);
                    // progress is read as a percentage of 100. For example, 42 sets the bar to
                    // 42/100 and the text to the title plus "    42%"; currentSize and maxSize are
                    // not read.
                    mNotification.setProgress(100, progress, false);
                    mNotification.setContentText(context.getResources().getString(
                            R.string.upload_Notification_title) + "    " + progress + "%");

                    mNotificationManager.notify(notificationID, mNotification.build());
                }

                @Override
                public void onFailure(Throwable error) {
                    Message msg = new Message();
                    // Failure code 4 carries no data. The handler is told before the failure text
                    // is posted and the notification is cancelled.
                    msg.what = 4;
                    pHandler.sendMessage(msg);
                    mNotification.setContentText(name + "  "
                            + context.getResources().getString(R.string.fileListadapter_upload_failed));
                    mNotificationManager.notify(notificationID, mNotification.build());
                    mNotificationManager.cancel(notificationID);
                }

                @Override
                public void onDettach() {
                }

                @Override
                public void onCanceled() {
                }
            };

            // The upload runs off the calling thread. If the service is null the handler gets no
            // message; an exception escaping uploadFile is reported to the handler as 4.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (shareDriveService!= null) {
                            // The stream is opened here from the same path. If that throws, the
                            // catch below sends code 4 and no callback runs.
                            shareDriveService.uploadFile(pFolderId, pFileName, new FileInputStream(pFileName),
                                    callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pHandler.sendEmptyMessage(4);
                    }
                    // This anonymous Thread has no Runnable target, so super.run() does nothing.
                    super.run();
                }
            };
            thread.start();
        }
    }

    public void uploadStream(final String pFolderId, final String pFileName, final String fileEncPath, final InputStream inputStream, final Handler pHandler) {
        // The file manager is chosen using fileEncPath, and it, not java.io.File, decides whether
        // pFileName exists.
        iFileManager ifm = FileManagerFactory.getFileManager(context, fileEncPath);
        boolean isExist = ifm.fileIsExist(pFileName);
        if (!isExist) {
            // As in the deprecated variant, a missing file reports code 6 and nothing is uploaded.
            pHandler.sendEmptyMessage(6);
        } else {
            final String name = ifm.getFileName(pFileName);

            IUploadCallback callback = new IUploadCallback() {

                @Override
                public void onSuccess(FileInfoResponseV2 successItem) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = pFileName;
                    Bundle bundle = new Bundle();
                    bundle.putString("folderID", pFolderId);
                    bundle.putString("fileID", successItem.getId());
                    bundle.putString("filePath", pFileName);
                    // Beyond the fields of the deprecated variant, the success Bundle also returns
                    // fileEncPath under its own key.
                    bundle.putString("fileEncPath", fileEncPath);
                    msg.setData(bundle);
                    mNotification.setContentText(name + "  "
                            + context.getResources().getString(R.string.fileListadapter_upload_success));
                    mNotificationManager.notify(notificationID, mNotification.build());
                    mNotificationManager.cancel(notificationID);
                    // The notification is cancelled before the handler learns of success, so the
                    // status bar is cleared first.
                    pHandler.sendMessage(msg);
                }

                @Override
                public void onStart() {
                    // Same builder setup as the deprecated variant; the other callbacks here
                    // depend on it in the same way.
                    mNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_logo)
                            .setContentTitle(name).setContentText(
                                    context.getResources().getString(R.string.upload_Notification_title));
                    mNotification.setAutoCancel(false);
                    mNotification
                            .setTicker(context.getResources().getString(R.string.upload_Notification_title));
                    Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                    notificationIntent.addCategory("android.intent.category.LAUNCHER");
                    notificationIntent.setClass(context, LoginActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    PendingIntent contentIntent =
                            PendingIntent.getActivity(context, 0, notificationIntent, 0);
                    mNotification.setContentIntent(contentIntent);
                    mNotification.setProgress(100, 0, false);
                    mNotification.setContentText(context.getResources().getString(
                            R.string.upload_Notification_title) + "    0%");
                    mNotificationManager.notify(notificationID, mNotification.build());
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onProgress(int progress, long currentSize, long maxSize) {
                    mNotification.setContentTitle(name);
                    // Same percentage handling: a progress of 75 gives a 75/100 bar and the text
                    // ending in "    75%".
                    mNotification.setProgress(100, progress, false);
                    mNotification.setContentText(context.getResources().getString(
                            R.string.upload_Notification_title) + "    " + progress + "%");

                    mNotificationManager.notify(notificationID, mNotification.build());
                }

                @Override
                public void onFailure(Throwable error) {
                    Message msg = new Message();
                    // Failure reports code 4 with no Bundle, as in the deprecated variant.
                    msg.what = 4;
                    pHandler.sendMessage(msg);
                    mNotification.setContentText(name + "  "
                            + context.getResources().getString(R.string.fileListadapter_upload_failed));
                    mNotificationManager.notify(notificationID, mNotification.build());
                    mNotificationManager.cancel(notificationID);
                }

                @Override
                public void onDettach() {
                }

                @Override
                public void onCanceled() {
                }
            };

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (shareDriveService!= null) {
                            // The caller-supplied stream is passed through unchanged; this class
                            // neither opens it nor closes it.
                            shareDriveService.uploadFile(pFolderId, pFileName, fileEncPath, inputStream,
                                    callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only exceptions thrown synchronously by uploadFile reach here; failures
                        // the service reports later arrive through onFailure.
                        pHandler.sendEmptyMessage(4);
                    }
                    super.run();
                }
            };
            thread.start();
        }
    }

    /**
     * <br>
     *
     * @param folderIDNew  new folder ID
     * @param fileNamePath file path
     * @param handler      Handler
     */
    public void uploadShareFile(final String folderIDNew, final String fileNamePath,
            final Handler handler) {
        // Stored in a field, and a later call on the same instance overwrites it. When it is null
        // or empty the file goes to folder "0", and the success bundle reports "0".
        folderID = folderIDNew;
        // Existence here is checked with java.io.File directly, and a missing file reports code 5
        // rather than 6.
        File uploadFile = new File(fileNamePath);
        final boolean isExistFile = uploadFile.exists();
        if (!isExistFile) {
            handler.sendEmptyMessage(5);
        } else {
            final String name = uploadFile.getName();
            IUploadCallback callback = new IUploadCallback() {
                @Override
                public void onSuccess(FileInfoResponseV2 successItem) {
                    mNotification.setContentText(name + "  "
                            + context.getResources().getString(R.string.fileListadapter_upload_success));
                    mNotificationManager.notify(notificationID, mNotification.build());
                    mNotificationManager.cancel(notificationID);
                    Message msg = new Message();
                    // Success here uses code 1003 instead of 3, and msg.obj stays unset.
                    msg.what = 1003;
                    Bundle bundle = new Bundle();
                    bundle.putString("folderID",
                            (folderIDNew == null || folderIDNew.equals("")) ? "0" : folderIDNew);
                    bundle.putString("fileID", successItem.getId());
                    bundle.putString("filePath", fileNamePath);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                @Override
                public void onStart() {
                    mNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_logo)
                            .setContentTitle(name).setContentText(
                                    context.getResources().getString(R.string.upload_Notification_title));
                    mNotification.setAutoCancel(false);
                    mNotification
                            .setTicker(context.getResources().getString(R.string.upload_Notification_title));
                    Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                    notificationIntent.addCategory("android.intent.category.LAUNCHER");
                    notificationIntent.setClass(context, LoginActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    PendingIntent contentIntent =
                            PendingIntent.getActivity(context, 0, notificationIntent, 0);
                    mNotification.setContentIntent(contentIntent);
                    mNotification.setProgress(100, 0, false);
                    mNotification.setContentText(context.getResources().getString(
                            R.string.upload_Notification_title) + "    0%");
                    mNotificationManager.notify(notificationID, mNotification.build());
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onProgress(int progress, long currentSize, long maxSize) {
                    mNotification.setContentTitle(name);
                    mNotification.setProgress(100, progress, false);
                    mNotification.setContentText(context.getResources().getString(
                            R.string.upload_Notification_title) + "    " + progress + "%");

                    mNotificationManager.notify(notificationID, mNotification.build());
                }

                @Override
                public void onFailure(Throwable error) {
                    Message msg = new Message();
                    msg.what = 4;
                    Bundle data = new Bundle();
                    data.putString("uploadFilename", name);
                    // The failed file's name goes in a Bundle placed in msg.obj under
                    // "uploadFilename", not in the message data as on success.
                    msg.obj = data;
                    handler.sendMessage(msg);
                    mNotification.setContentText(name + "  "
                            + context.getResources().getString(R.string.fileListadapter_upload_failed));
                    mNotificationManager.notify(notificationID, mNotification.build());
                    mNotificationManager.cancel(notificationID);
                }

                @Override
                public void onDettach() {
                }

                @Override
                public void onCanceled() {
                }
            };
            // A fresh ID per call keeps this upload's notification from replacing one posted under
            // the previous ID. Callbacks read the field when they run, so they use whatever ID the
            // instance holds at that moment.
            notificationID = ++ClientConfig.NOTIFICATION_ID;
            if (folderIDNew == null || folderIDNew.equals("")) {
                // Upload to the root folder when no folder is given
                String folderId = "0";
                if(shareDriveService!= null){
                    // No thread is started: uploadFile runs on the caller's thread, an exception
                    // it throws reaches the caller, and a null service means the handler gets no
                    // message.
                    shareDriveService.uploadFile(folderId, fileNamePath, callback);
                }
            } else {
                if (shareDriveService != null) {
                    shareDriveService.uploadFile(folderIDNew, fileNamePath, callback);
                }
            }
        }
    }
}
