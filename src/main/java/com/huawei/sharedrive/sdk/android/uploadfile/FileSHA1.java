/*
 * Computes a file's SHA-1 by streaming it through MessageDigest in 8 KB chunks, so memory use does
 * not grow with file size. The 20-byte digest is then hex-encoded into 40 characters with Shiro's
 * Hex.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.shiro.codec.Hex;

/**
 * SHA-1 of a file's content, in lowercase hex.
 */
public final class FileSHA1 {

    private FileSHA1() {
    }

    public static String getFileSha1(String filePath) throws IOException {
        return getFileSha1(new File(filePath));
    }

    public static String getFileSha1(String dirPath, String fileName) throws IOException {
        return getFileSha1(new File(dirPath, fileName));
    }

    private static String getFileSha1(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a required algorithm on every Java platform; wrapping the checked exception
            // keeps the signature to IOException.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // Closed in finally, so a read error still releases the file handle.
            in.close();
        }
        return Hex.encodeToString(digest.digest());
    }
}
