/*
 * Saves a metadata stream to a file that the subclass picks from the owner id and the sync
 * version. setOwnewrId and onGetMetadataVersion only store these values. They should be called
 * before onGetMetadataSuccess, which passes them to getFileToSave; otherwise the values passed are
 * null. The stream is copied in 1024-byte chunks over any existing content, and both streams are
 * then closed whatever the outcome.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 获取Metadata成功后，将Metadata InputStream保存到文件。
 */
public abstract class AbsMetadataListener {

    /**
     * Package-private fields, read only when the metadata is saved.
     */
    String ownerId;
    String syncVersion;

    /**
     * 成功
     */
    public final void onGetMetadataSuccess(final InputStream inputStream) {
        doGetMetadataSuccess(inputStream);
    }

    /**
     * 记录同步版本
     */
    public final void onGetMetadataVersion(String syncVersion) {
        this.syncVersion = syncVersion;
    }

    public final void setOwnewrId(String ownerID) {
        this.ownerId = ownerID;
    }

    /**
     * 成功处理
     */
    private void doGetMetadataSuccess(InputStream inputStream) {
        // A null stream goes to onMetadataStreamNull, and no file is created.
        if (inputStream == null) {
            onMetadataStreamNull();
        } else {
            OutputStream outputStream = null;
            try {
                File fileToSave = getFileToSave(ownerId, syncVersion);
                File parent = fileToSave.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                if (!fileToSave.exists()) {
                    fileToSave.createNewFile();
                }

                // FileOutputStream opened without append truncates the file, so an existing file
                // is replaced rather than extended.
                outputStream = new FileOutputStream(fileToSave);
                byte buff[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
                outputStream.flush();
                onSaveMetadataSuccess(fileToSave);
            } catch (FileNotFoundException e) {
                // Must come before the IOException handler, because FileNotFoundException is a
                // subclass of it.
                onFileNotFoundException(e);
            } catch (IOException e) {
                onIOException(e);
            } finally {
                // Each stream is closed in its own try block, so a failure closing one still lets
                // the other be closed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 创建Metadata文件，返回File
     */
    protected abstract File getFileToSave(String ownerId, String syncVersion);

    /**
     * 保存成功
     */
    protected abstract void onSaveMetadataSuccess(File saveFile);

    /**
     * 流Null
     */
    protected abstract void onMetadataStreamNull();

    /**
     * 文件未找到
     */
    protected abstract void onFileNotFoundException(Throwable e);

    /**
     * IO异常
     */
    protected abstract void onIOException(Throwable e);

}
