/*
 * Feeds a list of FileInfo download entries into list rows, one row per entry with a progress bar,
 * name, size, status text and a Cancel/Clear button. getView binds each row through a ViewHolder,
 * asks the cloud drive service for the row's DownloadTask on a worker thread, and posts the
 * entry's transfer status to the holder's handler. That handler sets the status views and the
 * holder's downloadState (0 waiting, 1 downloading, 2 finished). For running downloads, a callback
 * filtered by isBound feeds progress and completion into the holder's second handler. Tapping a
 * row opens finished files; the button confirms through a dialog, notifies the adapter's handler,
 * then cancels or deletes by downloadState.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.callback.IDownloadCallback;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;

import java.util.List;

/**
 * 下载管理界面 Adapter
 */
public class DownloadListAdapter extends BaseAdapter {
    private static final String LOG_TAG = "DownloadListAdapter";

    private Context context;

    /**
     * 所有文件和文件夹信息
     */
    private List<FileInfo> filefolderInfo;
    /**
     * Source of DownloadTask lookups and of the delete and state-update calls made from the rows.
     */
    private ICloudDriveService cloudDriveService;
    /**
     * Receives a message with what 1 and the row's View as obj when the user confirms deleting a
     * row; it is sent before the service is asked to cancel or delete.
     */
    private Handler handler;

