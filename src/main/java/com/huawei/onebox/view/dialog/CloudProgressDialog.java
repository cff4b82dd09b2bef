/*
 * Progress dialog whose layout, a text label and a progress bar, is inflated in the constructor
 * and installed in onCreate, replacing the stock progress layout. The window is made a full-screen
 * system alert. Callers show and hide it through needShowDialog and needDismissDialog, which check
 * the showing state and swallow exceptions. Its text and bar are updated through updateMessage and
 * setProgress.
 */
package com.huawei.onebox.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.onebox.R;

public class CloudProgressDialog extends ProgressDialog
{
    private TextView mTextView;

    private ProgressBar mProgressBar;

    private Context context;

    private View mParentView;

    public CloudProgressDialog(Context context)
    {
        super(context);
        this.context = context;
        initView();
    }

    public CloudProgressDialog(Context context, int theme)
    {

        super(context, theme);
        this.context = context;
        initView();
    }

    private void initView()
    {
        // A system alert window type lets the dialog appear without an activity window; on Android
        // this requires the overlay permission, otherwise show throws, which needShowDialog
        // catches.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mParentView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_with_text, null);
        mTextView = (TextView)mParentView.findViewById(R.id.tv_progress);
        mProgressBar = (ProgressBar)mParentView.findViewById(R.id.pb_dialog);
        setCanceledOnTouchOutside(true);
        mTextView.setText(context.getString(R.string.loading));

    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so this layout replaces the one ProgressDialog builds there;
        // the views bound in initView are therefore the ones on screen.
        setContentView(mParentView);
    }

    public void setSystemDialog()
    {
    }

    public void needShowDialog()
    {
        // Exceptions from show, such as a window that cannot be added, are logged rather than
        // passed to the caller.
        try
        {
            if (!isShowing())
            {
                show();
            }
        }
        catch (Exception e)
        {
            Log.i("CloudProgressDialog", e.getMessage() + "  can not show");
            e.printStackTrace();
        }
    }

    public void needDismissDialog()
    {
        try
        {
            if (isShowing())
            {
                dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateMessage(String msg)
    {
        try
        {
            mTextView.setText(msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setProgress(int val)
    {
        try
        {
            // This overrides ProgressDialog.setProgress and drives the bar from the custom layout,
            // not the built-in one, which is not on screen.
            mProgressBar.setProgress(val);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
