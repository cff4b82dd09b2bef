/*
 * Renders FileFolderInfo items as rows of a file list, and also tracks which rows are selected,
 * which sync items are downloading, and each row's thumbnail. getView reuses one ViewHolder per
 * row view and shows a group header whenever the name or date key changes from the previous item.
 * On each bind a ViewHolderController is stored on the item as its ControlInfo, which links that
 * item's DownloadTask callbacks and remote update checks to the holder showing it at that moment.
 * Background work never touches views directly; it posts messages to the holder's handler, which
 * redraws the row. selectMap holds the multi-select state and is read by the checkbox listener, by
 * updataExtendsView and by getSelectedItems.
 */
package com.huawei.onebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.ThumbnailAction;
import com.huawei.onebox.callback.FileFolderInfoFileSizeSort;
import com.huawei.onebox.callback.FileFolderInfoNameSort;
import com.huawei.onebox.callback.FileFolderInfoTimeSort;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.ControlInfo;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.operation.group.FileItemMoreOperation;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.DateUtil;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PingYinUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.BitmapUtil;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.resolve.extend.IFileList;
import com.huawei.onebox.view.viewImpl.PinProgressButton;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows are drawn from the inherited objectList, and the sort order, operation and multi-mode flag
 * also come from the superclass.
 */
public class FileDisplayAdapter extends ListDisplayResolveAdapter<FileFolderInfo, FileItemMoreOperation<FileFolderInfo>> {

    public static final String TAG = FileDisplayAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    /**
     * An item that is missing or mapped to false is unselected. setMultiMode replaces the map,
     * which clears every choice.
     */
    private Map<FileFolderInfo, Boolean> selectMap = new HashMap<FileFolderInfo, Boolean>();

    private PopupMenuWindow popWindow;

    /**
     * The checkbox listener casts this to IFileList, so a context used with checkboxes must
     * implement it.
     */
    Context context;

