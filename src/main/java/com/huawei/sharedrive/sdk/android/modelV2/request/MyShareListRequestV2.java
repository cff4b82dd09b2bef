/*
 * Describes one page of a share listing: offset and limit as primitive ints, plus sort keys and
 * thumbnail sizes as lists.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

import java.util.List;

/**
 * Request body for listing the shares the user distributed.
 */
public class MyShareListRequestV2 {

    /**
     * Primitive ints default to 0, so an untouched request has offset 0 and limit 0 rather than
     * null.
     */
    private int offset;
    private int limit;
    /**
     * The setters store the caller's list by reference, so later changes to that list show up
     * here.
     */
    private List<Order> order;
    private List<ThumbnailRequest> thumbnail;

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

    public List<ThumbnailRequest> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<ThumbnailRequest> thumbnail) {
        this.thumbnail = thumbnail;
    }
}
