package com.huawei.sharedrive.sdk.android.model.response;

import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

/**
 * A share relation, as the older clients read it: the V2 model.
 */
public class INodeShare extends INodeShareV2 {

    public Long getiNodeId() {
        return getNodeId();
    }
}