    public FileDisplayAdapter(Context context, List<FileFolderInfo> datasList) {
        super(datasList);
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void setMultiMode(boolean multiMode) {
        // The map is replaced on every call, even when the mode does not change, so any mode
        // switch starts with nothing selected.
        selectMap = new HashMap<FileFolderInfo, Boolean>();
        super.setMultiMode(multiMode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new holder is built only when there is no recycled view; otherwise the holder saved in
        // the view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder(mInflater, parent);
            convertView = holder.baseView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileFolderInfo data = getItem(position);

        // A recycled row may still show a header from its last item, so the header is hidden first
        // and shown again only where needed.
        holder.settitleContainerVisible(false);
        Comparator<FileFolderInfo> comparator = getComparator();
        /* 根据当前排序显示对应的标题分组 */
        if (comparator instanceof FileFolderInfoNameSort) {
            if (position == 0) {
                holder.settitleContainerVisible(true);
                holder.setTitleContent(PingYinUtil.convertFirstCharToString(data.getName()));
            } else if (position > 0) {
                FileFolderInfo lestData = getItem(position - 1);
                String lastIndex = PingYinUtil.convertFirstCharToString(lestData.getName());
                String thisIndex = PingYinUtil.convertFirstCharToString(data.getName());
                if (!thisIndex.equals(lastIndex)) {
                    holder.settitleContainerVisible(true);
                    holder.setTitleContent(thisIndex);
                }
            }
        } else if (comparator instanceof FileFolderInfoTimeSort) {
            if (position == 0) {
                holder.settitleContainerVisible(true);
                holder.setTitleContent(DateUtil.getDateFormatString(data.getModifiedAt(), "MM/dd/yyyy"));
            } else if (position > 0) {
                FileFolderInfo lestData = getItem(position - 1);
                String lastIndex = DateUtil.getDateFormatString(lestData.getModifiedAt(), "MM/dd/yyyy");
                String thisIndex = DateUtil.getDateFormatString(data.getModifiedAt(), "MM/dd/yyyy");
                if (!thisIndex.equals(lastIndex)) {
                    holder.settitleContainerVisible(true);
                    holder.setTitleContent(thisIndex);
                }
            }
        }

        // The header is set before binding because bindingData only touches the row body.
        holder.bindingData(position, data);

        return convertView;
    }

    @Override
    public void removeData(FileFolderInfo item) {
        // The entry is also dropped from selectMap so getSelectedItems no longer returns the
        // removed item.
        super.removeData(item);
        selectMap.remove(item);
    }

    @Override
    public void cleanListDatasOnly() {
        super.cleanListDatasOnly();
    }

    public PopupMenuWindow getPopWindow() {
        return popWindow;
    }

    public void setPopWindow(PopupMenuWindow popWindow) {
        this.popWindow = popWindow;
    }

    /**
     * Only items in the list at this moment are marked; items added later have no entry and count
     * as unselected.
     */
    public void selectAll() {
        for (FileFolderInfo item : objectList) {
            selectMap.put(item, true);
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        for (FileFolderInfo item : objectList) {
            selectMap.put(item, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the keys whose value is true. The order follows HashMap iteration, not list order.
     */
    public List<FileFolderInfo> getSelectedItems() {
        List<FileFolderInfo> result = new ArrayList<FileFolderInfo>();
        for (Iterator<Map.Entry<FileFolderInfo, Boolean>> it = selectMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = it.next();
            if (Boolean.valueOf(entry.getValue().toString())) {
                result.add((FileFolderInfo) entry.getKey());
            }
        }
        return result;
    }

    /**
     * Holds one recycled row view. mInfo and mIndex change on every bind, while the handler and
     * click listeners stay with the view for its whole life.
     */
    public class ViewHolder implements AbsTemplateAdapter.IViewHolder<FileFolderInfo> {

        FileFolderInfo mInfo;

        int mIndex;

        View baseView;
        View titleContainer;// 标题分组容器
        TextView titleContent;// 分组标题
        ImageView mItemIcon;
        TextView mItemName;
        TextView mItemDate;
        TextView mItemSize;

        View layout_checkbox;
        CheckBox mItemCheckBox;

        View mItemMore;

        View itemProcView;
        PinProgressButton itemProgress;
        View itemFinishView;
        ImageView mItemUpdataIcon;

        /**
         * The row is inflated without being attached to parent, as a list adapter needs. Progress
         * max is 100 to match the 0 to 100 values the download callback sets.
         */
        public ViewHolder(LayoutInflater mInflater, ViewGroup parent) {
            baseView = mInflater.inflate(R.layout.new_item_filelist, parent, false);

            titleContainer = baseView.findViewById(R.id.title_container);
            titleContent = (TextView) baseView.findViewById(R.id.title_content);
            mItemIcon = (ImageView) baseView.findViewById(R.id.item_type_img);
            mItemName = (TextView) baseView.findViewById(R.id.item_name_text);
            mItemDate = (TextView) baseView.findViewById(R.id.item_date_text);
            mItemSize = (TextView) baseView.findViewById(R.id.item_filelist_file_size);

            layout_checkbox = baseView.findViewById(R.id.layout_checkbox);
            mItemCheckBox = (CheckBox) baseView.findViewById(R.id.chx_file_item);
            mItemMore = baseView.findViewById(R.id.item_more_ll);

            mItemUpdataIcon = (ImageView) baseView.findViewById(R.id.item_filestateupdate_img);
            itemProcView = baseView.findViewById(R.id.item_pin_progress_proc_icon);
            itemProgress = (PinProgressButton) baseView.findViewById(R.id.item_pin_progress);
            itemProgress.setMax(100);
            itemFinishView = baseView.findViewById(R.id.item_pin_progress_finish_icon);

            // The popup opens with its top just below the middle of the button. A button at screen
            // y 400 and 60 px high gives 400 + 30 + 20 = 450. The operation then receives the
            // index and item bound to this row right now.
            mItemMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] loction = new int[2];
                    v.getLocationOnScreen(loction);
                    int showMoreMenuY = loction[1];
                    if (popWindow != null) {
                        popWindow.showAtLocation(baseView, Gravity.TOP, 0, showMoreMenuY + v.getHeight() / 2 + 20);
                    }

                    FileItemMoreOperation<FileFolderInfo> currentOperation = getOperation();
                    if (currentOperation != null) {
                        currentOperation.onItemMore(mIndex, mInfo);
                    }
                }
            });
            mItemCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // When the map is empty, every item is first seeded as false so the
                    // all-selected check below covers the whole list. With items A, B, C, a first
                    // click on A gives {A: true, B: false, C: false} and select-all stays off.
                    if (selectMap.size() < 1) {
                        for (FileFolderInfo item : objectList) {
                            selectMap.put(item, false);
                        }
                    }

                    // A missing or false entry turns true. A true entry turns false, and since the
                    // list can then no longer be fully selected, the host is told at once and the
                    // method stops.
                    if (selectMap.get(mInfo) == null || !selectMap.get(mInfo)) {
                        selectMap.put(mInfo, true);
                    } else {
                        selectMap.put(mInfo, false);
                        ((IFileList) context).updateSelectAll(false);
                        return;
                    }
                    // Any false entry ends the check without telling the host anything. Only when
                    // every entry in the map is true is select-all turned on, and items with no
                    // entry are not counted.
                    for (Iterator<Map.Entry<FileFolderInfo, Boolean>> it = selectMap.entrySet().iterator(); it.hasNext();) {
                        Map.Entry entry = it.next();
                        if (!Boolean.valueOf(entry.getValue().toString())) {
                            return;
                        }
                    }
                    ((IFileList) context).updateSelectAll(true);
                }
            });

        }

