/*
 * Shows shared-user search results as rows with a shortened name, the login name in brackets, a
 * department and a clear button. A clear click passes the row position to the context, which the
 * constructor casts to ShareListOperation. Clicks that come too fast after the previous one are
 * dropped through the application's isFastDoubleClick. The list is held by reference, so its owner
 * edits it and then calls notifyDataSetChanged.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.ShareListOperation;
import com.huawei.onebox.entities.SharedUser;

import java.util.List;

/**
 * 【功能】: 搜索共享好友时好友列表的适配器。
 * 
 */
public class ActionSearchShareFriednsAdapter extends BaseAdapter {
	
	private ShareListOperation fileSearchActivity;
	
	/**
	 * A single field reused by every getView call; it holds the holder of the most recently bound
	 * row, not one per row.
	 */
	private ViewHolder viewHolder;
	
	private List<SharedUser> adUserList;
	
	private Context context;
	
	/**
	 * ActionSearchShareFriednsAdapter 的构造函数，context 需实现 ShareListOperation
	 * @param context
	 * @param adUserList
	 */
	public ActionSearchShareFriednsAdapter(Context context,List<SharedUser> adUserList) {
		this.adUserList = adUserList;
		this.context = context;
		// Cast here, so a context that does not implement ShareListOperation fails at construction
		// with ClassCastException rather than at click time.
		this.fileSearchActivity = (ShareListOperation) context;
	}

	@Override
	public int getCount() {
		// adUserList must be non-null because size is called on it directly.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.action_search_share_friends_item_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.department = (TextView) convertView.findViewById(R.id.share_file_listview_item_department);
			viewHolder.share_file_listView_clean_rl = (RelativeLayout) convertView.findViewById(R.id.share_file_listView_clean_rl);
			viewHolder.name = (TextView) convertView.findViewById(R.id.share_file_listview_item_name);
			convertView.setTag(viewHolder);
		}
		
		// The tag is read back for both new and recycled rows. The name shown is built from the
		// trimmed user name and the login name, e.g. "Li Lei 12345" with login "llei" gives "Li
		// Lei(llei)".
		viewHolder = (ViewHolder) convertView.getTag();
		//从 adUserList 中 把name 取出来
		String str = adUserList.get(position).getSharedUserName();
		//设置清除按钮的点击监听
		viewHolder.share_file_listView_clean_rl.setOnClickListener(new CleanButtonClickListener(position));
		//内容更新的地方，在此处，把名字和机构名都 设置好
		viewHolder.name.setText(subStringStart(str)+"("+adUserList.get(position).getSharedUserLoginName()+")");
		viewHolder.department.setText(
				adUserList.get(position).getSharedDepartment());
		
		return convertView;
	}
	
	/**
	 * <裁剪名字，只取最后一个空格之前的部分> 截取好友名称
	 * @param str
	 * @return String
	 */
	private String subStringStart(String str) {
		// Trimming first stops a trailing space from making lastIndexOf point at the end; "Li Lei
		// 12345" becomes "Li Lei", while "Alice" has no space and stays whole.
		str = str.trim();
		int index = str.lastIndexOf(" ");
		if (index >= 0) {
			str = str.substring(0, index).trim();
		}
		return str;
	}

	
	/**
	 * 清除按钮的点击监听
	 *
	 */
	private class CleanButtonClickListener implements View.OnClickListener {
        /**
         * The row position captured at bind time; each bind installs a new listener, so a recycled
         * row reports its current position.
         */
        private int itemID;

        public CleanButtonClickListener(int itemID) {
            this.itemID = itemID;
        }

        @Override
        public void onClick(View view) {
        	if (ShareDriveApplication.getInstance().isFastDoubleClick()) {
        		return;
        	}
        	fileSearchActivity.shareListOperating(itemID);
			
        }
    }
	
	public static class ViewHolder {
		public TextView name;
		public TextView department;
		public RelativeLayout share_file_listView_clean_rl;
	}

}
