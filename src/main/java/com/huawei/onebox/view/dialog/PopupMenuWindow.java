/*
 * Inflates a layout in its constructor, passes the view to the overridable onInflaterFinished
 * hook, and wraps it in a focusable popup of the given size that outside touches can dismiss. The
 * show, dismiss, size and isShowing methods check that the popup exists. If inflation yields no
 * view, those calls do nothing and the sizes read as 0.
 */
package com.huawei.onebox.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.huawei.onebox.util.LogUtil;

/**
 * PopupWindow封装实现
 */
public class PopupMenuWindow
{
    private static final String TAG = PopupMenuWindow.class.getSimpleName();

    private View conventView;

    PopupWindow popWindow = null;

    public PopupMenuWindow(Context context, int width, int height, int resourceId)
    {
        LogUtil.i(TAG, TAG);
        // True on every construction, since nothing can assign the field before this point.
        if (conventView == null)
        {
            conventView = LayoutInflater.from(context).inflate(resourceId, null);
            if (conventView != null)
            {
                // Called from the constructor, so a subclass override runs before that subclass's
                // own field initialisers and constructor body.
                onInflaterFinished(conventView);
            }
            else
            {
                LogUtil.e(TAG, "inflater the xml error");
            }
        }

        if (conventView != null)
        {
            popWindow = new PopupWindow(conventView, width, height, true);
            // 0xffffff has alpha 0, so the background is fully transparent; setting a background
            // lets outside touches dismiss the popup.
            popWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
        }
    }

    public final void showAtLocation(View parent, int gravity, int x, int y)
    {
        if (popWindow != null)
        {
            popWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public final void showAsDropDown(View anchor, int gravity, int xoff, int yoff)
    {
        if (popWindow != null)
        {
            // The platform call takes gravity last; this overload exists only from API 19, hence
            // the annotation.
            popWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    public void setOnDismissListener(OnDismissListener dismissListener)
    {
        popWindow.setOnDismissListener(dismissListener);
    }

    public final int getWidth()
    {
        // Returns 0 when no popup was created.
        return popWindow != null ? popWindow.getWidth() : 0;
    }

    public final int getHeight()
    {
        return popWindow != null ? popWindow.getHeight() : 0;
    }

    public final void dismiss()
    {
        if (popWindow != null)
        {
            popWindow.dismiss();
        }
    }

    public final boolean isShowing()
    {
        return popWindow != null ? popWindow.isShowing() : false;
    }

    /**
     * 初始化完成回调
     * @param v 初始化view
     */
    protected void onInflaterFinished(View v)
    {
    }

}
