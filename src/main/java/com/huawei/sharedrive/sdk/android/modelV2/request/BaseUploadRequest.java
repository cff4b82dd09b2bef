package com.huawei.sharedrive.sdk.android.modelV2.request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * What an upload needs: the source (a file path or a stream), the target and the file's identities.
 */
public class BaseUploadRequest {

    private String authorization;
    private String ownerID;
    private String parentId;
    private String filePath;
    private String fileName;
    private InputStream resouce;
    private String primaryIdentity;
    private String extenalIdentity;

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public InputStream getResouce() {
        return resouce;
    }

    public void setResouce(InputStream resouce) {
        this.resouce = resouce;
    }

    public String getPrimaryIdentity() {
        return primaryIdentity;
    }

    public void setPrimaryIdentity(String primaryIdentity) {
        this.primaryIdentity = primaryIdentity;
    }

    public String getExtenalIdentity() {
        return extenalIdentity;
    }

    public void setExtenalIdentity(String extenalIdentity) {
        this.extenalIdentity = extenalIdentity;
    }

    /**
     * The name given, else the name of the file at the path.
     */
    public String getFileName() {
        if (fileName == null && filePath != null) {
            return new File(filePath).getName();
        }
        return fileName;
    }

    /**
     * The bytes the stream still holds, else the length of the file at the path.
     */
    public long getSize() {
        if (resouce != null) {
            try {
                return resouce.available();
            } catch (IOException e) {
                return 0;
            }
        }
        return filePath == null ? 0 : new File(filePath).length();
    }
}
