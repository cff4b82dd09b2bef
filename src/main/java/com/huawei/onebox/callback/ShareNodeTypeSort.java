/*
 * Orders INodeShareV2 items with getType 0 ahead of getType 1 in either direction, then by name.
 * Names are compared as uppercased pinyin spellings. sortType 1 gives ascending order; any other
 * value swaps the arguments for descending order, and the difference is clamped to -1, 0 or 1.
 */
package com.huawei.onebox.callback;

import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 参照 分享资源名称排列
 */
public class ShareNodeTypeSort implements Comparator<INodeShareV2> {
    private int sortType;

    public ShareNodeTypeSort(int sortType) {
        this.sortType = sortType;
    }
    @Override
    public int compare(INodeShareV2 lhs, INodeShareV2 rhs) {
        int result = compareFileFolderInfo(lhs, rhs);
        if (0 == result) {
            int diff = 0;
            // For example, names "b" and "a" become "B" and "A", giving a positive diff and a
            // result of 1 under sortType 1, so "a" sorts first. Any other sortType yields -1 for
            // the same pair.
            if (1 == sortType) {
                diff = (getStringPinYin(lhs.getName()).compareTo(getStringPinYin(rhs.getName())));
            } else {
                diff = (getStringPinYin(rhs.getName()).compareTo(getStringPinYin(lhs.getName())));
            }

            if (diff > 0) {
                result = 1;
            } else if (diff == 0) {
                result = 0;
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Names must not be null, because the loop reads their length. Each character becomes its
     * first pinyin reading from PinyinHelper, or stays as it is when there is none.
     */
    private String getStringPinYin(String arg) {
        StringBuilder sb = new StringBuilder();
        String tempStr = null;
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
        // 处理多音字 这里我们只去第一个
        return pinyins[0];
    }

    private int compareFileFolderInfo(INodeShareV2 lhs, INodeShareV2 rhs) {
        int result = 0;
        if (lhs.getType() == 0 && rhs.getType() == 1) {
            result = -1;
        } else if (lhs.getType() == 1 && rhs.getType() == 0) {
            result = 1;
        }
        return result;
    }

}
