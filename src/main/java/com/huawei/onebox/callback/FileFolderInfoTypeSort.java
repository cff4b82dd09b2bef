/*
 * Orders FileFolderInfo items with isFile 0 ahead of isFile 1 in either direction. Within a group
 * it compares names with String.compareTo, which is case-sensitive and uses no pinyin. sortType 1
 * keeps that name order and any other value reverses it.
 */
package com.huawei.onebox.callback;

import com.huawei.onebox.entities.FileFolderInfo;

import java.util.Comparator;

/**
 * 参照 物件fileFolderinfo 依据名字排列
 */
public class FileFolderInfoTypeSort implements Comparator<FileFolderInfo> {
    private int sortType;

    public FileFolderInfoTypeSort(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(FileFolderInfo lhs, FileFolderInfo rhs) {
        int result = 0;
        result = compareFileFolderInfo(lhs, rhs);
        if (0 == result) {
            result = lhs.getName().compareTo(rhs.getName());
            result = modifyResult(result, true);
        } else {
            result = modifyResult(result, false);
        }
        return result;
    }

    /**
     * Only name results, passed with modifyFlag true, are negated. For example, names "a" and "b"
     * give -1, which becomes 1 when sortType is 2, so "b" sorts first.
     */
    private int modifyResult(int result, boolean modifyFlag) {
        int ta = result;
        if (modifyFlag) {
            if (sortType != 1) {
                ta *= -1;
            }
        }
        return ta;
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

}
