/*
 * Downloads an APK to external storage in a single background thread, reporting its state to the
 * main thread only through integer-coded messages to one Handler. Those messages drive a progress
 * dialog and a status-bar notification, record a "newApkIsDownloading" flag (1 downloading, 2
 * succeeded, 3 failed) in the "settings" preferences, and on success install the file. One
 * instance is kept in a static field; the success and failure messages clear it so a later
 * getInstance call builds a new one. download() must be called on an instance before showProgress
 * has a dialog to show.
 */
package com.huawei.onebox.view.dialog;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.serviceV2.ApkVersionClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.IApkDownloadProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Class方法，单例， 下载Apk，显示更新进度(包括显示dialog及状态栏通知)
 */
public class ProgressDownloader {
    /**
     * Shared instance; stays null until the four-argument getInstance runs, and is reset to null
     * by the 8099 and 8110 messages.
     */
    private static ProgressDownloader mInstance = null;
    // 版本更新提示进度的dialog
    private CloudProgressDialog mUpdateDialog;
    /**
     * File name under the external storage root; both the writer in download() and the installer
     * in message 8003 build the path from it.
     */
    private String mApkName;// 下载到sd卡下的apk名字
    private String mUrl;// 下载的软件版本提供的地址
    // 安装包总大小
    private long mTotalSize = 0;
    private Context mContext;
    private RemoteViews view = null;
    /**
     * Static lock held for a whole download run, so threads from successive instances never
     * download at the same time.
     */
    public static final Object object = new Object();

    private ProgressDownloader(Context context, String apkName, String url, long apkTotalSize) {
        mContext = context;
        mApkName = apkName;
        mUrl = url;
        mTotalSize = apkTotalSize;
        initHandler();
    }

    public static ProgressDownloader getInstance() {
        return mInstance;
    }

    /**
     * Arguments are used only when no instance exists; while one is alive its original name, URL
     * and size win and the new values are ignored.
     */
    public static ProgressDownloader getInstance(Context context, String apkName, String url,
            long apkTotalSize) {
        if (mInstance == null) {
            mInstance = new ProgressDownloader(context, apkName, url, apkTotalSize);
        }
        return mInstance;
    }

    // 发送message消息
    private Handler mHandler;

