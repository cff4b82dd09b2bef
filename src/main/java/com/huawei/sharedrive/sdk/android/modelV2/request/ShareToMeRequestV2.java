package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for listing the shares the user received.
 */
public class ShareToMeRequestV2 extends MyShareListRequestV2 {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
