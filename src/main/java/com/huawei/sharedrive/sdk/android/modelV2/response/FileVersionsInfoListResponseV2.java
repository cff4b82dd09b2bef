/*
 * Holds a server reply that lists the versions of one file: a total count and a list of version
 * objects, on top of the fields inherited from BaseResponse. It is a plain Serializable bean
 * filled by its setters or by the two-argument constructor, with no checks on either value.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import com.huawei.sharedrive.sdk.android.model.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 文件的版本列表信息模型
 * 
 */
public class FileVersionsInfoListResponseV2 extends BaseResponse implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 3280266118894883908L;

    /**
     * 文件中版本的总数
     */
    private int totalCount;

    /**
     * 版本对象列表
     */
    private List<FileVersionResponseV2> versions;

    
    public int gettotalCount() {
        return totalCount;
    }

    /**
     * <默认构造器>
     */
    public FileVersionsInfoListResponseV2() {
        super();
    }

    /**
     * <带参数的构造函数>
     * 
     * @param totalCount 版本总数
     * @param versions 版本对象列表
     */
    public FileVersionsInfoListResponseV2(int totalCount, List<FileVersionResponseV2> versions) {
        super();
        this.totalCount = totalCount;
        // The caller's list is stored by reference, not copied, so later changes the caller makes
        // to it show through getVersions.
        this.versions = versions;
    }

    public void settotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        // The versions list is printed through its own toString, so each element appears as its
        // FileVersionResponseV2 text.
        return "FileVersionsInfoListResponse [totalCount=" + totalCount + ", versions=" + versions + "]";
    }

    public List<FileVersionResponseV2> getVersions() {
        return versions;
    }

    public void setVersions(List<FileVersionResponseV2> versions) {
        this.versions = versions;
    }

}