    /**
     * Every UI change for a download goes through this handler: the download thread only posts
     * message codes, and the dialog, notification and preference updates happen in handleMessage.
     */
    private void initHandler() {
        try {
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Start: marks the download as running (flag 1), builds and shows the
                        // dialog at 0%, and lazily creates the notification manager, RemoteViews
                        // and builder, so a retry reuses those three objects.
                        case 8000:
                            Log.i("liuxiang", "8000 run");
                            // 显示更新的进度条
                            SharedPreferences settings = mContext.getSharedPreferences("settings",
                                    Context.MODE_APPEND);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("newApkIsDownloading", 1);
                            editor.commit();
                            try {
                                mUpdateDialog = new CloudProgressDialog(mContext,
                                        R.style.progress_dialog);
                                mUpdateDialog.setSystemDialog();
                                mUpdateDialog.needShowDialog();
                            } catch (Exception e) {
                                Log.i("liuxiang", "create dialog error" + e.getMessage());
                            }

                            mUpdateDialog.updateMessage("0%");
                            if (manager == null) {
                                manager = (NotificationManager) mContext
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                            }
                            if (view == null) {
                                // 参数1为当前的包名，参数2为当前的layout布局文件
                                view = new RemoteViews(mContext.getPackageName(),
                                        R.layout.view_notify_progress);
                            }
                            if (mNotification == null) {
                                mNotification = new NotificationCompat.Builder(
                                        mContext)
                                        .setSmallIcon(R.drawable.icon_logo)
                                        .setContentTitle("OneBox")
                                        .setContentText(
                                                mContext.getResources().getString(
                                                        R.string.main_activity_update_now_download));
                                mNotification.setTicker(mContext
                                        .getResources().getString(
                                                R.string.main_activity_update_now_download));
                            }
                            view.setProgressBar(R.id.progressBar, 100, 0, false);
                            view.setTextViewText(R.id.tv_progress, "0%");
                            // Notification id 0 is shared by every case here, so later notify
                            // calls replace this one and cancel(0) removes it.
                            manager.notify(0, mNotification.build());
                            break;
                        // Progress: msg.obj carries a whole percent; the dialog is updated only
                        // while it is visible, but the notification always is.
                        case 8001:
                            // 显示进度。
                            int perProgress = (Integer) msg.obj;
                            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                                mUpdateDialog.updateMessage(perProgress + "%");
                            }
                            // 状态栏通知进度
                            mNotification.setProgress(100, perProgress, false);
                            mNotification.setContentText(mContext
                                    .getResources().getString(
                                            R.string.main_activity_update_now_download)
                                    + "\t" + perProgress + "%");
                            manager.notify(0, mNotification.build());
                            break;

                        // Close: dismisses and drops the dialog so showProgress cannot re-show it,
                        // and removes the notification.
                        case 8002:
                            // 关闭更新的进度条
                            if (mUpdateDialog != null) {
                                mUpdateDialog.dismiss();
                                mUpdateDialog = null;
                            }
                            manager.cancel(0);
                            break;

                        // Install: hands the path built from the same external directory and
                        // mApkName that onDownloading wrote to.
                        case 8003:
                            // 下载完成，关闭通知,开始安装。
                            manager.cancel(0);
                            PublicTools.installApk(mContext.getApplicationContext(),
                                    Environment.getExternalStorageDirectory() + "/" + mApkName);
                            break;

                        // Success: records flag 2, detaches and drops the thread, and clears the
                        // singleton; the handler keeps its reference to this object, so the 8003
                        // and 8002 messages sent next still work.
                        case 8099:
                            SharedPreferences setting = mContext.getSharedPreferences("settings",
                                    Context.MODE_APPEND);
                            SharedPreferences.Editor editor2 = setting.edit();
                            editor2.putInt("newApkIsDownloading", 2);
                            editor2.commit();
                            if (mThread != null) {
                                mThread.cancelAttach();
                                mThread = null;
                            }
                            mInstance = null;
                            break;
                        // Failure: records flag 3, shows a toast, rewrites the notification text,
                        // then releases the thread and the singleton like 8099 so a fresh download
                        // can be started.
                        case 8110:
                            // 处理下载失败
                            SharedPreferences downloadFailSetting = mContext.getSharedPreferences(
                                    "settings", Context.MODE_APPEND);
                            SharedPreferences.Editor downloadFailEditor = downloadFailSetting
                                    .edit();
                            downloadFailEditor.putInt("newApkIsDownloading", 3);
                            downloadFailEditor.commit();
                            Toast.makeText(mContext, R.string.apk_download_fail, 2000).show();
                            if (mNotification != null) {
                                mNotification.setContentText(mContext.getResources().getString(
                                        R.string.apk_download_fail));
                                manager.notify(0, mNotification.build());
                            }
                            if (mThread != null) {
                                mThread.cancelAttach();
                                mThread = null;
                            }
                            mInstance = null;
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }

            };
        } catch (Exception e) {
            LogUtil.i("ProgressDownloader", e.getMessage());
        }

    }

    /**
     * Does nothing while mThread is set, so repeated calls during a download cannot start a second
     * thread; mThread is cleared only by 8099 or 8110.
     */
    public void download() {
        if (mThread == null) {
            mHandler.sendEmptyMessage(8000);
            // 开启下载apk文件的线程
            mThread = new MyThread() {
                @Override
                public void run() {
                    synchronized (object) {
                        IApkDownloadProcessor downloadProcessor = new IApkDownloadProcessor() {
                            @Override
                            public void onDownloading(InputStream is, String remoteFilename) {
                                // 下载apk
                                File file = null;
                                FileOutputStream fos = null;
                                try {
                                    if (is != null) {
                                        // Written from the start every time, matching
                                        // getStartIndex returning 0, and an existing file of the
                                        // same name is overwritten.
                                        file = new File(Environment.getExternalStorageDirectory(), mApkName);
                                        fos = new FileOutputStream(file);
                                        byte[] buffer = new byte[1024];
                                        int len = 0;

                                        double downloadProgress = 0;
                                        int perProgress = 0;
                                        DecimalFormat decimalFormat = new DecimalFormat("#");
                                        while ((len = is.read(buffer)) != -1) {
                                            fos.write(buffer, 0, len);
                                            downloadProgress += len;
                                            // Percent is bytes read divided by mTotalSize times
                                            // 100, rounded to a whole number by the "#" pattern;
                                            // for example with mTotalSize 2,000,000, after 80,000
                                            // bytes the value is 4.0, formatted "4".
                                            int realProgress = Integer.valueOf(decimalFormat
                                                    .format((downloadProgress / mTotalSize) * 100));
                                            // A message goes out only when the percent is exactly
                                            // four more than the last one sent; in the example
                                            // above 4 equals 0 + 4, so 4% is sent and the next
                                            // message needs exactly 8.
                                            if (realProgress == perProgress + 4) {
                                                perProgress = realProgress;
                                                Message msg = new Message();
                                                msg.obj = perProgress;
                                                msg.what = 8001;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // 下载失败，交由finally处理
                                    file = null;
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (fos != null) {
                                            fos.flush();
                                            fos.close();
                                        }
                                        if (is != null) {
                                            is.close();
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    // Success requires the written length to equal mTotalSize
                                    // exactly; a null stream leaves file null and so also counts
                                    // as failure. On success the order is reset state (8099),
                                    // install (8003), close the dialog (8002).
                                    if (file != null && file.length() == mTotalSize) {
                                        mHandler.sendEmptyMessage(8099);
                                        // 安装Apk
                                        mHandler.sendEmptyMessage(8003);
                                        // 关闭更新的进度条
                                        mHandler.sendEmptyMessage(8002);
                                    } else {
                                        Log.i("info", "file write error or file size is not equal real size");
                                        // 关闭更新的进度条
                                        mHandler.sendEmptyMessage(8002);
                                        // 下载失败
                                        mHandler.sendEmptyMessage(8110);
                                    }
                                }
                            }

                            @Override
                            public long getFileSize(String remoteFileName) {
                                // Reports the size passed to the constructor instead of asking the
                                // server.
                                return mTotalSize;
                            }

                            @Override
                            public long getStartIndex(String remoteFileName) {
                                // Always requests from byte 0; there is no resume of a partial
                                // file.
                                return 0;
                            }

                            // Client-side failures take the same path as a bad file: close the
                            // dialog, then the 8110 failure handling.
                            @Override
                            public void onFailure(ClientException exception) {
                                // 关闭更新的进度条
                                mHandler.sendEmptyMessage(8002);
                                // 下载失败
                                mHandler.sendEmptyMessage(8110);
                            }
                        };
                        // Called inside the synchronized block, so the lock is held until
                        // downloadApk returns.
                        ApkVersionClientV2.getInstance().downloadApk(mUrl, downloadProcessor);
                    }
                }
            };
            // The context is attached before start and released by cancelAttach in the 8099 and
            // 8110 cases.
            mThread.onAttach(mContext);
            mThread.start();
        }
    }

    /**
     * Re-shows a dialog that exists but is hidden; if there is no dialog, or it is already
     * showing, and no download thread exists, the flag is set to 3.
     */
    public void showProgress() {
        try {
            if (mUpdateDialog != null && !mUpdateDialog.isShowing()) {
                mUpdateDialog.show();
            } else if (mThread == null) {
                SharedPreferences settings = mContext.getSharedPreferences("settings",
                        Context.MODE_APPEND);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("newApkIsDownloading", 3);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NotificationManager manager = null;
    private NotificationCompat.Builder mNotification;

    // 下载apk的线程
    private MyThread mThread;

    /**
     * Thread subclass that only adds a context field, set by onAttach and cleared by cancelAttach.
     */
    private class MyThread extends Thread{
        Context context;

        private void onAttach(Context context){
            this.context = context;
        }

        private void cancelAttach(){
            context = null;
        }
    }
}
