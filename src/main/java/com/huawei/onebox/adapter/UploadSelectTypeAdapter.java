/*
 * Fills a list of upload source choices, where each UploadSelectItem's id string picks both the
 * row icon and the message code sent to the owner's handler on click: "createFiel" 0, "photo" 1,
 * "document" 2, "AllFile" 3. The label is the item's Chinese or English name depending on the
 * device locale.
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
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.UploadSelectItem;
import com.huawei.onebox.util.PublicTools;

import java.util.ArrayList;

/**
 * Upload Type List BaseAdapter
 */
public class UploadSelectTypeAdapter extends BaseAdapter {
    // Upload type items
    private ArrayList<UploadSelectItem> uploadSelectItemList;

    private LayoutInflater mInflater;

    private Context context;

    // Message handler
    private Handler handler;

    /**
     * The item list is kept as given, so getCount and getItem follow whatever it holds when the
     * list lays out.
     */
    public UploadSelectTypeAdapter(Context context, ArrayList<UploadSelectItem> itemList, Handler handler) {
        this.context = context;
        this.handler = handler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.uploadSelectItemList = itemList;
    }

    @Override
    public int getCount() {
        return uploadSelectItemList.size();
    }

    @Override
    public UploadSelectItem getItem(int position) {
        return uploadSelectItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A holder is made on every call but kept only when a new row is inflated; a recycled row
        // takes its cached holder from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_more_fileselect, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.more_fileselect_item_im);
            holder.textView = (TextView) convertView.findViewById(R.id.more_fileselect_item_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UploadSelectItem uploadSelectItem = uploadSelectItemList.get(position);

        // An id outside the four known values sets no icon, so a recycled row keeps the previous
        // row's background.
        if ("createFiel".equals(uploadSelectItem.getId())) {
            holder.imageView.setBackgroundResource(R.mipmap.upload_createfile);
        } else if ("photo".equals(uploadSelectItem.getId())) {
            holder.imageView.setBackgroundResource(R.mipmap.upload_photo);
        } else if ("document".equals(uploadSelectItem.getId())) {
            holder.imageView.setBackgroundResource(R.mipmap.upload_document);
        } else if ("AllFile".equals(uploadSelectItem.getId())) {
            holder.imageView.setBackgroundResource(R.mipmap.upload_allfile);
        }

        // A Chinese locale shows getItemNameCn; any other locale shows getItemNameEn.
        if (PublicTools.isLocaleLanguageCN()) {

            holder.textView.setText(uploadSelectItem.getItemNameCn());
        } else {

            holder.textView.setText(uploadSelectItem.getItemNameEn());
        }

        // The listener covers the whole row and captures this position's item, so a recycled row
        // sends its new item's code; an unknown id sends no message.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // create file
                if ("createFiel".equals(uploadSelectItem.getId())) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                    // photo
                } else if ("photo".equals(uploadSelectItem.getId())) {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    // document
                } else if ("document".equals(uploadSelectItem.getId())) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                    // all files
                } else if ("AllFile".equals(uploadSelectItem.getId())) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public String id;
    }
}
