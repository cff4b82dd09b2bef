/*
 * Holds one remote file or folder entry as a mutable bean that mixes server metadata (ids, parent,
 * hashes, sizes, timestamps, share details) with client-side state (local path, content sync
 * state, transfer status, progress, attached upload task and list view). Subclasses fill it from
 * SDK responses through the valueOf overloads and move it to and from database rows through
 * fromCursor and toContentValues. Here the base versions copy just the id, owner and parent, or
 * return empty ContentValues, for subclasses to extend. Equality and hashing rest on the pair of
 * id and owner id, not on name, size or hashes.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Serializable lets instances be passed whole between components, and Cloneable lets clone below
 * reach the superclass copy.
 */
public class FileFolderInfo extends ResourceEntity implements Serializable, Cloneable{
    
    /**
     * Fixed so that serialized instances keep the same version id as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1302864360175592167L;
    private String parent;
    private String name;
    private String description;
    private long size;
    /**
     * Starts null rather than empty so that getIdentity can tell "no MD5" apart and fall through
     * to SHA-1.
     */
    private String md5 = null;
    /**
     * Starts as an empty string, not null; FileInfo stores it in the file_true_md5 column.
     */
    private String localIdentity = "";
    private String version;
    private String sha1 = null;
    private String status;
    /**
     * Starts at -1 until a caller sets it; FileInfo.toContentValues does not write it to any
     * column.
     */
    private int isInode = -1; // 不涉及数据库操作
    /**
     * Exposed as the content sync state through getContentSyncState and setContentSyncState;
     * getSyncStateCV and FileInfo.toContentValues write it to content_sync_status, and
     * FileInfo.valueOf resets it to 1.
     */
    private int state = 1; // 写入数据库
    
    private String currentUserId;
    
    private String objectID;
    
    /**
     * Kept as a string and set separately from the int progress field, so the two can disagree
     * unless a caller updates both.
     */
    private String currentProgress;
    
    private String currentSize;
    
    private String sharedId;
    /**
     * Distinct from sharedDepartment below; each has its own accessors and neither is copied into
     * the other.
     */
    private String shareDepartment;
    
    private String sharedUserType;
    private long sharedUserId;
    private String sharedUserName;
    private String sharedUserLoginName;
    private String sharedDepartment;
    private String sharedRoleName;
    private String roleName;
    private String sharedOwnerName;
    private String sharedOwnerId;
    
    /**
     * 1:文件，0:文件夹
     */
    private int isFile;

    /**
     * A plain int flag set by callers; FileInfo does not read or write it.
     */
    private int isUpload;
    
    /**
     * FileInfo.valueOf sets this to an empty string and fromCursor reads it from local_path, but
     * FileInfo.toContentValues writes an empty local_path whatever this holds.
     */
    private String loctPath;
    
    private byte type;
    
    private long contentCreatedAt;
    
    private long contentModifiedAt;
    
    private String iNodeId;
    
    private long createdAt;
    
    private long modifiedAt;
    
    private String createdBy;
    
    private String modifiedBy;
    
    private boolean isEncrypt;
    
    private boolean isShare;
    
    private boolean isSync;
    
    private boolean isSharelink;
    
    private String etag;
    
    private long lastRefreshTime;
    
    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null here.
     */
    private transient UploadTask uploadTask;
    
    private int transStatus;
    
    private long operationTime;
    
    private long localLastModifyTime;
    
    private String ownerName;
    
    private String toleName;
    
    private String musicPath;
    
    /**
     * 最后更新时间
     */
    private int lastUpdateDate;
    
    /**
     * Whole-number progress that starts at 0; independent of the string currentProgress.
     */
    private int progress = 0;
    
    /**图片路径**/
    private String thumbnailURL;

    private String teamSpaceId;
    
    /**
     * Transient like uploadTask: the bound view is not serialized and is null after
     * deserialization.
     */
    private transient View itemView;
    
    public int getIsInode() {
        return isInode;
    }

