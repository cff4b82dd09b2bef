/*
 * Shows the items other users have shared with the current user, loaded 1000 at a time through
 * getSharedResourceToMe, and handles taps and exit-share requests on them. The class is its own
 * item-operation callback, so adapter actions such as exit share come back to its own methods.
 * Every server call replies to the single handler field. The handler switches the MultiStateView
 * between error and content, routes each reply code to the adapter, and updates pageNum.
 * loadDataList resets pageNum to 0 so the next list reply replaces the rows, and later replies
 * append. Each sort choice reorders the adapter and is saved to the "settings" preferences.
 */
package com.huawei.onebox.view.resolve;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.ActionShare;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.adapter.MyReceveShareDisplayAdapter;
import com.huawei.onebox.callback.ShareNodeAuthorSort;
import com.huawei.onebox.callback.ShareNodeTimeSort;
import com.huawei.onebox.callback.ShareNodeTypeSort;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.operation.group.MyReceveShareOperation;
import com.huawei.onebox.view.dialog.AbsPopupMenuDialog;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.kennyc.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The Class MyReceveShareDisplayResolve.
 */
public class MyReceveShareDisplayResolve extends
        MyShareDisplayResolve<INodeShareV2, MyReceveShareOperation<INodeShareV2>, MyReceveShareDisplayAdapter>
        implements MyReceveShareOperation<INodeShareV2> {

    /**
     * Backing list handed to the adapter when it is created. It hides the base class field of the
     * same name, so the adapter works on this list and not the base one.
     */
    List<INodeShareV2> datas = new ArrayList<INodeShareV2>();

    /**
     * Current click item's owner id.
     */
    private String clickedItemOwnerId = null;

    /**
     * Page index sent with each list request. While it is 0, the handler also clears the old rows
     * before adding a reply's rows.
     */
    private int pageNum = 0;

    /**
     * Retry action for the error view's button. Only the two-argument constructor attaches it, so
     * multiStateView is always set when it runs.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            loadDataList();
        }
    };

    /**
     * Null when the one-argument constructor is used, which is why the handler checks it before
     * changing the view state.
     */
    private MultiStateView multiStateView;

    public MyReceveShareDisplayResolve(Context context) {
        super(context);
    }

    public MyReceveShareDisplayResolve(Context context, MultiStateView multiStateView) {
        super(context);
        this.multiStateView = multiStateView;
        // Wires the retry button inside the error layout, so a failed load can be requested again
        // from the error screen.
        multiStateView.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.button1)
                .setOnClickListener(listener);
    }

    @Override
    protected final MyReceveShareDisplayAdapter initTemplateAdapter() {
        return new MyReceveShareDisplayAdapter(context, datas);
    }

    @Override
    protected final MyReceveShareOperation<INodeShareV2> initAdapterOperation() {
        // The adapter's item callbacks (exit share, download, save) land on this object's own
        // methods.
        return this;
    }

    @Override
    public void binddingAdapter() {
        super.binddingAdapter();
    }

    @Override
    protected void clickItem(View clickView, int position, long id, INodeShareV2 data) {

        // Hides the item's update marker in the row view at once, before the cached state is
        // written.
        ImageView imgView = (ImageView) clickView.findViewById(R.id.item_filestateupdate_img);
        imgView.setVisibility(View.GONE);

        // Stored for the OPEN_FOLDER reply, which arrives later and is passed this owner id.
        clickedItemOwnerId = data.getOwnerId().toString();

        // set view state
        ShareINode updateNode = CatchManager.getInstance().getShareINode(data);
        // Only items found in the cache get their viewed flag set to 1 and saved through the share
        // node DAO. Uncached items skip this step.
        if (updateNode != null) {
            updateNode.setItemViewed(1);
            DAOFactory.instance(context).getShareINodeDao().updateFolderOrFile(updateNode);
        }
        // Drops the tapped item from the set of new shares whether or not it was cached, so the
        // count read next already excludes it. A count at or below 0 triggers the broadcast.
        CatchManager.getInstance().removeNewShareShipNode(data);
        int count = CatchManager.getInstance().getNewShareShipCount();
        // set to new share ship to 0 when newShareCount is 0
        if (count <= 0) {
            Intent findNewIntent = new Intent();
            findNewIntent.setAction("com.huawei.shareship.find.no.new");
            context.sendBroadcast(findNewIntent);
        }
        // The type byte picks the path. Files open through ActionShare, and folders are requested
        // from the server with the reply returning to the handler. Any other type stops here,
        // after the viewed bookkeeping.
        if (data.getType().byteValue() == FileType.File.value()) {
            openFile(data);

        }
        else if (data.getType().byteValue() == FileType.Folder.value()) {
            FolderAction action = new FolderAction();

            // OPEN_FOLDER is the message code the handler routes back to openFolder.
            action.openFolder(context, MessageCode.OPEN_FOLDER, data
                            .getOwnerId().toString(), data.getNodeId().toString(),
                    data.getName(), 0, handler);

        }

    }

    @Override
    public final void onDownloadItem(int index, INodeShareV2 info) {
        // Nothing to do here
    }

    @Override
    public void onSaveItem(int index, INodeShareV2 info) {

    }

    /**
     * Open folder.
     * 
     * @param ownerId
     *            The owner id.
     * @param pagedList
     *            The paged list.
     */
    protected void openFolder(String ownerId, PagedList<FileFolderInfo> pagedList) {

    }

    /**
     * Deals with open file logics.
     * 
     * @param data
     */
    protected void openFile(INodeShareV2 data) {
        // The open goes through the shared handler, so its replies and errors use the same
        // view-state switching as list loads.
        new ActionShare().openOtherShareINodeFile(context, data, handler);
    }

    /**
     * Popup exit share dialog.
     * 
     * @param info
     *            The share info.
     */
    @Override
    public final void onExitShare(int index, final INodeShareV2 info) {
        // Confirmation dialog built on the delete layout, with its prompt text replaced by the
        // exit-share message.
        AbsPopupMenuDialog cancelDialog = new AbsPopupMenuDialog(context, R.style.dialog_upload,
                R.layout.dialog_filedelete) {
            @Override
            public void onInflaterFinished(View conventView) {
                Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                dialog_prompt_tv.setText(context.getString(R.string.tip_user_exit_share));
                dialog_cancal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                dialog_OK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, and then the exit request runs. When the
                        // success reply arrives, the handler removes info from the adapter.
                        dismiss();
                        SharedUserV2 targetId = new SharedUserV2();
                        // The removal targets the current user's id, with the type left null.
                        targetId.setId(ShareDriveApplication.getInstance().getWnerID());
                        targetId.setType(null);
                        new ActionShare().deleteShareShips(context, targetId, info, handler);
                    }
                });

            }

        };
        cancelDialog.show();
    }

    /**
     * Requests the page whose index is pageNum, with the same 1000 limit and empty search string
     * as the first load.
     */
    @Override
    protected void getMoreDataList() {
        // pageNum is sent as a page index with 1000 items per page. It only moves past 0 after a
        // reply holding a full page of 1000 items.
        new ActionShare().getSharedResourceToMe(context, pageNum, 1000,
                "", handler);
    }

    @Override
    protected void loadDataList() {
        // Resetting to 0 makes the reply handler clear the adapter before adding rows, so a
        // refresh replaces the list instead of appending to it. The old rows stay visible until
        // the reply arrives.
        pageNum = 0;
        new ActionShare().getSharedResourceToMe(context, pageNum, 1000,
                "", handler);
    }

    /**
     * Replies for this list: SHARE_ACTION_GET_SHARE_RESOURCE_TOME carries the rows, and
     * SHARE_ACTION_GET_SHARE_RESOURCE_BYME is accepted and ignored.
     */
    ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {

        @Override
        public void handleMessage(Message msg) {
            // A client exception shows the error view; any other reply shows content, so every
            // reply ends the loading state.
            if (msg.obj instanceof ClientException) {
                if (multiStateView != null) {
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }
            else {
                if (null != multiStateView) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }

            switch (msg.what) {
                case MessageCode.OPEN_FOLDER:
                    // clickedItemOwnerId is the owner of the folder tapped most recently, because
                    // clickItem stores it before sending the request.
                    openFolder(clickedItemOwnerId, (PagedList<FileFolderInfo>) msg.obj);
                    break;

                case UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS:
                    // The reply object is cast to the share item and dropped from the adapter,
                    // with no list reload.
                    adapter.removeData((INodeShareV2) msg.obj);
                    break;
                case UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_BYME:
                    break;
                case UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_TOME: {
                    // Ends the pull-to-refresh indicator before the rows are updated.
                    onRefreshComplete();
                    @SuppressWarnings("unchecked")
                    List<INodeShareV2> listdata = (List<INodeShareV2>) msg.obj;
                    // Example: loadDataList sets pageNum to 0. A reply of 1000 rows clears the old
                    // rows, adds the new ones and moves pageNum to 1. A later reply of 400 rows at
                    // pageNum 1 is appended and leaves pageNum at 1.
                    if (pageNum == 0) {
                        adapter.cleanListDatasOnly();
                    }
                    adapter.addDatas(listdata);
                    adapter.notifyDataSetChanged();
                    // 有更多数据，翻页
                    if (listdata.size() >= 1000) {
                        pageNum++;
                    }
                }
                    break;
                default:
                    // Any other code goes to the base handler.
                    super.handleMessage(msg);
            }
        }

        @Override
        protected void onHandlerBefore(Message msg, String errStr) {
            // Ends the refresh indicator first, then passes msg and errStr on to the base
            // implementation.
            onRefreshComplete();
            super.onHandlerBefore(msg, errStr);
        }

        @Override
        public Context getContext() {
            // Gives the base handler this view's context.
            return context;
        }

    };

    /**
     * Sort shared files.
     * 
     * @param type
     *            The sort type.
     */
    public void shareSortByFileName(int type) {
        // Reorders only the rows already loaded in the adapter. No new request is sent.
        adapter.sort(new ShareNodeTypeSort(type));
        writePreferenceForSort("SHARE_RECIVE_FILENAME_SORT", type);
    }

    /**
     * Sort shared files.
     * 
     * @param type
     *            The sort type.
     */
    public void shareSortByAuthorName(int type) {
        adapter.sort(new ShareNodeAuthorSort(type));
        writePreferenceForSort("SHARE_RECIVE_AUTHOR_SORT", type);
    }

    /**
     * Sort shared files.
     * 
     * @param type
     *            The sort type.
     */
    public void shareSortByShareTime(int type) {
        adapter.sort(new ShareNodeTimeSort(type));
        writePreferenceForSort("SHARE_RECIVE_TIME_SORT", type);
    }

    /**
     * Saves type under the given key and also under SHARE_RECIVE_CURRENT_SORT in the "settings"
     * file. For example, shareSortByAuthorName(2) writes 2 to both SHARE_RECIVE_AUTHOR_SORT and
     * SHARE_RECIVE_CURRENT_SORT. The current-sort key therefore holds only the last type value,
     * not which field was sorted.
     */
    void writePreferenceForSort(String sortType, int type) {
        SharedPreferences shareSet = context.getSharedPreferences(
                "settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = shareSet.edit();
        editor.putInt(sortType, type);
        editor.putInt("SHARE_RECIVE_CURRENT_SORT", type);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }
}
