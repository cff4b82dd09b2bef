/*
 * Runs share operations against the remote drive service and reports each result to a caller's
 * Handler as a Message. Each network method wraps its work in a RealTaskRunnable passed to
 * executeRunTask from BaseAction. Its doTask calls ShareClientV2 or a remote service, converts the
 * response, and sends it under a UiConstant code or a caller-supplied messageCode. The copy
 * methods first try without auto-rename; on a 409 RepeatNameConflict they show a dialog whose OK
 * button retries through the matching save...WithAutoRename method. getSharedResourceToMe and the
 * copy methods write results into CatchManager or the local DAOs after the message is sent, while
 * the three open methods run directly and either view a local copy or start a download.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.FileDownloadActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.ViewActivity;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IShareINodeDao;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.entities.SharedUser;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.newservice.IShareService;
import com.huawei.onebox.newservice.RemoteShareService;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyShareListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareToMeRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.ThumbnailRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no instance fields besides TAG; every method takes its own Context and Handler, and
 * replies go only to the Handler passed in.
 */
public class ActionShare extends BaseAction {
    private static final String TAG = ActionShare.class.getSimpleName();

    /**
     * 批量添加共享资源的协作者
     * @param context context
     * @param msgHandler msgHandler
     * @param putShareRequest putShareRequest
     * @param shareInfo shareInfo
     */
    public void batchShare(Context context, Handler msgHandler,
                           final List<SharedUserV2> putShareRequest, final ShareInfo shareInfo) {
        LogUtil.i(TAG, "batchShare[Actions]");
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // The batch is sent with the current authorization from ShareDriveApplication; if
                // this call throws ClientException, the lines below are skipped and no success
                // message is sent, so failure handling rests with RealTaskRunnable.
                ShareClientV2.getInstance().batchAddShareResource(ShareDriveApplication.getInstance().getAuthorization(), putShareRequest, shareInfo);
                // obtainMessage takes a Message from the pool already targeted at msgHandler,
                // which is why sendToTarget needs no handler argument.
                Message msg = msgHandler.obtainMessage();
                // SHARE_ACTION_EXECUTE_SHARE_SHIPS_SUCCESS reports success and hands back the same
                // ShareInfo that was submitted.
                msg.what = UiConstant.SHARE_ACTION_EXECUTE_SHARE_SHIPS_SUCCESS;
                msg.obj = shareInfo;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 删除共享关系中的协作者
     * @param context context
     * @param sharedUser  sharedUser
     * @param ownerId ownerId
     * @param msgHandler finishHandler
     */
    public void deleteShareShips(Context context, final SharedUser sharedUser, final String ownerId, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
            }
        });
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // The SDK call takes strings, so the user id and node id are converted with
                // String.valueOf; user id, user type and node id all come from the one SharedUser,
                // while the owner comes from ownerId.
                ShareClientV2.getInstance().deleteShareShips(ShareDriveApplication.getInstance().getAuthorization(),String.valueOf(
                        sharedUser.getSharedUserId()), sharedUser.getSharedUserType(), ownerId, String.valueOf(
                        sharedUser.getiNodeId()));
                Message msg = msgHandler.obtainMessage();
                // All three deleteShareShips variants reply with
                // SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS, but obj is a SharedUser here, a
                // SharedUserV2 in the next overload and an INodeShareV2 in the last. The handler
                // must check the obj type.
                msg.what = UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS;
                msg.obj = sharedUser;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 删除共享关系中的协作者
     * @param context context
     * @param sharedUser  sharedUser
     * @param ownerId ownerId
     * @param iNodeId iNodeId
     * @param msgHandler finishHandler
     */
    public void deleteShareShips(Context context, final SharedUserV2 sharedUser, final String ownerId,
                                 final String iNodeId, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // This overload hands the SharedUserV2 object itself to the SDK, and the caller
                // supplies both owner and node id already as strings.
                ShareClientV2.getInstance().deleteShareShips(ShareDriveApplication.getInstance().getAuthorization(),sharedUser, ownerId, iNodeId);
                Message msg = msgHandler.obtainMessage();
                msg.what = UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS;
                msg.obj = sharedUser;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 删除共享关系中的协作者
     * @param context context
     * @param sharedUser  sharedUser
     * @param node INode
     * @param msgHandler finishHandler
     */
    public void deleteShareShips(Context context, final SharedUserV2 sharedUser, final INodeShareV2 node, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Owner and node ids are read from the INodeShareV2 as objects, so String.valueOf
                // turns a null id into the text "null" instead of throwing here.
                ShareClientV2.getInstance().deleteShareShips(ShareDriveApplication.getInstance().getAuthorization(),sharedUser,
                        String.valueOf(node.getOwnerId()), String.valueOf(node.getNodeId()));
                Message msg = msgHandler.obtainMessage();
                msg.what = UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS;
                // The node is returned rather than the user, so the handler learns which resource
                // lost a collaborator.
                msg.obj = node;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 删除资源的全部共享关系
     * @param context context
     * @param msgHandler finishHandler
     * @param ownerId ownerId
     * @param nodeId nodeId
     */
    public void deleteAllShareShips(Context context, Handler msgHandler, final String ownerId, final String nodeId){
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Passing null as the user is how this call asks for every share relation of the
                // node to go. The reply SHARE_ACTION_DELETE_ALL_SHARE_SHIPS_SUCCESS carries no obj.
                ShareClientV2.getInstance().deleteShareShips(ShareDriveApplication.getInstance().getAuthorization(), null, ownerId, nodeId);
                Message msg = msgHandler.obtainMessage();
                msg.what = UiConstant.SHARE_ACTION_DELETE_ALL_SHARE_SHIPS_SUCCESS;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 获取我的共享资源
     * @param context context
     * @param offset offset
     * @param limit limit
     * @param msgHandler finishHandler
     */
    public void getSharedResourceByMe(Context context, final int offset, final int limit, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Asks for up to limit entries starting at offset, sorted by name ascending, with
                // one thumbnail size of 75 by 75; for example offset 20 and limit 10 requests the
                // next ten entries after the first twenty.
                MyShareListRequestV2 request = new MyShareListRequestV2();
                request.setOffset(offset);
                request.setLimit(limit);
                List<Order> orderList = new ArrayList<Order>();
                Order order = new Order("name", "ASC");
                orderList.add(order);
                request.setOrder(orderList);
                List<ThumbnailRequest> thumbnailList = new ArrayList<ThumbnailRequest>();
                ThumbnailRequest thumbnai = new ThumbnailRequest(75, 75);
                thumbnailList.add(thumbnai);
                request.setThumbnail(thumbnailList);
                // Unlike getSharedResourceByMeV2, this variant posts the raw contents list under
                // SHARE_ACTION_GET_SHARE_RESOURCE_BYME, so the obj type for that code depends on
                // which method was called.
                ShareResourceV2 response = ShareClientV2.getInstance().listShareResourceByMe(ShareDriveApplication.getInstance().getAuthorization(), request);
                Message msg = msgHandler.obtainMessage();
                msg.what = UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_BYME;
                msg.obj = response.getContents();
                msg.sendToTarget();
            }
        });
    }

    /**
     * 获取共享给我的资源
     * @param context context
     * @param pageIndex pageIndex
     * @param limit limit
     * @param keyWord keyWord
     * @param msgHandler finishHandler
     */
    public void getSharedResourceToMe(Context context, final int pageIndex, final int limit, final String keyWord,
                                      Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(final Context context, Handler msgHandler) throws ClientException {
                // Passes pageIndex, limit and keyWord straight to RemoteShareService; sort order
                // and thumbnail size are left to that service, whereas getSharedResourceToMeV2
                // sets them itself.
                IShareService shareService = new RemoteShareService();
                ShareResourceV2 response = shareService.getSharedResourceToMe(pageIndex, limit, keyWord);
                /**
                 * 返回结果的文件夹和文件进行缓存
                 */
                Message msg = msgHandler.obtainMessage();
                msg.what = UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_TOME;
                msg.obj = response.getContents();
                msg.sendToTarget();
                List<INodeShareV2> list = response.getContents();
                if (null != list) {
                    ShareINode shareFile;
                    // The share DAO is fetched once and reused for every node in the loop.
                    IShareINodeDao shareNodeDao = DAOFactory.instance(context).getShareINodeDao();
                    for (INodeShareV2 node : list) {
                        // Only a CatchManager miss leads to a new ShareINode, a cache put and a
                        // database check, so a node already in the cache is never checked against
                        // the database again.
                        shareFile = CatchManager.getInstance().getShareINode(node);
                        if (null == shareFile) {
                            // 没有在缓存中查找的fileOrFolder
                            shareFile = new ShareINode();
                            shareFile.valueOf(node);
                            CatchManager.getInstance().putShareINode(node, shareFile);

                            // Inserts only when the DAO has no row for the node, so a node missing
                            // from CatchManager but already stored is not written twice.
                            ShareINode inode = shareNodeDao.getShareINode(node);
                            if (null == inode) {
                                shareNodeDao.insertFolderOrFile(node);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取我的共享资源
     * @param context context
     * @param offset offset
     * @param limit limit
     * @param msgHandler finishHandler
     */
    public void getSharedResourceByMeV2(Context context, final int offset, final int limit, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // 查询参数
                MyShareListRequestV2 query = new MyShareListRequestV2();
                query.setOffset(offset);
                query.setLimit(limit);
                List<Order> orderList = new ArrayList<Order>();
                Order order = new Order("name", "ASC");
                orderList.add(order);
                query.setOrder(orderList);
                List<ThumbnailRequest> thumbnailList = new ArrayList<ThumbnailRequest>();
                ThumbnailRequest thumbnai = new ThumbnailRequest(75, 75);
                thumbnailList.add(thumbnai);
                query.setThumbnail(thumbnailList);

                // 查询
                ShareResourceV2 response = ShareClientV2.getInstance().listShareResourceByMe(
                        ShareDriveApplication.getInstance().getAuthorization(), query);

                // 数据转换
                PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
                List<INodeShareV2> remoteDatas = response.getContents();
                List<FileFolderInfo> dataList = new ArrayList<FileFolderInfo>();
                // Each INodeShareV2 is copied into a new ShareINode with valueOf and stored as a
                // FileFolderInfo, the element type of the PagedList.
                for (int i = 0; i < remoteDatas.size(); i++) {
                    ShareINode shareNode = new ShareINode();
                    shareNode.valueOf(remoteDatas.get(i));
                    dataList.add(shareNode);
                }

                pagedList.setPagedList(dataList);
                // Total is the size of this page, not a server-side count, and the page number is
                // fixed at 0; offset 40 with limit 20 returning 20 items yields total 20, page 0.
                pagedList.setTotal(remoteDatas.size());
                pagedList.setPageNumber(0);
                // The list is labelled with folder id "0" and the literal name "My Share"; the
                // to-me variant takes its name from a string resource instead.
                pagedList.setPagedFolderId("0");
                pagedList.setPagedFolderName("My Share");

                Message msg = msgHandler.obtainMessage();
                msg.what = UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_BYME;
                msg.obj = pagedList;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 获取共享给我的资源
     * @param context context
     * @param offset offset
     * @param limit limit
     * @param keyWord keyWord
     * @param msgHandler finishHandler
     */
    public void getSharedResourceToMeV2(Context context, final int offset, final int limit, final String keyWord,
                                        Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Order and thumbnail lists carry the same values as the by-me queries: name
                // ascending and one 75 by 75 size.
                List<Order> orderList = new ArrayList<Order>();
                Order order = new Order("name", "ASC");
                orderList.add(order);
                List<ThumbnailRequest> thumbnailList = new ArrayList<ThumbnailRequest>();
                ThumbnailRequest thumbnai = new ThumbnailRequest(75, 75);
                thumbnailList.add(thumbnai);

                // 查询参数
                ShareToMeRequestV2 query = new ShareToMeRequestV2();
                query.setOffset(offset);
                query.setLimit(limit);
                query.setOrder(orderList);
                query.setThumbnail(thumbnailList);
                // Adds the keyword filter, which neither by-me query sends.
                query.setKeyword(keyWord);

                // 查询
                ShareResourceV2 response = ShareClientV2.getInstance().listShareResourceToMe(
                        ShareDriveApplication.getInstance().getAuthorization(), query);

                // 数据转换
                PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
                List<INodeShareV2> remoteDatas = response.getContents();
                List<FileFolderInfo> dataList = new ArrayList<FileFolderInfo>();
                for (int i = 0; i < remoteDatas.size(); i++) {
                    ShareINode shareNode = new ShareINode();
                    shareNode.valueOf(remoteDatas.get(i));
                    dataList.add(shareNode);
                }
                pagedList.setPagedList(dataList);
                pagedList.setTotal(remoteDatas.size());
                pagedList.setPageNumber(0);
                pagedList.setPagedFolderId("0");
                // The name is read from R.string.share_fragment_my_share through the Context
                // handed to doTask.
                pagedList.setPagedFolderName(context.getResources().getString(R.string.share_fragment_my_share));

                Message msg = msgHandler.obtainMessage();
                // The same SHARE_ACTION_GET_SHARE_RESOURCE_TOME as getSharedResourceToMe, but here
                // the obj is a PagedList instead of a raw list.
                msg.what = UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_TOME;
                msg.obj = pagedList;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 复制共享文件，重名时询问是否自动重命名
     * @param context context
     * @param messageCode messageCode
     * @param resourceOwnerId resourceOwnerId
     * @param resourceId resourceId
     * @param targetOwnerId targetOwnerId
     * @param targetFolderId targetFolderId
     * @param msgHandler msgHandler
     */
    public void copyShareFile(final Context context, final int messageCode, final String resourceOwnerId, final String resourceId, final String targetOwnerId, final String targetFolderId, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {

            @Override
            protected void doTask(Context context, final Handler msgHandler) throws ClientException {
                // The first attempt runs with autoRename false, so a name clash comes back as a
                // ClientException that filterException turns into a prompt.
                final CopyFileRequestV2 copyFileRequest = new CopyFileRequestV2();
                copyFileRequest.setAutoRename(false);
                // Target ids are parsed with Long.valueOf, so a null or non-numeric targetOwnerId
                // or targetFolderId throws NumberFormatException before any request is made.
                copyFileRequest.setDestOwnerId(Long.valueOf(targetOwnerId));
                copyFileRequest.setDestParent(Long.valueOf(targetFolderId));
                copyFileRequest.setLink(null);
                // Copies the file named by resourceOwnerId and resourceId into targetFolderId
                // under targetOwnerId.
                FileInfoResponseV2 responseContent = ServiceFactory.getRemoteFileService().copyFile(resourceOwnerId, resourceId, copyFileRequest);

                // The caller chooses messageCode, so one method can serve several screens; obj is
                // a FileInfo filled from the copy response.
                FileInfo fileInfo = new FileInfo();
                fileInfo.valueOf(responseContent);
                Message msg = msgHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = fileInfo;
                msg.sendToTarget();

                // 更新本地数据库
                DAOFactory.instance(context).getFileDao().insertFile(responseContent);
                DAOFactory.instance(context).getFolderDao().setChangedFolderId(targetOwnerId, targetFolderId, "1");
            }

            @Override
            protected boolean filterException(final ClientException exception, final Handler handler) {
                boolean result = false;
                if (exception.getStatusCode() == 409 && ("RepeatNameConflict".equals(exception.getCode()))) {
                    // The dialog is built in a Runnable posted to the handler, so it runs on that
                    // handler's looper thread instead of the thread that ran doTask.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 处理重命名
                            final ClouddriveDialog move = new ClouddriveDialog(context, R.style.dialog_upload, R.layout.dialog_filedelete);
                            View conventView = move.getConventView();
                            Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                            Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                            TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                            dialog_prompt_tv.setText(context.getString(R.string.allfile_confirm_reanme_filefolder));

                            dialog_cancal.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // Cancelling ends the copy with code SHARE_ACTION_SAVE_CANCEL
                                    // and no obj, so the handler gets a reply either way.
                                    handler.sendEmptyMessage(UiConstant.SHARE_ACTION_SAVE_CANCEL);
                                }
                            });
                            dialog_OK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // OK starts a fresh task through saveFileWithAutoRename with
                                    // the same ids, handler and messageCode, so a renamed copy
                                    // reports under the same code as a first-try success.
                                    saveFileWithAutoRename(context, messageCode, resourceOwnerId, resourceId, targetOwnerId, targetFolderId, handler);
                                }
                            });
                            move.show();
                        }
                    });
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Retry step of copyShareFile: the same request with autoRename true, so the server resolves
     * the clash; there is no filterException override, so any error here goes to
     * RealTaskRunnable's default handling.
     */
    void saveFileWithAutoRename(final Context context, final int messageCode, final String resourceOwnerId, final String resourceId, final String targetOwnerId, final String targetFolderId, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, final Handler msgHandler) throws ClientException {
                final CopyFileRequestV2 copyFileRequest = new CopyFileRequestV2();
                copyFileRequest.setAutoRename(true);
                copyFileRequest.setDestOwnerId(Long.valueOf(targetOwnerId));
                copyFileRequest.setDestParent(Long.valueOf(targetFolderId));
                copyFileRequest.setLink(null);

                FileInfoResponseV2 responseContent = ServiceFactory.getRemoteFileService().copyFile(resourceOwnerId, resourceId, copyFileRequest);

                FileInfo fileInfo = new FileInfo();
                fileInfo.valueOf(responseContent);
                Message msg = msgHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = fileInfo;
                // Sends the same reply and makes the same database updates as the first attempt;
                // only the returned FileInfo shows whether the name changed.
                msg.sendToTarget();
                // 更新本地数据库
                DAOFactory.instance(context).getFileDao().insertFile(responseContent);
                DAOFactory.instance(context).getFolderDao().setChangedFolderId(targetOwnerId, targetFolderId, "1");
            }
        });
    }

    /**
     * 复制共享文件夹，重名时询问是否自动重命名
     * @param context context
     * @param messageCode messageCode
     * @param resourceOwnerId resourceOwnerId
     * @param resourceId resourceId
     * @param targetOwnerId targetOwnerId
     * @param targetFolderId targetFolderId
     * @param msgHandler msgHandler
     */
    public void copyShareFolder(final Context context, final int messageCode, final String resourceOwnerId, final String resourceId, final String targetOwnerId, final String targetFolderId, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, final Handler msgHandler) throws ClientException {
                // The folder request takes the target ids as strings, so unlike the file copy
                // nothing is parsed before the call.
                final FolderCopyRequstV2 folderCopyRequest = new FolderCopyRequstV2();
                folderCopyRequest.setDestParent(targetFolderId);
                folderCopyRequest.setDestOwnerId(targetOwnerId);
                folderCopyRequest.setAutoRename(false);
                // Starts with autoRename false; a RepeatNameConflict lands in filterException
                // below.
                FolderResponse responseContent = ServiceFactory.getRemoteFolderService().copyFolder(resourceOwnerId, resourceId, folderCopyRequest);
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.valueOf(responseContent);
                Message msg = msgHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = folderInfo;
                msg.sendToTarget();
                // 更新本地数据库
                DAOFactory.instance(context).getFolderDao().insertFolder(responseContent, 0);
                DAOFactory.instance(context).getFolderDao().setChangedFolderId(targetOwnerId, targetFolderId, "1");
            }

            @Override
            protected boolean filterException(final ClientException exception, final Handler handler) {
                boolean result = false;
                // Same 409 RepeatNameConflict test as copyShareFile; on a match the prompt is
                // posted and true returned, otherwise false.
                if (exception.getStatusCode() == 409 && ("RepeatNameConflict".equals(exception.getCode()))) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 处理重命名
                            final ClouddriveDialog move = new ClouddriveDialog(context, R.style.dialog_upload, R.layout.dialog_filedelete);
                            View conventView = move.getConventView();
                            Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                            Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                            TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                            dialog_prompt_tv.setText(context.getString(R.string.allfile_confirm_reanme_filefolder));

                            dialog_cancal.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    handler.sendEmptyMessage(UiConstant.SHARE_ACTION_SAVE_CANCEL);
                                }
                            });
                            dialog_OK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    move.dismiss();
                                    // OK retries through saveFolderWithAutoRename on the handler
                                    // given to filterException, keeping the caller's messageCode.
                                    saveFolderWithAutoRename(context, messageCode, resourceOwnerId, resourceId, targetOwnerId, targetFolderId, handler);
                                }
                            });
                            move.show();
                        }
                    });
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Retry step of copyShareFolder: identical request with autoRename true, replying with a
     * FolderInfo under the caller's messageCode; it has no filterException override.
     */
    void saveFolderWithAutoRename(final Context context, final int messageCode, final String resourceOwnerId, final String resourceId, final String targetOwnerId, final String targetFolderId, Handler msgHandler) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            @Override
            protected void doTask(Context context, final Handler msgHandler) throws ClientException {
                final FolderCopyRequstV2 folderCopyRequest = new FolderCopyRequstV2();
                folderCopyRequest.setDestParent(targetFolderId);
                folderCopyRequest.setDestOwnerId(targetOwnerId);
                folderCopyRequest.setAutoRename(true);

                FolderResponse responseContent = ServiceFactory.getRemoteFolderService().copyFolder(resourceOwnerId, resourceId, folderCopyRequest);

                FolderInfo folderInfo = new FolderInfo();
                folderInfo.valueOf(responseContent);
                Message msg = msgHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = folderInfo;
                msg.sendToTarget();
                // 更新本地数据库
                DAOFactory.instance(context).getFolderDao().insertFolder(responseContent, 0);
                // 更新本地数据库
                DAOFactory.instance(context).getFolderDao().setChangedFolderId(targetOwnerId, targetFolderId, "1");
            }
        });
    }

    /**
     * 打开他人分享文件, 查找本地缓存，不存在就下载
     * @param context context
     * @param sourceNode sourceNode
     * @param messageHandler messageHandler
     */
    public void openOtherShareINodeFile(Context context, INodeShareV2 sourceNode, Handler messageHandler) {
        // The path comes from generateShareDownloadPath using owner and node ids as long values,
        // so a null id throws NullPointerException at longValue before any file check.
        String path = DirectoryUtil.generateShareDownloadPath(context, sourceNode.getOwnerId().longValue(), sourceNode.getNodeId().longValue(), sourceNode.getName());
        // Existence is checked through SvnFile on that path; when the file is present no download
        // or network call is made.
        SvnFile f = new SvnFile(path);
        if (f.exists()) { // 本地缓存文件
            // Opens the local copy in ViewActivity via the "view_mdm_path" extra;
            // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
            Intent intent = new Intent(context, ViewActivity.class);
            intent.putExtra("view_mdm_path", path);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else { // 不存在，下载
            // Otherwise the node is copied into a ShareINode and handed to FileDownloadActivity
            // under the "fileFolderInfo" extra.
            ShareINode shareNode = new ShareINode();
            shareNode.valueOf(sourceNode);
            Intent networkIntent = new Intent(context, FileDownloadActivity.class);
            networkIntent.putExtra("fileFolderInfo", shareNode);
            context.startActivity(networkIntent);
        }
    }

    /**
     * sourceNode转换，打开自己分享文件,查找本地缓存，不存在就下载
     * @param context context
     * @param sourceNode sourceNode
     * @param messageHandler messageHandler
     */
    public void openMyShareINodeFile(Context context, com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2 sourceNode, Handler messageHandler) {
        // Uses generateFileDownloadPath with the ids as strings, a different builder from the one
        // openOtherShareINodeFile uses for others' shares.
        String path = DirectoryUtil.generateFileDownloadPath(context, sourceNode.getOwnerId().toString(), sourceNode.getNodeId().toString(), sourceNode.getName());
        SvnFile f = new SvnFile(path);
        if (f.exists()) { // 本地缓存文件
            Intent intent = new Intent(context, ViewActivity.class);
            intent.putExtra("view_mdm_path", path);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else { // 不存在，下载
            // With no local copy, a ShareINode is filled field by field instead of through
            // valueOf; both id and iNodeId get the node id.
            FileFolderInfo fileFolderInfo = new ShareINode();
            fileFolderInfo.setType(sourceNode.getType());
            fileFolderInfo.setOwnerBy(sourceNode.getOwnerId().toString());
            fileFolderInfo.setOwnerName(sourceNode.getOwnerName());
            // The shared user id is the current user's, taken from getWnerID and parsed with
            // Long.valueOf, so a non-numeric value throws NumberFormatException here.
            fileFolderInfo.setSharedUserId(Long.valueOf(ShareDriveApplication.getInstance().getWnerID()));
            fileFolderInfo.setiNodeId(sourceNode.getNodeId().toString());
            fileFolderInfo.setId(sourceNode.getNodeId().toString());
            fileFolderInfo.setName(sourceNode.getName());
            fileFolderInfo.setSize(sourceNode.getSize());

            Intent networkIntent = new Intent(context, FileDownloadActivity.class);
            networkIntent.putExtra("fileFolderInfo", fileFolderInfo);
            context.startActivity(networkIntent);
        }
    }

    /**
     * 打开他人分享的文件(共享给我的文件)
     */
    public void openOthersShare(Context context, FileFolderInfo fileFolderInfo, Handler messageHandler) {

        // Owner, id and name come from a FileFolderInfo the caller already holds rather than from
        // an SDK node.
        String path = DirectoryUtil.generateShareDownloadPath(context, fileFolderInfo.getOwnerId(), fileFolderInfo.getId(), fileFolderInfo.getName());
        SvnFile f = new SvnFile(path);
        if (f.exists()) { // 本地缓存文件
            Intent intent = new Intent(context, ViewActivity.class);
            intent.putExtra("view_mdm_path", path);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else { // 不存在，下载
            // Sets isInode to 1 on the caller's own object before passing it to
            // FileDownloadActivity, so the caller keeps that change afterwards.
            fileFolderInfo.setIsInode(1);
            Intent networkIntent = new Intent(context, FileDownloadActivity.class);
            networkIntent.putExtra("fileFolderInfo", fileFolderInfo);
            context.startActivity(networkIntent);
        }
    }

}