    public void setIsInode(int isInode) {
        this.isInode = isInode;
    }

    public int getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(int lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(String currentProgress) {
        this.currentProgress = currentProgress;
    }

    public String getCurrentSize() {
        return currentSize;
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public int getProgress() {
        return progress;
    }

    public void setCurrentSize(String currentSize) {
        this.currentSize = currentSize;
    }

    public String getSharedId() {
        return sharedId;
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    public long getSharedUserId() {
        return sharedUserId;
    }

    public void setSharedUserId(long sharedUserId) {
        this.sharedUserId = sharedUserId;
    }

    public String getSharedUserType() {
        return sharedUserType;
    }

    public void setSharedUserType(String sharedUserType) {
        this.sharedUserType = sharedUserType;
    }

    public String getSharedUserName() {
        return sharedUserName;
    }

    public void setSharedUserName(String sharedUserName) {
        this.sharedUserName = sharedUserName;
    }

    public String getSharedUserLoginName() {
        return sharedUserLoginName;
    }

    public void setSharedUserLoginName(String sharedUserLoginName) {
        this.sharedUserLoginName = sharedUserLoginName;
    }

    public String getSharedDepartment() {
        return sharedDepartment;
    }

    public void setSharedDepartment(String sharedDepartment) {
        this.sharedDepartment = sharedDepartment;
    }

    public String getSharedRoleName() {
        return sharedRoleName;
    }

    public void setSharedRoleName(String sharedRoleName) {
        this.sharedRoleName = sharedRoleName;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMd5() {
        return md5;
    }
    
    public String getLocalIdentity() {
        return localIdentity;
    }
    
    public void setLocalIdentity(String localIdentity) {
        this.localIdentity = localIdentity;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
    /**
     * Prefers MD5, then SHA-1, else null: with md5 "ab" and sha1 "cd" it returns "ab", with md5
     * null it returns "cd", and with both null it returns null. An empty string counts as set
     * because only null is tested.
     */
    public String getIdentity(){
        String returnString =null;
        if(md5 != null){
            returnString = md5;
        }else if(sha1 != null){
            returnString = sha1;
        }
        return returnString;
    }
    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public boolean isSharelink() {
        return isSharelink;
    }

    public void setSharelink(boolean isSharelink) {
        this.isSharelink = isSharelink;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public int getIsFile() {
        return isFile;
    }

    public void setIsFile(int isFile) {
        this.isFile = isFile;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public String getLoctPath() {
        return loctPath;
    }

    public void setLoctPath(String loctPath) {
        this.loctPath = loctPath;
    }
    
    /**
     * Reads the state field; the differing name is how subclasses and getSyncStateCV refer to it.
     */
    public int getContentSyncState() {
        return state;
    }

    public void setContentSyncState(int state) {
        this.state = state;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
    
    public long getContentCreatedAt() {
        return contentCreatedAt;
    }

    public void setContentCreatedAt(long contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }

    public long getContentModifiedAt() {
        return contentModifiedAt;
    }

    public void setContentModifiedAt(long contentModifiedAt) {
        this.contentModifiedAt = contentModifiedAt;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public UploadTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    public int getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }
    
    public long getLocalLastModifyTime() {
        return localLastModifyTime;
    }

    public void setLocalLastModifyTime(long localLastModifyTime) {
        this.localLastModifyTime = localLastModifyTime;
    }

    public String getSharedOwnerName() {
        return sharedOwnerName;
    }

    public void setSharedOwnerName(String sharedOwnerName) {
        this.sharedOwnerName = sharedOwnerName;
    }

    public String getSharedOwnerId() {
        return sharedOwnerId;
    }

    public void setSharedOwnerId(String sharedOwnerId) {
        this.sharedOwnerId = sharedOwnerId;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }
    
    public String getiNodeId() {
        return iNodeId;
    }

    public void setiNodeId(String iNodeId) {
        this.iNodeId = iNodeId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
    
    public String getToleName() {
        return toleName;
    }

    public void setToleName(String toleName) {
        this.toleName = toleName;
    }

    public String getShareDepartment() {
        return shareDepartment;
    }

    public void setShareDepartment(String shareDepartment) {
        this.shareDepartment = shareDepartment;
    }
    
    public String getRoleName() {
        return roleName;
    }
    
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Static accessor for the serialization version constant, not tied to any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }
    
    public View getItemView() {
        return itemView;
    }
    
    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
    
    public void setMusicPath(String path) {
        this.musicPath = path;
    }
    
    public String getMusicPath() {
        return musicPath;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * No-op in the base; subclasses override it to fill their fields from their own table columns.
     */
    public void fromCursor(Cursor cursor){
        
    }

    /**
     * Returns a fresh empty ContentValues that subclasses take as their starting point and fill
     * with their columns.
     */
    public ContentValues toContentValues(){
        return new ContentValues();
    }
    
    /**
     * Empty in the base; FileInfo overrides it to return just the local identity column.
     */
    public ContentValues getIdentityCV(){
        return new ContentValues();
    }
    
    /**
     * Builds a two-column update: the current content sync state and local_last_modify_time set to
     * the time of this call, not to the localLastModifyTime field.
     */
    public ContentValues getSyncStateCV(){
        ContentValues cv = new ContentValues();
        cv.put("content_sync_status", getContentSyncState());
        cv.put("local_last_modify_time", Calendar.getInstance().getTimeInMillis());
        return cv;
    }
    
    /**
     * Base copy from a file response that sets only id, owner id and parent; FileInfo overrides it
     * to copy every field.
     */
    public void valueOf(FileInfoResponseV2 fileInfo){
        setId(fileInfo.getId());
        setOwnerId(fileInfo.getOwnerBy());
        setParent(fileInfo.getParent());
    }
    
    /**
     * Same three fields from a folder response; it takes the V2 folder response type.
     */
    public void valueOf(FolderResponse fileInfo){
        setId(fileInfo.getId());
        setOwnerId(fileInfo.getOwnerBy());
        setParent(fileInfo.getParent());
    }
    
    /**
     * Share records carry numeric ids, so both are turned into strings; a null node id or owner id
     * throws NullPointerException from toString. The parent is left unchanged.
     */
    public void valueOf(INodeShareV2 fileInfo){
        setId(fileInfo.getNodeId().toString());
        setOwnerId(fileInfo.getOwnerId().toString());
    }
    
    /**
     * Widens clone to public and hands the copy to the superclass; the Cloneable declaration above
     * is what lets Object.clone proceed instead of throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
    
    /**
     * Two entries are equal when this one has both an id and an owner id and the other's match
     * them; all other fields are ignored, so a renamed or resized copy of the same node still
     * counts as equal.
     */
    @Override
    public boolean equals(Object o){
        if(o == null){
            return false;
        }
        if(this == o){
            return true;
        }
        if(!(o instanceof FileFolderInfo)){
            return false;
        }
        
        FileFolderInfo obj = (FileFolderInfo) o;
        
        // If this object's id or owner id is null the result is false even against a
        // field-for-field twin, though the same reference was already accepted above.
        if (this.getId() != null && this.getOwnerId() != null
            && this.getId().equals(obj.getId()) && this.getOwnerId().equals(obj.getOwnerId())) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Matches equals: with both keys set, the hash is the sum of the id and owner id string
     * hashes, so equal entries hash alike.
     */
    @Override
    public int hashCode() {
        // Used only when id or owner id is null, where equals can report true just for the same
        // reference.
        int hash = super.hashCode();
        if (getId() != null && getOwnerId() != null) {
            hash = getId().hashCode() + getOwnerId().hashCode();
        }
        return hash;
    }

    public String getTeamSpaceId() {
        return teamSpaceId;
    }

    public void setTeamSpaceId(String teamSpaceId) {
        this.teamSpaceId = teamSpaceId;
    }
}
