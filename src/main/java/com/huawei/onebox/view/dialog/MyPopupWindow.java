/*
 * Shows an inflated layout in a focusable popup centred over a parent view. While the popup is up,
 * an optional background view is made non-clickable, and it is restored when the popup is
 * dismissed. The last popup created is kept so closePopupWindow can dismiss it.
 */
package com.huawei.onebox.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWindow {

	private PopupWindow pw;

	private Context context;

	public MyPopupWindow(Context c) {
		this.context = c;
	}

	public MyPopupWindow() {
	}

	public PopupWindow initPopupWindow(View view, int w, int h) {
		pw = new PopupWindow(view, w, h, true);
		pw.setOutsideTouchable(true);
		return pw;
	}

	/**
	 * Requires a prior initPopupWindow or showWindowInCenter call, which creates the window.
	 */
	public void closePopupWindow() {
		pw.dismiss();
	}

	/*
	 * 设置背景view
	 */
	private View fatherView = null;

	public void setFatherView(View father) {
		this.fatherView = father;
	}

	private void setFatherViewEnable() {
		if (fatherView != null) {
			fatherView.setClickable(true);
		}
	}

	private void setFatherViewDisable() {
		if (fatherView != null) {
			fatherView.setClickable(false);
		}
	}

	@SuppressWarnings("deprecation")
    public synchronized View showWindowInCenter(Context c, int layoutId, View parent, int w,
			int h) {
		// The background view is made clickable again only by the dismiss listener below, so each
		// show must end in a dismissal.
		setFatherViewDisable();
		LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=li.inflate(layoutId, null);
		PopupWindow window = initPopupWindow(v, w, h);
		window.setOutsideTouchable(true);
		// An empty background drawable is set so outside touches dismiss the popup and fire that
		// listener.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setFatherViewEnable();
			}
		});
		window.showAtLocation(parent, Gravity.CENTER, 0, 0);
		return v;
	}

}