        public FileFolderInfo getmInfo() {
            return mInfo;
        }

        /**
         * reBindingData runs first so the controller points at this holder before the icon and
         * sync state are read. For a sync item with status 3 a remote update check starts, and the
         * item's download task is looked up by id only while the controller has none.
         */
        public void bindingData(int index, FileFolderInfo info) {
            mIndex = index;
            reBindingData(info);

            mItemIcon.setImageResource(getTypeImgeID());

            if (info.isSync()) {
                ViewHolderController control = (ViewHolderController) info.getControlInfo();

                if (control != null) {
                    if (info.getTransStatus() == 3) {
                        control.startCheckUpdata();
                    }

                    if (control.getDownloadTask() == null) {
                        control.setDownloadTask(DownloadTaskManager.getTask(info.getId()));
                    }
                }
            }

            updataExtendsView();
        }

        /**
         * The previous item loses its controller, so its callbacks no longer redraw this recycled
         * row. The new item keeps its existing controller, along with its task and needUpdata, or
         * gets a fresh one. The controller is cast without a check, so any ControlInfo on an item
         * must be a ViewHolderController. Clearing thumbnail keeps the previous item's file from
         * being decoded for this row.
         */
        private void reBindingData(FileFolderInfo info) {
            if (mInfo != null && mInfo.getControlInfo() != null) {
                mInfo.setControlInfo(null);
            }
            ControlInfo control = info.getControlInfo();
            if (control == null) {
                control = new ViewHolderController();
            }
            ((ViewHolderController) control).setViewHolder(this);
            ((ViewHolderController) control).item = info;
            info.setControlInfo(control);
            mInfo = info;
            thumbnail = null;

        }

        /**
         * Holds the thumbnail file's lastModified from the last decode. updataExtendsView compares
         * against it to spot a rewritten file. It is written from the decode thread.
         */
        long thumbnailLastModifyAt;

        SvnFile thumbnail = null;

        /**
         * Builds the expected local thumbnail path for mInfo; the file may not exist yet.
         */
        private SvnFile getThumbnailFile() {
            String iconPath = DirectoryUtil.genThumbnailFileFullName(context, mInfo);

            return new SvnFile(iconPath);
        }

        /**
         * Formats with the default locale and time zone as year/month/day hour:minute; folders use
         * it too.
         */
        @SuppressLint("SimpleDateFormat")
        private String formatDate() {
            SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return timeDateFormat.format(mInfo.getModifiedAt());
        }

