/*
 * Base dialog that inflates a layout resource the first time it is shown. It hands the inflated
 * view to the subclass through onInflaterFinished so controls can be bound, then installs the view
 * at the width and height set beforehand. Gravity and x/y offsets are written straight to the
 * window attributes. It keeps its own cancel-on-outside flag instead of the platform one. On an
 * unconsumed down event it cancels only when the touch lies beyond the window bounds plus the
 * system touch slop.
 */
package com.huawei.onebox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.onebox.util.LogUtil;

/**
 * 公共对话框定义
 */
public abstract class AbsPopupMenuDialog extends Dialog
{
    private static final String LOG_TAG = "ClouddriveDialog";

    private Context context;

    private View conventView;

    private int resourceId;

    /**
     * Width and height are read only during the first show, so setWindowWidth and setWindowHeigth
     * must be called before it; later changes have no effect because the content view is already
     * installed.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int heigth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private boolean oncancleOutside = false;

    /**
     * AbsPopupMenuDialog的构造方法
     * 
     * @param context, resourceId
     *            需要传入的属性
     */
    public AbsPopupMenuDialog(Context context, int resourceId)
    {
        super(context);
        LogUtil.i(LOG_TAG, "ClouddriveDialog");
        this.resourceId = resourceId;
        this.context = context;
    }

    /**
     * AbsPopupMenuDialog的构造方法
     * 
     * @param context, theme, resourceId
     *            需要传入的属性
     */
    public AbsPopupMenuDialog(Context context, int theme, int resourceId)
    {
        super(context, theme);
        LogUtil.i(LOG_TAG, "ClouddriveDialog");
        this.resourceId = resourceId;
        this.context = context;
    }

    /**
     * 设置弹出菜单dialog的显示宽度
     * 
     * @param width
     *            需要传入的属性
     */
    public void setWindowWidth(int width)
    {
        this.width = width;
    }

    /**
     * 设置弹出菜单dialog的显示高度
     * 
     * @param heigth
     *            需要传入的属性
     */
    public void setWindowHeigth(int heigth)
    {
        this.heigth = heigth;
    }

    /**
     * 设置菜单dialog的显示位置
     * 
     * @param gravity
     *            Window.setGravity
     */
    public void setGravity(int gravity)
    {
        getWindow().setGravity(gravity);
    }

    public void setPosition(int x, int y)
    {
        // The x and y offsets are measured from the edge chosen by the window gravity, which is
        // why setWindowPosition sets gravity first.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.x = x;
        attr.y = y;
        getWindow().setAttributes(attr);
    }

    /**
     * 设置菜单dialog的显示位置
     * 
     * @param gravity
     * @param x
     * @param y
     */
    public void setWindowPosition(int gravity, int x, int y)
    {
        setGravity(gravity);
        setPosition(x, y);
    }

    @Override
    public void show()
    {
        // The null check makes inflation, the subclass callback and setContentView happen once per
        // instance; every later show reuses the same view.
        if (conventView == null)
        {
            conventView = LayoutInflater.from(context).inflate(resourceId, null);
            onInflaterFinished(conventView);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, heigth);
            setContentView(conventView, params);
        }
        super.show();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel)
    {
        // The flag is stored without calling super, so the platform's own outside-touch cancel
        // stays off and only onTouchEvent acts on it.
        oncancleOutside = cancel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Dialog.onTouchEvent only receives touches that no view consumed. A down event there
        // outside the window cancels the dialog, and super still gets the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (oncancleOutside && isOutOfBounds(event))
            {
                cancel();
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(MotionEvent event)
    {
        // Coordinates are relative to the window. With a slop of 16 and a decor width of 300, x =
        // 310 counts as inside and x = 320 as outside; negative values are checked the same way
        // against -16.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
            || (y > (decorView.getHeight() + slop));
    }

    /**
     * Dialog初始化完成
     * @param view 弹窗实例
     */
    public abstract void onInflaterFinished(View view);
}
