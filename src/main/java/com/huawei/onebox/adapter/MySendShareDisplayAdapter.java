/*
 * Shows INodeShareV2 share entries as list rows, with one reusable ViewHolder per row view.
 * getView binds each item through its holder. The holder shows a type icon and the name, and for
 * files also the modified time and size. It opens a popup menu whose two entries pass view and
 * cancel actions for the bound row to the operation object from the base adapter. For image files
 * the holder downloads or decodes a thumbnail off the UI thread, and its handler swaps the bitmap
 * in only if the row still expects that path. The default sort order comes from an int kept in the
 * "settings" preferences.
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
import com.huawei.onebox.callback.ShareNodeTypeSort;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.operation.group.MySendShareOperation;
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

/**
 * Items come from the list given to the base class, and getOperation() supplies the object that
 * receives the menu actions.
 */
public class MySendShareDisplayAdapter extends ListDisplayResolveAdapter<INodeShareV2, MySendShareOperation<INodeShareV2>> {

    /**
     * Used for preferences, layout inflation, the popup window and thumbnail file names.
     */
    Context context;

    LayoutInflater inflater;

    public MySendShareDisplayAdapter(Context context, List<INodeShareV2> datasList) {
        super(datasList);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;

        // A new row inflates its layout and stores the holder as the view tag. A recycled row gets
        // its holder back from the tag, so the findViewById lookups run once per row view rather
        // than once per bind.
        if (contentView == null) {
            holder = new ViewHolder();

            contentView = holder.inflateFromXML(parent);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder)contentView.getTag();
        }

