/*
 * Describes a file before upload: the parent folder ID, name, size and MD5, plus an optional block
 * MD5. The older pre-upload request builds on this class through the four-argument constructor.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body of the pre-upload: where the file goes and how it is identified.
 */
public class FilePreUploadRequestV2 {

    private String parent;
    private String name;
    private long size;
    private String md5;
    private String blockMD5;

    public FilePreUploadRequestV2() {
    }

    /**
     * Fills every field except blockMD5, which stays null until its setter runs; the empty
     * constructor leaves size at 0 and the strings null.
     */
    public FilePreUploadRequestV2(String parent, String name, long size, String md5) {
        this.parent = parent;
        this.name = name;
        this.size = size;
        this.md5 = md5;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getBlockMD5() {
        return blockMD5;
    }

    public void setBlockMD5(String blockMD5) {
        this.blockMD5 = blockMD5;
    }
}
