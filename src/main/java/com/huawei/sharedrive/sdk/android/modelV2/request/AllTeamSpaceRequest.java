package com.huawei.sharedrive.sdk.android.modelV2.request;

import java.util.List;

/**
 * Request body for listing all team spaces.
 */
public class AllTeamSpaceRequest {

    private List<Order> order;

    public List<Order> getOrder() {
        return order;
    }

    public void setOrder(List<Order> order) {
        this.order = order;
    }
}
