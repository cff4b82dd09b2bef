/*
 * Binds each FileFolderInfo in fileList to a list row showing its name, date, size or folder icon,
 * a keep/download progress ring and a popup menu of actions, and turns taps on those into local or
 * server work. Row state lives in a ViewHolder stored as the row view's tag. getView reuses that
 * holder, detaches the previous entry's download callback, resets its flags and then queues
 * refreshHandler and downloadHandler messages that paint the row. Download, sync and thumbnail
 * callbacks and worker threads report by posting messages to downloadHandler, which updates the
 * row's views on the thread that created it. Work that the list screen carries out (opening a
 * folder, delete, link, rename, move, list refresh) is sent as messages to the handler given to
 * the constructor; rename and move are sent only after a worker thread has confirmed through
 * exceptionHandler that the item still exists.
 */
package com.huawei.onebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.FileDownloadActivity;
import com.huawei.onebox.ImageViewActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.ShareDriveMainFragmentActivity;
import com.huawei.onebox.ShareFileSearchActivity;
import com.huawei.onebox.actions.Actions;
import com.huawei.onebox.actions.MoveAction;
import com.huawei.onebox.callback.IDownloadCallback;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.SharedUser;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.task.GetShareUserAsyncTask;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.viewImpl.PinProgressButton;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.service.CommonClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The Context given to the constructor is cast to Activity when a file is opened and to
 * ShareDriveMainFragmentActivity when a 404 removes a row, so those paths need it to be such an
 * activity. It is also used for every Toast, dialog, intent, string lookup and DAO access in the
 * adapter and its holders.
 */
public class MyFileListAdapter extends BaseAdapter {
    private final static String LOG_TAG = "MyFileListAdapter";
    /**
     * timeDateFormat and timeInfo belong to the adapter, not to a row, so every row's
     * refreshHandler case 0 overwrites them with a new formatter and that row's text. No row keeps
     * its own copy.
     */
    private SimpleDateFormat timeDateFormat;
    private String timeInfo;
    private LayoutInflater mInflater;
    private Context context;
    private ProgressBar downlonProgressBar;
    /**
     * getCount returns this list's size and getView indexes it by position, so rows are only as
     * current as this list. Callers that change it through this public field have to keep it in
     * step with what the ListView has been told.
     */
    public List<FileFolderInfo> fileList;
    /**
     * Receives the screen-level requests built here: OPEN_FOLDER_BY_FILEFOLDERINFO,
     * DELETE_FILEFOLDER_ITEM, SET_SHARE_LINK, RENAME_FILEFOLDER_ITEM, MOVE_FILE_FOLDER_ITEM,
     * GET_FILE_FOLDER_LIST and what 4 with arg1 1004. Each message carries its payload in obj, in
     * a Bundle, or in both, as documented where it is sent.
     */
    private Handler handlerRefurbish;
    /**
     * Used for local database lookups (selectFile, selectFolder), download tasks and server calls
     * such as syncFolder and downloadFile. Most calls check it for null first, and the fallback
     * differs by path: downloadFile treats the download as started, while initFileSyncData shows
     * no kept state.
     */
    private ICloudDriveService cloudDriveService;

    /**
     * Assigned from the application on every getView call rather than in the constructor, so it is
     * null until the first row is bound. The menu and click listeners read it at tap time for
     * getNetworkState and getWifiType.
     */
    private WifiController wifiController;

    private String TAG = "MyFileListAdapter";

    /**
     * Receives the results of MoveAction.checkFileFolderExist, syncFolder and ahandler's -9999
     * case. Two message codes are forwarded to handlerRefurbish, and all other codes go to
     * ClientExceptionRelateHandler. It is created with the adapter, so it runs on the thread that
     * constructs the adapter, and the worker threads below reach that thread by posting to it.
     */
    private ClientExceptionRelateHandler exceptionHandler = new ClientExceptionRelateHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // FILE_FOLDER_RENAME_EXIST is posted by the rename check once the item still exists
                // on the server. It is forwarded to the list handler as RENAME_FILEFOLDER_ITEM,
                // keeping the "rename" bundle and the row view, so the list handler receives it on
                // this handler's thread and not the worker's.
                case MessageCode.FILE_FOLDER_RENAME_EXIST:
                    Message renameMsg = new Message();
                    renameMsg.what = UiConstant.RENAME_FILEFOLDER_ITEM;
                    renameMsg.setData(msg.getData());
                    renameMsg.obj = msg.obj;
                    handlerRefurbish.sendMessage(renameMsg);
                    break;
                // FILE_FOLDER_MOVE_EXIST comes from the move check and is forwarded as
                // MOVE_FILE_FOLDER_ITEM. Here obj is the FileFolderInfo, not the row view.
                case MessageCode.FILE_FOLDER_MOVE_EXIST:
                    Message moveMsg = new Message();
                    moveMsg.what = UiConstant.MOVE_FILE_FOLDER_ITEM;
                    moveMsg.obj = msg.obj;
                    handlerRefurbish.sendMessage(moveMsg);
                    break;
                // Codes other than the two forwarded ones, including the HTTP status codes that
                // ahandler reposts, are handled by the base ClientExceptionRelateHandler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        // All three 404 hooks do the same thing: they remove the row whose View came in msg.obj
        // from the activity's allFilePage. The cast needs msg.obj to be the row View, as
        // ahandler's -9999 case sets it, and the context to be a ShareDriveMainFragmentActivity.
        @Override
        protected void onException_404_NoSuchFolder(Message msg, String errorCode) {
            View itemView = (View) msg.obj;
            ((ShareDriveMainFragmentActivity) context).allFilePage.removeItem(itemView);
        }

        @Override
        protected void onException_404_NoSuchFile(Message msg, String errorCode) {
            View itemView = (View) msg.obj;
            ((ShareDriveMainFragmentActivity) context).allFilePage.removeItem(itemView);
        }

        @Override
        protected void onException_404_NoSuchItem(Message msg, String errorCode) {
            View itemView = (View) msg.obj;
            ((ShareDriveMainFragmentActivity) context).allFilePage.removeItem(itemView);
        }

