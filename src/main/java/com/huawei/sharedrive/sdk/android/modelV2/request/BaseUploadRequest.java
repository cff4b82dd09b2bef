package com.huawei.sharedrive.sdk.android.modelV2.request;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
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
    private long resouceSize;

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
     * Sets the stream to upload; its size is the number of bytes it holds now, before any is read.
     */
    public void setResouce(InputStream resouce) {
        this.resouce = resouce;
        try {
            this.resouceSize = resouce == null ? 0 : resouce.available();
        } catch (IOException e) {
            this.resouceSize = 0;
        }
    }

    /**
     * The size of the stream, else the length of the file at the path.
     *
     * @throws ClientException 901 when there is neither a stream nor a file
     */
    public long getSize() throws ClientException {
        if (resouce != null) {
            return resouceSize;
        }
        if (filePath == null || !new File(filePath).isFile()) {
            throw new ClientException(901, "no file to upload: " + filePath);
        }
        return new File(filePath).length();
    }
}
