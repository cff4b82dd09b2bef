/*
 * Performs the file operations behind the cloud drive screens: keyword search, folder listing,
 * delete, rename, node lookup, move and open. Each server-facing method wraps its work in a
 * RealTaskRunnable handed to executeRunTask. Its doTask calls the remote file service or
 * FileClientV2, updates local storage where needed, and then sends the caller's Handler a Message
 * carrying a result code and payload. A move is first tried without auto-rename; filterException
 * catches a 409 RepeatNameConflict, asks the user through a dialog and, on OK, retries with
 * moveFileWithAutoRename. openFile runs directly on the caller's thread and either opens a
 * downloaded copy or routes to the download screen, possibly after a Wi-Fi warning.
 */
package com.huawei.onebox.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.FileDownloadActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.ViewActivity;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.ImageUtils;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.svn.sdk.fsm.SvnFile;

/**
 * 文件业务处理类
 *
 */
public class FileAction extends BaseAction {

    /**
     * Tag for the LogUtil calls; it holds the fully qualified class name.
     */
    private static final String TAG = FileAction.class.getName();

    /**
     * 在服务器上检索资源
     *
     * @param ownerId
     * @param keyWords
     * @param pageNo
     * @param context
     * @param messageHandler
     */
    public void searchFileListFromServer(final String ownerId, final String keyWords,
                                         final int pageNo, final Context context, final Handler messageHandler) {

        // Starts a server search for one page of nodes under ownerId that match keyWords. Sort
        // direction and order are read from PublicTools settings for this context, and
        // messageHandler is also handed to the service call itself.
        LogUtil.i(TAG, "searchFileListFromServer[Actions]");

        // The result reaches the caller only through messageHandler. If the search throws, nothing
        // is sent with code NODE_SEARCH_BY_KEYWORD, so the receiver must not wait on it for cleanup.
        executeRunTask(new RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler)
                    throws ClientException {

                // pageNo passes straight through to the service, so the caller tracks which page
                // comes next; a ClientException thrown here leaves doTask before any message is
                // built.
                final PagedList<FileFolderInfo> resource = ServiceFactory.getRemoteFileService()
                        .searchNodeListFromServer(context, ownerId, keyWords, PublicTools.getDes(context),
                                PublicTools.getOrderBy(context), pageNo, messageHandler);
                // 获取资源数据成功时响应主窗口mMessageHandler
                final Message resourceMsg = new Message();
                // NODE_SEARCH_BY_KEYWORD keeps search results apart from the LOAD_FILE_LIST pages
                // sent by getNodeListFromServer, so one handler can receive both kinds of
                // PagedList.
                resourceMsg.what = UiConstant.NODE_SEARCH_BY_KEYWORD;
                resourceMsg.obj = resource;
                messageHandler.sendMessage(resourceMsg);

                LogUtil.i(TAG, "getAllFileListFromServer success[Actions]");
            }
        });
    }

    /**
     * 在服务器上获取资源列表
     *
     * @param ownerId
     * @param folderId
     * @param pageNo
     * @param context
     * @param messageHandler
     */
    public void getNodeListFromServer(final String ownerId, final String folderId,
                                      final int pageNo, final Context context, final Handler messageHandler) {

        // Loads one page of the children of folderId for ownerId, using the same sort settings as
        // the search, and posts the PagedList as LOAD_FILE_LIST.
        LogUtil.i(TAG, "getNodeListFromServer[Actions]");

        executeRunTask(new RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // 获取服务器上的ShareDrive数据
                final PagedList<FileFolderInfo> resource = ServiceFactory.getRemoteFileService()
                        .getNodeListFromServer(context, ownerId, folderId, PublicTools.getDes(context),
                                PublicTools.getOrderBy(context), pageNo, messageHandler);
                // 获取资源数据成功时响应主窗口mMessageHandler
                final Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.LOAD_FILE_LIST;
                resourceMsg.obj = resource;
                messageHandler.sendMessage(resourceMsg);

                LogUtil.i(TAG, "getAllFileListFromServer success[Actions]");
            }
        });
    }

    /**
     * 删除文件
     *
     * @param context
     * @param fileInformation
     * @param messageHandler
     */
    public void deleteFile(final Context context, final FileFolderInfo fileInformation,
                           final Handler messageHandler) {
        // Deletes the node on the server and then from local storage. The caller gets the same
        // FileFolderInfo instance back in DELETE_FILE_SUCCESS, so it can remove that entry from
        // its list.
        LogUtil.i(TAG, "deleteAllFile[Actions]");


        executeRunTask(new RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {

                // The server delete runs before the local delete. If it throws a ClientException,
                // the local record stays and no DELETE_FILE_SUCCESS message is sent.
                ServiceFactory.getRemoteFileService().deleteFile(fileInformation);
                ServiceFactory.instance(context).getLocalFileService().deleteFile(fileInformation);

                final Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.DELETE_FILE_SUCCESS;
                resourceMsg.obj = fileInformation;
                messageHandler.sendMessage(resourceMsg);

            }
        });

    }

    /**
     * 更改文件名
     *
     * @param fileName
     * @param fileInformation
     * @param context
     * @param messageHandler
     */
    public void renameFile(final String fileName, final FileFolderInfo fileInformation,
                           final Context context, final Handler messageHandler) {
        // Renames on the server first; the thumbnail cache, the DAO row and the in-memory object
        // change only after the server returns the updated node.
        LogUtil.i(TAG, "renameFolder[Actions]");

        executeRunTask(new RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {

                final FileInfoResponseV2 fileInfoResponse = ServiceFactory.getRemoteFileService()
                        .renameFile(fileInformation, fileName);
                // This check and the thumbnail path both use the old name, because fileInformation
                // is renamed only further down. The cached thumbnail, keyed by owner, id and that
                // old name, is removed so a stale image is not shown.
                if (ImageUtils.isImageType(fileInformation.getName())) {
                    DirectoryUtil.deleteFileThumbnailPath(context, fileInformation.getOwnerBy(),
                            fileInformation.getId(), fileInformation.getName());
                }
                // The response is copied into a fresh FileInfo so its values can be read; the DAO
                // rename is given this object together with the new name.
                FileFolderInfo info = new FileInfo();
                info.valueOf(fileInfoResponse);
                DAOFactory.instance(context).getFileDao().rename(info, fileName);
                // The caller's own object is changed, so the handler receives that same instance
                // carrying the new name and the server's last-update date.
                fileInformation.setName(fileName);
                fileInformation.setLastUpdateDate(info.getLastUpdateDate());
                Message msg = new Message();
                msg.obj = fileInformation;
                msg.what = MessageCode.RENAME_SUCCESS;
                messageHandler.sendMessage(msg);

            }
        });

    }

    /**
     * 根据nodeid获取远程节点信息
     *
     * @param context
     * @param node
     * @param messageHandler
     */
    public void getNodeInfomationFromServer(final Context context, final INodeShareV2 node,
                                            final Handler messageHandler) {
        // Builds a ShareINode that holds only the owner and node ids, which is what
        // getFileResponse is given here, and posts the resulting FileInfo as
        // FILE_ACTION_GET_NODE_INFOMATION.
        executeRunTask(new RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                final ShareINode resource = new ShareINode();
                // String concatenation turns the share's ids into the String form that ShareINode
                // setters take.
                resource.setOwnerId(node.getOwnerId() + "");
                resource.setId(node.getNodeId() + "");
                FileInfoResponseV2 fileInfoResponse = ServiceFactory.getRemoteFileService()
                        .getFileResponse(resource);
                FileInfo info = new FileInfo();
                info.valueOf(fileInfoResponse);
                Message msg = new Message();
                msg.obj = info;
                msg.what = UiConstant.FILE_ACTION_GET_NODE_INFOMATION;
                messageHandler.sendMessage(msg);

            }
        });
    }

    /**
     * 文件移动到
     *
     * @param context
     * @param messageCode
     * @param sourceNode
     * @param targetFolderId
     * @param messageHandler
     */
    public void moveFile(final Context context, final int messageCode,
                         final FileFolderInfo sourceNode, final String targetFolderId,
                         final String targetFolderOwnerId, final Handler messageHandler) {
        // First move attempt, with auto-rename off, so a name clash in the target folder comes
        // back as an error instead of a silent rename.
        executeRunTask(new RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                MoveFileRequestV2 request = new MoveFileRequestV2();
                // Long.valueOf throws NumberFormatException for a null or non-numeric target id
                // before any request is sent.
                request.setDestParent(Long.valueOf(targetFolderId));
                request.setAutoRename(false);
                request.setDestOwnerId(Long.valueOf(targetFolderOwnerId));

                // Calls the SDK client directly with this action's auth code rather than going
                // through the remote file service; the source node is addressed by its owner id
                // and node id.
                FileInfoResponseV2 response = FileClientV2.getInstance().moveFileForObject(sourceNode.getOwnerId(),
                        sourceNode.getId(), request, FileAction.this.getAuthCode());
                FileInfo info = new FileInfo();
                info.valueOf(response);
                DAOFactory.instance(context).getFileDao().updateFile(response, false, false);
                // obtainMessage ties the message to messageHandler, so sendToTarget delivers it
                // there. The caller chooses the code, and the payload is the original sourceNode,
                // not the server's updated node.
                Message msg = messageHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = sourceNode;
                msg.sendToTarget();
            }

            // Receives a ClientException raised by doTask. Returning true marks it as handled
            // here; returning false leaves it unhandled by this override.
            @Override
            protected boolean filterException(final ClientException clientException, final Handler messageHandler) {
                boolean isFilter = false;
                // 同名冲突时询问是否自动重命名后移动
                if (clientException.getStatusCode() == 409
                        && "RepeatNameConflict".equals(clientException.getCode())) {
                    // The dialog is built inside messageHandler.post, so it runs on that handler's
                    // thread, and that thread must be one allowed to create and show views.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reuses the delete-confirmation layout and swaps in the
                            // rename-and-move prompt text.
                            final ClouddriveDialog move = new ClouddriveDialog(context, R.style.dialog_upload,
                                    R.layout.dialog_filedelete);

                            View conventView = move.getConventView();
                            Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                            Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                            TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);

                            dialog_prompt_tv.setText(context.getString(R.string.allfile_confirm_reanme_filefolder));

                            dialog_cancal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // Cancel still reports NODE_ACTION_MOVE_CANCEL, so the caller
                                    // gets an answer even though no move was made.
                                    messageHandler.sendEmptyMessage(UiConstant.NODE_ACTION_MOVE_CANCEL);
                                }
                            });
                            dialog_OK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // OK repeats the same move with auto-rename on. The retry is a
                                    // new task that sends its own result message, and in this path
                                    // no NODE_ACTION_MOVE_CANCEL is sent.
                                    moveFileWithAutoRename(context, messageCode, sourceNode,
                                            targetFolderId, targetFolderOwnerId, messageHandler);
                                }
                            });
                            move.show();
                        }
                    });
                    // isFilter is set right after posting, before the user answers; the dialog's
                    // outcome reaches the caller later through messageHandler.
                    isFilter = true;
                }
                return isFilter;
            }
        });
    }

    /**
     * 自动重命名,移动文件
     *
     * @param context
     * @param messageCode
     * @param sourceNode
     * @param targetFolderId
     * @param messageHandler
     */
    public void moveFileWithAutoRename(Context context, final int messageCode, final FileFolderInfo sourceNode,
                                       final String targetFolderId, final String targetFolderOwnerId,
                                       final Handler messageHandler) {
        // Builds the same request as moveFile but with setAutoRename(true), so the server renames
        // on a clash. This task has no filterException override, so a further conflict is not
        // intercepted here.
        executeRunTask(new RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                MoveFileRequestV2 request = new MoveFileRequestV2();
                request.setDestParent(Long.valueOf(targetFolderId));
                request.setAutoRename(true);
                request.setDestOwnerId(Long.valueOf(targetFolderOwnerId));

                FileInfoResponseV2 response = FileClientV2.getInstance().moveFileForObject(sourceNode.getOwnerId(),
                        sourceNode.getId(), request, FileAction.this.getAuthCode());
                FileInfo info = new FileInfo();
                info.valueOf(response);
                DAOFactory.instance(context).getFileDao().updateFile(response, false, false);
                Message msg = messageHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = sourceNode;
                // Reports with the caller's messageCode and the original sourceNode, whose name
                // can differ from the renamed copy now on the server.
                msg.sendToTarget();
            }
        });
    }

    /**
     * 打开文件，下载，或者打开已下载的文件
     *
     * @param context
     * @param sourceNode
     * @param messageHandler
     */
    public void openFile(final Context context, final FileFolderInfo sourceNode, final Handler messageHandler) {
        // Runs on the caller's thread without a task and never uses messageHandler. The expected
        // local path comes from owner, id and current name, so a copy downloaded earlier under
        // another name is not found.
        final String path = DirectoryUtil.generateFileDownloadPath(context, sourceNode.getOwnerId(),
                sourceNode.getId(), sourceNode.getName());
        final SvnFile file = new SvnFile(path);
        // When a local copy exists, music files only get a toast, and any other type opens in
        // ViewActivity by path.
        if (file.exists()) {
            if (PublicTools.isFileType(path, Constant.MUSIC_TYPE)) {
                Toast.makeText(context, R.string.no_way_to_open_file, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, ViewActivity.class);
                intent.putExtra("view_mdm_path", path);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // With no local copy and no network, only a toast is shown; with a network, the
            // download screen opens.
            WifiController wifiController = ShareDriveApplication.getInstance().getWifiController();
            if (!wifiController.getNetworkState()) {
                Toast.makeText(context, R.string.network_problem, Toast.LENGTH_SHORT).show();
            } else {
                // 是否是wifi
                if (!"NETWORK_ISWIFI".equals(wifiController.getWifiType())
                        && PublicTools.getDownloadRemind(context)) {// 不是wifi状态，标识提醒
                    final ClouddriveDialog menuDialog = new ClouddriveDialog(context,
                            R.style.myDialogTheme, R.layout.window_wifi_dialog);
                    menuDialog.setHeigth(ViewGroup.LayoutParams.MATCH_PARENT);
                    menuDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    menuDialog.setCanceledOnTouchOutside(true);
                    menuDialog.show();
                    View conventView = menuDialog.getConventView();
                    Button confirmBt = (Button) conventView.findViewById(R.id.confirm_btn);
                    Button cancleBt = (Button) conventView.findViewById(R.id.cancle_btn);
                    confirmBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuDialog.dismiss();
                            Intent intent = new Intent(context, FileDownloadActivity.class);
                            // The whole FileFolderInfo is passed as the fileFolderInfo extra, so
                            // FileDownloadActivity reads the node from the intent rather than from
                            // this action.
                            intent.putExtra("fileFolderInfo", sourceNode);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });
                    cancleBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the dialog; nothing is downloaded and no message
                            // reaches the caller.
                            menuDialog.dismiss();
                        }
                    });
                } else {
                    Intent intent = new Intent(context, FileDownloadActivity.class);
                    intent.putExtra("fileFolderInfo", sourceNode);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }

    }

}
