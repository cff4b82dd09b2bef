/*
 * Lets the user pick a destination folder, then runs the move, copy or save the caller asked for
 * and returns the outcome as the activity result. onCreate reads the launch bundle under
 * "intent_search_target_data". When that bundle names a target owner, a TargetSearchDisplayResolve
 * lists that owner's folders and reports each opened folder back through onItemOpend, which keeps
 * currentFolderId current. The confirm button dispatches on the "intent_comefrom_request" code to
 * one action method, and each of those hands msgHandler to an action class. msgHandler turns the
 * reply code into setResult and finish, so the result code the caller sees is usually the message
 * code itself, while back and the left button climb the folder history before leaving with
 * INTENT_RESPONSE_SEARCH_TARGET_NULL.
 */
package com.huawei.onebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.actions.ActionShare;
import com.huawei.onebox.actions.FileAction;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.actions.NodeAction;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.resolve.TargetSearchDisplayResolve;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;

public class TargetFolderBrowserActivity extends BaseTitleActivity {
    /**
     * Stays null when the launch bundle has no target owner; onLeftClicked, onRightClicked and
     * onBackPressed test currentOwnerId first and leave before they would touch it.
     */
    TargetSearchDisplayResolve displayResolve = null;
    PullToRefreshListView dataShowView;
    /**
     * Target folder id handed to every action; it starts as "0" and is replaced each time
     * onItemOpend reports an opened folder, so a confirm before any folder is opened uses "0".
     */
    String currentFolderId = "0";
    /**
     * A blank owner means no display resolve is built. Every button then just returns result
     * INTENT_RESPONSE_SEARCH_TARGET_NULL.
     */
    String currentOwnerId = "";
    /**
     * Launch intent and its search bundle; either may be null, and the result paths create empty
     * ones on demand so setResult always receives an Intent.
     */
    Intent intent = null;
    Bundle bundle = null;
    // 只有在批量移动的时候才会出现，为处理当目的目录是被移动文件夹其中一个的子目录的时候作处理（如果发现目的目录在被移动文件夹的子目录上，此值为true）
    Boolean moveTargetIsSelfSub = false;
    /**
     * Filled by NODES_ACTION_MOVE_ITEM_SUCCESS messages and returned whole on
     * NODES_ACTION_MOVE_ALL_SUCCESS, NODES_ACTION_MOVE_SOME_SUCCESS and NODES_ACTION_MOVE_CANCAL.
     * It is never cleared here, so entries build up for the life of the activity.
     */
    ArrayList<FileFolderInfo> successList = new ArrayList<FileFolderInfo>();

