/*
 * Share-related server operations for the current user: batch sharing, listing shared resources at
 * the root or inside a folder, removing a shared item, and copying a shared file or folder into a
 * target folder. Every method runs synchronously on the caller's thread. The listing, delete and
 * copy methods first check the network through the application's controller. If the stored
 * authorization is about to time out, they log in again with the saved user name and password
 * before the request. Results reach ahandler as Messages whose what is either a caller-given value
 * or a fixed code. Most failures go through handleException to ehandler, with a service type in
 * arg1.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;

import java.util.List;

public class ShareActions extends Actions {
    private static final String TAG = ShareActions.class.getSimpleName();

    /**
     * Sent as arg2 only with the root share listing, so the receiving handler can tell that
     * message apart from other results with the same what.
     */
    private static final int FROMINODE = 1002;

    public ShareActions(Context context) {
        super(context);
    }

    /**
     * Unlike the other methods, a ClientException from the SDK is thrown to the caller instead of
     * being posted to errHandler. When checkToken returns false, this method does nothing further.
     */
    public void batchShare(ICloudDriveService cloudDriveService,
            Handler errHandler, List<SharedUserV2> putShareRequest,
            ShareInfo shareInfo) throws ClientException {
        LogUtil.i(getClass().toString(), "batchShare[Actions]");
        if (checkToken(cloudDriveService, errHandler)) {
            ShareClientV2
                    .getInstance()
                    .batchAddShareResource(
                            ShareDriveApplication.getInstance().getAuthorization(),
                            putShareRequest, shareInfo);
        }
    }

    /**
     * 获得共享中的文件或者文件夹
     * 
     * @param fileFolderInfo
     *            共享资源信息，提供所有者
     * @param folderId
     *            文件夹ID
     * @param service
     *            CloudDriveService 服务
     * @param ehandler
     *            errMsgHandler
     * @param ahandler
     *            callBackHandler
     * @param dir
     *            what
     */
    public void getShareResourceFromServer(FileFolderInfo fileFolderInfo,
            String folderId, ICloudDriveService service, Handler ehandler,
            Handler ahandler, int dir) {
        LogUtil.i(TAG, "getShareResourceFromServer[Actions]");
        // With a network, the steps are: log in again if the authorization is about to time out,
        // then list folderId's children for the owner of fileFolderInfo sorted by modifiedAt
        // descending, then post the list with what equal to dir.
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()),
                            PublicTools.getClientUserPassFail(getContext()), ahandler);
                } catch (ClientException e) {
                    e.printStackTrace();
                    // A failed re-login is reported with type SENDFROMLOGIN and ends the call
                    // before the listing is requested.
                    handleException(ehandler, e, ClientConfig.SENDFROMLOGIN,
                            null);
                    return;
                }
            }
            try {
                // fileFolderInfo supplies the owner id for the query, so it must be non-null on
                // this path.
                List<FileFolderInfo> fileFolderInfos = service.getServerShareResourceList(
                        getContext(), "DESC", folderId, fileFolderInfo.getOwnerBy(),
                        "modifiedAt");
                Message message = new Message();
                message.obj = fileFolderInfos;
                message.what = dir;
                ahandler.sendMessage(message);
                LogUtil.i(TAG, "getShareResourceFromServer success[Actions]");
            } catch (ClientException e) {
                handleException(ehandler, e, ClientConfig.SENDFROMGETSHARERESOURCE, fileFolderInfo);
                LogUtil.e(TAG, "getShareResourceFromServer fail:" + e.getStatusCode());
            }
        } else {
            // With no network handleException gets a null exception, so ehandler sees what -404
            // and arg1 SENDFROMGETSHARERESOURCE.
            handleException(ehandler, null, ClientConfig.SENDFROMGETSHARERESOURCE, null);
        }
    }

    /**
     * 删除文件或者文件夹
     * 
     * @param service
     *            CloudDriveService 服务
     * @param ehandler
     *            errMsgHandler
     * @param ahandler
     *            callBackHandler
     * @param sharedItemInfo
     *            要删除的共享文件或者文件夹
     */
    public String deleteINodeFileOrFolder(ICloudDriveService service,
            Handler ehandler, Handler ahandler, FileFolderInfo sharedItemInfo) {
        LogUtil.i(TAG, "deleteINodeFileOrFolder[Actions]");
        // deleteInfo stays null on every path. Callers learn the outcome only from the handler
        // messages.
        String deleteInfo = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()),
                            PublicTools.getClientUserPassFail(getContext()), ahandler);
                } catch (ClientException e) {
                    e.printStackTrace();
                    handleException(ehandler, e, ClientConfig.INODEDELETEFILEORFOLDERLOGINFAIL, null);
                    return deleteInfo;
                }
            }
            // The node delete and the share rejection are two separate server calls. If
            // rejectShare fails after the delete succeeded, ehandler is told but the delete is not
            // undone.
            try {
                service.deleteInodeFileOrFolder(sharedItemInfo.getId(),
                        sharedItemInfo.getOwnerBy());
                
                // Both ids are parsed from strings. A non-numeric owner or iNode id throws
                // NumberFormatException after the delete has already run, and it is reported on
                // ahandler as what 2 rather than through ehandler.
                service.rejectShare(ShareDriveApplication.getInstance().getAuthorization(), 
                        Long.parseLong(sharedItemInfo.getOwnerBy()), 
                        Long.parseLong(sharedItemInfo.getiNodeId()));
                
                LogUtil.i(TAG, "deleteINodeFileOrFolder success[Actions]");
                Message message = new Message();
                // what 1 signals success. The removed item comes back in the data Bundle under
                // "sharedItemInfo".
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("sharedItemInfo", sharedItemInfo);
                message.setData(bundle);
                ahandler.sendMessage(message);
            } catch (NumberFormatException e) {
                Message message = new Message();
                message.what = 2;
                ahandler.sendMessage(message);
                e.printStackTrace();
            } catch (ClientException e) {
                LogUtil.e(TAG, "deleteINodeFileOrFolder fail:" + e.getStatusCode());
                e.printStackTrace();
                // A failed re-login and a failed delete both use INODEDELETEFILEORFOLDERLOGINFAIL,
                // so arg1 alone does not separate them.
                handleException(ehandler, e, ClientConfig.INODEDELETEFILEORFOLDERLOGINFAIL, null);
            }
        }
        // With no network, nothing is sent to either handler and null is returned.
        return deleteInfo;
    }

    /**
     * 获取共享资源根列表
     * 
     * @param service
     *            ICloudDriveService
     * @param ehandler
     *            错误handler
     * @param ahandler
     *            正常handler
     * @param dir
     *            what
     */
    public void getBaseShareResourceFromServer(ICloudDriveService service,
            Handler ehandler, Handler ahandler, int dir) {
        LogUtil.i(TAG, "getBaseShareResourceFromServer[Actions]");
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()),
                            PublicTools.getClientUserPassFail(getContext()), ahandler);
                } catch (ClientException e) {
                    e.printStackTrace();
                    handleException(ehandler, e, ClientConfig.SENDFROMLOGIN,
                            null);
                    return;
                }
            }
            try {
                List<FileFolderInfo> fileFolderInfos = service.getBaseServerShareResourceList(
                        "0", ShareDriveApplication.getInstance().getWnerID(), "DESC",
                        1000, 0, "modifiedAt");
                // The root listing uses the current owner id from the application rather than an
                // item's owner, so no FileFolderInfo is needed.
                Message message = new Message();
                message.obj = fileFolderInfos;
                message.what = dir;
                message.arg2 = FROMINODE;
                ahandler.sendMessage(message);
                LogUtil.i(TAG, "getBaseShareResourceFromServer success[Actions]");
            } catch (ClientException e) {
                handleException(ehandler, e, ClientConfig.SENDFROMGETSHAREBASERESOURCE, null);
                LogUtil.e(TAG, "getBaseShareResourceFromServer fail:" + e.getStatusCode());
            }
        } else {
            // Offline, ehandler gets what -404 with arg1 SENDFROMGETSHAREBASERESOURCE, the same
            // pattern as the folder listing.
            handleException(ehandler, null, ClientConfig.SENDFROMGETSHAREBASERESOURCE, null);
        }
    }

    /**
     * 将共享文件复制到指定目录下
     * 
     * @param service
     *            CloudDriveService 服务
     * @param ehandler
     *            errMsgHandler
     * @param ahandler
     *            callBackHandler
     * @param shareFolderId
     *            目标目录
     * @param shaerFileFolderInfo
     *            要复制的共享文件
     * @return 始终为null
     */
    public String shareCopyFile(ICloudDriveService service, Handler ehandler,
            Handler ahandler, FileFolderInfo shareFolderId,
            FileFolderInfo shaerFileFolderInfo) {
        String copyFile = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            // Here a failed re-login only prints the stack trace and returns. Unlike the listing
            // and delete methods, neither handler hears about it.
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()),
                            PublicTools.getClientUserPassFail(getContext()), ahandler);
                } catch (ClientException e) {
                    e.printStackTrace();
                    return copyFile;
                }
            }
            try {
                // On success ahandler gets what 3 with the target folder as obj. A ClientException
                // goes to ehandler with service type 1020.
                service.copyFile(shaerFileFolderInfo, shareFolderId);
                Message copyMsg = new Message();
                copyMsg.what = 3;
                copyMsg.obj = shareFolderId;
                ahandler.sendMessage(copyMsg);
            } catch (ClientException e) {
                handleException(ehandler, e, 1020, null);
                e.printStackTrace();
            }
        }
        // With no network, nothing is sent and null is returned.
        return copyFile;
    }

    /**
     * 将共享文件夹复制到指定目录下
     * 
     * @param service
     *            CloudDriveService 服务
     * @param ehandler
     *            errMsgHandler
     * @param ahandler
     *            callBackHandler
     * @param shareFolderId
     *            目标目录
     * @param shaerFileFolderInfo
     *            要复制的共享文件夹
     * @return 始终为null
     */
    public String shareCopyFolder(ICloudDriveService service, Handler ehandler,
            Handler ahandler, FileFolderInfo shareFolderId, FileFolderInfo shaerFileFolderInfo) {
        String copyFOlder = null;
        if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                try {
                    loginInV2(service, PublicTools.getClientUserName(getContext()),
                            PublicTools.getClientUserPassFail(getContext()), ahandler);
                } catch (ClientException e) {
                    e.printStackTrace();
                    return copyFOlder;
                }
            }
            try {
                // Same flow as shareCopyFile, calling copyFolder instead of copyFile. Both send
                // what 3 on success and 1020 on failure, so the message alone does not show
                // whether a file or a folder was copied.
                service.copyFolder(shaerFileFolderInfo, shareFolderId);
                Message copyMsg = new Message();
                copyMsg.what = 3;
                copyMsg.obj = shareFolderId;
                ahandler.sendMessage(copyMsg);
            } catch (ClientException e) {
                handleException(ehandler, e, 1020, null);
                e.printStackTrace();
            }
        }
        return copyFOlder;
    }

    /**
     * Builds one error message for ehandler. With an exception: what is its status code, arg1 is
     * webServiceType, and obj is the error code string, or an empty string when getCode is null.
     * arg2 is set to 10000 only when the exception message, trimmed, equals "Sorry, Server
     * Exception!". Example: status 401, null code and message "Unauthorized" give what 401, arg2 0
     * and obj "". Without an exception, what is -404 and obj stays null.
     */
    public void handleException(Handler ehandler, ClientException e,
            int webServiceType, Object object) {
        Message msg = new Message();
        if (e != null) {
            LogUtil.e(TAG, "[Exception] webservice messageCode:" + webServiceType
                            + " | eStatusCode:" + e.getStatusCode() + " | eCode:"
                            + e.getCode() + " | eMsg:" + e.getMessage());
            msg.what = e.getStatusCode();
            String code = "";
            if (e.getCode() != null) {
                code = e.getCode();
            }
            // 服务端异常
            if (e.getMessage() != null
                    && "Sorry, Server Exception!".trim().equals(e.getMessage().trim())) {
                msg.arg2 = 10000;
            }
            msg.arg1 = webServiceType;
            msg.obj = code;
        } else {
            msg.arg1 = webServiceType;
            msg.what = -404;
        }

        ehandler.sendMessage(msg);
    }
}
