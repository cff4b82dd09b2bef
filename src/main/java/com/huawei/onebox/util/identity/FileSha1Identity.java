/*
 * Computes a file's SHA-1 as lowercase hex, reading 131072 bytes per call and reporting progress
 * whenever the whole percent changes. Read errors are logged here and rethrown to computeIdentity.
 * Close errors are only logged.
 */
package com.huawei.onebox.util.identity;

import com.huawei.onebox.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileSha1Identity extends AbsFileIdentity {

    public FileSha1Identity(String filePath) {
        super(filePath);
    }

    public FileSha1Identity(String filePath, IidentityCallback callback) {
        super(filePath, callback);
    }

    /**
     * Reports its own success through the callback, and computeIdentity then calls onSuccess as
     * well. A failure is logged and thrown on, so computeIdentity reports it through onFailure.
     */
    private String computeShal1() throws Exception {
        FileInputStream in = null;
        try {
            in = new FileInputStream(innerFile);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[131072];
            int len = 0;
            double progress = 0;
            double currentProgress = 0;
            // Ends when read returns -1 at end of file; a zero-length file skips the loop, and its
            // digest is that of no input.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);

                currentProgress += len;
                // Keeps the fractional percent but compares integer parts: 131072 of 1000000 bytes
                // is 13.1072, reported as 13.
                double oldProgress = (100.0 * (currentProgress)) / innerFile.length();
                if ((int) progress != (int) oldProgress) {
                    progress = oldProgress;
                    this.IdentityCallback.onProgress((int) progress, (long) currentProgress,
                            innerFile.length());
                }
            }
            // byte2hex gives the same lowercase two-digit format as bytes2String in the MD5
            // classes.
            identity = byte2hex(digest.digest());
            IdentityCallback.onSuccess(identity);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            throw e;
        } finally {
            if (in != null) {
                // Catching the close failure here keeps it from replacing the computed result or
                // an exception already being thrown.
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }
        return identity;
    }

    @Override
    protected String doComputeIdentity() throws Exception {
        this.identity = computeShal1();
        return this.identity;
    }

}
