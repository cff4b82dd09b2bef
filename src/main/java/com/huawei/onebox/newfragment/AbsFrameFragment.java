package com.huawei.onebox.newfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.onebox.MainFrameActivity;
import com.huawei.onebox.newfragment.argument.Arguments;

/**
 * A page of the main screen (MainFrameActivity). A page has two parts: a title bar, which the
 * main screen shows in its title container, and a body, which is the fragment's view. The base
 * inflates both from the layouts the page names and hands them to the page:
 * startInitConpentData, then onLoadTitleView (the title is then put into the main screen),
 * onLoadContentView and onInflaterOtherView.
 * <p>
 * Back: handleBackPressed lets the page go back one step (onBackPressed) unless it is at its
 * root (touchRoot), and reports whether it did.
 */
public abstract class AbsFrameFragment extends Fragment {

    private Arguments argument;

    private View titleView;

    /** Layout of the page's title bar. */
    protected abstract int getTitleResourceId();

    /** Layout of the page's body. */
    protected abstract int getContentResourceId();

    /** Prepares the page's data and helpers before its views are loaded. */
    protected abstract void startInitConpentData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startInitConpentData();

        titleView = inflater.inflate(getTitleResourceId(), null);
        onLoadTitleView(titleView);
        setTitleView();

        View contentView = inflater.inflate(getContentResourceId(), container, false);
        onLoadContentView(contentView);
        onInflaterOtherView(inflater, container);
        return contentView;
    }

    /** Binds the title bar's views. */
    protected void onLoadTitleView(View titleView) {
    }

    /** Binds the body's views. */
    protected void onLoadContentView(View contentView) {
    }

    /** Inflates further views the page needs (popups and the like). */
    protected void onInflaterOtherView(LayoutInflater inflater, ViewGroup container) {
    }

    /**
     * Shows this page's title bar in the main screen.
     */
    public void setTitleView() {
        MainFrameActivity activity = getMainFrameActivity();
        if (activity != null && titleView != null) {
            activity.setTitleView(titleView);
        }
    }

    public MainFrameActivity getMainFrameActivity() {
        return (MainFrameActivity) getActivity();
    }

    public void setArgument(Arguments argument) {
        this.argument = argument;
    }

    public Arguments getArgumentBundle() {
        return argument;
    }

    /**
     * Goes back one step inside the page. Returns false when the page is at its root, so the
     * caller handles back itself.
     */
    public boolean handleBackPressed() {
        if (touchRoot()) {
            return false;
        }
        onBackPressed();
        return true;
    }

    /** True when the page has no step to go back. */
    protected boolean touchRoot() {
        return true;
    }

    /** Goes back one step; called only when touchRoot is false. */
    protected void onBackPressed() {
    }

    /**
     * The folder shown by the page changed (from a list the main screen hosts).
     */
    public void updateCurrentFolder(String ownerId, String folderId, String folderName) {
        doUpdateCurrentFolder(ownerId, folderId, folderName);
    }

    protected void doUpdateCurrentFolder(String ownerId, String folderId, String folderName) {
    }

    /** All items of the page's list were selected or unselected. */
    public void updateSelectAll(boolean isSelected) {
    }
}
