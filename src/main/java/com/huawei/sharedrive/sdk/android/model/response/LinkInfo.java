package com.huawei.sharedrive.sdk.android.model.response;

import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;

/**
 * A link, as the older clients read it: the V2 link model.
 */
public class LinkInfo extends LinkInfoV2 {

    private static final long serialVersionUID = 1L;
}
