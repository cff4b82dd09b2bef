/*
 * Lists MyUserInfoV2 search results, each row with a checkbox, and keeps the checked state on each
 * user object. getView inflates or reuses a row, and the ViewHolder's update fills in name,
 * description and email, then sets the checkbox from isSelected(). Description and email rows
 * collapse when blank. The adapter holds the caller's list by reference, so count and items follow
 * that list.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.MyUserInfoV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.List;

public class SearchContactsAdapter extends BaseAdapter {

    private List<MyUserInfoV2> adUserList;
    private Context context;

    public SearchContactsAdapter(Context context,
                                    List<MyUserInfoV2> objects) {
        this.adUserList = objects;
        this.context = context;
    }

    @Override
    public int getCount() {

        return adUserList.size();
    }

    @Override
    public MyUserInfoV2 getItem(int position) {

        return adUserList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new view gets a holder stored as its tag, and a recycled view reuses it, so view
        // lookups happen once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_search_contacts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.update(getItem(position));
        return convertView;
    }

    private class ViewHolder {

        private TextView department;
        private TextView name;
        private TextView mail;
        private CheckBox selected;
        private MyUserInfoV2 userInfoV2;

        ViewHolder(View view) {
            department = (TextView) view.findViewById(R.id.simple_department);
            name = (TextView) view.findViewById(R.id.simple_name);
            mail = (TextView) view.findViewById(R.id.mail);
            selected = (CheckBox) view.findViewById(R.id.cb_selected);
            // The listener writes into whichever user is bound to this holder at the moment of the
            // change, so the selection lives on the data rather than the recycled view.
            selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    userInfoV2.setSelected(isChecked);
                }
            });
        }

        private void update(MyUserInfoV2 userInfoV2) {
            // Assigned before setChecked at the end, because setChecked fires the listener.
            // Otherwise the new row's state would be written into the previously bound user.
            this.userInfoV2 = userInfoV2;
            String description = userInfoV2.getDescription();
            String mail = userInfoV2.getEmail();
            String loginName = userInfoV2.getLoginName();
            // A login name is appended in parentheses, as "Name(login)". The else branch leaves
            // visibility unchanged.
            if (StringUtil.isNotBlank(loginName)) {
                name.setVisibility(View.VISIBLE);
                name.setText(userInfoV2.getName() + "(" + loginName + ")");
            } else {
                name.setText(userInfoV2.getName());
            }
            // GONE removes the line's space, so rows without a description or email are shorter.
            if (StringUtil.isNotBlank(description)) {
                department.setVisibility(View.VISIBLE);
                department.setText(description);
            } else {
                department.setVisibility(View.GONE);
            }
            if (StringUtil.isNotBlank(mail)) {
                this.mail.setVisibility(View.VISIBLE);
                this.mail.setText(userInfoV2.getEmail());
            } else {
                this.mail.setVisibility(View.GONE);
            }
            selected.setChecked(userInfoV2.isSelected());
        }
    }
}
