package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;

/**
 * Request of the older folder search: the V2 search request, in a parent folder.
 */
public class FolderSearchRequest extends FolderSearchRequestV2 {

    public String getParentFolderID() {
        return getFolderID();
    }
}
