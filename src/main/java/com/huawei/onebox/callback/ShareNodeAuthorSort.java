/*
 * Orders INodeShareV2 items with getType 0 ahead of getType 1 in either direction, then by owner
 * name. Each owner name is first converted to an uppercased pinyin spelling. sortType 2 gives
 * ascending owner order; any other value swaps the arguments to give descending order. The string
 * difference is clamped to -1, 0 or 1.
 */
package com.huawei.onebox.callback;

import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 参照 分享者名称排列
 */
public class ShareNodeAuthorSort implements Comparator<INodeShareV2> {

    private int sortType;

    public ShareNodeAuthorSort(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(INodeShareV2 lhs, INodeShareV2 rhs) {
        int result = compareFileFolderInfo(lhs, rhs);
        if (0 == result) {
            int diff = 0;
            // Swapping lhs and rhs reverses the order without negating. For example, spellings
            // "ANN" and "BOB" give a negative diff under sortType 2, so "ANN" comes first; any
            // other sortType gives a positive diff.
            if (2 == sortType) {
                diff = (getStringPinYin(lhs.getOwnerName()).compareTo(getStringPinYin(rhs.getOwnerName())));
            } else {
                diff = (getStringPinYin(rhs.getOwnerName()).compareTo(getStringPinYin(lhs.getOwnerName())));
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
     * Owner names must not be null, since the loop reads their length. Characters that have no
     * pinyin reading stay as they are.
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
