/*
 * Lists shared users found by a search, showing each user's name and mail address with a clear
 * button on every row. The constructor casts the context to LinkFileSearchActivity, so the adapter
 * must be created from that activity. The clear button calls back into that activity with the row
 * position to remove the user.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.LinkFileSearchActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.SharedUser;

import java.util.List;

/**
 * 外链添加邮箱
 * <p>
 */
public class LinkFileSearchAdapter extends BaseAdapter {

    /**
     * 根据搜索关键字获取到的用户邮箱
     */
    private List<SharedUser> adUserList;

    private Context context;
    private LinkFileSearchActivity fileSearchActivity;
    private ViewHolder viewHolder;

    public LinkFileSearchAdapter(Context context, List<SharedUser> adUserList) {
        this.adUserList = adUserList;
        this.context = context;
        // Throws ClassCastException if the context is of any other type.
        fileSearchActivity = (LinkFileSearchActivity) context;
    }

    @Override
    public int getCount() {
        return adUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return adUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.action_search_share_friends_item_layout, null);

            viewHolder = new ViewHolder();

            // 部门
            viewHolder.department = (TextView) convertView
                    .findViewById(R.id.share_file_listview_item_department);

            // 点击事件
            viewHolder.share_file_listView_clean_rl = (RelativeLayout) convertView
                    .findViewById(R.id.share_file_listView_clean_rl);

            // 用户名
            viewHolder.name = (TextView) convertView.findViewById(R.id.share_file_listview_item_name);

            convertView.setTag(viewHolder);
        }

        // The holder is read from the tag on both paths, so a newly inflated view and a recycled
        // one are bound the same way.
        viewHolder = (ViewHolder) convertView.getTag();

        String str = adUserList.get(position).getSharedUserName();

        //设置LinkFileSearchActivity中点击X按钮的监听
        viewHolder.share_file_listView_clean_rl.setOnClickListener(new CleanButtonClickListener(
                position));

        // 截取字符串,
        viewHolder.name.setText(subStringStart(str));
        // The department view actually shows the user's mail address.
        viewHolder.department.setText(adUserList.get(position).getSharedUserMail());

        return convertView;
    }

    /**
     * Trims the name and drops its last space-separated word. Example: "ab cd ef" becomes "ab cd";
     * "abc" has no space and is returned trimmed only.
     */
    private String subStringStart(String str) {
        str = str.trim();
        int index = str.lastIndexOf(" ");
        if (index >= 0) {
            str = str.substring(0, index).trim();
        }
        return str;
    }

    public static class ViewHolder {

        public TextView department;// 部门
        public TextView name;// 用户名
        public RelativeLayout share_file_listView_clean_rl;
    }

    /**
     * LinkFileSearchActivity中监听item中的清除按钮
     *
     */
    private class CleanButtonClickListener implements View.OnClickListener {
        private int itemID;

        public CleanButtonClickListener(int itemID) {
            this.itemID = itemID;
        }

        @Override
        public void onClick(View view) {
            //如果快速点击的话，不做任何处理
            if(ShareDriveApplication.getInstance().isFastDoubleClick()){
                return;
            }
            // The row position is the only information passed; the activity resolves which user to
            // delete.
            fileSearchActivity.deleteAddedUser(itemID);
        }
    }
}
