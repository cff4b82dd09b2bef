/*
 * Shows the signed-in user's cloud drive folder as a pull-to-refresh list and handles the actions
 * started from it: search, upload, create folder, sorting, moving, team transfer, deleting and
 * downloading. A FilleDisplayResolve owns the list, its adapter and the stack of opened folders,
 * and it calls back into this fragment to update the title and to start the move or team screens.
 * Those screens and the pickers report back through onActivityResult, and the asynchronous actions
 * report back through msgHandler. Multi-select mode swaps the main title and footer for lazily
 * built ones and is tracked by multiSelectFlag, which the back key reads. startInitConpentData
 * creates waitDialog and onLoadContentView creates fileListResolve, and both must run before the
 * handlers that use them.
 */
package com.huawei.onebox.newfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.FileBrowserAllFileActivity;
import com.huawei.onebox.FileBrowserPictureActivity;
import com.huawei.onebox.MyFileSearchActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.TargetFolderBrowserActivity;
import com.huawei.onebox.TeamFolderBrowserActivity;
import com.huawei.onebox.actions.FileAction;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.actions.NodeAction;
import com.huawei.onebox.actions.UploadAction;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.TempObjectCache;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.dialog.CreateFolderDialog;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.resolve.FilleDisplayResolve;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.kennyc.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileFragment extends AbsFrameFragment {
    protected static final String TAG = FileFragment.class.getSimpleName();

    /**
     * Built again on each tap of the upload button; dialogAddfileClick reads this field, so it
     * must be assigned before that method is called.
     */
    private ClouddriveDialog addFileDialog;
    FilleDisplayResolve fileListResolve;
    /**
     * True while the multi-select title and footer are shown; onBackPressed uses it to choose
     * between leaving multi-select and going up one folder.
     */
    public boolean multiSelectFlag;

    /**
     * Shared loading dialog: CreateFolderDialog gets it, CREATE_FOLDER_SUCCESS dismisses it, and
     * any message that falls to the default branch closes it if it is still showing.
     */
    private ProgressDialog waitDialog;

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

        // The dialog is only created and given its text here; it is not shown at this point.
        waitDialog = new ProgressDialog(getMainFrameActivity());
        waitDialog.setMessage(getMainFrameActivity().getResources().getString(R.string.loading));
    }

    /**
     * Set in onLoadTitleView and read by the resolve's updateCurrentFolder callback, so the title
     * view has to be loaded before the list reports its first folder.
     */
    TitleViewHolder titleHolder = null;

    @Override
    protected void onLoadTitleView(View contentView) {
        titleHolder = new TitleViewHolder(contentView);
    }

    @Override
    protected void onLoadContentView(View contentView) {
        MultiStateView multiStateView = (MultiStateView) contentView.findViewById(R.id.multiStateView);

        // The anonymous subclass turns the resolve's move, team-transfer and folder-change
        // callbacks into screens started by this fragment and into title updates. Starting them
        // through FileFragment.this is what sends the results back to onActivityResult here.
        fileListResolve = new FilleDisplayResolve(getMainFrameActivity(), getArgumentBundle(), multiStateView) {
            @Override
            public void onMove(int requestID, FileFolderInfo sourceInfo) {
                Intent intent = new Intent(context, TargetFolderBrowserActivity.class);
                Bundle bundle = new Bundle();
                // The bundle keys here must match the ones read back for request
                // INTENT_REQUEST_SEARCH_TARGET in onActivityResult. The outer key is
                // "intent_search_target_data" and the node sits under "intent_data_extends_1".
                bundle.putString("intent_target_resource_owjer", sourceInfo.getOwnerId());
                bundle.putInt("intent_source_resource_type", sourceInfo.getType());
                bundle.putInt("intent_comefrom_request", 18);
                bundle.putSerializable("intent_data_extends_1", sourceInfo);
                intent.putExtra("intent_search_target_data", bundle);
                FileFragment.this.startActivityForResult(intent, IntentConstant.INTENT_REQUEST_SEARCH_TARGET);
            }

            @Override
            public void onTransferToTeam(int requestID, FileFolderInfo sourceNode) {
                // Single-node team transfer: the chosen node goes under "intent_data_extends_1"
                // inside "intent_search_teamspace_data", and on success only a toast is shown,
                // because the node stays in this list.
                Intent intent = new Intent(context, TeamFolderBrowserActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("intent_source_resource_type", sourceNode.getType());
                bundle.putSerializable("intent_data_extends_1", sourceNode);
                intent.putExtra("intent_search_teamspace_data", bundle);
                FileFragment.this.startActivityForResult(intent, IntentConstant.INTENT_REQUEST_COPY_TEAM_TARGET);

            }

            @Override
            protected void updateCurrentFolder(String ownerId, String folderId, String folderName) {
                // Folder id "0" is the root, the same id getArgumentBundle gives a fresh argument.
                // At the root the back icon is hidden and the fixed "my files" title is used, and
                // any other folder shows its own name with the back icon.
                if ("0".equals(folderId)) {
                    titleHolder.ivReturn.setVisibility(View.GONE);
                    titleHolder.tvTitle.setText(R.string.myfiles);
                } else {
                    titleHolder.ivReturn.setVisibility(View.VISIBLE);
                    titleHolder.tvTitle.setText(folderName);
                }
            }
        };
        // Emptying the folder stack before initComponent means a newly created content view starts
        // with no folders left over from an earlier view.
        fileListResolve.getFolderStack().clear();
        // initComponent is given the list view before binddingAdapter runs; getAdapter is used
        // throughout this fragment.
        fileListResolve.initComponent((PullToRefreshListView) contentView.findViewById(R.id.file_action_content_list));
        fileListResolve.binddingAdapter();

    }

    @Override
    protected void onInflaterOtherView(LayoutInflater inflater, ViewGroup container) {
        super.onInflaterOtherView(inflater, container);

        // Inflates the title menu layout once per view creation and keeps its item views in
        // fields; the "more" button below builds its own PopupMenuWindow from the same layout on
        // each tap.
        titleMoreView = inflater.inflate(R.layout.adapter_view_title_more_item, container, false);
        createFolder = titleMoreView.findViewById(R.id.adapter_view_title_menu_createFolder);
        mutilSelect = titleMoreView.findViewById(R.id.adapter_view_title_menu_mutilSelect);
        sortByName = titleMoreView.findViewById(R.id.adapter_view_title_menu_sortByName);
        sortByTime = titleMoreView.findViewById(R.id.adapter_view_title_menu_sortByTime);
        sortBySize = titleMoreView.findViewById(R.id.adapter_view_title_menu_sortBySize);

        // The last argument makes the PopupWindow focusable, so it takes touch and key events
        // while it is open.
        titleMore = new PopupWindow(titleMoreView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes map to the screens started from this fragment. INTENT_REQUEST_SEARCHFILE is
        // search, INTENT_REQUEST_SEARCH_TARGET is a single move, INTENT_REQUEST_COPY_TEAM_TARGET is a
        // single transfer to a team, INTENT_REQUEST_SEARCH_MOVE_TARGET is a multi-select move,
        // INTENT_REQUEST_FIND_TEAM_SPACE is a multi-select team transfer, and
        // UPLOAD_SELECT_FILE_REQCODE is adding files or pictures.
        // Each case only acts on the result codes listed and ignores everything else.
        switch (requestCode) {
            // Only the search screen's own result code is acted on, and the call dereferences data
            // without a null check, so that result must carry the found node under
            // "intent_search_data".
            case IntentConstant.INTENT_REQUEST_SEARCHFILE: {

                switch (resultCode) {
                    case IntentConstant.INTENT_RESULT_SEARCHFILE_VALUE: {
                        FileFolderInfo info = (FileFolderInfo) data.getSerializableExtra("intent_search_data");
                        // A search result only carries the node itself. Its folder path is fetched
                        // here, and the reply comes back as message NODE_ACTION_GET_PATH, which
                        // rebuilds the folder stack.
                        new NodeAction().getNodePath(getActivity(), msgHandler, info);
                    }
                    break;
                }
            }
            break;
            case IntentConstant.INTENT_REQUEST_SEARCH_TARGET: {
                switch (resultCode) {
                    // A move done from the target screen has to be shown in this list, so the
                    // moved node is read back from the same bundle keys onMove wrote and its row
                    // is removed.
                    case UiConstant.NODE_ACTION_MOVE_SUCCESS: {
                        Bundle bundle = data.getBundleExtra("intent_search_target_data");
                        FileFolderInfo node = (FileFolderInfo) bundle.getSerializable("intent_data_extends_1");
                        fileListResolve.getAdapter().removeData(node);
                        Toast.makeText(getActivity(), R.string.action_file_promit_move_source_success, Toast
                                .LENGTH_SHORT).show();
                    }
                    break;
                }
            }
            break;
            case IntentConstant.INTENT_REQUEST_COPY_TEAM_TARGET: {
                switch (resultCode) {
                    // A team transfer copies the node, so nothing is removed from the list and
                    // only a success toast appears.
                    case MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS: {
                        Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
            }
            break;
            case IntentConstant.INTENT_REQUEST_SEARCH_MOVE_TARGET: {
                // The selection is read from the returned bundle before the result code is
                // checked. A result without data, such as a cancel, is ignored.
                if (data == null) {
                    break;
                }
                Bundle bundle = data.getBundleExtra("intent_search_target_data");
                ArrayList<FileFolderInfo> nodes = (ArrayList<FileFolderInfo>) bundle.getSerializable(
                        "intent_data_extends_1");
                switch (resultCode) {
                    // All three results remove every selected node and leave multi-select; only
                    // the all-success case shows the success toast. A new TitleViewHolder is used
                    // only to reach cancelMultiSelect, which touches nothing but the outer
                    // fragment's fields.
                    case UiConstant.NODES_ACTION_MOVE_ALL_SUCCESS: {
                        for (FileFolderInfo node : nodes) {
                            fileListResolve.getAdapter().removeData(node);
                        }
                        Toast.makeText(getActivity(), R.string.action_file_promit_move_source_success, Toast
                                .LENGTH_SHORT).show();
                        new TitleViewHolder().cancelMultiSelect();
                    }
                    break;
                    case UiConstant.NODES_ACTION_MOVE_SOME_SUCCESS: {
                        for (FileFolderInfo node : nodes) {
                            fileListResolve.getAdapter().removeData(node);
                        }
                        new TitleViewHolder().cancelMultiSelect();
                    }
                    break;
                    case UiConstant.NODES_ACTION_MOVE_CANCAL: {
                        for (FileFolderInfo node : nodes) {
                            fileListResolve.getAdapter().removeData(node);
                        }
                        new TitleViewHolder().cancelMultiSelect();
                    }
                    break;
                }
            }
            break;
            // Multi-select team transfers leave the list unchanged; success shows a toast and both
            // success and cancel end multi-select mode.
            case IntentConstant.INTENT_REQUEST_FIND_TEAM_SPACE: {
                switch (resultCode) {
                    case UiConstant.NODES_ACTION_COPY_ALL_SUCCESS: {
                        Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
                        new TitleViewHolder().cancelMultiSelect();
                    }
                    break;
                    case UiConstant.NODES_ACTION_COPY_TEMA_CANCEL: {
                        new TitleViewHolder().cancelMultiSelect();
                    }
                    break;
                }
            }
            break;
            case MessageCode.UPLOAD_SELECT_FILE_REQCODE: {
                // The picker's paths come in the "result" bundle under "resultUIL". They are
                // uploaded into the folder now open in the list, with the current user as owner,
                // and progress comes back to msgHandler as UPLOAD_SUCCESS or UPLOAD_FAIL.
                if (resultCode == MessageCode.UPLOAD_SELECT_FILE_RESULTCODE) {
                    LogUtil.i(TAG, "Get the Uri of the selected file.");
                    Bundle bundle = data.getBundleExtra("result");
                    List<String> resultUrlList = bundle.getStringArrayList("resultUIL");
                    new UploadAction().uploadFile(getMainFrameActivity(),
                            ShareDriveApplication.getInstance().getWnerID(),
                            fileListResolve.getFolderArgument().getFolderId(),
                            resultUrlList, msgHandler);
                }
            }
            break;
        }
        // The base class still gets every result after this switch, including the ones handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onBackPressed() {
        LogUtil.e(TAG, "use default backpress listener");
        // Back first leaves multi-select if it is on; only otherwise does it go up to the parent
        // folder, so one press never does both.
        if (multiSelectFlag) {
            new TitleViewHolder().cancelMultiSelect();
        } else {
            fileListResolve.openParentFolder();
        }
    }

    @Override
    protected boolean touchRoot() {
        // The stack holds the root entry at the bottom, so a size of one or less means no parent
        // folder is left to open.
        return fileListResolve.getFolderStack().size() <= 1;
    }

    /**
     * 处理业务逻辑回调
     */
    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        @Override
        public Context getContext() {
            // The host activity is returned as the context, so dialogs and toasts from the base
            // handler appear there.
            return FileFragment.this.getActivity();
        }

        @Override
        protected void onException_409_RepeatNameConflict(final Message msg, String description) {

            final Bundle bundle = msg.getData();

            // A name conflict is only offered as an auto-rename retry when the message bundle
            // carries "handle"; without it the base handler deals with the conflict.
            if (bundle.getString("handle") != null) {
                final ClouddriveDialog move = new ClouddriveDialog(getActivity(), R.style.dialog_upload, R.layout.dialog_filedelete);
                View conventView = move.getConventView();

                Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                dialog_prompt_tv.setText(getActivity().getString(R.string.allfile_confirm_reanme_filefolder));

                dialog_cancal.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        move.dismiss();
                    }
                });

                dialog_OK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            move.dismiss();

                            // "type" picks a file move or a folder move, each retried with
                            // auto-rename and the same message code, source node and target folder
                            // and owner taken from the conflict bundle. Any other type closes the
                            // dialog and does nothing.
                            if (bundle.getString("type").equals("isFile")) {
                                new FileAction().moveFileWithAutoRename(getActivity(), bundle.getInt("messageCode"),
                                        (FileFolderInfo) bundle.getSerializable("sourceNode"), bundle.getString("targetFolderId"),
                                        bundle.getString("targetFolderOwnerId"), msgHandler);
                            } else if (bundle.getString("type").equals("isFolder")) {
                                new FolderAction().moveFolderWithAutoRename(getActivity(), bundle.getInt("messageCode"),
                                        (FileFolderInfo) bundle.getSerializable("sourceNode"), bundle.getString("targetFolderId"),
                                        bundle.getString("targetFolderOwnerId"), msgHandler);
                            }

                        } catch (Error ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
                move.show();
                // The return stops the base class from also handling a conflict that is now shown
                // in this dialog.
                return;
            }

            super.onException_409_RepeatNameConflict(msg, description);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageCode.CREATE_FOLDER_SUCCESS: {
                    waitDialog.dismiss();
                    // The new folder is inserted at index 0 so it appears at the top of the
                    // current list.
                    fileListResolve.addData(0, (FileFolderInfo) msg.obj);
                }
                break;
                case MessageCode.UPLOAD_SUCCESS: {
                    FileFolderInfo uploadNode = (FileFolderInfo) msg.obj;
                    Toast.makeText(getMainFrameActivity(),
                            "[" + uploadNode.getName().toString() + "]" + getMainFrameActivity().getResources().getString(R
                                    .string.fileListadapter_upload_success),
                            Toast.LENGTH_SHORT).show();

                    // The contains check keeps an upload that is already in the list from being
                    // added as a second row.
                    if (!fileListResolve.getAdapter().contains(uploadNode)) {
                        fileListResolve.addData(0, uploadNode);
                    }
                }
                break;
                case MessageCode.UPLOAD_FAIL:
                    Toast.makeText(getMainFrameActivity(), getMainFrameActivity().getResources().getString(R.string
                            .fileListadapter_upload_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                // The moved node is removed here because it no longer belongs to the folder being
                // shown.
                case UiConstant.NODE_ACTION_MOVE_SUCCESS: {
                    FileFolderInfo movedNode = (FileFolderInfo) msg.obj;
                    fileListResolve.getAdapter().removeData(movedNode);
                    showToast(R.string.action_file_promit_move_source_success, 0);
                }
                break;
                case UiConstant.NODE_ACTION_DELETE_SUCCESS:
                    FileFolderInfo deleteNode = (FileFolderInfo) msg.obj;
                    fileListResolve.getAdapter().removeData(deleteNode);
                    break;
                // Rebuilds the folder stack from the path returned for a search result, then opens
                // the found node. Example: a path list [C, B], read from the end, pushes root, B,
                // C, so C ends up on top and touchRoot is false.
                case UiConstant.NODE_ACTION_GET_PATH: {
                    Bundle bundle = msg.getData();
                    FileFolderInfo info = (FileFolderInfo) bundle.getSerializable("intent_data_extends_1");
                    List<FolderResponse> values = (List<FolderResponse>) msg.obj;
                    Stack<FileActionArgs> fileStack = fileListResolve.getFolderStack();
                    fileStack.clear();
                    FileActionArgs root = new FileActionArgs();
                    root.setFolderId("0");
                    root.setFolderName(getString(R.string.my_cloud_drive));
                    // The root takes the found node's owner, while each pushed folder takes the
                    // owner given in its own path entry.
                    root.setOwnerId(info.getOwnerId());
                    // root 压入
                    fileStack.push(root);
                    // 数据逆向，将远程数据的最后一个放到Stack的右上往左下放(上少下多)
                    for (int i = values.size() - 1; i >= 0; i--) {
                        FolderResponse value = values.get(i);
                        FileActionArgs object = new FileActionArgs();
                        object.setFolderId(value.getId());
                        object.setFolderName(value.getName());
                        object.setOwnerId(value.getOwnerBy());
                        fileStack.push(object);
                    }
                    // Opening the found node after the stack is rebuilt makes the back button walk
                    // up through the real parent folders instead of returning straight to where
                    // the search began.
                    fileListResolve.openFolderWithWaiting(0, info);
                }
                break;
                default:
                    // Any other message closes the loading dialog if it is still open, so a failed
                    // create or similar call does not leave it on screen.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public FileActionArgs getArgumentBundle() {
        // With no argument set, a root argument with folder id "0" is made and stored through
        // setArgument, so later calls return that same object.
        FileActionArgs tempArgument = (FileActionArgs) super.getArgumentBundle();
        if (tempArgument == null) {
            tempArgument = new FileActionArgs();
            tempArgument.setFolderId("0");
            tempArgument.setFolderName(getActivity().getResources().getString(R.string.my_cloud_drive));
            setArgument(tempArgument);
        }
        return tempArgument;
    }

    /**
     * Holds the title bar's views and wires up back, search, upload and the "more" menu. It also
     * owns entering and leaving multi-select, whose views are stored in the outer fragment's
     * fields.
     */
    public class TitleViewHolder {

        View titleContainer;
        View ivReturn;// 返回
        TextView tvTitle;// 标题
        View rlReturn;// 返回
        View imgSearch;
        View imgUpload;
        View imgMore;

        /**
         * Leaves every view field null; the code uses it only to reach cancelMultiSelect, which
         * works on outer fields alone.
         */
        public TitleViewHolder() {
        }

        public TitleViewHolder(View container) {
            titleContainer = container;
            ivReturn = titleContainer.findViewById(R.id.file_action_title_returnIcon);
            tvTitle = (TextView) titleContainer.findViewById(R.id.file_action_title_folderId);
            rlReturn = titleContainer.findViewById(R.id.file_action_title_return_Rl);
            rlReturn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // handleBackPressed comes from the base class; when it returns false there is
                    // nothing to go back to and the tap only logs.
                    if (!handleBackPressed()) {
                        LogUtil.i(TAG, "no more parent folder!");
                    }
                }
            });

            imgSearch = titleContainer.findViewById(R.id.file_action_title_search);
            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent(getMainFrameActivity(), MyFileSearchActivity.class);
                    String folderName = getResources().getString(R.string.my_cloud_drive);
                    String ownerId = ShareDriveApplication.getInstance().getWnerID();
                    // The search screen is always scoped to the user's drive root by owner id and
                    // root name, whichever folder is open; the chosen result comes back under
                    // INTENT_REQUEST_SEARCHFILE.
                    intent.putExtra("intent_data_extends_1", ownerId);
                    intent.putExtra("intent_data_extends_2", folderName);
                    startActivityForResult(intent, IntentConstant.INTENT_REQUEST_SEARCHFILE);
                }
            });

            imgUpload = titleContainer.findViewById(R.id.file_action_title_upload);
            imgUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The dialog is stretched to the display width before it is shown, and its
                    // buttons are wired only after show by dialogAddfileClick.
                    addFileDialog = new ClouddriveDialog(getActivity(), R.style.dialog_upload, R.layout.dialog_addfile);
                    addFileDialog.setPosition(1, 16);
                    WindowManager windowManager = getActivity().getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    addFileDialog.setWidth(display.getWidth());
                    addFileDialog.show();
                    dialogAddfileClick();
                }
            });

            imgMore = titleContainer.findViewById(R.id.file_action_title_moreOperation);
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new menu is built on each tap; its items are wired in onInflaterFinished,
                    // and each item dismisses the menu before it acts.
                    PopupMenuWindow popMenuWindow = new PopupMenuWindow(
                            getActivity(), (int) getActivity().getResources().getDimension(R.dimen
                            .item_popup_more_window_width_l), ViewGroup.LayoutParams.WRAP_CONTENT, R
                            .layout.adapter_view_title_more_item) {
                        @Override
                        public void onInflaterFinished(View contentView) {

                            View createFolder = contentView.findViewById(R.id.adapter_view_title_menu_createFolder);
                            createFolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dismiss();
                                    // The new folder goes into the folder now open in the list;
                                    // the shared waitDialog is passed along and closed again by
                                    // CREATE_FOLDER_SUCCESS.
                                    new CreateFolderDialog().createFolder(getMainFrameActivity(), ShareDriveApplication
                                            .getInstance().getWnerID(),
                                            fileListResolve.getFolderArgument().getFolderId(),
                                            msgHandler, waitDialog);
                                }
                            });

                            View mutilSelect = contentView.findViewById(R.id.adapter_view_title_menu_mutilSelect);
                            mutilSelect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dismiss();
                                    multiSelectAction();
                                }
                            });

                            View sortByName = contentView.findViewById(R.id.adapter_view_title_menu_sortByName);
                            sortByName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dismiss();
                                    // The sort methods get the stored preference with bit 0x1000
                                    // flipped by getSortType.
                                    fileListResolve.sortByName(getSortType("name"));
                                }
                            });

                            View sortByTime = contentView.findViewById(R.id.adapter_view_title_menu_sortByTime);
                            sortByTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dismiss();
                                    fileListResolve.sortByTime(getSortType("time"));
                                }
                            });
                            View sortBySize = contentView.findViewById(R.id.adapter_view_title_menu_sortBySize);
                            sortBySize.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    fileListResolve.sortBySize(getSortType("size"));
                                }
                            });
                        }
                    };

                    // Right-aligns the menu under the tapped button. Example: button at x 600 and
                    // 80 wide with a menu 300 wide gives x = 600 - 300 + 80 = 380, so both right
                    // edges sit at 680. The y value is the button's top plus the title height,
                    // raised by 5 dp.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    popMenuWindow.showAtLocation(
                            titleContainer, Gravity.NO_GRAVITY, location[0] - popMenuWindow.getWidth() + view.getWidth(),
                            location[1] + titleContainer.getHeight() - PublicTools.dipTopx(getActivity(), 5.0F));

                }
            });
        }

        /**
         * 获取排序类型
         */
        private int getSortType(String type) {
            // Reads the saved sort value for the given key, with defaults of 2 for size, 3 for
            // time and 1 for name; any type other than "size" or "time" counts as name.
            SharedPreferences preference = getActivity().getSharedPreferences("settings", 32768);
            if (type.equals("size")) {
                // XOR flips bit 0x1000 of the stored value: 2 becomes 4098 and 4098 becomes 2.
                // This method only reads the preference and never writes it back.
                return preference.getInt("FILE_SORT_SIZE", 2) ^ 0x1000;
            } else if (type.equals("time")) {
                return preference.getInt("FILE_SORT_TIME", 3) ^ 0x1000;
            } else {
                return preference.getInt("FILE_SORT_NAME", 1) ^
                        0x1000;
            }
        }

        @SuppressWarnings("unchecked")
        private void multiSelectAction() {
            // The multi-select footer and title are inflated and wired only on the first call,
            // when multiFooterContainer is still null; later calls just show them again.
            if (multiFooterContainer == null) {
                multiFooterContainer = (FrameLayout) getMainFrameActivity().findViewById(R.id.main_frame_footer_multisel);
                multiFooterView = LayoutInflater.from(getMainFrameActivity()).inflate(R.layout
                        .action_multisel_bottom_items, multiFooterContainer, false);
                multiFooterContainer.addView(multiFooterView);

                multiTitleContainer = (FrameLayout) getMainFrameActivity().findViewById(R.id.main_frame_title_fl_multi);
                multiTitleView = LayoutInflater.from(getMainFrameActivity()).inflate(R.layout.action_title_multisel,
                        multiTitleContainer, false);
                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                multiTitleContainer.addView(multiTitleView, layoutParam);
                TextView cancelView = (TextView) multiTitleView.findViewById(R.id.multi_title_cancel);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        cancelMultiSelect();
                    }
                });

                final TextView selectAllView = (TextView) multiTitleView.findViewById(R.id.multi_title_selectall);
                selectAllView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The label text doubles as the state, so one tap selects all or clears
                        // all depending on which string is showing, and the label is swapped to
                        // match.
                        if (selectAllView.getText().toString().equals(getString(R.string.select_all_translate_items))) {
                            fileListResolve.getAdapter().selectAll();
                            selectAllView.setText(getString(R.string.cancel_select_all));
                        } else {
                            fileListResolve.getAdapter().cancelSelectAll();
                            selectAllView.setText(getString(R.string.select_all_translate_items));
                        }
                    }
                });

                View teamspaceView = multiFooterView.findViewById(R.id.multi_select_teamspace);
                teamspaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The selection goes to the team screen twice, in TempObjectCache under
                        // "intent_search_target_data" and in the bundle under "datas"; the result
                        // comes back as INTENT_REQUEST_FIND_TEAM_SPACE.
                        ArrayList<FileFolderInfo> datas = (ArrayList<FileFolderInfo>) fileListResolve
                                .getAdapter().getSelectedItems();
                        if (datas != null && !datas.isEmpty()) {
                            TempObjectCache.instance().putObjectList("intent_search_target_data", datas);
                            Intent intent = new Intent(getActivity(), TeamFolderBrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("datas", datas);
                            System.out.println(datas.size() + ">>>>" + TAG);
                            intent.putExtra("intent_search_teamspace_data", bundle);
                            startActivityForResult(intent, IntentConstant.INTENT_REQUEST_FIND_TEAM_SPACE);
                        } else {
                            Toast.makeText(getActivity(), R.string.action_move_no_item_been_selected, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                });
                View copyView = multiFooterView.findViewById(R.id.multi_select_copy);
                copyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ArrayList<FileFolderInfo> datas = (ArrayList<FileFolderInfo>) fileListResolve
                                .getAdapter().getSelectedItems();
                        // An empty or null selection only shows a toast and starts nothing.
                        // Otherwise the selected nodes go to the target-folder browser under
                        // "NODE_MOVE_DATAS", and the move result comes back as
                        // INTENT_REQUEST_SEARCH_MOVE_TARGET.
                        if (datas != null && !datas.isEmpty()) {
                            TempObjectCache.instance().putObjectList("intent_search_target_data", datas);
                            String ownerId = ShareDriveApplication.getInstance().getWnerID();
                            Intent intent = new Intent(getActivity(), TargetFolderBrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("NODE_MOVE_DATAS", datas);
                            bundle.putString("intent_target_resource_owjer", ownerId);
                            bundle.putInt("intent_comefrom_request", 18);
                            intent.putExtra("intent_search_target_data", bundle);
                            startActivityForResult(intent, IntentConstant.INTENT_REQUEST_SEARCH_MOVE_TARGET);
                        } else {
                            Toast.makeText(getActivity(), R.string.action_move_no_item_been_selected, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                });
                View deleteView = multiFooterView.findViewById(R.id.multi_select_delete);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The selection is captured in a final list before the confirmation dialog
                        // opens, so the delete acts on what was selected when the button was
                        // tapped.
                        final List<FileFolderInfo> datas = fileListResolve.getAdapter().getSelectedItems();
                        if (datas != null && !datas.isEmpty()) {
                            final ClouddriveDialog delete = new ClouddriveDialog(getActivity(), R.style.dialog_upload, R.layout
                                    .dialog_filedelete);
                            View conventView = delete.getConventView();
                            WindowManager windowManager = getActivity().getWindowManager();
                            Display display = windowManager.getDefaultDisplay();
                            delete.setWidth(display.getWidth());
                            delete.setPosition(1, 16);
                            Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                            Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                            TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                            dialog_prompt_tv.setText(getActivity().getString(R.string.allfile_confirm_delete_filefolder));

                            dialog_cancal.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    delete.dismiss();
                                    // Cancelling the delete confirmation also leaves multi-select,
                                    // so the selection is dropped and not kept for another try.
                                    cancelMultiSelect();
                                }
                            });

                            dialog_OK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    delete.dismiss();
                                    // Deleted rows are not removed here. They are removed when
                                    // message NODE_ACTION_DELETE_SUCCESS comes back to msgHandler.
                                    new NodeAction().deleteNodes(getActivity(), msgHandler, UiConstant.NODE_ACTION_DELETE_SUCCESS, datas);
                                    cancelMultiSelect();
                                }
                            });
                            delete.show();

                        } else {
                            Toast.makeText(getActivity(), R.string.action_move_no_item_been_selected, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                });
                View downloadView = multiFooterView.findViewById(R.id.multi_select_download);
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        List<FileFolderInfo> datas = fileListResolve.getAdapter().getSelectedItems();
                        if (datas != null && !datas.isEmpty()) {
                            // Downloads are started for the captured list before multi-select is
                            // turned off, so clearing the selection does not change what is
                            // downloaded.
                            new NodeAction().downloadNodes(getActivity(),
                                    msgHandler, UiConstant.NODE_ACTION_DOWNLOAD_SOME_SUCCESS, datas, true);

                            int cont = datas.size();
                            cancelMultiSelect();
                            LogUtil.d(TAG, "the size of list is: " + cont);
                        } else {
                            Toast.makeText(getActivity(), R.string.action_move_no_item_been_selected, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Entering multi-select hides the main title and footer, shows the multi ones, resets
            // the select-all label, and only then switches the list and sets multiSelectFlag.
            getMainFrameActivity().hiddenFootContainer();
            getMainFrameActivity().hiddenTitleContainer();
            multiFooterContainer.setVisibility(View.VISIBLE);
            multiTitleContainer.setVisibility(View.VISIBLE);
            TextView selectAllView = (TextView) multiTitleView.findViewById(R.id.multi_title_selectall);
            selectAllView.setText(getString(R.string.select_all_translate_items));
            fileListResolve.enableMultiSelect();
            multiSelectFlag = true;
        }

        /**
         * Reverses multiSelectAction step by step. It relies on the multi containers that
         * multiSelectAction created; before that they are still null.
         */
        public void cancelMultiSelect() {
            getMainFrameActivity().displayFootContainer();
            getMainFrameActivity().displayTitleContainer();
            multiFooterContainer.setVisibility(View.GONE);
            multiTitleContainer.setVisibility(View.GONE);
            fileListResolve.disableMultiSelect();
            multiSelectFlag = false;
        }
    }

    View titleMoreView = null;
    PopupWindow titleMore = null;

    View createFolder = null;
    View mutilSelect = null;
    View sortByName = null;
    View sortByTime = null;
    View sortBySize = null;

    /**
     * Created once by multiSelectAction and then only shown or hidden; cancelMultiSelect and
     * updateSelectAll both read them.
     */
    FrameLayout multiFooterContainer = null;
    View multiFooterView = null;
    FrameLayout multiTitleContainer = null;
    View multiTitleView = null;
    /**
     * Separate from multiSelectFlag; in this file it is read and written only through its own
     * getter and setter.
     */
    boolean MultiSelectMode = false;

    /**
     * 添加文件时，点击弹出dialog的监听
     */
    public void dialogAddfileClick() {
        // Wires the buttons of the dialog now held in addFileDialog, so it must be called after
        // that dialog is created and shown.
        View conventView = addFileDialog.getConventView();
        Button dialog_add_file = (Button) conventView.findViewById(R.id.dialog_add_file);
        Button dialog_add_photo = (Button) conventView.findViewById(R.id.dialog_add_photo);
        Button dialog_addfile_cancel = (Button) conventView.findViewById(R.id.dialog_addfile_cancel);

        dialog_add_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picked files come back under UPLOAD_SELECT_FILE_REQCODE, and
                // onActivityResult uploads them into the folder open at that time.
                Intent dataAllFile = new Intent();
                dataAllFile.setClass(getMainFrameActivity(), FileBrowserAllFileActivity.class);
                // Both the file picker and the picture picker use request code
                // UPLOAD_SELECT_FILE_REQCODE. Their result is handled in the same way by
                // onActivityResult.
                startActivityForResult(dataAllFile, MessageCode.UPLOAD_SELECT_FILE_REQCODE);
                if (addFileDialog != null) {
                    addFileDialog.dismiss();
                }
            }
        });

        dialog_add_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent dataPicture = new Intent();
                dataPicture.setClass(getActivity(), FileBrowserPictureActivity.class);
                startActivityForResult(dataPicture, MessageCode.UPLOAD_SELECT_FILE_REQCODE);
                if (addFileDialog != null) {
                    addFileDialog.dismiss();
                }

            }
        });

        dialog_addfile_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every button closes the dialog; the two pickers close it after starting their
                // screen.
                if (addFileDialog != null) {
                    addFileDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void doUpdateCurrentFolder(String ownerId, String folderId, String folderName) {
        // Only logs; the title is updated through the resolve's updateCurrentFolder override in
        // onLoadContentView.
        LogUtil.e("doUpdateCurrentFolder", "NO Use agine...");

    }

    @Override
    public void updateSelectAll(boolean selectState) {
        // Keeps the select-all label in line with the adapter's selection, for example after the
        // user ticks every row one by one. It needs multiTitleView, which exists only after
        // multi-select has been entered once.
        TextView selectAllView = (TextView) multiTitleView.findViewById(R.id.multi_title_selectall);

        if (selectState) {
            selectAllView.setText(getString(R.string.cancel_select_all));
        } else {
            selectAllView.setText(getString(R.string.select_all_translate_items));
        }
    }

    public boolean isMultiSelectFlag() {
        return multiSelectFlag;
    }

    public void setMultiSelectFlag(boolean multiSelectFlag) {
        this.multiSelectFlag = multiSelectFlag;
    }

    public boolean isMultiSelectMode() {
        return MultiSelectMode;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        MultiSelectMode = multiSelectMode;
    }

    @Override
    public void onResume() {
        // Redraws the list on return to the fragment, such as after coming back from another
        // screen; it needs fileListResolve, created in onLoadContentView.
        fileListResolve.getAdapter().notifyDataSetChanged();
        super.onResume();
    }

}
