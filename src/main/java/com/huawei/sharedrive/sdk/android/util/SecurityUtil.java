/*
 * Hashes a byte array with the named MessageDigest algorithm and returns the hash as a hex string
 * through Shiro's Hex codec.
 */
package com.huawei.sharedrive.sdk.android.util;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.apache.shiro.codec.Hex;

/**
 * @description：消息摘要工具类
 */
public class SecurityUtil {

	/**
	 * log tag标签
	 */
	private static final String TAG = "SecurityUtil";

	/**
	 * 方法说明：对传入的字节流进行摘要
	 * 
	 * @param input 输入字节流
	 * @param algorithm 摘要算法
	 * @return digested String
	 */
	public static String digest(byte[] input, String algorithm) {

		String digestStr = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] result = digest.digest(input);
			digestStr = Hex.encodeToString(result);
		} catch (GeneralSecurityException e) {
			// An unknown algorithm name is only logged, and the method then returns null.
			Log.i(TAG, e.getMessage() + "");
		}

		return digestStr;
	}
}
