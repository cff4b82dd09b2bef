/*
 * General dialog that lazily inflates a layout resource and reinstalls it as content, at the
 * configured width and height, on every show. Callers fetch the inflated view with getConventView
 * to bind controls before or after showing, since the same instance is cached. Position is set by
 * OR-ing two gravity flags on the window. A private flag decides whether an unconsumed down touch
 * dismisses the dialog.
 */
package com.huawei.onebox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.huawei.onebox.util.LogUtil;

/**
 * 公共对话框定义
 */
public class ClouddriveDialog extends Dialog
{
    private static final String LOG_TAG = "ClouddriveDialog";

    private Context context;

    /**
     * Assigned only in the theme constructor; setPosition relies on it.
     */
    private Window window;

    private View conventView;

    private int resourceId;

    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int heigth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private boolean oncancleOutside = false;

    /**
     * ClouddriveDialog的构造方法
     * 
     * @param context, resourceId
     *            需要传入的属性
     */
    public ClouddriveDialog(Context context, int resourceId)
    {
        super(context);
        LogUtil.i(LOG_TAG, "ClouddriveDialog");
        this.resourceId = resourceId;
        this.context = context;
    }

    /**
     * ClouddriveDialog的构造方法
     * 
     * @param context, theme, resourceId
     *            需要传入的属性
     */
    public ClouddriveDialog(Context context, int theme, int resourceId)
    {
        super(context, theme);
        LogUtil.i(LOG_TAG, "ClouddriveDialog");
        this.resourceId = resourceId;
        this.context = context;
        window = getWindow();
    }

    public View getConventView()
    {
        LogUtil.i(LOG_TAG, "getConventView");
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and cached, so repeated calls and each show reuse one view together with
        // the listeners bound to it.
        if(conventView == null){
        	conventView = mInflater.inflate(resourceId, null);
        }
        return conventView;
    }

    private void initInnerView()
    {
        LogUtil.i(LOG_TAG, "initInnerView");
        View conventView = getConventView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, heigth);

        setContentView(conventView, params);
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setPosition(int x, int y)
    {
        // Both arguments are gravity flags combined with bitwise OR, not coordinates; for example,
        // CENTER_HORIZONTAL and CENTER_VERTICAL give a centred dialog.
        window.setGravity(x | y);
    }

    public void setHeigth(int heigth)
    {
        this.heigth = heigth;
    }

    @Override
    public void show()
    {
        // Runs on every show, so width and height changes made before a later show take effect
        // then.
        initInnerView();
        super.show();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel)
    {
        oncancleOutside = cancel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // With the flag on, any down event reaching this handler dismisses the dialog wherever
            // it lands; super still receives the event.
            if (oncancleOutside)
            {
                dismiss();
            }
        }

        return super.onTouchEvent(event);
    }
}
