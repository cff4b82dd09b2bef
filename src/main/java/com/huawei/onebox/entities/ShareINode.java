/*
 * Represents a node shared with the current user, built from a server INodeShareV2 or a database
 * row and written back as ContentValues. valueOf and fromCursor both copy the inode id into id and
 * mark the object as an inode. toContentValues depends on that copy because it parses id, and also
 * the shared user id, as longs. The role name, thumbnail and department read by fromCursor are not
 * written by toContentValues.
 */
package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.sharedrive.sdk.android.modelV2.request.Thumbnail;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.List;

public class ShareINode extends FileFolderInfo {

    private static final long serialVersionUID = 5733346286413536567L;

    /**
     * Stored in and read from the fid column. valueOf resets it to 0.
     */
    private int itemViewFlag = 0;

    public int getItemViewed() {
        return itemViewFlag;
    }

    public void setItemViewed(int itemViewFlag) {
        this.itemViewFlag = itemViewFlag;
    }

    @Override
    public void valueOf(INodeShareV2 fileInfo) {
        setItemViewed(0);
        setType(fileInfo.getType());
        // The owner id, node id and status are dereferenced with toString, so a response missing
        // any of them throws NullPointerException.
        setOwnerBy(fileInfo.getOwnerId().toString());
        setOwnerName(fileInfo.getOwnerName());
        setSharedUserId(fileInfo.getSharedUserId());
        setSharedUserType(fileInfo.getSharedUserType());
        setSharedUserName(fileInfo.getSharedUserName());
        setSharedUserLoginName(fileInfo.getSharedUserLoginName());
        setSharedDepartment(fileInfo.getSharedUserDescrip());
        setiNodeId(fileInfo.getNodeId().toString());
        // id mirrors the inode id. toContentValues relies on id being a long string.
        setId(getiNodeId());
        setName(fileInfo.getName());
        setModifiedAt(fileInfo.getModifiedAt());
        setModifiedBy(fileInfo.getModifiedBy());
        setStatus(fileInfo.getStatus().toString());
        setSize(fileInfo.getSize());
        // Only the first thumbnail URL is kept. With a null or empty list, the thumbnail field is
        // left unchanged.
        List<Thumbnail> thumbnails = fileInfo.getThumbnailUrlList();
        if (thumbnails != null && !thumbnails.isEmpty()) {
            setThumbnailURL(thumbnails.get(0).getThumbnailUrl());
        }
        setRoleName(fileInfo.getRoleName());
        setTransStatus(0);
        setSync(false);
        setIsInode(1);
    }

    @Override
    public  ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // fid holds the item-viewed flag, not an id.
        cv.put("fid", getItemViewed());
        cv.put("id", getId());
        // owner_by and owner_id are both filled from getOwnerId.
        cv.put("owner_by", getOwnerId());
        // id must parse as a long. "42" gives 42, while a non-numeric id throws
        // NumberFormatException.
        cv.put("inodeid", Long.valueOf(getId()));
        cv.put("file_name", getName());
        cv.put("modified_at", getModifiedAt());
        cv.put("modified_by", getModifiedBy());
        cv.put("owner_name", getOwnerName());
        cv.put("owner_id", getOwnerId());
        cv.put("file_size", getSize());
        cv.put("status", getStatus());
        cv.put("type", getType());
        // The shared user id must also be numeric text. A null or non-numeric value throws
        // NumberFormatException.
        cv.put("shared_userId", Long.valueOf(getSharedUserId()));
        cv.put("shared_user_loginname", getSharedUserLoginName());
        cv.put("shared_user_name", getSharedUserName());
        cv.put("shared_user_type", getSharedUserType());
        cv.put("trans_status", getTransStatus());
        cv.put("issync",
                isSync() ? 1 : 0);
        return cv;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        setItemViewed(cursor.getInt(cursor.getColumnIndex("fid")));
        // The stored int is narrowed to byte, so values outside -128..127 wrap; for example, 300
        // becomes 44.
        setType((byte) cursor.getInt(cursor.getColumnIndex("type")));
        setOwnerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
        setOwnerName(cursor.getString(cursor.getColumnIndex("owner_name")));
        setSharedUserId(cursor.getLong(cursor.getColumnIndex("shared_userId")));
        setSharedUserType(cursor.getString(cursor.getColumnIndex("shared_user_type")));
        setSharedUserName(cursor.getString(cursor.getColumnIndex("shared_user_name")));
        setSharedUserLoginName(cursor.getString(cursor.getColumnIndex("shared_user_loginname")));
        setSharedDepartment(cursor.getString(cursor.getColumnIndex("share_department")));
        // The inode id is read as long and turned into text. id is set to the same value on the
        // next line.
        setiNodeId("" + cursor.getLong(cursor.getColumnIndex("inodeid")));
        setId(getiNodeId());
        setName(cursor.getString(cursor.getColumnIndex("file_name")));
        setModifiedAt(cursor.getLong(cursor.getColumnIndex("modified_at")));
        setModifiedBy(cursor.getString(cursor.getColumnIndex("modified_by")));
        setRoleName(cursor.getString(cursor.getColumnIndex("role_name")));
        setStatus(cursor.getString(cursor.getColumnIndex("status")));
        setSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        // The thumbnail URL is kept in the file_icon column.
        setThumbnailURL(cursor.getString(cursor.getColumnIndex("file_icon")));
        setTransStatus(cursor.getInt(cursor.getColumnIndex("trans_status")));
        setSync(cursor
                .getInt(cursor.getColumnIndex("issync")) == 1);
        setIsInode(1);
    }

    @Override
    public ContentValues getIdentityCV() {
        // Starts from the parent's toContentValues, not this class's, and adds the local identity
        // under file_true_md5.
        ContentValues cv = super.toContentValues();
        cv.put("file_true_md5", getLocalIdentity());
        return cv;
    }

}
