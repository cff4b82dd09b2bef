/*
 * Describes a file download as a ResourceEntity, taking its id and owner from that parent class,
 * and converts it to and from database rows. It can be filled from a cursor, from a FileFolderInfo
 * that is not a FolderInfo, or from a server FileInfoResponseV2. The last two reset progress and
 * current size to 0 and stamp the current time. The sync flag is kept as the int 0 or 1 and stored
 * as such in the issync column. objectId and the transient DownloadTask are not part of the row.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.IObjectConvert;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

public class DownloadObject extends ResourceEntity implements IObjectConvert{
    /**
     * Fixed serialization id; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -5543437448257791697L;
    private String  objectId;
    private String fileName = "";
    private long fileSize = 0;
    private String parentId = "";
    private long currentPaogress = 0;
    private long currentSize = 0;
    private long lastUpdateTime = 0;
    private int transStatus = 0;
    /**
     * Holds only 0 or 1: the boolean setter writes one of these, and the int setter maps every
     * other value to 0.
     */
    private int isSync = 0;
    private String currentUserId = null;
    /**
     * Transient, so serialization drops the task; the row conversions ignore it as well.
     */
    private transient DownloadTask downloadTask = null;

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    
    public String getParentId() {
        return parentId;
    }
    
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    
    public long getCurrentPaogress() {
        return currentPaogress;
    }

    public void setCurrentPaogress(long currentPaogress) {
        this.currentPaogress = currentPaogress;
    }
    
    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getTransStatus() {
        return transStatus;
    }
    
    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }
    
    public String getObjectId() {
        return objectId;
    }
    
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isSync() {
        return isSync == 1;
    }

    public void setSync(boolean syncFlag) {
        if(syncFlag)
            isSync = 1;
        else
            isSync = 0;
    }
    // 设置同步状态的标记
    private void setSync(int syncFlag){
        switch (syncFlag) {
        case 0:
            isSync = 0;
            break;
        case 1:
            isSync = 1;
            break;
        default:
            isSync = 0;
            break;
        }
    }
    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public ContentValues toContentValues() {
        // objectId and downloadTask are not among these columns, so a row round trip does not
        // carry them.
        ContentValues cv = new ContentValues();
        // id and owner_by come from the getters inherited from ResourceEntity.
        cv.put("id", getId());
        cv.put("owner_by", getOwnerBy());
        cv.put("file_name", getFileName());
        cv.put("parent_folder_id", getParentId());
        cv.put("trans_status", getTransStatus());
        cv.put("current_progress", getCurrentPaogress());
        cv.put("current_size", getCurrentSize());
        cv.put("file_size", getFileSize());
        // Writes the current time rather than lastUpdateTime, so every conversion refreshes
        // last_update_date.
        cv.put("last_update_date", PublicTools.getCurrentTime());
        // Stores the raw int flag, 0 or 1, that setSync(int) reads back.
        cv.put("issync", isSync);
        cv.put("current_user_id", getCurrentUserId());
        return cv;
    }
    
    @Override
    public void fromCursor(Cursor cursor) {
        setId(cursor.getString(cursor.getColumnIndex("id")));
        setOwnerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
        setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        setParentId(cursor.getString(cursor.getColumnIndex("parent_folder_id")));
        setTransStatus(cursor.getInt(cursor.getColumnIndex("trans_status")));
        setCurrentPaogress(cursor.getLong(cursor.getColumnIndex("current_progress")));
        setCurrentSize(cursor.getLong(cursor.getColumnIndex("current_size")));
        setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("last_update_date")));
        // The private int overload applies here, turning any value other than 0 or 1 into 0.
        setSync(cursor.getInt(cursor.getColumnIndex("issync")));
        setCurrentUserId(cursor.getString(cursor.getColumnIndex("current_user_id")));
    }
    
    public void fromFileFolderInfo(FileFolderInfo fileFolderInfomation) {
        // Null and any FolderInfo, including subclasses, are rejected with
        // IllegalArgumentException before any field changes.
        if (fileFolderInfomation == null || fileFolderInfomation instanceof FolderInfo) {
            throw new IllegalArgumentException(" the fileFolder instance is null or is FolderInfo");
        }
        // 初始化实体
        setId(fileFolderInfomation.getId());
        setOwnerBy(fileFolderInfomation.getOwnerBy());
        setFileName(fileFolderInfomation.getName());
        setParentId(fileFolderInfomation.getParent());
        // Unlike fromServerFileInfo, the transfer status, object id and sync flag are copied from
        // the source rather than reset.
        setTransStatus(fileFolderInfomation.getTransStatus());
        setCurrentPaogress(0);
        setCurrentSize(0);
        setFileSize(fileFolderInfomation.getSize());
        setLastUpdateTime(PublicTools.getCurrentTime());
        setObjectId(fileFolderInfomation.getObjectID());
        setSync(fileFolderInfomation.isSync());
        setCurrentUserId(fileFolderInfomation.getCurrentUserId());
    }
    
    /**
     * 从服务器的文件信息初始化一个DownloadObject实体
     * @param serverNodeInfo
     */
    public void fromServerFileInfo(FileInfoResponseV2 serverNodeInfo) {
        // Only null is rejected here; the message's mention of FileInfo is not checked.
        if (serverNodeInfo == null) {
            throw new IllegalArgumentException(" the fileFolder instance is null or is not FileInfo");
        }
        // 初始化实体
        setId(serverNodeInfo.getId());
        setOwnerBy(serverNodeInfo.getOwnerBy());
        setFileName(serverNodeInfo.getName());
        setParentId(serverNodeInfo.getParent());
        setTransStatus(0);
        setCurrentPaogress(0);
        setCurrentSize(0);
        setFileSize(serverNodeInfo.getSize());
        setLastUpdateTime(PublicTools.getCurrentTime());
        // An empty object id, whereas fromFileFolderInfo copies the source's object id.
        setObjectId("");
        setSync(false);
        // The user id comes from the application singleton's getWnerID at the time of the call,
        // not from the server response.
        setCurrentUserId(ShareDriveApplication.getInstance().getWnerID());
    }
  
}
