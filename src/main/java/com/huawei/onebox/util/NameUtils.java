/*
 * Checks whether a string can serve as a file name: 1 to 255 characters, no slash or backslash,
 * not blank, and no leading or trailing dot.
 */
package com.huawei.onebox.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameUtils {
    
    private static final String TAG = "NameUtils";

    //文件名正则表达式 忽略 / \
    private static final String PATTERN_STR_FILENAME = "[^/\\\\]{1,255}";

    //可复用正则表达式对象
    private static final Pattern PATTERN_FILENAME = Pattern.compile(PATTERN_STR_FILENAME);
    
    public static boolean isValidFileName(String fileName) {
    	return isFormatFileName(fileName)
        		&& !fileName.endsWith(".")
        		&& !fileName.startsWith(".") ;
    }

    private static boolean isFormatFileName(String name) {
        boolean result = false;
        if (name != null && !("").equals(name.trim())) {
            Matcher m = PATTERN_FILENAME.matcher(name);
            // matches() needs the whole name to fit the pattern, so "a/b" fails and so does any
            // 256-character name.
            result = m.matches();
        }
        return result;
    }


}
