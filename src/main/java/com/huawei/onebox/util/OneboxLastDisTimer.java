/*
 * Countdown timer that ignores ticks and, when it expires, logs and forwards to a listener;
 * restartTimer cancels and then starts again, so the full countdown begins anew.
 */
package com.huawei.onebox.util;

import android.os.CountDownTimer;
import android.util.Log;

import com.huawei.onebox.callback.IOneboxLastDisTimerListener;

public class OneboxLastDisTimer extends CountDownTimer {

	private IOneboxLastDisTimerListener callback = null;

	public OneboxLastDisTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		// callback is always null at this point, so a no-op listener is installed and onFinish has
		// something to call before setCallback is used.
		if (callback == null) {
			callback = new IOneboxLastDisTimerListener() {
				@Override
				public void onFinish() {}
			};
		}
	}

	public void restartTimer() {
		this.cancel();
		this.start();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		Log.d("~", "onFinish");
		callback.onFinish();
	}

	public void setCallback(IOneboxLastDisTimerListener callback) {
		this.callback = callback;
	}

}
