/*
 * Builds random access codes from digits, letters and the symbols in OTHERS using SecureRandom,
 * and checks codes against an alphanumeric pattern. getAccessCode asks getRandomChar for each
 * character, and every pick goes through getRandomNum.
 */
package com.huawei.onebox.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkAccessCodeUtil {
    private static int getRandomNum(int min, int max) {
        Random random = new SecureRandom();
        // Both bounds are inclusive: nextInt(max - min + 1) yields 0..max-min, so min 0 and max 9
        // give 0..9.
        int num = random.nextInt(max - min + 1) + min;
        return num;
    }

    private static final String NUMBERS = "0123456789";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String OTHERS = "!@#$^&*-+.";

    private static char getRandomChar(boolean number, boolean charStr, boolean other) {
        StringBuffer charSet = new StringBuffer("");
        if (number) {
            charSet.append(NUMBERS);
        }
        if (charStr) {
            charSet.append(CHARS);
        }
        if (other) {
            charSet.append(OTHERS);
        }
        // Picks uniformly from the chosen sets joined together; with all three, that is 10 + 52 +
        // 10 = 72 characters.
        return charSet.toString().charAt(getRandomNum(0, charSet.length() - 1));
    }

    public static String getAccessCode(int length) {
        StringBuffer buffer = new StringBuffer();

        //确保数字、字母字符、其它字符至少存在一个
        buffer.append(getRandomChar(true, false, false));
        buffer.append(getRandomChar(false, true, false));
        buffer.append(getRandomChar(false, false,true));

        //剩余位随机生成
        for (int i = 3; i < length; i++) {
            buffer.append(getRandomChar(true, true, true));
        }

        //打乱顺序随机顺序
        char[] charArray = buffer.toString().toCharArray();
        // Fifty random swaps move the guaranteed characters out of the first three slots; draws
        // that pick the same index twice are skipped.
        for (int i = 0; i < 50; i++) {
            int idx1 = getRandomNum(0, length-1);
            int idx2 = getRandomNum(0, length-1);
            if (idx1 != idx2) {
                char temp = charArray[idx1];
                charArray[idx1] = charArray[idx2];
                charArray[idx2] = temp;
            }
        }

        return String.valueOf(charArray);
    }

    public static boolean isValidAccessCode(String accessCode) {
        // Accepts 1 to 20 ASCII letters or digits only.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]{1,20}");
        Matcher matcher = pattern.matcher(accessCode);
        return matcher.matches();
    }
}
