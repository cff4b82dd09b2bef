/*
 * Shows FileFolderInfo search results as file list rows, relying on ListDisplayResolveAdapter's
 * list handling and its getItem for the entry at each position. A ViewHolder inflates the row
 * once, hides the checkbox and the more button, and is stored as the view tag. On each getView the
 * holder rebinds the icon, name, modification date and, for files only, the size. The icon is
 * picked from the name's file type, and folders always get the folder icon.
 */
package com.huawei.onebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.operation.group.TargetSearchOperation;
import com.huawei.onebox.util.PublicTools;

import java.text.SimpleDateFormat;
import java.util.List;

public class TargetSearchDisplayAdapter
        extends
        ListDisplayResolveAdapter<FileFolderInfo, TargetSearchOperation<FileFolderInfo>> {
    Context context;

    private LayoutInflater mInflater;

    public TargetSearchDisplayAdapter(Context context, List<FileFolderInfo> datasList) {
        super(datasList);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The holder inflates the row itself; its root becomes the returned view and carries
            // the holder as its tag for later reuse.
            holder = new ViewHolder(mInflater, parent);
            convertView = holder.baseView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindingData(position, getItem(position));
        return convertView;
    }

    public class ViewHolder {
        View baseView;

        ImageView mItemIcon;

        TextView mItemName;

        TextView mItemDate;

        TextView mItemSize;

        CheckBox mItemCheckBox;

        View mItemMore;

        FileFolderInfo mInfo;

        int mIndex;

        public FileFolderInfo getmInfo() {
            return mInfo;
        }

        public ViewHolder(LayoutInflater mInflater, ViewGroup parent) {
            // Inflating with the parent but with attachToRoot false gives the row the parent's
            // layout params without adding it to the parent; the list view adds the returned row
            // itself.
            baseView = mInflater.inflate(R.layout.new_item_filelist, parent, false);
            this.mItemIcon = (ImageView) baseView.findViewById(R.id.item_type_img);
            this.mItemName = (TextView) baseView.findViewById(R.id.item_name_text);
            this.mItemDate = (TextView) baseView.findViewById(R.id.item_date_text);
            this.mItemSize = (TextView) baseView.findViewById(R.id.item_filelist_file_size);
            this.mItemCheckBox = (CheckBox) baseView.findViewById(R.id.chx_file_item);
            this.mItemMore = baseView.findViewById(R.id.item_more_ll);
            // The more button is INVISIBLE, so it still takes up its space, while the checkbox is
            // GONE and takes none; no bind turns either of them back on.
            mItemMore.setVisibility(View.INVISIBLE);
            mItemCheckBox.setVisibility(View.GONE);

        }

        public void bindingData(int index, FileFolderInfo info) {
            // The position and entry are kept on the holder; getmInfo exposes the bound entry.
            mIndex = index;
            mInfo = info;
            mItemIcon.setImageResource(getTypeImgeID());
            mItemName.setText(info.getName());
            // Both branches set the date and its visibility, so a recycled row never shows a stale
            // date. For folders the size is hidden with INVISIBLE, which keeps the row layout
            // unchanged.
            if (mInfo.getIsFile() == FileType.File.value()) {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(formatDate());
                mItemSize.setVisibility(View.VISIBLE);
                // The byte count is passed to PublicTools.changeBKM as its decimal string.
                mItemSize.setText(PublicTools.changeBKM(String.valueOf(mInfo.getSize())));
            } else {
                mItemDate.setVisibility(View.VISIBLE);
                mItemDate.setText(formatDate());
                mItemSize.setVisibility(View.INVISIBLE);
            }
        }

        @SuppressLint("SimpleDateFormat")
        private String formatDate() {
            // A new formatter is built on each call; the pattern gives year/month/day followed by
            // 24-hour hours and minutes, in the device's default time zone.
            SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return timeDateFormat.format(mInfo.getModifiedAt());
        }

        /**
         * Checks the name against each type list in order and returns the first match, so a name
         * that fits several lists gets the earlier icon. RAR and ZIP share the archive icon,
         * images use a placeholder picture, unmatched files get the default icon, and any entry
         * that is not a file gets the folder icon.
         */
        private int getTypeImgeID() {

            if (mInfo.getIsFile() == FileType.File.value()) {
                String typeName = mInfo.getName();
                if (PublicTools.isFileType(typeName, Constant.WORD_TYPE)) {
                    return R.mipmap.doc;
                } else if (PublicTools.isFileType(typeName, Constant.PPT_TYPE)) {
                    return R.mipmap.ppt;
                } else if (PublicTools.isFileType(typeName, Constant.IMAGE_TYPE)) {
                    return R.mipmap.empty_pic;
                } else if (PublicTools.isFileType(typeName, Constant.RAR_TYPE)) {
                    return R.mipmap.rar;
                } else if (PublicTools.isFileType(typeName, Constant.ZIP_TYPE)) {
                    return R.mipmap.rar;
                } else if (PublicTools.isFileType(typeName, Constant.VIDEO_TYPE)) {
                    return R.mipmap.video;
                } else if (PublicTools.isFileType(typeName, Constant.MUSIC_TYPE)) {
                    return R.mipmap.music;
                } else if (PublicTools.isFileType(typeName, Constant.TXT_TYPE)) {
                    return R.mipmap.txt;
                } else if (PublicTools.isFileType(typeName, Constant.PDF_TYPE)) {
                    return R.mipmap.pdf;
                } else if (PublicTools.isFileType(typeName, Constant.EXCEL_TYPE)) {
                    return R.mipmap.excel;
                } else {
                    return R.mipmap.default_file_icon;
                }
            } else {
                return R.mipmap.folder_im;
            }
        }
    }
}
