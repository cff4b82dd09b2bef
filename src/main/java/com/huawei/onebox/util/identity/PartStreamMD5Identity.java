/*
 * Computes the MD5 of a byte range of an input stream, using available() at construction as the
 * stream length. doComputeIdentity skips partStart bytes, hashes partCount full chunks and one
 * tail read of at most remainSize bytes, and then calls reset() on the stream. Progress is
 * measured against the clamped partLength. A constructor-time read error is saved in initError and
 * rethrown when hashing starts.
 */
package com.huawei.onebox.util.identity;

import com.huawei.sharedrive.sdk.android.util.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class PartStreamMD5Identity extends AbsStreamIdentity {

    private long partStart = 0;

    private long partLength = 0;

    private long remainSize;

    private long partCount = 0;

    byte[] tempBuffer = null;

    /**
     * Snapshot of available() at construction, used as the stream length for validating and
     * clamping the range.
     */
    long streamLenght = 0;

    private IOException initError = null;


    public PartStreamMD5Identity(InputStream inputStream, long partStart, long partLength) {
        super(inputStream);
        // If available() throws, the error is printed and kept, initParam is skipped, and computing
        // the identity later fails with that error. IllegalArgumentException from initParam still
        // leaves the constructor.
        try {
            streamLenght = inputStream.available();
            initParam(partStart, partLength);
        } catch (IOException e) {
            e.printStackTrace();
            initError = e;
        }


    }

    public PartStreamMD5Identity(InputStream inputStream, long partStart, long partLength,
                                 IidentityCallback callback) {
        super(inputStream, callback);
        try {
            streamLenght = inputStream.available();
            initParam(partStart, partLength);
        } catch (IOException e) {
            e.printStackTrace();
            initError = e;
        }


    }

    private void initParam(long partStart, long partLength) {
        // Besides negative values and a start past the stream length, this rejects a start greater
        // than partLength: start 10 with length 5 throws.
        if (partStart < 0 || partLength < 0 || partStart > streamLenght || partStart > partLength) {
            throw new IllegalArgumentException("argument is invalied");
        }

        initPartParamters(partStart, partLength);

        computeBufferParamter();
    }

    private void initPartParamters(long partStart, long partLength) {
        this.partStart = partStart;
        // A partLength above streamLenght is cut down to streamLenght.
        this.partLength = partLength > streamLenght ? streamLenght : partLength;
    }

    private void computeBufferParamter() {
        // For partLength 70000 this gives partCount 1 and remainSize 4464; a partLength of 0 gives
        // no chunks and an empty tail read.
        this.remainSize = partLength % BUFFER_SIZE;
        this.partCount = partLength / BUFFER_SIZE;
    }

    @Override
    protected String doComputeIdentity() throws Exception {
        if (initError != null) {
            throw initError;
        }
        tempBuffer = new byte[BUFFER_SIZE];
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");

        long index = 0;
        StreamTools.skipFully(innerStream, partStart);
        long progress = 0;
        long currentProgress = 0;
        int len = 0;
        // Stops after partCount chunks, or earlier if the stream ends.
        while (index < partCount) {
            len = innerStream.read(tempBuffer, 0, BUFFER_SIZE);
            if (len == -1) {
                break;
            }
            messageDigest.update(tempBuffer, 0, len);
            index++;

            currentProgress += len;
            // For example, 65536 of a 70000-byte part gives 93.
            long oldProgress = 100 * (currentProgress) / partLength;
            if (progress != oldProgress) {
                progress = oldProgress;
                this.IdentityCallback.onProgress((int) progress, currentProgress, partLength);
            }
        }

        // With remainSize 0 this asks for zero bytes, gets 0, and sends no final progress event.
        len = innerStream.read(tempBuffer, 0, (int) this.remainSize);
        if (len > 0) {
            messageDigest.update(tempBuffer, 0, len);
            this.IdentityCallback.onProgress(100, partLength, partLength);
        }

        identity = bytes2String(messageDigest.digest());


        tempBuffer = null;

        // identity is already set at this point, so if reset throws, computeIdentity reports
        // onFailure but still returns this digest.
        innerStream.reset();
        return identity;
    }


}