    /**
     * The layout must be set before findViewById, and the resolve is built only once the target
     * owner is known because it is created for that owner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_folder_browser);
        switchTypeTwo();
        rightOperation.setText("确定");
        dataShowView = (PullToRefreshListView) findViewById(R.id.file_action_content_list);
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getBundleExtra("intent_search_target_data");
        }
        String titleName = "";
        if (bundle != null) {
            currentOwnerId = bundle.getString("intent_target_resource_owjer");
            titleName = bundle.getString("intent_title_name");
            if (!StringUtil.isBlank(currentOwnerId)) {
                // The anonymous subclass keeps the folder id, the title and the self-move flag in
                // step with the user's navigation.
                displayResolve = new TargetSearchDisplayResolve(this, currentOwnerId, titleName) {
                    @Override
                    protected void onItemOpend(String currentId, String titleName) {
                        currentFolderId = currentId;
                        // A null title leaves the current title text unchanged.
                        if (titleName != null) {
                            setTitleText(titleName);
                        }
                    }

                    @Override
                    public void openParentFolder() {
                        // super runs first, so the check below sees currentFolderId as it stands
                        // after the step up; if that id belongs to a moved folder the flag is
                        // cleared. Example: moving folder A while inside A/B/C, going up to B
                        // leaves the flag set, and only a step up that lands on A's id clears it.
                        super.openParentFolder();
                        if (moveTargetIsSelfSub) {
                            // 回到被移动的文件夹本身时，目的目录不再处于其子目录中
                            ArrayList<FileFolderInfo> movedDatas = (ArrayList<FileFolderInfo>) bundle
                                    .getSerializable("NODE_MOVE_DATAS");
                            if (movedDatas != null && !movedDatas.isEmpty()) {
                                for (FileFolderInfo info : movedDatas) {
                                    if (info.getIsFile() == 0
                                            && info.getId().equals(currentFolderId)) {
                                        moveTargetIsSelfSub = false;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void openFolder(int index, FileFolderInfo selectItem) {
                        // Once the flag is set, deeper opens skip the check, so it stays true
                        // however far down the user goes; entries whose getIsFile() is not 0 never
                        // set it.
                        super.openFolder(index, selectItem);
                        if (!moveTargetIsSelfSub) {
                            // 打开的是要移动的文件夹之一时，之后的目的目录都处于其子目录中
                            ArrayList<FileFolderInfo> movedDatas = (ArrayList<FileFolderInfo>) bundle
                                    .getSerializable("NODE_MOVE_DATAS");
                            if (movedDatas != null && !movedDatas.isEmpty()) {
                                for (FileFolderInfo info : movedDatas) {
                                    if (info.getIsFile() == 0
                                            && info.getId().equals(selectItem.getId())) {
                                        moveTargetIsSelfSub = true;
                                    }
                                }
                            }
                        }
                    }

                };
                displayResolve.initComponent(dataShowView);
                displayResolve.binddingAdapter();
            }
        }
        // A missing or blank title from the bundle falls back to the my_cloud_drive string.
        if (StringUtil.isBlank(titleName)) {
            currentTitle.setText(R.string.my_cloud_drive);
        } else {
            currentTitle.setText(titleName);
        }
    }

    /**
     * A history stack of one entry is the starting folder, so only a deeper position steps up; at
     * the start the activity leaves with INTENT_RESPONSE_SEARCH_TARGET_NULL, exactly as
     * onBackPressed does.
     */
    @Override
    protected void onLeftClicked(View view) {
        // With no owner there is nothing to browse, so the activity leaves with result
        // INTENT_RESPONSE_SEARCH_TARGET_NULL.
        if (StringUtil.isBlank(currentOwnerId)) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
            return;
        }
        if (displayResolve.getHistoryStack().size() > 1) {
            displayResolve.openParentFolder();
        } else {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
        }
    }

    /**
     * The request code from the launch bundle chooses the action. Each action reports back through
     * msgHandler, and the activity closes only when a result code arrives there. An unknown code
     * only shows a toast and keeps the activity open.
     */
    @Override
    protected void onRightClicked(View view) {
        if (StringUtil.isBlank(currentOwnerId)) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
            return;
        }
        switch (bundle.getInt("intent_comefrom_request")) {
            case 34:// 转存
                shareSaveAction();
                break;
            case 131:
                teamTransfer();
                break;
            case 130:// 团队文件移动
                teamMoveAction();
                break;
            case 19:// 个人flie转入团队空间
                fileTranslateTema();
                break;
            case 18:// 文件或者文件夹移动
                fileMoveAction();
                break;
            default:
                Toast.makeText(this, "其他请求", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Also called from the resolve's onItemOpend so the title follows the opened folder.
     */
    public void setTitleText(String titleName) {
        currentTitle.setText(titleName);
    }

    /**
     * A浏览到的目标文件夹即是移动的目标文件夹
     */

    void fileMoveAction() {
        // A non-empty NODE_MOVE_DATAS list means a batch move through NodeAction, whose replies
        // are the NODES_ACTION_MOVE_* codes. Otherwise the single item under intent_data_extends_1
        // is moved and answers with NODE_ACTION_MOVE_SUCCESS.
        ArrayList<FileFolderInfo> fileFolderInfos = (ArrayList<FileFolderInfo>) bundle
                .getSerializable("NODE_MOVE_DATAS");
        if (fileFolderInfos != null && !fileFolderInfos.isEmpty()) {
            // 判断目的目录是否在被移动的文件夹之下，如果是，不能移动
            if (moveTargetIsSelfSub) {
                // Only a toast; no request is sent and the activity stays open so the user can
                // pick another folder.
                Toast.makeText(this, R.string.move_target_is_selfsub,
                        Toast.LENGTH_SHORT).show();
            } else {
                NodeAction nodeController = new NodeAction();
                nodeController.moveNodes(this, msgHandler, 113,
                        fileFolderInfos, currentFolderId, currentOwnerId);
            }
        } else {
            FileFolderInfo fileFolderInfo = (FileFolderInfo) bundle
                    .getSerializable("intent_data_extends_1");
            if (StringUtil.isNotBlank(currentFolderId) && StringUtil.isNotBlank(currentOwnerId)) {
                // The item's own getIsFile() picks file or folder move; a value matching neither
                // type sends nothing and the activity stays open.
                if (fileFolderInfo.getIsFile() == FileType.File.value()) {
                    FileAction controller = new FileAction();
                    controller.moveFile(this, UiConstant.NODE_ACTION_MOVE_SUCCESS, fileFolderInfo, currentFolderId,
                            currentOwnerId, msgHandler);
                } else if (fileFolderInfo.getIsFile() == FileType.Folder.value()) {
                    FolderAction controller = new FolderAction();
                    controller.moveFolder(this, UiConstant.NODE_ACTION_MOVE_SUCCESS, fileFolderInfo, currentFolderId,
                            currentOwnerId, msgHandler);
                }
            } else {
                // Only logged; the user gets no feedback and the activity stays open.
                LogUtil.e(TAG, "some fileds is empty!");
            }
        }
    }

    /**
     * 以传入的源资源的类型、ID和owID为源，将其转存到当前浏览到的目标文件夹中
     */
    void shareSaveAction() {
        // Reads the bundle again from the intent into a local that shadows the field, using the
        // same key onCreate read.
        Bundle bundle = intent.getBundleExtra("intent_search_target_data");
        int resourceType = bundle.getInt("intent_source_resource_type");
        String resourceID = bundle.getString("intent_source_resource_id");
        String resourceOwner = bundle.getString("intent_source_resource_owjer");
        // The source is given by separate id and owner extras, not by a FileFolderInfo, and all
        // four ids must be non-blank; the reply code is SHARE_ACTION_SAVE_SHARE_RESOURCE.
        if (StringUtil.isNotBlank(resourceID)
                && StringUtil.isNotBlank(resourceOwner)
                && StringUtil.isNotBlank(currentFolderId)
                && StringUtil.isNotBlank(currentOwnerId)) {
            // A resource type that is neither file nor folder sends no request and leaves the
            // activity open.
            if (resourceType == FileType.File.value()) {
                new ActionShare().copyShareFile(TargetFolderBrowserActivity.this,
                        UiConstant.SHARE_ACTION_SAVE_SHARE_RESOURCE, resourceOwner, resourceID, currentOwnerId,
                        currentFolderId, msgHandler);
            } else if (resourceType == FileType.Folder.value()) {
                new ActionShare().copyShareFolder(TargetFolderBrowserActivity.this, UiConstant.SHARE_ACTION_SAVE_SHARE_RESOURCE,
                        resourceOwner, resourceID, currentOwnerId, currentFolderId, msgHandler);
            }
        } else {
            LogUtil.e(TAG, "some fileds is empty!");
        }
    }

    /**
     * Moves the single item under "intent_data_extends_1" into the open folder. Its result comes
     * back as MOVE_SUCCESS.
     */
    void teamMoveAction() {
        // The type comes from the intent_source_resource_type extra, not from the item itself as
        // in fileMoveAction.
        int resourceType = bundle.getInt("intent_source_resource_type");
        FileFolderInfo sourceInfo = (FileFolderInfo) bundle
                .getSerializable("intent_data_extends_1");
        if (StringUtil.isNotBlank(currentFolderId) && StringUtil.isNotBlank(currentOwnerId)) {
            if (resourceType == FileType.File.value()) {
                FileAction controller = new FileAction();
                controller.moveFile(this, MessageCode.MOVE_SUCCESS, sourceInfo, currentFolderId,
                        currentOwnerId, msgHandler);
            } else if (resourceType == FileType.Folder.value()) {
                FolderAction controller = new FolderAction();
                controller.moveFolder(this, MessageCode.MOVE_SUCCESS, sourceInfo,
                        currentFolderId, currentOwnerId, msgHandler);
            }
        } else {
            LogUtil.e(TAG, "some fileds is empty!");
        }
    }


    /**
     * Copies the resource given by id and owner extras into the open folder. Its result comes back
     * as TRANSFER_TO_MY_FILE_SUCCESS.
     */
    void teamTransfer() {
        // Same checks and copy calls as shareSaveAction, but it reads the bundle field and the
        // reply code is TRANSFER_TO_MY_FILE_SUCCESS.
        int resourceType = bundle.getInt("intent_source_resource_type");
        String resourceID = bundle.getString("intent_source_resource_id");
        String resourceOwner = bundle.getString("intent_source_resource_owjer");
        if (StringUtil.isNotBlank(resourceID)
                && StringUtil.isNotBlank(resourceOwner)
                && StringUtil.isNotBlank(currentFolderId)
                && StringUtil.isNotBlank(currentOwnerId)) {
            if (resourceType == FileType.File.value()) {
                new ActionShare().copyShareFile(TargetFolderBrowserActivity.this,
                        MessageCode.TRANSFER_TO_MY_FILE_SUCCESS, resourceOwner, resourceID, currentOwnerId,
                        currentFolderId, msgHandler);
            } else if (resourceType == FileType.Folder.value()) {
                new ActionShare().copyShareFolder(TargetFolderBrowserActivity.this,
                        MessageCode.TRANSFER_TO_MY_FILE_SUCCESS, resourceOwner, resourceID, currentOwnerId,
                        currentFolderId, msgHandler);
            }
        } else {
            LogUtil.e(TAG, "some fileds is empty!");
        }
    }


    /**
     * 最终的目标A必须是团队空间的文件夹
     */
    void fileTranslateTema() {
        // Batch items use the "datas" key, not "NODE_MOVE_DATAS", and report
        // NODES_ACTION_COPY_ALL_SUCCESS. A single item is copied using its own owner and id and
        // reports TRANSFER_TO_MY_TEAM_SUCCESS.
        ArrayList<FileFolderInfo> datas = (ArrayList<FileFolderInfo>) bundle
                .getSerializable("datas");
        // An empty or missing batch list falls through to the single-item path below.
        if (datas != null && !datas.isEmpty()) {
            // 批量转入团队空间到团队目录
            if (StringUtil.isNotBlank(currentFolderId) && StringUtil.isNotBlank(currentOwnerId)) {
                NodeAction action = new NodeAction();
                action.saveToTeamSpace(this, msgHandler, UiConstant.NODES_ACTION_COPY_ALL_SUCCESS,
                        datas, currentFolderId, currentOwnerId);
            } else {
                LogUtil.e(TAG, "some fileds is empty!");
            }
        } else {
            int resourceType = bundle.getInt("intent_source_resource_type");
            FileFolderInfo sourceInfo = (FileFolderInfo) bundle
                    .getSerializable("intent_data_extends_1");
            if (StringUtil.isNotBlank(currentFolderId) && StringUtil.isNotBlank(currentOwnerId)) {
                if (resourceType == FileType.File.value()) {
                    // Source owner and id come from the item itself, not from the separate owner
                    // and id extras that teamTransfer uses.
                    new ActionShare().copyShareFile(TargetFolderBrowserActivity.this,
                            MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS, sourceInfo.getOwnerId(),
                            sourceInfo.getId(), currentOwnerId, currentFolderId, msgHandler);
                } else if (resourceType == FileType.Folder.value()) {
                    new ActionShare().copyShareFolder(TargetFolderBrowserActivity.this,
                            MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS, sourceInfo.getOwnerId(),
                            sourceInfo.getId(), currentOwnerId, currentFolderId, msgHandler);
                }
            } else {
                LogUtil.e(TAG, "some fileds is empty!");
            }
        }
    }

    // 处理各操作的结果并返回给调用方
    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {
        // Creating intent and bundle on demand lets each branch attach results even when the
        // activity was launched without them. Each result branch passes its message code straight
        // to setResult before finish.
        @Override
        public void handleMessage(Message msg) {
            if (intent == null) {
                intent = new Intent();
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            switch (msg.what) {
                case MessageCode.MOVE_SUCCESS:
                    setResult(MessageCode.MOVE_SUCCESS, intent);
                    finish();
                    break;
                case MessageCode.TRANSFER_TO_MY_FILE_SUCCESS:
                    setResult(MessageCode.TRANSFER_TO_MY_FILE_SUCCESS, intent);
                    finish();
                    break;
                case MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS:
                    setResult(MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS, intent);
                    finish();
                    break;
                case UiConstant.SHARE_ACTION_SAVE_SHARE_RESOURCE:
                    setResult(UiConstant.SHARE_ACTION_SAVE_SHARE_RESOURCE, intent);
                    finish();
                    break;
                case UiConstant.NODE_ACTION_MOVE_SUCCESS:
                    // The moved item goes back into the same bundle under intent_data_extends_1,
                    // so the returned bundle still carries whatever input keys it already held.
                    FileFolderInfo info = (FileFolderInfo) msg.obj;
                    bundle.putSerializable("intent_data_extends_1", info);
                    intent.putExtra("intent_search_target_data", bundle);
                    setResult(UiConstant.NODE_ACTION_MOVE_SUCCESS, intent);
                    finish();
                    break;
                case UiConstant.NODE_ACTION_MOVE_CANCEL:
                    setResult(UiConstant.NODE_ACTION_MOVE_CANCEL, intent);
                    finish();
                    break;
                case UiConstant.SHARE_ACTION_SAVE_CANCEL:
                    setResult(UiConstant.SHARE_ACTION_SAVE_CANCEL, intent);
                    finish();
                    break;
                case UiConstant.NODES_ACTION_MOVE_ALL_SUCCESS:

                    // Returns the items gathered in successList from earlier item messages, not
                    // msg.obj.
                    ArrayList<FileFolderInfo> fileFolderInfoArrayList = successList;
                    bundle.putSerializable("intent_data_extends_1", fileFolderInfoArrayList);
                    intent.putExtra("intent_search_target_data", bundle);
                    setResult(UiConstant.NODES_ACTION_MOVE_ALL_SUCCESS, intent);
                    finish();
                    break;
                case UiConstant.NODES_ACTION_MOVE_ITEM_SUCCESS:
                    FileFolderInfo fileFolderInfo = (FileFolderInfo) msg.obj;
                    // Only records the item and leaves the activity open. A later
                    // NODES_ACTION_MOVE_ALL_SUCCESS, NODES_ACTION_MOVE_SOME_SUCCESS or
                    // NODES_ACTION_MOVE_CANCAL returns the list.
                    successList.add(fileFolderInfo);
                    break;
                // Same return as the all-success branch: the gathered list under
                // intent_data_extends_1, with its own result code.
                case UiConstant.NODES_ACTION_MOVE_SOME_SUCCESS:
                    ArrayList<FileFolderInfo> fileFolderInfoArrayList1 = successList;
                    bundle.putSerializable("intent_data_extends_1", fileFolderInfoArrayList1);
                    intent.putExtra("intent_search_target_data", bundle);
                    setResult(UiConstant.NODES_ACTION_MOVE_SOME_SUCCESS, intent);
                    finish();
                    break;
                // A cancelled batch still returns the items moved so far.
                case UiConstant.NODES_ACTION_MOVE_CANCAL:
                    ArrayList<FileFolderInfo> fileFolderInfoArrayList2 = successList;
                    bundle.putSerializable("intent_data_extends_1", fileFolderInfoArrayList2);
                    intent.putExtra("intent_search_target_data", bundle);
                    setResult(UiConstant.NODES_ACTION_MOVE_CANCAL, intent);
                    finish();
                    break;
                case UiConstant.NODES_ACTION_MOVE_TAGET_SAME_PARENT:
                    // Only a toast; the activity stays open so another target can be chosen.
                    Toast.makeText(TargetFolderBrowserActivity.this, R.string.move_target_no_change, Toast.LENGTH_SHORT).show();
                    break;
                // Copy outcomes return only the code, with no item data attached.
                case UiConstant.NODES_ACTION_COPY_ALL_SUCCESS:
                    setResult(UiConstant.NODES_ACTION_COPY_ALL_SUCCESS, intent);
                    finish();
                    break;
                case UiConstant.NODES_ACTION_COPY_SOME_SUCCESS:
                    setResult(UiConstant.NODES_ACTION_COPY_SOME_SUCCESS, intent);
                    finish();
                    break;
                case UiConstant.NODES_ACTION_COPY_TEMA_CANCEL:
                    setResult(UiConstant.NODES_ACTION_COPY_TEMA_CANCEL, intent);
                    finish();
                    break;
                default:
                    // Codes not listed here are left to ClientExceptionRelateHandler's own
                    // handling.
                    super.handleMessage(msg);
                    break;
            }
        }

        @Override
        public Context getContext() {
            return TargetFolderBrowserActivity.this;
        }
    };

    @Override
    public void onBackPressed() {
        if (StringUtil.isBlank(currentOwnerId)) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
            return;
        }
        if (displayResolve.getHistoryStack().size() > 1) {
            displayResolve.openParentFolder();
        } else {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
        }
    }
}
