/*
 * Orders FileFolderInfo items for a sorted list. An item with isFile 0 goes ahead of one with
 * isFile 1 whatever the sortType. Items in the same group are ordered by size, descending when
 * sortType is 2 and ascending otherwise.
 */
package com.huawei.onebox.callback;

import com.huawei.onebox.entities.FileFolderInfo;

import java.util.Comparator;

/**
 * 参照 物件fileFolderInfo 依据fileSize 排列
 */
public class FileFolderInfoFileSizeSort implements Comparator<FileFolderInfo> {

    private int sortType;

    private long diff;

    public FileFolderInfoFileSizeSort(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(FileFolderInfo lhs, FileFolderInfo rhs) {
        int result = -1;
        if (lhs.getIsFile() == 0 && rhs.getIsFile() == 1) {
            result = -1;
        } else if (lhs.getIsFile() == 1 && rhs.getIsFile() == 0) {
            result = 1;
        } else {
            // Only the sign of the long difference picks the result, so sizes far apart still give
            // -1, 0 or 1. For example, sizes 10 and 4 give 6, which returns -1 under sortType 2,
            // so the larger item comes first.
            diff = lhs.getSize() - rhs.getSize();
            if (2 == sortType) {
                if (diff > 0) {
                    result = -1;
                } else if (diff == 0) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                if (diff > 0) {
                    result = 1;
                } else if (diff == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            }
        }
        return result;
    }
}
