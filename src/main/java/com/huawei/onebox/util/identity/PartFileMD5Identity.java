/*
 * Computes the MD5 of a byte range of a file. The constructors validate and clamp the range and
 * split it into partCount full BUFFER_SIZE chunks plus a remainSize tail; these values are then
 * fixed for the object's life. Hashing seeks to partStart, reads the full chunks, then makes one
 * read of at most remainSize bytes.
 */
package com.huawei.onebox.util.identity;

import java.io.RandomAccessFile;
import java.security.MessageDigest;

public class PartFileMD5Identity extends AbsFileIdentity {


    private static final int BUFFER_SIZE = 65536;

    private long partStart = 0;

    private long partLength = 0;

    private long remainSize;

    private long partCount = 0;

    byte[] tempBuffer = null;

    public PartFileMD5Identity(String filePath, long partStart, long partLength) {
        super(filePath);

        initParam(partStart, partLength);
    }

    public PartFileMD5Identity(String filePath, long partStart, long partLength,
                               IidentityCallback callback) {
        super(filePath, callback);

        initParam(partStart, partLength);
    }

    /**
     * Throws for negative values or a start past the end of file.
     */
    private void initParam(long partStart, long partLength) {
        if (partStart < 0 || partLength < 0 || partStart > innerFile.length()) {
            throw new IllegalArgumentException("argument is invalied");
        }

        initPartParamters(partStart, partLength);

        computeBufferParamter();
    }

    private void initPartParamters(long partStart, long partLength) {
        this.partStart = partStart;
        // Clamps only against the file size, without regard to partStart: for a 100000-byte file,
        // a length of 200000 becomes 100000.
        this.partLength = partLength > innerFile.length() ? innerFile.length() : partLength;
    }

    private void computeBufferParamter() {
        // For partLength 150000 this gives partCount 2, or 131072 bytes, and remainSize 18928.
        this.remainSize = partLength % BUFFER_SIZE;
        this.partCount = partLength / BUFFER_SIZE;
    }

    @Override
    protected String doComputeIdentity() throws Exception{
        RandomAccessFile resourceFile = null;
        try {
            tempBuffer = new byte[BUFFER_SIZE];
            resourceFile = new RandomAccessFile(innerFile, "r");
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            long index = 0;
            resourceFile.seek(partStart);
            long progress = 0;
            long currentProgress = 0;
            int len = 0;
            // Counts chunks, not bytes, and stops early at end of file.
            while (index < partCount && (len = resourceFile.read(tempBuffer, 0, BUFFER_SIZE)) != -1) {
                messageDigest.update(tempBuffer, 0, len);
                index++;

                currentProgress += len;
                // The percent here is taken against the whole file's length, and the progress
                // events pass that length as the total.
                long oldProgress = 100 * (currentProgress) / innerFile.length();
                if (progress != oldProgress) {
                    progress = oldProgress;
                    this.IdentityCallback.onProgress((int)progress, currentProgress, innerFile.length());
                }
            }

            // With remainSize 0 this read asks for zero bytes and returns 0, so nothing more is
            // hashed and no final 100 is sent.
            len = resourceFile.read(tempBuffer, 0, (int)this.remainSize);
            if (len > 0) {
                messageDigest.update(tempBuffer, 0, len);
                this.IdentityCallback.onProgress(100, innerFile.length(), innerFile.length());
            }

            identity = bytes2String(messageDigest.digest());

            // Drops the buffer so the object holds no chunk memory between runs.
            tempBuffer = null;
        }  finally {
            if (resourceFile != null) {
                resourceFile.close();
            }
        }
        return identity;
    }


    public static void main(String[] args) {

    }
}
