package com.huawei.sharedrive.sdk.android.model.response;

/**
 * Answer to the older pre-upload: the upload address, or the file when the server holds it already.
 */
public class FilePreUploadResponse {

    private String fileID;
    private String url;
    private FileInfoResponse file;

    public String getFileID() {
        return fileID;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FileInfoResponse getFile() {
        return file;
    }

    public String geturl() {
        return url;
    }
}
