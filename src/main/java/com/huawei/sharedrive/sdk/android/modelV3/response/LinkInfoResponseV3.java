package com.huawei.sharedrive.sdk.android.modelV3.response;

import java.util.List;

/**
 * The links of a node.
 */
public class LinkInfoResponseV3 {

    private List<LinkInfoV3> links;

    public List<LinkInfoV3> getLinks() {
        return links;
    }
}
