/*
 * Shows files and folders that other users have shared and lets the user browse into and back out
 * of those folders. A click stores the item's owner id, then either opens the file through
 * ActionShare or asks FolderAction for the folder's listing, with msgHandler as the reply target.
 * msgHandler switches on the reply code: it pushes a new entry onto folderStack, updates the top
 * entry in place, or reloads it, and then fills the adapter through handlerLoadFileList.
 * binddingPagedList must seed folderStack before getMoreDataList runs, because that method peeks
 * without checking and an empty java.util.Stack throws EmptyStackException. The sort methods
 * reorder the adapter and save the chosen order in the "settings" preferences.
 */
package com.huawei.onebox.view.resolve;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.onebox.R;
import com.huawei.onebox.actions.ActionShare;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.adapter.FileDisplayAdapter;
import com.huawei.onebox.callback.FileFolderInfoFileSizeSort;
import com.huawei.onebox.callback.FileFolderInfoNameSort;
import com.huawei.onebox.callback.FileFolderInfoTimeSort;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.operation.group.FileItemMoreOperation;
import com.huawei.onebox.operation.group.OtherPersonShareFileOperation;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.util.StringUtil;
import com.kennyc.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Abstract because subclasses must supply the fallback owner id through aqureOpendResourceOwnerId.
 * They may also override handleNoMoreParent, onSaveItem and updateCurrentFolder, which do nothing
 * here.
 */
