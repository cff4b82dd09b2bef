/*
 * Interface for setting the labels, the last-update time, the loading image and the typeface of a
 * pull-to-refresh header or footer loading layout.
 */
package com.huawei.onebox.view.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 包装头和尾部加载布局接口。
 */
public interface ILoadingLayout {
	
	void setLastUpdatedLabel(CharSequence charSequence);
	
	void setLastUpdateTime(CharSequence lastTimes);

	void setPullLabel(CharSequence charSequence);

	void setReleaseLabel(CharSequence charSequence);
	
	void setRefreshingLabel(CharSequence charSequence);
	
	/**
	 * 设置加载布局图片。
	 * 
	 * @param imageDrawable
	 */
	void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * 设置加载布局字体。
	 * 
	 * @param typeface
	 */
	void setTextTypeface(Typeface typeface);
}
