/*
 * Backs the move screen with two server queries that run synchronously on the caller's thread:
 * listing a folder's contents and checking whether a file or folder still exists on the server.
 * Each first calls checkToken with the cloud service and error handler, and only when that returns
 * true is the SDK called with the application's authorization. A ClientException is not rethrown.
 * It becomes a Message on the error handler whose what is the exception's status code, so callers
 * must read the return value and the handler together.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;

/**
 * 移动功能Action
 */
public class MoveAction extends Actions {
    private static final String TAG = "MoveAction";

    public MoveAction(Context context) {
        super(context);
    }

    /***
     * 获取文件夹列表
     *
     * @param cloudService
     *            CloudDriveService 服务
     * @param folderbase
     *            文件夹列表请求
     * @param ehandler
     *            进行异常处理的Handler
     * @return FolderListResponseV2，失败时为null
     */
    public FolderListResponseV2 getFileList(ICloudDriveService cloudService,
                                            FolderListRequestV2 folderbase, Handler ehandler) {
        // Returns null both when checkToken fails and when the request throws. Only the second
        // case posts a message here, with the exception itself as obj.
        LogUtil.i(TAG, "getFileList[Actions]");
        // 检验Token是否过期或者失效，如果过期，则通过用户名和保存的密码自动登录
        if (checkToken(cloudService, ehandler)) {
            try {
                FolderListResponseV2 fileInfos = FolderClientV2.getInstance()
                        .getFolderInfoList(folderbase,
                                ShareDriveApplication.getInstance().getAuthorization());
                return fileInfos;
            } catch (ClientException e) {
                LogUtil.e(TAG, e.getCode() + "_" + e.getStatusCode());
                Message msg = new Message();
                msg.what = e.getStatusCode();
                msg.obj = e;
                ehandler.sendMessage(msg);
            }
        }
        return null;
    }

    /**
     * Returns true only when the server gives back a non-null info object for the item's id.
     * getIsFile picks the endpoint: a value equal to FileType.File.value() uses the file info call
     * with the current owner id, and any other value is treated as a folder.
     */
    public boolean checkFileFolderExist(ICloudDriveService cloudService,
                                        FileFolderInfo fileFolderInfo, View fromView, Handler ehandler) {
        LogUtil.i(TAG, "checkFileFolderExist[Actions]");
        boolean exist = false;
        // 检验Token是否过期或者失效，如果过期，则通过用户名和保存的密码自动登录
        if (checkToken(cloudService, ehandler)) {
            try {
                if (FileType.File.value() == fileFolderInfo.getIsFile()) {
                    FileInfoResponseV2 serverItemInfo = FileClientV2.getInstance()
                            .getFileInfo(ShareDriveApplication.getInstance().getWnerID(),
                                    fileFolderInfo.getId(),
                                    ShareDriveApplication.getInstance().getAuthorization());
                    if (serverItemInfo != null) {
                        exist = true;
                    }
                } else {
                    // The folder request carries the authorization and owner id inside the request
                    // object, while the file call takes them as separate arguments.
                    FolderBaseRequest baseRequest = new FolderBaseRequest();
                    baseRequest.setFolderID(fileFolderInfo.getId());
                    baseRequest.setAuthorization(ShareDriveApplication.getInstance().getAuthorization());
                    baseRequest.setOwnerID(ShareDriveApplication.getInstance().getWnerID());

                    FolderResponse serverItemInfo = FolderClientV2.getInstance().getFolderInfo(baseRequest);

                    if (serverItemInfo != null) {
                        exist = true;
                    }

                }
            } catch (ClientException e) {
                LogUtil.e(TAG, e.getCode() + "_" + e.getStatusCode());
                Message msg = new Message();
                msg.what = e.getStatusCode();
                // Unlike getFileList, obj here is the view that started the check, and the error
                // code string rides in the message data under "code". The handler therefore gets
                // both the failing view and the code.
                msg.getData().putString("code", e.getCode());
                msg.obj = fromView;
                ehandler.sendMessage(msg);
            }
        }
        // false comes back on a checkToken failure, on a ClientException, and when the server
        // reply is null.
        return exist;
    }
}
