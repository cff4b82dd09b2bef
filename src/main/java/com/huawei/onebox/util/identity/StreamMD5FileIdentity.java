/*
 * Computes the MD5 of everything left in the stream as lowercase hex. Progress is measured against
 * available() taken before reading, and the stream is then reset.
 */
package com.huawei.onebox.util.identity;

import java.io.InputStream;
import java.security.MessageDigest;

public class StreamMD5FileIdentity extends AbsStreamIdentity {

    public StreamMD5FileIdentity(InputStream inputStream, IidentityCallback callback) {
        super(inputStream, callback);
    }

    @Override
    protected String doComputeIdentity() throws Exception {
        byte[] tempBuffer = new byte[BUFFER_SIZE];
        int len = 0;
        long progress = 0;
        long currentProgress = 0;
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // Total for the progress percent: 65536 bytes read out of an available() of 131072 gives
        // 50.
        int fileSize = innerStream.available();
        while ((len = innerStream.read(tempBuffer)) != -1) {
            messageDigest.update(tempBuffer, 0, len);

            currentProgress += len;
            long oldProgress = 100 * (currentProgress) / fileSize;
            if (progress != oldProgress) {
                progress = oldProgress;

                IdentityCallback.onProgress((int) progress, currentProgress, fileSize);

            }
        }
        // This runs before identity is assigned, so if it throws, computeIdentity returns the
        // previous identity.
        innerStream.reset();
        identity = bytes2String(messageDigest.digest());
        return identity;
    }
}
