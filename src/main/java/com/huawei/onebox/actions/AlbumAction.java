/*
 * Finds or creates the camera album folder in the user's cloud root, and checks whether a given
 * cloud file or folder still exists. Both methods first pass through checkToken from Actions,
 * which may log in again. They then call the V2 SDK clients with the owner ID and authorization
 * held by the application singleton. Server errors are not thrown: they are posted to the error
 * Handler with the status code as what, and the method returns its default value, null or false.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;

import java.util.List;

/**
 * 相册动作处理
 * 
 */
public class AlbumAction extends Actions {

    private static final String TAG = "AlbumAction";

    public AlbumAction(Context base) {
        super(base);
    }

    /**
     * Returns null when checkToken fails, when a ClientException is caught, or when createFolder
     * returns null. Otherwise it returns the ID of the first root folder whose name equals the
     * camera_folder_name string.
     */
    public String getAlbumFolderId(ICloudDriveService ceservice,
            Handler ehandler) {
        String albumFolderId = null;
        LogUtil.i(TAG, "getAlbumFolderId[Actions]");
        if (checkToken(ceservice, ehandler)) {
            try {
                FolderListRequestV2 frequest = new FolderListRequestV2();

                // 根目录
                frequest.setFolderID("0");
                // Only one page is fetched and searched, starting at offset 0 and holding at most
                // 1000 entries.
                frequest.setLimit(1000);
                frequest.setOffset(0);
                frequest.setOwnerID(ShareDriveApplication.getInstance()
                        .getWnerID());
                FolderListResponseV2 folderListResponse = FolderClientV2
                        .getInstance().getFolderInfoList(frequest,
                                ShareDriveApplication.getInstance().getAuthorization());
                List<FolderResponse> folders = folderListResponse.getFolders();
                for (FolderResponse folder : folders) {
                    // The match is an exact, case-sensitive comparison with the resource string as
                    // resolved for the current locale.
                    if (folder.getName().equals(getString(R.string.camera_folder_name))) {
                        albumFolderId = folder.getId();
                        break;
                    }
                }
                if (albumFolderId == null) {
                    // Creation goes through ICloudDriveService rather than FolderClientV2, with
                    // parent "0" (the root listed above) and the current owner ID.
                    FolderCreateRequest folderRequest = new FolderCreateRequest();
                    folderRequest.setName(getString(R.string.camera_folder_name));
                    folderRequest.setParent("0");
                    String ownerID = ShareDriveApplication.getInstance()
                            .getWnerID();
                    FileFolderInfo cameraFolder = ceservice.createFolder(
                            getContext(), ownerID, folderRequest);
                    if (cameraFolder != null) {
                        albumFolderId = cameraFolder.getId();
                    }
                }
            } catch (ClientException ce) {
                LogUtil.e(TAG, ce.getCode() + "_" + ce.getStatusCode());
                Message mage = new Message();
                mage.what = ce.getStatusCode();
                mage.obj = ce;
                // what is the status code and obj the exception, the same message layout that
                // Actions.loginIn uses for errors.
                ehandler.sendMessage(mage);
            }
        }
        return albumFolderId;
    }

    /**
     * Returns true when the server returns a non-null info object for the item. Returns false when
     * checkToken fails, when the response is null, or when a ClientException is caught.
     */
    public boolean checkFileFolderExist(ICloudDriveService ceservice,
            FileFolderInfo fileFolder, View ab, Handler ehandler) {

        LogUtil.i(TAG, "checkFileFolderExist[Actions]");
        boolean flag = false;
        if (checkToken(ceservice, ehandler)) {
            FileInfoResponseV2 responseFile = null;
            FolderResponse responseFolder = null;
            try {
                // Items are routed by getIsFile: a value equal to FileType.File goes to the
                // file-info call, and every other value is treated as a folder.
                if (FileType.File.value() == fileFolder.getIsFile()) {
                    responseFile = FileClientV2.getInstance().getFileInfo(
                            ShareDriveApplication.getInstance().getWnerID(),
                            fileFolder.getId(),
                            ShareDriveApplication.getInstance().getAuthorization());
                    if (responseFile != null) {
                        flag = true;
                    }
                } else {
                    FolderBaseRequest req = new FolderBaseRequest();
                    req.setFolderID(fileFolder.getId());
                    req.setAuthorization(ShareDriveApplication.getInstance()
                            .getAuthorization());
                    req.setOwnerID(ShareDriveApplication.getInstance()
                            .getWnerID());
                    responseFolder = FolderClientV2.getInstance()
                            .getFolderInfo(req);
                    if (responseFolder != null) {
                        flag = true;
                    }
                }
            } catch (ClientException ce) {
                LogUtil.e(TAG, ce.getCode() + "_" + ce.getStatusCode());
                Message mage = new Message();
                mage.what = ce.getStatusCode();
                // Unlike getAlbumFolderId, this message carries the error code string under "code"
                // in its data bundle, and obj is the passed View, so the handler can act on that
                // view.
                mage.getData().putString("code", ce.getCode());
                mage.obj = ab;
                ehandler.sendMessage(mage);
            }
        }
        return flag;
    }
}
