/*
 * One page of a listing that keeps folders and files in separate lists, plus a total count; all
 * three are read through getters only.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.util.List;

/**
 * One page of a folder's items.
 */
public class FolderListResponseV2 {

    private List<FolderResponse> folders;
    private List<FileInfoResponseV2> files;
    /**
     * totalCount is a primitive int, so it reads 0 when absent.
     */
    private int totalCount;

    public List<FolderResponse> getFolders() {
        return folders;
    }

    public List<FileInfoResponseV2> getFiles() {
        return files;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
