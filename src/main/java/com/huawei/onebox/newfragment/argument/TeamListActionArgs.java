/*
 * Paging state for a team list: a zero-based page index that is stepped or set directly, and a
 * stored total count. Neither value is range-checked here.
 */
package com.huawei.onebox.newfragment.argument;

public class TeamListActionArgs extends Arguments {
    private int mPageIndex = 0;
    private int total = 0;

    public TeamListActionArgs() {

    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int mPageIndex) {
        this.mPageIndex = mPageIndex;
    }

    public void incPageIndex() {
        this.mPageIndex++;
    }

    public void decPageIndex() {
        this.mPageIndex--;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(final int total) {
        this.total = total;
    }
}
