/*
 * Entry screen with no layout. It may store login credentials from its extras, then starts the
 * cloud drive service, forwards to another activity and finishes. It shows WelcomeActivity when
 * the stored VERSIONCODE differs from the app's version code. Otherwise it goes to
 * LoginWaitActivity, LoginActivity or DisplayActivity, depending on the AUTOLOGIN flag and whether
 * a previous login succeeded.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;

/**
 * 移动办公欢迎页面
 */
public class PreparedActivity extends Activity {
    private static final String LOG_TAG = "PreparedActivity";

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String loginName = bundle.getString("loginName");
            String loginPwd = bundle.getString("loginPwd");
            Log.i("test", "loginName = " + loginName);
            // Credentials are stored only when both extras are present. All three flags are then
            // set true, so when the version is unchanged chooseActivity takes the auto-login
            // branch.
            if (loginName != null && loginPwd != null) {
                PublicTools.setClientUserName(this, loginName);
                PublicTools.setClientUserPassFail(this, loginPwd);
                SharedPreferences settings = getSharedPreferences("settings", Activity.MODE_APPEND);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("AUTOLOGIN", true);
                editor.putBoolean("AUTOLOGIN_SETTING", true);
                editor.putBoolean("login_status", true);
                editor.commit();
            }
        }
        LogUtil.i(LOG_TAG, "onCreate()");

        // Loads the native library named Log4Android. System.loadLibrary throws
        // UnsatisfiedLinkError if the library cannot be found.
        System.loadLibrary("Log4Android");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered under LOG_TAG and removed under the same key in onDestroy.
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);

        startCLoudDriveService();

        chooseActivity();
    };

    protected void onDestroy() {
        LogUtil.i(LOG_TAG, "onDestroy()");
        super.onDestroy();
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
    };

    private void startCLoudDriveService() {
        Intent intent = new Intent(this, CloudDriveService.class);
        startService(intent);
    }

    private void chooseActivity() {
        Intent intent = new Intent();

        if (versionIsChanged()) {
            intent.setClass(this, WelcomeActivity.class);
        } else {
            SharedPreferences sp = getSharedPreferences("settings", Activity.MODE_APPEND);
            boolean flg = sp.getBoolean("AUTOLOGIN", false);

            if (flg) {
                if (PublicTools.isLoginSuccess(this)) {
                    // Clears the application's stored authorization before handing off to the wait
                    // screen with action "loginAuto".
                    ShareDriveApplication.getInstance().setAuthorization(null);
                    intent.setClass(this, LoginWaitActivity.class);
                    intent.setAction("loginAuto");
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
            } else {
                intent.setClass(this, DisplayActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    public boolean versionIsChanged() {
        SharedPreferences sp = getSharedPreferences("settings", Activity.MODE_APPEND);
        int versionCode = sp.getInt("VERSIONCODE", 0);
        // A missing key reads as 0, so on a first install this returns true unless the app's
        // version code is itself 0.
        return versionCode != PublicTools.getVersionCode(this);
    }

}
