package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * Answer to the pre-upload: the file ID and upload address, or the file when the server holds it already.
 */
public class FilePreUploadResponseV2 extends FileInfoResponseV2 {

    private String fileId;
    private String uploadUrl;

    public String getFileId() {
        return fileId;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