public abstract class OtherPersonShareFilleDisplayResolve
        extends ListDisplayResolve<FileFolderInfo, FileItemMoreOperation<FileFolderInfo>, FileDisplayAdapter>
        implements OtherPersonShareFileOperation<FileFolderInfo> {
    protected static final String TAG = OtherPersonShareFilleDisplayResolve.class.getSimpleName();

    /**
     * The top entry is the folder on screen together with the page index to request next.
     * binddingPagedList seeds it, and reply OPEN_FOLDER pushes onto it.
     */
    private Stack<FileActionArgs> folderStack = new Stack<FileActionArgs>();

    /**
     * The same list object is handed to the FileDisplayAdapter in initTemplateAdapter.
     */
    private List<FileFolderInfo> datas = new ArrayList<FileFolderInfo>();

    /**
     * Holds the owner of the folder being browsed. binddingAdapter clears it, clickItem sets it,
     * and getOpendResourceOwnerId fills it from the subclass when it is blank.
     */
    private String clickedItemOwnerId = null;

    /**
     * Stays null with the two-argument constructor. msgHandler checks for null before it switches
     * view states.
     */
    private MultiStateView multiStateView;

    /**
     * Attached to the retry button on the error view, so tapping it runs loadDataList again.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            loadDataList();
        }
    };

    public OtherPersonShareFilleDisplayResolve(Activity activity, FileActionArgs folderArgument) {
        super(activity);
    }

    /**
     * multiStateView must be non-null, because getView is called on it straight away to wire the
     * retry listener onto button1 of the ERROR layout.
     */
    public OtherPersonShareFilleDisplayResolve(Activity activity,
                                               FileActionArgs folderArgument, MultiStateView multiStateView) {
        super(activity);
        this.multiStateView = multiStateView;
        multiStateView.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.button1)
            .setOnClickListener(listener);
    }

    @Override
    protected FileDisplayAdapter initTemplateAdapter() {
        // The popup comes from operation, so the adapter's "more" menu opens the save window
        // defined in OtherPersonShareFileOperationImpl.
        adapter = new FileDisplayAdapter(getActivity(), datas);
        adapter.setPopWindow(operation.popWindow);
        return adapter;
    }

    @Override
    protected FileItemMoreOperation<FileFolderInfo> initAdapterOperation() {
        return operation;
    }

    /**
     * The cast holds because both constructors take an Activity and pass it to the superclass as
     * the context.
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    public Stack<FileActionArgs> getFolderStack() {
        return folderStack;
    }

    @Override
    protected void clickItem(View clickView, int position, long id, FileFolderInfo info) {
        // The owner is stored before the request, because the OPEN_FOLDER reply passes this id to
        // updateCurrentFolder.
        clickedItemOwnerId = info.getOwnerId();

        // Only an exact match with FileType.File counts as a file; every other isFile value is
        // opened as a folder.
        if (FileType.File.value() == info.getIsFile()) {
            openFile(position, info);
        } else {
            openFolder(position, info);
        }
    }

    private void openFile(final int index, FileFolderInfo info) {
        new ActionShare().openOthersShare(context, info, msgHandler);
    }

    private void openFolder(final int index, FileFolderInfo info) {
        // Request code OPEN_FOLDER makes the handler push a new stack entry once this folder's listing
        // arrives.
        new FolderAction().openFolder(context, MessageCode.OPEN_FOLDER,
                info.getOwnerId(), info.getId(), info.getName(), 0, msgHandler);
    }

    /**
     * Pops the current folder and reloads the new top with code OPEN_PARENT_FOLDER, which updates
     * that entry in place instead of pushing. With a single entry the pop empties the stack, so
     * handleNoMoreParent runs.
     */
    public void openParentFolder() {
        if (!folderStack.isEmpty()) {
            folderStack.pop();
        }
        if (!folderStack.isEmpty()) {
            FileActionArgs parentArgument = folderStack.peek();
            // This reuses the owner from the last click or lookup. If that is blank, it asks the
            // subclass, so parent navigation stays with the same owner as the child.
            clickedItemOwnerId = getOpendResourceOwnerId();
            if (StringUtil.isNotBlank(clickedItemOwnerId)) {
                new FolderAction().openFolder(context, MessageCode.OPEN_PARENT_FOLDER,
                        clickedItemOwnerId,
                        parentArgument.getFolderId(), parentArgument.getFolderName(), 0, msgHandler);
            } else {
                LogUtil.e(TAG, "ownerId is null");
            }
        } else {
            handleNoMoreParent();
        }
    }

    /**
     * Skipped when the top entry carries keywords, meaning a search listing. The page index comes
     * from handlerLoadFileList, which moves it forward after each full page; for example, after a
     * first page of 25 items the index is 1, so page 1 is requested.
     */
    @Override
    public void getMoreDataList() {
        FileActionArgs folderArgument = folderStack.peek();
        if (folderArgument.getKeyWords() == null) {
            clickedItemOwnerId = getOpendResourceOwnerId();
            if (StringUtil.isNotBlank(clickedItemOwnerId)) {
                new FolderAction().getMoreNodeListFromServer(
                        context, clickedItemOwnerId,
                        folderArgument.getFolderId(),
                        folderArgument.getPageIndex(), msgHandler);
            } else {
                LogUtil.e(TAG, "ownerId is null");
            }
        }
    }

    /**
     * Sets the page index to 0 so that, when the LOAD_FILE_LIST reply arrives, handlerLoadFileList
     * clears the adapter before adding the fresh first page instead of appending to it.
     */
    @Override
    protected void refreshDataList() {
        if (!folderStack.isEmpty()) {
            FileActionArgs folderArgument = folderStack.peek();
            if (folderArgument.getKeyWords() == null) {
                folderArgument.setPageIndex(0);
                clickedItemOwnerId = getOpendResourceOwnerId();
                if (StringUtil.isNotBlank(clickedItemOwnerId)) {
                    new FolderAction().openFolder(context,
                            MessageCode.LOAD_FILE_LIST,
                            clickedItemOwnerId,
                            folderArgument.getFolderId(),
                            folderArgument.getFolderName(), 0, msgHandler);
                } else {
                    LogUtil.e(TAG, "ownerId is null");
                }
            }
        } else {
            LogUtil.e(TAG, "some error occured!");
        }
    }

    /**
     * Called by openParentFolder once the stack is empty; the default does nothing.
     */
    protected void handleNoMoreParent() {
    }

    /**
     * onItemMore records the row whose "more" button was pressed, and the popup's save action
     * later reads those same fields.
     */
    class OtherPersonShareFileOperationImpl
            implements FileItemMoreOperation<FileFolderInfo> {

        private FileFolderInfo mInfo;

        private int mIndex;

        @Override
        public void onItemMore(int index, FileFolderInfo info) {
            mIndex = index;
            mInfo = info;
        }

        /**
         * Public because initTemplateAdapter hands this window to the adapter.
         */
        public PopupMenuWindow popWindow = new PopupMenuWindow(context, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.adapter_friends_shareview_item_window_more) {
            @Override
            protected void onInflaterFinished(View contentView) {
                super.onInflaterFinished(contentView);

                View saveAction = contentView.findViewById(R.id.adapter_view_shareitem_window_more_save);
                saveAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i(TAG, "save: " + mIndex);
                        dismiss();
                        // Goes to the outer class's onSaveItem, which does nothing unless a
                        // subclass overrides it.
                        onSaveItem(mIndex, mInfo);
                    }
                });
            };
        };
    }

    OtherPersonShareFileOperationImpl operation = new OtherPersonShareFileOperationImpl();

    /**
     * Caches the subclass answer in clickedItemOwnerId, so aqureOpendResourceOwnerId is called
     * again only after the field becomes blank, for example after binddingAdapter.
     */
    private String getOpendResourceOwnerId() {
        if (StringUtil.isBlank(clickedItemOwnerId)) {
            clickedItemOwnerId = aqureOpendResourceOwnerId();
        }
        return clickedItemOwnerId;
    }

    abstract protected String aqureOpendResourceOwnerId();

    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        @Override
        public void handleMessage(Message msg) {
            // The view state is chosen before the switch: a ClientException payload shows the
            // ERROR state, and anything else shows CONTENT.
            if ((msg.obj instanceof ClientException) && multiStateView != null) {
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            } else if (multiStateView != null) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
            // LOAD_FILE_LIST reloads the top folder, OPEN_FOLDER enters a child, and
            // OPEN_PARENT_FOLDER shows the parent. Any other code goes to the base handler.
            switch (msg.what) {
                case MessageCode.LOAD_FILE_LIST:
                    PagedList<FileFolderInfo> pagedList = (PagedList<FileFolderInfo>) msg.obj;
                    handlerLoadFileList(msg,
                            folderStack.peek(),
                            pagedList);
                    break;
                case MessageCode.OPEN_FOLDER:
                    PagedList<FileFolderInfo> res = (PagedList<FileFolderInfo>) msg.obj;
                    // The new entry is filled from the reply's folder id and name rather than from
                    // the clicked item. Page index 0 makes handlerLoadFileList clear the old
                    // folder's rows.
                    folderStack.push(new FileActionArgs());
                    FileActionArgs newFolder = folderStack.peek();
                    newFolder.setFolderId(res.getPagedFolderId());
                    newFolder.setFolderName(res.getPagedFolderName());
                    newFolder.setPageIndex(0);
                    // clickedItemOwnerId is still the value stored in clickItem, because nothing
                    // else resets it while the request is pending.
                    updateCurrentFolder(clickedItemOwnerId, newFolder.getFolderId(), newFolder.getFolderName());
                    handlerLoadFileList(msg,
                            newFolder, res);
                    break;
                case MessageCode.OPEN_PARENT_FOLDER:
                    PagedList<FileFolderInfo> tmpRes = (PagedList<FileFolderInfo>) msg.obj;
                    // The guard covers a reply that arrives after the stack has been emptied, for
                    // example by binddingPagedList being called again.
                    if (!folderStack.isEmpty()) {
                        FileActionArgs parentFolder = folderStack.peek();
                        parentFolder.setFolderId(tmpRes.getPagedFolderId());
                        parentFolder.setFolderName(tmpRes.getPagedFolderName());
                        parentFolder.setPageIndex(0);
                        updateCurrentFolder(clickedItemOwnerId, parentFolder.getFolderId(), parentFolder.getFolderName());
                        handlerLoadFileList(msg,
                                parentFolder, tmpRes);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        // Clears the adapter only when the entry's page index is 0, always appends the rows, and
        // moves the index on only after a full page of 25. For example, at index 0 with 25 rows
        // the list is replaced and the index becomes 1; a later page of 10 rows is appended and
        // the index stays 1.
        private void handlerLoadFileList(final Message msg,
                                         final FileActionArgs folderArg,
                                         final PagedList<FileFolderInfo> pagedList) {
            List<FileFolderInfo> pagedData = pagedList.getPagedList();
            onRefreshComplete();

            if (folderArg.getPageIndex() == 0) {
                adapter.cleanListDatasOnly();
            }
            if (pagedData != null) {
                adapter.addDatas(pagedData);
                // advance to the next page only when a full page came back
                if (pagedData.size() == 25) {
                    folderArg.incPageIndex();
                }
            }
        }

        // Stops the refresh indicator on error replies as well, then lets the base handler process
        // the error.
        @Override
        protected void onHandlerBefore(Message msg, String errorCode) {
            onRefreshComplete();
            super.onHandlerBefore(msg, errorCode);
        }

        @Override
        public Context getContext() {
            return getActivity();
        }
    };

    /**
     * Clearing the owner makes the next lookup ask the subclass again for the newly bound content.
     */
    @Override
    public void binddingAdapter() {
        clickedItemOwnerId = null;
        super.binddingAdapter();
    }

    @Override
    public void onSaveItem(int index, FileFolderInfo info) {
        //by default, do nothing
    }

    /**
     * Replaces any history with a single root entry taken from the given page and shows that
     * page's rows directly, without a server request.
     */
    public void binddingPagedList(PagedList<FileFolderInfo> pageList) {
        folderStack.clear();
        FileActionArgs newFolder = new FileActionArgs();
        newFolder.setFolderId(pageList.getPagedFolderId());
        newFolder.setFolderName(pageList.getPagedFolderName());
        newFolder.setPageIndex(0);
        folderStack.push(newFolder);
        resetDatas(pageList.getPagedList());
    }

    protected void updateCurrentFolder(String ownerId, String folderId, String folderName){
        //by default, do nothing
    }

    /**
     * currentRoot must be non-null, since equals is called on it. Only the exact receive key
     * selects the receive preference; any other value selects the send preference.
     */
    public void shareSubSortByFileName(int type, String currentRoot) {
        adapter.sort(new FileFolderInfoNameSort(type));
        if(currentRoot.equals("SHARE_RECIVE_SUB_CURRENT_SORT")) {
            writePreferenceForSort("SHARE_RECIVE_SUB_FILENAME_SORT", type, currentRoot);
        }
        else {
            writePreferenceForSort("SHARE_SEND_SUB_FILENAME_SORT", type, currentRoot);
        }
    }

    public void shareSubSortBySize(int type, String currentRoot) {
        adapter.sort(new FileFolderInfoFileSizeSort(type));
        if(currentRoot.equals("SHARE_RECIVE_SUB_CURRENT_SORT")) {
            writePreferenceForSort("SHARE_RECIVE_SUB_SIZE_SORT", type, currentRoot);
        }
        else {
            writePreferenceForSort("SHARE_SEND_SUB_SIZE_SORT", type, currentRoot);
        }
    }

    public void shareSubSortByTime(int type, String currentRoot) {
        adapter.sort(new FileFolderInfoTimeSort(type));
        if(currentRoot.equals("SHARE_RECIVE_SUB_CURRENT_SORT")) {
            writePreferenceForSort("SHARE_RECIVE_SUB_TIME_SORT", type, currentRoot);
        }
        else {
            writePreferenceForSort("SHARE_SEND_SUB_TIME_SORT", type, currentRoot);
        }
    }

    /**
     * Stores the sort type under the field-specific key and also under currentRoot, so the
     * currentRoot key always holds the most recently chosen type, whichever field was sorted.
     * commit writes synchronously.
     */
    void writePreferenceForSort(String key, int value, String currentRoot) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.putInt(currentRoot, value);
        editor.commit();
    }
}
