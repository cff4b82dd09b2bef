/*
 * Shows a paged, pull-to-refresh list of the files and folders in a team space, and lets the user
 * open, download, share, link, delete, rename, move and copy its items. Listing, navigation and
 * search go through FolderAction and FileAction requests that reply to msgHandler. The handler
 * fills the adapter and advances the page index held in folderArgument. On OPEN_FOLDER and
 * OPEN_PARENT_FOLDER it also pushes onto or pops from folderStack, so going back restores the
 * enclosing folder. folderArgument is the shared state that refresh, load-more and search all
 * read. FileItemMoreOperationImpl owns two item popups that act on the last item passed to
 * onItemMore. Sort choices are saved in the "settings" preferences and read back as the adapter's
 * default comparator.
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
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.dialog.AbsPopupMenuDialog;
import com.huawei.onebox.view.dialog.DeleteFileDialog;
import com.huawei.onebox.view.dialog.DownloadDialogWithCheckWifi;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.dialog.RenameDialog;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * 文件文件夹列表显示解决类
 */
public class TeamFileListResolve
        extends ListDisplayResolve<FileFolderInfo, FileItemMoreOperation<FileFolderInfo>, FileDisplayAdapter> {
    /**
     * The tag is taken from FilleDisplayResolve's simple name, not this class's, so log lines
     * written here carry that name.
     */
    protected final static String TAG = FilleDisplayResolve.class.getSimpleName();

    /**
     * Arguments of the folder currently shown: owner, folder id, name, search keywords and the
     * next page index to request. It starts as the constructor's argument and is replaced by each
     * OPEN_FOLDER or OPEN_PARENT_FOLDER reply.
     */
    private FileActionArgs folderArgument = null;

    /**
     * Arguments of the enclosing folders. OPEN_FOLDER pushes onto it, and OPEN_PARENT_FOLDER and
     * openParentFolder pop from it.
     */
    private Stack<FileActionArgs> folderStack = new Stack<FileActionArgs>();

    /**
     * Backing list handed to the adapter when initTemplateAdapter builds it.
     */
    private List<FileFolderInfo> datas = new ArrayList<FileFolderInfo>();

    /**
     * Built by a field initializer, which runs after super(activity) returns and before the
     * constructor body, so its popups use context as it is at that point. waitDialog is still null
     * then, but it is only read later, when a menu item is clicked.
     */
    FileItemMoreOperationImpl operation = new FileItemMoreOperationImpl();

    //消息处理句柄
    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        // Dispatches action replies by msg.what. List replies carry a PagedList in msg.obj. Any
        // other code, including failures, closes the wait dialog if it is showing and is passed to
        // the base handler.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //1、打开根文件夹
                case MessageCode.LOAD_FILE_LIST:
                    // Reloads the current folder in place; folderArgument and the stack are left
                    // as they are.
                    handlerLoadFileList(msg);
                    break;
                //2、打开文件夹
                case MessageCode.OPEN_FOLDER:
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    // The current arguments are saved on the stack. Fresh arguments are then built
                    // from the reply's owner, folder id and name with page index 0, so
                    // handlerLoadFileList clears the list before adding the first page.
                    PagedList<FileFolderInfo> res = (PagedList<FileFolderInfo>) msg.obj;
                    //将文件夹进行存储
                    getFolderStack().push(getFolderArgument());
                    setFolderArgument(new FileActionArgs());
                    getFolderArgument().setOwnerId(res.getOwnerId());
                    getFolderArgument().setFolderId(res.getPagedFolderId());
                    getFolderArgument().setFolderName(res.getPagedFolderName());
                    getFolderArgument().setPageIndex(0);

                    // folderArgument and getFolderArgument() are the same object here.
                    // updateCurrentFolder is an empty hook in this class.
                    updateCurrentFolder(folderArgument.getOwnerId(), getFolderArgument().getFolderId(),
                            getFolderArgument().getFolderName());

                    handlerLoadFileList(msg);
                    break;
                //3、返回上级文件夹
                case MessageCode.OPEN_PARENT_FOLDER:
                    PagedList<FileFolderInfo> tmpRes = (PagedList<FileFolderInfo>) msg.obj;

                    // The popped arguments object is reused and overwritten with the reply's
                    // owner, folder and name. This pop relies on openParentFolder having sent
                    // OPEN_PARENT_FOLDER only while the stack was non-empty.
                    setFolderArgument(getFolderStack().pop());
                    getFolderArgument().setOwnerId(tmpRes.getOwnerId());
                    getFolderArgument().setFolderId(tmpRes.getPagedFolderId());
                    getFolderArgument().setFolderName(tmpRes.getPagedFolderName());
                    // The parent's old page index is discarded. With the index at 0, the load
                    // below empties the list before showing the parent's first page.
                    getFolderArgument().setPageIndex(0);

                    updateCurrentFolder(folderArgument.getOwnerId(), getFolderArgument().getFolderId(),
                            getFolderArgument().getFolderName());

                    handlerLoadFileList(msg);
                    break;
                case MessageCode.RENAME_SUCCESS:
                    // Dismissed without the isShowing check used for OPEN_FOLDER.
                    waitDialog.dismiss();
                    // Only redraws the adapter; no item is replaced or reloaded here.
                    adapter.notifyDataSetChanged();
                    break;
                case MessageCode.DELETE_FILE_SUCCESS:
                    waitDialog.dismiss();
                    // msg.obj is the deleted item, which is removed from the adapter.
                    adapter.removeData((FileFolderInfo) msg.obj);
                    break;
                case MessageCode.MOVE_SUCCESS:
                    // The moved item no longer belongs to this folder, so it is dropped from the
                    // list. Unlike delete, no wait dialog is dismissed.
                    adapter.removeData((FileFolderInfo) msg.obj);
                    showToast(R.string.action_file_promit_move_source_success, Toast.LENGTH_SHORT);
                    break;
                case MessageCode.TRANSFER_TO_MY_FILE_SUCCESS:
                    // A copy leaves this list unchanged, so only a toast is shown.
                    showToast(R.string.action_transfer_success, Toast.LENGTH_SHORT);
                    break;
                case UiConstant.NODE_SEARCH_BY_KEYWORD:
                    // Search results arrive as a page, the same as a folder listing, and are
                    // appended or cleared by the same page-index rule.
                    handlerLoadFileList(msg);
                    waitDialog.dismiss();
                    break;
                default:
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    super.handleMessage(msg);
                    break;
            }
        }

        // Applies one reply page to the adapter. A page index of 0 empties the list first. The
        // index advances only when the page carries data, so a null page leaves the next load-more
        // at the same page. Example: opening a folder sets the index to 0; the first reply clears
        // the list, adds its items and sets the index to 1; getMoreDataList then asks for page 1.
        private void handlerLoadFileList(Message msg) {
            PagedList<FileFolderInfo> pagedList = (PagedList<FileFolderInfo>) msg.obj;
            List<FileFolderInfo> pagedData = pagedList.getPagedList();

            // Stops the pull-to-refresh indicator for refresh, load-more and navigation replies
            // alike.
            onRefreshComplete();
            // 第一页时先清空列表
            if (getFolderArgument().getPageIndex() == 0) {
                adapter.cleanListDatasOnly();
            }

            if (pagedData != null) {
                adapter.addDatas(pagedData);
                getFolderArgument().incPageIndex();
            }

        }

        // Failed replies also end the pull indicator before the base error handling runs.
        @Override
        protected void onHandlerBefore(Message msg, String errorCode) {
            //停止上拉刷新
            onRefreshComplete();
            super.onHandlerBefore(msg, errorCode);
        }

        @Override
        public Context getContext() {
            // Gives the base handler the activity as its context.
            return getActivity();
        }

    };

    /**
     * Shared loading dialog. The rename and delete dialogs are given it too, and the handler
     * dismisses it on their success codes.
     */
    private ProgressDialog waitDialog;

    /**
     * Keeps the starting folder arguments and the list view. The wait dialog is built from the
     * context the superclass holds.
     */
    public TeamFileListResolve(Activity activity, FileActionArgs folderArgument, PullToRefreshListView listView) {
        super(activity);
        this.setFolderArgument(folderArgument);
        detailList = listView;

        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(context.getResources().getString(R.string.loading));
    }

    @Override
    protected FileDisplayAdapter initTemplateAdapter() {
        // The adapter wraps datas, so the list the adapter draws from is this field.
        adapter = new FileDisplayAdapter(getActivity(), datas) {

            @SuppressWarnings("unchecked")
            @Override
            protected Comparator<FileFolderInfo> getDefaultComparator() {
                Comparator<FileFolderInfo> result = null;

                SharedPreferences preference = TeamFileListResolve.this.context.getSharedPreferences("settings",
                        Context.MODE_APPEND);

                SharedPreferences.Editor edit = preference.edit();

                int temaSortCurrent = preference.getInt("TEMA_SUB_CURRENT_SORT", 1);

                // 低四位为排序方式
                switch (temaSortCurrent & 0xf) {
                    case 1:
                        result = new FileFolderInfoNameSort(temaSortCurrent);
                        break;
                    case 2:
                        result = new FileFolderInfoFileSizeSort(temaSortCurrent);
                        break;
                    case 3:
                        result = new FileFolderInfoTimeSort(temaSortCurrent);
                        break;
                    default:
                        break;
                }

                edit.putInt("TEMA_SUB_CURRENT_SORT", temaSortCurrent);
                edit.commit();
                return result;
            }

        };

        // operation was created during field initialization, before this method runs, so popWindow
        // has already been built when it is attached.
        adapter.setPopWindow(operation.popWindow);
        return adapter;
    }

    @Override
    protected FileItemMoreOperation<FileFolderInfo> initAdapterOperation() {
        return operation;
    }

    /**
     * Pull-to-refresh. With null keywords it reloads the current folder from page 0 through
     * LOAD_FILE_LIST. With non-blank keywords it re-runs the search from page 0. With blank but
     * non-null keywords no request is sent.
     */
    @Override
    protected void refreshDataList() {
        if (folderArgument.getKeyWords() == null) {
            folderArgument.setPageIndex(0);

            if (StringUtil.isNotBlank(folderArgument.getOwnerId())) {
                // LOAD_FILE_LIST reloads the current folder without touching the folder stack.
                new FolderAction().openFolder(context, MessageCode.LOAD_FILE_LIST,
                        folderArgument.getOwnerId(), folderArgument.getFolderId(),
                        folderArgument.getFolderName(), 0, msgHandler);

            } else {
                // Without an owner id no request is made; the failure is only logged.
                LogUtil.e(TAG, "ownerId is null");

            }

        } else {
            if (StringUtil.isNotBlank(folderArgument.getKeyWords())) {
                folderArgument.setPageIndex(0);

                new FileAction().searchFileListFromServer(folderArgument.getOwnerId(), folderArgument.getKeyWords(),
                        folderArgument.getPageIndex(), getActivity(), msgHandler);
            }

        }
    }

    // 获取当前activity
    private Activity getActivity() {
        // The cast holds because the constructor takes an Activity and passes it to the
        // superclass; any other context type would throw ClassCastException here.
        return (Activity) context;
    }

    public Stack<FileActionArgs> getFolderStack() {
        return folderStack;
    }

    public FileActionArgs getFolderArgument() {
        return folderArgument;
    }

    public void setFolderArgument(FileActionArgs folderArgument) {
        this.folderArgument = folderArgument;
    }

    //数据操作

    @Override
    protected void clickItem(View v, int position, long id, FileFolderInfo info) {
        // Only an exact match with FileType.File opens as a file; every other isFile value goes
        // down the folder path.
        if (FileType.File.value() == info.getIsFile()) {
            // file
            openFile(position, info);
        } else {
            // folder

            openFolder(position, info);
        }
    }

    private void openFile(int index, FileFolderInfo info) {
        new FileAction().openFile(context, info, msgHandler);
    }

    /**
     * Opens without the wait dialog. The OPEN_FOLDER reply pushes the current folder onto the
     * stack before switching.
     */
    protected void openFolder(int index, FileFolderInfo info) {
        new FolderAction().openFolder(context, MessageCode.OPEN_FOLDER, info.getOwnerId(),
                info.getId(), info.getName(), 0, msgHandler);
    }

    //打开文件夹的时候显示加载中遮罩
    public void openFolderWithWait(int index, FileFolderInfo info) {
        // The wait dialog shown here is closed by the OPEN_FOLDER handler.
        waitDialog.show();
        new FolderAction().openFolder(context, MessageCode.OPEN_FOLDER, info.getOwnerId(),
                info.getId(), info.getName(), 0, msgHandler);
    }

    /**
     * The item is downloaded as a file or a folder according to isFile. Values matching neither
     * type start nothing.
     */
    private void doStartDownloadTask(FileFolderInfo info) {
        if (info.getIsFile() == FileType.File.value()) {

            new DownloadAction().downloadFile(context, info, true, msgHandler);

        } else if (info.getIsFile() == FileType.Folder.value()) {
            LogUtil.d(TAG, "download node is folder!");
            new DownloadAction().downloadFolder(context, info, true, msgHandler);
        }
    }

    /**
     * Does nothing when the stack is empty. Otherwise it either finishes locally or asks for the
     * parent's listing, whose OPEN_PARENT_FOLDER reply pops the stack.
     */
    public void openParentFolder() {
        if (!getFolderStack().isEmpty()) {
            // Peek, not pop: the parent is removed from the stack only when the OPEN_PARENT_FOLDER
            // reply arrives, so a failed request leaves the stack unchanged.
            FileActionArgs parentArgument = getFolderStack().peek();
            // When the current folder id is "0", no request is sent. The top entry is popped right
            // away, and updateCurrentFolder gets null ids with the team space title.
            // folderArgument itself is left unchanged.
            if ("0".equals(folderArgument.getFolderId())) {
                getFolderStack().pop();
                updateCurrentFolder(null, null, context.getString(R.string.team_space));
            } else {
                new FolderAction().openFolder(context, MessageCode.OPEN_PARENT_FOLDER,
                        parentArgument.getOwnerId(), parentArgument.getFolderId(), parentArgument.getFolderName(), 0,
                        msgHandler);
            }
        }
    }

    @Override
    public void getMoreDataList() {
        // Uses the page index that handlerLoadFileList advanced after the previous page. With
        // keywords set, the next page of the search is requested instead of the folder listing.
        if (folderArgument.getKeyWords() == null) {
            new FolderAction().getMoreNodeListFromServer(context, folderArgument.getOwnerId(),
                    folderArgument.getFolderId(), folderArgument.getPageIndex(), msgHandler);
        } else if (StringUtil.isNotBlank(folderArgument.getKeyWords())) {
            new FileAction().searchFileListFromServer(folderArgument.getOwnerId(), folderArgument.getKeyWords(),
                    folderArgument.getPageIndex(), getActivity(), msgHandler);
        }
    }

    /**
     * Initial load. It uses the same branches as refreshDataList, but the folder branch goes
     * through OPEN_FOLDER. After one call the stack is one entry deep and holds the arguments that
     * were current before the reply.
     */
    @Override
    public void loadDataList() {
        if (folderArgument.getKeyWords() == null) {
            folderArgument.setPageIndex(0);

            if (StringUtil.isNotBlank(folderArgument.getOwnerId())) {
                // Unlike refreshDataList, this sends OPEN_FOLDER, which pushes the current arguments
                // onto the folder stack and installs a fresh copy of the same folder.
                new FolderAction().openFolder(context, MessageCode.OPEN_FOLDER,
                        folderArgument.getOwnerId(), folderArgument.getFolderId(),
                        folderArgument.getFolderName(), 0, msgHandler);

            } else {
                LogUtil.e(TAG, "ownerId is null");

            }

        } else {
            if (StringUtil.isNotBlank(folderArgument.getKeyWords())) {
                folderArgument.setPageIndex(0);

                new FileAction().searchFileListFromServer(folderArgument.getOwnerId(), folderArgument.getKeyWords(),
                        folderArgument.getPageIndex(), getActivity(), msgHandler);
            }

        }
    }

    @Override
    public void binddingAdapter() {
        if (adapter != null) {
            // Empties the adapter's data before the base binding, so a rebind starts from an empty
            // list.
            adapter.cleanListDatasOnly();
        }
        super.binddingAdapter();
    }

    /**
     * Empty hook, called after each folder switch and on the local "0" return in openParentFolder.
     * Overriding it is the way to track the folder being shown.
     */
    protected void updateCurrentFolder(String ownerId, String folderId, String folderName) {

    }

    /**
     * Empty here; the popup menu's move entry calls it. The actual move request is sent by
     * execMove.
     */
    public void onMove(int index, FileFolderInfo info) {

    }

    /**
     * Empty here; the popup menu's transfer entry calls it. The copy request itself is sent by
     * execCopyToSelf.
     */
    public void onTransfer(int index, FileFolderInfo info) {

    }

    /**
     * Sends a move only when both the target folder id and the target owner id are non-blank;
     * otherwise it only logs. The source type picks a file or folder move, and any other type
     * sends nothing. A MOVE_SUCCESS reply removes msg.obj from the list.
     */
    public void execMove(Bundle bundle) {
        // 文件类型
        int sourceType = bundle.getInt("intent_source_resource_type");
        // 移动目标文件夹id
        String targetResourceID = bundle.getString("intent_target_resource_id");
        // 移动目标ownerId
        String targetResourceOwnerID = bundle.getString("intent_target_resource_owjer");
        // 被移动的文件夹文件信息
        FileFolderInfo info = (FileFolderInfo) bundle.getSerializable("intent_data_extends_1");

        if (StringUtil.isNotBlank(targetResourceID) && StringUtil.isNotBlank(targetResourceOwnerID)) {
            if (sourceType == FileType.File.value()) {
                new FileAction().moveFile(getActivity(), MessageCode.MOVE_SUCCESS,
                        info, targetResourceID, targetResourceOwnerID, msgHandler);
            } else if (sourceType == FileType.Folder.value()) {
                new FolderAction().moveFolder(getActivity(), MessageCode.MOVE_SUCCESS,
                        info, targetResourceID, targetResourceOwnerID, msgHandler);
            }
        } else {
            LogUtil.e(TAG, "some fileds is empty!");
        }
    }

    /**
     * Copies a file or folder to a target only when all four ids are non-blank. The source type
     * picks file or folder, and any other type sends nothing. A TRANSFER_TO_MY_FILE_SUCCESS reply
     * only shows a toast.
     */
    public void execCopyToSelf(Bundle bundle) {
        // 文件类型
        int sourceType = bundle.getInt("intent_source_resource_type");
        // 资源id
        String sourceResourceID = bundle.getString("intent_source_resource_id");
        // 资源拥有者id
        String sourceResourceOwnerID = bundle.getString("intent_source_resource_owjer");
        // 目的文件夹id
        String targetResourceID = bundle.getString("intent_target_resource_id");

        String targetResourceOwnerID = bundle.getString("intent_target_resource_owjer");

        if (StringUtil.isNotBlank(sourceResourceID) && StringUtil.isNotBlank(sourceResourceOwnerID)
                && StringUtil.isNotBlank(targetResourceID) && StringUtil.isNotBlank(targetResourceOwnerID)) {
            if (sourceType == FileType.File.value()) {
                new ActionShare().copyShareFile(getActivity(), MessageCode.TRANSFER_TO_MY_FILE_SUCCESS,
                        sourceResourceOwnerID, sourceResourceID, targetResourceOwnerID, targetResourceID, msgHandler);
            } else if (sourceType == FileType.Folder.value()) {
                new ActionShare().copyShareFolder(getActivity(), MessageCode.TRANSFER_TO_MY_FILE_SUCCESS,
                        sourceResourceOwnerID, sourceResourceID, targetResourceOwnerID, targetResourceID, msgHandler);
            }
        } else {
            LogUtil.e(TAG, "some fileds is empty!");
        }

    }

    /**
     * Sorts the loaded items at once and saves sortType under its own key and as
     * TEMA_SUB_CURRENT_SORT. getDefaultComparator later chooses the comparator from that stored
     * value's low four bits, not from which method stored it.
     */
    public void sortByName(int sortType) {
        adapter.sort(new FileFolderInfoNameSort(sortType));
        writePreferenceForSort("TEMA_SUB_FILENAME_SORT", sortType);
    }

    public void sortByTime(int sortType) {
        adapter.sort(new FileFolderInfoTimeSort(sortType));
        writePreferenceForSort("TEMA_SUB_TIME_SORT", sortType);
    }

    public void sortBySize(int sortType) {
        adapter.sort(new FileFolderInfoFileSizeSort(sortType));
        writePreferenceForSort("TEMA_SUB_SIZE_SORT", sortType);
    }

    /**
     * Both keys are written in one synchronous commit, so the current-sort key always matches the
     * most recent sort call.
     */
    void writePreferenceForSort(String key, int sortType) {
        SharedPreferences preference = context.getSharedPreferences("settings",
                Context.MODE_APPEND);

        SharedPreferences.Editor edit = preference.edit();
        edit.putInt(key, sortType);
        edit.putInt("TEMA_SUB_CURRENT_SORT", sortType);
        edit.commit();
    }

    /**
     * Owns two popups. popWindow is the per-item panel with delete, share, link, download and more
     * controls. popMenu is the second menu, with transfer, move and rename, opened from
     * popWindow's more control. onItemMore records the position and item in mIndex and mInfo, and
     * every click listener acts on those fields.
     */
    class FileItemMoreOperationImpl implements FileItemMoreOperation<FileFolderInfo> {

        /**
         * Handed to the adapter in initTemplateAdapter.
         */
        public PopupMenuWindow popWindow;

        AbsPopupMenuDialog popMenu;

        int mIndex;

        FileFolderInfo mInfo;

        /**
         * The three download controls are kept as fields because onItemMore sets their visibility
         * for each item. They are assigned only when popWindow's content is inflated, and
         * onItemMore uses them directly, so that inflation must come first.
         */
        View executeDownload;

        View cancelDownload;

        View syncDownload;

        public FileItemMoreOperationImpl() {
            initPopWindow();
            initPopMenu();
        }

        /**
         * Each entry dismisses the menu before acting, and acts on the item recorded by the last
         * onItemMore call.
         */
        private void initPopMenu() {
            popMenu = new AbsPopupMenuDialog(context, R.style.dialog_upload,
                    R.layout.adapter_view_team_more_item) {

                @Override
                public void onInflaterFinished(View contentView) {

                    View transferTo = contentView.findViewById(R.id.adapter_team_file_transfer);

                    transferTo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "share team: " + mIndex);
                            dismiss();

                            // onTransfer, like onMove below, is empty in this class, so these
                            // entries do nothing unless it is overridden.
                            onTransfer(mIndex, mInfo);
                        }
                    });

                    View moveAction = contentView.findViewById(R.id.adapter_view_allfile_more_menu_move);

                    moveAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "move: " + mIndex);
                            dismiss();
                            onMove(mIndex, mInfo);
                        }
                    });

                    View renameAction = contentView.findViewById(R.id.adapter_view_allfile_more_menu_rename);

                    renameAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            LogUtil.i(TAG, "rename: " + mIndex);
                            dismiss();
                            // The rename dialog gets the shared wait dialog; a RENAME_SUCCESS
                            // reply dismisses it and redraws the list.
                            onRename(mIndex, mInfo);
                        }
                    });

                }
            };

            // The menu spans the default display's full width and is centred.
            WindowManager windowManager = getActivity().getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            popMenu.setWindowWidth(display.getWidth());
            popMenu.setWindowPosition(Gravity.CENTER, 0, 0);

        }

        private void initPopWindow() {
            popWindow = new PopupMenuWindow(context, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, R.layout.adapter_team_file_window_more) {

                @Override
                protected void onInflaterFinished(View contentView) {

                    // Looked up here so their click listeners can be attached below and onItemMore
                    // can switch them on and off later.
                    executeDownload = contentView.findViewById(R.id.adapter_view_item_window_more_download_execute);

                    cancelDownload = contentView.findViewById(R.id.adapter_view_item_window_more_download_cancel);

                    syncDownload = contentView.findViewById(R.id.adapter_view_item_window_more_download_sync);

                    View delAction = contentView.findViewById(R.id.adapter_view_item_window_more_del);
                    delAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "delete: " + mIndex);
                            dismiss();
                            // A DELETE_FILE_SUCCESS reply to msgHandler removes msg.obj from the
                            // list and closes the wait dialog.
                            onDelete(mIndex, mInfo);
                        }
                    });

                    View shareAction = contentView.findViewById(R.id.adapter_view_item_window_more_share);
                    shareAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "share: " + mIndex);
                            dismiss();
                            if (mInfo != null) {
                                onShareItem(mIndex, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });

                    View linkAction = contentView.findViewById(R.id.adapter_view_item_window_more_link);
                    linkAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "link: " + mIndex);
                            dismiss();
                            if (mInfo != null) {
                                onLinkItem(mIndex, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });

                    executeDownload.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.i(TAG, "download: " + mIndex);
                            dismiss();
                            if (mInfo != null) {
                                onDownloadItem(mIndex, mInfo);
                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });

                    cancelDownload.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (mInfo != null) {
                                new NodeAction().cleanNodeCatch(getActivity(), msgHandler, mInfo);

                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }

                        }
                    });

                    syncDownload.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (mInfo != null) {
                                new NodeAction().syncNode(getActivity(), msgHandler, mInfo);

                            } else {
                                LogUtil.e(TAG, "the data is null");
                            }
                        }
                    });

                    View moreAction = contentView.findViewById(R.id.adapter_view_item_window_more_moreaction);
                    moreAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dismiss();
                            // The second menu opens only after this panel closes; both act on the
                            // same mIndex and mInfo.
                            popMenu.show();
                        }
                    });
                }
            };
        }

        /**
         * Records the item and rebuilds either popup if it is null. It then hides all three
         * download controls and shows at most one, by transfer status: 0 or 4 shows execute, 1 or
         * 2 shows cancel, and 5 shows sync. Status 3 depends on the content sync state: 0 shows
         * sync, 1 shows cancel, and anything else shows none. Example: status 3 with sync state 2
         * leaves all three hidden, as does any unlisted status. It does not show popWindow itself.
         */
        @Override
        public void onItemMore(int index, FileFolderInfo Info) {
            this.mIndex = index;
            this.mInfo = Info;

            // 操作项是否有被创建成功
            if (popWindow == null) {
                initPopWindow();
            }

            if (popMenu == null) {
                initPopMenu();
            }

            executeDownload.setVisibility(View.GONE);
            cancelDownload.setVisibility(View.GONE);
            syncDownload.setVisibility(View.GONE);

            // 根据传输状态显示对应的下载操作项
            switch (Info.getTransStatus()) {
                case 0:
                    executeDownload.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    cancelDownload.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    cancelDownload.setVisibility(View.VISIBLE);
                    break;
                case 3:

                    switch (Info.getContentSyncState()) {
                        case 0:
                            syncDownload.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            cancelDownload.setVisibility(View.VISIBLE);
                            break;
                    }

                    break;
                case 4:
                    executeDownload.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    syncDownload.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * The share screen opens only when checkIsRootAndNotify returns false; otherwise nothing
         * is opened here.
         */
        public void onShareItem(int index, FileFolderInfo info) {
            AuthorizationAction authorizationAction = new AuthorizationAction(getActivity());
            if (!authorizationAction.checkIsRootAndNotify(getActivity(), msgHandler)) {
                Intent intent = new Intent(getActivity(), ActionShareActivity.class);
                intent.putExtra("intent_share_data", info);
                getActivity().startActivity(intent);
            }
        }

        /**
         * The link screen receives the item as the "intent_link_data" extra.
         */
        public void onLinkItem(int index, FileFolderInfo info) {
            Intent linkIntent = new Intent();
            linkIntent.setClass(getActivity(), ActionLinkActivity.class);
            linkIntent.putExtra("intent_link_data", info);
            // The result comes back to the activity's onActivityResult with request code
            // INTENT_REQUEST_LINK.
            getActivity().startActivityForResult(linkIntent, IntentConstant.INTENT_REQUEST_LINK);
        }

        /**
         * When the dialog calls executeDownloadTask, the override starts the file or folder
         * download through doStartDownloadTask and then runs the base implementation.
         */
        public void onDownloadItem(int index, FileFolderInfo info) {
            new DownloadDialogWithCheckWifi() {
                @Override
                protected void executeDownloadTask(FileFolderInfo info) {
                    doStartDownloadTask(info);

                    super.executeDownloadTask(info);
                }
            }.download(getActivity(), info);

        }

        /**
         * Passes the application's owner id from getWnerID, the item and the shared wait dialog to
         * the delete dialog.
         */
        public void onDelete(int index, FileFolderInfo info) {
            new DeleteFileDialog().delete(getActivity(), ShareDriveApplication.getInstance().getWnerID(), info,
                    msgHandler, waitDialog);
        }

        public void onRename(int index, FileFolderInfo info) {
            new RenameDialog().rename(getActivity(), info, waitDialog, msgHandler);
        }
    }

}
