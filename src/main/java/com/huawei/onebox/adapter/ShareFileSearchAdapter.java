/*
 * Shows shared-user rows in the share search list. Each SharedUser's combined name string is split
 * at its last space into a name line and a login line, and the row also gets the department text
 * and an icon chosen by the user's share flag. The hosting context must be the
 * ShareFileSearchActivity, because each row's clear area calls back into it with the row position.
 * Rows are recycled through a ViewHolder stored as the view tag, so every bind overwrites all
 * text, the icon and the click listener.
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
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.ShareFileSearchActivity;
import com.huawei.onebox.entities.SharedUser;

import java.util.List;

public class ShareFileSearchAdapter extends BaseAdapter
{
    /**
     * 上下文
     */
    private Context context;

    /**
     * 资源数据
     */
    private List<SharedUser> adUserList = null;

    /**
     * 自定义view
     */
    private ViewHolder viewHolder;

    /**用户列表界面*/
    private ShareFileSearchActivity fileSearchActivity = null;


    /**
     * Instantiates a new share file search adapter.
     *
     * @param context the context
     * @param adUserList the ad user list
     */
    public ShareFileSearchAdapter(Context context,
            List<SharedUser> adUserList)
    {
        this.adUserList = adUserList;
        this.context = context;
        // The cast throws ClassCastException if the adapter is built with any other context, so
        // the adapter only works inside ShareFileSearchActivity.
        this.fileSearchActivity = (ShareFileSearchActivity)context;
    }
    
    public int getCount() {
        return adUserList.size();
    }

    public Object getItem(int position) {
        return adUserList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(
                    R.layout.share_file_listview_item_layout, null);
            viewHolder = new ViewHolder();
            
            viewHolder.department = (TextView)convertView
                    .findViewById(R.id.share_file_listview_item_department);
            
            viewHolder.share_file_listView_clean_rl = (RelativeLayout)convertView
                    .findViewById(R.id.share_file_listView_clean_rl);
            
            viewHolder.share_file_listView_im_b = 
                    (ImageView)convertView.findViewById(R.id.share_file_listView_im);
            
           
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.share_file_listview_item_name);
            
            viewHolder.loginID = (TextView)convertView
                    .findViewById(R.id.share_file_listview_item_loginID);
            convertView.setTag(viewHolder);
        }
        // Reading the tag on both paths sends a freshly inflated row and a recycled row through
        // the same binding code below.
        viewHolder = (ViewHolder)convertView.getTag();
        

        // One string holds both name and login; the two helpers below split it at the last space.
        String shareUsersName_loginID =
                adUserList.get(position).getSharedUserName();
        // The share flag picks the alternate head icon; both branches set a drawable, so a
        // recycled row never keeps the previous user's icon.
        if (adUserList.get(position).isShareStruts())
        {
            viewHolder.share_file_listView_im_b
                    .setImageDrawable(context.getResources()
                            .getDrawable(R.mipmap.user_head_image_b));
        }
        else
        {           
            viewHolder.share_file_listView_im_b
            .setImageDrawable(context
                    .getResources().getDrawable(R.mipmap.user_head_image));
        }
        viewHolder.loginID.setText(subStringEnd(shareUsersName_loginID));
        // A new listener on each bind ties the click to this position and replaces the one left
        // from the row's earlier use.
        viewHolder.share_file_listView_clean_rl.setOnClickListener(new CleanButtonClickListener(position));
        viewHolder.name.setText(subStringStart(shareUsersName_loginID));
        viewHolder.department.setText(adUserList.get(position)
                .getSharedDepartment());
        return convertView;
    }

    /**
     * Returns everything before the last space, trimmed: "alpha beta x01" has its last space at
     * index 10, giving "alpha beta". With no space the whole trimmed string is returned, so a
     * single word shows as the name.
     */
    private String subStringStart(String str){
        str = str.trim();
        int n = str.lastIndexOf(" ");
        if (n >= 0)
        {
           str = str.substring(0,n).trim();
        }
        return str;
    }
    
    /**
     * Returns the text after the last space, so "alpha beta x01" gives "x01". With no space it
     * returns an empty string, which leaves the login line blank while the name line shows the
     * whole value.
     */
    private String subStringEnd(String str){
        str = str.trim();
        int n = str.lastIndexOf(" ");
        return (n < 0) ? "":str.substring(n+1,str.length()).trim();
    }

    /*
     * 自定义布局
     */
    public static class ViewHolder
    {
    
        /** 名称 */
        public TextView name;

        /** 部门 */
        public TextView department;
        
        /** 登陆账号 */
        public TextView loginID;
        
        /**用户标识*/
        public ImageView share_file_listView_im_b;
        
        

        /**用户操作*/
        public RelativeLayout share_file_listView_clean_rl;

    }
    
    /**
     * Carries the row position captured at bind time, because the activity picks the entry to
     * operate on by its index in the list.
     */
    private class CleanButtonClickListener implements
            View.OnClickListener
    {

        private int itemID;

        public CleanButtonClickListener(int itemID) 
        {
            super();
            this.itemID = itemID;
        }

       

        @Override
        public void onClick(View view)
        {
            // The application-wide fast double click check drops a second tap in quick succession,
            // so the list operation does not run twice.
            if(!ShareDriveApplication.getInstance().isFastDoubleClick())
            {
                    fileSearchActivity.shareListOperating(itemID);
            }
            

        }
    }
}
