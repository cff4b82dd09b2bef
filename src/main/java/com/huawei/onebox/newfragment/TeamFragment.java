/*
 * Shows a user's team spaces and, once one is opened, the files and folders inside it, all in a
 * single pull-to-refresh list. Two resolvers share that list view: teamListResolve lists the
 * spaces and fileListResolve lists a folder and keeps its folder stack. TitleViewHolder switches
 * the title bar between top-level mode (create team space) and folder mode (search, upload, more
 * menu). Actions that open another activity report back through onActivityResult. Background
 * actions (path lookup, upload, create folder) report back through msgHandler.
 */
package com.huawei.onebox.newfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.CreateTeamSpaceActivity;
import com.huawei.onebox.FileBrowserAllFileActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.TargetFolderBrowserActivity;
import com.huawei.onebox.TeamFileSearchActivity;
import com.huawei.onebox.actions.NodeAction;
import com.huawei.onebox.actions.UploadAction;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.newfragment.argument.TeamListActionArgs;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.CreateFolderDialog;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.resolve.TeamFileListResolve;
import com.huawei.onebox.view.resolve.TeamListResolve;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.util.StringUtil;
import com.kennyc.view.MultiStateView;

import java.util.List;
import java.util.Stack;

public class TeamFragment extends AbsFrameFragment {

    /**
     * Lists the open folder and keeps its navigation stack; its getFolderArgument gives the owner
     * and folder that upload, create folder and search act on.
     */
    private TeamFileListResolve fileListResolve;
    /**
     * Lists the team spaces at the top level; opening one hands control to fileListResolve through
     * its updateCurrentFolder override.
     */
    private TeamListResolve teamListResolve;
    /**
     * Created in startInitConpentData and handed to CreateFolderDialog; msgHandler dismisses it on
     * CREATE_FOLDER_SUCCESS and in its default branch.
     */
    private ProgressDialog waitDialog;

    /**
     * Set in onLoadTitleView; both resolvers' updateCurrentFolder overrides use it, so it must
     * exist before either of them is called.
     */
    private TitleViewHolder titleHolder = null;

    /**
     * Receives the results of the background actions started with this handler:
     * NodeAction.getNodePath, UploadAction.uploadFile and CreateFolderDialog.createFolder; any
     * other code falls through to the superclass handler.
     */
    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case MessageCode.CREATE_FOLDER_SUCCESS:
                    //创建文件夹的返回
                    waitDialog.dismiss();
                    // Index 0 puts the new folder at the top of the current list.
                    fileListResolve.addData(0, (FileFolderInfo)msg.obj);
                    break;

                case MessageCode.UPLOAD_SUCCESS:
                    // On success msg.obj holds the uploaded item; its name is shown in brackets,
                    // e.g. "[a.txt]" followed by the success string.
                    FileFolderInfo fileInfo = (FileFolderInfo) msg.obj;
                    //上传成功，给出提示
                    Toast.makeText(
                            getMainFrameActivity(),
                            "[" + fileInfo.getName().toString() + "]"
                                    + getMainFrameActivity().getResources().getString(R.string.fileListadapter_upload_success),
                            Toast.LENGTH_SHORT).show();
                    // Uses the overload without an index, unlike the create-folder case, which
                    // inserts at position 0.
                    fileListResolve.addData(fileInfo);
                    break;

