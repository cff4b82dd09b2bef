/*
 * Shows a team space's members and lets the user add members from a contact search and change
 * member roles. Server work goes through TeamSpaceAction and MembersAdapter, and each reply comes
 * back as a message to the shared handler, which edits membersList and refreshes its adapter.
 * Typing in the search box restarts a timer. When the timer finishes, a SearchContactsAsyncTask
 * queries contacts through the bound CloudDriveService and fills contactsList, from which the OK
 * button adds the selected entries. A long press on a member opens a role dialog, and the chosen
 * option sends an update for that member.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.onebox.actions.TeamSpaceAction;
import com.huawei.onebox.adapter.MembersAdapter;
import com.huawei.onebox.adapter.SearchContactsAdapter;
import com.huawei.onebox.callback.IOneboxLastDisTimerListener;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.MyUserInfoV2;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.handler.ExceptionHandler;
import com.huawei.onebox.handler.ShareExceptionHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.OneboxLastDisTimer;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberListRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;

import java.util.ArrayList;
import java.util.List;

public class ManageMembersActivity extends Activity {

    /**
     * Besides tagging, this string is the key passed to ActivityTaskManager.removeActivity when
     * the screen is destroyed.
     */
    private String LOG_TAG = "ManageMembersActivity";
    private View ll_back, ll_members, pb_loading, tv_ok, iv_search, pb_search, iv_clean;
    private ClouddriveDialog manageDialog;
    private EditText et_search;
    private ListView lv_contacts, lv_members;
    private View v_foot_view;
    /**
     * Each edit of the search box installs a new callback on this one timer and restarts it;
     * searching and panel switching happen only in that callback's onFinish.
     */
    private OneboxLastDisTimer lastDisTimer = new OneboxLastDisTimer(800, 800);
    /**
     * The most recent contact search, kept so a newer query can cancel it before starting.
     */
    private SearchContactsAsyncTask autoCompleteAsyncTask;
    private SearchContactsAdapter searchContactsAdapter;
    private MembersAdapter membersAdapter;
    private ExceptionHandler exceptionHandler;
    private ICloudDriveService shareDriveService;
    /**
     * Search results: filled by SearchContactsAsyncTask, scanned by the OK button for selected
     * entries, and given to searchContactsAdapter.
     */
    private List<MyUserInfoV2> contactsList = new ArrayList<MyUserInfoV2>();
    /**
     * Handed to MembersAdapter in initView and only ever mutated in place (clear, addAll, add,
     * remove, set), never reassigned, with the adapter notified after each change.
     */
    private List<TeamSpaceMemberInfo> membersList = new ArrayList<TeamSpaceMemberInfo>();
    private TeamSpaceInfo teamSpaceInfo;
    private TeamSpaceAction action;
    /**
     * The member picked by the latest long press; changeMembersRole reads it, so a role change
     * must follow a long press.
     */
    private TeamSpaceMemberInfo teamSpaceMemberInfo;


    /**
     * Receives replies from TeamSpaceAction calls made here and from MembersAdapter, which is
     * given this handler too; msg.what picks the case and msg.obj is cast unchecked, so each
     * sender must pass the type its case expects.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MessageCode.TEAMSPACE_GET_USER_MESSAGE:
                    // A full replace, so a reload drops any members added or changed locally
                    // before the reply arrived.
                    List<TeamSpaceMemberInfo> list = (List<TeamSpaceMemberInfo>) msg.obj;
                    membersList.clear();
                    membersList.addAll(list);
                    membersAdapter.notifyDataSetChanged();
                    pb_loading.setVisibility(View.GONE);
                    ll_members.setVisibility(View.VISIBLE);
                    break;
                case MessageCode.ADDTEAMSPACEMEMBERSHIP:
                    TeamSpaceMemberInfo addInfo = (TeamSpaceMemberInfo) msg.obj;
                    // Appended with no duplicate check, and the members panel takes the place of
                    // the search results panel.
                    membersList.add(addInfo);
                    membersAdapter.notifyDataSetChanged();
                    lv_contacts.setVisibility(View.GONE);
                    ll_members.setVisibility(View.VISIBLE);
                    break;
                // Only the first member with this user id is removed. The break right after the
                // remove is required, because continuing a for-each loop after removing from the
                // list would throw ConcurrentModificationException. Setting result
                // TEAMSPACE_DELETE_MEMBER tells the caller that membership changed.
                case MessageCode.TEAMSPACE_DELETE_MEMBER:
                    String userId = (String) msg.obj;
                    for (TeamSpaceMemberInfo memberInfo : membersList) {
                        if (memberInfo.getUserId().equals(userId)) {
                            membersList.remove(memberInfo);
                            membersAdapter.notifyDataSetChanged();
                            setResult(MessageCode.TEAMSPACE_DELETE_MEMBER);
                            break;
                        }
                    }
                    break;
                case MessageCode.TEAMSPACE_UPDATE_MEMBERSHIP:
                    TeamSpaceMemberInfo updateInfo = (TeamSpaceMemberInfo) msg.obj;
                    // An index loop lets the matching slot be replaced with set; if no user id
                    // matches, the list is unchanged but the adapter is still notified.
                    for (int i = 0; i < membersList.size(); i++){
                        if (membersList.get(i).getUserId().equals(updateInfo.getUserId())){
                            membersList.set(i,updateInfo);
                            break;
                        }
                    }
                    membersAdapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_manage_members);

        // The launching intent must carry a TeamSpaceInfo under "data", because getMembersList
        // reads its team id right after.
        teamSpaceInfo = (TeamSpaceInfo) getIntent().getSerializableExtra("data");

        action = new TeamSpaceAction();
        // The request goes out before initView creates membersAdapter; the handler was created on
        // the main thread, so its messages are handled only after onCreate returns, when the
        // adapter exists.
        getMembersList();

        // Service connection callbacks also arrive on the main thread after onCreate, so
        // exceptionHandler, built in initView, is set before onServiceConnected uses it.
        bindservice();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
    }

    private void initView() {

        exceptionHandler = new ShareExceptionHandler(this);

        manageDialog = new ClouddriveDialog(this, R.style.dialog_upload,
                R.layout.dialog_team_space_members_change_role);
        manageDialogInit();

        ll_back = findViewById(R.id.ll_back);
        tv_ok = findViewById(R.id.tv_ok);
        iv_search = findViewById(R.id.iv_search);
        pb_search = findViewById(R.id.pb_search);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_clean = findViewById(R.id.iv_clean);
        pb_loading = findViewById(R.id.pb_loading);
        ll_members = findViewById(R.id.ll_members);
        lv_members = (ListView) findViewById(R.id.lv_members);
        v_foot_view = LayoutInflater.from(this).inflate(R.layout.footview_members, null);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);

        et_search.setHint(getResources().getString(R.string.share_file_please_enter));

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ManageMembersActivity.this.finish();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each selected contact gets its own add request; for example, 2 of 5 results
                // selected sends two requests, and each reply appends one member through
                // ADDTEAMSPACEMEMBERSHIP.
                boolean flag = false;
                for (MyUserInfoV2 myUserInfoV2 : contactsList) {
                    if (myUserInfoV2.isSelected()) {
                        TeamSpaceAddMemberRequest.Member member = new TeamSpaceAddMemberRequest.Member();
                        // The contact's cloud user id, as a string, becomes the member id in the
                        // request.
                        member.setId(String.valueOf(myUserInfoV2.getCloudUserId()));
                        TeamSpaceAddMemberRequest request = new TeamSpaceAddMemberRequest();
                        request.setTeamId(teamSpaceInfo.getTeamSpaceId());
                        request.setMember(member);
                        action.addTeamSpaceMembership(ManageMembersActivity.this, request, handler,
                                true, 0);
                        flag = true;
                    }
                }

                // Runs only when something was sent; clearing the text fires the watcher, whose
                // empty-text branch hides OK and shows the members panel again once the timer
                // finishes.
                if (flag) {
                    et_search.setText("");
                    contactsList.clear();
                    searchContactsAdapter.notifyDataSetChanged();
                }
            }
        });

        // 编辑框监听事件
        et_search.addTextChangedListener(new SearchEdittextChangedListener());
        iv_clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });

        // The adapter shares action, handler and teamSpaceInfo, so requests it sends report back
        // to the handler above.
        membersAdapter = new MembersAdapter(this, membersList, action, handler, teamSpaceInfo);
        lv_members.setAdapter(membersAdapter);
        lv_members.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                teamSpaceMemberInfo = (TeamSpaceMemberInfo) membersAdapter.getItem(position);

                // Opens the dialog when the current user is admin and the target is not, or when
                // the target is neither admin nor "auther". For example, a non-admin pressing a
                // member with team role "member" and role "editor" gets the dialog, but pressing
                // one with role "auther" does nothing.
                if (((teamSpaceInfo.getTeamRole().equals("admin") && !teamSpaceMemberInfo.getTeamRole().equals("admin")) || (!teamSpaceMemberInfo.getTeamRole().equals("admin") && !teamSpaceMemberInfo.getRole().equals("auther")))) {
                    changeDialogContent();
                    manageDialog.show();
                }
                // Returning true consumes the long press even when no dialog is shown.
                return true;
            }
        });

        searchContactsAdapter = new SearchContactsAdapter(this, contactsList);
        lv_contacts.setAdapter(searchContactsAdapter);

    }

    private void getMembersList() {

        TeamSpaceMemberListRequest request = new TeamSpaceMemberListRequest();
        request.setTeamId(teamSpaceInfo.getTeamSpaceId());
        // A single request capped at 1000 entries; no further pages are requested here.
        request.setLimit(1000);
        action.getTeamSpaceMemberListFromServer(this, request, handler, 0);

    }

    private void bindservice() {
        // BIND_AUTO_CREATE creates the service if needed; the binding is released in onDestroy.
        Intent userOperationService = new Intent(this, CloudDriveService.class);
        userOperationService.setAction("tokenAlarm");
        if (null != serviceConnection) {
            bindService(userOperationService, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 编辑框文字改变监听
     */
    private class SearchEdittextChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(final Editable editable) {
            // The Editable is captured and read in onFinish, so the search uses the text present
            // when the timer finishes, not when this callback was built.
            IOneboxLastDisTimerListener callback =
                    new IOneboxLastDisTimerListener() {
                        @Override
                        public void onFinish() {
                            if (editable.length() > 0) {
                                WifiController wifiController = new WifiController(ManageMembersActivity.this);
                                int status = wifiController.getNetWord();
                                // 没有网络
                                if (status == 0) {
                                    Message msg = new Message();
                                    msg.arg1 = MessageCode.NETWORK_EXCEPTION;
                                    exceptionHandler.sendMessage(msg);
                                } else {
                                    // 查询联系人
                                    if (autoCompleteAsyncTask != null) {
                                        autoCompleteAsyncTask.cancel(true);
                                        autoCompleteAsyncTask = null;
                                    }

                                    pb_search.setVisibility(View.VISIBLE);
                                    iv_search.setVisibility(View.GONE);

                                    // The results list takes the place of the members panel while
                                    // a query is active.
                                    ll_members.setVisibility(View.GONE);
                                    lv_contacts.setVisibility(View.VISIBLE);

                                    autoCompleteAsyncTask = new SearchContactsAsyncTask();
                                    autoCompleteAsyncTask.execute(editable.toString());
                                }
                            } else {
                                // Empty text restores the members view and hides OK and the
                                // progress bar.
                                pb_search.setVisibility(View.GONE);
                                tv_ok.setVisibility(View.GONE);
                                iv_search.setVisibility(View.VISIBLE);

                                ll_members.setVisibility(View.VISIBLE);
                                lv_contacts.setVisibility(View.GONE);
                            }
                        }
                    };
            lastDisTimer.setCallback(callback);
            lastDisTimer.restartTimer();
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                      final int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count) {
            // do nothing
        }

    }


    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null service from the binder restarts the app rather than leaving the screen with
            // no service for searches.
            CloudDriveService.CenterShareDriveServiceServiceBinder myBinder =
                    (CloudDriveService.CenterShareDriveServiceServiceBinder) service;
            shareDriveService = myBinder.getService();
            if (shareDriveService != null) {
                exceptionHandler.setCloudDriveService(shareDriveService);
            } else {
                PublicTools.restartApp(ManageMembersActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the field stays null until the next onServiceConnected.
            shareDriveService = null;
        }
    };

    /**
     * 查询联系人
     */
    private class SearchContactsAsyncTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Stays null unless the query returns or a ClientException occurs; onPostExecute leaves
         * contactsList untouched while it is null.
         */
        private List<MyUserInfoV2> foundList;

        @Override
        protected synchronized Integer doInBackground(String... params) {
            // Result codes read by onPostExecute: 0 means contacts found, 1 means nothing found or
            // no network, and 2 means the request failed.
            Integer result = -1;
            try {
                WifiController wifiController = new WifiController(ManageMembersActivity.this);
                int status = wifiController.getNetWord();
                // 没有网络
                if (status == 0) {
                    Message msg = new Message();
                    msg.arg1 = MessageCode.NETWORK_EXCEPTION;
                    exceptionHandler.sendMessage(msg);

                    result = 1;
                } else {
                    List<UserInfoV2> userList = shareDriveService.queryMailList(params[0]);

                    List<MyUserInfoV2> found = new ArrayList<MyUserInfoV2>();

                    // A null reply is treated as an empty list, which gives result 1.
                    if (userList == null) {
                        userList = new ArrayList<UserInfoV2>();
                    }
                    for (UserInfoV2 user : userList) {
                        MyUserInfoV2 userInfoV2 = new MyUserInfoV2(user);
                        found.add(userInfoV2);
                    }
                    foundList = found;
                    if (found.size() > 0) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
            } catch (ClientException e) {
                e.printStackTrace();
                // A ClientException clears the shown results through an empty foundList; other
                // exceptions also give result 2 but leave foundList null, so the previous results
                // stay shown.
                foundList = new ArrayList<MyUserInfoV2>();

                result = 2;
            } catch (Exception e) {
                e.printStackTrace();
                result = 2;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A no-network run also returns 1 with foundList still null, so the old list is
                // kept and RESULT_IS_EMPTY is still sent.
                if (foundList != null) {
                    contactsList.clear();
                    contactsList.addAll(foundList);
                }
                if (result == 0) {
                    pb_search.setVisibility(View.GONE);
                    iv_search.setVisibility(View.VISIBLE);
                } else if (result == 1) {
                    pb_search.setVisibility(View.GONE);
                    iv_search.setVisibility(View.VISIBLE);

                    Message msg = new Message();
                    msg.arg1 = MessageCode.RESULT_IS_EMPTY;
                    exceptionHandler.sendMessage(msg);

                    cancel(true);
                } else if (result == 2) {
                    pb_search.setVisibility(View.GONE);
                    iv_search.setVisibility(View.VISIBLE);
                    if (exceptionHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = MessageCode.SERVER_REQUEST_FAIL;
                        exceptionHandler.sendMessage(msg);
                    }
                }

                searchContactsAdapter.notifyDataSetChanged();

                // OK is shown only while results exist; the selection state is kept on each
                // MyUserInfoV2 entry.
                if (contactsList.size() > 0) {
                    tv_ok.setVisibility(View.VISIBLE);
                } else {
                    tv_ok.setVisibility(View.GONE);
                }
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void manageDialogInit() {

        manageDialog.setPosition(1, 16);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The dialog spans the full width of the default display.
        manageDialog.setWidth(display.getWidth());


        // Listeners are attached once here; changeDialogContent only toggles visibility before
        // each show.
        View convertView = manageDialog.getConventView();

        convertView.findViewById(R.id.tv_Auther)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "auther" is the only option paired with team role "manager"; every other
                        // option uses "member".
                        changeMembersRole("manager", "auther");
                    }
                });

        convertView.findViewById(R.id.tv_Editor)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMembersRole("member", "editor");
                    }
                });

        convertView.findViewById(R.id.tv_Previewer)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMembersRole("member", "previewer");
                    }
                });

        convertView.findViewById(R.id.tv_UploadAndView)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMembersRole("member", "uploadAndView");
                    }
                });

        convertView.findViewById(R.id.tv_Uploader)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMembersRole("member", "uploader");
                    }
                });

        convertView.findViewById(R.id.tv_Viewer)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMembersRole("member", "viewer");
                    }
                });

        convertView.findViewById(R.id.tv_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manageDialog.dismiss();
                    }
                });

    }


    private void changeDialogContent() {

        String teamRole = teamSpaceInfo.getTeamRole();
        View convertView = manageDialog.getConventView();

        // Only an admin sees the "auther" option and its divider line.
        if (teamRole.equals("admin")) {
            convertView.findViewById(R.id.tv_Auther).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.tv_Auther).setVisibility(View.GONE);
            convertView.findViewById(R.id.v_line).setVisibility(View.GONE);
        }

    }

    private void changeMembersRole(String teamRole, String role) {

        UpdataTeamSpaceMemberRequest request = new UpdataTeamSpaceMemberRequest();
        request.setTeamId(teamSpaceInfo.getTeamSpaceId());
        // Sends the membership id, not the user id; the handler's update case later matches the
        // returned info by user id.
        request.setId(teamSpaceMemberInfo.getMemberShipsId());
        request.setTeamRole(teamRole);
        request.setRole(role);

        action.updateTeamSpaceMemberMessageFromServer(this, request, handler, 0, null);
        // The dialog closes as soon as the request is sent; the list changes only when
        // TEAMSPACE_UPDATE_MEMBERSHIP arrives.
        manageDialog.dismiss();

    }


}
