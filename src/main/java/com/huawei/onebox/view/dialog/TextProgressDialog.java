/*
 * Progress dialog that always runs fullscreen and uses either a caller-supplied layout or the
 * default text-progress layout.
 */
package com.huawei.onebox.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.huawei.onebox.R;

public class TextProgressDialog extends ProgressDialog {
    /**
     * Zero means no custom layout was given.
     */
    private int mResLayoutId = 0;

    public TextProgressDialog(Context context) {
        super(context);
    }

    public TextProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public TextProgressDialog(Context context, int theme, int resLayoutId) {
        super(context, theme);
        this.mResLayoutId = resLayoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag is set before the content view; a non-zero id replaces the default
        // layout.
        if (mResLayoutId != 0) setContentView(mResLayoutId);
        else setContentView(R.layout.dialog_text_progressbar);
    }
}
