/*
 * Backs a team-space member list in which each row shows a member's name, a role label and
 * sometimes a delete button. Whether the button shows depends on both the viewer's and the
 * member's team roles. getView recycles rows through a Holder kept in the view tag, and
 * Holder.update binds a row to a member. Pressing delete opens a confirmation dialog whose confirm
 * button sends a delete request through the shared TeamSpaceAction and reports to the shared
 * Handler; membersList itself is not changed here.
 */
package com.huawei.onebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.actions.TeamSpaceAction;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberMessageRequest;

import java.util.List;

public class MembersAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read on every getCount, getItem and bind; the last-row check in Holder.update uses its size
	 * at bind time.
	 */
	private List<TeamSpaceMemberInfo> membersList;
	private TeamSpaceAction action;
	private Handler handler;
	/**
	 * Its id goes into every delete request, and its team role decides which rows offer delete.
	 */
	private TeamSpaceInfo teamSpaceInfo;

	public MembersAdapter(Context context,
			List<TeamSpaceMemberInfo> membersList, TeamSpaceAction action,
			Handler handler, TeamSpaceInfo teamSpaceInfo) {
		super();
		this.context = context;
		this.membersList = membersList;
		this.action = action;
		this.handler = handler;
		this.teamSpaceInfo = teamSpaceInfo;
	}

	@Override
	public int getCount() {
		return membersList.size();
	}

	@Override
	public Object getItem(int position) {
		return membersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a newly inflated row gets a new Holder and its findViewById lookups; a recycled row
		// reuses the Holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_members, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.update(membersList.get(position), position);
		return convertView;
	}

	/**
	 * The label of a member role, as the member list shows it; a role matching no case gives null.
	 */
	static String roleLabel(Context context, String memberRole) {
		String role = null;
		// Switching on a null String throws NullPointerException; an unmatched role returns null,
		// which leaves the identity text empty.
		switch (memberRole) {
		case "uploadAndView":
			role = context.getResources().getString(R.string.UploadAndView);
			break;
		case "uploader":
			role = context.getResources().getString(R.string.Uploader);
			break;
		case "previewer":
			role = context.getResources().getString(R.string.Previewer);
			break;
		case "viewer":
			role = context.getResources().getString(R.string.Viewer);
			break;
		case "editor":
			role = context.getResources().getString(R.string.Editor);
			break;
		case "auther":
			role = context.getResources().getString(R.string.Auther);
			break;
		}
		return role;
	}

	private class Holder {
		private TextView tv_name;
		private TextView tv_identity;
		private View iv_delete;
		private View v_line1;
		private View v_line2;
		/**
		 * Set on each bind and read by the confirm listener at click time, so a recycled row
		 * deletes the member it shows now.
		 */
		private TeamSpaceMemberInfo info;

		private Holder(View convertView) {
			this.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			this.tv_identity = (TextView) convertView
					.findViewById(R.id.tv_identity);
			this.iv_delete = convertView.findViewById(R.id.iv_delete);
			this.v_line1 = convertView.findViewById(R.id.v_line1);
			this.v_line2 = convertView.findViewById(R.id.v_line2);
			// Registered once per Holder rather than per bind, which is why the listener reads
			// info instead of capturing a member.
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ClouddriveDialog unregisterDialog = new ClouddriveDialog(
							context, R.style.dialog_upload,
							R.layout.dialog_delete_member);
					View conventView = unregisterDialog.getConventView();
					Button confirm_btn = (Button) conventView
							.findViewById(R.id.confirm_btn);
					Button cancle_btn = (Button) conventView
							.findViewById(R.id.cancle_btn);
					// The context must be an Activity, or this cast fails when delete is pressed.
					WindowManager windowManage = ((Activity) context)
							.getWindowManager();
					Display display = windowManage.getDefaultDisplay();
					unregisterDialog.setWidth(display.getWidth());
					unregisterDialog.setPosition(1, 16);
					confirm_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							TeamSpaceMemberMessageRequest requestMessage = new TeamSpaceMemberMessageRequest();
							requestMessage.setTeamId(teamSpaceInfo
									.getTeamSpaceId());
							requestMessage.setId(info.getMemberShipsId());
							action.deleteTeamSpaceMemberFromServer(context,
									requestMessage, handler, 0,
									info.getUserId());
							unregisterDialog.dismiss();
						}

					});
					cancle_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							unregisterDialog.dismiss();
						}

					});
					unregisterDialog.show();
				}
			});
		}

		private void update(TeamSpaceMemberInfo info, int position) {
			this.info = info;
			// Name must be non-null; the member named system gets a fixed label instead of its
			// name.
			if (info.getName().equals("system")) {
				this.tv_name.setText("所有用户");
			} else {
				this.tv_name.setText(info.getName());
			}
			// Only the last row shows v_line2: with three members, position 2 shows v_line2 while
			// positions 0 and 1 show v_line1.
			if (position == membersList.size() - 1) {
				this.v_line1.setVisibility(View.GONE);
				this.v_line2.setVisibility(View.VISIBLE);
			} else {
				this.v_line1.setVisibility(View.VISIBLE);
				this.v_line2.setVisibility(View.GONE);
			}
			String role = null;
			// Team role admin wins over the member's role; everyone else is labelled through
			// roleLabel.
			if (info.getTeamRole().equals("admin")) {
				role = context.getResources().getString(R.string.admin);
			} else {
				role = roleLabel(context, info.getRole());
			}
			tv_identity.setText(role);
			// Admin viewers get delete on every non-admin member; other viewers get it only on
			// members that are neither admin nor have role auther, so a non-admin viewer sees no
			// delete on an auther row.
			if (teamSpaceInfo.getTeamRole().equals("admin")) {
				if (info.getTeamRole().equals("admin")) {
					iv_delete.setVisibility(View.GONE);
				} else {
					iv_delete.setVisibility(View.VISIBLE);
				}
			} else {
				if (!info.getTeamRole().equals("admin")
						&& !info.getRole().equals("auther")) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
			}
		}

	}

}
