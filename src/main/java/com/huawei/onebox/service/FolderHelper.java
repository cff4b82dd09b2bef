/*
 * Passes folder create, delete, move, copy, rename, info and list calls to the FolderClientV2
 * singleton. Only createFolder handles ClientException: it prints the stack trace and returns
 * null. Every other method lets the exception reach the caller. Move, copy, list and create take
 * the authorization as a separate argument. Delete, rename and info take only the request object
 * and pass nothing else for authorization.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;

public class FolderHelper {

    /**
     * Set only by the one-argument constructor. The no-argument constructor leaves it null.
     */
    private Context context;

    public FolderHelper(Context context) {
        this.context = context;
    }

    public FolderHelper() {
    }

    /**
     * Creates a folder; returns null if the request fails.
     */
    public static FolderResponse createFolder(String ownerID, FolderCreateRequest fcr, String authorization) {
        FolderResponse createfolder = null;
        try {
            // A failed call leaves createfolder null. Callers must check for null, because no
            // exception reaches them.
            createfolder = FolderClientV2.getInstance().create(ownerID, fcr, authorization);
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return createfolder;
    }

    public String deleteFolder(FolderBaseRequest fbr) throws ClientException{
        // Returns the client's string result unchanged.
        String deleteFolderRes = FolderClientV2.getInstance().deleteFolder(fbr);
        return deleteFolderRes;
    }

    public FolderResponse moveFolder(String ownerBy,String folder_id,String authorization,FolderMoveRequstV2 fmr) throws ClientException{
        // Moves the folder given by ownerBy and folder_id. The target comes from the request
        // object, and the folder returned by the client is handed back unchanged.
        FolderResponse fr = FolderClientV2.getInstance().moveFolder(ownerBy,folder_id,authorization,fmr);
        return fr;
    }

    public FolderResponse copyFolder(String ownerBy,String folder_id,String authorization,FolderCopyRequstV2 fmr) throws ClientException{
        // Copy takes the same arguments as move. It returns the folder the client reports for the
        // copy.
        FolderResponse fr = FolderClientV2.getInstance().copyFolder(ownerBy,folder_id,authorization,fmr);
        return fr;
    }

    public FolderResponse renameFolderInfo(FolderBaseRequest fbs,String name) throws ClientException{
        // The new name is passed beside the request, not inside it.
        FolderResponse fr = FolderClientV2.getInstance().renameFolderInfo(fbs,name);
        return fr;
    }

    public FolderResponse getFolderInfo(FolderBaseRequest fbr) throws ClientException{
        FolderResponse fr = FolderClientV2.getInstance().getFolderInfo(fbr);
        return fr;
    }

    public FolderListResponseV2 getFolderInfoList(FolderListRequestV2 request, String authorization) throws ClientException{
        // Returns one listing response. Any paging comes from the request, and this method does
        // not loop over pages.
        FolderListResponseV2 fr = FolderClientV2.getInstance().getFolderInfoList(request,authorization);
        return fr;
    }


}
