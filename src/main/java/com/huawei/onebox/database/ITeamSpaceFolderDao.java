package com.huawei.onebox.database;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.FolderResponse;

import java.util.List;

/**
 * Folder DAO for team spaces. It holds a team space id through getTeamSpaceId and setTeamSpaceId,
 * alongside the folder queries and updates.
 */
public interface ITeamSpaceFolderDao  extends IBaseDao{

    /**
     * Removes every folder record this DAO handles.
     */
    void deleteAll() ;

    String getTeamSpaceId()    ;

    void setTeamSpaceId(String teamSpaceId) ;

    /**
     * Takes the old name and the source parent id along with the server response, so the record
     * can be matched as it was before the rename.
     */
    void renameFolder(String oldName, FolderResponse folderResponse, String srcParentFolderId) ;

    /**
     * Takes the source parent id as well as the folder id, so the move can be matched against the
     * folder's previous parent.
     */
    void moveFolder(String id, String srcParentFolderId) ;

    void deleteFolder(String id)    ;

    /**
     * Overload fed from a server FolderResponse; the next one is fed from a local FolderInfo.
     */
    void updateFolder(FolderResponse folderResponse) ;

    void updateFolder(FolderInfo folderInfo)    ;
    /**
     * 更新本地路径
     * @param id 实体名id
     * @param localPath 本地路径
     */
    void updateLocalPath(String id, String localPath) ;

    /**
     * 修改文件或者文件夹转换状态
     *
     * @param transStatus 转换状态值
     * @param id          id号
     */
    void updateTransStatus(int transStatus, String id)    ;
    /**
     * 修改同步状态
     *
     * @param syncStatus 同步状态
     * @param id         id号
     * @return int
     */
    int updateSyncStatuc(int syncStatus, String id) ;


    /**
     * 插入一个文件夹
     *
     * @param folderResponse folderResponse
     * @param cloudType      cloudType
     * @throws ClientException
     */

    FileFolderInfo insertFolders(FolderResponse folderResponse, int cloudType) throws ClientException ;
    /**
     * 插入一个文件夹
     *
     * @param folderResponse folderResponse
     * @param cloudType      cloudType
     */

    void insertFolder(FolderResponse folderResponse, int cloudType) ;

    /**
     * The only folder method here that also takes a Context.
     */
    void insertOrUpdateFolder(FolderInfo folderResponse, Context context)   ;

    /**
     * Returns a FolderInfo, while getFileFolderById returns a FileFolderInfo.
     */
    FolderInfo getFolderById(String id)  ;

    /**
     * 按名称查询文件夹
     * @param folderName folderName
     * @return FileFolderInfo
     */

    FileFolderInfo getFolderByName(String folderName)  ;

    /**
     * 批量查询
     *
     * @param parentFolderId parentFolderId
     * @return list
     */
    List<FolderInfo> getFolderListPage(int cloudType, String parentFolderId) ;

    /**
     * 分页查询
     *
     * @param type               类型
     * @param parentFolderId     文件夹Id
     * @param descendingOrder    排序方式
     * @param localPathCongfirmd 本地缓存路径条件
     * @return 文件夹列表
     */
    List<FolderInfo> getFolderListPage(
            int type, String parentFolderId, String descendingOrder, String localPathCongfirmd) ;

    /**
     * 分页查询某个文件夹下的所有文件按文件名排序
     *
     * @param type               类型
     * @param parentFolderId     父文件夹Id
     * @param order              排序字段
     * @param descendingOrder    排序方式
     * @return 文件文件夹列表
     */
    List<FolderInfo> getFolderListPageOrderByName(
            int type, String parentFolderId, String order, String descendingOrder) ;

    /**
     * 列表全部查询
     *
     * @param parentFolderId parentFolderId
     * @return 文件夹list
     */
    List<FolderInfo> getFolderList(String parentFolderId) ;
    /**
     * 列表全部查询
     *
     * @param type 类型
     * @return 文件夹list
     */
    List<FileFolderInfo> getSearchFolderList(String type) ;

    //记录被修改的文件的id
    void setChangedFolderId(String folderId, String teamId) ;
    //返回被修改的文件Id
    String getChangedFolderId(String teamId) ;
    //更新上次同步时间。
    void updateLastRefreshTime(String refreshTime, long parentId) ;
    //返回上次更新时间。
    long getLastRefreshTime(String folderId) ;

    /**
     * Returns the wider FileFolderInfo type, unlike getFolderById.
     */
    FileFolderInfo getFileFolderById(String path);
}
