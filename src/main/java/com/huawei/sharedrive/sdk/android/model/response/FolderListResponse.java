package com.huawei.sharedrive.sdk.android.model.response;

import java.util.List;

/**
 * One page of a folder's items, as the older clients read them.
 */
public class FolderListResponse {

    private List<FolderResponse> folders;
    private List<FileInfoResponse> files;

    public List<FolderResponse> getFolders() {
        return folders;
    }

    public List<FileInfoResponse> getFiles() {
        return files;
    }
}
