package com.huawei.onebox.vo;

import java.util.List;

/**
 * One page of a listing: the items, the total count on the server, the page number and the folder
 * (id, name, owner) the page belongs to.
 */
public class PagedList<T> {
    private List<T> pagedList;
    private int total;
    private int pageNumber;
    private String pagedFolderId;
    private String pagedFolderName;
    private String ownerId;

    public List<T> getPagedList() {
        return pagedList;
    }

    public void setPagedList(List<T> pagedList) {
        this.pagedList = pagedList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPagedFolderId() {
        return pagedFolderId;
    }

    public void setPagedFolderId(String pagedFolderId) {
        this.pagedFolderId = pagedFolderId;
    }

    public String getPagedFolderName() {
        return pagedFolderName;
    }

    public void setPagedFolderName(String pagedFolderName) {
        this.pagedFolderName = pagedFolderName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
