package com.huawei.onebox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.onebox.ShareDriveApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords the app stores (in the settings and in the local user table) with AES,
 * as Base64 text. The same password and key always give the same text, so a typed password can
 * be checked against a stored one without decrypting it (offline login).
 */
public final class AESEncryptorUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** The preferences file that keeps this installation's key for stored passwords. */
    private static final String KEY_SETTINGS = "stored_password_key";

    private AESEncryptorUtil() {
    }

    /**
     * The key for stored passwords: random, made on first use and kept in the app's private
     * storage, so that no two installations share it.
     */
    public static synchronized String getSpesPwd() {
        SharedPreferences settings = ShareDriveApplication.getInstance().getSharedPreferences(KEY_SETTINGS,
                Context.MODE_PRIVATE);
        String key = settings.getString("key", null);
        if (key == null) {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            key = Base64.encodeToString(random, Base64.NO_WRAP);
            settings.edit().putString("key", key).commit();
        }
        return key;
    }

    /**
     * AES-encrypts the UTF-8 bytes of plainText and returns them as Base64 text ("" for an empty
     * or null text).
     */
    public static String encryptAndBase64(String key, String plainText) throws GeneralSecurityException {
        if (plainText == null || plainText.length() == 0) {
            return "";
        }
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptAndBase64 ("" for an empty or null text).
     */
    public static String decryptBase64(String key, String base64Text) throws GeneralSecurityException {
        if (base64Text == null || base64Text.length() == 0) {
            return "";
        }
        byte[] decrypted;
        try {
            decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64Text, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64 text", e);
        }
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * The key's SHA-256 digest gives the 128-bit AES key (first half) and the IV (second half).
     */
    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }
}
