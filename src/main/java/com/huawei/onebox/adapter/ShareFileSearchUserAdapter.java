/*
 * Fills the drop-down suggestions of the user search with UserInfoV2 results, reading from the
 * same list that is handed to ArrayAdapter. Each row shows the name, with the login name in
 * brackets when one is present, plus description and email lines that are hidden when blank. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.List;

public class ShareFileSearchUserAdapter extends ArrayAdapter<UserInfoV2>
{
    /**
     * 上下文
     */
    private Context context;

    /**
     * 资源数据
     */
    private List<UserInfoV2> adUserList = null;

    /**
     * 自定义view
     */
    private ViewHolder viewHolder;


    /**
     * Instantiates a new share file search user adapter.
     *
     * @param context the context
     * @param resource the resource
     * @param objects the objects
     */
    public ShareFileSearchUserAdapter(Context context, int resource,
            List<UserInfoV2> objects)
    {
        // The list reference is also kept in this class, because getCount, getItem and getView
        // read it directly instead of using the superclass's accessors.
        super(context, resource, objects);
        this.adUserList = objects;
        this.context = context;
        
    }
    
    public int getCount() {
        return adUserList.size();
    }

    public UserInfoV2 getItem(int position) {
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
                    R.layout.simple_dropdown_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.department = (TextView)convertView
                    .findViewById(R.id.simple_department);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.simple_name);
            viewHolder.mail = (TextView) convertView
                    .findViewById(R.id.mail);
            
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder)convertView.getTag();
        // Values are fetched once per bind; the description is what the department line shows.
        final UserInfoV2 userInfo = getItem(position);
        final String department = userInfo.getDescription();
        final String mail = userInfo.getEmail();
        final String loginName =  userInfo.getLoginName();
        // A non-blank login name is appended in brackets: name "Lin" with login "l01" shows
        // "Lin(l01)". Otherwise only the name is set.
        if (StringUtil.isNotBlank(loginName)){
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText((userInfo.getName())
                    + "("+loginName+")");
        }else{
            viewHolder.name.setText(userInfo.getName());
        }
        // The department and mail lines are set to VISIBLE or GONE on every bind. A recycled row
        // that hid a line for a previous user shows it again when this user has a value, and the
        // row shrinks when the value is blank.
        if(StringUtil.isNotBlank(department)){
            viewHolder.department.setVisibility(View.VISIBLE);
            viewHolder.department.setText((department));
        }else{
            viewHolder.department.setVisibility(View.GONE);
        }
        
        if(StringUtil.isNotBlank(mail)){
            viewHolder.mail.setVisibility(View.VISIBLE);
            viewHolder.mail.setText((userInfo.getEmail()));
        }else{
            viewHolder.mail.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    /*
     * 自定义布局
     */
    public static class ViewHolder
    {
        /** 工号 */
        public TextView jobNumber;

        /** 名称 */
        public TextView name;

        /** 部门 */
        public TextView department;

        /** 邮箱 */
        public TextView mail;

      
    }
}
