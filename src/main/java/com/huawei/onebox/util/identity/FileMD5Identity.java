/*
 * Computes a file's MD5 as lowercase hex by reading BUFFER_SIZE chunks into the digest and
 * reporting whole-percent progress through the callback. computeIdentity in the base class adds
 * the start, success and failure reporting around it.
 */
package com.huawei.onebox.util.identity;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileMD5Identity extends AbsFileIdentity {


    public FileMD5Identity(String filePath) {
        super(filePath);
    }

    public FileMD5Identity(String filePath, IidentityCallback callback) {
        super(filePath, callback);
    }

    private String computeMD5() throws Exception {

        FileInputStream fis = null;
        try {
            byte[] tempBuffer = new byte[BUFFER_SIZE];
            fis = new FileInputStream(innerFile);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            int len = 0;
            long progress = 0;
            long currentProgress = 0;
            while ((len = fis.read(tempBuffer)) != -1) {
                messageDigest.update(tempBuffer, 0, len);


                currentProgress += len;
                // Integer percent of the file read so far: 65536 of 200000 bytes gives 32, and
                // onProgress fires only when this number changes. An empty file never enters the
                // loop, so it never divides by zero.
                long oldProgress = 100 * (currentProgress) / innerFile.length();
                if (progress != oldProgress) {
                    progress = oldProgress;

                    IdentityCallback.onProgress((int) progress, currentProgress, innerFile.length());

                }

            }
            identity = bytes2String(messageDigest.digest());
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        return identity;
    }

    @Override
    protected String doComputeIdentity() throws Exception {
        this.identity = computeMD5();
        return identity;
    }


}
