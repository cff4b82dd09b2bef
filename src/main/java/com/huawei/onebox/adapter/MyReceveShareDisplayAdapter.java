/*
 * Shows shares received from other users, one row per INodeShareV2 with a type icon, name, owner
 * and size. Each row also has a popup menu whose download, save and exit-share entries call the
 * operation object obtained from the base adapter. Image files start a thumbnail load: the file is
 * downloaded, or decoded on a worker thread, and the result comes back to the row through its own
 * handler. That handler drops results meant for an earlier binding by comparing paths.
 * getDefaultComparator chooses the sort order from a value in the settings preferences.
 */
package com.huawei.onebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.ThumbnailAction;
import com.huawei.onebox.callback.ShareNodeAuthorSort;
import com.huawei.onebox.callback.ShareNodeTimeSort;
import com.huawei.onebox.callback.ShareNodeTypeSort;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.operation.group.MyReceveShareOperation;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.BitmapUtil;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

public class MyReceveShareDisplayAdapter extends
        ListDisplayResolveAdapter<INodeShareV2, MyReceveShareOperation<INodeShareV2>> {

    /**
     * Both fields are used by ViewHolder for inflation, strings, popups and thumbnail work.
     */
    Context context;
    
    LayoutInflater inflater;

    /**
     * One per row; it keeps the row views, its popup menu and a handler that returns thumbnails to
     * this row.
     */
    public class ViewHolder implements AbsTemplateAdapter.IViewHolder<INodeShareV2> {
        View contentView;

        ImageView mItemIcon;

        TextView mItemName;

        TextView mItemDate;

        TextView mItemSize;
        
        /**
         * Index and item of the current binding; the menu listeners read them at click time.
         */
        int mIndex;
        
        INodeShareV2 mData;
        View moreOperation;
        View newItemView;
        
        View downloadView;
        
        View saveCloudView;
        
        View exitShareView;
        
        PopupMenuWindow popWindow;
        
        /**
         * Thumbnail path of the current item, or null when it is not an image, so late thumbnail
         * results can be matched or ignored.
         */
        String iconPath;
        
        public View inflateFromXML(ViewGroup viewGroup){
            // Inflated against the parent but not attached, so the list can lay it out itself.
            contentView = inflater.inflate(R.layout.new_item_filelist, viewGroup, false);

            mItemIcon = (ImageView) contentView.findViewById(R.id.item_type_img);
            mItemName = (TextView) contentView.findViewById(R.id.item_name_text);
            mItemDate = (TextView) contentView.findViewById(R.id.item_date_text);
            mItemSize = (TextView) contentView.findViewById(R.id.item_filelist_file_size);
            moreOperation = contentView.findViewById(R.id.item_more_ll);
            newItemView = contentView.findViewById(R.id.item_filestateupdate_img);
            
            // One popup per holder; downloadView, saveCloudView and exitShareView are assigned
            // only when its content is inflated, and updataViewFromData needs them set before
            // adding listeners.
            popWindow = new PopupMenuWindow(context, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.action_share_popup_window) {

                @Override
                protected void onInflaterFinished(View contentView) {
                    downloadView = contentView.findViewById(R.id.adapter_view_shareitem_window_more_download);
                    saveCloudView = contentView.findViewById(R.id.adapter_view_shareitem_window_more_save);
                    exitShareView = contentView.findViewById(R.id.adapter_view_shareitem_window_more_exitshare);
                    
                    super.onInflaterFinished(contentView);
                }
                
            };
            
            return contentView;
        }

        @SuppressWarnings("rawtypes")
        public void updataViewFromData(int index, INodeShareV2 data) {
        	mIndex = index;
        	mData = data;
        	// Reset before getTypeImgeID, which sets it again only for images through
        	// loadRealThumbnail; a row rebound to a non-image keeps null and ignores thumbnails
        	// still in flight for its old item.
        	iconPath = null;
        	ShareINode tempData = CatchManager.getInstance().getShareINode(data);
            // The new-item mark shows when the cache has no entry for this share or its itemViewed
            // is 0.
            if (tempData == null || tempData.getItemViewed() == 0){
            	newItemView.setVisibility(View.VISIBLE);
            }else{
            	newItemView.setVisibility(View.GONE);
            }
            

            // For images this is a placeholder that the handler later replaces with the decoded
            // bitmap.
            mItemIcon.setImageResource(getTypeImgeID(data.getType(), data.getName()));
            mItemName.setText(data.getName());
            
            // Both branches show the owner name in the date field; only files show a size, and
            // folders keep the size view's space by using INVISIBLE.
            if (data.getType().byteValue() == FileType.File.value()) {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(context.getString(R.string.share_user_name) + " "+ data.getOwnerName());
                mItemSize.setVisibility(View.VISIBLE);
                mItemSize.setText(PublicTools.changeBKM(String.valueOf(data.getSize())));
            } else {
            	mItemDate.setVisibility(View.VISIBLE);
            	mItemDate.setText(context.getString(R.string.share_user_name) + " "+data.getOwnerName());
            	mItemSize.setVisibility(View.INVISIBLE);
            	
            }      
            
            // Listeners are set again on each bind and read mIndex and mData, so they act on the
            // row's current item.
            moreOperation.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
				    // The popup's top is the button's screen top plus half its height plus 20; a
				    // button at 400 with height 60 puts it at 450.
				    int[] loction = new int[2];
		             view.getLocationOnScreen(loction);
		             int showMoreMenuY = loction[1];
				    
				    popWindow.showAtLocation(contentView,
		                    Gravity.TOP,0,
		                    view.getHeight()/2 + 20 + showMoreMenuY);
					
				}
            });
            
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Dismisses the popup first; with no operation the click is only logged, and
                    // the save and exit-share entries follow the same pattern.
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }

                    if (null != getOperation()) {
                        getOperation().onDownloadItem(mIndex, mData);
                    } else {
                        LogUtil.e(TAG, "current operation is null");
                    }

                }
            });
            
            
            saveCloudView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }

                    if (null != getOperation()) {
                        getOperation().onSaveItem(mIndex, mData);
                    } else {
                        LogUtil.e(TAG, "current operation is null");
                    }

                }
            });
            
            
            exitShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }

                    if (null != getOperation()) {
                        getOperation().onExitShare(mIndex, mData);
                    } else {
                        LogUtil.e(TAG, "current operation is null");
                    }

                }
            });
        }
        
        @SuppressWarnings("deprecation")
		private int getTypeImgeID(int type, String itemName) {
            int typeImgResId;
            // 假如类型是文件
            if (type == FileType.File.value()) {
                // Checks run in this order and the first match wins; RAR and ZIP share one icon,
                // and an image also starts loadRealThumbnail as a side effect.
                if (PublicTools.isFileType(itemName, Constant.WORD_TYPE)) {
                    typeImgResId = R.mipmap.doc; // WORD
                } else if (PublicTools.isFileType(itemName, Constant.PPT_TYPE)) {
                    typeImgResId = R.mipmap.ppt; // PPT
                } else if (PublicTools.isFileType(itemName, Constant.IMAGE_TYPE)) {
                    typeImgResId = R.mipmap.empty_pic; // IMAGE
                    loadRealThumbnail();
                } else if (PublicTools.isFileType(itemName, Constant.RAR_TYPE)) {
                    typeImgResId = R.mipmap.rar; // RAR
                } else if (PublicTools.isFileType(itemName, Constant.ZIP_TYPE)) {
                    typeImgResId = R.mipmap.rar; // ZIP
                } else if (PublicTools.isFileType(itemName, Constant.VIDEO_TYPE)) {
                    typeImgResId = R.mipmap.video; // VEDIO
                } else if (PublicTools.isFileType(itemName, Constant.MUSIC_TYPE)) {
                    typeImgResId = R.mipmap.music; // MUSIC
                } else if (PublicTools.isFileType(itemName, Constant.TXT_TYPE)) {
                    typeImgResId = R.mipmap.txt; // TXT
                } else if (PublicTools.isFileType(itemName, Constant.PDF_TYPE)) {
                    typeImgResId = R.mipmap.pdf; // PDF
                } else if (PublicTools.isFileType(itemName, Constant.EXCEL_TYPE)) {
                    typeImgResId = R.mipmap.excel; // EXCEL
                } else {
                    typeImgResId = R.mipmap.default_file_icon; // OTHER
                }
            } else {
                typeImgResId = R.mipmap.folder_im; // FOLDER
            }
            return typeImgResId;
        }
        
        /**
         * 刷新真实缩略图
         */
        private void loadRealThumbnail() {
            // A missing thumbnail file is downloaded with this holder's handler as callback; an
            // existing one triggers message REQUEST_THUMBNAIL_INLOCAL to decode it. Any exception,
            // including null ids, is only logged and the placeholder stays.
            try {
                // Built from owner id, node id and name; the download target and the later decode
                // use this same path.
                iconPath = DirectoryUtil.genThumbnailFileFullName(context, 
                        mData.getOwnerId().toString(), 
                        mData.getNodeId().toString(), mData.getName());
                
                SvnFile thumBnail = new SvnFile(iconPath);
                
                if (!thumBnail.exists()) {
                    new ThumbnailAction().downloadThumbnailIcon(context, 
                            mData.getOwnerId().toString(), 
                            mData.getNodeId().toString(), iconPath,handler);
                } else {
                    Message msg_download = new Message();
                    msg_download.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
                    handler.sendMessage(msg_download);
                }

            } catch (Exception e) {
                LogUtil.e(TAG,
                        "fileType is image that show fail..."
                                + e.getLocalizedMessage());
            }

        }

        @Override
        public View getHolderView() {
            return contentView;
        }

        @Override
        public INodeShareV2 getHolderDate() {
            return mData;
        }
        
        /**
         * Formats epoch milliseconds as year/month/day hour:minute in the device time zone,
         * creating a new formatter on each call.
         */
        @SuppressLint("SimpleDateFormat") 
        private String formatDate(long lData) {
            SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return timeDateFormat.format(lData);              
        }

        @Override
        public void updataHolderView() {
            // Refreshes text only, leaving the icon and new mark alone; unlike updataViewFromData
            // it shows the modification time instead of the owner, and modifiedAt must be
            // non-null.
            mItemName.setText(mData.getName());
            // 假如类型是文件
            if (mData.getType().byteValue() == FileType.File.value()) {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(PublicTools.longToString(mData.getModifiedAt().longValue()));
                mItemSize.setVisibility(View.VISIBLE);
                mItemSize.setText(PublicTools.changeBKM(String.valueOf(mData.getSize())));
            } else {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(PublicTools.longToString(mData.getModifiedAt().longValue()));
                mItemSize.setVisibility(View.INVISIBLE);
            }
        }
        
        /**
         * Each holder has its own handler, so results reach the row that asked for them; codes not
         * handled here go to ClientExceptionRelateHandler.
         */
        private ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {
            @SuppressWarnings("deprecation")
			public Context getContext() {
                return context;
            }

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) { 
                case MessageCode.REQUEST_THUMBNAIL_INLOCAL:
                    // thumbnail file exists locally: decode it off the UI thread
                    final String thumbPath = iconPath;
                    if (thumbPath == null) {
                        break;
                    }
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            LogUtil.i(TAG, "thumb path: " + thumbPath);
                            // Undecodable data or a missing file leaves bmp null; message 115 is
                            // sent either way.
                            Bitmap bmp = BitmapUtil.decodeSvnFile(thumbPath);
                            // The bitmap is registered with the application before it is shown,
                            // even when decoding gave null.
                            ShareDriveApplication.getInstance().addCloudBitmaps(bmp);
                            Message message = new Message();
                            message.what = UiConstant.UPDATE_TYPE_ICON;
                            message.obj = bmp;
                            Bundle data = new Bundle();
                            // The path travels with the bitmap so the UI side can check whether
                            // the row still shows the same item.
                            data.putString("path", thumbPath);
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                    }).start();
                    break;
                case UiConstant.UPDATE_TYPE_ICON:
                    Bitmap bmp = (Bitmap) msg.obj;
                    String bmpPath = msg.getData().getString("path");
                    // A bitmap whose path differs from the current iconPath belongs to an earlier
                    // binding and is dropped; a row rebound from an image to a document has a null
                    // iconPath and skips it, while a message with no path is accepted.
                    if (bmpPath != null && !bmpPath.equals(iconPath)) {
                        break;
                    }
                    if(bmp != null){
                        mItemIcon.setImageBitmap(bmp);
                    } else {
                        LogUtil.e(TAG, "bitmap is null, show default img...");
                    }
                    
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        };

    };

    
    /**
     * 构造函数。
     * 
     */
    public MyReceveShareDisplayAdapter(Context context, List<INodeShareV2> datasList){
        // The base adapter keeps the list, and getItem and getOperation come from it.
        super(datasList);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
    	ViewHolder holder = null;
        // A new row gets a holder that inflates it and stores itself in the tag; a recycled row
        // reuses its holder, popup and handler.
        if (null == contentView) {
             holder = new ViewHolder();
             holder.inflateFromXML(viewGroup).setTag(holder);
        } else {
        	holder = (ViewHolder) contentView.getTag();
        }
        holder.updataViewFromData(position, getItem(position));
        return holder.getHolderView();
        
    }
        
       
    @Override
    protected Comparator<INodeShareV2> getDefaultComparator() {
        Comparator<INodeShareV2> comparator = null;
        // The stored value defaults to 1 when the key is absent.
        SharedPreferences preference =  context.getSharedPreferences("settings",
                android.content.Context.MODE_APPEND);
        SharedPreferences.Editor edit = preference.edit();
        int share_sort_current = preference.getInt("SHARE_RECIVE_CURRENT_SORT", 1);

        // The low four bits choose the comparator, and the full value is passed to it: 0x12 has
        // low bits 2 and gives ShareNodeAuthorSort(0x12), while low bits outside 1 to 3 give null.
        switch (share_sort_current & 0xf) {
        
        case 1:
            comparator = new ShareNodeTypeSort(share_sort_current);
            break;

        case 2:
            comparator = new ShareNodeAuthorSort(share_sort_current);
            break;
            
        case 3:
            comparator = new ShareNodeTimeSort(share_sort_current);
            break;
            
        default:
            break;
        }
        
        System.out.println("share_sort_current:" + Integer.toHexString(share_sort_current));
        
        // Writes the value back and commits synchronously, so the default of 1 is stored after the
        // first call.
        edit.putInt("SHARE_RECIVE_CURRENT_SORT", share_sort_current);
        edit.commit();
        
        return comparator;
    }

}
