/*
 * Maps a string to an uppercase index letter taken from its first character. Latin letters are
 * uppercased, and common CJK ideographs give the first letter of their first Hanyu Pinyin reading
 * from pinyin4j. Digits, other characters, null and empty input all give "#".
 */
package com.huawei.onebox.util;

import android.annotation.SuppressLint;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PingYinUtil {
	
	public static final String defaultStr="#";
	private static final char defaultChar='#';
	
	@SuppressLint("DefaultLocale")
	public static String convertFirstCharToString(String string){
		
		char ch;
		String str;
		String value;
		
		if(string==null ||string.length()<=0){
			return defaultStr;
		}
		
		// Only the first UTF-16 unit is examined, so "7abc" gives "#" and "abc" gives "A".
		ch=string.charAt(0);
		
		debugInfo(ch);
		
		str=String.valueOf(ch);
		//数字
		if(matchNumber(str)){
			return defaultStr;
		//英文
		}else if(matchEnglish(str)){
			value=str.toUpperCase();
		//中文	
		}else if(matchChines(str)){
			// For 中 the first reading is "zhong1", so the result is "Z".
			String[] pinyin=PinyinHelper.toHanyuPinyinStringArray(ch);
			value=String.valueOf(pinyin[0].charAt(0)).toUpperCase();
		//特殊字符等其他	
		}else{
			return defaultStr;
		}
		return value;
	}
	
	private static void debugInfo(char ch) {
	}

	//匹配中文
	private static boolean matchChines(String str) {
		// Covers U+4E00 to U+9FA5; ideographs outside this range fall through to "#".
		String pattern="[\\u4e00-\\u9fa5]";
		return str.matches(pattern);
	}
	//匹配英文
	private static boolean matchEnglish(String str) {
		String pattern="[a-z]|[A-Z]";
		return str.matches(pattern);
	}
	//匹配数子
	private static boolean matchNumber(String str) {
		String pattern="[0-9]";
		return str.matches(pattern);
	}
	
}
