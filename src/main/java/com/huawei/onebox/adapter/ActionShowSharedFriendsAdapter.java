/*
 * Lists the users a file is already shared with, each row showing name and department plus a
 * delete control. A delete click hands that row's SharedUser to the context, which the constructor
 * casts to OnViewClickListener. The same list is given to AbsTemplateAdapter, so base-class edits
 * and sorts change these rows too.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.callback.OnViewClickListener;
import com.huawei.onebox.entities.SharedUser;

import java.util.List;

/**
 * <已经被授权的好友列表>
 * <功能详细描述>已授权好友列表展示时的适配器
 */
public class ActionShowSharedFriendsAdapter extends
		AbsTemplateAdapter<SharedUser> {

	private List<SharedUser> adUserList;

	/**
	 * Package-visible; if set to null, delete clicks are ignored by the null check in the row
	 * listener.
	 */
	OnViewClickListener<SharedUser> clickListener = null;

	private ViewHolder viewHolder;

	private Context context;

	/**
	 * ActionShowSharedFriendsAdapter的构造函数，context 需实现 OnViewClickListener
	 * @param context
	 * @param resource
	 * @param objects
	 */
	public ActionShowSharedFriendsAdapter(Context context, int resource,
			List<SharedUser> objects) {
		super(objects);
		// The same reference the base stores as objectList; a null argument leaves this field null
		// while the base creates a new empty list.
		adUserList = objects;
		this.context = context;
		// The generic type is erased at runtime, so only OnViewClickListener itself is checked,
		// and a context that does not implement it throws ClassCastException here.
		clickListener = (OnViewClickListener<SharedUser>) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.action_shared_friends_info_item, null);
			viewHolder = new ViewHolder();
			viewHolder.department = (TextView) convertView
					.findViewById(R.id.simple_department);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.simple_name);
			viewHolder.deleteNumber = convertView
					.findViewById(R.id.shared_friends_delete);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();

		// Final so the click listener created below keeps this row's user even after the view is
		// recycled for another row.
		final SharedUser sharedUser = adUserList.get(position);

		viewHolder.name.setText(sharedUser.getSharedUserName());
		viewHolder.department.setText(sharedUser.getSharedDepartment());

		// 每次都新建点击事件，以绑定当前行的好友
		viewHolder.deleteNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != clickListener) {
					clickListener.onViewClick(v, sharedUser);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView jobNumber;
		public TextView department;
		public View deleteNumber;
	}
}
