package com.huawei.sharedrive.sdk.android.model.request;

import java.util.List;

/**
 * Request body that commits a multipart upload: the numbers of all its parts.
 */
public class FileUploadEveryPartsRequest {

    private List<FileuploadParts> parts;

    public List<FileuploadParts> getParts() {
        return parts;
    }

    public void setParts(List<FileuploadParts> parts) {
        this.parts = parts;
    }
}
