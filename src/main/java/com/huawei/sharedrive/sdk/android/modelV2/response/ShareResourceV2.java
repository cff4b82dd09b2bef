/*
 * Wraps one page of share relations as a list of INodeShareV2, read through its getter.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.util.List;

/**
 * One page of shares.
 */
public class ShareResourceV2 {

    private List<INodeShareV2> contents;

    public List<INodeShareV2> getContents() {
        return contents;
    }
}