        holder.updataViewFromData(position, getItem(position));
        return holder.getHolderView();
    }

    @Override
    protected Comparator<INodeShareV2> getDefaultComparator() {
        // Reads the stored sort choice, or 1 when none is saved, and writes it straight back so
        // the key exists afterwards; commit() writes synchronously before the comparator is built.
        SharedPreferences preference = context.getSharedPreferences("settings",
        Context.MODE_APPEND);
        SharedPreferences.Editor edit = preference.edit();
        int shareSendSortCurrent = preference.getInt("SHARE_SEND_CURRENT_SORT", 1);
        edit.putInt("SHARE_SEND_CURRENT_SORT",shareSendSortCurrent);
        edit.commit();
        return new ShareNodeTypeSort(shareSendSortCurrent);
    }

    /**
     * Holds the widgets of one row view plus the item currently bound to it; a recycled view keeps
     * its holder and gets a new item through updataViewFromData.
     */
    public class ViewHolder implements AbsTemplateAdapter.IViewHolder<INodeShareV2> {

        View contentView;

        TextView mItemSize;

        ImageView mItemIcon;

        TextView mItemName;

        TextView mItemExtendInfo;

        View moreOperation;

        PopupMenuWindow popWindow;

        View viewShare;

        View cancelShare;

        INodeShareV2 mData;

        /**
         * The menu listeners read mIndex and mData when clicked, so they act on whatever item is
         * bound at that moment.
         */
        int mIndex;

        /**
         * Thumbnail path this row is waiting for, or null when the bound item needs none; the
         * handler compares incoming results against it.
         */
        String iconPath;

        /**
         * Message 115 carries a decoded Bitmap, or null, for the icon. Message
         * REQUEST_THUMBNAIL_INLOCAL means the thumbnail file is already at iconPath. Every other
         * code goes to the base handler.
         */
        ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // thumbnail bitmap is ready
                    case UiConstant.UPDATE_TYPE_ICON:
                        Bitmap bmp = (Bitmap) msg.obj;
                        String bmpPath = msg.getData().getString("path");
                        // A result tagged with a different path belongs to an item this recycled
                        // row showed earlier, so it is dropped. If iconPath is null, any tagged
                        // result is dropped too. A message with no path is always applied.
                        // Example: a row rebound from a.jpg to b.jpg holds b's path, so a late
                        // bitmap tagged with a's path is ignored.
                        if (bmpPath != null && !bmpPath.equals(iconPath)) {
                            break;
                        }
                        if (bmp != null) {
                            mItemIcon.setImageBitmap(bmp);
                        } else {
                            // The type placeholder set during binding stays in place.
                            LogUtil.e(TAG, "bitmap is null, show default img...");
                        }
                        break;
                    // thumbnail file is on disk, decode it off the UI thread
                    case MessageCode.REQUEST_THUMBNAIL_INLOCAL:
                        // iconPath is read when the message is handled, not when the thread runs.
                        final String thumbPath = iconPath;
                        if (thumbPath == null) {
                            break;
                        }
                        // Decoding runs on a worker thread. The result goes back through
                        // handler.sendMessage, so the ImageView is only touched inside
                        // handleMessage.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i(TAG, "thumb path: " + thumbPath);
                                Bitmap bmp = BitmapUtil.decodeSvnFile(thumbPath);
                                ShareDriveApplication.getInstance().addCloudBitmaps(bmp);
                                Message message = new Message();
                                message.what = UiConstant.UPDATE_TYPE_ICON;
                                message.obj = bmp;
                                Bundle data = new Bundle();
                                // Tagging the bitmap with its path lets the UPDATE_TYPE_ICON
                                // branch discard it if the row has been rebound while decoding
                                // ran.
                                data.putString("path", thumbPath);
                                message.setData(data);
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

        public View inflateFromXML(ViewGroup parent) {
            // attachToRoot is false so the list view attaches the row itself, while parent still
            // supplies the layout params.
            contentView = inflater.inflate(R.layout.item_share_byme_filelist,
            parent, false);

            mItemIcon = (ImageView)contentView.findViewById(R.id.item_type_img);
            mItemName = (TextView)contentView.findViewById(R.id.item_name_text);
            mItemExtendInfo = (TextView)contentView.findViewById(R.id.item_date_text);
            mItemSize = (TextView)contentView.findViewById(R.id.item_filelist_file_size);
            moreOperation = contentView.findViewById(R.id.item_more_ll);

            // One popup per holder. Its onInflaterFinished hook stores the two menu entries in
            // viewShare and cancelShare, which updataViewFromData uses, so that hook must have run
            // before the first bind.
            popWindow = new PopupMenuWindow(MySendShareDisplayAdapter.this.context, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.action_myshare_popup_window) {
                @Override
                protected void onInflaterFinished(View contentView) {
                    viewShare = contentView
                            .findViewById(R.id.adapter_view_myshareitem_window_more_viewshare);

                    cancelShare = contentView
                            .findViewById(R.id.adapter_view_myshareitem_window_more_cancelshare);

                    super.onInflaterFinished(contentView);
                }
            };
            return contentView;
        }

        /**
         * The order matters: mData and a cleared iconPath must be in place before getTypeImgeID,
         * which may start a thumbnail load that reads both.
         */
        public void updataViewFromData(int index, INodeShareV2 data) {

            mData = data;
            mIndex = index;
            // For an image, loadRealThumbnail sets iconPath again. For anything else it stays
            // null, so thumbnails still pending for the previous item are rejected by the handler.
            iconPath = null;

            mItemIcon.setImageResource(getTypeImgeID(data.getType().byteValue(),
            data.getName()));
            mItemName.setText(data.getName());
            // Only files show date and size. INVISIBLE, not GONE, keeps their space so rows line
            // up. A missing modified time gives empty text.
            if (data.getType().byteValue() == FileType.File.value()) {
                mItemExtendInfo.setVisibility(View.VISIBLE);
                if (data.getModifiedAt() == null) {
                    mItemExtendInfo.setText("");
                } else {
                    mItemExtendInfo.setText(PublicTools.longToString(data.getModifiedAt().longValue()));
                }
                mItemSize.setVisibility(View.VISIBLE);
                mItemSize.setText(PublicTools.changeBKM(String.valueOf(data.getSize())));
            } else {
                mItemExtendInfo.setVisibility(View.INVISIBLE);
                mItemSize.setVisibility(View.INVISIBLE);
            }


            // Listeners are set again on every bind. They read the holder's fields, so they always
            // follow the current item.
            moreOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int[] loction = new int[2];
                    view.getLocationOnScreen(loction);
                    int showMoreMenuY = loction[1];
                    // The menu is placed at x 0, just below the vertical middle of the button.
                    // Example: button top at 400 px and height 60 gives 400 + 30 + 20 = 450.
                    popWindow.showAtLocation(contentView, Gravity.TOP, 0, showMoreMenuY
                    + view.getHeight() / 2 + 20);
                }
            });

            viewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The menu closes before the action runs, so it does not stay open over
                    // whatever the operation shows.
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }

                    // getOperation() comes from the base adapter. With none set, the tap is only
                    // logged.
                    if (getOperation() != null) {
                        getOperation().onViewShareItem(mIndex, mData);
                    } else {
                        LogUtil.e(TAG, "current operation is null");
                    }

                }
            });

            cancelShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }

                    if (getOperation() != null) {
                        getOperation().onCancelShareItem(mIndex, mData);
                    } else {
                        LogUtil.e(TAG, "current operation is null");
                    }
                }
            });
        }

        /**
         * Extension checks run in order and the first match wins, so a name matching several lists
         * gets the earlier icon. RAR and ZIP share one icon. Any type other than File gets the
         * folder icon. The image branch also starts loadRealThumbnail as a side effect.
         */
        private int getTypeImgeID(int type, String itemName) {
            int typeImgResId;
            if (type == FileType.File.value()) {
                if (PublicTools.isFileType(itemName, Constant.WORD_TYPE)) {
                    typeImgResId = R.mipmap.doc;
                } else if (PublicTools.isFileType(itemName, Constant.PPT_TYPE)) {
                    typeImgResId = R.mipmap.ppt;
                } else if (PublicTools.isFileType(itemName, Constant.IMAGE_TYPE)) {
                    typeImgResId = R.mipmap.empty_pic;
                    loadRealThumbnail();
                } else if (PublicTools.isFileType(itemName, Constant.RAR_TYPE)) {
                    typeImgResId = R.mipmap.rar;
                } else if (PublicTools.isFileType(itemName, Constant.ZIP_TYPE)) {
                    typeImgResId = R.mipmap.rar;
                } else if (PublicTools.isFileType(itemName, Constant.VIDEO_TYPE)) {
                    typeImgResId = R.mipmap.video;
                } else if (PublicTools.isFileType(itemName, Constant.MUSIC_TYPE)) {
                    typeImgResId = R.mipmap.music;
                } else if (PublicTools.isFileType(itemName, Constant.TXT_TYPE)) {
                    typeImgResId = R.mipmap.txt;
                } else if (PublicTools.isFileType(itemName, Constant.PDF_TYPE)) {
                    typeImgResId = R.mipmap.pdf;
                } else if (PublicTools.isFileType(itemName, Constant.EXCEL_TYPE)) {
                    typeImgResId = R.mipmap.excel;
                } else {
                    typeImgResId = R.mipmap.default_file_icon;
                }
            } else {
                typeImgResId = R.mipmap.folder_im;
            }

            return typeImgResId;
        }

        /**
         * The thumbnail path is built from owner id, node id and name. A missing file is
         * downloaded, with the handler receiving the result. An existing file triggers message
         * REQUEST_THUMBNAIL_INLOCAL so it is decoded off the UI thread. Any exception, such as a
         * missing id, is logged and the placeholder stays.
         */
        private void loadRealThumbnail() {
            try {
                // iconPath is set before any message can be sent, so the handler's path check
                // matches this load.
                iconPath = DirectoryUtil.genThumbnailFileFullName(context,
                mData.getOwnerId().toString(),
                mData.getNodeId().toString(), mData.getName());
                SvnFile thumBnail = new SvnFile(iconPath);
                if (!thumBnail.exists()) {
                    new ThumbnailAction().downloadThumbnailIcon(context,
                    mData.getOwnerId().toString(),
                            mData.getNodeId().toString(),
                            iconPath, handler);
                } else {
                    Message msg_download = new Message();
                    msg_download.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
                    handler.sendMessage(msg_download);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "fileType is image that show fail..." + e.getLocalizedMessage());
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

        @SuppressLint("SimpleDateFormat")
        private String formatDate(long lData) {
            SimpleDateFormat timeDateFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm");
            return timeDateFormat.format(lData);
        }

        @Override
        public void updataHolderView() {
            mItemName.setText(mData.getName());

            if (mData.getType().byteValue() == FileType.File.value()) {
                mItemExtendInfo.setVisibility(View.VISIBLE);
                if (mData.getModifiedAt() == null) {
                    mItemExtendInfo.setText("");
                } else {
                    mItemExtendInfo.setText(PublicTools.longToString(mData.getModifiedAt().longValue()));
                }

                mItemSize.setVisibility(View.VISIBLE);
                mItemSize.setText(PublicTools.changeBKM(String.valueOf(mData
                .getSize())));
            } else {
                mItemExtendInfo.setVisibility(View.INVISIBLE);
                mItemSize.setVisibility(View.INVISIBLE);
            }
        }
    }

}
