/*
 * Runs file and folder operations against the remote drive service on a background task and
 * reports the results to a caller-supplied Handler as Message objects. Each public method hands a
 * RealTaskRunnable to executeRunTask. Its doTask makes the SDK or service calls, updates the local
 * file and folder DAOs or the download queue, and, in most methods, sends messages whose what
 * field is a UiConstant or MessageCode value or an HTTP status code. Copy and move first run
 * without auto-rename and set aside nodes that hit a repeat-name conflict. They then throw one
 * conflict exception, and their filterException override shows a dialog whose OK button retries
 * only those nodes with auto-rename. Sync walks a folder tree through server listings, while cache
 * cleanup walks it through the rows held in the local DAOs.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFileDao;
import com.huawei.onebox.database.IFolderDao;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.DownloadThumbnailTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.NodeClient;
import com.huawei.sharedrive.sdk.android.util.StringUtil;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Declares no fields of its own. Per-call state such as the conflict lists lives in the runnable
 * that each call creates, so two calls do not share it.
 */
public class NodeAction extends BaseAction {

    /**
     * Downloads each file or folder in datas on the task thread and reports once at the end, not
     * per node. The message carries msgCode, the failed nodes as obj, the input count in arg1 and
     * the failure count in arg2. Example: 5 nodes of which 2 throw ClientException give arg1 = 5,
     * arg2 = 2 and a two-element list. A node whose type is neither file nor folder is counted in
     * total but is neither downloaded nor counted as an error. isUpdateSync is passed unchanged to
     * each DownloadEntity.
     */
    public void downloadNodes(final Context context, final Handler msgHandler, final int msgCode,
            final List<FileFolderInfo> datas, final boolean isUpdateSync) {
        // Null or empty input returns before any task starts, so the handler receives no message
        // at all.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        executeRunTask(new RealTaskRunnable(context, msgHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // These failures are collected across the loop and sent together in the single
                // message at the end.
                List<FileFolderInfo> errorList = new ArrayList<>();
                int total = datas.size();
                int errorCount = 0;
                for (FileFolderInfo node : datas) {
                    try {
                        // Type is read with getType here, while deleteNodes and the copy methods
                        // read getIsFile; each is compared against the FileType values.
                        if (node.getType() == FileType.File.value()) {
                            // A new DownloadEntity is built for each node. Only ClientException is
                            // caught per node, so one failing node does not stop the rest of the
                            // list.
                            DownloadEntity entity = new DownloadEntity(context, msgHandler, node, isUpdateSync);
                            entity.startDownloadFile();
                        } else if (node.getType() == FileType.Folder.value()) {
                            DownloadEntity entity = new DownloadEntity(context, msgHandler, node, isUpdateSync);
                            entity.startDownloadFolder();
                        }
                    } catch (ClientException e) {
                        errorList.add(node);
                        errorCount++;
                    }
                }
                Message msg = msgHandler.obtainMessage();
                msg.what = msgCode;
                msg.obj = errorList;
                msg.arg1 = total;
                msg.arg2 = errorCount;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Deletes each node on the server and sends one message per node. On success it sends
     * messageCode with the node as obj; on failure it sends the HTTP status code with the
     * ClientException as obj. No summary message follows, so a caller that needs to know when
     * every node is done must count the replies against datas.size(). A node that is neither file
     * nor folder makes no call but still reports messageCode.
     */
    public void deleteNodes(final Context context, final Handler msgHandler, final int messageCode,
            final List<FileFolderInfo> datas) {
        // Null or empty input starts no task and sends nothing.
        if (datas == null || datas.isEmpty()) {
            return;
        }

        executeRunTask(new RealTaskRunnable(context, msgHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                for (FileFolderInfo node : datas) {
                    // A new Message is obtained for each node, because a Message that has been
                    // sent belongs to the queue and cannot be sent again.
                    Message msg = msgHandler.obtainMessage();
                    try {
                        if (node.getIsFile() == FileType.File.value()) {
                            // The server delete runs first. If it throws, the remaining steps are
                            // skipped, so the local cache and thumbnail of that file are kept.
                            ServiceFactory.getRemoteFileService().deleteFile(node);
                            // to delete the cache of file
                            ServiceFactory.instance(context).getLocalFileService().deleteFile(node);
                            // Removes the cached thumbnail, which is located by owner, node id and
                            // name.
                            DirectoryUtil.deleteFileThumbnailPath(context, node.getOwnerBy(),
                                    node.getId(), node.getName());
                        } else if (node.getIsFile() == FileType.Folder.value()) {
                            // Folders are deleted only on the server; no local cache, thumbnail or
                            // DAO row is removed for them here.
                            ServiceFactory.getRemoteFolderService().deleteFolder(node);
                        }
                        msg.what = messageCode;
                        msg.obj = node;
                    } catch (ClientException e) {
                        msg.what = e.getStatusCode();
                        msg.obj = e;
                    }
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * save to team space
     *
     * @param context
     * @param datas
     * @param targetFolderId
     * @param targetOwnerId
     */
    public void saveToTeamSpace(final Context context, final Handler msgHandler,
            final int messageCode, final List<FileFolderInfo> datas,
            final String targetFolderId, final String targetOwnerId) {
        // Returns without sending any message when there is nothing to copy or either target id is
        // blank.
        if (datas == null || datas.isEmpty() || StringUtil.isBlank(targetFolderId)
                || StringUtil.isBlank(targetOwnerId)) {
            return;
        }

        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            // Holds the nodes whose copy failed with a repeat-name conflict. doTask fills it, and
            // the dialog's OK handler in filterException passes exactly these nodes to
            // copyWithAutoRename.
            ArrayList<FileFolderInfo> errorData = new ArrayList<FileFolderInfo>();

            @Override
            protected void doTask(Context context, Handler handler) throws ClientException {
                for (FileFolderInfo node : datas) {
                    try {
                        if (node.getIsFile() == FileType.File.value()) {
                            CopyFileRequestV2 request = new CopyFileRequestV2();
                            // Auto-rename is off on this first pass, so a name clash at the target
                            // comes back as a 409 RepeatNameConflict that the catch below sets
                            // aside.
                            request.setAutoRename(false);
                            // targetOwnerId and targetFolderId must be decimal strings here,
                            // because Long.valueOf parses them. The folder request below takes the
                            // same values unchanged as strings.
                            request.setDestOwnerId(Long.valueOf(targetOwnerId));
                            request.setDestParent(Long.valueOf(targetFolderId));
                            // The copy request carries no share link.
                            request.setLink(null);

                            ServiceFactory.getRemoteFileService().copyFile(node.getOwnerId(),
                                    node.getId(), request);

                        } else if (node.getIsFile() == FileType.Folder.value()) {
                            FolderCopyRequstV2 request = new FolderCopyRequstV2();
                            request.setAutoRename(false);
                            request.setDestParent(targetFolderId);
                            request.setDestOwnerId(targetOwnerId);
                            ServiceFactory.getRemoteFolderService().copyFolder(node.getOwnerId(),
                                    node.getId(), request);
                        }
                    } catch (ClientException e) {
                        // Only a 409 whose code is RepeatNameConflict is deferred. Every other
                        // failure, including a 409 with another code, is reported at once with the
                        // status code as what and the exception as obj, and the loop goes on to
                        // the next node.
                        if (e.getStatusCode() == 409 && "RepeatNameConflict".equals(e.getCode())) {
                            errorData.add(node);
                            continue;
                        }
                        Message msg = msgHandler.obtainMessage();

                        msg.what = e.getStatusCode();
                        msg.obj = e;
                        msg.sendToTarget();
                    }
                }
                // Name conflicts were held back instead of being reported per node. If any were
                // collected, this throws the same 409 / RepeatNameConflict pair that
                // filterException below matches to show the rename dialog, and
                // NODES_ACTION_COPY_ALL_SUCCESS is not sent.
                if (errorData == null || !errorData.isEmpty()) {
                    throw new ClientException(409, "RepeatNameConflict", "conflict!");
                }
                // NODES_ACTION_COPY_ALL_SUCCESS is sent only when no node hit a repeat-name
                // conflict. Nodes that failed for other reasons do not block it.
                Message msg = msgHandler.obtainMessage();
                msg.what = UiConstant.NODES_ACTION_COPY_ALL_SUCCESS;
                msg.sendToTarget();
            }

            @SuppressWarnings("unused")
            @Override
            protected boolean filterException(final ClientException e, final Handler handler) {
                // Handles only the deferred repeat-name conflict, and returns true to mark it
                // handled. Any other exception returns false here, whereas moveNodes hands such
                // exceptions to the base class.
                if (e.getStatusCode() == 409 && "RepeatNameConflict".equals(e.getCode())) {
                    // The dialog is built inside a Runnable posted to the handler, so its views
                    // are created on the handler's thread and not on the task thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A two-button dialog built from the dialog_filedelete layout, with
                            // its prompt text replaced by the rename-confirmation string.
                            final ClouddriveDialog move = new ClouddriveDialog(context,
                                    R.style.dialog_upload, R.layout.dialog_filedelete);
                            final View conventView = move.getConventView();
                            Button dialog_cancal = (Button) conventView
                                    .findViewById(R.id.dialog_add_file_cancal_bt);
                            Button dialog_OK = (Button) conventView
                                    .findViewById(R.id.dialog_add_file_ok_bt);
                            TextView dialog_prompt_tv = (TextView) conventView
                                    .findViewById(R.id.dialog_prompt_tv);
                            dialog_prompt_tv
                                    .setText(context.getString(R.string.allfile_confirm_reanme_filefolder));
                            dialog_cancal.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // Cancel only notifies the caller with
                                    // NODES_ACTION_COPY_TEMA_CANCEL; the nodes in errorData stay
                                    // uncopied.
                                    handler.sendEmptyMessage(UiConstant.NODES_ACTION_COPY_TEMA_CANCEL);
                                }
                            });
                            dialog_OK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // OK retries only the conflicting nodes with auto-rename and
                                    // reports to the same msgHandler. Nodes already copied on the
                                    // first pass are not copied again.
                                    copyWithAutoRename(context, UiConstant.NODES_ACTION_COPY_ALL_SUCCESS,
                                            errorData, targetFolderId, targetOwnerId,
                                            msgHandler);
                                }
                            });
                            move.show();
                        }
                    });
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * copy with new node name
     * 
     * @param context
     * @param datas_for_rename
     * @param targetFolderId
     * @param targetOwnerId
     */
    final void copyWithAutoRename(final Context context, final int messageCode,
            final ArrayList<FileFolderInfo> datas_for_rename, final String targetFolderId,
            final String targetOwnerId, final Handler msgHandler) {
        // Retries the conflicting copies with auto-rename. It sends one message per node, then
        // NODES_ACTION_COPY_ALL_SUCCESS if every copy succeeded or NODES_ACTION_COPY_SOME_SUCCESS
        // otherwise.
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            // Counts the nodes whose retry succeeded; it is compared with the input size after the
            // loop.
            ArrayList<FileFolderInfo> tempList = new ArrayList<FileFolderInfo>();

            @Override
            protected void doTask(Context context, Handler handler) throws ClientException {
                // When this is reached from the saveToTeamSpace dialog, the list is that
                // runnable's errorData, and each node is tried exactly once.
                for (FileFolderInfo node : datas_for_rename) {
                    Message msg = msgHandler.obtainMessage();
                    try {
                        if (node.getIsFile() == FileType.File.value()) {
                            CopyFileRequestV2 request = new CopyFileRequestV2();
                            // Auto-rename is on for this retry, unlike the first pass in
                            // saveToTeamSpace, and a ClientException for one node does not stop
                            // the loop.
                            request.setAutoRename(true);
                            request.setDestOwnerId(Long.valueOf(targetOwnerId));
                            request.setDestParent(Long.valueOf(targetFolderId));
                            request.setLink(null);

                            ServiceFactory.getRemoteFileService().copyFile(node.getOwnerId(),
                                    node.getId(), request);
                        } else if (node.getIsFile() == FileType.Folder.value()) {
                            FolderCopyRequstV2 request = new FolderCopyRequstV2();
                            request.setAutoRename(true);
                            request.setDestParent(targetFolderId);
                            request.setDestOwnerId(targetOwnerId);
                            ServiceFactory.getRemoteFolderService().copyFolder(node.getOwnerId(),
                                    node.getId(), request);
                        }
                        // Reached only when the copy call returned without throwing.
                        tempList.add(node);
                    } catch (ClientException e) {
                        msg.what = e.getStatusCode();
                        msg.obj = e;
                    }
                    msg.sendToTarget();
                }

                // tempList counts successful copies. Example: with 3 nodes of which 2 succeed,
                // NODES_ACTION_COPY_SOME_SUCCESS is sent instead of NODES_ACTION_COPY_ALL_SUCCESS.
                if (tempList.size() == datas_for_rename.size()) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = UiConstant.NODES_ACTION_COPY_ALL_SUCCESS;
                    msg.sendToTarget();
                } else {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = UiConstant.NODES_ACTION_COPY_SOME_SUCCESS;
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * Moves each node without auto-rename. Per node it sends NODES_ACTION_MOVE_ITEM_SUCCESS with
     * the node on success, or the HTTP status with the exception on a plain failure. The summary is
     * NODES_ACTION_MOVE_ALL_SUCCESS with no conflict, NODES_ACTION_MOVE_TAGET_SAME_PARENT on a
     * same-parent conflict, or a thrown repeat-name conflict.
     */
    public void moveNodes(final Context context, final Handler msgHandler, final int messageCode,
            final List<FileFolderInfo> datas,
            final String targetFolderId, final String targetOwnerId) {
        // Blank target ids or an empty list return early, so no summary message is sent.
        if (datas == null || datas.isEmpty() || StringUtil.isBlank(targetFolderId)
                || StringUtil.isBlank(targetOwnerId)) {
            return;
        }
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            // Nodes that failed with a repeat-name conflict. The dialog's OK button later hands
            // them to moveNodeWithAutoRename.
            ArrayList<FileFolderInfo> datasMoveFailure = new ArrayList<FileFolderInfo>();
            // The last conflict code seen, or null. It decides which summary doTask sends and
            // whether it throws at the end.
            private String errorCode = null;

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                for (FileFolderInfo node : datas) {
                    try {
                        // Type is read with getType, as in moveNodeWithAutoRename, and not with
                        // getIsFile as in copy and delete.
                        if (node.getType() == FileType.File.value()) {
                            MoveFileRequestV2 request = new MoveFileRequestV2();
                            // Long.valueOf requires both target ids to be decimal strings for
                            // files; the folder request takes them as strings.
                            request.setDestParent(Long.valueOf(targetFolderId));
                            request.setAutoRename(false);
                            request.setDestOwnerId(Long.valueOf(targetOwnerId));

                            // Moves go straight to the SDK clients with getAuthCode(). The file
                            // call takes the auth code after the request, and the folder call
                            // takes it before the request.
                            FileClientV2.getInstance().moveFile(node.getOwnerId(), node.getId(),
                                    request, getAuthCode());
                        } else if (node.getType() == FileType.Folder.value()) {
                            FolderMoveRequstV2 request = new FolderMoveRequstV2();
                            request.setDestParent(targetFolderId);
                            request.setAutoRename(false);
                            request.setDestOwnerId(targetOwnerId);

                            FolderClientV2.getInstance().moveFolder(node.getOwnerId(),
                                    node.getId(), getAuthCode(), request);
                        }
                        // Each successful move is reported at once, so nodes moved before a
                        // conflict are already reported even if a later node ends the loop.
                        Message msg = msgHandler.obtainMessage();
                        msg.what = UiConstant.NODES_ACTION_MOVE_ITEM_SUCCESS;
                        msg.obj = node;
                        msg.sendToTarget();
                    } catch (ClientException e) {
                        // This ends the whole loop, so nodes after this one are not tried. Because
                        // errorCode is overwritten, a SameParentConflict also wins over any
                        // repeat-name conflicts collected earlier. In that case only
                        // NODES_ACTION_MOVE_TAGET_SAME_PARENT is sent and the rename dialog is not
                        // offered.
                        if (e.getStatusCode() == 409 && "SameParentConflict".equals(e.getCode())) {
                            errorCode = "SameParentConflict";
                            break;
                        }

                        // A repeat-name conflict is only recorded, and the loop goes on to try the
                        // remaining nodes.
                        if (e.getStatusCode() == 409 && "RepeatNameConflict".equals(e.getCode())) {
                            datasMoveFailure.add(node);
                            errorCode = "RepeatNameConflict";
                            continue;
                        }
                        // Any other failure is reported with its status code and exception. It
                        // sets no errorCode, so it does not block the all-success summary.
                        Message msg = msgHandler.obtainMessage();
                        msg.what = e.getStatusCode();
                        msg.obj = e;
                        msg.sendToTarget();
                    }
                }
                // Example: three nodes where the second fails with status 500 and the other two
                // move. This gives two NODES_ACTION_MOVE_ITEM_SUCCESS messages and one 500
                // message. Because errorCode stays null and nothing was stored,
                // NODES_ACTION_MOVE_ALL_SUCCESS still follows.
                if (errorCode == null && datasMoveFailure != null && datasMoveFailure.isEmpty()) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = UiConstant.NODES_ACTION_MOVE_ALL_SUCCESS;
                    msg.sendToTarget();
                }
                if (errorCode != null && errorCode.equals("SameParentConflict")) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = UiConstant.NODES_ACTION_MOVE_TAGET_SAME_PARENT;
                    msg.sendToTarget();
                }
                // Example: A moves, B hits RepeatNameConflict and C moves. A and C are reported as
                // items and no summary is sent. This throw then leads filterException to offer
                // renaming B.
                if (errorCode != null && errorCode.equals("RepeatNameConflict")
                        && datasMoveFailure != null && !datasMoveFailure.isEmpty()) {
                    throw new ClientException(409, "RepeatNameConflict", "conflict!");
                }
            }

            @SuppressWarnings("unused")
            @Override
            protected boolean filterException(final ClientException e, final Handler handler) {
                // The confirm dialog is shown from a Runnable posted to msgHandler; the cancel
                // button below replies through the handler argument.
                if (e.getStatusCode() == 409 && "RepeatNameConflict".equals(e.getCode())) {
                    msgHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final ClouddriveDialog move = new ClouddriveDialog(context,
                                    R.style.dialog_upload, R.layout.dialog_filedelete);
                            final View conventView = move.getConventView();
                            Button dialog_cancal = (Button) conventView
                                    .findViewById(R.id.dialog_add_file_cancal_bt);
                            Button dialog_OK = (Button) conventView
                                    .findViewById(R.id.dialog_add_file_ok_bt);
                            TextView dialog_prompt_tv = (TextView) conventView
                                    .findViewById(R.id.dialog_prompt_tv);
                            dialog_prompt_tv
                                    .setText(context.getString(R.string.allfile_confirm_reanme_filefolder));
                            dialog_cancal.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // Cancel reports NODES_ACTION_MOVE_CANCAL with a null obj, and
                                    // the conflicting nodes stay where they were.
                                    handler.obtainMessage(UiConstant.NODES_ACTION_MOVE_CANCAL, null).sendToTarget();
                                }
                            });
                            dialog_OK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // OK retries only datasMoveFailure with auto-rename.
                                    // messageCode is passed along, and replies go to the same
                                    // msgHandler.
                                    moveNodeWithAutoRename(context, messageCode, datasMoveFailure, targetFolderId,
                                            targetOwnerId, msgHandler);
                                }
                            });
                            move.show();
                        }
                    });
                    return true;
                }
                // Exceptions other than the repeat-name conflict fall back to the base class's
                // filterException.
                return super.filterException(e, handler);
            }

        });
    }

    /**
     * move with new node name
     * 
     * @param context
     * @param datas_for_rename
     * @param targetFolderId
     * @param targetOwnerId
     */
    final void moveNodeWithAutoRename(final Context context, final int messageCode,
            final ArrayList<FileFolderInfo> datas_for_rename, final String targetFolderId,
            final String targetOwnerId, final Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            // Collects the nodes whose auto-rename move succeeded; its size picks the summary
            // message sent after the loop.
            ArrayList<FileFolderInfo> tempList = new ArrayList<FileFolderInfo>();

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                for (FileFolderInfo node : datas_for_rename) {
                    // One message per node: NODES_ACTION_MOVE_ITEM_SUCCESS with the node, or the
                    // status code with the exception.
                    Message msg = msgHandler.obtainMessage();
                    try {
                        if (node.getType() == FileType.File.value()) {
                            MoveFileRequestV2 request = new MoveFileRequestV2();
                            request.setDestParent(Long.valueOf(targetFolderId));
                            // Auto-rename is on, so this pass collects no conflicts. A
                            // ClientException for a node is reported, and the loop goes on.
                            request.setAutoRename(true);
                            request.setDestOwnerId(Long.valueOf(targetOwnerId));

                            FileClientV2.getInstance().moveFile(node.getOwnerId(), node.getId(),
                                    request, getAuthCode());
                        } else if (node.getType() == FileType.Folder.value()) {
                            FolderMoveRequstV2 request = new FolderMoveRequstV2();
                            request.setDestParent(targetFolderId);
                            request.setAutoRename(true);
                            request.setDestOwnerId(targetOwnerId);

                            FolderClientV2.getInstance().moveFolder(node.getOwnerId(),
                                    node.getId(), getAuthCode(), request);
                        }

                        msg.what = UiConstant.NODES_ACTION_MOVE_ITEM_SUCCESS;
                        msg.obj = node;
                        tempList.add(node);
                    } catch (ClientException e) {
                        msg.what = e.getStatusCode();
                        msg.obj = e;
                    }
                    msg.sendToTarget();
                }

                // This follows the same rule as the copy retry. All moved sends
                // NODES_ACTION_MOVE_ALL_SUCCESS; 2 of 3 moved sends NODES_ACTION_MOVE_SOME_SUCCESS.
                if (tempList.size() == datas_for_rename.size()) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = UiConstant.NODES_ACTION_MOVE_ALL_SUCCESS;
                    msg.sendToTarget();
                } else {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = UiConstant.NODES_ACTION_MOVE_SOME_SUCCESS;
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * <create share link>
     * 
     * @param context
     * @param fileInformation
     * @param messageHandler
     */
    public void createLink(final Context context, final FileFolderInfo fileInformation, Handler messageHandler) {
        // Creates a share link and sends LINK_CREATE with a Bundle. The bundle holds the node under
        // "FileFolderInfo", the new link under "LinkInfo" and the result of isComplexLinkCode
        // under "LinkConfigInfo".
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // The server call comes first. If it throws, the local share flag is left
                // unchanged and no LINK_CREATE message is sent.
                LinkInfoV3 linkInfo = ServiceFactory.getRemoteFolderService().createLink(fileInformation);

                // getIsFile() == 1 selects the file DAO. Any other value, not only the folder
                // value, goes to the folder DAO.
                if (fileInformation.getIsFile() == 1) {
                    DAOFactory.instance(context).getFileDao().setShareLink(fileInformation, true);
                } else {
                    DAOFactory.instance(context).getFolderDao().setFolderLink(fileInformation, true);
                }

                Bundle fileInfoBundle = new Bundle();
                fileInfoBundle.putSerializable("FileFolderInfo", fileInformation);
                fileInfoBundle.putSerializable("LinkInfo", linkInfo);
                // isComplexLinkCode is a second server call made after the DB flag is already set.
                // If it throws, the flag stays set and no LINK_CREATE message is sent.
                fileInfoBundle.putSerializable("LinkConfigInfo",
                        ServiceFactory.getRemoteFolderService().isComplexLinkCode(
                                ShareDriveApplication.getInstance().getAuthorization()));

                Message msg = messageHandler.obtainMessage();
                msg.what = MessageCode.LINK_CREATE;
                msg.setData(fileInfoBundle);
                msg.sendToTarget();
            }
        });

    }

    /**
     * <update share link>
     * 
     * @param context
     * @param fileInformation
     * @param request
     * @param messageHandler
     */
    public void updateLink(final Context context, final FileFolderInfo fileInformation, final LinkCreateRequestV2 request, Handler messageHandler) {
        // Only the server link changes here; unlike createLink, no local DAO flag is touched.
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                LinkInfoV3 linkInfo = ServiceFactory.getRemoteFolderService().updateLink(fileInformation, request);

                // The bundle carries the node and the updated link under the same keys as
                // createLink, but has no LinkConfigInfo entry.
                Bundle fileInfoBundle = new Bundle();
                fileInfoBundle.putSerializable("FileFolderInfo", fileInformation);
                fileInfoBundle.putSerializable("LinkInfo", linkInfo);

                Message msg = messageHandler.obtainMessage();
                msg.what = MessageCode.LINK_UPDATE;
                msg.setData(fileInfoBundle);
                msg.sendToTarget();
            }
        });
    }

    /**
     * <get share link list>
     * 
     * @param context
     * @param fileInformation
     * @param messageHandler
     */
    public void getLinkList(final Context context, final FileFolderInfo fileInformation, Handler messageHandler) {

        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // The list from the server is sent as returned, as the obj of LINK_LIST.
                List<LinkInfoV3> linkInfo = ServiceFactory.getRemoteFolderService().getLink(fileInformation);

                Message msg = messageHandler.obtainMessage();
                msg.what = MessageCode.LINK_LIST;
                msg.obj = linkInfo;
                msg.sendToTarget();
            }
        });

    }

    /**
     * <get share link config>
     * 
     * @param context
     * @param fileInformation
     * @param messageHandler
     */
    public void getLinkConfig(final Context context, final FileFolderInfo fileInformation, final LinkInfoV3 linkInfo, Handler messageHandler) {
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Only the complex-link-code setting is fetched. The caller's node and linkInfo
                // are sent back with it, so the receiver gets all three in one bundle.
                boolean linkConfig = ServiceFactory.getRemoteFolderService().isComplexLinkCode(
                        ShareDriveApplication.getInstance().getAuthorization());

                Bundle fileInfoBundle = new Bundle();
                fileInfoBundle.putSerializable("FileFolderInfo", fileInformation);
                fileInfoBundle.putSerializable("LinkInfo", linkInfo);
                // The boolean is boxed to Boolean, which is Serializable, so it can go through
                // putSerializable.
                fileInfoBundle.putSerializable("LinkConfigInfo", linkConfig);

                Message msg = messageHandler.obtainMessage();
                msg.what = MessageCode.LINK_CONFIG;
                msg.setData(fileInfoBundle);
                msg.sendToTarget();
            }
        });
    }

    /**
     * <delete share link>
     * 
     * @param context
     * @param fileInformation
     * @param linkInfo
     * @param messageHandler
     */
    public void deleteLink(final Context context, final FileFolderInfo fileInformation, final LinkInfoV3 linkInfo, Handler messageHandler) {
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // linkInfo must not be null, since its id is read for the server delete before
                // anything else runs.
                ServiceFactory.getRemoteFolderService().deleteLink(fileInformation, linkInfo.getId());

                // Runs only after the server delete succeeds. It clears the local share flag with
                // the same getIsFile() == 1 split as createLink.
                if (fileInformation.getIsFile() == 1) {
                    DAOFactory.instance(context).getFileDao().setShareLink(fileInformation, false);
                } else {
                    DAOFactory.instance(context).getFolderDao().setFolderLink(fileInformation, false);
                }

                Message msg = messageHandler.obtainMessage();
                msg.what = MessageCode.LINK_DELETE;
                // The deleted LinkInfoV3 is the message obj.
                msg.obj = linkInfo;
                msg.sendToTarget();
            }
        });
    }

    /**
     * <clean download catch>
     * 
     * @param context
     * @param messageHandler
     * @param info
     */
    public void cleanNodeCatch(final Context context, Handler messageHandler, final FileFolderInfo info) {
        // Removes the local download copy of a node, or of every file the local DAO records under
        // a folder. It cancels the node's matching download tasks and resets sync and transfer
        // status to 0. No message is sent; observers learn of the change through notifyChange on
        // info.
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {

                // Sync is cleared and observers are notified before the slower work starts. The
                // same is repeated after cleanup, together with transStatus 0.
                info.setSync(false);
                info.notifyChange();

                // stop target task
                Set<DownloadTask> tasks = DownloadTaskManager.getAllTaskes();
                // A null or empty task set skips cancelling altogether.
                if (tasks != null && tasks.size() > 0) {
                    for (DownloadTask task : tasks) {
                        // Tasks match on both node id and owner id, and info's id and owner id
                        // must be non-null for equals. A matching task is cancelled and also
                        // removed from the failed-task set.
                        if (info.getId().equals(task.getId()) && info.getOwnerId().equals(task.getOwnerID())) {
                            task.cancelDownloadTask();
                            DownloadTaskManager.getAllFailTasks().remove(task);
                        }
                    }
                }

                // A node that is neither file nor folder gets only the early sync reset and the
                // task cancelling.
                if (info.getIsFile() == FileType.File.value()) {
                    IFileDao fileDao = DAOFactory.instance(context).getFileDao();
                    cleanFileCatch(info, fileDao);
                    info.setSync(false);
                    info.setTransStatus(0);
                    info.notifyChange();
                } else if (info.getIsFile() == FileType.Folder.value()) {
                    IFolderDao folderDao = DAOFactory.instance(context).getFolderDao();
                    IFileDao fileDao = DAOFactory.instance(context).getFileDao();
                    cleanFolderCatch(info, folderDao, fileDao);
                    info.setSync(false);
                    info.setTransStatus(0);
                    info.notifyChange();
                }
            }

            // Deletes the file at its generated download path if it exists, then resets the file
            // row's sync and transfer status to 0. A missing file is not treated as an error.
            private void cleanFileCatch(FileFolderInfo fileInfo, IFileDao fileDao) {
                String filePath = DirectoryUtil.generateFileDownloadPath(context, fileInfo.getOwnerBy(),
                        fileInfo.getId(), fileInfo.getName());

                SvnFile localPath = new SvnFile(filePath);

                if (localPath.exists()) {
                    localPath.delete();
                }
                fileDao.updateSyncStatus(fileInfo, 0);
                fileDao.updateTransStatus(fileInfo, 0);
            }

            // Walks the folder tree as stored in the local DAO, depth first. It resets this
            // folder's row, cleans each file directly inside it, then recurses into each child
            // folder. Server contents that have no local row are not visited.
            private void cleanFolderCatch(FileFolderInfo info, IFolderDao folderDao, IFileDao fileDao) {
                folderDao.updateSyncStatuc(info.getOwnerBy(), info.getId(), 0);
                folderDao.updateTransStatus(info.getOwnerBy(), info.getId(), 0);

                List<FileInfo> fileList = fileDao.getFileList(info);
                for (FileInfo tempFileInfo : fileList) {
                    cleanFileCatch(tempFileInfo, fileDao);
                }
                List<FolderInfo> folderList = folderDao.getFolderList(info.getOwnerBy(), info.getId());
                for (FolderInfo tempFolderInfo : folderList) {
                    cleanFolderCatch(tempFolderInfo, folderDao, fileDao);
                }
            }
        });

    }

    /**
     * <sync node>
     * 
     * @param context
     * @param messageHandler
     * @param mInfo
     */
    public void syncNode(final Context context, Handler messageHandler, final FileFolderInfo mInfo) {
        // Brings the local copies of a file or a folder tree in line with the server by queueing
        // DownloadTasks. It sends no message to messageHandler.
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                if (mInfo.getIsFile() == FileType.File.value()) {
                    syncFile(mInfo);
                } else if (mInfo.getIsFile() == FileType.Folder.value()) {
                    syncFolder(mInfo);
                }
            }

            // Fetches the folder's current metadata first, so doSyncFolder starts from server
            // values. It then starts VirtureProgress on a new thread and notifies observers. The
            // downloads themselves run later through DownloadTaskManager.
            private void syncFolder(FileFolderInfo info) throws ClientException {
                IFolderDao folderDao = DAOFactory.instance(context).getFolderDao();
                IFileDao fileDao = DAOFactory.instance(context).getFileDao();
                // get folder info from server
                FolderBaseRequest folderRequest = new FolderBaseRequest();
                folderRequest.setFolderID(info.getId());
                folderRequest.setOwnerID(info.getOwnerBy());
                folderRequest.setAuthorization(getAuthCode());
                FolderResponse folder = FolderClientV2.getInstance().getFolderInfo(
                        folderRequest);

                doSyncFolder(folder, folderDao, fileDao);

                new Thread(new VirtureProgress(context, info)).start();

                info.notifyChange();
            }

            private void doSyncFolder(FolderResponse folder, IFolderDao folderDao, IFileDao fileDao) throws ClientException {
                // Folder rows are looked up by owner and id. A missing row is inserted with sync
                // true, contentSyncState 1 and transStatus 3. An existing row gets the same values
                // only when modifiedAt differs; otherwise it is left as it is.
                FolderInfo localFolder = folderDao.getFolderById(folder.getOwnedBy(), folder.getId());
                if (localFolder == null) {
                    localFolder = new FolderInfo();
                    localFolder.valueOf(folder);
                    localFolder.setSync(true);
                    localFolder.setContentSyncState(1);
                    localFolder.setTransStatus(3);
                    folderDao.insertFolder(localFolder);
                } else {
                    if (folder.getModifiedAt() != localFolder.getModifiedAt()) {
                        localFolder.copyFiledValue(folder);
                        localFolder.setSync(true);
                        localFolder.setContentSyncState(1);
                        localFolder.setTransStatus(3);
                        folderDao.updateFolder(localFolder);
                    }
                }

                // get folder info list from server
                List<Order> olist = new ArrayList<Order>();
                olist.add(new Order("modifiedAt", "DESC"));
                FolderListRequestV2 request = new FolderListRequestV2();
                request.setFolderID(folder.getId());
                // Only one page is requested, at offset 0 with up to 1000 entries ordered by
                // modifiedAt descending. For a folder with more children, only the first 1000 in
                // that order are compared.
                request.setLimit(1000);
                request.setOffset(0);
                request.setOwnerID(folder.getOwnedBy());
                request.setOrder(olist);
                FolderListResponseV2 response = FolderClientV2.getInstance()
                        .getFolderInfoList(request, getAuthCode());

                // compare list from server with local
                List<FileInfoResponseV2> files = response.getFiles();
                for (FileInfoResponseV2 tempFile : files) {
                    // For each file there are three cases. With no local row, a row is inserted
                    // and a download queued. With a changed modifiedAt, the row is updated, and a
                    // download is queued only if identity changed. With an unchanged modifiedAt,
                    // the local file is checked below.
                    FileInfo localFile = fileDao.getFile(tempFile.getOwnedBy(), tempFile.getId());
                    if (localFile == null) {
                        FileInfo localFile1 = new FileInfo();
                        localFile1.valueOf(tempFile);
                        localFile1.setSync(true);
                        fileDao.insertFile(localFile1);
                        DownloadTaskManager.addTask(new DownloadTask(context, null, localFile1, true));
                    } else {
                        if (tempFile.getModifiedAt() != localFile.getModifiedAt()) {
                            // Identity is compared before copyFiledValue copies the server values
                            // into localFile.
                            boolean identityChanged = !tempFile.getIdentity().equals(localFile.getIdentity());
                            localFile.copyFiledValue(tempFile);
                            localFile.setSync(true);
                            fileDao.update(localFile);
                            if (identityChanged) {
                                DownloadTaskManager
                                        .addTask(new DownloadTask(context, null,
                                                localFile, true));
                            }
                        } else {
                            // With equal modifiedAt, a local file that is missing from its
                            // download path is queued for download.
                            String filePath = DirectoryUtil.generateFileDownloadPath(
                                    context, localFile);
                            SvnFile file = new SvnFile(filePath);
                            if (!file.exists()) {
                                DownloadTaskManager.addTask(new DownloadTask(context, null,
                                        localFile, true));
                            } else {
                                // Example: the local file exists, contentSyncState is 1 and
                                // localIdentity equals the server identity, so nothing is queued.
                                // If contentSyncState were 0, the file would be deleted and
                                // downloaded again.
                                if (localFile.getContentSyncState() == 0
                                        || !tempFile.getIdentity().equals(localFile.getLocalIdentity())) {
                                    file.delete();
                                    DownloadTaskManager.addTask(new DownloadTask(context, null,
                                            localFile, true));
                                }
                            }
                        }
                    }
                }

                // Subfolders are handled after every file of this folder, depth first, and each
                // sends its own listing request.
                List<FolderResponse> folders = response.getFolders();
                for (FolderResponse tempFolder : folders) {
                    doSyncFolder(tempFolder, folderDao, fileDao);
                }

            }

            private void syncFile(FileFolderInfo mInfo) {
                // mInfo's identity is taken as the server version and compared with
                // getLocalIdentity. A blank identity or a match changes nothing and queues
                // nothing.
                String serverIdentity = mInfo.getIdentity();
                if (!StringUtil.isBlank(serverIdentity)
                        && !serverIdentity.equals(mInfo.getLocalIdentity())) {
                    String filePath = DirectoryUtil.generateFileDownloadPath(
                            context, mInfo);
                    SvnFile realFile = new SvnFile(filePath);
                    if (realFile.exists()) {
                        // The stale local copy is removed before any download is queued.
                        realFile.delete();
                    }

                    // Image detection uses the file name taken from the generated download path.
                    if (PublicTools.isFileType(realFile.getName(),
                            Constant.IMAGE_TYPE)) {
                        String thumbnalPath = DirectoryUtil.genThumbnailFileFullName(context, mInfo);
                        SvnFile thumbFile = new SvnFile(thumbnalPath);
                        // For images, both thumbnail callbacks queue the file download, so the
                        // file is fetched again whether or not the thumbnail succeeds. When no
                        // thumbnail file exists, the file download is queued directly.
                        if (thumbFile.exists()) {
                            thumbFile.delete();
                            DownloadThumbnailTask task = new DownloadThumbnailTask(
                                    ShareDriveApplication.getInstance()
                                            .getAuthorization(), mInfo.getOwnerBy(),
                                    mInfo.getId(), thumbnalPath,
                                    new IDownloadThumbnailCallback() {

                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(String fileId) {
                                            DownloadTaskManager.addTask(new DownloadTask(context,
                                                    null, mInfo, true));
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            DownloadTaskManager.addTask(new DownloadTask(context,
                                                    null, mInfo, true));
                                        }

                                        @Override
                                        public void onProgress(int currentProgress,
                                                long currentSize, long maxSize) {

                                        }
                                    });

                            // The thumbnail task runs through executeRunTask, so for this branch
                            // the file download is queued only when one of its callbacks fires.
                            executeRunTask(task);
                        } else {
                            DownloadTaskManager.addTask(new DownloadTask(context,
                                    null, mInfo, true));
                        }
                    } else {
                        DownloadTaskManager
                                .addTask(new DownloadTask(context,
                                        null, mInfo, true));
                    }
                }
            }
        });
    }

    /**
     * <get node path>
     * 
     * @param context 
     * @param messageHandler 
     * @param fileInformation
     */
    public void getNodePath(final Context context, Handler messageHandler, final FileFolderInfo fileInformation) {
        // The path is requested for the node's getOwnerBy owner and id, with the application-wide
        // authorization and not getAuthCode().
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Sends NODE_ACTION_GET_PATH with the server's folder list as obj and the node under
                // "intent_data_extends_1" in the data bundle.
                List<FolderResponse> values = new NodeClient().getNodePath(ShareDriveApplication.getInstance().getAuthorization(),
                        fileInformation.getOwnerBy(), fileInformation.getId());

                Message msg = messageHandler.obtainMessage();
                msg.what = UiConstant.NODE_ACTION_GET_PATH;
                msg.obj = values;
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_data_extends_1", fileInformation);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        });
    }
}
