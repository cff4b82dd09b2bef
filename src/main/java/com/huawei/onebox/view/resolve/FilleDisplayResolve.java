/*
 * Drives a paged list of files and folders, plus the per-item action popups, and reacts to the
 * results that the action classes post back to msgHandler. Item clicks, reloads, paging and search
 * all ask FileAction, FolderAction or ActionShare for data, passing msgHandler. The handler then
 * updates folderArgument (the current folder and its next page index), the folderStack used for
 * going back, the adapter rows and the optional MultiStateView. FileItemMoreOperationImpl keeps
 * the item last opened through onItemMore, and both of its popups act on that item. initComponent
 * has to run before any reply arrives, because the handler calls waitDialog without checking for
 * null.
 */
package com.huawei.onebox.view.resolve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.ActionLinkActivity;
import com.huawei.onebox.ActionShareActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.ActionShare;
import com.huawei.onebox.actions.AuthorizationAction;
import com.huawei.onebox.actions.DownloadAction;
import com.huawei.onebox.actions.FileAction;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.actions.NodeAction;
import com.huawei.onebox.adapter.FileDisplayAdapter;
import com.huawei.onebox.callback.FileFolderInfoFileSizeSort;
import com.huawei.onebox.callback.FileFolderInfoNameSort;
import com.huawei.onebox.callback.FileFolderInfoTimeSort;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.operation.group.FileItemMoreOperation;
import com.huawei.onebox.operation.group.FileOperation;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.dialog.AbsPopupMenuDialog;
import com.huawei.onebox.view.dialog.DeleteFileDialog;
import com.huawei.onebox.view.dialog.DownloadDialogWithCheckWifi;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.dialog.RenameDialog;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.util.StringUtil;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.kennyc.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * File and folder list view logic. Server results come back through msgHandler keyed by message
 * code: LOAD_FILE_LIST refresh, OPEN_FOLDER open folder, OPEN_PARENT_FOLDER open parent, and others
 * for delete, rename and transfer.
 */
