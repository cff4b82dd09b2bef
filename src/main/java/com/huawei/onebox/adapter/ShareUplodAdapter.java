/*
 * Lists FileFolderInfo entries as rows built from the move-item layout, reusing rows through a
 * ViewHolder held in the view tag. Rows whose isFile value is 0 get the folder icon, the name and
 * a date, with the size line hidden. The entry list is a public field that callers can read
 * directly, and the count and items come straight from it.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.util.PublicTools;

import java.util.List;

public class ShareUplodAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;

    private ViewHolder viewHolder;

    public List<FileFolderInfo> fileList;

    private Context context;

    /**
     * Instantiates a new share uplod adapter.
     *
     * @param context the context
     * @param list the list
     */
    public ShareUplodAdapter(Context context, List<FileFolderInfo> list)
    {        
        this.context = context;
        this.fileList = list;
        mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return fileList.size();
    }

    public Object getItem(int position) {
        return fileList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.moveitem_filelist, null);
            viewHolder = new ViewHolder();
            viewHolder.fileName = (TextView)convertView
                    .findViewById(R.id.item_name_text);
            viewHolder.date = (TextView)convertView
                    .findViewById(R.id.item_date_text);
            viewHolder.typeImg = (ImageView)convertView
                    .findViewById(R.id.item_type_img);
            viewHolder.fileSize = (TextView)convertView
                    .findViewById(R.id.item_filelist_file_size);
            viewHolder.item_img_re = (RelativeLayout)convertView
                    .findViewById(R.id.item_img_re);
            viewHolder.itemInformation = (FileFolderInfo)getItem(position);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }        
        // The item is reassigned on every bind, so the holder always refers to the entry at the
        // current position, whether the row is new or recycled.
        viewHolder.itemInformation = (FileFolderInfo)getItem(position);
       
            // Only entries with isFile equal to 0 are filled in: the date line is shown, the size
            // line is removed with GONE and the folder icon is set as the image background.
            if (viewHolder.itemInformation.getIsFile() == 0)
            {
                viewHolder.date.setText(PublicTools.longToString(viewHolder.itemInformation
                        .getCreatedAt()));
                viewHolder.date.setVisibility(View.VISIBLE);
                viewHolder.fileSize.setVisibility(View.GONE);
                viewHolder.typeImg.setBackgroundResource(R.mipmap.folder_im);
                // This second setText replaces the creation time written above, so the row ends up
                // showing the modification time as formatted by PublicTools.longToString.
                viewHolder.date.setText(
                        PublicTools.longToString(viewHolder.itemInformation.getModifiedAt()));
                viewHolder.fileName.setText(viewHolder.itemInformation.getName());
            }       
        return convertView;
    }

    /**  文件布局 */
    public class ViewHolder
    {
        
        private TextView fileName;

        
        private TextView date;
        
        private TextView fileSize;
        
        private ImageView typeImg;

        /**
         * The entry bound to this row, updated on each getView call.
         */
        private FileFolderInfo itemInformation;
        
        private  RelativeLayout item_img_re;
    }
}
