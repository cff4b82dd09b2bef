/*
 * Creates and shows a spinner progress dialog with a wait title, a loading message and a custom
 * indeterminate drawable, and dismisses it on hide.
 */
package com.huawei.onebox.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.huawei.onebox.R;

public class POPUPWindow {

	ProgressDialog mProgressDialog;

	private Context context;

	public POPUPWindow(Context c) {
		this.context = c;
	}

	public ProgressDialog show() {
		// Each call builds a new dialog and overwrites the stored one, so hide dismisses only the
		// latest.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(context.getResources().getString(
				R.string.please_wait));
		mProgressDialog.setMessage(context.getResources().getString(
				R.string.loading_data));
		mProgressDialog.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.drawable.progressdialog_bg));
		mProgressDialog.show();
		return mProgressDialog;
	}

	public void hide() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			// Cleared so a second hide does nothing.
			mProgressDialog = null;
		}
	}

}