public class FilleDisplayResolve extends
        ListDisplayResolve<FileFolderInfo, FileItemMoreOperation<FileFolderInfo>, FileDisplayAdapter> implements
        FileOperation<FileFolderInfo> {
    protected static final String TAG = FilleDisplayResolve.class.getSimpleName();
    /**
     * 当前文件夹参数
     */

    private FileActionArgs folderArgument = null;

    /**
     * 当前文件路径
     */
    private Stack<FileActionArgs> folderStack = new Stack<FileActionArgs>();

    /**
     * Backing list handed to the adapter in initTemplateAdapter. Rows change through the adapter's
     * add, remove and clean calls, not through this field.
     */
    private List<FileFolderInfo> datas = new ArrayList<FileFolderInfo>();

    /**
     * Owner id used for folder requests. clickItem sets it to the clicked item's owner,
     * getOpendResourceOwnerId fills it from the application when it is blank, and binddingAdapter
     * clears it.
     */
    private String clickedItemOwnerId = null;

    /**
     * Built in initComponent. openFolderWithWaiting shows it, the delete and rename dialogs
     * receive it, and msgHandler dismisses it on most replies.
     */
    private ProgressDialog waitDialog;

    /**
     * Constructing this builds both popups from context. Its popWindow is the same instance that
     * initTemplateAdapter hands to the adapter.
     */
    FileItemMoreOperationImpl operation = new FileItemMoreOperationImpl();
    /**
     * Stays null when the two-argument constructor is used. Every use in the handler and in
     * addData checks for null first.
     */
    private MultiStateView multiStateView;

    /**
     * Retry action for the error view. While the stack is empty, no folder has opened yet, so
     * loadDataList is used: its OPEN_FOLDER reply pushes the root entry. Otherwise refreshDataList
     * reloads the current folder without pushing.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            if (folderStack.isEmpty()) {
                loadDataList();
            } else {
                refreshDataList();
            }
        }
    };

    /**
     * Without a MultiStateView, no loading, error or content states are shown, and no retry button
     * is wired.
     */
    public FilleDisplayResolve(Activity context, FileActionArgs folderArgument) {
        super(context);
        this.folderArgument = folderArgument;
    }

    /**
     * The retry listener is attached to the view with id button1 inside the layout for the error
     * state, so that layout must contain it.
     */
    public FilleDisplayResolve(Activity context, FileActionArgs folderArgument,
            MultiStateView multiStateView) {
        super(context);
        this.folderArgument = folderArgument;
        this.multiStateView = multiStateView;
        View errorview = multiStateView.getView(MultiStateView.ViewState.ERROR);
        errorview.findViewById(R.id.button1).setOnClickListener(listener);
    }

    /**
     * Calls the base setup first, then creates the shared wait dialog that the handler and the
     * delete and rename dialogs depend on.
     */
    @Override
    public void initComponent(PullToRefreshListView pullToRefreshListView) {
        super.initComponent(pullToRefreshListView);
        // 列表加载项
        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(context.getResources().getString(R.string.loading));
    }

    /**
     * The adapter shares the datas list and the row popup owned by operation, so opening a row's
     * "more" popup uses the same window that onItemMore prepares.
     */
    @Override
    protected FileDisplayAdapter initTemplateAdapter() {
        // 第一个参数是Activity类型
        adapter = new FileDisplayAdapter(getActivity(), datas);
        adapter.setPopWindow(operation.popWindow);
        return adapter;
    }

    @Override
    protected FileItemMoreOperation<FileFolderInfo> initAdapterOperation() {
        return operation;
    }

    /**
     * 获取当前Activity
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * getFolderStack
     * @return Stack<FileActionArgs>
     */
    public Stack<FileActionArgs> getFolderStack() {
        return folderStack;
    }

    /**
     * getFolderArgument
     * @return FileActionArgs
     */
    public FileActionArgs getFolderArgument() {
        return folderArgument;
    }

    /**
     * Keeping the clicked item's owner means later folder requests (refresh, paging, going back)
     * go to that owner's space rather than the signed-in user's. The isFile value picks the file
     * path; any other value is treated as a folder.
     */
    @Override
    protected void clickItem(View clickView, int position, long id, final FileFolderInfo info) {
        clickedItemOwnerId = info.getOwnerId();
        // 根据判断加载的是文件还是列表
        if (FileType.File.value() == info.getIsFile()) {
            // 打开文件
            openFile(position, info);
        } else {
            // 打开文件夹
            openFolder(position, info);
        }
    }

    /**
     * 打开文件
     */
    private void openFile(int index, FileFolderInfo info) {
        // 点击文件触发事件文件打开。
        FileAction fileAction = new FileAction();
        // The open result comes back through msgHandler. It has no case of its own in the switch,
        // so it reaches the default branch and the base handler.
        fileAction.openFile(context, info, msgHandler);
    }

    /**
     * 打开文件夹
     */
    protected void openFolder(int index, final FileFolderInfo info) {
        // 点击文件夹触发事件
        FolderAction folderAction = new FolderAction();
        // 每打开一层文件夹(folderId)不为空（即种类）均清空当前页序值重新加载
        folderAction.openFolder(context, MessageCode.OPEN_FOLDER,
                info.getOwnerId(), info.getId(), info.getName(), 0, msgHandler);
    }

    /**
     * 打开文件夹
     */
    public void openFolderWithWaiting(int index, final FileFolderInfo info) {
        // waitDialog is created in initComponent, so that must have run before this call. The
        // OPEN_FOLDER handler dismisses it.
        waitDialog.show();
        // Sends the same request as openFolder (code OPEN_FOLDER, page 0). Only the wait dialog
        // differs, and the OPEN_FOLDER case dismisses it once it is showing.
        FolderAction folderAction = new FolderAction();
        // 每打开一层文件夹(folderId)不为空（即种类）均清空当前页序值重新加载
        folderAction.openFolder(context, MessageCode.OPEN_FOLDER,
                info.getOwnerId(), info.getId(), info.getName(), 0, msgHandler);
    }

    /**
     * Files and folders use different DownloadAction calls. An isFile value that is neither File
     * nor Folder starts nothing. Progress and results are posted to msgHandler.
     */
    private void doStartDownloadTask(final FileFolderInfo info) {
        if (info.getIsFile() == FileType.File.value()) {
            DownloadAction action = new DownloadAction();
            action.downloadFile(context, info, true, msgHandler);
        } else if (info.getIsFile() == FileType.Folder.value()) {
            LogUtil.d(TAG, "download node is folder!");
            DownloadAction action = new DownloadAction();
            action.downloadFolder(context, info, true, msgHandler);
        }

    }

    /**
     * 打开父文件夹
     */
    public void openParentFolder() {
        // The size > 1 check keeps the root entry, so the stack is never emptied here. Example:
        // with stack [root, A, B], B is popped and A is reopened. Note that folderArgument still
        // refers to B's object at this point, and the OPEN_PARENT_FOLDER case rewrites that object
        // with A's id and name.
        if (folderStack.size() > 1) {
            // 修改文件夹参数表中的父文件夹的参数(返回上一级文件夹)
            this.folderStack.pop();
            FileActionArgs parentArgument = this.folderStack.peek();
            // The parent folder is reopened with code OPEN_PARENT_FOLDER, so the handler rewrites
            // folderArgument instead of pushing a new entry.
            clickedItemOwnerId = getOpendResourceOwnerId();
            if (StringUtil.isNotBlank(clickedItemOwnerId)) {
                FolderAction folderAction = new FolderAction();
                folderAction.openFolder(context, MessageCode.OPEN_PARENT_FOLDER,
                        clickedItemOwnerId, parentArgument.getFolderId(),
                        parentArgument.getFolderName(), 0, msgHandler);
            } else {
                LogUtil.e(TAG, "ownerId is null");
            }

        } else {
            LogUtil.d(TAG, "no more parent folder!");
        }
    }

    /**
     * Keywords select the mode. Null means folder paging from the current page index. Non-blank
     * means a keyword search, using the argument's own owner id. Blank but not null does nothing.
     * The index used here was advanced by handlerLoadFileList after the previous page.
     */
    @Override
    public void getMoreDataList() {
        if (folderArgument.getKeyWords() == null) {
            clickedItemOwnerId = getOpendResourceOwnerId();
            if (StringUtil.isNotBlank(clickedItemOwnerId)) {
                FolderAction folderAction = new FolderAction();
                folderAction.getMoreNodeListFromServer(context, clickedItemOwnerId,
                        folderArgument.getFolderId(), folderArgument.getPageIndex(), msgHandler);
            } else {
                LogUtil.e(TAG, "ownerId is null");
            }
        } else {
            if (StringUtil.isNotBlank(folderArgument.getKeyWords())) {
                FileAction fileAction = new FileAction();
                fileAction.searchFileListFromServer(folderArgument.getOwnerId(), folderArgument.getKeyWords(),
                        folderArgument.getPageIndex(), getActivity(), msgHandler);
            }
        }
    }

    /**
     * Resetting the page index to 0 makes handlerLoadFileList clear the adapter before adding the
     * reply. A refresh therefore replaces the rows instead of appending to them.
     */
    @Override
    protected void refreshDataList() {
        // Refresh uses code LOAD_FILE_LIST, which reloads the list without touching the folder stack.
        // Compare loadDataList, whose OPEN_FOLDER result pushes onto the stack.
        if (folderArgument.getKeyWords() == null) {
            folderArgument.setPageIndex(0);
            clickedItemOwnerId = getOpendResourceOwnerId();
            if (StringUtil.isNotBlank(clickedItemOwnerId)) {
                FolderAction folderAction = new FolderAction();
                folderAction.openFolder(context, MessageCode.LOAD_FILE_LIST, clickedItemOwnerId,
                        folderArgument.getFolderId(), folderArgument.getFolderName(), 0, msgHandler);
            } else {
                LogUtil.e(TAG, "ownerId is null");
            }
        } else {
            if (StringUtil.isNotBlank(folderArgument.getKeyWords())) {
                folderArgument.setPageIndex(0);
                FileAction fileAction = new FileAction();
                fileAction.searchFileListFromServer(folderArgument.getOwnerId(), folderArgument.getKeyWords(),
                        folderArgument.getPageIndex(), getActivity(), msgHandler);
            }
        }
    }

    /**
     * Same request as refreshDataList, but with code OPEN_FOLDER. The first reply pushes
     * folderArgument as the stack root. Any later call also pushes a new entry built from the
     * reply.
     */
    @Override
    protected void loadDataList() {
        if (folderArgument.getKeyWords() == null) {
            folderArgument.setPageIndex(0);
            clickedItemOwnerId = getOpendResourceOwnerId();
            if (StringUtil.isNotBlank(clickedItemOwnerId)) {
                FolderAction folderAction = new FolderAction();
                folderAction.openFolder(context, MessageCode.OPEN_FOLDER, clickedItemOwnerId,
                        folderArgument.getFolderId(), folderArgument.getFolderName(), 0, msgHandler);
            } else {
                LogUtil.e(TAG, "ownerId is null");
            }
        } else {
            if (StringUtil.isNotBlank(folderArgument.getKeyWords())) {
                folderArgument.setPageIndex(0);
                FileAction fileAction = new FileAction();
                fileAction.searchFileListFromServer(folderArgument.getOwnerId(), folderArgument.getKeyWords(),
                        folderArgument.getPageIndex(), getActivity(), msgHandler);
            }
        }
    }

    /**
     * 获取当前用户的ownerId
     */
    protected final String aqureOpendResourceOwnerId() {
        // Falls back to the application's owner id. The method is final, so subclasses cannot
        // change this fallback.
        return ShareDriveApplication.getInstance().getWnerID();
    }

    /**
     * Returns clickedItemOwnerId, filling it first from the application only when it is blank.
     * Example: after clicking a folder owned by X, refresh and paging keep asking for X's folder
     * until binddingAdapter clears the value.
     */
    private String getOpendResourceOwnerId() {
        if (StringUtil.isBlank(clickedItemOwnerId)) {
            clickedItemOwnerId = aqureOpendResourceOwnerId();
        }
        return clickedItemOwnerId;
    }

    /**
     * 绑定数据
     */
    @Override
    public void binddingAdapter() {
        // Clearing before the base binding means the next request falls back to the application
        // owner id unless an item click sets it again.
        clickedItemOwnerId = null;
        super.binddingAdapter();
    }

    /**
     * 更新当前文件夹信息，由子类实现
     * @param ownerId
     * @param folderId
     * @param folderName
     */
    protected void updateCurrentFolder(String ownerId, String folderId, String folderName) {
    };

    /**
     * 分享当前文件或文件夹
     * @param index
     * @param data
     */
    @Override
    public void onShareItem(int index, FileFolderInfo data) {
        // If the check returns true, sharing stops here and no share screen is opened. Any notice
        // goes through msgHandler.
        AuthorizationAction authorizationAction = new AuthorizationAction(getActivity());
        if (authorizationAction.checkIsRootAndNotify(getActivity(), msgHandler)) {
            return;
        }
        // The item travels as a Serializable extra under "intent_share_data". The share screen's
        // result is not handled by this code.
        Intent intent = new Intent(getActivity(), ActionShareActivity.class);
        intent.putExtra("intent_share_data", data);
        getActivity().startActivity(intent);

    }

    /**
     * make a link for the item
     * @param index
     * @param data
     */
    @Override
    public void onLinkItem(int index, FileFolderInfo data) {
        // The item is passed as the "intent_link_data" extra.
        Intent linkIntent = new Intent();
        linkIntent.setClass(getActivity(), ActionLinkActivity.class);
        linkIntent.putExtra("intent_link_data", data);
        // The result comes back to the Activity's onActivityResult under request code
        // INTENT_REQUEST_LINK.
        getActivity().startActivityForResult(linkIntent, IntentConstant.INTENT_REQUEST_LINK);
    }

    /**
     * 下载当前文件或文件夹
     * @param index
     * @param data
     */
    @Override
    public void onDownloadItem(int index, final FileFolderInfo data) {
        // The anonymous subclass starts this class's own download before running the dialog's
        // default task. The dialog decides whether executeDownloadTask is called at all.
        DownloadDialogWithCheckWifi d = new DownloadDialogWithCheckWifi() {
            @Override
            protected void executeDownloadTask(FileFolderInfo info) {
                doStartDownloadTask(info);
                super.executeDownloadTask(info);
            }
        };
        d.download(getActivity(), data);
    }

    /**
     * Adding a row to a list in the error or empty state switches the view to content so the new
     * row is visible.
     */
    @Override
    public void addData(int index, FileFolderInfo data) {
        super.addData(index, data);
        if (multiStateView != null && multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onShareTeam(int index, FileFolderInfo info) {

    }

    /**
     * 移动当前文件或文件夹
     * @param index
     * @param data
     */
    @Override
    public void onMove(int index, FileFolderInfo data) {

    }

    /**
     * 复制个人空间文件到团队空间
     * @param index
     * @param data
     */
    public void onTransferToTeam(int index, FileFolderInfo data) {

    }

    /**
     * 转存文件或文件夹到团队空间
     * @param bundle
     */
    public void doTransferToTeam(Bundle bundle) {
        // Single-item copy driven by the bundle's extras. If the target id or owner is blank, the
        // copy is only logged. A source type that is neither file nor folder sends nothing. On
        // success the handler shows a toast for code TRANSFER_TO_MY_TEAM_SUCCESS.
        int sourceType = bundle.getInt("intent_source_resource_type");
        String targetResourceID = bundle.getString("intent_target_resource_id");
        String targetResourceOwnerID = bundle
                .getString("intent_target_resource_owjer");
        FileFolderInfo info = (FileFolderInfo)bundle.getSerializable(
                "intent_data_extends_1");

        if (StringUtil.isBlank(targetResourceID) || StringUtil.isBlank(targetResourceOwnerID)) {
            LogUtil.e(TAG, "some fileds is empty!");
        } else {
            if (sourceType == FileType.File.value()) {
                ActionShare share = new ActionShare();
                share.copyShareFile(getActivity(), MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS,
                        info.getOwnerId(), info.getId(), targetResourceOwnerID,
                        targetResourceID, msgHandler);
            } else if (sourceType == FileType.Folder.value()) {
                ActionShare share = new ActionShare();
                share.copyShareFolder(getActivity(), MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS,
                        info.getOwnerId(), info.getId(), targetResourceOwnerID,
                        targetResourceID, msgHandler);
            }
        }
    }

    /**
     * 批量转存文件或文件夹到团队空间
     * @param bundle
     * @param datas
     */
    public void doTransferToTeam(Bundle bundle, List<FileFolderInfo> datas) {
        // Sends all items in one call. The reply's obj is the list of items that failed, which the
        // NODE_ACTION_SHARE_TEAMSPACE_SUCCESS case reads.
        String targetResourceID = bundle.getString("intent_target_resource_id");
        String targetResourceOwnerID = bundle
                .getString("intent_target_resource_owjer");
        // Both target id and owner are required before the batch is sent. The result arrives as
        // code NODE_ACTION_SHARE_TEAMSPACE_SUCCESS.
        if (!StringUtil.isBlank(targetResourceID) && !StringUtil.isBlank(targetResourceOwnerID)) {
            NodeAction nodeAction = new NodeAction();
            nodeAction.saveToTeamSpace(context, msgHandler,
                    UiConstant.NODE_ACTION_SHARE_TEAMSPACE_SUCCESS, datas, targetResourceID,
                    targetResourceOwnerID);
        } else {
            LogUtil.e(TAG, "some fileds is empty!");
        }

    }

    /**
     * 删除当前文件或文件夹
     * @param index
     * @param data
     */
    @Override
    public void onDelete(int index, FileFolderInfo data) {
        // 如果点击的是删除列表项
        DeleteFileDialog d = new DeleteFileDialog();
        // Deletion uses the application's owner id, not clickedItemOwnerId. The dialog gets the
        // wait dialog, and the DELETE_FILE_SUCCESS case dismisses it and removes the row.
        d.delete(getActivity(), ShareDriveApplication.getInstance().getWnerID(),
                data, msgHandler, waitDialog);
    }

    /**
     * 重命名当前文件或文件夹
     * @param index
     * @param data
     */
    @Override
    public void onRename(int index, FileFolderInfo data) {
        // The dialog shows the wait dialog during the request. The RENAME_SUCCESS case dismisses
        // it and redraws the rows.
        RenameDialog r = new RenameDialog();
        r.rename(getActivity(), data, waitDialog, msgHandler);
    }

    /**
     * 通过名称排序
     * @param sortType void
     */
    public void sortByName(int sortType) {
        // Reorders the rows already in the adapter, then stores the choice. Rows added later by
        // paging are appended unsorted by this code.
        this.adapter.sort(new FileFolderInfoNameSort(sortType));
        writePreferenceForSort("FILE_SORT_NAME", sortType);
    }

    /**
     * 通过时间排序
     * @param sortType void
     */
    public void sortByTime(int sortType) {
        // Same flow as sortByName, with a time comparator and the key FILE_SORT_TIME.
        this.adapter.sort(new FileFolderInfoTimeSort(sortType));
        writePreferenceForSort("FILE_SORT_TIME", sortType);
    }

    /**
     * 通过大小排序
     * @param sortType void
     */
    public void sortBySize(int sortType) {
        // Same flow as sortByName, with a size comparator and the key FILE_SORT_SIZE.
        this.adapter.sort(new FileFolderInfoFileSizeSort(sortType));
        writePreferenceForSort("FILE_SORT_SIZE", sortType);
    }

    /**
     * writePreferenceForSort
     * @param key
     * @param sortType void
     */
    void writePreferenceForSort(String key, int sortType) {
        // Writes into the "settings" preferences file. Example: sortBySize(1) stores
        // FILE_SORT_SIZE=1 and FILE_SORT_CURRENT=1. FILE_SORT_CURRENT keeps only the type value,
        // not which of the three sorts set it. commit writes synchronously on the calling thread.
        SharedPreferences preference = context
                .getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor edit = preference.edit();
        edit.putInt(key, sortType);
        edit.putInt("FILE_SORT_CURRENT", sortType);
        edit.commit();
    }

    /**
     * Holds the item chosen through onItemMore in mIndex and mInfo. Every button in both popups
     * reads those fields. popWindow offers row actions and a "more" button. "More" opens popMenu,
     * which has team transfer, move, delete and rename for the same item.
     */
    class FileItemMoreOperationImpl implements FileItemMoreOperation<FileFolderInfo> {

        /**
         * Public so that initTemplateAdapter can give this same window to the adapter.
         */
        public PopupMenuWindow popWindow;

        AbsPopupMenuDialog popMenu;

        /**
         * Null until onItemMore runs. For that reason the popWindow buttons check it before
         * acting. The popMenu buttons pass it on unchecked.
         */
        FileFolderInfo mInfo;

        int mIndex;

        /**
         * These three download buttons are assigned in onInflaterFinished. onItemMore changes
         * their visibility without a null check, so inflation must have happened before it runs.
         */
        View executeDownload;

        View cancelDownload;

        View syncDownload;

        /**
         * Both popups are built right away. The null checks in onItemMore only matter if a popup
         * field is later set to null.
         */
        public FileItemMoreOperationImpl() {
            initPopWindow();
            initPopMenu();
        }

        /**
         * Centered dialog for the secondary actions. Each button dismisses the dialog first and
         * then calls the outer method with the stored index and item.
         */
        private void initPopMenu() {
            popMenu = new AbsPopupMenuDialog(context, R.style.dialog_upload,
                    R.layout.adapter_view_allfile_more_item) {

                @Override
                public void onInflaterFinished(View contentView) {
                    View teamAction = contentView
                            .findViewById(R.id.adapter_view_allfile_more_menu_team);
                    teamAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "share team: " + mIndex);
                            dismiss();
                            onTransferToTeam(mIndex, mInfo);
                        }
                    });
                    View moveAction = contentView
                            .findViewById(R.id.adapter_view_allfile_more_menu_move);
                    moveAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "move: " + mIndex);
                            dismiss();
                            onMove(mIndex, mInfo);
                        }
                    });
                    View deleteAction = contentView
                            .findViewById(R.id.adapter_view_allfile_more_menu_delete);
                    deleteAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "delete: " + mIndex);
                            dismiss();
                            onDelete(mIndex, mInfo);
                        }
                    });
                    View renameAction = contentView
                            .findViewById(R.id.adapter_view_allfile_more_menu_rename);
                    renameAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "rename: " + mIndex);
                            dismiss();
                            onRename(mIndex, mInfo);
                        }
                    });
                }
            };
            // The width is taken from the default display, so the menu spans the full screen
            // width.
            WindowManager wManager = getActivity().getWindowManager();
            Display display = wManager.getDefaultDisplay();
            popMenu.setWindowWidth(display.getWidth());
            popMenu.setWindowPosition(Gravity.CENTER, 0, 0);
        }

        /**
         * Full-width, wrap-height popup for the row. Its buttons are wired once, when inflation
         * finishes, and act on whatever item onItemMore stored last.
         */
        private void initPopWindow() {
            popWindow = new PopupMenuWindow(context, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, R.layout.adapter_view_item_window_more) {
                @Override
                protected void onInflaterFinished(View contentView) {
                    // download
                    executeDownload = contentView
                            .findViewById(R.id.adapter_view_item_window_more_download_execute);
                    cancelDownload = contentView
                            .findViewById(R.id.adapter_view_item_window_more_download_cancel);
                    syncDownload = contentView
                            .findViewById(R.id.adapter_view_item_window_more_download_sync);

                    // share
                    View shareAction = contentView
                            .findViewById(R.id.adapter_view_item_window_more_share);
                    // Closes the popup before opening the share screen, so the popup is not left
                    // over the new activity.
                    shareAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "share: " + mIndex);
                            dismiss();
                            if (null != mInfo) {
                                onShareItem(mIndex, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });

                    View linkAction = contentView
                            .findViewById(R.id.adapter_view_item_window_more_link);
                    linkAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "link: " + mIndex);
                            dismiss();
                            if (null != mInfo) {
                                onLinkItem(mIndex, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });
                    // Goes through onDownloadItem, so the download dialog still decides whether to
                    // start the download.
                    executeDownload.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "download: " + mIndex);
                                                dismiss();
                            if (null != mInfo) {
                                onDownloadItem(mIndex, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }

                    });

                    // Shown as "cancel" by onItemMore. It calls NodeAction.cleanNodeCatch for the
                    // stored item, which reports through msgHandler.
                    cancelDownload.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            dismiss();
                            if (null != mInfo) {
                                NodeAction action = new NodeAction();
                                action.cleanNodeCatch(getActivity(), msgHandler, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });

                    // Asks NodeAction to sync the stored item. The result reaches msgHandler's
                    // default branch.
                    syncDownload.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            dismiss();
                            if (null != mInfo) {
                                NodeAction action = new NodeAction();
                                action.syncNode(getActivity(), msgHandler, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });

                    View moreAction = contentView
                            .findViewById(R.id.adapter_view_item_window_more_moreaction);
                    // Swaps the row popup for the secondary menu. No new item is chosen, so the
                    // menu acts on the same mIndex and mInfo.
                    moreAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            popMenu.show();
                        }
                    });
                }
            };
        }

        /**
         * 点击操作列表触发的操作
         * @param index
         * @param Info
         */
        @Override
        public void onItemMore(int index, FileFolderInfo Info) {
            // The index and item must be stored before any button is pressed, because every click
            // handler reads them instead of taking parameters.
            this.mIndex = index;
            this.mInfo = Info;
            if (popWindow == null) {
                initPopWindow();
            }
            if (popMenu == null) {
                initPopMenu();
            }
            // Hiding all three first means each branch below shows at most one button. Unknown
            // status values show none.
            executeDownload.setVisibility(View.GONE);
            cancelDownload.setVisibility(View.GONE);
            syncDownload.setVisibility(View.GONE);
            // 先判断同步状态
            switch (Info.getTransStatus()) {
                // Status to button mapping: 0 and 4 show download, 1 and 2 show cancel, 5 shows
                // sync. Status 3 depends on the content sync state: 0 shows sync, 1 shows cancel,
                // anything else shows none.
                case 0:
                    // 下载状态未点击
                    // 只显示下载
                    executeDownload.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // 正在下载
                    // 只显示取消下载
                    cancelDownload.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 下载成功
                    // 只显示取消下载
                    cancelDownload.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Only status 3 reads the second state. For any other sync value all three
                    // buttons stay hidden, at least for folders.
                    switch (Info.getContentSyncState()) {
                        case 0:
                            // 只显示同步文件
                            syncDownload.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            cancelDownload.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    // 显示下载
                    executeDownload.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // 显示同步
                    syncDownload.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // A folder has no file at a download path: the status switch above decides for it.
            if (Info.getIsFile() == FileType.Folder.value()) {
                return;
            }
            // The expected local path comes from the owner, id and name. Example: a file with
            // status 1 and no local copy at that path ends with only download visible.
            String path = DirectoryUtil.generateFileDownloadPath(context, Info.getOwnerId(),
                    Info.getId(), Info.getName());
            SvnFile file = new SvnFile(path);
            // For a file, this local-file check runs last and overrides every visibility the
            // switch set. If the file exists, only cancel is shown; otherwise only download.
            if (file.exists()) {
                // 本地文件存在
                // 显示取消下载
                cancelDownload.setVisibility(View.VISIBLE);
                executeDownload.setVisibility(View.GONE);
                syncDownload.setVisibility(View.GONE);
            } else {
                // 本地文件不存在，显示下载
                executeDownload.setVisibility(View.VISIBLE);
                cancelDownload.setVisibility(View.GONE);
                syncDownload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every action in this class reports here. Each reply first sets the state view (error for a
     * ClientException in obj, content otherwise), and only then is it handled by its code.
     */
    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
            // A client exception shows the error view; any other reply shows content, so every
            // reply ends the loading state.
            if (msg.obj instanceof ClientException && multiStateView != null) {
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            } else {
                if (multiStateView != null) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }
            switch (msg.what) {
                // A refresh reply loads the page and then closes the wait dialog. Closing a dialog
                // that is not showing has no visible effect.
                case MessageCode.LOAD_FILE_LIST:
                    handlerLoadFileList(msg);
                    waitDialog.dismiss();
                    break;
                case MessageCode.OPEN_FOLDER: {
                    // The reply's folder id and name are used to build the new stack entry. This
                    // is why the entry describes the folder the server returned, not the one that
                    // was requested.
                    PagedList<FileFolderInfo> res = (PagedList<FileFolderInfo>) msg.obj;
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }

                    // The first OPEN_FOLDER result pushes the initial argument as the stack root. Each
                    // later one builds a fresh FileActionArgs, so existing stack entries are never
                    // mutated. Because of this, a reload through loadDataList while the stack is
                    // non-empty also pushes another entry.
                    if (folderStack.isEmpty()) {
                        folderStack.push(folderArgument);
                    } else {
                        folderArgument = new FileActionArgs();
                        folderArgument.setFolderId(res.getPagedFolderId());
                        folderArgument.setFolderName(res.getPagedFolderName());
                        folderArgument.setPageIndex(0);

                        // 修改了folderArgument后再压入文件夹栈
                        folderStack.push(folderArgument);
                    }

                    // The hook receives null for the owner. Subclasses that override it get only
                    // the folder id and name.
                    updateCurrentFolder(null, folderArgument.getFolderId(),
                            folderArgument.getFolderName());
                    handlerLoadFileList(msg);
                }
                    break;
                // folderArgument's fields are rewritten in place and nothing is pushed, because
                // openParentFolder already popped the stack. The page index resets to 0, so
                // handlerLoadFileList replaces the rows.
                case MessageCode.OPEN_PARENT_FOLDER: {
                    if (null != multiStateView
                            && multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    PagedList<FileFolderInfo> tmpRes = (PagedList<FileFolderInfo>) msg.obj;

                    folderArgument.setFolderId(tmpRes.getPagedFolderId());
                    folderArgument.setFolderName(tmpRes.getPagedFolderName());
                    folderArgument.setPageIndex(0);
                    updateCurrentFolder(null, folderArgument.getFolderId(), folderArgument.getFolderName());
                    // clickedItemOwnerId was set before the request, so this normally returns the
                    // same value. It only refills from the application when the value is blank.
                    clickedItemOwnerId = getOpendResourceOwnerId();
                    handlerLoadFileList(msg);
                }
                    break;
                case MessageCode.DELETE_FILE_SUCCESS: {
                    waitDialog.dismiss();
                    FileFolderInfo data = (FileFolderInfo) msg.obj;
                    // Code DELETE_FILE_SUCCESS removes the deleted item from the adapter after the
                    // wait dialog closes.
                    adapter.removeData(data);
                }
                    break;
                case MessageCode.RENAME_SUCCESS: {
                    waitDialog.dismiss();
                    // Code RENAME_SUCCESS only redraws the list, so the rename already changed the
                    // item in place.
                    adapter.notifyDataSetChanged();
                }
                    break;
                // obj holds the items that failed. An empty list means full success. Otherwise the
                // message format is filled with msg.arg1 and msg.arg2 as the sender set them.
                case UiConstant.NODE_ACTION_SHARE_TEAMSPACE_SUCCESS: {
                    List<FileFolderInfo> errorShare = (List<FileFolderInfo>) msg.obj;
                    if (errorShare.isEmpty()) {
                        showToast(R.string.action_transfer_success, Toast.LENGTH_SHORT);
                    } else {
                        String format = FilleDisplayResolve.this.context.getResources().getString(
                                R.string.action_transfer_some_error);
                        String result = String.format(format, msg.arg1,
                                msg.arg2);
                        showToast(result, Toast.LENGTH_SHORT);
                    }
                }
                    break;
                case MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS:
                    showToast(R.string.action_transfer_success, Toast.LENGTH_SHORT);
                    break;
                // Search results share the paging path, so a search page with index 0 replaces the
                // rows and later pages append.
                case UiConstant.NODE_SEARCH_BY_KEYWORD: {
                    handlerLoadFileList(msg);
                    waitDialog.dismiss();
                }
                    break;
                // Any other code, such as download, sync or open-file results, closes a showing
                // wait dialog and goes to the base handler for its own processing.
                default:
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    super.handleMessage(msg);
            }
        }

        // Ends pull-to-refresh, then replaces or appends rows. Example: with index 0 and 20
        // returned items, the rows are cleared, 20 are added and the index becomes 1, so
        // getMoreDataList asks for page 1 next. A null page adds nothing and leaves the index
        // unchanged, so the same page is requested again.
        private void handlerLoadFileList(final android.os.Message msg) {
            PagedList<FileFolderInfo> pagedList = (PagedList<FileFolderInfo>) msg.obj;
            List<FileFolderInfo> pagedData = pagedList.getPagedList();
            onRefreshComplete();
            // Index 0 is set by refresh, load, OPEN_FOLDER and OPEN_PARENT_FOLDER. Clearing only
            // then keeps the rows already shown when later pages arrive.
            if (folderArgument.getPageIndex() == 0) {
                adapter.cleanListDatasOnly();
            }
            if (pagedData != null) {
                adapter.addDatas(pagedData);
                folderArgument.incPageIndex();
            }
        }

        // Stops the pull-to-refresh indicator before the base class handles the message and error
        // text, so the list is not left spinning.
        @Override
        protected void onHandlerBefore(final android.os.Message msg, String error) {
            onRefreshComplete();
            super.onHandlerBefore(msg, error);
        }

        // Gives the base handler the outer activity, which it can use as a context, for example
        // for dialogs or toasts.
        @Override
        public Context getContext() {
            return FilleDisplayResolve.this.getActivity();
        }

    };
}
