/*
 * Mutable holder for the state a file list screen passes to its actions: the folder shown (id,
 * name, owner), the zero-based page index, the total item count and the search keywords. The page
 * index is moved with incPageIndex and decPageIndex, which apply no bounds, so callers must keep
 * it at zero or above. The total is only stored and is never checked against the page index.
 */
package com.huawei.onebox.newfragment.argument;

public class FileActionArgs extends Arguments{
    private String folderId;
    private String folderName;
    /**
     * Starts at 0, so the first page requested is page 0.
     */
    private int mPageIndex = 0;
    /**
     * Set by the caller from a server result. It stays 0 until then.
     */
    private int total = 0;
    private String keyWords;
    private String ownerId;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int mPageIndex) {
        this.mPageIndex = mPageIndex;
    }

    public void incPageIndex() {
        this.mPageIndex++;
    }

    public void decPageIndex() {
        this.mPageIndex--;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
