package com.huawei.sharedrive.sdk.android.model.response;

import java.util.List;

/**
 * One page of the older share listing.
 */
public class ShareResource {

    private int totalCount;
    private List<INodeShare> content;

    public int getTotalCount() {
        return totalCount;
    }

    public List<INodeShare> getContent() {
        return content;
    }
}