    /**
     * The list is kept by reference, so entries the caller adds or removes show up in getCount and
     * getView once the adapter is refreshed with notifyDataSetChanged.
     */
    public DownloadListAdapter(Context context, List<FileInfo> fileFolderInfo, ICloudDriveService cloudDriveService, Handler handler) {
        this.context = context;
        this.filefolderInfo = fileFolderInfo;
        this.cloudDriveService = cloudDriveService;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return this.filefolderInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return filefolderInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are removed from the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated, its
        // subviews are looked up once and the ViewHolder is stored on the view's tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            //将xml布局转为view
            convertView = inflater.inflate(R.layout.item_download_list, null);

            holder = new ViewHolder();
            holder.item_downloadlist_progress_horizontal = (ProgressBar) convertView.findViewById(R.id.item_downloadlist_progress_horizontal);///进度条
            holder.item_downloadlist_name_text = (TextView) convertView.findViewById(R.id.item_downloadlist_name_text);///文件名称
            holder.item_downloadlist_file_size = (TextView) convertView.findViewById(R.id.item_downloadlist_file_size);///文件大小
            holder.item_downloadlist_more_tv = (TextView) convertView.findViewById(R.id.item_downloadlist_more_tv);///更多
            holder.item_downloadlist_type_img = (ImageView) convertView.findViewById(R.id.item_downloadlist_type_img);///ICON
            holder.item_download_state_button = (Button) convertView.findViewById(R.id.item_download_state_button);///更多 点击Button
            holder.item_downloadlist_re = (RelativeLayout) convertView.findViewById(R.id.item_downloadlist_re);///布局
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listeners below are created on every bind and capture these final copies; since the
        // holder belongs to the view, a click reads whatever fileInfo and downloadState the holder
        // holds at that moment.
        final ViewHolder finalHolder = holder;
        final View itemView = convertView;

        // Rebinding the holder to the new entry is what lets isBound reject callbacks still
        // arriving for the file this recycled row showed earlier.
        holder.fileInfo = this.filefolderInfo.get(position);

        // Starts a background lookup whose result lands in holder.downloadTask later; nothing here
        // waits for it, so the field may still be unset or stale right after binding.
        initDownloadTask(holder, holder.fileInfo.getId());
        holder.item_downloadlist_type_img.setImageResource(R.mipmap.default_file_icon);
        // Status is applied through a Handler message, so the views and downloadState change on a
        // later pass of the holder thread's looper, not before getView returns.
        initDownloadStatus(holder);

        holder.item_downloadlist_name_text.setText(holder.fileInfo.getName());///文件或文件夹名字
        holder.item_downloadlist_file_size.setText(PublicTools.changeBKM("" + holder.fileInfo.getSize()));///文件和文件夹大小

        // The button passes the row view along so it can be sent to the adapter's handler on
        // confirmation; taps on the row layout go to itemClick.
        holder.item_download_state_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtonClick(finalHolder, itemView);
            }
        });

        holder.item_downloadlist_re.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                itemClick(finalHolder);
            }
        });
        return convertView;
    }

    /**
     * Only rows whose downloadState is 2 (finished) react; waiting or running rows ignore the tap.
     * The file is opened from its local path through the manager the factory returns, and nothing
     * happens if that is null.
     */
    private void itemClick(final ViewHolder holder) {
        if (holder.downloadState == 2) {
            iFileManager mdmTools = FileManagerFactory.getFileManager(context);
            LogUtil.i(LOG_TAG, "openpath:" + holder.fileInfo.getLoctPath());
            if (mdmTools != null) {
                mdmTools.openFile(holder.fileInfo.getLoctPath(), holder.fileInfo.getSize());
            }
        }
    }

    /**
     * Per-row state: view references, the bound entry and its task, and two Handlers. Both use the
     * no-argument Handler constructor when the holder is created in getView, so their messages run
     * on that thread's looper; this is how events from download threads reach the views.
     */
    public class ViewHolder {
        public ProgressBar item_downloadlist_progress_horizontal;///进度条
        public TextView item_downloadlist_name_text;///文件名称
        public TextView item_downloadlist_file_size;///文件大小
        public TextView item_downloadlist_more_tv;///更多
        public ImageView item_downloadlist_type_img;///ICON
        public Button item_download_state_button;///更多 点击Button
        public RelativeLayout item_downloadlist_re;///布局
        public FileInfo fileInfo;///文件信息
        public DownloadTask downloadTask;
        /**
         * Written only by the two handlers below; itemClick and deleteButtonClick branch on it.
         */
        public int downloadState = 0;///当前状态  0-删除待下载任务，1-删除正在下载任务，2-清除结束项
        /**
         * Driven by initDownloadStatus with the entry's transfer status: what 1 shows the waiting
         * text, 2 the progress bar, 3 the last update date and Clear. The what value maps to
         * downloadState as 1 to 0, 2 to 1 and 3 to 2.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:///等待下载
                        item_downloadlist_progress_horizontal.setVisibility(View.GONE);///进度条隐藏
                        item_downloadlist_more_tv.setVisibility(View.VISIBLE);///更多显示
                        item_downloadlist_more_tv.setText("Wait Download...");///等待下载
                        item_download_state_button.setText("Cancel");///删除
                        downloadState = 0;
                        break;
                    case 2:///下载中
                        item_downloadlist_progress_horizontal.setVisibility(View.VISIBLE);///进度条显示
                        item_downloadlist_more_tv.setVisibility(View.GONE);///更多隐藏
                        item_download_state_button.setText("Cancel");///删除
                        downloadState = 1;
                        break;
                    case 3:///下载结束
                        item_downloadlist_progress_horizontal.setVisibility(View.GONE);///进度条隐藏
                        item_downloadlist_more_tv.setVisibility(View.VISIBLE);///更多显示
                        item_downloadlist_more_tv.setText(PublicTools.longToString(fileInfo.getLastUpdateDate()));///更多
                        item_download_state_button.setText("Clear");///删除
                        downloadState = 2;
                        break;
                    default:
                        break;
                }
            }
        };


        /**
         * Receives events from the forwarding callback attached in initDownloadStatus, on the
         * download's thread, and turns success, progress and failure into messages for
         * downloadhandler, so views are only touched on the holder's thread. Start, stop, detach
         * and cancel only log or do nothing.
         */
        private IDownloadCallback downloadCallback = new IDownloadCallback() {
            @Override
            public void onSuccess() {
                Message msg1 = new Message();
                msg1.what = 2;
                downloadhandler.sendMessage(msg1);
                Log.e("~~", "Download success");
            }

            @Override
            public void onStart() {
                Log.e("~~", "Start Download");
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.arg1 = currentProgress;
                // Message args are ints, so the byte count is passed as a Long in obj.
                msg1.obj = currentSize;
                downloadhandler.sendMessage(msg1);
            }

            @Override
            public void onFailure(Throwable e, int errorNo) {
                Message msg1 = new Message();
                msg1.what = 3;
                downloadhandler.sendMessage(msg1);
                Log.e("~~", "Downloading fail");
            }

            @Override
            public void onDettach() {
            }

            @Override
            public void onCanceled() {
            }

        };

        /**
         * what 1 is a progress update and what 2 a finished download; any other value falls
         * through without changing the row.
         */
        Handler downloadhandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:///下载中
                        // The bar is capped at 100, so arg1 is shown as a percentage; for example
                        // a currentProgress of 40 fills 40 of 100 through the secondary progress.
                        item_downloadlist_progress_horizontal.setMax(100);
                        item_downloadlist_progress_horizontal.setSecondaryProgress(msg.arg1);
                        Log.e("~~", "Downloading, currentProgress：" + msg.arg1);
                        // Shows the downloaded size and the total, each formatted by changeBKM and
                        // joined by a percent sign; msg.obj is the boxed currentSize from
                        // onProgress.
                        item_downloadlist_file_size.setText(PublicTools.changeBKM("" + msg.obj) + "%" + PublicTools.changeBKM("" + fileInfo.getSize()));///文件和文件夹大小
                        item_download_state_button.setText("Cancel");///删除
                        downloadState = 1;
                        break;
                    case 2:///下载结束
                        item_downloadlist_progress_horizontal.setVisibility(View.GONE);///进度条隐藏
                        item_downloadlist_more_tv.setVisibility(View.VISIBLE);///更多显示
                        item_downloadlist_more_tv.setText(PublicTools.longToString(fileInfo.getLastUpdateDate()));///更多
                        item_download_state_button.setText("Clear");///删除
                        // Stores state 3 for the entry, the same value initDownloadStatus treats
                        // as finished when a row is bound.
                        cloudDriveService.updateDownloadState(fileInfo.getId(), 3);///更新下载状态
                        item_downloadlist_file_size.setText(PublicTools.changeBKM("" + fileInfo.getSize()));///文件和文件夹大小
                        downloadState = 2;
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Builds a confirmation dialog from the dialog_filedelete layout; nothing is cancelled or
     * deleted unless its OK button is pressed.
     */
    private void deleteButtonClick(final ViewHolder holder, final View itemView) {
        final ClouddriveDialog delete = new ClouddriveDialog(context, R.style.dialog_upload,
                R.layout.dialog_filedelete);
        View conventView = delete.getConventView();
        android.widget.Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
        Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
        TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
        dialog_prompt_tv.setText(context.getString(R.string.allfile_confirm_delete_filefolder));

        dialog_cancal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.dismiss();
            }
        });

        dialog_OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.dismiss();

                // The task is fetched again at click time instead of relying on the background
                // lookup from initDownloadTask, which may not have finished or may have stored
                // null.
                holder.downloadTask = cloudDriveService.getDownloadTask(holder.fileInfo.getId());

                // The adapter's handler is told first, with the row view in obj, and the service
                // calls follow within this same click.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = itemView;
                handler.sendMessage(msg);
                // Waiting and running entries are handled alike: the task is cancelled if one
                // exists, then the entry is deleted; a finished entry has no task to cancel and is
                // only deleted.
                if (holder.downloadState == 0) {///点击等待下载任务
                    if (holder.downloadTask != null) {
                        holder.downloadTask.cancelDownloadTask();
                    }
                    cloudDriveService.deleteDownloadFile(holder.fileInfo.getId());
                } else if (holder.downloadState == 1) {///点击 下载中任务
                    if (holder.downloadTask != null) {
                        holder.downloadTask.cancelDownloadTask();
                    }
                    cloudDriveService.deleteDownloadFile(holder.fileInfo.getId());
                } else if (holder.downloadState == 2) {///结束直接删除
                    cloudDriveService.deleteDownloadFile(holder.fileInfo.getId());///删除当前文件
                }
            }
        });
        delete.show();

    }

    /**
     * 初始化下载状态
     *
     * @param viewHolder
     */
    private void initDownloadStatus(final ViewHolder viewHolder) {
        // Status 1, 2 and 3 mean waiting, downloading and finished; any other value sends no
        // message, leaving the row's views and downloadState as the previous bind left them.
        if (viewHolder.fileInfo.getTransStatus() == 1) {///等待下载
            Message msg1 = new Message();
            msg1.what = 1;
            viewHolder.handler.sendMessage(msg1);
        } else if (viewHolder.fileInfo.getTransStatus() == 2) {///下载中
            // The task is looked up and the callback attached on a separate thread. Events are
            // only passed on to the row while it still shows this file.
            final FileInfo boundFile = viewHolder.fileInfo;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null service or a missing task leaves the download without a row
                        // callback; the row still shows the downloading state sent below.
                        DownloadTask task = cloudDriveService == null ? null : cloudDriveService.getDownloadTask(boundFile.getId());
                        if (task != null) {
                            // Each event is passed to the holder's downloadCallback only while
                            // isBound still finds this file on the holder, so a row recycled for
                            // another entry ignores the old download.
                            task.setCallback(new IDownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    if (isBound(viewHolder, boundFile)) {
                                        viewHolder.downloadCallback.onSuccess();
                                    }
                                }

                                @Override
                                public void onStart() {
                                    if (isBound(viewHolder, boundFile)) {
                                        viewHolder.downloadCallback.onStart();
                                    }
                                }

                                @Override
                                public void onStop() {
                                    if (isBound(viewHolder, boundFile)) {
                                        viewHolder.downloadCallback.onStop();
                                    }
                                }

                                @Override
                                public void onProgress(int currentProgress, long currentSize, long maxSize) {
                                    if (isBound(viewHolder, boundFile)) {
                                        viewHolder.downloadCallback.onProgress(currentProgress, currentSize, maxSize);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, int errorNo) {
                                    if (isBound(viewHolder, boundFile)) {
                                        viewHolder.downloadCallback.onFailure(e, errorNo);
                                    }
                                }

                                @Override
                                public void onDettach() {
                                    if (isBound(viewHolder, boundFile)) {
                                        viewHolder.downloadCallback.onDettach();
                                    }
                                }

                                @Override
                                public void onCanceled() {
                                    if (isBound(viewHolder, boundFile)) {
                                        viewHolder.downloadCallback.onCanceled();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A failure while looking up the task or attaching the callback is only
                        // logged; the row keeps showing the downloading state with no progress
                        // updates.
                        LogUtil.e(LOG_TAG, "download task set callback fail message:" + e.getLocalizedMessage());
                    }
                }
            }).start();
            // Sent right away, without waiting for the thread above, so the progress bar appears
            // even before the callback is attached.
            Message msg2 = new Message();
            msg2.what = 2;
            viewHolder.handler.sendMessage(msg2);
        } else if (viewHolder.fileInfo.getTransStatus() == 3) {///下载结束
            Message msg3 = new Message();
            msg3.what = 3;
            viewHolder.handler.sendMessage(msg3);
        }
    }


    /**
     * Compares ids with TextUtils.equals, which treats two null ids as equal and one null id as
     * different; a holder with no fileInfo never matches.
     */
    private static boolean isBound(ViewHolder viewHolder, FileInfo file) {
        FileInfo current = viewHolder.fileInfo;
        return current != null && TextUtils.equals(current.getId(), file.getId());
    }

    /**
     * 获取下载任务
     *
     * @param viewHolder
     * @param fileId
     */
    private void initDownloadTask(final ViewHolder viewHolder, final String fileId) {
        // Runs the lookup off the calling thread and writes the result straight into the holder; a
        // thrown exception sets the field to null, and a null service leaves it unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cloudDriveService != null) {
                        DownloadTask downloadTask = cloudDriveService.getDownloadTask(fileId);
                        viewHolder.downloadTask = downloadTask;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.downloadTask = null;
                    LogUtil.e(LOG_TAG, "initDownloadTask fail..." + e.getLocalizedMessage());
                }
            }
        }).start();
    }
}
