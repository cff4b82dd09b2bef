/*
 * Splash screen that starts LoginActivity and finishes itself after 1500 ms; the delay is posted
 * as a Runnable that sends a message to the handler.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class DisplayActivity extends Activity {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_display);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The message's what value is not checked, so any message opens the login screen.
				Intent i = new Intent(DisplayActivity.this, LoginActivity.class);
				DisplayActivity.this.startActivity(i);
				DisplayActivity.this.finish();
			}
		};

		timerJump();
	}

	/**
	 * 延时后跳转到登录界面
	 */
	private void timerJump() {
		handler.postDelayed(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Dropping all pending callbacks and messages stops a screen destroyed before the
			// delay ends from still launching LoginActivity.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
