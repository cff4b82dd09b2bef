package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;

/**
 * Request of the older folder listing: the V2 listing request with its sort in two query values.
 */
public class FolderListRequest extends FolderListRequestV2 {

    private String orderby;
    private String des;

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
