/*
 * Orders FileFolderInfo items by modification time. The values DateUtil.getDayTime gives for both
 * modifiedAt stamps are compared first. On a tie, isFile 0 goes before isFile 1, and then the raw
 * modifiedAt difference decides. sortType 3 sorts oldest first; any other value sorts newest
 * first, while the folder-file step is never flipped.
 */
package com.huawei.onebox.callback;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.util.DateUtil;

import java.util.Comparator;

/**
 * 参照 物件fileFolderinfo 依据修改时间排列
 */
public class FileFolderInfoTimeSort implements Comparator<FileFolderInfo> {
    private int sortType;

    public FileFolderInfoTimeSort(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(FileFolderInfo lhs, FileFolderInfo rhs) {
        int result;
        long timel = DateUtil.getDayTime(lhs.getModifiedAt());
        long timer = DateUtil.getDayTime(rhs.getModifiedAt());
        long diff = timel - timer;
        if (diff == 0) {
            diff = compareFileFolderInfo(lhs, rhs);
            if (0 == diff) {
                diff = lhs.getModifiedAt() - rhs.getModifiedAt();
                result = modifyResult(diff, true);
            } else {
                result = modifyResult(diff, false);
            }
        } else {
            result = modifyResult(diff, true);
        }
        return result;
    }

    private int modifyResult(long result, boolean modifyFlag) {
        long tempRes = result;
        if (modifyFlag) {
            if (sortType == 3) {
                tempRes = result;
            } else {
                tempRes *= -1L;
            }
        }
        // Clamps the long difference to -1, 0 or 1 instead of casting it to int, where a large
        // value could change sign. For example, stamps 100 and 50 give 50, which is returned as 1
        // for sortType 3 and -1 otherwise.
        return tempRes > 0 ? 1 : tempRes == 0 ? 0 : -1;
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
