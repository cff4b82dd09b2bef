package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;

/**
 * Request body of the older file move: the V2 file move request, with a new name.
 */
public class MoveFileRequest extends MoveFileRequestV2 {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
