/*
 * Shows the items the current user has shared with others, loaded 1000 at a time from
 * getSharedResourceByMe by offset, and handles taps, cancel requests and view-details requests on
 * them. Item callbacks come from the anonymous operation field, which the adapter receives through
 * initAdapterOperation. The operation, clickItem and the list loaders all reply to the one handler
 * field. That handler sets the MultiStateView to error or content, fills or trims the adapter,
 * advances pageNum, or opens the share screen with fetched node details. loadDataList empties the
 * list at once and resets pageNum before asking for the first page.
 */
package com.huawei.onebox.view.resolve;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.ActionShareActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.actions.ActionShare;
import com.huawei.onebox.actions.FileAction;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.adapter.MySendShareDisplayAdapter;
import com.huawei.onebox.callback.ShareNodeTypeSort;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.operation.group.MySendShareOperation;
import com.huawei.onebox.util.LogUtil;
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
 * The Class MySendShareDisplayResolve.
 */
public class MySendShareDisplayResolve extends
        MyShareDisplayResolve<INodeShareV2, MySendShareOperation<INodeShareV2>, MySendShareDisplayAdapter> {
    /**
     * Log tag used when a row for view details has neither file nor folder type.
     */
    protected final static String TAG = MySendShareDisplayResolve.class.getSimpleName();

    /**
     * Current click item's owner id.
     */
    private String clickedItemOwnerId = null;

    /**
     * Count of full pages received. getMoreDataList multiplies it by 1000 to get the starting
     * offset. While it is 0, the handler clears the old rows before adding a reply's rows.
     */
    private int pageNum = 0;

    /**
     * Backing list for the adapter. It hides the base class field of the same name.
     */
    List<INodeShareV2> datas = new ArrayList<INodeShareV2>();

    /**
     * Retry action for the error view's button. Unlike the receive list, it does not switch to the
     * loading state first; it only reloads.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadDataList();
        }
    };

    /**
     * Null when the one-argument constructor is used; the handler checks it before use.
     */
    private MultiStateView multiStateView;

    public MySendShareDisplayResolve(Context context) {
        super(context);
    }

    public MySendShareDisplayResolve(Context context, MultiStateView multiStateView) {
        super(context);
        this.multiStateView = multiStateView;
        // Hooks the retry button in the error layout. Only this constructor does so.
        multiStateView.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.button1)
                .setOnClickListener(listener);
    }

    @Override
    protected MySendShareDisplayAdapter initTemplateAdapter() {
        return new MySendShareDisplayAdapter(context, datas);
    }

    @Override
    protected MySendShareOperation<INodeShareV2> initAdapterOperation() {
        // Hands the adapter the operation field, so row actions reach its two callbacks rather
        // than this class.
        return operation;
    }

    /**
     * Callbacks the adapter calls for a row's cancel and view actions. Both send their requests
     * with handler as the reply target.
     */
    MySendShareOperation<INodeShareV2> operation = new MySendShareOperation<INodeShareV2>() {

        @Override
        public void onCancelShareItem(int index, final INodeShareV2 info) {
            // Confirmation dialog on the delete layout, with its prompt set to the cancel-share
            // message.
            AbsPopupMenuDialog cancelDialog = new AbsPopupMenuDialog(context,
                    R.style.dialog_upload, R.layout.dialog_filedelete) {
                @Override
                public void onInflaterFinished(View conventView) {
                    Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                    Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                    TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                    dialog_prompt_tv.setText(context.getString(R.string.action_share_promit_cancel_share));
                    dialog_cancal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    dialog_OK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                            SharedUserV2 targetId = new SharedUserV2();
                            // Both the target id and the type are null here, unlike the receive
                            // list, which passes the current user's id. The adapter drops info
                            // when the delete success reply arrives.
                            targetId.setId(null);
                            targetId.setType(null);
                            new ActionShare().deleteShareShips(context, targetId, info, handler);

                        }
                    });

                }
            };
            cancelDialog.show();
        }

        // Fetches node details. The handler's FILE_ACTION_GET_NODE_INFOMATION case expects a
        // FileFolderInfo and opens the share screen with it.
        @Override
        public void onViewShareItem(int index, INodeShareV2 info) {
            // get file info from file list
            if (info.getType().byteValue() == FileType.File.value()) {
                // Files and folders use different actions. Files pass the whole item, while
                // folders pass the owner and node ids as strings.
                new FileAction().getNodeInfomationFromServer(context, info, handler);
            }
            else if (info.getType().byteValue() == FileType.Folder.value()) {// get folder info from folder list
                new FolderAction().getNodeInfomationFromServer(context,
                        info.getOwnerId().toString(), info.getNodeId().toString(), handler);
            }
            else {
                // Items of any other type send no request, so the share screen is not opened for
                // them.
                LogUtil.e(TAG, "unknow type");
            }
        }
    };

    /**
     * Does nothing here. The OPEN_FOLDER folder listing is delivered to it together with the clicked
     * item's owner id.
     */
    protected void openFolder(String ownerId, PagedList<FileFolderInfo> pagedList) {

    }

    /**
     * Example: with pageNum 2, the request asks for 1000 items starting at offset 2000.
     */
    @Override
    protected void getMoreDataList() {
        new ActionShare().getSharedResourceByMe(context, pageNum * 1000,
                1000, handler);

    }

    @Override
    protected void loadDataList() {
        // Clears the adapter and redraws it empty before the request, so the list stays blank
        // until the first reply. The handler clears again at pageNum 0 before adding rows.
        adapter.cleanListDatasAndNotify();
        pageNum = 0;
        // send msg for loading list data
        new ActionShare().getSharedResourceByMe(context, 0, 1000,
                handler);

    }

    @Override
    protected void clickItem(View clickView, int position, long id, INodeShareV2 data) {
        // Stored for the OPEN_FOLDER reply, which is passed this owner id.
        clickedItemOwnerId = data.getOwnerId().toString();

        // Files open through openMyShareINodeFile. Folders are listed, with the reply returning as
        // OPEN_FOLDER. Other types do nothing.
        if (data.getType().byteValue() == FileType.File.value()) {

            new ActionShare().openMyShareINodeFile(context, data, handler);

        }
        else if (data.getType().byteValue() == FileType.Folder.value()) {
            FolderAction action = new FolderAction();
            action.openFolder(context, MessageCode.OPEN_FOLDER, data.getOwnerId()
                    .toString(), data.getNodeId().toString(), data.getName(), 0, handler);
        }

    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Result codes INTENT_RESPONSE_MYSHARE_CANCELED and INTENT_RESPONSE_MYSHARE_UNKNOW reload the
        // whole list, INTENT_RESPONSE_MYSHARE is ignored, and any other code goes to
        // the base class.
        switch (requestCode) {
            case IntentConstant.INTENT_RESPONSE_MYSHARE:
                // do nothing
                break;
            case IntentConstant.INTENT_RESPONSE_MYSHARE_CANCELED:
                loadDataList();
                break;
            case IntentConstant.INTENT_RESPONSE_MYSHARE_UNKNOW:
                loadDataList();
                break;
            default:
                super.onActivityResult(requestCode, data);
        }
    }

    /**
     * Sort shared files.
     * 
     * @param type
     *            The sort type.
     */
    public void shareSortByFileName(int type) {
        // This list has only the file name sort. The type is written to both
        // SHARE_SEND_CURRENT_SORT and SHARE_SEND_FILENAME_SORT in the same "settings" file the
        // receive list uses, and the SHARE_SEND prefix keeps the keys apart.
        adapter.sort(new ShareNodeTypeSort(type));
        SharedPreferences shareSet = context.getSharedPreferences(
                "settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = shareSet.edit();
        editor.putInt("SHARE_SEND_CURRENT_SORT", type);
        editor.putInt("SHARE_SEND_FILENAME_SORT", type);
        editor.commit();
    }

    ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {

        @Override
        public void handleMessage(Message msg) {
            // A ClientException reply shows the error view and any other reply shows the content
            // view, so every message ends the loading state.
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

            // Here SHARE_ACTION_GET_SHARE_RESOURCE_BYME carries the rows and
            // SHARE_ACTION_GET_SHARE_RESOURCE_TOME is ignored, the reverse of the receive list.
            switch (msg.what) {
                case MessageCode.OPEN_FOLDER:
                    // clickedItemOwnerId holds the owner of the folder tapped most recently,
                    // because clickItem stores it before the request.
                    openFolder(clickedItemOwnerId, (PagedList<FileFolderInfo>) msg.obj);
                    break;
                case UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS:
                    // After a cancel succeeds, the reply object is cast to the share item and
                    // removed from the adapter, with no reload.
                    adapter.removeData((INodeShareV2) msg.obj);
                    break;
                case UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_BYME: {
                    // Ends the pull-to-refresh indicator before the rows are updated.
                    onRefreshComplete();
                    @SuppressWarnings("unchecked")
                    List<INodeShareV2> listdata = (List<INodeShareV2>) msg.obj;

                    // Example: at pageNum 0, a reply of 1000 rows clears the old rows, adds the
                    // new ones and moves pageNum to 1, so the next getMoreDataList starts at
                    // offset 1000. A reply of fewer than 1000 rows leaves pageNum unchanged.
                    if (pageNum == 0) {
                        adapter.cleanListDatasOnly();
                    }
                    adapter.addDatas(listdata);
                    adapter.notifyDataSetChanged();

                    // pageNum advances after a reply holding a full page of 1000 items.
                    if (listdata.size() >= 1000) {
                        pageNum++;
                    }

                }
                    break;
                case UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_TOME:
                    break;

                case UiConstant.FILE_ACTION_GET_NODE_INFOMATION:
                    // Reply to onViewShareItem. The fetched node goes into the intent under
                    // "intent_share_data", and ActionShareActivity is started with it.
                    FileFolderInfo fileInfo = (FileFolderInfo) msg.obj;
                    Intent intent = new Intent(context, ActionShareActivity.class);
                    intent.putExtra("intent_share_data", fileInfo);
                    context.startActivity(intent);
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
            return context;
        }
    };

}
