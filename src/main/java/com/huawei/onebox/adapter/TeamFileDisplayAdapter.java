/*
 * Turns a list of FileFolderInfo entries into list rows, reusing each row view through a
 * ViewHolder kept as the view's tag. Each bind fills in the icon, name and modification time, plus
 * the size for files. Image files first show a placeholder. If the thumbnail is missing,
 * ThumbnailAction is asked to download it and is given the holder's handler. If the thumbnail is
 * already on disk, a message to that handler decodes it on a background thread and posts the
 * bitmap back. The holder's iconPath is shared by these steps, so a bitmap that arrives after the
 * row was rebound is dropped. The more button shows the popup set through setPopWindow and then
 * forwards the row to getOperation's callback.
 */
package com.huawei.onebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.ThumbnailAction;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.operation.group.FileItemMoreOperation;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.PopupMenuWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class TeamFileDisplayAdapter extends ListDisplayResolveAdapter<FileFolderInfo, FileItemMoreOperation<FileFolderInfo>> {
    public static final String TAG = TeamFileDisplayAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    /**
     * Used to build thumbnail paths, to start thumbnail downloads and as the handler's context.
     */
    Context context;

    /**
     * Stays null until setPopWindow is called; while it is null, a more-button click skips the
     * popup but still reaches the operation.
     */
    private PopupMenuWindow popWindow;

    public TeamFileDisplayAdapter(Context context, List<FileFolderInfo> objectList) {
        super(objectList);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// A null convertView means no view can be recycled, so a holder is inflated and stored as
    	// the tag; otherwise the tag from an earlier call is reused.
    	if (convertView == null) {
    		holder = new ViewHolder(mInflater, parent);
    		convertView = holder.baseView; 
    		convertView.setTag(holder); 
    	} else {
    		holder = (ViewHolder) convertView.getTag(); 
    	}
    	// Binding always runs, recycled or not, because it overwrites every per-row field of the
    	// holder.
    	holder.bindingData(position, getItem(position));
    	return convertView;
    }
    

    public PopupMenuWindow getPopWindow() {
    return popWindow;
    }

    public void setPopWindow(final PopupMenuWindow popWindow) {
    this.popWindow = popWindow;
    }

    /**
     * Inner rather than static, so it can reach the adapter's context, popup, operation and
     * multi-mode flag.
     */
    public class ViewHolder {
    	View rl_base;
        View baseView;
        FileFolderInfo mInfo;
        /**
         * mIndex and mInfo are rewritten on every bind, and the click listener reads them at click
         * time, so it reports the row now shown rather than the row the view was created for.
         */
        int mIndex;
        ImageView mItemIcon;
        TextView mItemName;
        TextView mItemDate;
        TextView mItemSize;

        CheckBox mItemCheckBox;

        View mItemMore;

        public FileFolderInfo getmInfo() {
            return mInfo;
        }

        public ViewHolder(LayoutInflater mInflater, ViewGroup parent) {
            baseView = mInflater.inflate(R.layout.new_item_filelist, parent, false);
            mItemIcon = (ImageView) baseView.findViewById(R.id.item_type_img);
            mItemName = (TextView) baseView.findViewById(R.id.item_name_text);
            mItemDate = (TextView) baseView.findViewById(R.id.item_date_text);
            mItemSize = (TextView) baseView.findViewById(R.id.item_filelist_file_size);
            mItemCheckBox = (CheckBox) baseView.findViewById(R.id.chx_file_item);
            mItemMore = baseView.findViewById(R.id.item_more_ll);
            
            mItemMore.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // The popup y is half the button height plus 20 plus the button's top on
                        // screen; for a button at y 400 that is 60 high, it is 30 + 20 + 400 =
                        // 450.
                        int showMoreMenuY = location[1];

                        if (getPopWindow() != null) {
                            getPopWindow().showAtLocation(baseView, Gravity.TOP, 0, view.getHeight() / 2
                                    + 20 + showMoreMenuY);
                        }
                        FileItemMoreOperation<FileFolderInfo> currentOperation = getOperation();
                        if (currentOperation != null) {
                            currentOperation.onItemMore(mIndex, mInfo);
                        }
                    }
            });
        }

        public void bindingData(int index, FileFolderInfo info) {
            this.mIndex = index;
            this.mInfo = info;
            // Must run after mInfo is set, since getTypeImgeID reads it and also resets iconPath
            // for this row.
            mItemIcon.setImageResource(getTypeImgeID());
            mItemName.setText(info.getName());
            // Any value other than the file marker is treated as a folder: its date stays visible
            // and its size is made INVISIBLE, which keeps the layout space.
            if (mInfo.getIsFile() == FileType.File.value()) {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(formatDate()); // get Time
                mItemSize.setVisibility(View.VISIBLE);
                // The byte count is passed to changeBKM as a decimal string.
                mItemSize.setText(PublicTools.changeBKM(String.valueOf(mInfo.getSize())));
            } else {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(formatDate());
                mItemSize.setVisibility(View.INVISIBLE);
            }

            if (isMultiMode()) {
                mItemCheckBox.setVisibility(View.VISIBLE);
            } else {
                mItemCheckBox.setVisibility(View.GONE);
            }

            // Checked state is not kept per row; every bind clears the box, including on recycled
            // views.
            mItemCheckBox.setChecked(false);
        }

        /**
         * format date; converting long to string
         */
        @SuppressLint("SimpleDateFormat")
        private String formatDate() {
            // A new formatter on each call, using the default locale and time zone, with a 24-hour
            // clock.
            SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return timeDateFormat.format(mInfo.getModifiedAt());
        }
        
        /**
         * Set on every bind, null for rows that are not images. The decode thread takes the path
         * when it starts, and its bitmap is used only if the row still shows that path.
         */
        String iconPath;
        
        /**
         * The first matching extension group wins, and RAR and ZIP share one icon. For images, the
         * placeholder is returned at once and the thumbnail replaces it later through the handler.
         */
        private int getTypeImgeID() {
            // Reset first so that a row rebound to a non-image ignores any pending bitmap, and a
            // pending local decode request stops at its null check.
            iconPath = null;
            int fileType;
            if (mInfo.getIsFile() == FileType.File.value()) {
                if (PublicTools.isFileType(mInfo.getName(), Constant.WORD_TYPE)) {
                    fileType = R.mipmap.doc;
           
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.PPT_TYPE)) {
                    
                    fileType = R.mipmap.ppt;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.IMAGE_TYPE)) {
                    
                    fileType = R.mipmap.empty_pic;
                    // If any step throws, the error is logged and the placeholder stays.
                    try {
                        iconPath = DirectoryUtil.genThumbnailFileFullName(context, mInfo.getOwnerBy(), mInfo.getId(), mInfo.getName());
                        File thumbnail = new File(iconPath);
                        // When the file is absent, the download is given this holder's handler to
                        // report through.
                        if (!thumbnail.exists()) {
                            ThumbnailAction action = new ThumbnailAction();
                            action.downloadThumbnailIcon(context, mInfo.getOwnerBy(), mInfo.getId(), iconPath, handler);
                        } else {
                            // thumbnail already on disk: go straight to decoding it
                            Message message = new Message();
                            // Must match the REQUEST_THUMBNAIL_INLOCAL case in the handler below,
                            // which decodes the file.
                            message.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "[getTypeImgeID] fileType is image that show fail..."
                                + e.getLocalizedMessage());
                    }
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.RAR_TYPE)) {
                    fileType = R.mipmap.rar;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.ZIP_TYPE)) {
                    fileType = R.mipmap.rar;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.VIDEO_TYPE)) {
                    fileType = R.mipmap.video;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.MUSIC_TYPE)) {
                    fileType = R.mipmap.music;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.TXT_TYPE)) {
                    fileType = R.mipmap.txt;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.PDF_TYPE)) {
                    fileType = R.mipmap.pdf;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.EXCEL_TYPE)) {
                    fileType = R.mipmap.excel;
                } else {
                    fileType = R.mipmap.default_file_icon;
                }
            } else {
                fileType = R.mipmap.folder_im;
            }

            return fileType;
        }
        
        /**
         * One handler per holder, so it is able to update this holder's icon view; message codes
         * it does not handle go to ClientExceptionRelateHandler.
         */
        ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UiConstant.UPDATE_TYPE_ICON:
                    // decoded bitmap is ready
                    final Bitmap bmp = (Bitmap) msg.obj;
                    // The path travels with the bitmap in the message data; if the row has since
                    // been rebound to another file or to a non-image (iconPath null), the bitmap
                    // is not shown.
                    if (!msg.getData().getString("path", "").equals(iconPath)) {
                        break;
                    }
                    if (bmp != null) {
                        mItemIcon.setImageBitmap(bmp);
                    } else {
                        LogUtil.e(TAG, "bitmap is null, show default img...");
                    }
                    break;
                case MessageCode.REQUEST_THUMBNAIL_INLOCAL:
                    // thumbnail file is available: decode it off the UI thread
                    final String path = iconPath;
                    if (path == null) {
                        break;
                    }
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.i(TAG, "thumb path: " + path);
                            // decodeFile yields null for a file it cannot read; the
                            // UPDATE_TYPE_ICON case then logs and leaves the placeholder.
                            Bitmap bmp = BitmapFactory.decodeFile(path);
                            ShareDriveApplication.getInstance().addCloudBitmaps(bmp);
                            Message message = new Message();
                            message.what = UiConstant.UPDATE_TYPE_ICON;
                            message.obj = bmp;
                            message.getData().putString("path", path);
                            // Posted back through the same handler, whose UPDATE_TYPE_ICON case
                            // sets the image view.
                            handler.sendMessage(message);
                        }
                    }).start();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
            }
        };
        
    }

}
