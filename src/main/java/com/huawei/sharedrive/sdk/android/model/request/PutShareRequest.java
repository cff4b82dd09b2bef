/*
 * Pairs a list of share entries with a message for the older share call.
 */
package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.model.response.INodeShare;
import java.util.List;

/**
 * Request body of the older share: the users and a message.
 */
public class PutShareRequest {

    private List<INodeShare> shareList;
    private String message;

    public List<INodeShare> getShareList() {
        return shareList;
    }

    /**
     * The list reference is kept as given, so later changes to that list show in this request.
     */
    public void setShareList(List<INodeShare> shareList) {
        this.shareList = shareList;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
