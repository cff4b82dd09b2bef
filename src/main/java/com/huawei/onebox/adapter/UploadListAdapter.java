/*
 * Builds one list row per FileInfo for an upload list and keeps each row's widgets in step with
 * the upload behind it. getView binds a new or recycled row to its file. inituploadTask then looks
 * up the file's UploadTask on a worker thread and attaches a wrapper callback, while
 * initUploadStatus turns the stored transfer status into a message for the row's UI handler.
 * Upload events from the task pass through the wrapper to the row's uploadCallback, which posts
 * them to uploadhandler, so widgets change only on the thread that created the handlers.
 * uploadState is written only by the two handlers and decides what a row click and the delete
 * dialog do.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.List;

public class UploadListAdapter extends BaseAdapter {

    private static final String LOG_TAG = "UploadListAdapter";
    private Context context;
    private List<FileInfo> fileList;
    /**
     * Scratch slot that every getView call overwrites; code that runs later, such as click
     * listeners, must use the local copies taken in getView rather than this field.
     */
    private ViewHolder holder;
    private ICloudDriveService cloudDriveService;

    /**
     * Owner's handler; the delete dialog sends it what=1 with the affected row's view as obj.
     */
    private Handler handler;

    /**
     * All four references are kept as given: context inflates rows and builds dialogs, while
     * cloudDriveService and handler are used later by clicks and the row handlers.
     */
    public UploadListAdapter(Context context, List<FileInfo> fileList, ICloudDriveService cloudDriveService, Handler handler) {
        this.context = context;
        this.fileList = fileList;
        this.cloudDriveService = cloudDriveService;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the list order rather than a particular file.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when the ListView offers no view to recycle; otherwise the holder
        // cached in the tag is reused along with its handlers and callback objects.
        if (convertView == null) {

            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_uploadlist, null);
            // Each inflated row gets its own ViewHolder and so its own Handler instances, created
            // here on the thread calling getView and bound to that thread's Looper.
            holder = new ViewHolder();

            holder.item_uploadlist_img_re = (RelativeLayout) convertView.findViewById(R.id.item_uploadlist_re);
            holder.item_uploadlist_progress = (ProgressBar) convertView.findViewById(R.id.item_uploadlist_progress_horizontal);
            holder.item_uploadlist_name_text = (TextView) convertView.findViewById(R.id.item_uploadlist_name_text);
            holder.item_uploadlist_file_size = (TextView) convertView.findViewById(R.id.item_uploadlist_file_size);
            holder.item_uploadlist_more_tv = (TextView) convertView.findViewById(R.id.item_uploadlist_more_tv);
            holder.item_uploadlist_type_img = (ImageView) convertView.findViewById(R.id.item_uploadlist_type_img);
            holder.item_upload_state_button = (Button) convertView.findViewById(R.id.item_upload_state_button);

            // cache the holder and related data
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //current fileinfo related with current item
        holder.fileInfo = fileList.get(position);

        // Because getView overwrites the holder field on each call, the listeners below capture
        // these final locals so they act on this row and not on whichever row was bound last.
        final ViewHolder itemHolder = holder;
        final View itemView = convertView;

        // Must come after fileInfo is assigned: inituploadTask captures the newly bound file so
        // callbacks from the previous file's task stop reaching this row, and initUploadStatus
        // reads the new file's transfer status.
        inituploadTask(holder);
        initUploadStatus(holder);

        // init view
        holder.item_uploadlist_type_img.setImageResource(R.mipmap.default_file_icon);
        holder.item_uploadlist_name_text.setText(holder.fileInfo.getName());
        // The size goes to changeBKM as its decimal string, for example 2048 becomes "2048".
        holder.item_uploadlist_file_size.setText(PublicTools.changeBKM("" + holder.fileInfo.getSize()));

        // Listeners are replaced on every bind, so a recycled row never keeps a listener for its
        // earlier file.
        holder.item_upload_state_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deleteButtonClick(itemHolder, itemView);
            }
        });

        holder.item_uploadlist_img_re.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                itemClick(itemHolder);

            }
        });
        return convertView;
    }

    private void itemClick(ViewHolder holder) {

        // Only a finished row (uploadState 2, set by either handler) opens its local copy; clicks
        // on waiting or uploading rows do nothing, and nothing opens when no file manager is
        // returned.
        if (holder.uploadState == 2) {
            iFileManager mdmTools = FileManagerFactory.getFileManager(context);
            LogUtil.i(LOG_TAG, "openpath:" + holder.fileInfo.getLoctPath());
            if (mdmTools != null) {
                mdmTools.openFile(holder.fileInfo.getLoctPath(), holder.fileInfo.getSize());
            }
        }

    }

    /**
     * Asks for confirmation before removing the row's record; the cancel button only closes the
     * dialog.
     */
    private void deleteButtonClick(final ViewHolder viewHolder, final View convertViews) {

        final ClouddriveDialog delete = new ClouddriveDialog(context, R.style.dialog_upload,
                R.layout.dialog_filedelete);

        View conventView = delete.getConventView();

        Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
        Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);

        TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
        dialog_prompt_tv.setText(context.getString(R.string.allfile_confirm_delete_filefolder));

        dialog_cancal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                delete.dismiss();
            }
        });

        dialog_OK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                delete.dismiss();

                // Refreshes the holder's task from the service by local path at the moment of
                // confirmation, on the UI thread.
                viewHolder.uploadTask = cloudDriveService.getUploadTask(viewHolder.fileInfo.getLoctPath());

                // what=1 with the row's view tells the owner's handler which row is affected; it
                // is queued before the record is deleted.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = convertViews;
                handler.sendMessage(msg);

                // Each of the three uploadState values ends in deleteDownloadFile with the file's
                // id; any other value deletes nothing.
                if (viewHolder.uploadState == 0) {
                    if (viewHolder.uploadTask != null) {
                    }

                    cloudDriveService.deleteDownloadFile(viewHolder.fileInfo.getId());
                } else if (viewHolder.uploadState == 1) {
                    if (viewHolder.uploadTask != null) {
                    }
                    cloudDriveService.deleteDownloadFile(viewHolder.fileInfo.getId());
                } else if (viewHolder.uploadState == 2) {
                    cloudDriveService.deleteDownloadFile(viewHolder.fileInfo.getId());
                }

            }
        });

        delete.show();

    }

    /**
     * Maps the stored transfer status onto the row handler's codes: 1 waiting (uploadState 0), 2
     * uploading (1), 3 finished (2). Widgets change only when the queued message is handled, after
     * getView returns, and any other status sends nothing, so a recycled row keeps its last look.
     */
    private void initUploadStatus(final ViewHolder holder) {
        if (holder.fileInfo.getTransStatus() == 1) {
            Message msg = new Message();
            msg.what = 1;
            holder.handler.sendMessage(msg);
        } else if (holder.fileInfo.getTransStatus() == 2) {
            // For an in-progress file the callback is attached off the UI thread, and a failure
            // there is only logged.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    if (holder.uploadTask != null) {
                        try {
                            holder.uploadTask.setCallback(holder.uploadCallback);
                        } catch (Exception e) {
                            LogUtil.e(LOG_TAG, "download task set callback fail message:" + e.getLocalizedMessage());
                        }
                    }
                }
            }).start();
            Message msg = new Message();
            msg.what = 2;
            holder.handler.sendMessage(msg);
        } else if (holder.fileInfo.getTransStatus() == 3) {
            Message msg = new Message();
            msg.what = 3;
            holder.handler.sendMessage(msg);
        }
    }

    /**
     * Looks up the file's task by local path on a new worker thread, so getView returns without
     * waiting on the service, and attaches a wrapper tied to this binding. currentCallback is set
     * before the thread starts, so any earlier wrapper for this holder stops forwarding at once.
     */
    private void inituploadTask(final ViewHolder viewHolder) {
        // Read now because viewHolder.fileInfo can change if the row is rebound before the thread
        // runs.
        final String loctPath = viewHolder.fileInfo.getLoctPath();
        final IUploadCallback callback = boundCallback(viewHolder);
        viewHolder.currentCallback = callback;
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    if (cloudDriveService != null) {
                        UploadTask uploadTask = cloudDriveService.getUploadTask(loctPath);
                        if (uploadTask != null) {
                            uploadTask.setCallback(callback);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception the holder's task is cleared and this binding gets no task
                    // callbacks.
                    viewHolder.uploadTask = null;
                    LogUtil.e(LOG_TAG, "inituploadTask fail..." + e.getLocalizedMessage());
                }
            }

        }).start();
    }

    /**
     * Forwards to the row's callback only while the row is still bound to the same file.
     */
    private IUploadCallback boundCallback(final ViewHolder viewHolder) {
        // The file at wrap time; bound() compares it by reference with the holder's current file.
        final FileInfo boundFile = viewHolder.fileInfo;
        return new IUploadCallback() {

            private boolean bound() {
                // Example: a row bound to file A gets wrapper W1; after scrolling it is rebound to
                // B and gets W2, so currentCallback is W2 and fileInfo is B, and every event from
                // A's task through W1 is dropped.
                return viewHolder.currentCallback == this && viewHolder.fileInfo == boundFile;
            }

            @Override
            public void onDettach() {
                if (bound()) {
                    viewHolder.uploadCallback.onDettach();
                }
            }

            @Override
            public void onStop() {
                if (bound()) {
                    viewHolder.uploadCallback.onStop();
                }
            }

            @Override
            public void onSuccess(FileInfoResponseV2 successItem) {
                if (bound()) {
                    viewHolder.uploadCallback.onSuccess(successItem);
                }
            }

            @Override
            public void onStart() {
                if (bound()) {
                    viewHolder.uploadCallback.onStart();
                }
            }

            @Override
            public void onCanceled() {
                if (bound()) {
                    viewHolder.uploadCallback.onCanceled();
                }
            }

            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {
                if (bound()) {
                    viewHolder.uploadCallback.onProgress(currentProgress, currentSize, maxSize);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (bound()) {
                    viewHolder.uploadCallback.onFailure(t);
                }
            }
        };
    }

    /**
     * Per-row state: widgets, bound file and task, status code, and the handlers and callback that
     * update this row. As an inner class it reaches the adapter's cloudDriveService from
     * uploadhandler.
     */
    public class ViewHolder {
        // Progress bar for upload task
        public ProgressBar item_uploadlist_progress;

        public FileInfo fileInfo;

        public RelativeLayout item_uploadlist_img_re;

        // upload file name
        public TextView item_uploadlist_name_text;

        // upload file size
        public TextView item_uploadlist_file_size;

        // upload status text
        public TextView item_uploadlist_more_tv;

        public ImageView item_uploadlist_type_img;

        // upload cancel/clear button
        public Button item_upload_state_button;

        public UploadTask uploadTask;

        // The wrapper from the latest inituploadTask; older wrappers stop forwarding.
        IUploadCallback currentCallback;

        public int uploadState = 0; // 0:not init upload file 1:upload loading 2:upload finish

        // for upload file update
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Driven by initUploadStatus; these codes describe stored status, not live upload
                // events, and only set widgets and uploadState.
                switch (msg.what) {
                // current upload status:not init Upload file
                    case 1:

                        item_uploadlist_progress.setVisibility(View.GONE);
                        item_uploadlist_more_tv.setVisibility(View.VISIBLE);
                        item_uploadlist_more_tv.setText("Waiting upload...");
                        item_upload_state_button.setText("Cancel");
                        uploadState = 0;
                        break;
                    // current uploading status
                    case 2:
                        item_uploadlist_progress.setVisibility(View.VISIBLE);
                        item_uploadlist_more_tv.setVisibility(View.GONE);
                        item_upload_state_button.setText("Cancel");
                        uploadState = 1;
                        break;
                    // upload finished status
                    case 3:
                        item_uploadlist_progress.setVisibility(View.GONE);
                        item_uploadlist_more_tv.setVisibility(View.VISIBLE);
                        item_uploadlist_more_tv.setText(PublicTools.longToString(fileInfo.getLastUpdateDate()));
                        item_upload_state_button.setText("Clear");
                        uploadState = 2;
                        break;
                    default:
                        break;
                }
            }
        };

        // callback function for upload
        IUploadCallback uploadCallback = new IUploadCallback() {

            @Override
            public void onDettach() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onSuccess(FileInfoResponseV2 successItem) {

                // Callbacks only post messages; widget changes happen when uploadhandler, created
                // along with the holder, handles them on its own thread.
                Message msg = new Message();
                msg.what = 2;
                uploadhandler.sendMessage(msg);
                Log.e("~~", "Upload Success");
                LogUtil.i(LOG_TAG, "uploadCallback upload success");
            }

            @Override
            public void onStart() {

                LogUtil.i(LOG_TAG, "uploadCallback start upload");
            }

            @Override
            public void onCanceled() {

            }

            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {
                Message msg = new Message();
                msg.what = 1;
                // arg1 is treated as a percent, matching the bar maximum of 100 that uploadhandler
                // sets.
                msg.arg1 = currentProgress;
                // The sent size is carried as a Long in obj.
                msg.obj = currentSize;
                uploadhandler.sendMessage(msg);

                LogUtil.i(LOG_TAG, "currentProgress:" + currentProgress);

            }

            @Override
            public void onFailure(Throwable t) {
                Message msg = new Message();
                msg.what = 3;
                // what=3 is the failure case in uploadhandler.
                uploadhandler.sendMessage(msg);
                Log.e("~~", "Upload Fail");
                LogUtil.e(LOG_TAG, "upload final Message:" + t.getMessage() + ",LocalizedMessage:" + t.getLocalizedMessage());

            }
        };

        /**
         * Handles callback messages: 1 carries progress (arg1 percent, obj bytes sent), 2 marks
         * success, 3 marks failure.
         */
        Handler uploadhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Uploading
                    case 1:
                        // The maximum is reset on every progress message and the value goes into
                        // the secondary progress, so arg1 of 40 fills 40 of 100.
                        item_uploadlist_progress.setMax(100);
                        item_uploadlist_progress.setSecondaryProgress(msg.arg1);
                        Log.e("~~", "Uploading, currentProgress：" + msg.arg1);
                        // msg.obj is a boxed Long, so "" + msg.obj yields its digits, for example
                        // 5120 becomes "5120" before changeBKM; the label reads sent size over
                        // total size.
                        item_uploadlist_file_size.setText(PublicTools.changeBKM("" + msg.obj) + "/"
                                + PublicTools.changeBKM("" + fileInfo.getSize()));
                        item_upload_state_button.setText("Cancel");
                        uploadState = 1;
                        break;
                    // Upload successful
                    case 2:
                        item_uploadlist_progress.setVisibility(View.GONE);
                        item_uploadlist_more_tv.setVisibility(View.VISIBLE);
                        item_uploadlist_more_tv.setText(PublicTools.longToString(fileInfo.getLastUpdateDate()));
                        item_upload_state_button.setText("Clear");
                        // Stores transfer status 3 for the file id, the code initUploadStatus maps
                        // to the finished look on later binds.
                        cloudDriveService.updateDownloadState(fileInfo.getId(), 3);
                        item_uploadlist_file_size.setText(PublicTools.changeBKM("" + fileInfo.getSize()));
                        uploadState = 2;
                        break;
                    // Upload failed
                    case 3:
                        // Failure leaves uploadState unchanged, so a row that was uploading stays
                        // at 1 and a row click does not open it.
                        item_uploadlist_progress.setVisibility(View.GONE);
                        item_uploadlist_more_tv.setVisibility(View.VISIBLE);
                        item_uploadlist_more_tv.setText("Upload failed");
                        item_upload_state_button.setText("Clear");
                        break;
                    default:
                        break;
                }
            }
        };

    }

}
