// Stand-in for the open-source MultiStateView library (com.kennyc.view, no registry serves it):
// a FrameLayout that shows one of its state views at a time. The content view is the child given
// in the layout; the loading, error and empty views are inflated from the layouts named by the
// msv_loadingView, msv_errorView and msv_emptyView attributes (res/values/attrs_multistateview.xml),
// and msv_viewState picks the first state shown.
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

public class MultiStateView extends FrameLayout {

    /** In the order of msv_viewState's values: content=0, error=1, empty=2, loading=3. */
    public enum ViewState {
        CONTENT, ERROR, EMPTY, LOADING
    }

    private View contentView;

    private View loadingView;

    private View errorView;

    private View emptyView;

    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) {
            return;
        }
        // This class lives outside the app's package and so can't use its R: the attribute ids
        // are looked up by name. obtainStyledAttributes needs them in ascending order.
        String[] names = { "msv_loadingView", "msv_errorView", "msv_emptyView", "msv_viewState" };
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = getResources().getIdentifier(names[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted, defStyleAttr, 0);
        try {
            loadingView = inflateState(a, index(sorted, ids[0]));
            errorView = inflateState(a, index(sorted, ids[1]));
            emptyView = inflateState(a, index(sorted, ids[2]));
            int stateIndex = index(sorted, ids[3]);
            if (stateIndex >= 0) {
                viewState = ViewState.values()[a.getInt(stateIndex, ViewState.CONTENT.ordinal())];
            }
        } finally {
            a.recycle();
        }
    }

    private static int index(int[] sorted, int id) {
        return id == 0 ? -1 : Arrays.binarySearch(sorted, id);
    }

    private View inflateState(TypedArray a, int index) {
        int layout = index < 0 ? 0 : a.getResourceId(index, 0);
        if (layout == 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && contentView == null; i++) {
            View child = getChildAt(i);
            if (child != loadingView && child != errorView && child != emptyView) {
                contentView = child;
            }
        }
        setViewState(viewState);
    }

    /**
     * @return the view shown for the given state, or null when there is none
     */
    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case ERROR:
                return errorView;
            case EMPTY:
                return emptyView;
            default:
                return contentView;
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (ViewState each : ViewState.values()) {
            View view = getView(each);
            if (view != null) {
                view.setVisibility(each == state ? VISIBLE : GONE);
            }
        }
    }
}
