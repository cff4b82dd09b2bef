/*
 * Abstract base for the app's fragments. It holds an untyped payload that callers set through
 * setObj before the fragment attaches, a back-navigation flag, and a direction value whose default
 * is -200. Subclasses implement onDataLoaded and refreshListFromServer.
 */
package com.huawei.onebox.fragment;

import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.onebox.view.pulltorefresh.PullDownScrollView;

/**
 * 所有的Fragment继承它
 */
public abstract class BaseFragment extends Fragment {

    /** 传进来的数据 */
    private Object obj;

    /** 往前返回的Fragment的名字标记 */
    private String parent;

    /** 是否允许返回前一个Fragment,true为可以，false为不允许 */
    private boolean canBack;

    /** 该view的方向移动到一个要符合预期的坐标，-200为无要求效果 */
    private int dir = -200;

    /**
     * Never assigned in this class, so getConventview returns null unless a subclass overrides it,
     * as AllMoveFragment does.
     */
    private View convertview = null;

    public abstract void onDataLoaded();

    private LinearLayout shawodLayout = null;

    private PullDownScrollView pdsv = null;

    public abstract void refreshListFromServer();

    /**
     * Must be set before attach, because subclasses read this map in onAttach.
     */
    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return this.obj;
    }

    public String getParent() {
        return parent;
    }

    public void setBack(boolean canBack) {
        this.canBack = canBack;
    }

    public boolean getCanBack() {
        return this.canBack;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public View getConventview() {
        return convertview;
    }

    public LinearLayout getShawodLayout() {
        return shawodLayout;
    }

    public PullDownScrollView getPullDownScrollView() {
        return pdsv;
    }
}
