/*
 * Forwards operations on shared file-and-folder nodes to the share INode DAO, obtained from
 * DAOFactory with the context inherited from AbstractLocalService, and adds no logic of its own.
 * Inserts take the V2 response model, while updates take the older INodeShare model.
 */
package com.huawei.onebox.service;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.sharedrive.sdk.android.model.response.INodeShare;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.List;

public class LocalShareINodeService extends AbstractLocalService implements ILocalShareINodeService {
    @Override
    public void insertFolderOrFile(INodeShareV2 iNodeShare) {
        DAOFactory.instance(getContext()).getShareINodeDao().insertFolderOrFile(iNodeShare);
    }

    @Override
    public void updateFolderOrFile(INodeShare iNodeShare) {
        DAOFactory.instance(getContext()).getShareINodeDao().updateFolderOrFile(iNodeShare);
    }

    @Override
    public List<FileFolderInfo> getFileList(String folderId, String ownerId) {
        return DAOFactory.instance(getContext()).getShareINodeDao().getFileList(folderId, ownerId);
    }

    /**
     * The single id may name either a file or a folder, and it is passed to the DAO together with
     * the owner.
     */
    @Override
    public void deleteFileOrFolder(String folderId, String ownerId) {
        DAOFactory.instance(getContext()).getShareINodeDao().deleteFileOrFolder(folderId, ownerId);
    }

    @Override
    public FileFolderInfo getFileById(String fileId, String ownerBy) {
        return DAOFactory.instance(getContext()).getShareINodeDao().getFileById(fileId, ownerBy);
    }

}
