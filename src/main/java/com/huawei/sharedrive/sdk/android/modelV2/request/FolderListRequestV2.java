/*
 * Describes one page of a folder listing: the owner and folder IDs, the offset and limit of the
 * page, a list of Order entries and a list of Thumbnail entries. The older listing request extends
 * it with two more sort strings.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

import java.util.List;

/**
 * Request body for listing a folder's items, one page at a time.
 */
public class FolderListRequestV2 {

    private String ownerID;
    private String folderID;
    /**
     * Offset and limit are ints that read 0 until set; nothing here checks that they are
     * non-negative.
     */
    private int offset;
    private int limit;
    /**
     * Both lists stay null unless set, and each setter keeps the reference it is given.
     */
    private List<Order> order;
    private List<Thumbnail> thumbnail;

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<Order> getOrder() {
        return order;
    }

    public void setOrder(List<Order> order) {
        this.order = order;
    }

    public List<Thumbnail> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<Thumbnail> thumbnail) {
        this.thumbnail = thumbnail;
    }
}
