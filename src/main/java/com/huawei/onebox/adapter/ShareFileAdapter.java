/*
 * Binds a list of shared files and folders to list rows, reusing each row view through a
 * ViewHolder kept in the view's tag. getView points the holder at the entry, then fills in the
 * size, the date with the owner name, the name and the type icon, and sets the click listeners.
 * Tapping a file's icon area either opens a local synced copy or starts FileDownloadActivity with
 * a clone of the entry. Tapping a folder posts a message with what -1 to the constructor's
 * Handler, and the "more" area hands off to ShareFragment.MoreButton. Image thumbnails are
 * downloaded to a file, decoded on a background thread and applied through the holder's
 * downloadHandler. The adapter fields shareId, isInode, path, lastPath, dialog, downlonProgressBar
 * and timeInfo are shared by all holders, so each holds whatever the last row wrote to it.
 */
package com.huawei.onebox.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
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
import android.widget.Toast;

import com.huawei.onebox.FileDownloadActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.callback.IShareDownloadCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.fragment.ShareFragment;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.BitmapUtil;
import com.huawei.onebox.view.dialog.ClouddriveDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class ShareFileAdapter extends BaseAdapter {
    /**
     * Log tag used by the holders' LogUtil calls.
     */
    private String TAG = "SharedFileAdapter";

    private Context context;

    private List<FileFolderInfo> resource;

    private LayoutInflater mInflater;

    private SimpleDateFormat timeDateFormat;

    /**
     * Set on each file or folder tap to the iNodeId when present, otherwise to the id; reset to
     * empty first so a previous tap's value is not reused.
     */
    String shareId = "";

    /**
     * Set on each tap: 0 when the entry has an iNodeId, 1 when it has only an id, -1 when it has
     * neither. It is passed to the launched activity through setIsInode on the cloned entry.
     */
    int isInode = -1;

    /**
     * May be null; every thumbnail download and share lookup below checks it first and skips the
     * service call when it is null.
     */
    private ICloudDriveService shareDriveService;

    /**
     * Receives folder-open requests as a message with what -1 and the FileFolderInfo as obj.
     */
    private Handler handler;

    private ShareFragment shareFragment;

    /**
     * Local download path of the last tapped file; downloadHandler case 5 reads it to open the
     * file after a successful download.
     */
    private String path;

    /**
     * The download dialog built by downlonFileDialog; it is shared by every holder and dismissed
     * by cases 5 and 7 of any holder's handler.
     */
    private ClouddriveDialog dialog;

    private String lastPath;

    /**
     * Progress bar inside the download dialog; case 4 updates it only while the holder's isDialog
     * flag is "isDialog".
     */
    private ProgressBar downlonProgressBar;

    private String timeInfo;


    public ShareFileAdapter(ShareFragment shareFragment, Context context,
            List<FileFolderInfo> resource, ICloudDriveService shareDriveService,
            Handler handler) {
        this.context = context;
        this.resource = resource;
        this.shareDriveService = shareDriveService;
        this.handler = handler;
        this.shareFragment = shareFragment;
        // Context must provide a LayoutInflater; every row is inflated from it in initHolder.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pattern gives year/month/day, two spaces, then 24-hour hour and minute.
        timeDateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm");

    }

    @Override
    public int getCount() {
        // The count follows the caller's list directly, so the caller must call
        // notifyDataSetChanged after changing it.
        return resource.size();
    }

    @Override
    public FileFolderInfo getItem(int position) {
        return resource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list is reordered or items are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileFolderInfo fileInformation = getItem(position);

        ViewHolder viewHolder = null;
        // A new row is inflated only when the ListView offers no recycled view; otherwise the
        // holder stored in the recycled view's tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.initHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The holder must be pointed at the entry before the setters run, because every setter
        // reads fileFolderInfo. The entry also records the row view currently showing it.
        viewHolder.setFileFolderInfo(fileInformation);
        fileInformation.setItemView(convertView);
        viewHolder.setFileSize();
        viewHolder.createPath();
        viewHolder.showProgress();
        viewHolder.setDateValue();
        viewHolder.setNameValue();
        viewHolder.setTypeImage();
        // Listeners are registered again on every bind, replacing those of the entry the recycled
        // row showed before, so a tap always acts on the current position.
        viewHolder.setClickListener(position);
        return convertView;
    }
    
    /**
     * Non-static inner class, so each holder reaches the adapter's context, inflater, service and
     * shared fields.
     */
    public  class ViewHolder {
        private TextView fileName;

        private TextView date;

        private ImageView typeImg;

        private ImageView moreButton;

        private RelativeLayout item_more_ll;

        private TextView fileSize;
        
        /**
         * Thumbnail path for the current image entry. Case 15 compares against it to reject
         * bitmaps read for an earlier entry, and a failed thumbnail download deletes the file at
         * this path.
         */
        private String fileIconPath;
        
        private RelativeLayout item_img_re;

        /**
         * Progress dialog shown by cases 3 and 7 and dismissed by cases 1, 5 and 7.
         */
        private ProgressDialog downloadDialog;

        private FileFolderInfo fileFolderInfo;

        /**
         * Either "0" or "isDialog". Case 13 sets it when the download dialog is shown; it is reset
         * by the dialog's cancel button or after case 5 opens the downloaded file.
         */
        private String isDialog = "0";
        
        /**
         * getView only calls this with null, so each call inflates a fresh row and caches its
         * child views in the holder. Inflating with a null parent drops the root's layout params.
         */
        public View initHolder(View convertView) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_shared, null);
                fileName = (TextView)convertView.findViewById(R.id.item_name_text);
                date = (TextView)convertView.findViewById(R.id.item_date_text);
                typeImg = (ImageView)convertView.findViewById(R.id.item_type_shared_img);
                moreButton = (ImageView)convertView.findViewById(R.id.item_more_img);
                item_more_ll = (RelativeLayout)convertView.findViewById(R.id.item_more_ll);
                fileSize = (TextView)convertView.findViewById(R.id.item_filelist_file_size);
                item_img_re = (RelativeLayout) convertView.findViewById(R.id.item_img_re);
            }
            return convertView;
        }
        
        /**
         * File types are tested in order and the first match wins; RAR and ZIP both use the rar
         * icon. Entries with isFile other than 1 get the folder icon.
         */
        public void setTypeImage(){
            if (fileFolderInfo.getIsFile() == 1) {
                if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.WORD_TYPE)) {
                    typeImg.setImageResource(R.mipmap.doc);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.PPT_TYPE)) {
                    typeImg.setImageResource(R.mipmap.ppt);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.IMAGE_TYPE)) {
                    // A placeholder is shown first. If the thumbnail file is missing and a service
                    // exists, a download is requested and its success callback posts 12. Otherwise
                    // 12 is posted at once, and case 15 logs when the read yields no bitmap.
                    typeImg.setImageResource(R.mipmap.empty_pic);
                    // Any exception while building the path or calling the service is logged,
                    // leaving the placeholder in place.
                    try{
                        String iconPath = DirectoryUtil.genSharedThumbnailFullName(context, fileFolderInfo.getId(),fileFolderInfo.getName());
                        File thumBnail2 =new File(iconPath);
                        fileIconPath = iconPath;
                        if(!thumBnail2.exists() && shareDriveService != null) {
                            shareDriveService.downloadShareThumbnailIcon(fileFolderInfo.getOwnerBy(), fileFolderInfo.getiNodeId(), fileFolderInfo.getId(), iconPath, downloadThumbnailCallback);
                        }else{
                            Message msg_download = new Message();
                            msg_download.what = 12;
                            downloadHandler.sendMessage(msg_download);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "[getTypeImgeID] fileType is image that show fail..." + e.getLocalizedMessage());
                    }
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.RAR_TYPE)) {
                    typeImg.setImageResource(R.mipmap.rar);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.ZIP_TYPE)) {
                    typeImg.setImageResource(R.mipmap.rar);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.VIDEO_TYPE)) {
                    typeImg.setImageResource(R.mipmap.video);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.MUSIC_TYPE)) {
                    typeImg.setImageResource(R.mipmap.music);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.TXT_TYPE)) {
                    typeImg.setImageResource(R.mipmap.txt);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.PDF_TYPE)) {
                    typeImg.setImageResource(R.mipmap.pdf);
                }else if (PublicTools.isFileType(fileFolderInfo.getName(), Constant.EXCEL_TYPE)) {
                    typeImg.setImageResource(R.mipmap.excel);
                }else{
                    typeImg.setImageResource(R.mipmap.default_file_icon);
                }
            }else{
                typeImg.setImageResource(R.mipmap.folder_im);
            }
        
        }
        
        public void setFileSize() {
            if (fileFolderInfo.getIsFile() == 1) {
                // The byte count is passed as a decimal string to PublicTools.changeBKM, and the
                // returned text is shown.
                String size = PublicTools.changeBKM("" + fileFolderInfo.getSize());
               
                fileSize.setVisibility(View.VISIBLE);
                fileSize.setText( size);
            }else{
               // GONE rather than INVISIBLE, so folder rows take no space for a size.
               fileSize.setVisibility(View.GONE);
            }
        
        }
        
        /**
         * Ensures the share download directory exists on each bind of a file row. The click
         * handler repeats this check before building the download path.
         */
        public void createPath(){
            iFileManager mdmTools = FileManagerFactory.getFileManager(context);
            if (fileFolderInfo.getIsFile() == 1) {
                String lastPath = DirectoryUtil.generateShareDir(context);
                if (!mdmTools.fileIsExist(lastPath)) {
                    mdmTools.createFilePath(lastPath);
                }
            }
        }
        
        public void showProgress(){
            if(fileFolderInfo.getIsFile() == 1 && fileFolderInfo.isSync() && fileFolderInfo.getTransStatus() == 3){
                
            }
        
        }
        
        /**
         * Appends "by" and the first space-separated word of the owner name in blue, e.g. "first
         * second" becomes "first". An entry with no owner name falls back to the name cached in
         * the application by the last entry or folder tap that had one. With no cached name, only
         * the time is shown.
         */
        public void setDateValue(){
            String ownerName = fileFolderInfo.getOwnerName();
            timeInfo = timeDateFormat.format(fileFolderInfo.getModifiedAt());
            Spanned dateString;
            if(ownerName == null || "".equals(ownerName)){
                if(ShareDriveApplication.getInstance().getShareOwnerName() != null){
                    dateString = Html.fromHtml(timeInfo + " by <font color=\"#3282c4\">" + ShareDriveApplication.getInstance().getShareOwnerName().trim().split(" ")[0] + "</font>");
                }else{
                    dateString= Html.fromHtml(timeInfo);
                }
            }else{
                ShareDriveApplication.getInstance().setShareOwnerName(ownerName);
                // Because the name was cached on the line above, the cached value and ownerName
                // are the same here.
                dateString = Html.fromHtml(timeInfo + " by <font color=\"#3282c4\">" + ShareDriveApplication.getInstance().getShareOwnerName().trim().split(" ")[0] + "</font>");
            }
            date.setText(dateString);
        }
        
        public void setNameValue(){
            fileName.setText(fileFolderInfo.getName());
        }
        
        public void setClickListener(final int position){
            item_more_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    shareFragment.MoreButton(moreButton, position, fileFolderInfo);
                }
            });
            
            item_img_re.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                   
                    // The clone, with its row view cleared, is what goes into the Intent, so the
                    // extra carries no reference to a View. If cloning is not supported, the tap
                    // is ignored.
                    FileFolderInfo cloneOfFileFolderInfo;
                    try {
                        
                        cloneOfFileFolderInfo = (FileFolderInfo)fileFolderInfo.clone();
                        cloneOfFileFolderInfo.setItemView(null);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        return;
                    }
                    
                    
                    // Taps are ignored while the list reports scrolling.
                    if (ShareDriveApplication.getInstance().isScrolling()) {
                        return;
                    }
                    shareId = "";
                    isInode = -1;
                    Log.i("nnnn", fileFolderInfo.getiNodeId()+"  "+ fileFolderInfo.getId());
                    if(fileFolderInfo.getiNodeId() != null){
                        isInode = 0;
                        shareId = fileFolderInfo.getiNodeId();
                    }else if(fileFolderInfo.getId() != null){
                        isInode = 1;
                        shareId = fileFolderInfo.getId();
                    }
                    // File branch: it works out whether a finished local copy exists, then either
                    // opens it or hands off to FileDownloadActivity.
                    if (1 == fileFolderInfo.getIsFile()) {
                        iFileManager mdmTools = FileManagerFactory.getFileManager(context);
                        lastPath = DirectoryUtil.generateShareDir(context);
                        if (!mdmTools.fileIsExist(lastPath)) {
                            mdmTools.createFilePath(lastPath);
                        }
                        path = DirectoryUtil.generateShareDownloadPath(context,
                            fileFolderInfo.getOwnerBy(), fileFolderInfo.getId(), fileFolderInfo.getName());
                        boolean isSync = false;
                        int downloadStart = 0;
                        FileInfo fileInfo;
                        // The lookup uses the iNode record when there is an iNodeId, otherwise the
                        // file record by id. With an iNodeId but no record, an existing file at
                        // path counts as synced with status 3. When nothing is found, the defaults
                        // false and 0 send the tap to the download activity.
                        if (fileFolderInfo.getiNodeId() != null && shareDriveService != null) {
                            FileFolderInfo selectedFileInfo = shareDriveService.selectShareINode(
                                fileFolderInfo.getiNodeId(), fileFolderInfo.getOwnerBy());
                            if (selectedFileInfo != null) {
                                isSync = selectedFileInfo.isSync();
                                downloadStart = selectedFileInfo.getTransStatus();
                            } else if (new File(path).exists()) {
                                isSync = true;
                                downloadStart = 3;
                            }
                        } else if (fileFolderInfo.getId() != null && shareDriveService != null) {
                            fileInfo = shareDriveService.selectShareFile(fileFolderInfo.getId(),
                                fileFolderInfo.getOwnerBy());
                            if (fileInfo != null) {
                                isSync = fileInfo.isSync();
                                downloadStart = fileInfo.getTransStatus();
                            }
                        }
                    
                        Log.i("nnnn", path+"      path");
                        Log.i("nnnn", isSync+"issync");
                        Log.i("nnnn", downloadStart+"download");
                        // Status 3 together with isSync is the only case treated as a ready local
                        // copy. Music still goes through FileDownloadActivity with isMusic true,
                        // while other types are opened directly from path with the entry's size.
                        if (isSync && downloadStart == 3) {
                            
                            if (PublicTools.isFileType(path, Constant.MUSIC_TYPE)){
                                Log.i("nnnn", path+"      path");
                                Log.i("nnnn", "run");
                                Intent intent = new Intent(context,FileDownloadActivity.class);
                                cloneOfFileFolderInfo.setIsInode(isInode);
                                intent.putExtra("fileFolderInfo", cloneOfFileFolderInfo);
                                intent.putExtra("isMusic", true);
                                // The cast requires the adapter's context to be an Activity; any
                                // other Context throws ClassCastException here.
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.right_in,
                                        R.anim.left_out);
                            }else{
                                mdmTools.openFile(path, fileFolderInfo.getSize());
                            }
                         
                    
                        
                        } else {
                            Log.i("xiangle", cloneOfFileFolderInfo.getId()+"  "+cloneOfFileFolderInfo.getiNodeId() +" "+cloneOfFileFolderInfo.getName()+cloneOfFileFolderInfo.getOwnerId()+cloneOfFileFolderInfo.getSharedOwnerId());
                            Intent intent = new Intent(context,FileDownloadActivity.class);
                            cloneOfFileFolderInfo.setIsInode(isInode);
                            intent.putExtra("fileFolderInfo", cloneOfFileFolderInfo);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.right_in,
                                R.anim.left_out);
                        }
                    } else {
                        // Folder branch: a non-empty owner name is cached for later date lines.
                        // isFastDoubleClick drops rapid repeat taps so the folder is requested
                        // only once.
                        String ownerName = fileFolderInfo.getOwnerName();
                        if(ownerName != null && ownerName.length() != 0){
                            ShareDriveApplication.getInstance().setShareOwnerName(ownerName);
                        }
                        
                        if(!ShareDriveApplication.getInstance().isFastDoubleClick()){
                            Message msg = new Message();
                            msg.what = -1;
                            msg.obj = fileFolderInfo;
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
        }
        
        public void setFileFolderInfo(FileFolderInfo fileInformation) {
            fileFolderInfo = fileInformation;
        }
    
    
        /**
         * Turns download events into downloadHandler messages. Start sends 0, which no case
         * handles. Success sends 5 with arg1 200. Progress sends 4 with arg1 100, arg2 the percent
         * and obj the size text. Failure sends 5 with arg1 400, except that status 401 is only
         * logged.
         */
        private IShareDownloadCallback downloadCallback = new IShareDownloadCallback() {

                @Override
                public void onStart() {
                    Message msg = new Message();
                    msg.what = 0;
                    downloadHandler.sendMessage(msg);
                    LogUtil.i(TAG, "download_start");
                }

                @Override
                public void onSuccess() {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = 200;
                    downloadHandler.sendMessage(msg);
                    LogUtil.i(TAG, "download_success");
                }

                @Override
                public void onProgress(int currentProgress, long currentSize, long maxSize) {
                    Message msg_download = new Message();
                    msg_download.what = 4;
                    msg_download.arg1 = 100;
                    msg_download.arg2 = currentProgress;
                    String size;
                    // At 100 percent only the current size is shown. Below that, the text is the
                    // current size, " / ", and currentSize divided by currentProgress, each
                    // formatted by changeBKM.
                    if (100 != currentProgress) {
                        long tempMax = currentSize / currentProgress;
                        size = PublicTools.changeBKM(String.valueOf(currentSize)) + " / "
                                + PublicTools.changeBKM(String.valueOf(tempMax));
                    } else {
                        size = PublicTools.changeBKM(String.valueOf(currentSize));
                    }
                    msg_download.obj = size;
                    downloadHandler.sendMessage(msg_download);
                }

                @Override
                public void onFailure(Throwable t, int statusCode) {
                    if (statusCode == 401) {
                        LogUtil.e(TAG, "get token final");
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.arg1 = 400;
                        downloadHandler.sendMessage(msg);
                        LogUtil.e(TAG, "download_failed");
                    }
                }

                @Override
                public void onCanceled() {
                }

                @Override
                public void onDettach() {
                }

                @Override
                public void onStop() {

                }
            };
    
        /**
         * Created without an explicit Looper, so it runs on the thread that built the holder, the
         * one calling getView. This is why case 12's background thread posts 15 back here rather
         * than touching views itself.
         */
        private Handler downloadHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // Dismisses the progress dialog only when arg1 equals arg2 and the
                            // dialog is still showing.
                            if (msg.arg1 == msg.arg2 && ViewHolder.this.downloadDialog != null
                                    && ViewHolder.this.downloadDialog.isShowing()) {
                                ViewHolder.this.downloadDialog.dismiss();
                            }
                            break;
                        // Sets the flag before building the dialog, so later progress messages
                        // drive its bar and a case 5 success opens the file.
                        case 13:
                            ViewHolder.this.isDialog = "isDialog";
                            downlonFileDialog();

                            break;
                        // Closes any open dialogs, then falls into case 3 to show a fresh progress
                        // dialog.
                        case 7:
                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                downloadDialog.dismiss();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // falls through: a new progress dialog is shown
                        case 3:
                            ViewHolder.this.downloadDialog = new ProgressDialog(context);
                            ViewHolder.this.downloadDialog
                                    .setMessage(context
                                            .getString(R.string.main_activity_update_now_download));
                            if (ViewHolder.this.downloadDialog != null
                                    && !ViewHolder.this.downloadDialog.isShowing()) {
                                ViewHolder.this.downloadDialog.show();
                            }
                            break;
                        case 4:
                            // arg1 100 marks messages from downloadCallback; a negative percent
                            // updates neither the size text nor the bar.
                            if (msg.arg1 == 100 && msg.arg2 > -1) {
                                fileSize.setText((String)msg.obj);
                            }
                            if (ViewHolder.this.isDialog.equals("isDialog") && msg.arg2 > -1) {
                                downlonProgressBar.setProgress(msg.arg2);
                            }
                            break;
                        case 5:
                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                downloadDialog.dismiss();
                            }
                            // On success, the file at path is opened only if the download dialog
                            // was showing for this holder, and the flag is then cleared. On
                            // failure (arg1 400), the dialog is closed and a toast is shown.
                            if (200 == msg.arg1) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                iFileManager mdmTools = FileManagerFactory.getFileManager(context);
                                if (ViewHolder.this.isDialog.equals("isDialog")) {
                                    dialog.cancel();
                                    if (mdmTools.fileIsExist(path)) {
                                        mdmTools.openFile(path, fileFolderInfo.getSize());
                                    }
                                    ViewHolder.this.isDialog = "0";
                                }
                            }
                            if (400 == msg.arg1) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.fileListadapter_keep_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 12:
                            // fileIconPath is copied into a final local before the thread starts,
                            // so rebinding the holder mid-read cannot change which file is
                            // decoded. The path travels with the result for the check in case 15.
                            final String requestedPath = fileIconPath;
                            new Thread(new Runnable() {
                                public void run() {
                                    Bitmap bmp = BitmapUtil.readBitMapFromFile(context, requestedPath);
                                    // Each decoded bitmap, null included, is handed to the
                                    // application via addSharedBitmaps before being posted back.
                                    ShareDriveApplication.getInstance().addSharedBitmaps(bmp);
                                    Message message = new Message();
                                    message.what = 15;
                                    message.obj = bmp;
                                    message.getData().putString("iconPath", requestedPath);
                                    downloadHandler.sendMessage(message);
                                }
                            }).start();
                            break;
                        case 15:
                            // Because holders are recycled, the bitmap is set only if this holder
                            // still shows the image file it was read for.
                            Bitmap bmp = (Bitmap) msg.obj;
                            String loadedPath = msg.getData().getString("iconPath");
                            if(bmp != null){
                                if (fileFolderInfo.getIsFile() == 1
                                        && PublicTools.isFileType(fileFolderInfo.getName(), Constant.IMAGE_TYPE)
                                        && loadedPath != null && loadedPath.equals(fileIconPath)) {
                                    typeImg.setImageBitmap(bmp);
                                }
                            }else {
                                LogUtil.e(TAG, "bitmap is null, show default img... | fileIconPath:" + fileIconPath);
                            }
                            
                            break;
                        default:
                            break;
                    }
                }
            };
    
            /**
             * Builds a non-cancelable dialog whose bar runs from 0 to 100 and starts at 0. Only
             * the cancel button closes it; that button also resets isDialog, so a later success in
             * case 5 does not open the file.
             */
            private void downlonFileDialog() {
                dialog = new ClouddriveDialog(context,
                    R.style.dialog_upload, R.layout.dialog_download);
                dialog.setCancelable(false);
                View conventView = dialog.getConventView();
                Button dialog_cancal = (Button)conventView
                        .findViewById(R.id.dialog_download_file_cancal_bt);
                TextView dialog_prompt_tv = (TextView)conventView
                        .findViewById(R.id.dialog_download_prompt_tv);
                downlonProgressBar = (ProgressBar)conventView
                        .findViewById(R.id.dialog_download_progressbar);
                downlonProgressBar.setMax(100);
                downlonProgressBar.setProgress(0);
                dialog_prompt_tv.setText(context.getString(R.string.fileListadapter_openfileing));
            
                dialog_cancal.setOnClickListener(new View.OnClickListener() {
    
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            isDialog = "0";
                        }
                    });
                dialog.show();
            }
    
            /**
             * Success posts 12 so the saved thumbnail is decoded and shown. Failure deletes the
             * file at the holder's current fileIconPath, so the missing-file check in setTypeImage
             * requests the download again on the next bind.
             */
            IDownloadThumbnailCallback downloadThumbnailCallback = new IDownloadThumbnailCallback(){

                @Override
                public void onStart() {
                    
                }

                @Override
                public void onProgress(int currentProgress, long currentSize,
                        long maxSize) {
                    
                }

                @Override
                public void onSuccess(String fileId) {
                    Message msg_download = new Message();
                    msg_download.what = 12;
                    downloadHandler.sendMessage(msg_download);
                }

                @Override
                public void onFailure(Throwable t) {
                    File file = new File(fileIconPath);
                    file.delete();
                }
                
            };
    }
}