                // Upload failure. A ClientException shows a toast only for status 404 with code
                // "CallbackFailed"; any other ClientException, like a non-exception object, shows
                // the generic failure toast.
                case MessageCode.UPLOAD_FAIL:
                    if (msg.obj instanceof ClientException) {
                        ClientException ex = (ClientException) msg.obj;
                        if (ex.getStatusCode() == 404 && "CallbackFailed".equals(
                                ex.getCode())) {
                            Toast.makeText(
                                    getMainFrameActivity(),
                                    getMainFrameActivity().getResources().getString(R.string.teamspace_upload_fail),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    getMainFrameActivity(),
                                    getMainFrameActivity().getResources().getString(R.string.fileListadapter_upload_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(
                                getMainFrameActivity(),
                                getMainFrameActivity().getResources().getString(R.string.fileListadapter_upload_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Result of the path lookup started after a search (request
                // INTENT_REQUEST_SEARCHFILE, result INTENT_RESULT_SEARCHFILE_VALUE). It rebuilds
                // the navigation stack so that back steps through the found file's parent folders.
                case UiConstant.NODE_ACTION_GET_PATH: {
                    // The found item travels in the message's bundle, while msg.obj holds the list
                    // of folders on its path.
                    FileFolderInfo folderinfo = (FileFolderInfo) msg.getData().getSerializable("intent_data_extends_1");
                    @SuppressWarnings("unchecked")
                    List<FolderResponse> values = (List<FolderResponse>) msg.obj;
                    Stack<FileActionArgs> fileStack = fileListResolve.getFolderStack();
                    // The bottom entry is kept as the root arguments, so the stack must hold at
                    // least one entry at this point.
                    FileActionArgs rootTema = fileStack.get(0);
                    fileStack.clear();
                    // Root is pushed twice because the final pop below takes the top entry as the
                    // current folder; with an empty path list that pop returns one root copy and
                    // leaves [root].
                    fileStack.push(rootTema);
                    fileStack.push(rootTema);
                    // Pushes from last to first, so values.get(0) ends on top: for [A, B] the
                    // stack becomes [root, root, B, A], the pop makes A current and leaves [root,
                    // root, B] for back steps.
                    for (int i = values.size() - 1; i >= 0; i--) {
                        FolderResponse value = values.get(i);
                        FileActionArgs object = new FileActionArgs();
                        object.setFolderId(value.getId());
                        object.setFolderName(value.getName());
                        object.setOwnerId(value.getOwnerBy());
                        fileStack.push(object);
                    }
                    fileListResolve.setFolderArgument(fileStack.pop());
                    // Opens the folder just set as current, with the wait indicator, passing the
                    // found item.
                    fileListResolve.openFolderWithWait(0, folderinfo);
                    break;
                }

                default:
                    // Dismisses a pending loading dialog so an unmatched or failed result, such as
                    // a failed create folder, does not leave it on screen.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    super.handleMessage(msg);
                    break;

            }
        }
    };


    /**
     * Both layouts are shared styles; TitleViewHolder and onLoadContentView look their views up by
     * id.
     */
    @Override
    protected int getTitleResourceId() {
        return R.layout.action_title_style_one;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.action_body_style_one;
    }

    @Override
    protected void startInitConpentData() {
        // Must run before any message reaches msgHandler's default branch or a create-folder
        // request, since both use waitDialog.
        waitDialog = new ProgressDialog(getMainFrameActivity());
        waitDialog.setMessage(getMainFrameActivity().getResources().getString(R.string.loading));
    }

    @Override
    protected void onLoadTitleView(View titleView) {
        super.onLoadTitleView(titleView);
        // Wires every title button at once; it starts in top-level mode.
        titleHolder = new TitleViewHolder(titleView);
    }

    @Override
    protected void onLoadContentView(View contentView) {
        super.onLoadContentView(contentView);
        // One list view serves both resolvers, and whichever last called binddingAdapter decides
        // what it shows.
        PullToRefreshListView targetView = (PullToRefreshListView) contentView.findViewById(R.id.file_action_content_list);

        // Called when a team space is opened: its owner, folder and name become fileListResolve's
        // arguments, and the title switches to folder mode.
        teamListResolve = new TeamListResolve(getMainFrameActivity(), this, getArgumentBundle(),
                (MultiStateView) contentView.findViewById(R.id.multiStateView)) {

            @Override
            protected void updateCurrentFolder(String ownerId, String folderId, String folderName) {
                titleHolder.tvTitle.setText(folderName);
                FileActionArgs args  = new FileActionArgs();
                args.setOwnerId(ownerId);
                args.setFolderId(folderId);
                args.setFolderName(folderName);
                titleHolder.enterFolderFromTop();
                // Arguments are set before binding so the file list loads the chosen space and not
                // the previous folder.
                fileListResolve.setFolderArgument(args);
                fileListResolve.binddingAdapter();

            }

        };

        FileActionArgs args  = new FileActionArgs();
        // Starts with empty arguments and reuses teamListResolve's component, so both resolvers
        // drive the same view.
        fileListResolve = new TeamFileListResolve(getMainFrameActivity(), args, teamListResolve.getComponent()) {

            //空间间迁移文件
            @Override
            public void onMove(int index, FileFolderInfo info) {
                // The move target keeps the item's own owner, unlike onTransfer. The item is
                // stored under "intent_data_extends_1" so that the MOVE_SUCCESS branch of
                // onActivityResult can read it back and remove it from the adapter.
                Intent intent = new Intent(context, TargetFolderBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("intent_target_resource_owjer", info.getOwnerId());
                bundle.putString("intent_title_name", "团队空间");
                bundle.putInt("intent_source_resource_type", info.getType());
                bundle.putInt("intent_comefrom_request", 0x82);
                bundle.putSerializable("intent_data_extends_1", info);
                intent.putExtra("intent_search_target_data", bundle);
                startActivityForResult(intent, IntentConstant.INTENT_REQUEST_SEARCH_TARGET);
            }

            // Transfer target owner is the current user's id, not the item's owner. The result
            // comes back under request INTENT_REQUEST_COPY_TARGET.
            @Override
            public void onTransfer(int index, FileFolderInfo info) {
                Intent intent = new Intent(context, TargetFolderBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("intent_source_resource_type", info.getType());
                bundle.putInt("intent_comefrom_request", 0x83);
                bundle.putString("intent_target_resource_owjer", ShareDriveApplication.getInstance().getWnerID());
                bundle.putString("intent_source_resource_id", info.getId());
                bundle.putString("intent_source_resource_owjer", info.getOwnerId().toString());
                intent.putExtra("intent_search_target_data", bundle);
                startActivityForResult(intent, IntentConstant.INTENT_REQUEST_COPY_TARGET);
            }

            // A blank owner together with a blank folder id marks the return to the top level: the
            // title is reset and the team list is bound again; any other folder keeps folder mode.
            @Override
            protected void updateCurrentFolder(String ownerId, String folderId, String folderName) {
                //判断显示
                titleHolder.tvTitle.setText(folderName);
                if (StringUtil.isBlank(ownerId)&&StringUtil.isBlank(folderId)){
                    titleHolder.backToTopLayer();
                    teamListResolve.binddingAdapter();
                }else
                    titleHolder.enterFolderFromTop();
            }
        };

        // The team list is bound last, so the shared list first shows the team spaces.
        teamListResolve.initComponent(targetView);
        fileListResolve.initComponent(targetView);

        teamListResolve.binddingAdapter();
    }

    @Override
    public void doUpdateCurrentFolder(String ownerId, String folderId, String folderName) {
        LogUtil.e("doUpdateCurrentFolder", "NO Use agine...");
    }

    /**
     * Creates the argument object on first use and stores it with setArgument, so later calls
     * return that same instance; the cast assumes any stored argument is a TeamListActionArgs.
     */
    @Override
    public TeamListActionArgs getArgumentBundle() {
        //获取团队空间参数聚合体
        TeamListActionArgs tempArgument = (TeamListActionArgs) super.getArgumentBundle();
        if (tempArgument == null) {
            //创建需要的团队空间参数聚合体
            tempArgument = new TeamListActionArgs();
            setArgument(tempArgument);
        }
        return tempArgument;
    }

    /**
     * An uncreated file list or an empty folder stack counts as the topmost level.
     */
    @Override
    protected boolean touchRoot() {
        //如果最底层目录直接返回
        if (fileListResolve == null || fileListResolve.getFolderStack().isEmpty())
            return true;
        return false;
    }

    @Override
    protected void onBackPressed() {
        // Back navigation steps up through fileListResolve's folder stack, including the parents
        // stacked by a search path rebuild.
        fileListResolve.openParentFolder();
    }

    /**
     * Reads the stored sort value for the given key, defaulting to 3 for time, 2 for size and 1
     * for name; any other string takes the name branch. XOR with 0x1000 flips that bit: default
     * name 1 gives 0x1001, and a stored 0x1001 gives 1. Nothing is written here, so the same
     * stored value gives the same result on each call.
     */
    int getCurrentSorttype(String sortType) {
        SharedPreferences sharepreferences = getActivity().getSharedPreferences(
                "settings", Context.MODE_APPEND);
        if (sortType.equals("TEMA_SUB_TIME_SORT")) {
            int type = sharepreferences.getInt(
                    "TEMA_SUB_TIME_SORT", 3);
            return type ^ 0x1000;
        } else if (sortType.equals("TEMA_SUB_SIZE_SORT")) {
            int type = sharepreferences.getInt(
                    "TEMA_SUB_SIZE_SORT", 2);
            return type ^ 0x1000;
        } else {
            int type = sharepreferences.getInt(
                    "TEMA_SUB_FILENAME_SORT", 1);
            return type ^ 0x1000;
        }
    }

    /**
     * Request codes: INTENT_REQUEST_SEARCHFILE search, INTENT_REQUEST_SEARCH_TARGET move,
     * INTENT_REQUEST_COPY_TARGET transfer, INTENT_CREATE_TEAM_SPACE create space,
     * INTENT_MANAGE_TEAM_SPACE_MEMBERS/INTENT_CHANGE_ADMIN refresh, UPLOAD_SELECT_FILE_REQCODE
     * upload picker. super is called for every code after this switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentConstant.INTENT_REQUEST_SEARCHFILE: {
                switch (resultCode) {
                    case IntentConstant.INTENT_RESULT_SEARCHFILE_VALUE:
                        // The chosen item comes back under "intent_search_data"; the path lookup's
                        // answer arrives in msgHandler as NODE_ACTION_GET_PATH.
                        final FileFolderInfo info = (FileFolderInfo) data.getSerializableExtra("intent_search_data");
                        new NodeAction().getNodePath(getActivity(), msgHandler, info);
                        break;
                    default:
                        break;
                }
                break;
            }
            case IntentConstant.INTENT_REQUEST_SEARCH_TARGET: {
                switch (resultCode) {
                    case MessageCode.MOVE_SUCCESS: {
                        // Reads the same bundle that onMove sent, so the removed entry is the item
                        // that was moved.
                        FileFolderInfo info = (FileFolderInfo) data.getBundleExtra("intent_search_target_data").getSerializable("intent_data_extends_1");
                        fileListResolve.getAdapter().removeData(info);
                        Toast.makeText(getActivity(), R.string.action_team_move_success, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case IntentConstant.INTENT_REQUEST_COPY_TARGET: {
                switch (resultCode) {
                    case MessageCode.TRANSFER_TO_MY_FILE_SUCCESS: {
                        // A transfer leaves the team space's list unchanged, so only a toast is
                        // shown.
                        Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case IntentConstant.INTENT_MANAGE_TEAM_SPACE_MEMBERS: {
                // INTENT_MANAGE_TEAM_SPACE_MEMBERS and INTENT_CHANGE_ADMIN reload the team list
                // whatever the result code.
                teamListResolve.loadDataList();
                break;
            }
            case IntentConstant.INTENT_CHANGE_ADMIN: {
                teamListResolve.loadDataList();
                break;
            }
            case IntentConstant.INTENT_CREATE_TEAM_SPACE: {
                // A new team space triggers a reload only on result CREATE_TEAM_SPACE_SUCCESS.
                if (MessageCode.CREATE_TEAM_SPACE_SUCCESS == resultCode) {
                    teamListResolve.loadDataList();
                }
                break;
            }
            case MessageCode.UPLOAD_SELECT_FILE_REQCODE: {
                if (resultCode == MessageCode.UPLOAD_SELECT_FILE_RESULTCODE) {
                    // The picker returns its selected paths as a string list under "resultUIL"
                    // inside the "result" bundle.
                    Bundle bundle = data.getBundleExtra("result");
                    List<String> resultUrlList = bundle.getStringArrayList("resultUIL");
                    // Uploads into the folder currently open in fileListResolve. Results arrive in
                    // msgHandler as UPLOAD_SUCCESS or UPLOAD_FAIL.
                    new UploadAction().uploadFile(
                            getMainFrameActivity(),
                            fileListResolve.getFolderArgument().getOwnerId(),
                            fileListResolve.getFolderArgument().getFolderId(),
                            resultUrlList, msgHandler);
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the title bar views and switches them between two modes: top-level shows the
     * create-team-space button and hides the operator buttons and return icon, while folder mode
     * does the reverse.
     */
    class TitleViewHolder {
        View titleContainer;
        View ivReturn;
        TextView tvTitle;
        View rlReturn;
        View rlCreateTeamSpace;
        LinearLayout operatorLayout;
        View imgSearch;
        View imgUpload;
        View imgMore;

        public TitleViewHolder(View container) {
            titleContainer = container;
            ivReturn = titleContainer.findViewById(R.id.file_action_title_returnIcon);
            tvTitle = (TextView) titleContainer.findViewById(R.id.file_action_title_folderId);
            tvTitle.setText(R.string.team_space);
            //判断是否是根目录，并做相应的处理
            rlReturn = titleContainer.findViewById(R.id.file_action_title_return_Rl);
            // Clicks go to the base class's handleBackPressed, and its result is not used.
            rlReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!handleBackPressed()) {
                        //请注意，TeamFragment，如果进入首层则不会关闭。
                    }
                }
            });

            rlCreateTeamSpace = titleContainer.findViewById(R.id.rl_create_team_space);
            rlCreateTeamSpace.setVisibility(View.VISIBLE);
            // Create-team-space result comes back as request INTENT_CREATE_TEAM_SPACE.
            rlCreateTeamSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CreateTeamSpaceActivity.class);
                    startActivityForResult(intent, IntentConstant.INTENT_CREATE_TEAM_SPACE);
                }
            });
            operatorLayout = (LinearLayout)titleContainer.findViewById(R.id.teamspace_title_file_oper);
            operatorLayout.setVisibility(View.GONE);
            imgSearch = titleContainer.findViewById(R.id.file_action_title_search);
            // Search is started only when a folder argument exists. It passes the current owner id
            // and folder name, and the result returns as request INTENT_REQUEST_SEARCHFILE.
            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getMainFrameActivity(), TeamFileSearchActivity.class);
                    FileActionArgs tempArg = fileListResolve.getFolderArgument();
                    if (tempArg != null) {
                        String folderName = tempArg.getFolderName();
                        String ownerId = tempArg.getOwnerId();
                        intent.putExtra("intent_data_extends_1", ownerId);
                        intent.putExtra("intent_data_extends_2", folderName);
                        startActivityForResult(intent, IntentConstant.INTENT_REQUEST_SEARCHFILE);
                    }
                }
            });
            imgUpload = titleContainer.findViewById(R.id.file_action_title_upload);
            // The picker's selection returns as request UPLOAD_SELECT_FILE_REQCODE with result
            // UPLOAD_SELECT_FILE_RESULTCODE.
            imgUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dataAllFile = new Intent();
                    dataAllFile.setClass(getMainFrameActivity(), FileBrowserAllFileActivity.class);
                    startActivityForResult(dataAllFile, MessageCode.UPLOAD_SELECT_FILE_REQCODE);
                }
            });
            imgMore = titleContainer.findViewById(R.id.file_action_title_moreOperation);
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is built again on every click, and its menu items act on
                    // fileListResolve's current folder.
                    PopupMenuWindow popMenuWindow = new PopupMenuWindow(getActivity(),
                            (int) getActivity().getResources().getDimension(R.dimen.item_popup_more_window_width_l),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            R.layout.adapter_view_title_more_item) {

                        @Override
                        public void onInflaterFinished(View contentView) {
                            View createFolder = contentView.findViewById(R.id.adapter_view_title_menu_createFolder);
                            createFolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    // Creates the folder in the current folder. The result arrives
                                    // in msgHandler as CREATE_FOLDER_SUCCESS, which dismisses
                                    // waitDialog.
                                    new CreateFolderDialog().createFolder(getMainFrameActivity(), fileListResolve.getFolderArgument().getOwnerId(), fileListResolve.getFolderArgument().getFolderId(), msgHandler, waitDialog);
                                }
                            });

                            //团队空间不需要多选操作
                            View mutilSelect = contentView.findViewById(R.id.adapter_view_title_menu_mutilSelect);
                            mutilSelect.setVisibility(View.GONE);
                            contentView.findViewById(R.id.mutilSelect_line_1).setVisibility(View.GONE);
                            contentView.findViewById(R.id.mutilSelect_line_2).setVisibility(View.GONE);

                            View sortByName = contentView.findViewById(R.id.adapter_view_title_menu_sortByName);
                            sortByName.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    //执行文件夹名称排序
                                    fileListResolve.sortByName(getCurrentSorttype("TEMA_SUB_FILENAME_SORT"));
                                }
                            });
                            View sortByTime = contentView.findViewById(R.id.adapter_view_title_menu_sortByTime);
                            sortByTime.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    //执行文件夹时间排序
                                    fileListResolve.sortByTime(getCurrentSorttype("TEMA_SUB_TIME_SORT"));
                                }
                            });
                            View sortBySize = contentView.findViewById(R.id.adapter_view_title_menu_sortBySize);
                            sortBySize.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    //执行文件夹大小排序
                                    fileListResolve.sortBySize(getCurrentSorttype("TEMA_SUB_SIZE_SORT"));
                                }
                            });
                        }
                    };

                    // Aligns the popup's right edge with the button's right edge: a button at
                    // x=900, 100 wide, with a 400-wide popup gives x=600; y is the button's top
                    // plus the title height, minus 5dp.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    popMenuWindow.showAtLocation(titleContainer,
                            Gravity.NO_GRAVITY, location[0] - popMenuWindow.getWidth() + view.getWidth()
                            , (location[1] + titleContainer.getHeight()
                            - PublicTools.dipTopx(getActivity(), 5)));
                }
            });
        }

        /**
         * 返回顶层栏目时候调整Title界面信息。
         */
        public void backToTopLayer() {
            rlCreateTeamSpace.setVisibility(View.VISIBLE);
            operatorLayout.setVisibility(View.GONE);
            ivReturn.setVisibility(View.GONE);
        }

        /**
         * 进入一个具体的文件夹，调整Title界面相关数据
         */
        public void enterFolderFromTop() {
            rlCreateTeamSpace.setVisibility(View.GONE);
            operatorLayout.setVisibility(View.VISIBLE);
            ivReturn.setVisibility(View.VISIBLE);
        }
    }
}
