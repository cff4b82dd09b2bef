package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the search screens. The window resizes it when the soft keyboard opens or
 * closes; a height change at the same width is reported to the listener as keyboard shown
 * (smaller) or hidden (larger).
 */
public class ResizeLinearLayout extends LinearLayout {

    private OnKbStateChangedListner onKbStateChangedListner;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKbStateChangedListner(OnKbStateChangedListner listener) {
        this.onKbStateChangedListner = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and rotations (width changes) are not keyboard changes.
        if (onKbStateChangedListner != null && oldh != 0 && w == oldw && h != oldh) {
            onKbStateChangedListner.onChanged(h < oldh);
        }
    }

    public interface OnKbStateChangedListner {
        void onChanged(boolean show);
    }
}
