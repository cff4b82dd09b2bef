/*
 * Runs rename, delete, move, share-link, link-state, folder-creation, upload-preparation and
 * listing operations against an ICloudDriveService, and reports each outcome as an Android Message
 * to one of two caller-supplied handlers. Most methods follow the same sequence. They do nothing
 * when the network state is off, and log in again with the stored credentials when PublicTools
 * reports the authorization has timed out. They then call the service and either post a success
 * message to the success handler or pass the ClientException through handleException to the
 * exception handler. Synchronous methods also return the service result, which stays at its
 * initial null (2 for getNodeLinkedState) when offline, when login fails or when the first service
 * call throws. Only uploadFileOrinitLogin and getAllFileListFromServer start their own thread;
 * every other method blocks its caller.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.ImageUtils;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileFolderAction extends Actions {
    private static final String TAG = FileFolderAction.class.getSimpleName();
    /**
     * Receives every success message: what 2 with arg1 naming the operation, what 13 for moves, 27
     * for link details, SENDFROMSHARELINK, SENDFROMUPLOADFILE, or the caller's dir for listings.
     * It is also handed to loginInV2 and getFileFolderListFromServer. It is dereferenced without a
     * null check, so setSuccessHandler must be called before any operation.
     */
    private Handler operationSuccessHandler = null;
    /**
     * Receives every message built by handleException, so setExceptionHandler must be called
     * before any operation that can fail or go offline.
     */
    private Handler exceptionHandlers = null;
    /**
     * arg1 values carried by what-2 success messages; file and folder deletes share 1002, so a
     * receiver cannot tell them apart by code.
     */
    private static final int sendFromCreateFolder = 1001;
    private static final int sendFromDelete = 1002;
    private static final int sendFromRename = 1005;
    
    public FileFolderAction(Context context) {
        super(context);
    }
    /**
     * Messages posted here are delivered on the handler's own looper, so the worker threads
     * started below can still reach a UI-thread handler through it.
     */
    public void setSuccessHandler(Handler handler) {
        operationSuccessHandler = handler;
    }
    
    public void setExceptionHandler(Handler handler) {
        exceptionHandlers = handler;
    }
    /**
     * rename file
     * @param service CloudDriveService
     * @return FileFolderInfo renamed file
     */
    public FileFolderInfo renameFile(ICloudDriveService service, String newName, FileFolderInfo file, View view) {
        LogUtil.i(TAG, "renameFile[Actions]");
        FileFolderInfo renamedFile = null;
        // When getNetworkState is false the method returns null and neither handler hears
        // anything; the same holds for every synchronous operation below.
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            // A login failure is reported with code SENDFROMLOGIN and the rename is not attempted.
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    LogUtil.i(TAG, "start loginInV2[Actions]");
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                    LogUtil.i(TAG, "loginIn_success[Actions]");
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return renamedFile;
                }
            }
            try {
                // Unlike renameFolder, the file rename passes the context to the service.
                renamedFile = service.renameFile(getContext(), file, newName);
                // The cached thumbnail is keyed by the old owner, id and name, so it is removed
                // using file rather than renamedFile, and only for names ImageUtils treats as
                // images.
                if (ImageUtils.isImageType(file.getName())) {
                    DirectoryUtil.deleteFileThumbnailPath(getContext(), file.getOwnerBy(), file.getId(), file.getName());
                }
                LogUtil.i(TAG, "renameFile_success[Actions]");
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", renamedFile);
                // This obtainMessage overload sets what 2, arg1 sendFromRename (1005), arg2 0 and
                // obj view in one call, the same shape renameFolder builds field by field.
                Message msg = operationSuccessHandler.obtainMessage(2, sendFromRename, 0, view);
                msg.setData(bundle);
                msg.sendToTarget();
            } catch (ClientException ce) {
                LogUtil.e(TAG, ce.getMessage());
                // The failure handler gets the original item and its view in a map, so it can
                // refer back to the row whose rename failed.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("FileFolderInfo", file);
                map.put("view", view);
                handleException(ce, ClientConfig.SENDFROMRENAMEFILE, map);
            }
        }
        return renamedFile;
    }
    /**
     * rename folder
     * @param service CloudDriveService
     * @return FileFolderInfo renamed folder
     */
    public FileFolderInfo renameFolder(ICloudDriveService service, String newName, FileFolderInfo folder, View view) {
        LogUtil.i(TAG, "renameFolder[Actions]");
        FileFolderInfo renamedFolder = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return renamedFolder;
                }
            }
            try {
                renamedFolder = service.renameFolder(folder, newName);
                LogUtil.i(TAG, "renameFolder_success[Actions]");

                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", renamedFolder);
                // Folder renames also carry the renamed folder's local path under "filePath"; file
                // renames send only "entity".
                bundle.putString("filePath", renamedFolder.getLoctPath());
                Message msg = operationSuccessHandler.obtainMessage();
                msg.setData(bundle);
                msg.what = 2;
                msg.arg1 = sendFromRename;
                msg.obj = view;
                msg.sendToTarget();

            } catch (ClientException ce) {
                LogUtil.e(TAG, ce.getMessage());
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("FileFolderInfo", folder);
                map.put("view", view);
                // Folder rename failures use SENDFROMRENAMEFOLDER, not the SENDFROMRENAMEFILE used
                // for files.
                handleException(ce, ClientConfig.SENDFROMRENAMEFOLDER, map);
            }
        }
        return renamedFolder;
    }
    /**
     * @param service CloudDriveService
     * @return String result of the delete
     */
    public String deleteFile(ICloudDriveService service, FileFolderInfo file, View view) {
        String filePath = null;
        LogUtil.i(TAG, "deleteAllFile[Actions]");
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return filePath;
                }
            }
            try {
                filePath = service.deleteAllFile(file);
                LogUtil.i(TAG, "deleteAllFile_success[Actions]");
                // The delete success message has no bundle; obj is just the view, and the path
                // from deleteAllFile reaches only the direct caller.
                Message msg = operationSuccessHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = sendFromDelete;
                msg.obj = view;
                msg.sendToTarget();
            } catch (ClientException ce) {
                ce.printStackTrace();
                // Here the view itself is the obj, not the map used by the rename failures.
                handleException(ce, ClientConfig.SENDFROMDELETEFILE, view);
            }
        }
        return filePath;
    }
    /**
     * There is no login refresh and no success message; the result arrives through the
     * AsyncTaskHandler. Only a synchronous failure of the call is reported, with code
     * SENDFROMDELETEFILE and no object.
     */
    public void deleteFileAsync(ICloudDriveService service, FileFolderInfo file, AsyncTaskHandler handler, View view) {
        LogUtil.i(TAG, "deleteAllFile[Actions]");
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            try {
                // The outcome is delivered to the AsyncTaskHandler, not to
                // operationSuccessHandler.
                service.deleteAllFileAsync(getContext(), file, handler);
            } catch (ClientException ce) {
                handleException(ce, ClientConfig.SENDFROMDELETEFILE, null);
            }
        }
    }
    public String deleteFolder(ICloudDriveService service, FileFolderInfo FileFolderInfomation, View view) {
        String filePath = null;
        LogUtil.i(TAG, "deleteFolder[Actions]");
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return filePath;
                }
            }
            try {
                filePath = service.deleteAllFolder(FileFolderInfomation);
                Message msg = operationSuccessHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = sendFromDelete;
                msg.obj = view;
                msg.sendToTarget();
                LogUtil.i(TAG, "deleteFolder success[Actions]");
            } catch (ClientException ce) {
                ce.printStackTrace();
                LogUtil.e(TAG, "e_deleteAllFolder[Actions]:" + ce.getStatusCode());

                // Folder delete failures use SENDFROMDELETEFOLDER and carry no object.
                handleException(ce, ClientConfig.SENDFROMDELETEFOLDER, null);
            }
        }
        return filePath;
    }
    public void deleteFolderAsync(ICloudDriveService service, FileFolderInfo fileFolderInfomation, AsyncTaskHandler handler, View view) {
        LogUtil.i(TAG, "deleteFolder[Actions]");
        // This check uses networkIsAvailible rather than getNetworkState, and no re-login is
        // attempted before the call.
        if (ShareDriveApplication.getInstance().getWifiController().networkIsAvailible()) {
            try {
                service.deleteAllFolderAync(fileFolderInfomation, handler);
                // This logs once the asynchronous call has been started, not when the deletion has
                // finished.
                LogUtil.i(TAG, "deleteFolder success[Actions]");
            } catch (ClientException ce) {
                // A synchronous failure is only logged; neither handler is notified.
                LogUtil.e(TAG, "e_deleteAllFolder[Actions]:" + ce.getStatusCode());
            }
        }
    }

    public String removeFile(ICloudDriveService service, FileFolderInfo file, FileFolderInfo targetFolder) {
        String filePath = null;
        LogUtil.i(TAG, "removeFile[Actions]");
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    // A login failure during a move returns null without notifying either handler,
                    // and removeFolder behaves the same way.
                    return filePath;
                }
            }
            try {
                filePath = service.moveFile(file, targetFolder);
                // Message 13 is empty: no obj or bundle identifies the moved item, and the new
                // path is only returned to the caller.
                operationSuccessHandler.sendEmptyMessage(13);
            } catch (ClientException ce) {
                ce.printStackTrace();
                // Move failures are reported with SENDFROMMOVEFILE.
                handleException(ce, ClientConfig.SENDFROMMOVEFILE, null);
                LogUtil.e(TAG, "removeFile statusCode:" + ce.getStatusCode());
            }
        }
        return filePath;
    }
    /**
     * Same flow as removeFile, with failure code SENDFROMMOVEFOLDER.
     */
    public FolderResponse removeFolder(ICloudDriveService service, FileFolderInfo folder, FileFolderInfo targetFolder) {
        LogUtil.i(TAG, "removeFolder[Actions]");
        FolderResponse folderResponse = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    return folderResponse;
                }
            }
            try {
                folderResponse = service.moveFolder(folder, targetFolder);
                LogUtil.i(TAG, "removeFolder success[Actions]");
                operationSuccessHandler.sendEmptyMessage(13);
            } catch (ClientException ce) {
                ce.printStackTrace();
                LogUtil.e(TAG, "removeFoler fail:" + ce.getStatusCode());
                handleException(ce, ClientConfig.SENDFROMMOVEFOLDER, null);
            }
        }
        return folderResponse;
    }
    /**
     * Sends message 27 with the entity and link settings under the "FileFolderInfo", "LinkInfo"
     * and "LinkConfigInfo" keys; "LinkInfo" is the node's first link.
     */
    public LinkInfoV2 getLink(ICloudDriveService service, FileFolderInfo fileInformation, View view){
        LogUtil.i(TAG, "setLink[Actions]");
        LinkInfoV2 info = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    LogUtil.i(TAG, "start loginInV2[Actions]");
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                    LogUtil.i(TAG, "loginIn_success[Actions]");
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return info;
                }
            }
            try {
                // Only element 0 of the link list returned by the service is kept and sent.
                info = service.getLink(fileInformation).get(0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("FileFolderInfo", fileInformation);
                bundle.putSerializable("LinkInfo", info);
                // "LinkConfigInfo" holds whatever isComplexLinkCode returns for the current
                // authorization, fetched in the same try block as the link itself.
                bundle.putSerializable("LinkConfigInfo", service.isComplexLinkCode(ShareDriveApplication.getInstance().getAuthorization()));
                Message msg = new Message();
                msg.what = 27;
                msg.setData(bundle);
                msg.obj = view;
                operationSuccessHandler.sendMessage(msg);

            } catch (ClientException ce) {
                // no link exists yet, so create one
                if(ce.getStatusCode() == 404 && "NoSuchLink".equals(ce.getCode())){
                    // createLink repeats the network and login checks and sends its own message
                    // 27, and its result becomes this method's return value. Any other failure is
                    // reported as SENDFROMGETLINK.
                    info = createLink(service, fileInformation, view);
                }else{
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMGETLINK, null);
                }
            }
        }
        return info;
    }
    
    /**
     * Success goes out as what SENDFROMSHARELINK with a map of "LinkInfo" and "view" as obj. A
     * failure also uses SENDFROMSHARELINK, but as arg1 on the exception handler.
     */
    public LinkInfoV2 updateLink(ICloudDriveService service, FileFolderInfo fileInformation, LinkCreateRequestV2 linkRequest, View view) {
        LogUtil.i(TAG, "setLink[Actions]");
        LinkInfoV2 info = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    LogUtil.i(TAG, "start loginInV2[Actions]");
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                    LogUtil.i(TAG, "loginIn_success[Actions]");
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return info;
                }
            }
            try {
                // Sends the caller's LinkCreateRequestV2 and returns the link as updated by the
                // server.
                info = service.updateLink(fileInformation, linkRequest);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("LinkInfo", info);
                map.put("view", view);
                LogUtil.i(TAG, "createLink_success[Actions]");
                Message msgObj = new Message();
                msgObj.obj = map;
                msgObj.what = ClientConfig.SENDFROMSHARELINK;
                operationSuccessHandler.sendMessage(msgObj);

            } catch (ClientException ce) {
                ce.printStackTrace();
                handleException(ce, ClientConfig.SENDFROMSHARELINK, null);
            }
        }
        return info;
    }
    public LinkInfoV2 createLink(ICloudDriveService service, FileFolderInfo fileInformation, View view) {
        LogUtil.i(TAG, "setLink[Actions]");
        LinkInfoV2 info = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    LogUtil.i(TAG, "start loginInV2[Actions]");
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                    LogUtil.i(TAG, "loginIn_success[Actions]");
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return info;
                }
            }
            try {
                // Unlike updateLink, no request is passed; the link is created from the node
                // alone.
                info = service.setLink(fileInformation);

                LogUtil.i(TAG, "createLink_success[Actions]");

                Bundle bundle = new Bundle();
                bundle.putSerializable("FileFolderInfo", fileInformation);
                bundle.putSerializable("LinkInfo", info);
                // isComplexLinkCode runs inside the try, so a failure there is reported as
                // SENDFROMGETLINK even after the link was created, and info is still returned.
                bundle.putSerializable("LinkConfigInfo", service.isComplexLinkCode(ShareDriveApplication.getInstance().getAuthorization()));
                Message msg = new Message();
                msg.what = 27;
                msg.setData(bundle);
                msg.obj = view;
                operationSuccessHandler.sendMessage(msg);

            } catch (ClientException ce) {
                ce.printStackTrace();
                handleException(ce, ClientConfig.SENDFROMGETLINK, null);
            }
        }
        return info;
    }
    
    /**
     * @return 0 if the node is shared by link, 1 if not, 2 if unknown
     */
    public int getNodeLinkedState(ICloudDriveService service, FileFolderInfo fileInformation, View view) {
        LogUtil.i(TAG, "setLink[Actions]");
        boolean isShared = false;
        // Starts at 2, so offline, a failed login or a failed lookup all leave the result at
        // "unknown".
        int isSharelink = 2;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    LogUtil.i(TAG, "start loginInV2[Actions]");
                    loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                    LogUtil.i(TAG, "loginIn_success[Actions]");
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return isSharelink;
                }
            }
            try {
                FileInfoResponseV2 fileNode = null;
                FolderResponse folderNode = null;
                // An isFile value of 1 selects the file lookup and any other value the folder
                // lookup. Both go through ServiceFactory's remote services, so the passed service
                // is used only for login. For example, a folder whose response reports
                // getIsSharelink true yields 0.
                if (fileInformation.getIsFile()==1) {
                    fileNode = ServiceFactory.getRemoteFileService().getFileResponse(fileInformation);
                    isShared=fileNode.isSharelink();
                } else {
                    folderNode = ServiceFactory.getRemoteFolderService().getFolderResponse(fileInformation.getOwnerId(), fileInformation.getId());
                    isShared=folderNode.getIsSharelink();
                }
                isSharelink = isShared ? 0 : 1;
            } catch (ClientException ce) {
                ce.printStackTrace();
                // The view travels as obj so the failure handler knows which row asked; the method
                // still returns 2.
                handleException(ce, ClientConfig.SEND_FROM_GET_NODEINFOMATION, view);
            }
        }
        return isSharelink;
    }
    
    public FileFolderInfo createFolder(String parentId, ICloudDriveService cds, FolderCreateRequest folderRequest) {
        LogUtil.i(TAG, "createFolder[Actions]");
        FileFolderInfo folder = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(cds, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                } catch (ClientException ce) {
                    ce.printStackTrace();
                    handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                    return folder;
                }
            }
            try {
                // A null result from createFolder produces neither a success nor a failure
                // message, and null is returned.
                folder = cds.createFolder(getContext(), parentId, folderRequest);
                LogUtil.i(TAG, "createFolder_success[Actions]");
                if (folder != null) {
                    Message msg = operationSuccessHandler.obtainMessage();
                    // The created folder itself is the obj here, whereas the rename and delete
                    // messages carry the view.
                    msg.obj = folder;
                    msg.what = 2;
                    msg.arg1 = sendFromCreateFolder;
                    operationSuccessHandler.sendMessage(msg);
                }
            } catch (ClientException ce) {
                LogUtil.e(TAG, "createFolder_e[Actions]:" + ce.getStatusCode());
                ce.printStackTrace();
                // The literal 1001 is the same value as sendFromCreateFolder, so the exception
                // handler sees arg1 1001 for a failed folder creation.
                handleException(ce, 1001, null);
            }
        }
        return folder;
    }
    /**
     * Login and the SENDFROMUPLOADFILE message run on a new thread, and the message is delivered on
     * the success handler's own looper. SENDFROMUPLOADFILE carries obj back whether or not a login
     * was needed, and a failed login sends SENDFROMLOGIN instead. When offline, no thread is
     * started.
     */
    public void uploadFileOrinitLogin(final ICloudDriveService cds, final Object obj) {
        LogUtil.i(TAG, "uploadFileOrinitLogin[Actions]");
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            // The thread is not kept or joined; the method returns at once and the result arrives
            // only as a message.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                        try {
                            // If loginInV2 throws, the two lines after it are skipped, so the obj
                            // is not sent back and only SENDFROMLOGIN is reported.
                            loginInV2(cds, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                            Message msgObj = operationSuccessHandler.obtainMessage();
                            msgObj.what = ClientConfig.SENDFROMUPLOADFILE;
                            msgObj.obj = obj;
                            msgObj.sendToTarget();
                        } catch (ClientException ce) {
                            ce.printStackTrace();
                            handleException(ce, ClientConfig.SENDFROMLOGIN, null);
                        }
                    } else {
                        Message msgObj = operationSuccessHandler.obtainMessage();
                        msgObj.what = ClientConfig.SENDFROMUPLOADFILE;
                        msgObj.obj = obj;
                        msgObj.sendToTarget();
                    }
                    
                }
            }).start();
        }
    }
    
    /**
     * Unlike the other operations, the network check runs on the worker thread and being offline is
     * reported, as SENDFROMGETRESOURCE with what -404. The list is delivered with what = dir, so
     * the caller picks the message id.
     */
    public void getAllFileListFromServer(final String folderid, final String parentId, final ICloudDriveService service, final int dir) {
        LogUtil.i(TAG, "getAllFileListFromServer[Actions]");
        
        // The whole sequence, including the network check, runs on this new thread, so the caller
        // never blocks.
        new Thread(new Runnable() {
            public void run() {
                if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                    if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                        try {
                            loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), operationSuccessHandler);
                        } catch (ClientException ce) {
                            ce.printStackTrace();
                            // A login failure here is reported as SENDFROMGETRESOURCE, not
                            // SENDFROMLOGIN.
                            handleException(ce, ClientConfig.SENDFROMGETRESOURCE, null);
                            return;
                        }
                    }
                    // The empty list is replaced by the service result. When service is null,
                    // nothing at all is sent, so the receiver waits with no reply.
                    List<FileFolderInfo> fileFolderList = new ArrayList<FileFolderInfo>();
                    try {
                        if (service != null) {
                            // Sort direction and order come from PublicTools' stored settings, and
                            // the success handler is also passed into the service call.
                            fileFolderList = service.getFileFolderListFromServer(getContext(), folderid, parentId, PublicTools.getDes(getContext()),  PublicTools.getOrderBy(getContext()), operationSuccessHandler);
                            Message resourceMsg = new Message();
                            // Using the caller's dir as what lets several listing requests share
                            // one handler and be told apart by their own ids.
                            resourceMsg.what = dir;
                            resourceMsg.obj = fileFolderList;
                            operationSuccessHandler.sendMessage(resourceMsg);
                            LogUtil.i(TAG, "getAllFileListFromServer success[Actions]");
                        }
                    } catch (ClientException ce) {
                        ce.printStackTrace();
                        // The parentId travels as obj, so the failure handler knows which listing
                        // failed.
                        handleException(ce, ClientConfig.SENDFROMGETRESOURCE, parentId);
                        LogUtil.e(TAG, "getAllFileListFromServer[Action]_e:" + ce.getStatusCode());
                    }
                } else {
                    // A null exception makes handleException report what -404 with no obj.
                    handleException(null, ClientConfig.SENDFROMGETRESOURCE, null);
                }
                
            }
        }).start();
    }
    /**
     * Turns one failure into a single Message for exceptionHandlers: arg1 is the operation code
     * the caller passes, what is the HTTP status from the exception, and obj passes through
     * unchanged. The server's error code is put under "code" in a bundle only when it is non-null.
     * For example, a 500 during a move gives what 500, arg1 SENDFROMMOVEFILE and obj null.
     */
    private void handleException(ClientException ce, int messageCode, Object obj) {
        Message msg = new Message();
        Bundle b = new Bundle();
        if (ce != null) {
            
            LogUtil.e(TAG, "[Exception] webservice messageCode:" + messageCode + " | eStatusCode:" + ce.getStatusCode() + " | eCode:" + ce.getCode() + " | eMsg:" + ce.getMessage());
            msg.arg1 = messageCode;
            // Real HTTP statuses are positive, so the negative -404 used for the offline case
            // below cannot be confused with a server 404.
            msg.what = ce.getStatusCode();
            if(ce.getCode() != null){
                String code = ce.getCode();
                b.putString("code", code);
                msg.setData(b);
            }
            msg.obj = obj;
        } else {
            // no network available
            msg.arg1 = messageCode;
            msg.what = -404;
        }
        exceptionHandlers.sendMessage(msg);
    }
    /**
     * Callback shape pairing a message code with an object, mirroring the arg1/obj pairs this
     * class puts into its messages; handleException takes the same three arguments as the private
     * method above.
     */
    public interface OperationDispacher {
        void onSuccess(int messageCode, Object obj);
        
        void onPrepare(int messageCode);
        
        void handleException(ClientException ce, int messageCode, Object obj);
    }
}
