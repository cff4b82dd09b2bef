/*
 * A screen for trying out user-account calls against a configurable server. A dialog saves the
 * server address and credentials to the "config" preferences. Login then uses them and stores the
 * user id, access token and refresh token in fields. The region, token and logout buttons read
 * those fields, so login has to succeed first. Each button does its network call on a new
 * background thread and hands the result to a Handler, which writes it into tv_content on the UI
 * thread.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.UserRequest;
import com.huawei.sharedrive.sdk.android.model.response.RegionResponse;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.UserClient;

import java.util.List;

public class UserActivity extends Activity {
	private static final String TAG = "UserActivity";
	private Handler handler = null;
	private SharedPreferences preferences;
	private TextView tv_content;
	/**
	 * Cached credentials and server address. They stay null until the dialog's OK button or login
	 * fills them.
	 */
	private String username, password, address;
	/**
	 * Set by a successful login and read by setRegion together with authorization.
	 */
	private String owerid;
	/**
	 * Access token from login and sent by the region, token and logout calls. getToken replaces
	 * it.
	 */
	private String authorization;
	private String refreshToken;

	/**
	 * On create.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlient);
		// A Handler created here is bound to the main thread's looper. Worker threads post to it
		// so that tv_content is only touched on the UI thread.
		handler = new MyHandler();
		// UserActivityV2 reads the same "config" file, so the saved address and credentials are
		// shared between the two screens.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		findViews();
		//保存activity
		SDKApplication.getInstance().addActivity(this);
	}

	/**
     * Should call this method when use findViewById in one Activity.
     */
	private void findViews() {
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	/**
	 * Set server address.
	 */
	public void serverAddress(View v) {
		// Only the server-address button opens the dialog. Any other view id falls through and
		// does nothing.
		switch (v.getId()) {
			case R.id.btn_server_address:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("ServerConfig");

				View ll_config = LayoutInflater.from(this).inflate(
						R.layout.server_config, null);
				final EditText et_address = (EditText) ll_config
						.findViewById(R.id.et_server_address);
				final EditText et_username = (EditText) ll_config
						.findViewById(R.id.et_username);
				final EditText et_password = (EditText) ll_config
						.findViewById(R.id.et_password);

				// The fields are pre-filled with the last saved values. A missing key gives null,
				// which shows as an empty field.
				et_address.setText(preferences.getString("address", null));
				et_username.setText(preferences.getString("username", null));
				et_password.setText(preferences.getString("password", null));

				builder.setView(ll_config);

				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								address = et_address.getText().toString();
								username = et_username.getText().toString();
								password = et_password.getText().toString();

								SharedPreferences.Editor editor = preferences
										.edit();

								// 存放数据
								editor.putString("address", address);
								editor.putString("username", username);
								editor.putString("password", password);
								// The values are committed before they are checked, so empty
								// strings are saved as well.
								editor.commit();
								// The three checks are independent, so up to three toasts can
								// appear. Only an empty address stops the service URL from being
								// set.
								if (TextUtils.isEmpty(username)) {
									Toast.makeText(UserActivity.this, "Name is empty", Toast.LENGTH_LONG).show();
								}
								if (TextUtils.isEmpty(password)) {
									Toast.makeText(UserActivity.this, "Password is empty",
											Toast.LENGTH_LONG).show();
								}
								if (TextUtils.isEmpty(address)) {
									Toast.makeText(UserActivity.this, "Server is empty", Toast.LENGTH_LONG)
											.show();
								} else {
									CommonClient.getInstance().setServiceURL(
											address);
								}
							}
						});
				builder.create().show();
				break;
			default:
				break;
		}
	}

	/**
	 * Login.
	 */
	public void login(View v) {
		new Thread() {
			@Override
			public void run() {
				// Preferences are re-read only when some field is still null, for example when
				// nothing was entered since the screen opened. Values set by the dialog, even
				// empty ones, are used as they are.
				if (username == null || address == null || password == null) {
					username = preferences.getString("username", null);
					address = preferences.getString("address", null);
					password = preferences.getString("password", null);
				}

				// The check runs on the worker thread, so the toast is posted through
				// runOnUiThread.
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(address)
						|| TextUtils.isEmpty(password)) {
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(UserActivity.this, "Param is empty", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					// The service URL is set again from the chosen address before logging in.
					CommonClient.getInstance().setServiceURL(address);
					try {
						UserRequest request = new UserRequest();
						request.setLoginName(username);//Set login name
						request.setPassword(password);//Set password
						// The same fixed device descriptors are sent with every login.
						request.setDeviceSN("138888899819527");
						request.setDeviceOS("MIUI 2.3.5");
						request.setDeviceName("xiaomi-one");
						request.setDeviceAgent("V1.1");
						UserClient userClient = UserClient.getInstance();
						UserResponse response = userClient.login(request);
						// These three values are what the other buttons depend on. Until login
						// succeeds they are null.
						owerid = response.getUserId();
						authorization = response.getToken();
						refreshToken = response.getRefreshToken();
						Message msg = Message.obtain();
						// 1 is the only code that MyHandler displays.
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);
					} catch (ClientException e) {
						// Only the status code is logged. The user sees a generic failure toast.
						Log.e(TAG, String.valueOf(e.getStatusCode()));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(UserActivity.this, "Login failed", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Get region list.
	 */
	public void getRegionList(View v) {
		new Thread() {
			@Override
			public void run() {
				UserClient userClient = UserClient.getInstance();
				try {
					// The list is fetched with the token from the last login or refresh.
					List<RegionResponse> response = userClient
							.getRegionList(authorization);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = response;
					handler.sendMessage(msg);
				} catch (ClientException e) {
					Log.e(TAG, String.valueOf(e.getStatusCode()));
				}
			}
		}.start();
	}

	/**
	 * Set region.
	 */
	public void setRegion(View v) {
		new Thread() {
			@Override
			public void run() {
				UserClient userClient = UserClient.getInstance();
				try {
					// A constant region value is sent with the id and token stored by login.
					String response = userClient.setRegion("2", owerid,
							authorization);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = response;
					handler.sendMessage(msg);
				} catch (ClientException e) {
					Log.e(TAG, String.valueOf(e.getStatusCode()));
				}
			}
		}.start();
	}

	/**
	 * Get token.
	 */
	public void getToken(View v) {
		new Thread() {
			@Override
			public void run() {
				UserClient userClient = UserClient.getInstance();
				try {
					UserResponse response = userClient
							.getToken(refreshToken);
					// Only the access token is replaced. refreshToken keeps the value from login.
					authorization = response.getToken();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = response;
					handler.sendMessage(msg);
				} catch (ClientException e) {
					Log.e(TAG, String.valueOf(e.getStatusCode()));
				}
			}
		}.start();
	}

	/**
	 * Logout.
	 */
	public void logout(View v) {
		new Thread() {
			@Override
			public void run() {
				UserClient userClient = UserClient.getInstance();
				try {
					// Failures here and in the other calls are only logged, so the text view does
					// not change.
					String response = userClient.logout(authorization);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = response;
					handler.sendMessage(msg);
				} catch (ClientException e) {
					Log.e(TAG, String.valueOf(e.getStatusCode()));
				}
			}
		}.start();
	}

	/**
	 * Customize Handler.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages whose what is not 1 are ignored.
			switch (msg.what) {
			case 1:
				tv_content.setText(msg.obj.toString());
				break;
			}
		}
	}
}
