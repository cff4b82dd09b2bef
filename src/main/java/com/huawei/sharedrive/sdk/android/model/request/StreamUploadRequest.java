package com.huawei.sharedrive.sdk.android.model.request;

import android.content.Context;
import com.huawei.sharedrive.sdk.android.modelV2.request.StreamUploadRequestV2;

/**
 * Upload of a stream by the older uploaders: the V2 stream upload request with its context and SHA-1.
 */
public class StreamUploadRequest extends StreamUploadRequestV2 {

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
}
