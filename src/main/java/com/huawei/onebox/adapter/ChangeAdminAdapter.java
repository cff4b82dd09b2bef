package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;

import java.util.List;

/**
 * Members the admin role can be handed to: one item_members row each with the name and role, and
 * no delete button. The list is used as passed in, so members the screen adds show on
 * notifyDataSetChanged.
 */
public class ChangeAdminAdapter extends AbsTemplateAdapter<TeamSpaceMemberInfo> {

    private Context context;

    public ChangeAdminAdapter(Context context, List<TeamSpaceMemberInfo> membersList) {
        super(membersList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_members, null);
            convertView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
        }
        TeamSpaceMemberInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tv_identity)).setText(MembersAdapter.roleLabel(context, info.getRole()));
        boolean last = position == getCount() - 1;
        convertView.findViewById(R.id.v_line1).setVisibility(last ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.v_line2).setVisibility(last ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
