/*
 * Keeps a local cache of items shared with the user in step with the server and reads it back from
 * the database. getInodeFileFolderList fetches the share list, compares it with cached entries,
 * records whether anything differed, updates the root's refresh time, and returns the list as
 * rebuilt from the database, folders before files. The difference result lives in the instance
 * field isChange, written by setInodeIsChange and read by getInodeIsChange, so a caller must read
 * it on the same instance after a fetch.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.ArrayList;
import java.util.List;

public class RemoteINodeService extends AbstractBaseService implements IRemoteINodeService {

    private static final String TAG = "RemoteINodeService";

    /**
     * Holds the outcome of the most recent comparison; false until the first fetch.
     */
    private boolean isChange;
    

    @Override
    public List<FileFolderInfo> getInodeFileFolderList(String folderId, String ownerId,
            Context context, String desc, final int limit, final int offset,String sort_field) throws ClientException {
        long nowTime = System.currentTimeMillis();
        List<FileFolderInfo>  folderInfoList = DAOFactory.instance(context)
                .getShareINodeDao().getFileList(folderId,ownerId);
        shareDriveApplication.smartAuthorization();
        // The server call uses only the sort and paging arguments; folderId and ownerId are not
        // sent.
        List<INodeShareV2> response = FileHelper.getSharedList(desc,limit,offset,sort_field);
        boolean isChanged = false;
        // The comparison in FileHelper also receives the context and the cached list, and its
        // boolean result becomes the instance's change flag.
        isChanged = FileHelper.compareServiceClientINode(context, response, folderInfoList);
        setInodeIsChange(isChanged);
        // Only for the root id "0" is a refresh record stored, with the time captured before the
        // network call.
        if ("0".equals(folderId)) {
            FolderInfo nodeShare = new FolderInfo();
            nodeShare.setiNodeId(folderId);
            nodeShare.setOwnerId(ownerId);
            nodeShare.setLastRefreshTime(nowTime);
            DAOFactory.instance(context)
                    .getShareINodeDao()
                    .insertOrUpdateShareFolder(context, folderId, ownerId, nodeShare);
        }
        folderInfoList.clear();
        // The returned list is reread from the database with fixed "desc" and "modified_at"
        // ordering, whatever desc and sort_field the caller passed.
        folderInfoList = getInodeFileFolderListDB(folderId,ownerId,context,"desc",limit,offset,"modified_at");
        return folderInfoList;
    }


    @Override
    public void setInodeIsChange(boolean isShareChanged) {
        isChange = false;
        LogUtil.i(TAG, "folderisChange:[setInodeIsChange]" + isShareChanged);
        isChange = isShareChanged;
    }

    @Override
    public List<FileFolderInfo> getInodeFileFolderListDB(String folderId, String ownerId,
            Context context,String desc,final int limit, final int offset,String sort_field) throws ClientException {
        List<FileFolderInfo> filefolderInfoList = new ArrayList<FileFolderInfo>();
        // Folders are added before files, each group sorted by the DAO with desc and sort_field;
        // limit and offset are not applied.
        List<FileFolderInfo> folderList = DAOFactory.instance(context).getShareINodeDao().getFolderList(folderId, ownerId,desc,sort_field);
        List<FileFolderInfo> fileList =DAOFactory.instance(context).getShareINodeDao().getFileList(folderId, ownerId,desc,sort_field);
        filefolderInfoList.addAll(folderList);
        filefolderInfoList.addAll(fileList);
        return filefolderInfoList;
    }

    @Override
    public boolean getInodeIsChange() {

        return isChange;
    }

}
