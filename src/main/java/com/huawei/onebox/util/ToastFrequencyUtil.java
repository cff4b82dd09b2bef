package com.huawei.onebox.util;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ToastFrequencyUtil {
	    
	private Map<CharSequence, Long> timestampMap = new HashMap<CharSequence, Long>();
	private static final int TIME = 5000;
	private static ToastFrequencyUtil util;
	
	private ToastFrequencyUtil() {
		
	}
	
	public static ToastFrequencyUtil getInstence(){
		if(util == null)
			util = new ToastFrequencyUtil();
		return util;
		
	}

	/**
	 * Show the text in the toast. 
	 * If the same text has not been shown in the last five seconds, the toast will be shown.
	 * 
	 * @param context
	 * @param text
	 * @param duration
	 */
	public void showToast(Context context, CharSequence text, int duration) {
		
		long currentTime = System.currentTimeMillis();
		
		Long lastTime = timestampMap.get(text);
		
		if (lastTime == null || currentTime - lastTime > TIME) {
			Toast.makeText(context, text, duration).show();
			timestampMap.put(text, currentTime);
		}
	}

	/**
	 * Show the text in the toast. 
	 * If the same text has not been shown in the last five seconds, the toast will be shown.
	 * 
	 * @param context
	 * @param resid
	 * @param duration
	 * @see #showToast(Context, CharSequence, int)
	 */
	public void showToast(Context context, int resid, int duration) {
		
		showToast(context, context.getResources().getText(resid), duration);
		
	}
}
