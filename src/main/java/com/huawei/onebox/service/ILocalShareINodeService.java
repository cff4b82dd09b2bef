/*
 * Declares local storage for shared inodes, entries that may be files or folders, returned as
 * FileFolderInfo. New rows come from INodeShareV2, while updateFolderOrFile takes the INodeShare
 * type from the non-V2 model package.
 */
package com.huawei.onebox.service;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.sharedrive.sdk.android.model.response.INodeShare;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.List;

public interface ILocalShareINodeService extends ILocalService {
    // 查询文件夹下的所有文件夹
    public List<FileFolderInfo> getFileList(String userId, String parentId);

    // 根据Id查询文件夹
    public FileFolderInfo getFileById(String userId, String folderId);

    // 删除文件夹
    public void deleteFileOrFolder(String deviceId, String userId);

    // 插入数据
    public void insertFolderOrFile(INodeShareV2 object);

    // 更新或者插入信息
    public void updateFolderOrFile(INodeShare iNodeShare);
}
