/*
 * Inflates a layout into a focusable popup window that fills the parent's width and wraps its
 * height. It keeps that window and returns the inflated view, so the caller can bind controls
 * before showing the popup obtained from getPw.
 */
package com.huawei.onebox.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CloudPW {
	private PopupWindow pw;
	private Context context;

	public CloudPW(Context c) {
		this.context = c;
	}

	public View initCloudPW(int layoutId) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conventView = mInflater.inflate(layoutId, null);
		PopupWindow mPopupWindow = new PopupWindow(conventView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background is set so outside touches can dismiss the popup; a drawable wrapping a null
		// bitmap draws nothing.
		mPopupWindow
				.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		setPw(mPopupWindow);
		return conventView;
	}

	private void setPw(PopupWindow pw) {
		this.pw = pw;
	}

	/**
	 * Returns null until initCloudPW has run.
	 */
	public PopupWindow getPw() {
		return pw;
	}

}
