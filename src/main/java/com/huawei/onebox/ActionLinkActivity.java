package com.huawei.onebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.huawei.onebox.actions.NodeAction;
import com.huawei.onebox.adapter.LinkListAdapter;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;

import java.util.ArrayList;
import java.util.List;

/**
 * The share links of one file or folder, passed as "intent_link_data" (request 48). The links are
 * read from the server; a node with none yet (404 NoSuchLink, or an empty list) gets one created.
 * The title's add button creates another. A created link opens EditLinkActivity with action 144,
 * where leaving without saving deletes it again; a row's edit button opens it with action 145.
 * The saved link (result 144) replaces its row or joins the list. Once a link was created, saved
 * or deleted, the screen answers 49 with the node under "intent_link_data".
 */
public class ActionLinkActivity extends BaseTitleActivity {

    private static final String LOG_TAG = ActionLinkActivity.class.getSimpleName();

    private FileFolderInfo mInfo;

    private List<LinkInfoV3> linkList = new ArrayList<LinkInfoV3>();

    private LinkListAdapter adapter;

    private NodeAction nodeAction = new NodeAction();

    /**
     * True while the link list request is out, so that its NoSuchLink means "no link yet".
     */
    private boolean listing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_link);
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);
        mInfo = (FileFolderInfo) getIntent().getSerializableExtra(IntentConstant.INTENT_LINK_DATA);
        switchTypeOne();
        setCurrentTitle(R.string.link);
        setCurrentRightIcon(R.mipmap.ic_menu_share_add);

        adapter = new LinkListAdapter(this, R.layout.link_list_item, mInfo, linkList) {
            @Override
            public void editLink(FileFolderInfo node, LinkInfoV3 linkInfo) {
                // The edit screen needs the access code rule too; LINK_CONFIG brings it.
                nodeAction.getLinkConfig(ActionLinkActivity.this, node, linkInfo, msgHandler);
            }

            @Override
            public void deleteLink(FileFolderInfo node, LinkInfoV3 linkInfo) {
                confirmDelete(node, linkInfo);
            }
        };
        ((ListView) findViewById(R.id.link_list)).setAdapter(adapter);

        listing = true;
        nodeAction.getLinkList(this, mInfo, msgHandler);
    }

    @Override
    protected void onLeftClicked(View clickView) {
        finish();
    }

    @Override
    protected void onRightClicked(View clickView) {
        nodeAction.createLink(this, mInfo, msgHandler);
    }

    private void confirmDelete(final FileFolderInfo node, final LinkInfoV3 linkInfo) {
        final ClouddriveDialog dialog = new ClouddriveDialog(this, R.style.dialog_upload,
                R.layout.dialog_linkdelete);
        View conventView = dialog.getConventView();
        Button cancel = (Button) conventView.findViewById(R.id.dialog_del_link_cancel_bt);
        Button ok = (Button) conventView.findViewById(R.id.dialog_del_link_ok_bt);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                nodeAction.deleteLink(ActionLinkActivity.this, node, linkInfo, msgHandler);
            }
        });
        dialog.show();
    }

    private void openEditLink(int action, Bundle linkData) {
        Intent intent = new Intent(this, EditLinkActivity.class);
        // EditLinkActivity reads its mode from the action as a number.
        intent.setAction(String.valueOf(action));
        intent.putExtras(linkData);
        startActivityForResult(intent, action);
    }

    /**
     * Puts the link in place of the row with the same id, or at the end.
     */
    private void showLink(LinkInfoV3 linkInfo) {
        int at = indexOfLink(linkInfo.getId());
        if (at < 0) {
            linkList.add(linkInfo);
        } else {
            linkList.set(at, linkInfo);
        }
        adapter.notifyDataSetChanged();
    }

    /** The row of the link with that id, or -1. */
    private int indexOfLink(String id) {
        for (int i = 0; i < linkList.size(); i++) {
            if (TextUtils.equals(linkList.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    private void linksChanged() {
        Intent result = new Intent();
        result.putExtra(IntentConstant.INTENT_LINK_DATA, mInfo);
        setResult(IntentConstant.INTENT_RESPONSE_LINK, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditLinkActivity answers 144 with the saved link for both of its modes.
        if (resultCode == IntentConstant.LINK_CREATE_FINISH && data != null) {
            LinkInfoV3 saved = (LinkInfoV3) data.getSerializableExtra("LinkInfo");
            if (saved != null) {
                showLink(saved);
                linksChanged();
            }
        } else if (requestCode == IntentConstant.LINK_CREATE_FINISH && linkList.isEmpty()) {
            // The node's first link was left unsaved, so EditLinkActivity deleted it: nothing to
            // show here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
    }

    private ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageCode.LINK_LIST: {
                    listing = false;
                    List<LinkInfoV3> links = (List<LinkInfoV3>) msg.obj;
                    if (links == null || links.isEmpty()) {
                        nodeAction.createLink(ActionLinkActivity.this, mInfo, msgHandler);
                    } else {
                        linkList.clear();
                        linkList.addAll(links);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case MessageCode.LINK_CREATE:
                    linksChanged();
                    openEditLink(IntentConstant.LINK_CREATE_FINISH, msg.getData());
                    break;
                case MessageCode.LINK_CONFIG:
                    openEditLink(IntentConstant.LINK_UPDATE_FINISH, msg.getData());
                    break;
                case MessageCode.LINK_DELETE: {
                    int at = indexOfLink(((LinkInfoV3) msg.obj).getId());
                    if (at >= 0) {
                        linkList.remove(at);
                    }
                    adapter.notifyDataSetChanged();
                    linksChanged();
                    break;
                }
                default:
                    // An error answer; a NoSuchLink for the list is taken as "no link yet" here.
                    super.handleMessage(msg);
                    listing = false;
                    break;
            }
        }

        @Override
        protected void onException_404_NoSuchLink(Message msg, String specificalErrorCode) {
            if (listing) {
                listing = false;
                nodeAction.createLink(ActionLinkActivity.this, mInfo, msgHandler);
            } else {
                super.onException_404_NoSuchLink(msg, specificalErrorCode);
            }
        }

        @Override
        public Context getContext() {
            return ActionLinkActivity.this;
        }
    };
}
