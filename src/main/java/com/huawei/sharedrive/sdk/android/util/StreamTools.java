/*
 * Reads an InputStream into a String and skips bytes in a stream. Both readers drop line breaks,
 * so "a\nb" comes back as "ab", and both decode with the platform default charset.
 */
package com.huawei.sharedrive.sdk.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @description：InputStream转String工具类
 */
public class StreamTools {

	public static String readInStream(InputStream is) {

		String s = null;
		// A null stream returns null; a read error also returns null, and the stream is closed in
		// either case.
		if (is != null) {
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer str = new StringBuffer();
			try {
				while ((line = buf.readLine()) != null) {
					str.append(line);
				}
			} catch (Exception ex) {
				// 读取失败时返回null
				return s;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (buf != null) {
						buf.close();
					}
				} catch (Exception e) {
				}

			}

			s = str.toString();
		}
		return s;
	}

	/**
	 * Skips n bytes, or up to the end of the stream. Where skip moves nothing, one byte is read
	 * instead.
	 */
	public static void skipFully(InputStream is, long n) throws IOException {
		while (n > 0) {
			long skipped = is.skip(n);
			if (skipped <= 0) {
				// A skip of zero may only mean that no bytes are available yet; reading one byte
				// tells that apart from the end of the stream and keeps the loop from spinning.
				if (is.read() == -1) {
					return;
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}

	public static String readInStream2StrByReader(InputStream is)
			throws IOException {
		// Unlike readInStream, this method does not accept null and lets IO errors propagate;
		// closing the reader also closes the stream beneath it.
		InputStreamReader inputStreamReader = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder result = new StringBuilder();
		String str;
		try {
			while ((str = reader.readLine()) != null) {
				result.append(str);
			}
		} finally {
			reader.close();
		}
		return result.toString();
	}

}
