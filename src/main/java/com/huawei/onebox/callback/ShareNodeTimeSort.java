/*
 * Orders INodeShareV2 items with getType 0 ahead of getType 1 in either direction, then by
 * modifiedAt. It puts the oldest first when sortType is 3 and the newest first otherwise.
 */
package com.huawei.onebox.callback;

import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.Comparator;

/**
 * 参照 分享资源修改时间排列
 */
public class ShareNodeTimeSort implements Comparator<INodeShareV2> {

    private int sortType;

    public ShareNodeTimeSort(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(INodeShareV2 lhs, INodeShareV2 rhs) {
        int result = compareFileFolderInfo(lhs, rhs);
        if (result == 0) {
            long diff = 0;
            if (sortType == 3) {
                diff = lhs.getModifiedAt() - rhs.getModifiedAt();
            } else {
                diff = rhs.getModifiedAt() - lhs.getModifiedAt();
            }
            // The long difference is reduced to its sign rather than cast, so wide gaps keep their
            // direction. For example, stamps 100 and 40 give 60 and a result of 1 under sortType
            // 3.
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
