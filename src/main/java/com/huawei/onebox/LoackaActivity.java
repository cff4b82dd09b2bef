/*
 * Shows a full-screen lock screen with the user's name and a pattern pad, SafeLockView. A correct
 * pattern clears the autoSafetyLock preference and closes the screen; a wrong one clears the pad
 * for another try. On creation the activity registers itself with ActivityTaskManager and binds
 * CloudDriveService. A result code of 1 runs logout through that service on a worker thread, and a
 * Handler then wipes the stored login and opens LoginActivity. onDestroy unbinds the service,
 * stops the "relogin" polling and unregisters the activity.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PollingAlarmUtils;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.viewImpl.SafeLockView;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

public class LoackaActivity extends BaseActivity implements View.OnClickListener {
    private String LOG_TAG = "LoackaActivity";
    private static final int ONCONNECTCOMPLETE = 10;
    private TextView infoName;
    private TextView forgetPassword;
    private TextView switchingUser;
    private Toast toast;
    private SafeLockView lpwv;
    private SharedPreferences settings;
    /**
     * Time in milliseconds of the last Back press that showed the hint. Because it starts at 0,
     * the first press always passes the two-second check and only shows the hint.
     */
    private long mExitTime = 0;
    private ProgressDialog myDialog;
    private ICloudDriveService shareDriveService;
    /**
     * Holds the bound service in shareDriveService. After a disconnect the field is null, and
     * unregister then skips logout entirely.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(LOG_TAG, "onServiceConnected()");
            shareDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder)service).getService();
            if (shareDriveService == null) {
                // The process exits if the binder yields no service, since logout depends on it.
                System.exit(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            shareDriveService = null;
            LogUtil.e(LOG_TAG, "onServiceDisconnected()");
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loack_layout);
        // Registering under LOG_TAG lets closeAllActivity close this screen and lets onDestroy
        // remove it.
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);
        initView();
        bindservice();
    }
    private void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
    private void initView() {
        infoName = (TextView) findViewById(R.id.loack_user_info_name);
        forgetPassword = (TextView) findViewById(R.id.lock_forget_password);

        lpwv = (SafeLockView) findViewById(R.id.mLocusPassWordView);

        initData();
        setListener();
    }
    private void initData() {
        // The shown name is the client user name without its last space-separated word; see
        // subStringStart.
        infoName.setText(subStringStart(PublicTools.getClientUserName(getApplicationContext())));
        // The unlock listener uses this handle to clear autoSafetyLock.
        settings = getSharedPreferences("settings", Context.MODE_APPEND);
    }
    private void setListener() {
        lpwv.setOnCompleteListener(new PasswordOnCompleteListener());
        forgetPassword.setOnClickListener(this);
        if (switchingUser != null) {
            switchingUser.setOnClickListener(this);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.equals(forgetPassword)) {
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 starts a logout; any other result is ignored.
        if (resultCode == 1) {
            unregister();
        }
    }
    private void unregister() {
        // The dialog cannot be cancelled by touch or Back, so it stays up until the handler
        // cancels it after logout.
        myDialog = new ProgressDialog(this);
        myDialog.setMessage(getString(R.string.setting_activity_logouting));
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the service is not bound, no message is posted and the handler never runs.
                if (null != shareDriveService) {
                    Message mes = new Message();
                    try {
                        shareDriveService.logout();
                        mes.what = 0;
                    } catch (ClientException e) {
                        mes.what = 1;
                    }
                    // Posts to a Handler created with the activity on the main thread, so the UI
                    // and preference work runs there about 1.5 seconds after logout returns.
                    handler.sendMessageDelayed(mes, 1500);
                }
            }
        }).start();
    }
    // 0: logout succeeded, 1: logout failed; either way the stored login is cleared
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(android.os.Message msg) {
            // Both cases write the same cleared values. Case 0 also shows a toast, and case 1 does
            // not. Other values of what are ignored.
            SharedPreferences preferences = getSharedPreferences("settings",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = preferences.edit();
            switch (msg.what) {
                case 0:
                    editor.putString("LOGINPASSWORD", "");
                    editor.putBoolean("AUTOLOGIN", false);
                    editor.putBoolean("autoSafetyLock", false);
                    editor.putString("USERNAME", "");
                    editor.commit();
                    myDialog.cancel();
                    showToast("Please login again");
                    Intent intents = new Intent();
                    intents.setClass(LoackaActivity.this, LoginActivity.class);
                    // Registered activities are closed before LoginActivity starts, so the new
                    // screen is not among those closed.
                    ActivityTaskManager.getInstance().closeAllActivity();
                    startActivity(intents);
                    finish();
                    break;
                case 1:
                    editor.putString("LOGINPASSWORD", "");
                    editor.putBoolean("AUTOLOGIN", false);
                    editor.putBoolean("autoSafetyLock", false);
                    editor.putString("USERNAME", "");
                    editor.commit();
                    myDialog.cancel();
                    Intent intent = new Intent();
                    intent.setClass(LoackaActivity.this, LoginActivity.class);
                    ActivityTaskManager.getInstance().closeAllActivity();
                    startActivity(intent);
                    finish();
                    break;
            }
        };
    };
    private class PasswordOnCompleteListener implements SafeLockView.OnCompleteListener {
        @SuppressLint("CommitPrefEdits")
        public void onComplete(String password) {
            // The pad checks the drawn pattern itself. This class only reacts to the verdict.
            if (lpwv.verifyPassword(password)) {
                showToast(getApplicationContext()
                        .getResources().getString(R.string.unlock_success));
                // Clearing autoSafetyLock records that the lock has been passed before the screen
                // closes.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("autoSafetyLock", false);
                editor.commit();
                LoackaActivity.this.finish();
            } else {
                showToast(getApplicationContext()
                        .getResources().getString(R.string.error_drawing_password));
                // A wrong pattern leaves the activity open and clears the drawing so the user can
                // try again.
                lpwv.clearPassword();
            }
        }
    }
    /**
     * Trims the value and returns the text before its last space, trimmed again. With no space it
     * returns the whole trimmed value. For example, "ab cd ef" has its last space at index 5 and
     * yields "ab cd", while "abc" stays "abc". A null value throws when trim is called.
     */
    private String subStringStart(String value) {
        value = value.trim();
        String newValue = value;
        int lastSpace = value.lastIndexOf(" ");
        if (lastSpace < 0) {
        } else {
            newValue = newValue.substring(0, lastSpace);
            newValue = newValue.trim();
        }
        return newValue;
    }
    /**
     * Returns the trimmed text after the last space, or an empty string when there is no space.
     * For example, "ab cd ef" splits at index 5 and yields "ef".
     */
    private String subStringEnd(String value) {
        value = value.trim();
        String newValue = value;
        int lastSpace = value.lastIndexOf(" ");
        if (lastSpace < 0) {
            newValue = "";
        } else {
            newValue = newValue.substring(lastSpace + 1, newValue.length());
            newValue = newValue.trim();
        }
        return newValue;
    }
    private void bindservice() {
        Intent service = new Intent(this, CloudDriveService.class);
        // The "tokenAlarm" action is set on the bind intent. BIND_AUTO_CREATE starts the service
        // if it is not already running.
        service.setAction("tokenAlarm");
        if (serviceConnection != null) {
            bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    // Back pressed twice within two seconds moves the task to the background
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the launching intent's iscloseLoack extra is true, Back falls through to the
        // default handling instead of the two-press check.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && !getIntent().getExtras().getBoolean("iscloseLoack")) {
            long time = System.currentTimeMillis();
            // For example, presses at 10000 ms and 11500 ms differ by 1500 ms, which is not over
            // 2000, so the second press moves the task to the background without finishing the
            // activity.
            if ((time - mExitTime) > 2000) {
                mExitTime = time;
                showToast(getResources().getString(R.string.main_fragment));
            } else {
                moveTaskToBack(true);
            }
            // Returning false after handling Back keeps the default handling, which would finish
            // the activity, from running.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        LogUtil.i(LOG_TAG, "onDestroy()");
        // LOGIN_BACKGROUND is reset only while the service is still connected.
        if (shareDriveService != null) {
            SharedPreferences preferences = getSharedPreferences("settings",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("LOGIN_BACKGROUND", false);
            editor.commit();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // Stops the "relogin" polling through PollingAlarmUtils when the lock screen is destroyed.
        PollingAlarmUtils.stopPollingService(this, 1, "relogin");
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
