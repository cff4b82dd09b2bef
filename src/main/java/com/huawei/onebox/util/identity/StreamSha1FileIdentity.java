/*
 * Computes the SHA-1 of everything left in the stream as lowercase hex. Progress is measured
 * against available() taken before reading, and the stream is then reset.
 */
package com.huawei.onebox.util.identity;

import java.io.InputStream;
import java.security.MessageDigest;

public class StreamSha1FileIdentity extends AbsStreamIdentity {

    public StreamSha1FileIdentity(InputStream inputStream) {
        super(inputStream);
    }

    public StreamSha1FileIdentity(InputStream inputStream, IidentityCallback callback) {
        super(inputStream, callback);
    }

    @Override
    protected String doComputeIdentity() throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;
        double progress = 0;
        double currentProgress = 0;
        MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
        // available() counts bytes readable without blocking, so it can be smaller than the real
        // remaining length.
        int fileSize = innerStream.available();
        // Stops at end of stream, when read returns -1.
        while ((len = innerStream.read(buffer)) > 0) {
            messagedigest.update(buffer, 0, len);

            currentProgress += len;
            // Fractional percent, sent only when its integer part changes. For example, 65536 of
            // FILE_ACTION_BASE_CODE bytes is 32.768, reported as 32.
            double oldProgress = (100.0 * (currentProgress)) / fileSize;
            if ((int) progress != (int) oldProgress) {
                progress = oldProgress;
                this.IdentityCallback.onProgress((int) progress, (long) currentProgress,
                        fileSize);
            }
        }
        // The reset comes before the digest is turned to hex, so a failing reset leaves the
        // previous identity in place.
        innerStream.reset();
        identity = byte2hex(messagedigest.digest());
        return identity;
    }
}