        // Gives the base handler the adapter's context, which it uses in place of one of its own.
        @Override
        public Context getContext() {
            return context;
        }
    };

    /**
     * The constructor prepares two directories before any row is bound: the per-user cache
     * directory through initMDMFile, and the thumbnail directory that getTypeImgeID later passes
     * to downloadThumbnailIcon. mkdirs runs only when the thumbnail directory does not exist yet.
     */
    public MyFileListAdapter(Context context, Handler hand,
            List<FileFolderInfo> fileList, ICloudDriveService cloudDriveService) {
        this.context = context;
        this.fileList = fileList;
        this.handlerRefurbish = hand;
        this.cloudDriveService = cloudDriveService;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initMDMFile();
        File thumBnail = new File(
                DirectoryUtil.getCurrentThumbnailPath(context));
        if (!thumBnail.exists()) {
            thumBnail.mkdirs();
        }
    }

    @Override
    public int getCount() {
        return this.fileList.size();
    }

    @Override
    public String getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when convertView is null. A recycled view keeps its ViewHolder
        // tag, handlers, callbacks and popup content, so the steps below have to clear everything
        // the previous entry left in that holder.
        if (null == convertView) {
            convertView = getViewHolder(convertView);
        }
        // Read again on every bind, so the listeners registered below always use the controller
        // the application holds at that moment.
        wifiController = ShareDriveApplication.getInstance().getWifiController();
        final View conView = convertView;
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        FileFolderInfo fileFolderInfo = fileList.get(position);
        viewHolder.itemView = conView;
        // When a recycled row is rebound to an entry with a different id, the old entry's
        // DownloadTask may still hold this holder's downloadCallback. Without this removal, its
        // progress and success messages would repaint the row's new entry. A null old id, the same
        // id or a null service skips the detach.
        if (viewHolder.fileInformation != null && cloudDriveService != null
                && viewHolder.fileInformation.getId() != null
                && !viewHolder.fileInformation.getId().equals(fileFolderInfo.getId())) {
            DownloadTask oldTask = cloudDriveService.getDownloadTask(viewHolder.fileInformation.getId());
            if (oldTask != null) {
                oldTask.remveCallback(viewHolder.downloadCallback);
            }
        }
        // These three fields are cleared before the new entry's data is loaded. Clearing
        // fileIconPath makes UPDATE_TYPE_ICON drop any bitmap still queued for the previous entry,
        // because that handler ignores messages when fileIconPath is null or differs from the
        // message's path.
        viewHolder.fileInformation = fileFolderInfo;
        viewHolder.isDownload = false;
        viewHolder.needUpdateFromServer = false;
        viewHolder.fileIconPath = null;
        viewHolder.pinProgressButton.setVisibility(View.GONE);
        viewHolder.item_pin_progress_above_im.setVisibility(View.GONE);
        viewHolder.item_filestateupdate_img.setVisibility(View.GONE);
        // The local download location is built from owner, id and name. It is used to pick the
        // file type, to open or delete the downloaded copy, and as the destination for
        // downloadFile.
        viewHolder.path = DirectoryUtil.generateFileDownloadPath(context,
                viewHolder.fileInformation.getOwnerBy(),
                viewHolder.fileInformation.getId(),
                viewHolder.fileInformation.getName());
        // The task lookup runs on its own thread, so downloadTask is filled in some time after
        // getView returns.
        viewHolder.initDownloadTask();
        // Message 0 paints the name and modified date. Messages are handled in send order, so it
        // runs before the 1, 3 or 4 messages the sync-data methods queue next.
        viewHolder.refreshHandler.sendEmptyMessage(0);
        // Only getIsFile equal to 1 takes the file path (messages 1 and 3 plus a kept-file check).
        // Every other value is painted as a folder.
        if (1 == fileFolderInfo.getIsFile()) {
            viewHolder.initFileSyncData();
        }
        else {
            viewHolder.initFolderSyncData();
        }

        // A new PopupWindow wraps the holder's moreView on every bind. The listeners are
        // registered again as well, and each setter keeps only its latest listener, so the
        // closures always hold this bind's conView and holder.
        viewHolder.pwPopupWindow = new PopupWindow(viewHolder.moreView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        viewHolder.pwPopupWindow.setOutsideTouchable(true);
        initOnclickListener(conView, viewHolder);

        return convertView;
    }

    /**
     * Every listener here reads viewHolder.fileInformation, isDownload and path when it is tapped,
     * not when it is registered, so a tap acts on whatever entry the holder shows at that moment.
     */
    private void initOnclickListener(final View conView, final ViewHolder viewHolder) {
        viewHolder.more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When checkIsRootAndNotify returns true, the popup is not shown at all.
                if (!cloudDriveService.checkIsRootAndNotify()) {
                    // The popup is placed from the tapped button's position on screen: its y, plus
                    // half its height, plus 20 pixels, measured from the top. For example, a
                    // button at y 500 that is 60 pixels tall puts the popup at 500 + 30 + 20 =
                    // 550.
                    int[] loction = new int[2];
                    v.getLocationOnScreen(loction);
                    int more_img_y = loction[1];
                    // The "more" icon switches to more_pitch while the popup is showing, and this
                    // dismiss listener switches it back, whichever way the popup closes.
                    viewHolder.pwPopupWindow.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            viewHolder.more_im.setBackgroundResource(R.mipmap.more_nopitch);

                        }
                    });
                    // A background drawable is set before showing. On older platform versions, a
                    // PopupWindow without one does not close on outside touches or back, even when
                    // outside touch is enabled.
                    viewHolder.pwPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    viewHolder.pwPopupWindow.showAtLocation(conView, Gravity.TOP,
                            0, more_img_y + v.getHeight() / 2 + 20);
                    viewHolder.more_im.setBackgroundResource(R.mipmap.more_pitch);
                }
            }
        });

        // Returning true consumes the long press, so no click follows it. During scrolling, false
        // lets the event pass on.
        viewHolder.item_img_re.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (ShareDriveApplication.getInstance().isScrolling()) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        viewHolder.item_img_re.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The three guards (root check, a double tap too soon after the last one, list
                // scrolling) each end the tap before any open or download logic runs.
                if (cloudDriveService.checkIsRootAndNotify()) {
                    return;
                }
                if (ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    return;
                }
                if (ShareDriveApplication.getInstance().isScrolling()) {
                    return;
                }

                // Folders are not opened here. The list handler gets OPEN_FOLDER_BY_FILEFOLDERINFO
                // with the folder info and navigates.
                if (0 == viewHolder.fileInformation.getIsFile()) {

                    Message msg = new Message();
                    msg.obj = viewHolder.fileInformation;
                    msg.what = UiConstant.OPEN_FOLDER_BY_FILEFOLDERINFO;
                    handlerRefurbish.sendMessage(msg);

                } else {
                    // Before an image is opened, its size is taken from the local file if one
                    // exists, otherwise from the server's size. For example, a 12,000,000-byte
                    // image is refused with the "too big" toast, while a 10,000,000-byte one goes
                    // on.
                    if (PublicTools.isFileType(viewHolder.path, Constant.IMAGE_TYPE)) {
                        File imgFile = new File(viewHolder.path);
                        long fileSize = 0;
                        if (imgFile.exists()) {
                            fileSize = imgFile.length();
                        } else {
                            fileSize = viewHolder.fileInformation.getSize();
                        }

                        if (fileSize > 10444800L) {
                            Toast.makeText(context, context.getString(R.string.picture_too_big),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // While the row is downloading, a tap shows only the "download in progress"
                    // toast.
                    if (true == viewHolder.isDownload) {
                        Toast toast = Toast.makeText(context, context.getString(
                                R.string.fileListadapter_process_download),
                                Toast.LENGTH_SHORT);
                        toast.show();

                    } else {
                        // The local record decides the branch. A record with transfer status 3 is
                        // opened from disk. A missing record or any other status goes to the
                        // online branch, which needs a network connection.
                        FileInfo fileInfo = null;
                        if (cloudDriveService != null) {
                            fileInfo = cloudDriveService.selectFile(viewHolder.fileInformation);
                        }
                        final iFileManager mdmTools = FileManagerFactory.getFileManager(context);
                        // The local open also needs a file manager. If getFileManager returns
                        // null, the tap does nothing.
                        if (fileInfo != null && fileInfo.getTransStatus() == 3) {
                            if (mdmTools != null) {
                                // Music opens FileDownloadActivity with isMusic true, and images
                                // open ImageViewActivity. Both get the entry as the serializable
                                // extra "fileFolderInfo" and use the right_in/left_out transition,
                                // which needs the context to be an Activity.
                                if (PublicTools.isFileType(viewHolder.path, Constant.MUSIC_TYPE)) {
                                    Intent intent = new Intent(context, FileDownloadActivity.class);

                                    Log.i("tracer", viewHolder.fileInformation
                                            + "viewHolder.fileInformation");
                                    intent.putExtra("fileFolderInfo",
                                            viewHolder.fileInformation);
                                    intent.putExtra("isMusic", true);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.right_in,
                                            R.anim.left_out);
                                } else if (PublicTools.isFileType(viewHolder.path,
                                        Constant.IMAGE_TYPE)) {
                                    Intent intent = new Intent(context, ImageViewActivity.class);
                                    Log.i("tracer", viewHolder.fileInformation
                                            + "viewHolder.fileInformation");
                                    intent.putExtra("fileFolderInfo",
                                            viewHolder.fileInformation);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.right_in,
                                            R.anim.left_out);
                                } else {
                                    Log.e("~~", "viewHolder.path：" + viewHolder.path);
                                    // Any other type is handed to the file manager with the local
                                    // path and the server size.
                                    mdmTools.openFile(viewHolder.path, viewHolder.fileInformation.getSize());
                                }
                            }

                        } else {
                            // Without a network connection the tap ends with a toast before any
                            // dialog or activity is started.
                            if (!wifiController
                                    .getNetworkState()) {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.clouddrive_mode_without_internet),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //非Wi-Fi网络且开启了提醒时，弹出确认对话框
                            if (!("NETWORK_ISWIFI".equals(wifiController
                                    .getWifiType())) && PublicTools.getDownloadRemind(context)) {
                                // The confirm button starts the same activity the Wi-Fi branch
                                // below would start (ImageViewActivity for images,
                                // FileDownloadActivity otherwise, without isMusic). Cancel or an
                                // outside touch only closes the dialog.
                                final ClouddriveDialog menuDialog = new ClouddriveDialog(context,
                                        R.style.myDialogTheme,
                                        R.layout.window_wifi_dialog);
                                menuDialog.setHeigth(LayoutParams.MATCH_PARENT);
                                menuDialog.setWidth(LayoutParams.MATCH_PARENT);
                                menuDialog.setCanceledOnTouchOutside(true);
                                menuDialog.show();
                                View conventView = menuDialog
                                        .getConventView();
                                Button confirmBt = (Button) conventView
                                        .findViewById(R.id.confirm_btn);
                                confirmBt
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                menuDialog.dismiss();
                                                Intent intent = null;
                                                if (PublicTools.isFileType(viewHolder.path,
                                                        Constant.IMAGE_TYPE)) {
                                                    intent = new Intent(context,
                                                            ImageViewActivity.class);

                                                } else {
                                                    intent = new Intent(context,
                                                            FileDownloadActivity.class);
                                                }
                                                intent.putExtra("fileFolderInfo",
                                                        viewHolder.fileInformation);
                                                context.startActivity(intent);
                                                ((Activity) context).overridePendingTransition(
                                                        R.anim.right_in,
                                                        R.anim.left_out);
                                            }
                                        });
                                Button cancleBt = (Button) conventView
                                        .findViewById(R.id.cancle_btn);
                                cancleBt
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                menuDialog.dismiss();

                                            }
                                        });
                            } else {
                                // With Wi-Fi, or with the reminder turned off, the activity starts
                                // at once. The download itself is left to the started activity.
                                Intent intent = null;
                                if (PublicTools.isFileType(viewHolder.path, Constant.IMAGE_TYPE)) {
                                    intent = new Intent(context, ImageViewActivity.class);

                                } else {
                                    intent = new Intent(context,
                                            FileDownloadActivity.class);
                                }
                                intent.putExtra("fileFolderInfo",
                                        viewHolder.fileInformation);
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(
                                        R.anim.right_in,
                                        R.anim.left_out);
                            }

                        }
                    }
                }

            }
        });
        // The collect entry keeps or un-keeps the item. For a folder it syncs or cancels the sync.
        // For a file it downloads, un-keeps or cancels a running download, depending on the local
        // record and isDownload.
        viewHolder.window_more_collect_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cloudDriveService.checkIsRootAndNotify()) {
                    return;
                }
                // The popup is closed before the network check, so an offline tap still closes the
                // menu and then only shows a toast.
                if (viewHolder.pwPopupWindow != null && viewHolder.pwPopupWindow.isShowing()) {
                    viewHolder.pwPopupWindow.dismiss();
                }
                if (!wifiController.getNetworkState()) {
                    Toast.makeText(
                            context,
                            context.getString(R.string.clouddrive_mode_without_internet),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 文件夹的收藏和取消收藏操作
                if (0 == viewHolder.fileInformation.getIsFile()) {
                    // selectFolder replaces this empty FolderInfo when the service exists. If it
                    // returns null, the tap does nothing further.
                    FolderInfo folderInfo = new FolderInfo();
                    if (cloudDriveService != null) {
                        folderInfo = cloudDriveService.selectFolder(viewHolder.fileInformation);
                    }
                    if (folderInfo != null) {
                        //当Folder已经Sync && 没有过期
                        if (folderInfo.isSync() && !viewHolder.needUpdateFromServer) {

                            if (cloudDriveService != null) {
                                // The local status is cleared and the row reset (CANCEL_SYNC_FILE)
                                // before cancelSyncFolder is called, so the row no longer shows as
                                // kept even if that call fails.
                                cloudDriveService.updateFileSyncStatus(0,
                                        viewHolder.fileInformation);
                            }
                            Message message = new Message();
                            message.what = UiConstant.CANCEL_SYNC_FILE;
                            viewHolder.downloadHandler.sendMessage(message);

                            // The server-side cancel uses the owner id, id and name. It runs on
                            // this click's thread, after the row has already been reset.
                            if (cloudDriveService != null) {
                                cloudDriveService.cancelSyncFolder(viewHolder.fileInformation
                                        .getOwnerId(),
                                        viewHolder.fileInformation.getId(),
                                        viewHolder.fileInformation.getName());
                            }
                        } else {
                            // 1.Folder没有sync，就需要去同步
                            // 2.Folder已经Sync了，但是needUpdateFromServer=ture,需要重新去同步
                            if (!("NETWORK_ISWIFI".equals(wifiController
                                    .getWifiType())) && PublicTools.getDownloadRemind(context)) {
                                // The dialog appears only when the connection is not Wi-Fi and
                                // PublicTools.getDownloadRemind is true.
                                final ClouddriveDialog menuDialog = new ClouddriveDialog(context,
                                        R.style.myDialogTheme, R.layout.window_wifi_dialog);
                                menuDialog.setHeigth(LayoutParams.MATCH_PARENT);
                                menuDialog.setWidth(LayoutParams.MATCH_PARENT);
                                menuDialog.setCanceledOnTouchOutside(true);
                                menuDialog.show();
                                View conventView = menuDialog.getConventView();
                                Button confirmBt = (Button) conventView
                                        .findViewById(R.id.confirm_btn);
                                // Ticking the box stores the reminder as the opposite of the
                                // checked state. For example, checked true stores false, so later
                                // keeps off Wi-Fi skip this dialog. The toast just shows the new
                                // checked value as text.
                                CheckBox cb = (CheckBox) conventView.findViewById(R.id.cloud_wifi_cb);
                                cb.setOnCheckedChangeListener(new CompoundButton
                                        .OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

                                        Toast.makeText(context, "" + arg1,
                                                Toast.LENGTH_SHORT).show();
                                        PublicTools.setDownloadRemind(context, !arg1);
                                    }
                                });

                                confirmBt.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The sequence is: show the full ring with
                                        // INIT_VIEW_DOWNLOAD_STATE, start the sync, clear the
                                        // stale flag, then animate. The animation thread posts
                                        // FOLDER_IS_DOWNLOADDING with arg2 from 0 to 100, 40 ms
                                        // apart, which is 101 messages over about four seconds. It
                                        // is timed and not read from the sync.
                                        menuDialog.dismiss();
                                        Message message = new Message();
                                        message.what = UiConstant.INIT_VIEW_DOWNLOAD_STATE;
                                        viewHolder.downloadHandler.sendMessage(message);

                                        if (cloudDriveService != null) {
                                            viewHolder.checkAuthAndSyncFolder();
                                        }

                                        viewHolder.needUpdateFromServer = false;

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (int i = 0; i <= 100; i++) {
                                                    Message message = new Message();
                                                    message.what = UiConstant.FOLDER_IS_DOWNLOADDING;
                                                    message.arg1 = 0;
                                                    message.arg2 = i;
                                                    viewHolder.downloadHandler.sendMessage(message);
                                                    try {
                                                        Thread.sleep(40);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).start();

                                    }
                                });
                                Button cancleBt = (Button) conventView
                                        .findViewById(R.id.cancle_btn);
                                cancleBt.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        menuDialog.dismiss();

                                    }
                                });
                            } else {
                                // Without the dialog, the sync starts directly and
                                // INIT_VIEW_DOWNLOAD_STATE is not sent first. The row shows
                                // progress only through checkAuthAndSyncFolder's own messages.
                                viewHolder.checkAuthAndSyncFolder();
                            }
                        }
                    }

                } else {
                    // 文件的收藏和取消收藏操作
                    if (false == viewHolder.isDownload) {
                        FileInfo fileInfo = new FileInfo();
                        if (cloudDriveService != null) {
                            fileInfo = cloudDriveService.selectFile(viewHolder.fileInformation);
                        }
                        final iFileManager mdmTools = FileManagerFactory.getFileManager(context);
                        // A null local record ends the tap with no change and no message.
                        if (fileInfo != null) {
                            if (fileInfo.getTransStatus() == 3) {
                                // Un-keeping a downloaded file resets both statuses to 0 and
                                // deletes the local copy at path. The next open therefore goes
                                // through the online branch again. The row is reset directly on
                                // this thread, not through downloadHandler.
                                if (fileInfo.isSync()) {
                                    if (cloudDriveService != null) {
                                        cloudDriveService.updateFileSyncStatus(0,
                                                viewHolder.fileInformation);
                                        cloudDriveService.updateTransStatus(viewHolder.fileInformation, 0);
                                    }
                                    iFileManager mdm = FileManagerFactory
                                            .getFileManager(context);
                                    mdm.deleteFile(viewHolder.path);
                                    viewHolder.pinProgressButton.setVisibility(View.GONE);
                                    viewHolder.item_pin_progress_above_im.setVisibility(View.GONE);
                                    viewHolder.window_more_collect_im
                                            .setBackgroundResource(R.mipmap.more_setting_synchronization);
                                    viewHolder.window_more_collect_tv.setText(context
                                            .getString(R.string.fileListadapter_keep));

                                } else {
                                    // A downloaded file that was not kept is only marked kept (1).
                                    // No download is needed, and INIT_VIEW_DOWNLOAD_STATE shows the
                                    // full ring.
                                    if (cloudDriveService != null) {
                                        cloudDriveService.updateFileSyncStatus(1,
                                                viewHolder.fileInformation);
                                    }
                                    Message message = new Message();
                                    message.what = UiConstant.INIT_VIEW_DOWNLOAD_STATE;
                                    viewHolder.downloadHandler.sendMessage(message);

                                }
                            } else {
                                // A file that is not yet downloaded needs a network connection
                                // before any dialog or download starts.
                                if (!wifiController.getNetworkState()) {
                                    Toast.makeText(
                                            context,
                                            context.getString(R.string.clouddrive_mode_without_internet),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // 非Wi-Fi网络且开启了提醒时，弹出确认对话框
                                if (!("NETWORK_ISWIFI".equals(wifiController
                                        .getWifiType()))
                                        && PublicTools.getDownloadRemind(context)) {
                                    final ClouddriveDialog menuDialog = new ClouddriveDialog(
                                            context, R.style.myDialogTheme,
                                            R.layout.window_wifi_dialog);
                                    menuDialog.setHeigth(LayoutParams.MATCH_PARENT);
                                    menuDialog.setWidth(LayoutParams.MATCH_PARENT);
                                    menuDialog.setCanceledOnTouchOutside(true);
                                    menuDialog.show();
                                    View conventView = menuDialog.getConventView();
                                    Button confirmBt = (Button) conventView
                                            .findViewById(R.id.confirm_btn);
                                    // This checkbox works the same way as the folder dialog's: the
                                    // stored reminder is the opposite of the checked state.
                                    CheckBox cb = (CheckBox) conventView
                                            .findViewById(R.id.cloud_wifi_cb);
                                    cb.setOnCheckedChangeListener(new CompoundButton
                                            .OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton arg0,
                                                boolean arg1) {

                                            Toast.makeText(context, "" + arg1,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            PublicTools.setDownloadRemind(context, !arg1);
                                        }
                                    });
                                    confirmBt.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            menuDialog.dismiss();
                                            // The dialog is closed before the download starts.
                                            // checkAuthAndDownloadFile may run downloadFile on
                                            // this thread.
                                            viewHolder.checkAuthAndDownloadFile(mdmTools);
                                        }
                                    });

                                    Button cancleBt = (Button) conventView
                                            .findViewById(R.id.cancle_btn);
                                    cancleBt.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            menuDialog.dismiss();
                                        }
                                    });
                                } else {
                                    viewHolder.checkAuthAndDownloadFile(mdmTools);

                                }
                            }
                        }

                    } else {
                        // A tap during a download cancels it. Cancel errors are only logged, and
                        // REQUEST_CANCEL_DOWNLOAD resets the row in either case.
                        DownloadTask task = null;
                        if (cloudDriveService != null) {
                            task = cloudDriveService.getDownloadTask(viewHolder.fileInformation
                                    .getId());
                        }
                        if (task != null) {
                            try {
                                task.cancelDownloadTask();
                            } catch (Exception e) {
                                LogUtil.e(LOG_TAG, "Cancel Download Fail...");
                            }
                        }
                        viewHolder.downloadHandler.sendEmptyMessage(UiConstant.REQUEST_CANCEL_DOWNLOAD);
                    }
                }

            }
        });

        // Delete, link, rename and move all check isDownload before doing anything else. Each of
        // their network checks runs after the popup is dismissed, so an offline tap closes the
        // menu and only shows a toast.
        viewHolder.window_more_delete_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (cloudDriveService.checkIsRootAndNotify()) {
                    return;
                }
                if (!viewHolder.isDownload) {
                    if (viewHolder.pwPopupWindow != null && viewHolder.pwPopupWindow.isShowing()) {
                        viewHolder.pwPopupWindow.dismiss();
                    }
                    if (!wifiController.getNetworkState()) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.clouddrive_mode_without_internet),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("delete", viewHolder.fileInformation);
                    Message msg = new Message();
                    msg.what = UiConstant.DELETE_FILEFOLDER_ITEM;
                    // The list handler receives DELETE_FILEFOLDER_ITEM with the row view and the
                    // entry under "delete". The link action uses what 26 with the key "link" in the
                    // same layout.
                    msg.obj = conView;
                    msg.setData(bundle);
                    handlerRefurbish.sendMessage(msg);
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getString(R.string.fileListadapter_process_download),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });
        viewHolder.window_more_link_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The link request goes to the list handler as SET_SHARE_LINK, with the row view
                // in obj and the entry under "link".
                if (cloudDriveService.checkIsRootAndNotify()) {
                    return;
                }

                if (!viewHolder.isDownload) {
                    if (viewHolder.pwPopupWindow != null && viewHolder.pwPopupWindow.isShowing()) {
                        viewHolder.pwPopupWindow.dismiss();
                    }
                    if (!wifiController.getNetworkState()) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.clouddrive_mode_without_internet),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("link", viewHolder.fileInformation);
                    Message msg = new Message();
                    msg.what = UiConstant.SET_SHARE_LINK;
                    msg.obj = conView;
                    msg.setData(bundle);
                    handlerRefurbish.sendMessage(msg);
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getString(R.string.fileListadapter_process_download),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });
        viewHolder.window_more_rename_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cloudDriveService.checkIsRootAndNotify()) {
                    return;
                }

                if (!viewHolder.isDownload) {
                    if (viewHolder.pwPopupWindow != null
                            && viewHolder.pwPopupWindow.isShowing()) {
                        viewHolder.pwPopupWindow.dismiss();
                    }
                    if (!wifiController.getNetworkState()) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.clouddrive_mode_without_internet),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The existence check contacts the server, so it runs on a new thread. It gets
                    // the row view and exceptionHandler, so any error it reports reaches that
                    // handler together with this row.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isExist = new MoveAction(context).checkFileFolderExist(
                                    cloudDriveService, viewHolder.fileInformation, conView,
                                    exceptionHandler);
                            // Only an item that still exists is renamed. The result goes through
                            // exceptionHandler as FILE_FOLDER_RENAME_EXIST, which forwards it as
                            // RENAME_FILEFOLDER_ITEM.
                            if (isExist) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("rename", viewHolder.fileInformation);
                                Message msg = new Message();
                                msg.what = MessageCode.FILE_FOLDER_RENAME_EXIST;
                                msg.obj = conView;
                                msg.setData(bundle);
                                exceptionHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getString(R.string.fileListadapter_process_download),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Move runs the same worker-thread existence check as rename. The forwarded message
        // carries the FileFolderInfo, not the row view.
        viewHolder.window_more_move_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!viewHolder.isDownload) {
                    if (viewHolder.pwPopupWindow != null && viewHolder.pwPopupWindow.isShowing()) {
                        viewHolder.pwPopupWindow.dismiss();
                    }
                    if (!wifiController.getNetworkState()) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.clouddrive_mode_without_internet),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isExist = new MoveAction(context).checkFileFolderExist(
                                    cloudDriveService, viewHolder.fileInformation, conView,
                                    exceptionHandler);
                            // Only an item that still exists is moved. Its info goes through
                            // exceptionHandler as FILE_FOLDER_MOVE_EXIST, which forwards it as
                            // MOVE_FILE_FOLDER_ITEM.
                            if (isExist) {
                                Message msg = new Message();
                                msg.what = MessageCode.FILE_FOLDER_MOVE_EXIST;
                                msg.obj = viewHolder.fileInformation;
                                exceptionHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getString(R.string.fileListadapter_process_download),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });

        viewHolder.window_more_share_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (viewHolder.pwPopupWindow != null && viewHolder.pwPopupWindow.isShowing()) {
                    viewHolder.pwPopupWindow.dismiss();
                }
                if (!wifiController.getNetworkState()) {
                    Toast.makeText(
                            context,
                            context.getString(R.string.clouddrive_mode_without_internet),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Here the network check comes before the root check, and both run after the popup
                // has been dismissed.
                if (cloudDriveService.checkIsRootAndNotify()) {
                    return;
                }
                if (!viewHolder.isDownload) {
                    // The task's results reach ahandler. That handler opens the share screen for
                    // what 200 and reposts a ClientException for what -9999.
                    new GetShareUserAsyncTask(viewHolder.fileInformation, viewHolder.ahandler)
                            .execute();
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getString(R.string.fileListadapter_process_download),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });
    }

    /**
     * Inflates the row layout and, separately, the popup content, and keeps both view trees in one
     * new ViewHolder set as the row's tag. The holder's handlers are created here, so they use the
     * looper of the thread that runs getView.
     */
    private View getViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.item_filelist, null);
        holder.fileName = (TextView) view
                .findViewById(R.id.item_name_text);
        holder.date = (TextView) view
                .findViewById(R.id.item_date_text);
        holder.more = (RelativeLayout) view
                .findViewById(R.id.item_more_ll);
        holder.typeImg = (ImageView) view
                .findViewById(R.id.item_type_img);
        holder.more_im = (ImageView) view
                .findViewById(R.id.item_more_img);
        holder.fileSize = (TextView) view
                .findViewById(R.id.item_filelist_file_size);
        holder.pinProgressButton = (PinProgressButton) view
                .findViewById(R.id.item_pin_progress);
        holder.item_pin_progress_above_im = (ImageView) view
                .findViewById(R.id.item_pin_progress_above_im);
        holder.item_progress_horizontal = (ProgressBar) view
                .findViewById(R.id.item_progress_horizontal);
        holder.item_img_re = (RelativeLayout) view
                .findViewById(R.id.item_img_re);
        holder.item_filestateupdate_img = (ImageView) view.findViewById(R.id.item_filestateupdate_img);
        // The popup content is inflated with no parent and is attached only when a PopupWindow
        // built in getView shows it.
        holder.moreView = mInflater.inflate(R.layout.window_more, null);
        holder.window_more_collect_ll = (LinearLayout) holder.moreView
                .findViewById(R.id.window_more_collect_ll);
        holder.window_more_move_ll = (LinearLayout) holder.moreView
                .findViewById(R.id.window_more_move_ll);
        holder.window_more_share_ll = (LinearLayout) holder.moreView
                .findViewById(R.id.window_more_share_ll);
        holder.window_more_delete_ll = (LinearLayout) holder.moreView
                .findViewById(R.id.window_more_delete_ll);
        holder.window_more_rename_ll = (LinearLayout) holder.moreView
                .findViewById(R.id.window_more_rename_ll);
        holder.window_more_link_ll = (LinearLayout) holder.moreView
                .findViewById(R.id.window_more_link_ll);
        holder.window_more_collect_im = (ImageView) holder.moreView
                .findViewById(R.id.window_more_collect_im);
        holder.window_more_collect_tv = (TextView) holder.moreView
                .findViewById(R.id.window_more_collect_tv);
        view.setTag(holder);
        return view;
    }

    /**
     * Creates the directory <current cache path>/data/<client user name> through the file manager
     * if it does not exist. Any exception, including a null file manager, is caught and logged, so
     * the constructor continues.
     */
    private void initMDMFile() {
        LogUtil.i(TAG, "init MDMFile...");
        try {

            // A one-element array is walked in a loop, so adding more paths here needs no other
            // change.
            String[] filePath = new String[1];
            filePath[0] = DirectoryUtil.getCurrentCachePath(context)
                    + "/data/" + PublicTools.getClientUserName(context);

            iFileManager mdmTools = FileManagerFactory.getFileManager(context);

            for (int i = 0; i < filePath.length; i++) {
                if (!mdmTools.fileIsExist(filePath[i])) {
                    mdmTools.createFilePath(filePath[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.e(TAG, "initMDMFile fail..." + e.getLocalizedMessage());
        }

    }

    /**
     * Per-row state and behavior. As an inner class it reads the adapter's context, service,
     * controller and handlers directly. Its handlers serialize every view change, while its
     * callbacks and worker threads only post to them.
     */
    public class ViewHolder {
        private View itemView;
        public TextView fileName;
        public TextView date;
        private ProgressBar item_progress_horizontal;
        private TextView fileSize;
        private RelativeLayout more;
        private RelativeLayout item_img_re;
        private ImageView item_filestateupdate_img;

        public ImageView getItem_filestateupdate_img() {
            return item_filestateupdate_img;
        }

        private ImageView typeImg;
        private ImageView more_im;
        public FileFolderInfo fileInformation;
        private View moreView;
        private PopupWindow pwPopupWindow;
        private PinProgressButton pinProgressButton;
        private ImageView item_pin_progress_above_im;
        private TextView window_more_collect_tv;
        private LinearLayout window_more_collect_ll;
        private LinearLayout window_more_move_ll;
        private LinearLayout window_more_share_ll;
        private LinearLayout window_more_delete_ll;
        private LinearLayout window_more_rename_ll;
        private LinearLayout window_more_link_ll;
        private ImageView window_more_collect_im;
        private boolean isDownload;
        /**
         * Set by getTypeImgeID for image entries and cleared on each bind. UPDATE_TYPE_ICON
         * compares it with the path carried in the message to reject bitmaps decoded for an
         * earlier entry.
         */
        private String fileIconPath;
        /**
         * Set when the server copy changed or a download failed with 401 or
         * DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE. It makes the collect tap sync again instead of
         * cancelling.
         */
        private boolean needUpdateFromServer;
        public String path;
        /**
         * Written by initDownloadTask's thread and by initFileSyncData's thread when a task is
         * re-attached. It is null when the lookup failed or found no task.
         */
        private DownloadTask downloadTask = null;

        private ClouddriveDialog dialog;

        /**
         * Every row state change triggered by downloads, syncs, thumbnails and failures is applied
         * here. Posting to it from other threads keeps view access on its thread, and queued
         * messages run in the order they were sent.
         */
        private Handler downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UiConstant.SHOW_BEGIN_DOWNLOAD_TYPE_ICON:
                        handleBeginDownload();
                        break;
                    case UiConstant.FILE_DOWNLOAD_SUCCESS:
                        LogUtil.i(TAG, "Download File Success...");
                        handleDownloadSuccess();
                        break;
                    case UiConstant.FILE_DOWNLOAD_CANCEL:
                        handleCancelDownloadding(msg);
                        break;
                    case UiConstant.FILE_IS_DOWNLOADDING:
                        handleFileIsDownloadding(msg);
                        break;
                    case UiConstant.FOLDER_IS_DOWNLOADDING:
                        handleFolderIsDownloadding(msg);
                        break;
                    case UiConstant.INIT_VIEW_DOWNLOAD_STATE:
                        handleSyncOperation();
                        break;
                    case UiConstant.CANCEL_SYNC_FILE:
                        handleCancelSyncOperation();
                        break;
                    case UiConstant.CURRENT_ITEM_VIEW_NEED_UPLOAD:
                        handleFileNeedUpdate();
                        break;
                    case UiConstant.REQUEST_CANCEL_DOWNLOAD:
                        handleCancelFileDownloadding();
                        break;
                    case UiConstant.GET_FOLDER_SUB_COLLECTION_FAILED:
                        pinProgressButton.setVisibility(View.GONE);
                        item_pin_progress_above_im.setVisibility(View.GONE);
                        window_more_collect_tv.setText(context
                                .getString(R.string.fileListadapter_keep));
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        isDownload = false;
                        window_more_collect_ll.setClickable(true);
                        item_img_re.setClickable(true);
                        // The duration 0 is the value of Toast.LENGTH_SHORT.
                        Toast.makeText(
                                context,
                                context.getString(R.string.fileListadapter_keep_failed),
                                0).show();
                        Message uploadMsg = new Message();
                        Bundle uploadBundle = new Bundle();
                        // msg.obj must be non-null, since its text becomes the folderID. The list
                        // handler gets what 10 with arg1 0, and the row is then switched to "needs
                        // update" by CURRENT_ITEM_VIEW_NEED_UPLOAD.
                        uploadBundle.putString("folderID", msg.obj.toString());
                        uploadMsg.setData(uploadBundle);
                        uploadMsg.what = UiConstant.GET_FILE_FOLDER_LIST;
                        uploadMsg.arg1 = 0;
                        handlerRefurbish.sendMessage(uploadMsg);
                        downloadHandler.sendEmptyMessage(UiConstant.CURRENT_ITEM_VIEW_NEED_UPLOAD);

                        break;
                    // After the reset, the list handler gets what 4 with the row view in obj and
                    // arg1 1004.
                    case UiConstant.CURRENT_ITEM_RESOURCE_NOT_EXITST:
                        handleResourceIsNotExitst();
                        Message downResNotExistMsg = new Message();
                        downResNotExistMsg.what = 4;
                        downResNotExistMsg.obj = itemView;
                        downResNotExistMsg.arg1 = 1004;
                        handlerRefurbish.sendMessage(downResNotExistMsg);
                        break;
                    // This case only shows the resource text. The failure callback sends
                    // CURRENT_ITEM_VIEW_NEED_UPLOAD right after this message, and that message
                    // updates the row.
                    case Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE:
                        Toast.makeText(
                                context,
                                context.getResources()
                                        .getString(
                                                R.string.download_file_larger_than_local_cache),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case UiConstant.THUMBNAIL_DOWNLOAD_SUCCESS:
                        // Decoding happens off the main thread. The bitmap is passed back as
                        // UPDATE_TYPE_ICON so the ImageView is only touched on the handler's
                        // thread. A failed decode yields null, and UPDATE_TYPE_ICON then keeps the
                        // placeholder.
                        final String iconPath = fileIconPath;
                        new Thread(new Runnable() {
                            public void run() {
                                Bitmap bmp = BitmapFactory.decodeFile(iconPath);
                                ShareDriveApplication.getInstance().addCloudBitmaps(bmp);
                                Message message = new Message();
                                message.what = UiConstant.UPDATE_TYPE_ICON;
                                message.obj = bmp;
                                message.getData().putString("iconPath", iconPath);
                                downloadHandler.sendMessage(message);
                            }
                        }).start();
                        break;
                    case UiConstant.UPDATE_TYPE_ICON:
                        Bitmap bmp = (Bitmap) msg.obj;
                        // Example: a row bound to one image is rebound to another before the
                        // decode finishes. The message still carries the first path, while
                        // fileIconPath now holds the second path (or null for a non-image), so the
                        // old bitmap is dropped.
                        if (fileIconPath == null
                                || !fileIconPath.equals(msg.getData().getString("iconPath"))) {
                            break;
                        }
                        if (null != bmp) {
                            typeImg.setImageBitmap(bmp);
                        } else {
                            LogUtil.e(LOG_TAG, "bitmap is null, show default img... | fileIconPath:"
                                    + fileIconPath);
                        }
                        break;
                    default:
                        break;
                }
            };

            // Resets the ring, menu text and clickability like the cancel handlers do, but leaves
            // the collect icon and the update marker as they are.
            private void handleResourceIsNotExitst() {
                pinProgressButton.setVisibility(View.GONE);
                item_pin_progress_above_im.setVisibility(View.GONE);
                window_more_collect_tv.setText(context.getString(R.string.fileListadapter_keep));
                if (dialog != null) {
                    dialog.dismiss();
                }
                isDownload = false;
                window_more_collect_ll.setClickable(true);
                item_img_re.setClickable(true);
            }

            // Reads the file's transfer status from the database on the handler's thread.
            private void handleFileNeedUpdate() {
                pinProgressButton.setVisibility(View.GONE);
                item_pin_progress_above_im.setVisibility(View.GONE);
                int state = DAOFactory.instance(context).getFileDao().getTransStatus(fileInformation);

                // Folders always show "immediately synchronize" with the update marker. A file
                // does so only when its status is not 4. For example, status 3 shows the marker,
                // while status 4 shows "keep" and hides it.
                if (0 == fileInformation.getIsFile() || state != 4) {
                    window_more_collect_tv.setText(context.getString(R.string
                            .fileListadapter_immediately_synchronization));
                    window_more_collect_im.setBackgroundResource(R.mipmap.more_synchronization);
                    item_filestateupdate_img.setVisibility(View.VISIBLE);
                } else {
                    window_more_collect_tv.setText(context.getString(R.string
                            .fileListadapter_keep));
                    window_more_collect_im
                            .setBackgroundResource(R.mipmap.more_setting_synchronization);
                    item_filestateupdate_img.setVisibility(View.GONE);
                }
            }

            // Restores the "keep" state without touching isDownload or clickability.
            private void handleCancelSyncOperation() {
                pinProgressButton.setVisibility(View.GONE);
                item_pin_progress_above_im.setVisibility(View.GONE);
                item_filestateupdate_img.setVisibility(View.GONE);
                window_more_collect_tv.setText(context
                        .getString(R.string.fileListadapter_keep));
                window_more_collect_im
                        .setBackgroundResource(R.mipmap.more_setting_synchronization);
            }

            // Shows a finished keep: the ring full at 100 of 100 and the menu offering "cancel
            // keep". It does not change isDownload or clickability.
            private void handleSyncOperation() {

                pinProgressButton.setVisibility(View.VISIBLE);
                item_pin_progress_above_im.setVisibility(View.VISIBLE);
                pinProgressButton.setMax(100);
                pinProgressButton.setProgress(100);
                updatePinProgressContentDescription(pinProgressButton);
                window_more_collect_tv
                        .setText(context
                                .getString(R.string.fileListadapter_cancel_keep));
                window_more_collect_im
                        .setBackgroundResource(R.mipmap.more_cancelsynchronization);
            }

            // Ends a file download. The ring stays full and the row and collect entry become
            // clickable again. The collect icon keeps the cancel icon set during progress.
            private void handleDownloadSuccess() {
                Toast.makeText(context,
                        context.getString(R.string.fileListadapter_keep_success),
                        Toast.LENGTH_SHORT).show();
                pinProgressButton.setVisibility(View.VISIBLE);
                item_pin_progress_above_im.setVisibility(View.VISIBLE);
                pinProgressButton.setMax(100);
                pinProgressButton.setProgress(100);
                window_more_collect_tv
                        .setText(context
                                .getString(R.string.fileListadapter_cancel_keep));
                isDownload = false;
                window_more_collect_ll.setClickable(true);
                item_img_re.setClickable(true);
            }

            // Used after a user cancel from the collect entry. The task's own failure message, if
            // any, arrives as FILE_DOWNLOAD_CANCEL and resets the row again through the next
            // method.
            private void handleCancelFileDownloadding() {
                item_filestateupdate_img.setVisibility(View.GONE);
                pinProgressButton.setVisibility(View.GONE);
                item_pin_progress_above_im.setVisibility(View.GONE);
                window_more_collect_tv.setText(context
                        .getString(R.string.fileListadapter_keep));
                if (dialog != null) {
                    dialog.dismiss();
                }
                isDownload = false;
                window_more_collect_im
                        .setBackgroundResource(R.mipmap.more_setting_synchronization);
                window_more_collect_ll.setClickable(true);
                item_img_re.setClickable(true);
            }

            // Same reset as handleCancelFileDownloadding. In addition, arg1 chooses the toast: 1
            // means failure, 2 means cancel and also restores the full size text, and 0 is silent.
            private void handleCancelDownloadding(Message msg) {
                item_filestateupdate_img.setVisibility(View.GONE);
                pinProgressButton.setVisibility(View.GONE);
                item_pin_progress_above_im.setVisibility(View.GONE);
                window_more_collect_tv.setText(context
                        .getString(R.string.fileListadapter_keep));
                window_more_collect_im
                        .setBackgroundResource(R.mipmap.more_setting_synchronization);
                if (dialog != null) {
                    dialog.dismiss();
                }
                isDownload = false;
                window_more_collect_ll.setClickable(true);
                item_img_re.setClickable(true);

                // Example: onFailure with the message "Cancel Cache Success!" matches the cancel
                // text ignoring case, so arg1 is 2 and "cancel keep" is shown.
                if (1 == msg.arg1) {
                    Toast.makeText(context,
                            context.getString(R.string.fileListadapter_keep_failed), 0).show();
                } else if (2 == msg.arg1) {
                    Toast.makeText(
                            context,
                            context.getString(R.string.fileListadapter_cancel_keep),
                            Toast.LENGTH_SHORT).show();
                    fileSize.setText(PublicTools.changeBKM(String
                            .valueOf(fileInformation.getSize())));
                }
            }

            // Acts only on messages with arg1 100 and arg2 of 0 or more, which is what onStart,
            // onProgress, downloadFile and initFileSyncData send. For example, onProgress(37, ...)
            // puts the ring at 37 of 100.
            private void handleFileIsDownloadding(Message msg) {
                if (msg.arg1 == 100) {
                    if (msg.arg2 > -1) {
                        pinProgressButton.setMax(msg.arg1);
                        pinProgressButton.setProgress(msg.arg2);
                        updatePinProgressContentDescription(pinProgressButton);
                        pinProgressButton.setVisibility(View.VISIBLE);
                        item_pin_progress_above_im.setVisibility(View.VISIBLE);
                        window_more_collect_tv.setText(context
                                .getString(R.string.fileListadapter_course_keep));
                        window_more_collect_im.setBackgroundResource(R.mipmap.more_cancelsynchronization);
                        // While isDownload is true, the item click, delete, link, rename, move and
                        // share actions only toast "download in progress", and the collect entry
                        // cancels the task. It is cleared by FILE_DOWNLOAD_CANCEL,
                        // FILE_DOWNLOAD_SUCCESS, REQUEST_CANCEL_DOWNLOAD,
                        // GET_FOLDER_SUB_COLLECTION_FAILED and CURRENT_ITEM_RESOURCE_NOT_EXITST.
                        isDownload = true;
                        // This second setText overrides the "course keep" text set a few lines
                        // above, so while downloading the menu reads "cancel keep".
                        window_more_collect_tv.setText(R.string.fileListadapter_cancel_keep);
                        item_img_re.setClickable(false);
                        item_filestateupdate_img.setVisibility(View.GONE);
                        // obj is the size text from onProgress or downloadFile. Messages without
                        // it, from onStart and the task re-attach, fall back to the full server
                        // size.
                        if ((String) msg.obj != null) {
                            fileSize.setText((String) msg.obj);
                        } else {
                            fileSize.setText(PublicTools
                                    .changeBKM(String.valueOf(fileInformation.getSize())));
                        }
                    }
                }
            }

            // Disables the collect entry while a folder sync starts. The entry stays disabled
            // until FOLDER_IS_DOWNLOADDING reaches 100.
            private void handleBeginDownload() {
                window_more_collect_ll.setClickable(false);

                window_more_collect_tv.setText(context
                        .getString(R.string.fileListadapter_course_keep));
                window_more_collect_im
                        .setBackgroundResource(R.mipmap.more_synchronization);
            }

            // Folder progress uses only arg2 against a fixed maximum of 100. arg1 is always 0 here
            // and is not read.
            private void handleFolderIsDownloadding(Message msg) {
                pinProgressButton.setVisibility(View.VISIBLE);
                item_pin_progress_above_im.setVisibility(View.VISIBLE);
                pinProgressButton.setMax(100);
                pinProgressButton.setProgress(msg.arg2);
                updatePinProgressContentDescription(pinProgressButton);
                item_filestateupdate_img.setVisibility(View.GONE);
                // At 100 the collect entry becomes clickable again. It was disabled by
                // SHOW_BEGIN_DOWNLOAD_TYPE_ICON when the sync began.
                if (msg.arg2 == 100) {
                    window_more_collect_tv
                            .setText(R.string.fileListadapter_cancel_keep);
                    window_more_collect_ll.setClickable(true);
                    window_more_collect_im.setBackgroundResource(R.mipmap.more_cancelsynchronization);
                }
            }
        };

        private void updatePinProgressContentDescription(PinProgressButton button) {
        }

        /**
         * Called by the download task, possibly on another thread, so each method only posts to
         * downloadHandler. getView removes this same instance from an old task when the row is
         * rebound.
         */
        private IDownloadCallback downloadCallback = new IDownloadCallback() {
            @Override
            public void onSuccess() {
                Message msg_download = new Message();
                msg_download.what = UiConstant.FILE_DOWNLOAD_SUCCESS;
                msg_download.arg2 = 100;
                msg_download.arg1 = 100;
                downloadHandler.sendMessage(msg_download);
            }

            // Progress 0 with arg1 100 passes handleFileIsDownloadding's check, so the start of a
            // download already sets isDownload and blocks the other menu actions.
            @Override
            public void onStart() {

                Message msg = new Message();
                msg.what = UiConstant.FILE_IS_DOWNLOADDING;
                msg.arg1 = 100;
                msg.arg2 = 0;
                downloadHandler.sendMessage(msg);
            }

            // Progress reaches the handler as arg2. The size text is built here, on the caller's
            // thread, and carried in obj.
            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {
                Message msg_download = new Message();
                msg_download.what = UiConstant.FILE_IS_DOWNLOADDING;
                msg_download.arg1 = 100;
                msg_download.arg2 = currentProgress;

                String size;
                // The total is estimated from the current size and percent, since maxSize is not
                // used. For example, 2,000,000 bytes at 40 gives 2,000,000 * 100 / 40 = 5,000,000,
                // and the text is changeBKM(2000000) + " / " + changeBKM(5000000). At 0 or 100
                // only the current size is shown, which also avoids dividing by 0.
                if (100 != currentProgress && currentProgress > 0) {
                    long tempMax = currentSize * 100 / currentProgress;
                    size = PublicTools.changeBKM(String.valueOf(currentSize)) + " / "
                            + PublicTools.changeBKM(String.valueOf(tempMax));
                } else {
                    size = PublicTools.changeBKM(String.valueOf(currentSize));
                }
                msg_download.obj = size;
                downloadHandler.sendMessage(msg_download);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onFailure(Throwable t, int errCode) {

                // A 401 means the token must be fetched again. The row is marked stale and
                // CURRENT_ITEM_VIEW_NEED_UPLOAD switches the collect entry to "immediately
                // synchronize", so the next tap starts a fresh download.
                if (errCode == 401) {
                    // 需要重新获取token,更新最新的token
                    LogUtil.e(TAG, "download fail [401], need get token...");
                    needUpdateFromServer = true;
                    downloadHandler.sendEmptyMessage(UiConstant.CURRENT_ITEM_VIEW_NEED_UPLOAD);
                } else if (errCode == 404) {
                    Message msg_download = new Message();
                    msg_download.what = UiConstant.CURRENT_ITEM_RESOURCE_NOT_EXITST;
                    downloadHandler.sendMessage(msg_download);
                } else if (errCode == Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE) {
                    // Like a 401, this marks the row stale after the toast, so the next collect
                    // tap downloads again.
                    Message msg_download = new Message();
                    msg_download.obj = t.getMessage();
                    msg_download.what = Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE;
                    downloadHandler.sendMessage(msg_download);
                    needUpdateFromServer = true;
                    downloadHandler.sendEmptyMessage(UiConstant.CURRENT_ITEM_VIEW_NEED_UPLOAD);
                } else {
                    Message msg_download = new Message();
                    // A null message also fails this match, so it is reported as a failure (arg1
                    // 1). Only the exact text, ignoring case, is treated as a user cancel (arg1 2),
                    // which the FILE_DOWNLOAD_CANCEL handler shows as "cancel keep" and uses to
                    // restore the full size text.
                    if (!"cancel cache success!".equalsIgnoreCase(t.getMessage())) {
                        msg_download.arg1 = 1;
                    } else {
                        msg_download.arg1 = 2;
                    }
                    msg_download.what = UiConstant.FILE_DOWNLOAD_CANCEL;
                    downloadHandler.sendMessage(msg_download);
                    LogUtil.e(LOG_TAG, "File download final | Message:"
                            + t.getMessage() + " | LocalizedMessage:" + t.getLocalizedMessage());
                }

            }

            @Override
            public void onCanceled() {

            }

            @Override
            public void onDettach() {

            }
        };

        /**
         * Only onSuccess reaches the row. The fileId is ignored, and the stale check happens later
         * in UPDATE_TYPE_ICON by path. Failures leave the placeholder icon.
         */
        private IDownloadThumbnailCallback downloadThumbnailCallback = new IDownloadThumbnailCallback() {

            @Override
            public void onSuccess(String fileId) {
                Message msg_download = new Message();
                msg_download.what = UiConstant.THUMBNAIL_DOWNLOAD_SUCCESS;
                downloadHandler.sendMessage(msg_download);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {

            }

            @Override
            public void onFailure(Throwable t) {

            }

        };

        /**
         * Runs on the caller's thread, so the service's downloadFile call runs there too.
         */
        public void downloadFile(final iFileManager mdmTools) {
            // The row switches to its downloading state (ring at 1, full size text, isDownload
            // set) before the service is asked. A refusal from the service then resets it.
            Message msg = new Message();
            msg.what = UiConstant.FILE_IS_DOWNLOADDING;
            msg.arg1 = 100;
            msg.arg2 = 1;
            msg.obj = PublicTools.changeBKM(Long.toString(fileInformation.getSize()));
            downloadHandler.sendMessage(msg);
            // This local shadows the isDownload field and only holds the service's result. With no
            // service it stays true, so no FILE_DOWNLOAD_CANCEL reset is sent.
            boolean isDownload = true;
            if (cloudDriveService != null) {
                // The task reports through downloadCallback and writes to path, which getView
                // built for this entry.
                isDownload = cloudDriveService.downloadFile(ShareDriveApplication.getInstance()
                        .getWnerID(), fileInformation.getParent(),
                        fileInformation.getId(), ShareDriveApplication.getInstance()
                                .getAuthorization(), fileInformation.getSize(),
                        path, downloadCallback, fileInformation);
            }
            // The FILE_DOWNLOAD_CANCEL sent here leaves arg1 at 0, so the handler resets the row
            // without a toast.
            if (!isDownload) {
                Message msg_download = new Message();
                msg_download.what = UiConstant.FILE_DOWNLOAD_CANCEL;
                downloadHandler.sendMessage(msg_download);
            }

        }

        /**
         * Paints the row's base state. 0 paints name and date, 1 paints a file's size and the
         * "keep" menu, 3 paints the type icon, and 4 paints a folder. Because these are sent
         * before the download-state messages, later downloadHandler messages can override them.
         */
        private Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        fileName.setText(fileInformation.getName());
                        // SimpleDateFormat.format takes either a Date or a millisecond Number, so
                        // either form from getModifiedAt is shown as year/month/day hour:minute.
                        timeDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        timeInfo = timeDateFormat.format(fileInformation.getModifiedAt());
                        date.setText(timeInfo);
                        break;
                    // A file's base state: date and size visible, the horizontal bar hidden, and
                    // the menu offering "keep".
                    case 1:
                        window_more_collect_im.setBackgroundResource(R.mipmap.more_setting_synchronization);
                        window_more_collect_tv.setText(context
                                .getString(R.string.fileListadapter_keep));
                        date.setVisibility(View.VISIBLE);
                        item_progress_horizontal.setVisibility(View.GONE);
                        fileSize.setVisibility(View.VISIBLE);
                        fileSize.setText(PublicTools.changeBKM(Long.toString(fileInformation
                                .getSize())));
                        break;
                    case 2:
                        typeImg.setImageResource(R.mipmap.default_file_icon);
                        date.setVisibility(View.GONE);
                        item_progress_horizontal.setVisibility(View.VISIBLE);
                        more_im.setBackgroundResource(R.mipmap.cancel_upload);
                        break;
                    // getTypeImgeID can start a thumbnail download or decode as a side effect. Its
                    // bitmap arrives later and replaces the icon set here.
                    case 3:
                        typeImg.setImageResource(getTypeImgeID());
                        break;
                    // A folder's base state: size hidden, folder icon, and the menu offering
                    // "keep" until INIT_VIEW_DOWNLOAD_STATE says otherwise.
                    case 4:
                        date.setVisibility(View.VISIBLE);
                        fileSize.setVisibility(View.GONE);
                        item_progress_horizontal.setVisibility(View.GONE);
                        window_more_collect_im
                                .setBackgroundResource(R.mipmap.more_setting_synchronization);
                        window_more_collect_tv.setText(context
                                .getString(R.string.fileListadapter_keep));
                        typeImg.setImageResource(R.mipmap.folder_im);
                        break;
                    default:
                        break;
                }
            }
        };

        private Handler ahandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    // The exception is reposted to exceptionHandler with what set to its HTTP
                    // status code. obj is replaced by the row view so that the 404 hooks can
                    // remove the row, and the error code goes under "code".
                    case -9999: {
                        ClientException exception = (ClientException) msg.obj;
                        Message eMsg = exceptionHandler.obtainMessage(exception.getStatusCode(),
                                exception);
                        eMsg.obj = itemView;
                        eMsg.getData().putString("code", exception.getCode());
                        eMsg.sendToTarget();
                    }
                        break;
                    // For what 200, obj must be an ArrayList of SharedUser. It is passed with the
                    // entry to ShareFileSearchActivity, and the popup is closed if it is still
                    // showing.
                    case 200:
                        @SuppressWarnings("unchecked")
                        ArrayList<SharedUser> shareADuserList = (ArrayList<SharedUser>) msg.obj; // 获得可选择人
                        final Intent intent = new Intent(context,
                                ShareFileSearchActivity.class);
                        intent.putExtra("sharedNodeInfo", fileInformation);
                        intent.putExtra("userInfoList", shareADuserList);
                        context.startActivity(intent);
                        if (pwPopupWindow != null && pwPopupWindow.isShowing()) {
                            pwPopupWindow.dismiss();
                        }
                        break;

                    default:
                        break;
                }

            }
        };


        /**
         * Paints a file row and, if the file is kept locally, starts a worker thread that checks
         * the server copy and re-attaches a running download.
         */
        void initFileSyncData() {
            // Message 1 is queued before 3 and before the INIT_VIEW_DOWNLOAD_STATE below, so a
            // kept file's "cancel keep" text overrides the "keep" text that case 1 sets.
            refreshHandler.sendEmptyMessage(1);
            refreshHandler.sendEmptyMessage(3);
            FileInfo fileInfo = null;
            try {
                if (cloudDriveService != null) {
                    fileInfo = cloudDriveService.selectFile(fileInformation);
                }
                // A kept file shows the full ring (INIT_VIEW_DOWNLOAD_STATE) at once. The server
                // check and task re-attach run on a worker thread because they use the network and
                // the service.
                if (fileInfo != null && fileInfo.isSync()) {
                    Message message = new Message();
                    message.what = UiConstant.INIT_VIEW_DOWNLOAD_STATE;
                    downloadHandler.sendMessage(message);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isUpdate = false;

                            try {

                                // The token refresh and the update check contact the server. A
                                // ClientException is only logged and leaves isUpdate false, so the
                                // row stays in its kept state.
                                Actions actions = new Actions(context);
                                actions.smartUpdateAuthiorzation();

                                if (cloudDriveService != null) {
                                    isUpdate = cloudDriveService.isServiceFileUpdate(context, fileInformation);
                                }

                            } catch (ClientException e) {
                                e.printStackTrace();
                            }

                            // needUpdateFromServer is set on this worker thread, and the row
                            // change is posted to downloadHandler.
                            if (isUpdate) {
                                needUpdateFromServer = true;
                                Message msg = new Message();
                                msg.what = UiConstant.CURRENT_ITEM_VIEW_NEED_UPLOAD;
                                downloadHandler.sendMessage(msg);
                            }
                            // Only task states 0 and 1 re-attach this holder's callback. State 1
                            // also shows the downloading state at 1 percent right away, without
                            // waiting for the next progress report.
                            int downloadTaskState = -1;
                            if (cloudDriveService != null) {
                                downloadTaskState = cloudDriveService.downloadTaskState(fileInformation.getId());
                            }

                            if (downloadTaskState == 0
                                    || downloadTaskState == 1) {

                                // The task is looked up here as well, so the callback is attached
                                // even if initDownloadTask's thread has not finished.
                                if (cloudDriveService != null) {
                                    try {
                                        DownloadTask task = cloudDriveService.getDownloadTask(fileInformation.getId());
                                        if (task != null) {
                                            downloadTask = task;
                                            task.setCallback(downloadCallback);
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(TAG, "download task set callback fail message:" + e.getLocalizedMessage());
                                    }
                                }

                                if (downloadTaskState == 1) {
                                    Message msg = new Message();
                                    msg.what = UiConstant.FILE_IS_DOWNLOADDING;
                                    msg.arg1 = 100;
                                    msg.arg2 = 1;
                                    downloadHandler.sendMessage(msg);
                                }
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Chooses the row icon from the name. The checks run in order and the first match wins, so
         * a name matching both WORD_TYPE and IMAGE_TYPE gets the doc icon. RAR_TYPE and ZIP_TYPE
         * share the rar icon.
         */
        private int getTypeImgeID() {
            int typeImgResId = 0;
            if (PublicTools.isFileType(fileInformation.getName(), Constant.WORD_TYPE)) {
                typeImgResId = R.mipmap.doc;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.PPT_TYPE)) {
                typeImgResId = R.mipmap.ppt;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.IMAGE_TYPE)) {
                // The placeholder is returned at once. The thumbnail bitmap arrives later through
                // THUMBNAIL_DOWNLOAD_SUCCESS and UPDATE_TYPE_ICON, which are handled after
                // refreshHandler case 3 has set this placeholder, so the bitmap replaces it.
                typeImgResId = R.mipmap.empty_pic;
                try {
                    String iconPath = DirectoryUtil.genThumbnailFileFullName(context,
                            fileInformation.getOwnerBy(), fileInformation.getId(), fileInformation.getName());
                    File thumBnail2 = new File(iconPath);
                    fileIconPath = iconPath;
                    // The thumbnail is downloaded only when no file exists at the thumbnail path.
                    // Its callback then sends THUMBNAIL_DOWNLOAD_SUCCESS. An existing file goes
                    // straight to THUMBNAIL_DOWNLOAD_SUCCESS. If there is no service and no file,
                    // THUMBNAIL_DOWNLOAD_SUCCESS is still sent and the decode yields null.
                    if (!thumBnail2.exists() && cloudDriveService != null) {
                        cloudDriveService.downloadThumbnailIcon(fileInformation.getOwnerBy(), fileInformation.getId(), iconPath, downloadThumbnailCallback);
                    } else {
                        Message msg_download = new Message();
                        msg_download.what = UiConstant.THUMBNAIL_DOWNLOAD_SUCCESS;
                        downloadHandler.sendMessage(msg_download);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    LogUtil.e(TAG, "[getTypeImgeID] fileType is image that show fail..." + e.getLocalizedMessage());
                }
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.RAR_TYPE)) {
                // ZIP_TYPE is checked only after RAR_TYPE, but both give the same icon.
                typeImgResId = R.mipmap.rar;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.ZIP_TYPE)) {
                typeImgResId = R.mipmap.rar;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.VIDEO_TYPE)) {
                typeImgResId = R.mipmap.video;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.MUSIC_TYPE)) {
                typeImgResId = R.mipmap.music;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.TXT_TYPE)) {
                typeImgResId = R.mipmap.txt;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.PDF_TYPE)) {
                typeImgResId = R.mipmap.pdf;
            } else if (PublicTools.isFileType(fileInformation.getName(), Constant.EXCEL_TYPE)) {
                typeImgResId = R.mipmap.excel;
            } else {
                // Names matching none of the types get the default file icon, as do names that are
                // null-safe misses in PublicTools.isFileType.
                typeImgResId = R.mipmap.default_file_icon;
            }
            return typeImgResId;

        }

        /**
         * Runs the token refresh, which may use the network, on a worker thread. A ClientException
         * sends FILE_DOWNLOAD_CANCEL with arg1 1, which resets the row and shows the failure toast.
         */
        public void syncFileOrLogin() {
            new Thread(new Runnable() {
                @Override
                public void run() {
            Actions actions = new Actions(context);
                if (cloudDriveService != null) {
                    try {
                    actions.smartUpdateAuthiorzation();
                    Message message = new Message();
                    // SHOW_BEGIN_DOWNLOAD_TYPE_ICON is posted first, so the collect entry is
                    // disabled before the sync is requested.
                    message.what = UiConstant.SHOW_BEGIN_DOWNLOAD_TYPE_ICON;
                    downloadHandler.sendMessage(message);

                    if (cloudDriveService != null) {
                            // The local folder status is set to 1 before syncFolder is called.
                            // syncFolder reports errors to exceptionHandler together with the row
                            // view.
                            cloudDriveService.updateFolderSyncStatus(1,
                                    fileInformation);
                            cloudDriveService.syncFolder(
                                    fileInformation,
                                    fileInformation.getName(),
                                    fileInformation.getParent(),
                                    exceptionHandler, itemView);
                        }

                    needUpdateFromServer = false;

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                        // The ring is animated on a separate timer thread, 101 steps 40 ms apart.
                        // Step 100 re-enables the collect entry.
                        for (int i = 0; i <= 100; i++) {
                            Message message = new Message();
                            message.what = UiConstant.FOLDER_IS_DOWNLOADDING;
                            message.arg1 = 0;
                            message.arg2 = i;
                                        downloadHandler
                                                .sendMessage(message);
                            try {
                                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                                }
                            }).start();
                    } catch (ClientException e) {
                        LogUtil.e(TAG, "Download login exception");
                        e.printStackTrace();
                        Message msg_download = new Message();
                        msg_download.what = UiConstant.FILE_DOWNLOAD_CANCEL;
                        msg_download.arg1 = 1;
                        downloadHandler.sendMessage(msg_download);
                    }
                }
                }
            }).start();
        }


        /**
         * Like downloadFile, but it runs on a worker thread after refreshing the authorization, so
         * the service's downloadFile call also runs off the caller's thread.
         */
        public void downloadFileOrLogin(final iFileManager mdmTools) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Actions actions = new Actions(context);
                        // A failed refresh throws before the downloading state is shown, so the
                        // row goes straight to the failure reset.
                        actions.smartUpdateAuthiorzation();
                        Message msg = new Message();
                        msg.what = UiConstant.FILE_IS_DOWNLOADDING;
                        msg.arg1 = 100;
                        msg.arg2 = 1;
                        msg.obj = PublicTools.changeBKM(Long.toString(fileInformation.getSize()));
                        downloadHandler.sendMessage(msg);
                        // This local holds only the service's result. With no service it stays
                        // true, and no reset is sent.
                        boolean isDownload = true;
                        if (cloudDriveService != null) {
                            isDownload = cloudDriveService.downloadFile(ShareDriveApplication.getInstance().getWnerID(), fileInformation.getParent(),
                                    fileInformation.getId(), ShareDriveApplication.getInstance()
                                            .getAuthorization(), fileInformation.getSize(),
                                    path, downloadCallback, fileInformation);
                        }
                        if (!isDownload) {
                            Message msg_download = new Message();
                            msg_download.what = UiConstant.FILE_DOWNLOAD_CANCEL;
                            downloadHandler.sendMessage(msg_download);
                        }
                    } catch (ClientException e) {
                        // A failed refresh sends FILE_DOWNLOAD_CANCEL with arg1 1, which resets the
                        // row and shows the failure toast.
                        LogUtil.e(TAG, "Download login exception");
                        e.printStackTrace();
                        Message msg_download = new Message();
                        msg_download.what = UiConstant.FILE_DOWNLOAD_CANCEL;
                        msg_download.arg1 = 1;
                        downloadHandler.sendMessage(msg_download);
                    }
                }
            }).start();
        }

        /**
         * The folder counterpart of initFileSyncData. It uses isServiceUpdate and does not
         * re-attach a download task.
         */
        void initFolderSyncData() {
            // Case 4 resets the folder's base state before INIT_VIEW_DOWNLOAD_STATE, so a kept
            // folder ends up showing the full ring and "cancel keep".
            refreshHandler.sendEmptyMessage(4);
            FolderInfo folderInfo = null;
            try {
                if (cloudDriveService != null) {
                    folderInfo = cloudDriveService.selectFolder(fileInformation);
                }
                if (folderInfo != null && folderInfo.isSync()) {
                    Message message = new Message();
                    message.what = UiConstant.INIT_VIEW_DOWNLOAD_STATE;
                    downloadHandler.sendMessage(message);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isUpdate = false;

                            try {

                                Actions actions = new Actions(context);
                                actions.smartUpdateAuthiorzation();

                                if (cloudDriveService != null) {
                                    // A ClientException from the refresh or the update check is
                                    // only logged, and the row keeps its kept state.
                                    isUpdate = cloudDriveService.isServiceUpdate(context, fileInformation);
                                }

                            } catch (ClientException e) {
                                e.printStackTrace();
                            }

                            if (isUpdate) {
                                needUpdateFromServer = true;
                                Message msg = new Message();
                                msg.what = UiConstant.CURRENT_ITEM_VIEW_NEED_UPLOAD;
                                downloadHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The service lookup runs off the caller's thread. On success downloadTask holds the
         * result, which may be null. On an exception downloadTask is set to null and the error is
         * logged.
         */
        void initDownloadTask() {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (cloudDriveService != null) {
                            DownloadTask dt = cloudDriveService.getDownloadTask(fileInformation.getId());
                            downloadTask = dt;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadTask = null;
                        LogUtil.e(TAG, "initDownloadTask fail..." + e.getLocalizedMessage());
                    }
                }
            }).start();
        }

        /**
         * Chooses how to start a folder sync from the stored token expiry.
         */
        void checkAuthAndSyncFolder() {
            long currentMills = System.currentTimeMillis();
            long time = PublicTools.getExpiredAt(context);
            // If the token expires within 3000 ms, or already has (a negative difference),
            // syncFileOrLogin refreshes it on a worker thread first. For example, an expiry 2000
            // ms away takes the refresh path, and one 60000 ms away syncs directly.
            if (time - currentMills <= 3000) {
                syncFileOrLogin();
            } else {
                // When the application holds no authorization, the owner id, authorization and
                // server address are reloaded from stored preferences before the direct sync. An
                // address missing from "settings" becomes the empty string.
                if (ShareDriveApplication.getInstance().getAuthorization() == null) {
                    LogUtil.e(LOG_TAG, " authorization == null Need relogin");
                    ShareDriveApplication.getInstance().setWnerID(PublicTools.getOwnerId(context));
                    ShareDriveApplication.getInstance().setAuthorization(PublicTools.getAuthorization(context));
                    SharedPreferences settings1 = context.getSharedPreferences("settings",
                            32768);
                    CommonClient.getInstance().setServiceURL(
                            settings1.getString("SERVER_ADDRESS", ""));
                }
                syncFile();
            }
        }

        /**
         * Starts a folder sync on the caller's thread. Without a network connection it only shows
         * a toast and changes nothing.
         */
        public void syncFile() {
                if (!wifiController.getNetworkState()) {
                    Toast.makeText(
                            context,
                            context.getString(R.string.clouddrive_mode_without_internet),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Message message1 = new Message();
                    message1.what = UiConstant.SHOW_BEGIN_DOWNLOAD_TYPE_ICON;
                    downloadHandler.sendMessage(message1);

            // As in syncFileOrLogin, the folder status is set to 1 before syncFolder runs, and
            // errors go to exceptionHandler with the row view.
            if (cloudDriveService != null) {
                        cloudDriveService.updateFolderSyncStatus(1,
                                fileInformation);
                        cloudDriveService.syncFolder(
                                fileInformation,
                                fileInformation.getName(),
                                fileInformation.getParent(),
                                exceptionHandler, itemView);
                    }

            // The stale flag is cleared as soon as the sync is requested, so a later collect tap
            // treats the folder as kept and cancels the sync.
            needUpdateFromServer = false;

            // This timed animation works the same way as in syncFileOrLogin: arg2 goes from 0 to
            // 100, 40 ms apart.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i <= 100; i++) {
                        Message message = new Message();
                        message.what = UiConstant.FOLDER_IS_DOWNLOADDING;
                        message.arg1 = 0;
                        message.arg2 = i;
                        downloadHandler.sendMessage(message);
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();

        }
        }

        /**
         * Chooses how to start a file download from the stored token expiry, using the same 3000
         * ms rule as checkAuthAndSyncFolder.
         */
        void checkAuthAndDownloadFile(final iFileManager mdmTools) {

            // The file is marked with sync status 1 before the token check, so the record is
            // already marked kept when downloadFile or downloadFileOrLogin runs.
            DAOFactory.instance(context).getFileDao().updateSyncStatus(fileInformation, 1);

            long currentMills = System.currentTimeMillis();
            long time = PublicTools.getExpiredAt(context);
            // A token near or past expiry goes to downloadFileOrLogin on a worker thread.
            // Otherwise, after reloading missing credentials, downloadFile runs on the caller's
            // thread.
            if (time - currentMills <= 3000) {
                downloadFileOrLogin(mdmTools);
            } else {
                if (ShareDriveApplication.getInstance().getAuthorization() == null) {
                    LogUtil.e(LOG_TAG, " authorization == null Need relogin");
                    ShareDriveApplication.getInstance().setWnerID(PublicTools.getOwnerId(context));
                    ShareDriveApplication.getInstance().setAuthorization(PublicTools.getAuthorization(context));
                    SharedPreferences settings1 = context.getSharedPreferences("settings",
                            32768);
                    CommonClient.getInstance().setServiceURL(
                            settings1.getString("SERVER_ADDRESS", ""));
                }
                downloadFile(mdmTools);
            }
        }
    }

}
