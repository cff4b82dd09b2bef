/*
 * Orders FileFolderInfo items by name, starting with the first-character code PingYinUtil gives
 * for each name. The code "#" is placed ahead of every other code in both directions. Within one
 * code, items with isFile 0 come before items with isFile 1, and the full names decide last.
 * sortType 1 keeps ascending order; any other value reverses only the name comparisons, never the
 * "#" or folder-file grouping.
 */
package com.huawei.onebox.callback;

import android.annotation.SuppressLint;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.util.PingYinUtil;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 参照 物件fileFolderinfo 依据名字排列
 */
public class FileFolderInfoNameSort implements Comparator<FileFolderInfo> {
    private int sortType;

    public FileFolderInfoNameSort(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(FileFolderInfo lhs, FileFolderInfo rhs) {
        int result = 0;
        String leftCode = PingYinUtil.convertFirstCharToString(lhs.getName());
        String rigthCode = PingYinUtil.convertFirstCharToString(rhs.getName());
        // When both codes are "#", names are compared as raw strings. Other equal codes compare
        // the uppercased pinyin spellings of the whole names.
        if (leftCode.equals(rigthCode)) {
            if (leftCode.equals("#") && rigthCode.equals("#")) {
                result = compareFileFolderInfo(lhs, rhs);
                if (0 == result) {
                    result = lhs.getName().compareTo(rhs.getName());
                    result = modifyResult(result, true);
                } else {
                    result = modifyResult(result, false);
                }
            } else {
                result = compareFileFolderInfo(lhs, rhs);
                if (0 == result) {
                    result = getStringPinYin(lhs.getName()).compareTo(getStringPinYin(rhs.getName()));
                    result = modifyResult(result, true);
                } else {
                    result = modifyResult(result, false);
                }
            }
        } else {
            // When the codes differ, they decide the order on their own, without the folder-file
            // grouping. A "#" side is passed with a false flag, so sortType cannot move it from
            // the front.
            if (leftCode.equals("#")) {
                result = -1;
                result = modifyResult(result, false);
            } else if (rigthCode.equals("#")) {
                result = 1;
                result = modifyResult(result, false);
            } else {
                result = leftCode.compareTo(rigthCode);
                result = modifyResult(result, true);
            }

        }
        return result;
    }

    /**
     * Negates the result for any sortType other than 1, but only when modifyFlag is true. Grouping
     * results are passed with false, so folders and "#" names keep their place in both directions.
     */
    private int modifyResult(int result, boolean modifyFlag) {
        if (modifyFlag) {
            if (sortType != 1) {
                result *= -1;
            }
        }
        return result;
    }

    private int compareFileFolderInfo(FileFolderInfo lhs, FileFolderInfo rhs) {
        int result = 0;
        if (lhs.getIsFile() == 0 && rhs.getIsFile() == 1) {
            result = -1;
        } else if (lhs.getIsFile() == 1 && rhs.getIsFile() == 0) {
            result = 1;
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    private String getStringPinYin(String arg) {
        StringBuilder sb = new StringBuilder();
        String tempStr = null;
        // Each character is replaced by its first pinyin reading, or kept as it is when
        // PinyinHelper returns null for it. The whole string is then uppercased so that letter
        // case does not split the order.
        for (int i = 0; i < arg.length(); ++i) {
            tempStr = getCharacterPinYin(arg.charAt(i));
            if (tempStr == null) {
                sb.append(arg.charAt(i));
            } else {
                sb.append(tempStr);
            }
        }
        return sb.toString().toUpperCase();
    }

    private String getCharacterPinYin(char c) {
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyins == null) {
            return null;
        }
        return pinyins[0];
    }
}
