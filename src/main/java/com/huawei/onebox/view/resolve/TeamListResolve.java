/*
 * Drives the team-space list screen. loadDataList and getMoreDataList ask TeamSpaceAction for a
 * page and name msgHandler as the reply target. msgHandler switches the MultiStateView between
 * content and error, then replaces or extends the adapter's rows depending on the page index kept
 * in teamListArgs. A long press stores the item in data, fits the manage dialog to the user's
 * roles and shows it. The dialog's entries open the member, admin or details screens through the
 * fragment, or confirm a dissolve or exit request whose reply, sent to handler, reloads the list
 * from page 0.
 */
package com.huawei.onebox.view.resolve;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.ChangeAdminActivity;
import com.huawei.onebox.ManageMembersActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.TeamSpaceDetailsActivity;
import com.huawei.onebox.actions.TeamSpaceAction;
import com.huawei.onebox.adapter.TeamListAdapter;
import com.huawei.onebox.adapter.TeamListAdapter.ViewHolder;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.newfragment.argument.TeamListActionArgs;
import com.huawei.onebox.operation.group.TeamspaceOperation;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.GetTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberMessageRequest;
import com.kennyc.view.MultiStateView;
import com.kennyc.view.MultiStateView.ViewState;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TeamListResolve extends
        ListDisplayResolve<TeamSpaceInfo, TeamspaceOperation<TeamSpaceInfo>, TeamListAdapter> {

    /**
     * Long-press menu, created and wired once in the four-argument constructor;
     * changeDialogContent adjusts which of its entries show before each display.
     */
    private ClouddriveDialog manageDialog;
    private TeamListAdapter adapter;
    /**
     * Item from the latest long press; every manage-dialog button reads this field when clicked,
     * not when it was wired.
     */
    private TeamSpaceInfo data;
    private Stack<FileActionArgs> folderStack = new Stack<FileActionArgs>();

    /**
     * Holds the page index shared by loadDataList, getMoreDataList and handlerLoadList; both
     * constructors replace this default with the caller's instance.
     */
    private TeamListActionArgs teamListArgs = new TeamListActionArgs();

    /**
     * List handed to the adapter in initTemplateAdapter.
     */
    private List<TeamSpaceInfo> datas = new ArrayList<TeamSpaceInfo>();

    private Fragment fragment;

    private ProgressDialog waitDialog;

    private MultiStateView multiStateView;

    /**
     * Retry action for the error page: shows the loading state, then reloads from page 0.
     */
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            multiStateView.setViewState(ViewState.LOADING);
            loadDataList();

        }
    };

    /**
     * Reply target for the dissolve and exit requests; it ignores the message content, so any
     * reply triggers a reload from page 0.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            loadDataList();
        };
    };

    /**
     * Opens the tapped team space from the TeamSpaceInfo kept in the row's tag, so it needs rows
     * whose tag is a TeamListAdapter.ViewHolder.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ViewHolder holder = (ViewHolder) view.getTag();
            TeamSpaceInfo info = holder.getmInfo();
            openTeamspace(info);
        }
    };

    /**
     * Anonymous subclass that adds nothing; initAdapterOperation returns it, so items get
     * TeamspaceOperation's inherited behaviour.
     */
    TeamspaceOperation<TeamSpaceInfo> operation = new TeamspaceOperation<TeamSpaceInfo>() {

    };

    /**
     * Receives replies to list requests. Every message first sets the MultiStateView to ERROR for
     * a client exception or CONTENT otherwise, before the switch below dispatches it.
     */
    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof ClientException) {
                if (multiStateView != null) {
                    multiStateView.setViewState(ViewState.ERROR);
                }
            } else {
                if (multiStateView != null) {
                    multiStateView.setViewState(ViewState.CONTENT);
                }
            }
            switch (msg.what) {

                // TEAMSPACE_LIST_COMPLETE carries a PagedList. The wait dialog is dismissed only
                // after the page is applied.
                case MessageCode.TEAMSPACE_LIST_COMPLETE:
                    handlerLoadList(msg);
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    break;

                // TEAMSPACE_OPEN_ROOT is ignored and the wait dialog is left as it is.
                case MessageCode.TEAMSPACE_OPEN_ROOT:
                    break;

                default:
                    // Any other code closes the wait dialog and falls through to the base
                    // handler's handling.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    super.handleMessage(msg);
                    break;
            }

        }

        // Ends the pull-to-refresh indicator whenever the base handler calls this hook, then keeps
        // the base behaviour.
        @Override
        protected void onHandlerBefore(Message msg, String operType) {
            onRefreshComplete();
            super.onHandlerBefore(msg, operType);
        }

        @Override
        public Context getContext() {
            return context;
        }

        // Applies one page. A page index of 0, as set by loadDataList, marks a fresh load, so old
        // rows are cleared first; any other index appends. Example: loadDataList sets 0, a 20-item
        // reply clears the list, adds 20 rows and moves the index to 1; a later getMoreDataList
        // asks for page 1, its rows are appended and the index becomes 2. A null page leaves the
        // index unchanged, so the next request asks for the same page again.
        private void handlerLoadList(Message msg) {

            // Unchecked cast: this case relies on msg.obj being a PagedList.
            PagedList<TeamSpaceInfo> pagedList = (PagedList<TeamSpaceInfo>) msg.obj;
            List<TeamSpaceInfo> pagedData = pagedList.getPagedList();

            onRefreshComplete();

            if (teamListArgs.getPageIndex() == 0) {
                adapter.cleanListDatasOnly();
            }

            if (pagedData != null) {
                adapter.addDatas(pagedData);
                teamListArgs.incPageIndex();
            }

        }
    };

    /**
     * Full setup: stores the fragment that launches the manage screens and the MultiStateView that
     * msgHandler updates, hooks the error page's button1 to listener, and builds and wires the
     * manage dialog.
     */
    public TeamListResolve(Activity activity, Fragment fragment, TeamListActionArgs teamListArgs,
                           MultiStateView multiStateView) {
        super(activity);
        this.fragment = fragment;
        this.teamListArgs = teamListArgs;
        this.multiStateView = multiStateView;

        // 给MultiView的异常页添加重试回调函数
        multiStateView.getView(ViewState.ERROR).findViewById(R.id.button1).setOnClickListener(listener);

        manageDialog = new ClouddriveDialog(activity, R.style.dialog_upload,
                R.layout.dialog_team_space_expansion);
        manageDialogInit(activity);
    }

    /**
     * Leaves fragment, multiStateView and manageDialog unset, so long presses need the
     * four-argument constructor; msgHandler skips the view-state change when multiStateView is
     * null.
     */
    public TeamListResolve(Activity activity, TeamListActionArgs teamListArgs) {
        super(activity);
        this.teamListArgs = teamListArgs;
    }

    /**
     * The wait dialog is created here, so this must run before any list reply or default-case
     * message reaches msgHandler, which calls waitDialog.isShowing() without a null check.
     */
    @Override
    public void initComponent(PullToRefreshListView download_listview) {
        super.initComponent(download_listview);

        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(context.getResources().getString(R.string.loading));

    }

    /**
     * Keeps the adapter in a field so handlerLoadList and addData can add rows to it; both need
     * this to have run first.
     */
    @Override
    protected TeamListAdapter initTemplateAdapter() {
        adapter = new TeamListAdapter(context, datas);
        return adapter;
    }

    @Override
    protected TeamspaceOperation<TeamSpaceInfo> initAdapterOperation() {
        return operation;
    }

    @Override
    protected void clickItem(View clickView, int position, long id, TeamSpaceInfo data) {
        openTeamspace(data);
    }

    /**
     * data is set before changeDialogContent, which reads its roles, and before show, so the
     * dialog's buttons act on this item.
     */
    @Override
    protected void longClickItem(View clickView, int position, long id, TeamSpaceInfo data) {
        this.data = data;
        changeDialogContent();
        manageDialog.show();

    }

    public Stack<FileActionArgs> getFolderStack() {
        return folderStack;
    }

    /**
     * Requests the page at the current index without resetting it, so handlerLoadList appends the
     * reply.
     */
    @Override
    public void getMoreDataList() {
        new TeamSpaceAction().getMoreTeamSpaceListFromServer(context, teamListArgs.getPageIndex(), msgHandler);
    }

    /**
     * Resetting the index to 0 before the request makes handlerLoadList clear the old rows when
     * the reply arrives.
     */
    @Override
    public void loadDataList() {
        teamListArgs.setPageIndex(0);
        new TeamSpaceAction().getTeamSpaceListFromServer(context, teamListArgs.getPageIndex(), msgHandler);
    }

    /**
     * Hook that openTeamspace calls; subclasses may override it to act on the chosen team space.
     */
    protected void updateCurrentFolder(String ownerId, String folderId, String folderName) {

    }

    /**
     * Passes the team space id as the owner id, "0" as the folder id and the team name as the
     * folder name.
     */
    public void openTeamspace(TeamSpaceInfo info) {
        updateCurrentFolder(info.getTeamSpaceId(), "0", info.getName());
    }

    /**
     * Wraps the single item in a list because the adapter adds rows in batches; the page index is
     * left unchanged.
     */
    public void addData(TeamSpaceInfo fileInfo) {
        List<TeamSpaceInfo> list = new ArrayList<TeamSpaceInfo>();
        list.add(fileInfo);

        adapter.addDatas(list);
    }

    /**
     * Wires each entry of the manage dialog once. Each handler reads data at click time and
     * dismisses the manage dialog. The dissolve and exit entries build a fresh confirmation dialog
     * on every click, sized to the display width and placed like the manage dialog.
     */
    private void manageDialogInit(final Activity activity) {
        manageDialog.setPosition(1, 16);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        manageDialog.setWidth(display.getWidth());
        View contentView = manageDialog.getConventView();
        contentView.findViewById(R.id.tv_manage_members).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent(activity, ManageMembersActivity.class);
                        intent.putExtra("data", data);
                        // INTENT_MANAGE_TEAM_SPACE_MEMBERS here and INTENT_CHANGE_ADMIN below are
                        // request codes returned to the fragment's onActivityResult. The details
                        // screen uses startActivity and returns nothing.
                        fragment.startActivityForResult(intent, IntentConstant.INTENT_MANAGE_TEAM_SPACE_MEMBERS);
                        manageDialog.dismiss();
                    }
                }
        );
        contentView.findViewById(R.id.tv_change_admin).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent(activity, ChangeAdminActivity.class);
                        intent.putExtra("data", data);
                        fragment.startActivityForResult(intent, IntentConstant.INTENT_CHANGE_ADMIN);
                        manageDialog.dismiss();
                    }
                }
        );
        contentView.findViewById(R.id.tv_check_details).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent(activity, TeamSpaceDetailsActivity.class);
                        intent.putExtra("data", data);
                        fragment.startActivity(intent);
                        manageDialog.dismiss();
                    }
                }
        );


        // Dissolve: confirming sends a delete request for data's team space with handler as the
        // reply target, so the reply reloads the list.
        contentView.findViewById(R.id.tv_dissolve_team).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        final ClouddriveDialog unregisterDialog = new ClouddriveDialog(activity,
                                R.style.dialog_upload, R.layout.dialog_dismiss_team_space);
                        View conventView = unregisterDialog.getConventView();

                        Button confirm_btn = (Button) conventView.findViewById(R.id.confirm_btn);
                        Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);
                        WindowManager windowManage = activity.getWindowManager();
                        Display display = windowManage.getDefaultDisplay();
                        unregisterDialog.setWidth(display.getWidth());
                        unregisterDialog.setPosition(1, 16);

                        confirm_btn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View paramView) {
                                GetTeamSpaceRequest request = new GetTeamSpaceRequest();
                                request.setTeamId(data.getTeamSpaceId());
                                new TeamSpaceAction().deleteTeamSpaceFromServer(
                                        activity, request, handler, 0, null);
                                unregisterDialog.dismiss();
                            }
                        });

                        cancle_btn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View paramView) {
                                unregisterDialog.dismiss();
                            }
                        });
                        // The manage dialog closes before the confirmation opens, so only one of
                        // them shows at a time.
                        manageDialog.dismiss();
                        unregisterDialog.show();
                    }
                });

        contentView.findViewById(R.id.tv_exit_team).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        // Reuses the dissolve dialog layout but swaps its prompt for the exit
                        // warning.
                        final ClouddriveDialog exitTeamWarningDialog = new ClouddriveDialog(activity,
                                R.style.dialog_upload, R.layout.dialog_dismiss_team_space);
                        View conventView = exitTeamWarningDialog.getConventView();
                        TextView textView = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                        textView.setText(context.getResources().getString(R.string.exit_team_warning));
                        Button confirm_btn = (Button) conventView.findViewById(R.id.confirm_btn);
                        Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);
                        WindowManager windowManage = activity.getWindowManager();
                        Display display = windowManage.getDefaultDisplay();
                        exitTeamWarningDialog.setWidth(display.getWidth());
                        exitTeamWarningDialog.setPosition(1, 16);

                        confirm_btn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View paramView) {
                                // The exit request names both the team and the user's membership
                                // in it.
                                TeamSpaceMemberMessageRequest request = new TeamSpaceMemberMessageRequest();
                                request.setTeamId(data.getTeamSpaceId());
                                request.setId(data.getMemberShipsId());
                                new TeamSpaceAction().deleteTeamSpaceMemberFromServer(
                                        context, request, handler, 0, null);
                                exitTeamWarningDialog.dismiss();
                            }
                        });

                        cancle_btn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View paramView) {
                                exitTeamWarningDialog.dismiss();
                            }
                        });
                        manageDialog.dismiss();
                        exitTeamWarningDialog.show();


                    }

                }
        );

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        manageDialog.dismiss();
                    }
                }
        );


    }

    /**
     * Chooses the visible entries and separator lines from the long-pressed item's roles. A
     * teamRole of "admin" shows manage members, change admin and dissolve but not exit. Otherwise
     * a role of "auther" shows manage members and exit, and anything else shows only exit.
     * teamRole must be non-null, and so must role when teamRole is not "admin", since equals is
     * called on them. Each branch sets all eight views, so nothing carries over from the previous
     * item.
     */
    private void changeDialogContent() {
        String teamRole = data.getTeamRole();
        String role = data.getRole();

        View contentView = manageDialog.getConventView();

        if (teamRole.equals("admin")) {
            contentView.findViewById(R.id.tv_manage_members).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_change_admin).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_dissolve_team).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_exit_team).setVisibility(View.GONE);
            contentView.findViewById(R.id.v_line1).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_line2).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_line3).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_line4).setVisibility(View.GONE);
        } else if (role.equals("auther")) {
            contentView.findViewById(R.id.tv_manage_members).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_change_admin).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_dissolve_team).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_exit_team).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_line1).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_line2).setVisibility(View.GONE);
            contentView.findViewById(R.id.v_line3).setVisibility(View.GONE);
            contentView.findViewById(R.id.v_line4).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.tv_manage_members).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_change_admin).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_dissolve_team).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_exit_team).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_line1).setVisibility(View.GONE);
            contentView.findViewById(R.id.v_line2).setVisibility(View.GONE);
            contentView.findViewById(R.id.v_line3).setVisibility(View.GONE);
            contentView.findViewById(R.id.v_line4).setVisibility(View.VISIBLE);
        }
    }


}
