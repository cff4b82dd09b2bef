/*
 * Loads the team space passed as the data extra and asks the server for its members. It keeps all
 * but the first admin in a list shown by ChangeAdminAdapter. Server replies arrive on handler: the
 * member-list reply fills the list, and the membership-update reply, triggered from the
 * confirmation dialog, ends the activity. Tapping a member opens a full-width dialog that names
 * the member, and nothing is sent until confirm is pressed.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.onebox.actions.TeamSpaceAction;
import com.huawei.onebox.adapter.ChangeAdminAdapter;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberListRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceMemberRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists team members other than the current admin. Confirming a member sends a role update and
 * finishes with result TEAMSPACE_UPDATE_MEMBERSHIP.
 */
public class ChangeAdminActivity extends Activity {

	private View ll_back;
	private ListView  lv_members;
	
	private ChangeAdminAdapter adapter;
	/**
	 * Filled only by the handler; it is created up front, so the adapter gets a list before the
	 * reply arrives.
	 */
	private List<TeamSpaceMemberInfo>  membersList = new ArrayList<TeamSpaceMemberInfo>();
	
	private TeamSpaceAction action;
	private TeamSpaceInfo  teamSpaceInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_admin);
		// Needed by both the member request and the confirm action; the caller must put a
		// serializable TeamSpaceInfo under data.
		teamSpaceInfo = (TeamSpaceInfo) getIntent().getSerializableExtra("data");
		action = new TeamSpaceAction();
		// The TEAMSPACE_GET_USER_MESSAGE case uses adapter, which initView creates only after this
		// request is issued.
		getMembersList();
		initView();
	}
	
	private void initView() {
		ll_back = findViewById(R.id.ll_back);
		lv_members = (ListView) findViewById(R.id.lv_members);
		adapter = new ChangeAdminAdapter(this, membersList);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeAdminActivity.this.finish();
			}
		});

		lv_members.setAdapter(adapter);
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Set on each item tap and read when the dialog's confirm is pressed, so the request
			// targets the member tapped last.
			TeamSpaceMemberInfo  memberInfo ;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				memberInfo = adapter.getItem(position);
				final ClouddriveDialog dialog = new ClouddriveDialog(
						ChangeAdminActivity.this, R.style.dialog_upload,
						R.layout.dialog_delete_member);
				View conventView = dialog.getConventView();
				TextView textView = (TextView) conventView
						.findViewById(R.id.dialog_prompt_tv);
				textView.setText(getResources().getString(R.string.transfer_to)
						+ memberInfo.getName() + "?");
				Button confirm_btn = (Button) conventView
						.findViewById(R.id.confirm_btn);
				Button cancle_btn = (Button) conventView
						.findViewById(R.id.cancle_btn);
				WindowManager windowManage = ChangeAdminActivity.this
						.getWindowManager();
				Display display = windowManage.getDefaultDisplay();
				// The dialog spans the full display width and is centred.
				dialog.setWidth(display.getWidth());
				dialog.setPosition(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL);

				confirm_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						UpdataTeamSpaceMemberRequest request =new UpdataTeamSpaceMemberRequest();
						request.setTeamId(teamSpaceInfo.getTeamSpaceId());
						// The member is identified by its membership id within the team.
						request.setId(memberInfo.getMemberShipsId());
						request.setTeamRole("admin");
						request.setRole("auther");
						
						// The handler receives the server result; TEAMSPACE_UPDATE_MEMBERSHIP closes this screen.
						action.updateTeamSpaceMemberMessageFromServer(ChangeAdminActivity.this, request, handler, 0, null);
						// The dialog closes at once; the screen stays open until the update reply
						// arrives.
						dialog.dismiss();
					}
				});

				cancle_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
			}
			
		});
		
	}
	private Handler  handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageCode.TEAMSPACE_GET_USER_MESSAGE:{// 刷新成员列表，排除当前管理员
				List<TeamSpaceMemberInfo> list = (List<TeamSpaceMemberInfo>) msg.obj;
				TeamSpaceMemberInfo  t_info = null;
				// Only the first member with teamRole admin is dropped. Example: [A admin, B
				// member, C member] appends B and C; a second admin later in the list would stay.
				for(TeamSpaceMemberInfo info:list){
					if(info.getTeamRole().equals("admin")){
						t_info=info;
						break;
					}
				}
				if(t_info!=null){
					list.remove(t_info);
				}
				// Appends without clearing, so each delivery adds its members after any already
				// shown.
				membersList.addAll(list);
				adapter.notifyDataSetChanged();
			}
				break;
			case MessageCode.TEAMSPACE_UPDATE_MEMBERSHIP:{// 管理员已转让
				// Result code TEAMSPACE_UPDATE_MEMBERSHIP tells the caller the admin has been transferred.
				setResult(MessageCode.TEAMSPACE_UPDATE_MEMBERSHIP);
				finish();
			}
				break;

			default:
				break;
			}
		}
		
	};
	
	private void getMembersList(){
		TeamSpaceMemberListRequest request = new TeamSpaceMemberListRequest();
		request.setTeamId(teamSpaceInfo.getTeamSpaceId());
		// Asks for at most 1000 members in one request; no further pages are requested.
		request.setLimit(1000);
		action.getTeamSpaceMemberListFromServer(this, request, handler, 0);

	}
	

}
