/*
 * Lets the user walk the folder tree of one owner, starting from folder "0", to pick a target;
 * only folders react to clicks. Each load goes through FolderAction.getSubFolderList with a
 * UiConstant code. msgHandler switches on that code to replace or update folderArgument (the
 * current folder and the next page index), push onto history, and reset or append the adapter
 * rows. onItemOpend is a hook that fires after a folder or its parent has been shown.
 */
package com.huawei.onebox.view.resolve;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.huawei.onebox.R;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.adapter.TargetSearchDisplayAdapter;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.operation.group.TargetSearchOperation;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.vo.PagedList;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TargetSearchDisplayResolve
    extends ListDisplayResolve<FileFolderInfo, TargetSearchOperation<FileFolderInfo>,
    TargetSearchDisplayAdapter> {
    private static final String TAG = TargetSearchDisplayResolve.class.getSimpleName();

    private List<FileFolderInfo> datas = new ArrayList<FileFolderInfo>();

    /**
     * Starts as the root folder. An open reply replaces it with a new object and pushes that
     * object onto history, so later refresh and get-more replies change that history entry through
     * this same reference.
     */
    private FileActionArgs folderArgument = new FileActionArgs();

    public TargetSearchDisplayResolve(Context context, String ownerId) {
        super(context);
        folderArgument.setFolderId("0");
        folderArgument.setFolderName(context.getResources().getString(R.string.my_cloud_drive));
        folderArgument.setPageIndex(0);
        folderArgument.setTotal(0);
        this.ownerId = ownerId;
    }

    /**
     * An empty name falls back to the string resource. A null name fails the empty check and is
     * stored as null.
     */
    public TargetSearchDisplayResolve(Context context, String ownerId, String name) {
        super(context);
        folderArgument.setFolderId("0");
        if (!"".equals(name)) {
            folderArgument.setFolderName(name);
        } else {
            folderArgument.setFolderName(context.getResources().getString(R.string.my_cloud_drive));
        }
        folderArgument.setPageIndex(0);
        folderArgument.setTotal(0);
        this.ownerId = ownerId;
    }

    @Override
    protected TargetSearchDisplayAdapter initTemplateAdapter() {
        return new TargetSearchDisplayAdapter(context, datas);
    }

    @Override
    protected TargetSearchOperation<FileFolderInfo> initAdapterOperation() {
        return operation;
    }

    @Override
    protected void clickItem(View clickView, int position, long id, FileFolderInfo info) {
        // Files cannot be entered, so they are only logged.
        if (FileType.Folder.value() == info.getIsFile()) {
            openFolder(position, info);
        } else {
            LogUtil.e(TAG, "node type not correct!");
        }
    }

    @Override
    protected void refreshDataList() {
        // Always asks for page 0. The reply sets the next page index to the reply's page number
        // plus one.
        new FolderAction().getSubFolderList(context, UiConstant.FOLDER_ACTION_REFRESH_FOLDER_LIST,
            ownerId, folderArgument.getFolderId(), 0, msgHandler);
    }

    @Override
    protected void loadDataList() {
        // Uses code FOLDER_ACTION_OPEN_FOLDER like opening a child, so every load pushes another
        // history entry.
        new FolderAction().getSubFolderList(context, UiConstant.FOLDER_ACTION_OPEN_FOLDER,
            ownerId, folderArgument.getFolderId(), 0, msgHandler);
    }

    /**
     * Asks for the page stored in folderArgument, which the handlers set one past the last page
     * they received.
     */
    @Override
    protected void getMoreDataList() {
        new FolderAction().getSubFolderList(context, UiConstant.FOLDER_ACTION_GET_MORE_FOLDER,
            ownerId, folderArgument.getFolderId(), folderArgument.getPageIndex(), msgHandler);
    }

    Stack<FileActionArgs> history = new Stack<FileActionArgs>();

    TargetSearchOperation<FileFolderInfo> operation = new TargetSearchOperation<FileFolderInfo>() {
    };

    private String ownerId;

    public Stack<FileActionArgs> getHistoryStack() {
        return history;
    }

    /**
     * The reply carries code FOLDER_ACTION_OPEN_FOLDER, so the handler pushes a new history entry
     * for this folder.
     */
    protected void openFolder(final int position, final FileFolderInfo info) {
        new FolderAction().getSubFolderList(context, UiConstant.FOLDER_ACTION_OPEN_FOLDER, ownerId,
            info.getId(), 0, msgHandler);
    }

    /**
     * Pops the current folder and reloads the new top with FOLDER_ACTION_OPEN_PARENT. When only
     * one entry was left, the pop empties history and no request is sent.
     */
    public void openParentFolder() {
        if (!history.isEmpty()) {
            history.pop();
        }
        if (!history.isEmpty()) {
            FileActionArgs parentArgument = history.peek();
            new FolderAction().getSubFolderList(context, UiConstant.FOLDER_ACTION_OPEN_PARENT,
                ownerId, parentArgument.getFolderId(), 0, msgHandler);
        } else {
            LogUtil.i(TAG, "here no more parent!");
        }
    }

    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {
        @Override
        public void handleMessage(final Message msg) {
            // FOLDER_ACTION_OPEN_FOLDER opens a folder and pushes it, FOLDER_ACTION_OPEN_PARENT
            // shows the parent, FOLDER_ACTION_GET_MORE_FOLDER appends the next page, and
            // FOLDER_ACTION_REFRESH_FOLDER_LIST refreshes in place.
            switch (msg.what) {
                // For example, a reply for page 0 leaves the next page index at 1, so a following
                // getMoreDataList asks for page 1.
                case UiConstant.FOLDER_ACTION_REFRESH_FOLDER_LIST:
                    onRefreshComplete();
                    PagedList<FileFolderInfo> refreshPagedList =
                    (PagedList<FileFolderInfo>) msg.obj;
                    folderArgument.setFolderId(refreshPagedList.getPagedFolderId());
                    folderArgument.setFolderName(refreshPagedList.getPagedFolderName());
                    folderArgument.setPageIndex(refreshPagedList.getPageNumber());
                    folderArgument.incPageIndex();
                    adapter.resetDatas(refreshPagedList.getPagedList());
                    break;
                case UiConstant.FOLDER_ACTION_OPEN_FOLDER:
                    onRefreshComplete();
                    PagedList<FileFolderInfo> newPagedList = (PagedList<FileFolderInfo>) msg.obj;
                    // A fresh object means the entry already on history keeps its own folder and
                    // page values.
                    folderArgument = new FileActionArgs();
                    folderArgument.setFolderId(newPagedList.getPagedFolderId());
                    folderArgument.setFolderName(newPagedList.getPagedFolderName());
                    folderArgument.setPageIndex(newPagedList.getPageNumber());
                    history.push(folderArgument);
                    adapter.resetDatas(newPagedList.getPagedList());
                    folderArgument.incPageIndex();
                    onItemOpend(folderArgument.getFolderId(), folderArgument.getFolderName());
                    break;
                case UiConstant.FOLDER_ACTION_OPEN_PARENT:
                    onRefreshComplete();
                    PagedList<FileFolderInfo> pagedList =
                    (PagedList<FileFolderInfo>) msg.obj;
                    // This updates folderArgument in place and pushes nothing; the history entry
                    // for this folder was already popped in openParentFolder.
                    folderArgument.setFolderId(pagedList.getPagedFolderId());
                    folderArgument.setFolderName(pagedList.getPagedFolderName());
                    folderArgument.setPageIndex(pagedList.getPageNumber());
                    adapter.resetDatas(pagedList.getPagedList());
                    folderArgument.incPageIndex();
                    onItemOpend(folderArgument.getFolderId(), folderArgument.getFolderName());
                    break;
                case UiConstant.FOLDER_ACTION_GET_MORE_FOLDER:
                    onRefreshComplete();
                    PagedList<FileFolderInfo> morePagedList =
                    (PagedList<FileFolderInfo>) msg.obj;
                    // A page-0 reply clears the list first. An empty page leaves the index
                    // unchanged, so the next call requests the same page again.
                    if (morePagedList.getPageNumber() == 0) {
                        adapter.cleanListDatasOnly();
                    }
                    List<FileFolderInfo> tempDatas = morePagedList.getPagedList();
                    adapter.addDatas(tempDatas);
                    if (!tempDatas.isEmpty()) {
                        folderArgument.incPageIndex();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        // Stops the refresh indicator before the base handler processes an error reply.
        @Override
        protected void onHandlerBefore(Message msg, String errorCode) {
            onRefreshComplete();
            super.onHandlerBefore(msg, errorCode);
        }

        @Override
        public Context getContext() {
            return context;
        }
    };

    /**
     * Hook called after a folder or its parent has been shown. The default only logs the folder
     * id, and subclasses can override it to react.
     */
    protected void onItemOpend(String folderId, String folderName) {
        LogUtil.d(TAG, "open: " + folderId);
    }
}
