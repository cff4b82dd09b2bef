/*
 * Carries the paging window (offset and limit) and the sort field and direction for the older
 * share listing.
 */
package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Paging and sort of the older share listing.
 */
public class ListShareResourceRequest {

    /**
     * When unset, offset and limit are 0 and des is false; nothing here checks that limit is
     * positive.
     */
    private int offset;
    private int limit;
    private String orderby;
    private boolean des;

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

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public void setDes(boolean des) {
        this.des = des;
    }

    public boolean getDes() {
        return des;
    }
}
