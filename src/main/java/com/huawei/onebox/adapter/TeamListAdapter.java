/*
 * Shows team spaces as list rows, one per TeamSpaceInfo, each giving the name, the owner and the
 * current member count. Row views are reused through a ViewHolder stored as the view's tag.
 * addDatas and removeData change the base adapter's objectList and then refresh the list, and both
 * ignore null.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.operation.group.TeamspaceOperation;

import java.util.List;

public class TeamListAdapter extends ListDisplayResolveAdapter<TeamSpaceInfo, TeamspaceOperation<TeamSpaceInfo>> {
    public static final String TAG = TeamListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    Context context;
    
    public TeamListAdapter(Context context, List<TeamSpaceInfo> objectList) {
        super(objectList);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    @Override
    public void addDatas(List<TeamSpaceInfo> datas) {
        if (datas != null) {
            // New entries are appended after the existing ones and are not checked for duplicates.
            objectList.addAll(datas);
            notifyDataSetChanged();
        }

    }

    @Override
    public void removeData(TeamSpaceInfo data) {
        if (data != null) {
            // Removal goes by the list's own equality test on TeamSpaceInfo, then the list is
            // redrawn.
            objectList.remove(data);
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
    }

    public void cancelSelect() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// The holder is inflated once per new view and taken back from the tag when a view is
    	// recycled.
    	if (convertView == null) {
    		holder = new ViewHolder(mInflater, parent);
    		convertView = holder.baseView; 
    		convertView.setTag(holder); 
    	} else {
    		holder = (ViewHolder) convertView.getTag(); 
    	}
    	holder.bindingData(position, getItem(position));
    	return convertView;
    }

    /**
     * Inner so it can use the adapter's context to load the label strings.
     */
    public class ViewHolder {
        View baseView;
        TeamSpaceInfo mInfo;
        int mIndex;
        TextView mItemName;
        TextView mItemOwner;
        TextView mItemMembers;

        public TeamSpaceInfo getmInfo() {
            return mInfo;
        }

        public ViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
            baseView = inflater.inflate(R.layout.item_teamlist, viewGroup, false);
            mItemName = (TextView) baseView.findViewById(R.id.item_name_text);
            mItemOwner = (TextView) baseView.findViewById(R.id.item_owner_text);
            mItemMembers = (TextView) baseView.findViewById(R.id.item_members_text);
        }

        public void bindingData(int index, TeamSpaceInfo info) {
            this.mIndex = index;
            this.mInfo = info;
            mItemName.setText(info.getName());
            // When the owner's user name is null, the creator's user name is shown after the owner
            // label instead.
            mItemOwner.setText(context.getString(R.string.team_space_owner) + (info.getOwnerByUserName() != null ? info.getOwnerByUserName() : info.getCreatedByUserName()));
            String owner = mItemOwner.getText().toString();
            // The member count is appended right after the localized label.
            mItemMembers.setText(context.getString(R.string.team_space_current_numbers) + info.getCurNumbers());
        }
    }
}
