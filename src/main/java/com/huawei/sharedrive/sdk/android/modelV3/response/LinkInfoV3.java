package com.huawei.sharedrive.sdk.android.modelV3.response;

import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;

/**
 * A link to a node, with its role.
 */
public class LinkInfoV3 extends LinkInfoV2 {

    private static final long serialVersionUID = 1L;

    private String role;

    public String getRole() {
        return role;
    }
}
