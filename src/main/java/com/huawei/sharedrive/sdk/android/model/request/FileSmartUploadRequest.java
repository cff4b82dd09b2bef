package com.huawei.sharedrive.sdk.android.model.request;

import android.content.Context;
import com.huawei.sharedrive.sdk.android.modelV2.request.FileSmartUploadRequestV2;

/**
 * Upload of a file by the older uploaders: the V2 file upload request with its context and SHA-1.
 */
public class FileSmartUploadRequest extends FileSmartUploadRequestV2 {

    private Context context;
    private String sha1;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getUptoFolderID() {
        return getParentId();
    }

    public void setUptoFolderID(String uptoFolderID) {
        setParentId(uptoFolderID);
    }
}
