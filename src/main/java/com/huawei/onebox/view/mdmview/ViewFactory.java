/*
 * Prepares a file for preview on a worker thread started by the constructor and reports through an
 * IViewCallback. ViewRunnable resolves the file name with the file manager, requests landscape for
 * video types, then reports onStart and rising random progress values before posting message 1 to
 * its Handler. The handler runs openONOMDMView, which checks that the SvnFile exists and is
 * non-empty. Image, document and archive types are opened read-only through SecReader, and the
 * Activity finishes on success; other types show a toast and finish. Failures go to onFail, and a
 * null callback is replaced by a no-op one.
 */
package com.huawei.onebox.view.mdmview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.doc.OpenDocOption;
import com.huawei.anyoffice.sdk.doc.SecReader;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoRecommendedAppException;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.util.Random;

public class ViewFactory {

    private static final String TAG = "ViewFactory";

    /**
     * Volatile because the worker thread reads it while setCallback may replace it from another
     * thread.
     */
    private volatile IViewCallback callback;
    private Context context;

    private Random random;

    private class ViewRunnable implements Runnable {
        private String mdmFilePath;
        private String tmpFileName = "";
        private iFileManager mdmTools = null;

        /**
         * new Handler() binds to the Looper of the thread that builds the ViewRunnable, which is
         * the thread calling the ViewFactory constructor; that thread needs a Looper, and the
         * opening and the toast run there.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        LogUtil.i(TAG, "handler initNONMDMView");
                        openONOMDMView();
                        break;

                    default:
                        break;
                }
            }};

        public ViewRunnable(String mdmFilePath) {
            this.mdmFilePath = mdmFilePath;
            // The file manager and file name are resolved on the constructing thread, before the
            // worker starts.
            mdmTools = FileManagerFactory.getFileManager(context);
            tmpFileName = mdmTools.getFileName(mdmFilePath);
        }

        @Override
        public void run() {
            // Only exceptions from the worker's part are caught here; openONOMDMView runs on the
            // handler's thread and catches only the two SDK exceptions itself.
            try {
                initView();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(e);
            }
        }

        private void initView() {
            if (PublicTools.isFileType(tmpFileName, Constant.VIDEO_TYPE)) {
                LogUtil.i(TAG, "file type is video need set screen landscape...");
                Activity activity = (Activity) context;
                // Orientation changes only when the Activity currently requests portrait.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            callback.onStart();
            callback.onProgress(getRandomProgress(0, 10));

            LogUtil.i(TAG, "is not MDM WPS Type, need copy file to safe area..");
            initNONMDMView();

        }

        private void initNONMDMView() {
            LogUtil.i(TAG, "mdmPath:" + mdmFilePath);
            // Each band's value lies in [start, end), so the reported progress strictly rises, for
            // example 10–19 then 20–29, and never reaches 100.
            callback.onProgress(getRandomProgress(10, 20));

            callback.onProgress(getRandomProgress(20, 30));
            callback.onProgress(getRandomProgress(30, 50));

            callback.onProgress(getRandomProgress(50, 70));
            callback.onProgress(getRandomProgress(70, 90));

            callback.onProgress(getRandomProgress(90, 100));

            // Message 1 moves the rest of the work to the handler's thread.
            handler.sendEmptyMessage(1);
        }

        private void openONOMDMView() {
            // A null or empty name from the file manager is treated as a missing file.
            if (tmpFileName == null || "".equals(tmpFileName)) {
                LogUtil.e(TAG, "[openONOMDMView]file not exist");
                Exception e = new Exception("file not exist");
                callback.onFail(e);
                return;
            }

            SvnFile file = new SvnFile(mdmFilePath);
            LogUtil.i(TAG, "[openONOMDMView]file exists:" + file.exists() + ", path:" + file.getAbsolutePath() + " | size:" + file.length());

            // A zero-length file counts as missing as well.
            if (!(file.exists() && 0 < file.length())) {
                LogUtil.e(TAG, "[openONOMDMView]file not exist");
                Exception e = new Exception("file not exist");
                callback.onFail(e);
            } else if (PublicTools.isFileType(tmpFileName, Constant.IMAGE_TYPE)
                    || PublicTools.isFileType(tmpFileName, Constant.DOCUMENT_TYPE)
                    || PublicTools.isFileType(tmpFileName, Constant.RAR_TYPE) ) {

                try {
                    SecReader secReader = new SecReader();
                    OpenDocOption option = new OpenDocOption();
                    option.setContext(context);
                    option.setFilePath(file.getAbsolutePath());
                    option.setPackageName(ShareDriveApplication.getInstance().getPackageName());
                    // The document is opened in read mode "r".
                    option.setOpenMode("r");
                    boolean ret = secReader.openDocWithSDK(option);
                    // A false result from openDocWithSDK is reported as a failure; on success the
                    // hosting Activity is finished.
                    if (!ret) {
                        Exception e = new Exception("view not exist");
                        callback.onFail(e);
                    } else {
                        ((Activity)context).finish();
                    }
                } catch (NoRMSAppFoundException | NoRecommendedAppException e) {
                    e.printStackTrace();
                    callback.onFail(e);
                }
            } else {
                // For unsupported types the user gets a toast and the Activity finishes without
                // calling the callback.
                Toast.makeText(context, R.string.no_way_to_open_file, Toast.LENGTH_SHORT).show();
                ((Activity)context).finish();
            }
        }
    }

    public ViewFactory(Context context, String mdmFilePath, IViewCallback callback) {
        this.context = context;
        this.callback = callback;
        random = new Random();

        // The no-op callback lets every call site call callback without a null check.
        if (this.callback == null) {
            this.callback = new IViewCallback() {
                @Override
                public void onSuccess(View view) {}

                @Override
                public void onStart() {}

                @Override
                public void onProgress(int progress) {}

                @Override
                public void onFail(Exception e) {}
            };
        }

        // Work starts during construction, so a later setCallback may miss early calls such as
        // onStart.
        previewerForMDMPath(mdmFilePath);
    }

    private void previewerForMDMPath(String mdmFilePath) {
        Thread thread = new Thread(new ViewRunnable(mdmFilePath));
        thread.start();
    }

    public void setCallback(IViewCallback callback) {
        this.callback = callback;
    }

    private int getRandomProgress(int start, int end) {
        int result = 0;
        try {
            if (random == null) {
                random = new Random();
            }
            // nextInt(end - start) gives 0 to end-start-1, so (10, 20) yields 10–19; if end is not
            // greater than start, the IllegalArgumentException is caught and 0 is returned.
            result = start + random.nextInt(end-start);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
