package com.huawei.sharedrive.sdk.android.model.response;

import java.util.List;

/**
 * The parts of a multipart upload the server holds.
 */
public class FileAllPartInfoResponse {

    private List<FileSinglePartInfo> parts;

    public List<FileSinglePartInfo> getParts() {
        return parts;
    }
}
