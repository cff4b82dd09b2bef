/*
 * Holds one upload job's state and converts it to and from a database row with columns for
 * progress, sizes, paths and identities. fromCursor reads back each column that toContentValues
 * writes. toContentValues fills the last update time and the user id from the app at write time
 * instead of from the fields. The attached UploadTask is transient and never written to the row,
 * so it is null on an object built from a row or by deserialization.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.IObjectConvert;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.PublicTools;

/**
 * the field of upload object.
 */
public class UploadObject extends ResourceEntity implements IObjectConvert {

    private static final long serialVersionUID = -4385073696824145238L;

    private String name;
    private String parent;


    private int transStatus;
    /**
     * Progress is held as a long, while currentSize and currentIndex below are kept as strings and
     * stored in text columns.
     */
    private long currentPaogress;
    private String currentSize;
    private long size;
    private String loctPath;
    private String uploadPath;
    private long setLastUpdateDate;
    private String currentIndex;
    private int type;
    /**
     * File identity, persisted in the file_sha1 column.
     */
    private String identity;
    private String extendIdentity;
    private int notifyId;
    /**
     * Stays null until it is set or read from current_user_id.
     */
    private String currentUserId = null;

    private transient UploadTask uploadTask = null;

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }

    public long getCurrentPaogress() {
        return currentPaogress;
    }

    public void setCurrentPaogress(long currentPaogress) {
        this.currentPaogress = currentPaogress;
    }

    public String getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(String currentSize) {
        this.currentSize = currentSize;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLoctPath() {
        return loctPath;
    }

    public void setLoctPath(String loctPath) {
        this.loctPath = loctPath;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public long getSetLastUpdateDate() {
        return setLastUpdateDate;
    }

    public void setSetLastUpdateDate(long setLastUpdateDate) {
        this.setLastUpdateDate = setLastUpdateDate;
    }

    public String getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(String currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    @Override
    public String toString() {
        // id and ownerBy come from ResourceEntity; notifyId, type, extendIdentity and
        // currentUserId are left out of this text.
        return "UploadObject [id=" + id + ", name=" + name + ", parent=" + parent
                + ", OwnerBy=" + ownerBy + ", identity=" + identity + ", transStatus=" + transStatus
                + ", currentPaogress=" + currentPaogress + ", currentSize=" + currentSize
                + ", size=" + size + ", loctPath=" + loctPath + ", uploadPath=" + uploadPath
                + ", setLastUpdateDate=" + setLastUpdateDate + ", currentIndex=" + currentIndex + "]";
    }


    /**
     * get the file identity
     * @return value
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * set the identity
     * @param identity value
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * get file extend identity
     * @return value
     */
    public String getExtendIdentity() {
        return extendIdentity;
    }

    /**
     * set file extend identity
     * @param extendIdentity value
     */
    public void setExtendIdentity(String extendIdentity) {
        this.extendIdentity = extendIdentity;
    }

    /**
     * get the upload task
     * @return value
     */
    public UploadTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }


    @Override
    public void fromCursor(Cursor cursor) {

        // Reads each column by name, so the columns must match those toContentValues writes, or
        // getColumnIndex returns -1 for the missing name.
        setId(cursor.getString(cursor.getColumnIndex("id")));
        setName(cursor.getString(cursor.getColumnIndex("file_name")));
        setOwnerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
        // identity comes from file_sha1, the same column toContentValues writes it to.
        setIdentity(cursor.getString(cursor.getColumnIndex("file_sha1")));
        setParent(cursor.getString(cursor.getColumnIndex("parent_folder_id")));
        setTransStatus(cursor.getInt(cursor.getColumnIndex("trans_status")));
        setCurrentPaogress(cursor.getLong(cursor.getColumnIndex("current_progress")));
        setCurrentSize(cursor.getString(cursor.getColumnIndex("current_size")));
        setCurrentIndex(cursor.getString(cursor.getColumnIndex("current_index")));
        setSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        setLoctPath(cursor.getString(cursor.getColumnIndex("local_path")));
        setUploadPath(cursor.getString(cursor.getColumnIndex("upload_path")));
        setSetLastUpdateDate(cursor.getLong(cursor.getColumnIndex("last_update_date")));
        setType(cursor.getInt(cursor.getColumnIndex("type")));
        setExtendIdentity(cursor.getString(cursor.getColumnIndex("extend_identity")));
        setNotifyId(cursor.getInt(cursor.getColumnIndex("notify_id")));

        setCurrentUserId(cursor.getString(cursor.getColumnIndex("current_user_id")));

    }

    @Override
    public ContentValues toContentValues() {

        // Starts empty, so the row gets exactly the keys put below.
        ContentValues cv = new ContentValues();

        cv.put("id", getId());
        cv.put("file_name", getName());
        cv.put("owner_by", getOwnerBy());
        cv.put("file_sha1", getIdentity());
        cv.put("extend_identity", getExtendIdentity());
        cv.put("notify_id", getNotifyId());
        cv.put("parent_folder_id", getParent());
        cv.put("trans_status", getTransStatus());
        cv.put("current_progress", getCurrentPaogress());
        cv.put("current_index", getCurrentIndex());
        cv.put("current_size", getCurrentSize());
        cv.put("file_size", getSize());
        cv.put("local_path", getLoctPath());
        cv.put("upload_path", getUploadPath());
        // Writes the current time from PublicTools rather than the setLastUpdateDate field, so
        // every save refreshes the stamp and a value set on the object is not persisted.
        cv.put("last_update_date", PublicTools.getCurrentTime());
        cv.put("type", getType());
        // The user id comes from ShareDriveApplication's getWnerID, so currentUserId on the object
        // does not affect the saved row.
        cv.put("current_user_id", ShareDriveApplication.getInstance().getWnerID());

        return cv;
    }

}