        /**
         * Folders keep folder_im. For files the first matching type wins, and RAR and ZIP share
         * one icon. Image files also set thumbnail and return the placeholder; the real bitmap
         * arrives later through message UPDATE_TYPE_ICON.
         */
        private int getTypeImgeID() {

            int typeImgResId = R.mipmap.folder_im;

            // Only files are classified; any other isFile value keeps the folder icon.
            if (mInfo.getIsFile() == FileType.File.value()) {
                if (PublicTools.isFileType(mInfo.getName(), Constant.WORD_TYPE)) {
                    typeImgResId = R.mipmap.doc;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.PPT_TYPE)) {
                    typeImgResId = R.mipmap.ppt;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.IMAGE_TYPE)) {
                    thumbnail = getThumbnailFile();
                    typeImgResId = R.mipmap.empty_pic;
                    try {
                        if (!thumbnail.exists()) {
                            // A missing thumbnail is fetched through ThumbnailAction with this
                            // row's handler. An existing one goes straight to decoding via message
                            // REQUEST_THUMBNAIL_INLOCAL.
                            new ThumbnailAction().downloadThumbnailIcon(context, mInfo.getOwnerBy(), mInfo.getId(),
                                    thumbnail.getAbsolutePath(), handler);
                        } else {
                            Message msg_download = new Message();
                            msg_download.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
                            handler.sendMessage(msg_download);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "[getTypeImgeID] fileType is image that show fail..." + e.getLocalizedMessage());
                    }

                } else if (PublicTools.isFileType(mInfo.getName(), Constant.RAR_TYPE)) {
                    typeImgResId = R.mipmap.rar;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.ZIP_TYPE)) {
                    typeImgResId = R.mipmap.rar;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.VIDEO_TYPE)) {
                    typeImgResId = R.mipmap.video;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.MUSIC_TYPE)) {
                    typeImgResId = R.mipmap.music;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.TXT_TYPE)) {
                    typeImgResId = R.mipmap.txt;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.PDF_TYPE)) {
                    typeImgResId = R.mipmap.pdf;
                } else if (PublicTools.isFileType(mInfo.getName(), Constant.EXCEL_TYPE)) {
                    typeImgResId = R.mipmap.excel;
                } else {
                    typeImgResId = R.mipmap.default_file_icon;
                }
            }
            return typeImgResId;
        }

        /**
         * Each holder owns its handler, so messages from downloads, update checks and decode
         * threads reach the row showing the item.
         */
        ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void handleMessage(Message msg) {

                // UPDATE_TYPE_ICON carries a decoded Bitmap, possibly null.
                // REQUEST_THUMBNAIL_INLOCAL decodes the thumbnail file. ITEM_UPDATA_EXTENDS_VIEW
                // redraws the row, and ITEM_SETITEM_SELECTED and ITEM_SETITEM_UNSELECTED set the
                // checkbox. Everything else goes to ClientExceptionRelateHandler.
                switch (msg.what) {
                case UiConstant.UPDATE_TYPE_ICON:
                    Bitmap bmp = (Bitmap) msg.obj;
                    if (bmp != null) {
                        mItemIcon.setImageBitmap(bmp); // 设置下载好的thumbnail
                                                       // icon
                    } else {
                        LogUtil.e(TAG, "bitmap is null, show default img...");
                    }

                    // The bitmap from the previous update is recycled before the new one is kept,
                    // so each holder keeps at most one decoded thumbnail through tempThumbnail.
                    if (tempThumbnail != null && !tempThumbnail.isRecycled()) {
                        tempThumbnail.recycle();
                        tempThumbnail = null;
                    }
                    tempThumbnail = bmp;
                    break;
                case MessageCode.REQUEST_THUMBNAIL_INLOCAL:
                    // Decoding runs on a new thread and the result comes back as message
                    // UPDATE_TYPE_ICON, so the ImageView is only touched inside handleMessage.
                    final FileFolderInfo decodeInfo = mInfo;
                    final SvnFile decodeThumb = thumbnail;
                    // thumbnail is null when the bound item is not an image or was rebound since
                    // the request was sent, so there is nothing to decode.
                    if (decodeThumb == null) {
                        break;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "thumb path: " + decodeThumb.getAbsolutePath());
                            if (decodeThumb.exists()) {
                                // Recording the time here keeps updataExtendsView from asking for
                                // another decode of the same file.
                                thumbnailLastModifyAt = decodeThumb.lastModified();
                            }
                            // A missing file leaves bmp null. Message UPDATE_TYPE_ICON is still
                            // posted, so the row logs the null and keeps the placeholder.
                            Bitmap bmp = BitmapUtil.decodeSvnFile(decodeThumb.getAbsolutePath());
                            ShareDriveApplication.getInstance().addCloudBitmaps(bmp);
                            final Message message = new Message();
                            message.what = UiConstant.UPDATE_TYPE_ICON;
                            message.obj = bmp;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The comparison is by identity. If the row was bound to
                                    // another item while decoding, the bitmap is dropped instead
                                    // of showing on the wrong row.
                                    if (decodeInfo == mInfo) {
                                        handler.dispatchMessage(message);
                                    }
                                }
                            });
                           
                        }
                    }).start();
                    break;
                case UiConstant.ITEM_UPDATA_EXTENDS_VIEW:
                    updataExtendsView();
                    break;
                case UiConstant.ITEM_SETITEM_SELECTED:
                    mItemCheckBox.setChecked(true);
                    break;
                case UiConstant.ITEM_SETITEM_UNSELECTED:
                    mItemCheckBox.setChecked(false);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }

        };
        Bitmap tempThumbnail = null;

        @Override
        public View getHolderView() {
            return baseView;
        }

        @Override
        public FileFolderInfo getHolderDate() {
            return mInfo;
        }

        @Override
        public void updataHolderView() {
            // Controllers call this from download and check threads, so the redraw is posted to
            // the handler rather than done directly.
            handler.sendEmptyMessage(UiConstant.ITEM_UPDATA_EXTENDS_VIEW);
        }

        public void updataExtendsView() {
            // A thumbnail whose timestamp differs from the last decode gets the placeholder again
            // and a new decode request through getTypeImgeID.
            if (thumbnail != null && thumbnail.exists() && thumbnailLastModifyAt != thumbnail.lastModified()) {
                mItemIcon.setImageResource(getTypeImgeID());
                thumbnailLastModifyAt = thumbnail.lastModified();
            }
            mItemName.setText(mInfo.getName());
            // Files show date and size, with the size passed through changeBKM as a string.
            // Folders show the date, and their size view is INVISIBLE rather than GONE, so the
            // layout space is kept.
            if (mInfo.getIsFile() == FileType.File.value()) {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(formatDate());
                mItemSize.setVisibility(View.VISIBLE);
                mItemSize.setText(PublicTools.changeBKM(String.valueOf(mInfo.getSize())));
            } else {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(formatDate());
                mItemSize.setVisibility(View.INVISIBLE);
            }

            // In multi mode the checkbox mirrors selectMap, and a missing entry shows unchecked.
            if (isMultiMode()) {
                layout_checkbox.setVisibility(View.VISIBLE);
                mItemCheckBox.setChecked(selectMap.get(mInfo) == null ? false : selectMap.get(mInfo));
            } else {
                layout_checkbox.setVisibility(View.GONE);
            }

            if (mInfo.isSync()) {
                ViewHolderController controlInfo = (ViewHolderController) mInfo.getControlInfo();

                // The callback sets status 2 on progress, 3 on success, 4 on cancel and 9 on stop.
                // Status 0 and 4 hide the progress and update views but leave the finish mark as
                // it was.
                switch (mInfo.getTransStatus()) {
                case 0:
                case 4:
                    itemProcView.setVisibility(View.GONE);
                    mItemUpdataIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    itemProcView.setVisibility(View.VISIBLE);
                    mItemUpdataIcon.setVisibility(View.GONE);
                    itemFinishView.setVisibility(View.GONE);
                    break;
                case 2:// 下载中
                    itemProcView.setVisibility(View.VISIBLE);
                    itemProgress.setProgress(mInfo.getProgress());
                    itemProgress.setMax(100);
                    mItemUpdataIcon.setVisibility(View.GONE);
                    itemFinishView.setVisibility(View.GONE);
                    break;
                case 3:// 下载完成
                    // After success, content sync state 0 shows the update icon next to the finish
                    // mark, and 1 shows the finish mark alone; other states leave the views
                    // unchanged.
                    switch (mInfo.getContentSyncState()) {
                    case 0:
                        itemProcView.setVisibility(View.GONE);
                        itemFinishView.setVisibility(View.VISIBLE);
                        mItemUpdataIcon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        itemProcView.setVisibility(View.GONE);
                        itemFinishView.setVisibility(View.VISIBLE);
                        mItemUpdataIcon.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                    }
                    break;
                case 5:
                    itemProcView.setVisibility(View.VISIBLE);
                    mItemUpdataIcon.setVisibility(View.VISIBLE);
                    itemFinishView.setVisibility(View.GONE);
                    break;
                case 6:
                    itemProcView.setVisibility(View.GONE);
                    itemFinishView.setVisibility(View.VISIBLE);
                    mItemUpdataIcon.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    itemProcView.setVisibility(View.GONE);
                    itemFinishView.setVisibility(View.GONE);
                    mItemUpdataIcon.setVisibility(View.GONE);
                    // The status is reset to 0 so later redraws take the case 0 path, and the
                    // toast shows only once per entry into status 7.
                    mInfo.setTransStatus(0);
                    Toast.makeText(context, R.string.error_noexist_noright, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    itemProcView.setVisibility(View.GONE);
                    itemFinishView.setVisibility(View.GONE);
                    mItemUpdataIcon.setVisibility(View.GONE);
                    mInfo.setTransStatus(0);
                    break;
                // Status 9 changes no view, so the row keeps whatever it showed last.
                case 9:// 下载停止
                    break;
                default:
                    itemProcView.setVisibility(View.VISIBLE);
                    itemFinishView.setVisibility(View.GONE);
                    mItemUpdataIcon.setVisibility(View.GONE);
                    itemProgress.setProgress(mInfo.getProgress());
                    break;
                }
            } else {
                itemProcView.setVisibility(View.GONE);
                itemFinishView.setVisibility(View.GONE);
                mItemUpdataIcon.setVisibility(View.GONE);
            }

            // This runs last for every item, so the finish mark always follows whether the
            // downloaded file exists at this path, whatever the switch above set for it.
            String path = DirectoryUtil.generateFileDownloadPath(context, mInfo.getOwnerId(), mInfo.getId(), mInfo.getName());
            SvnFile f = new SvnFile(path);
            if (f.exists()) {
                itemFinishView.setVisibility(View.VISIBLE);
            } else {
                itemFinishView.setVisibility(View.GONE);
            }

        }

        public void settitleContainerVisible(boolean showFlag) {
            if (showFlag) {
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                titleContainer.setVisibility(View.GONE);
            }
        }

        public void setTitleContent(String content) {
            titleContent.setText(content);
        }

    }

    /**
     * Stored on a FileFolderInfo as its ControlInfo, so state on the item outlives any one row.
     * viewHolder is reassigned on each bind and always names the holder showing the item at that
     * moment.
     */
    public class ViewHolderController extends ControlInfo {

        private AbsTemplateAdapter.IViewHolder<FileFolderInfo> viewHolder = null;
        private FileFolderInfo item = null;
        private boolean needUpdata = false;
        private DownloadTask downloadTask = null;
        /**
         * Each event updates the item and then asks the attached holder to redraw. onProgress(42,
         * ...) sets status 2 and progress 42, and the row then shows 42 of 100. onFailure and
         * onDettach change nothing.
         */
        private ICallback callback = new ICallback() {

            @Override
            public void onStart() {
                item.setProgress(0);
                ViewHolderController.this.notifyChange();

            }

            @Override
            public void onFailure(Throwable t, int errorNo) {

            }

            @Override
            public void onSuccess() {
                item.setProgress(100);
                item.setTransStatus(3);
                ViewHolderController.this.notifyChange();
            }

            @Override
            public void onProgress(int progress, long currentSize, long totalSize) {
                item.setTransStatus(2);
                item.setProgress(progress);
                ViewHolderController.this.notifyChange();

            }

            @Override
            public void onStop() {
                item.setTransStatus(9);
                ViewHolderController.this.notifyChange();
            }

            @Override
            public void onCanceled() {
                item.setTransStatus(4);
                ViewHolderController.this.notifyChange();
            }

            @Override
            public void onDettach() {

            }
        };

        public AbsTemplateAdapter.IViewHolder<FileFolderInfo> getViewHolder() {
            return viewHolder;
        }

        public void setViewHolder(AbsTemplateAdapter.IViewHolder<FileFolderInfo> viewHolder) {
            this.viewHolder = viewHolder;
        }

        /**
         * It stays non-null while a check thread runs, so repeated binds cannot start a second
         * check. The thread sets it back to null when it ends, and also after a caught exception.
         */
        private Runnable updataStateCheckTask = null;

        public void startCheckUpdata() {
            if (updataStateCheckTask == null && viewHolder != null) {
                updataStateCheckTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The holder's current item picks the file or folder service, and any
                            // other isFile value leaves needUpdata unchanged. A true result
                            // redraws the row, and the flag stays readable through isNeedUpdata.
                            if (viewHolder.getHolderDate().getIsFile() == FileType.File.value()) {
                                needUpdata = ServiceFactory.getRemoteFileService().isFileUpdate(context,
                                        viewHolder.getHolderDate()) ;
                            } else if (viewHolder.getHolderDate().getIsFile() == FileType.Folder.value()) {
                                needUpdata = ServiceFactory.getRemoteFolderService().isUpdate(context,
                                        viewHolder.getHolderDate()) ;
                            }

                            if (needUpdata) {
                                notifyChange();
                            }
                        } catch (ClientException e) {
                            LogUtil.e(TAG, e.getMessage());
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.getMessage());
                        }
                        updataStateCheckTask = null;
                    }
                };
                new Thread(updataStateCheckTask).start();
            }
        }

        public boolean isNeedUpdata() {
            return needUpdata;
        }

        public void setNeedUpdata(boolean needUpdata) {
            this.needUpdata = needUpdata;
        }

        /**
         * With no holder attached the change is not drawn now. The state lives on the item, so the
         * next bind shows it.
         */
        @Override
        public void notifyChange() {
            if (viewHolder != null) {
                viewHolder.updataHolderView();
            }
        }

        public DownloadTask getDownloadTask() {
            return downloadTask;
        }

        public void setDownloadTask(DownloadTask downloadTask) {
            // The task's callback is replaced, so the task reports to this controller only.
            // item is set in reBindingData before bindingData calls this, which the
            // callbacks depend on because they dereference it without a check.
            this.downloadTask = downloadTask;
            if (downloadTask != null) {
                downloadTask.setCallback(callback);
            }
        }

    }

    /**
     * Reads FILE_SORT_CURRENT from the settings preferences, defaulting to 1, which gives name
     * sort. The full value, upper bits included, goes to the comparator constructor. For 0x13 the
     * low nibble is 3, so a FileFolderInfoTimeSort gets 0x13. A low nibble of 0 or above 3 returns
     * null.
     */
    @Override
    protected Comparator<FileFolderInfo> getDefaultComparator() {
        Comparator<FileFolderInfo> result = null;
        SharedPreferences preference = context.getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor edit = preference.edit();
        int file_sort_current = preference.getInt("FILE_SORT_CURRENT", 1);
        // the low four bits select the sort type
        switch (file_sort_current & 0xf) {
        case 1:
            result = new FileFolderInfoNameSort(file_sort_current);
            break;
        case 2:
            result = new FileFolderInfoFileSizeSort(file_sort_current);
            break;
        case 3:
            result = new FileFolderInfoTimeSort(file_sort_current);
            break;
        }

        // Prints the value in hex and its lowest bit to standard output.
        System.out.println("file_sort_current:" + Integer.toHexString(file_sort_current) + " " + (file_sort_current & 1));
        // The value is written back and committed, so the key exists after the first call even
        // when the default was used.
        edit.putInt("FILE_SORT_CURRENT", file_sort_current);
        edit.commit();

        return result;

    }
}
