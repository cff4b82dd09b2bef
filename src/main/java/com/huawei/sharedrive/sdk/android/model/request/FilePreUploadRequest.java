package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.FilePreUploadRequestV2;

/**
 * Request body of the older pre-upload: the V2 pre-upload request.
 */
public class FilePreUploadRequest extends FilePreUploadRequestV2 {

    public FilePreUploadRequest(String parent, String name, long size, String sha1) {
        super(parent, name, size, sha1);
    }
}
