/*
 * Lists the files and folders in which the user can choose a move target. Each row shows a name
 * and a date, and tapping a row's icon area posts a folder to the caller's Handler, while a file
 * row only shows a toast. Rows are recycled through a ViewHolder kept in the view tag, and the
 * public fileList is read directly by getCount and getItem, so edits to it by callers change what
 * the adapter reports.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.util.PublicTools;

import java.util.List;

/**
 * 移动文件页面的list适配器。
 */
public class MoveAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    private Handler handler;
    /**
     * 资源文件一览。
     */
    public List<FileFolderInfo> fileList = null;

    /**
     * 构造方法。
     */
    public MoveAdapter(Context context, Handler handler, List<FileFolderInfo> file_list) {
        this.context = context;
        this.fileList = file_list;
        this.handler = handler;
        // Obtained once here and reused for every row inflation.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public FileFolderInfo getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only for a newly inflated row; a recycled row finds them again
        // through its tag.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.moveitem_filelist, null);
            viewHolder = new ViewHolder();

            viewHolder.fileName = (TextView) convertView.findViewById(R.id.item_name_text);
            viewHolder.date = (TextView) convertView.findViewById(R.id.item_date_text);
            viewHolder.typeImg = (ImageView) convertView.findViewById(R.id.item_type_img);
            viewHolder.fileSize = (TextView) convertView.findViewById(R.id.item_filelist_file_size);
            viewHolder.item_img_re = (RelativeLayout) convertView.findViewById(R.id.item_img_re);
            viewHolder.itemInformation = getItem(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Assigned on every bind because a recycled holder still carries the item of its earlier
        // row, and the click listener reads this field.
        viewHolder.itemInformation = getItem(position);
        // Folders (isFile 0) get their name, date and folder icon here; file rows get their name
        // and date, and the folder icon is cleared.
        if (viewHolder.itemInformation.getIsFile() == 0) {
            viewHolder.date.setText(PublicTools.longToString(viewHolder.itemInformation
                    .getCreatedAt()));
            viewHolder.date.setVisibility(View.VISIBLE);
            viewHolder.fileSize.setVisibility(View.GONE);
            viewHolder.typeImg.setBackgroundResource(R.mipmap.folder_im);

            viewHolder.date.setText(PublicTools.longToString(viewHolder.itemInformation
                    .getModifiedAt()));
            viewHolder.fileName.setText(viewHolder.itemInformation.getName());
        } else {
            viewHolder.date.setText(PublicTools.longToString(viewHolder.itemInformation
                    .getModifiedAt()));
            viewHolder.date.setVisibility(View.VISIBLE);
            viewHolder.fileSize.setVisibility(View.GONE);
            // Resource 0 matters for a recycled view that last showed a folder.
            viewHolder.typeImg.setBackgroundResource(0);
            viewHolder.fileName.setText(viewHolder.itemInformation.getName());
        }
        // The listener reads holder.itemInformation when clicked, so it acts on the row's current
        // item even after recycling.
        final ViewHolder holder = viewHolder;
        // A new listener replaces the old one on every bind.
        viewHolder.item_img_re.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A folder is posted as message what 1 with the FileFolderInfo in obj; a file
                // never reaches the handler.
                if (holder.itemInformation.getIsFile() == 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = holder.itemInformation;
                    handler.sendMessage(msg);
                } else {
                    Toast.makeText(context, context.getString(R.string.moveadapter_select_folder), Toast.LENGTH_SHORT).show();

                }

            }
        });


        return convertView;
    }

    /**
     * 资源一览ViewHolder。
     */
    public class ViewHolder {
        private TextView fileName;
        private TextView date;
        private TextView fileSize;
        private ImageView typeImg;
        private RelativeLayout item_img_re;
        private FileFolderInfo itemInformation;
    }


}
